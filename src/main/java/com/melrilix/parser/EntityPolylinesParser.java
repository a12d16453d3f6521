/*
 * Reads the binary "entitylines" file, found under LocalFolder.currentUnzipFilePath, and appends
 * one Entity per recognised element to container.entitiesList. The file starts with an int count
 * of polylines. Each polyline gives its id and an element count, and each element gives a parent
 * id, a type code and a payload whose size depends on the type. Every field is read in order from
 * one stream, so the payload read for each type must match the file exactly, or every later field
 * is misread.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.measurement.Entity;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Each bulk float read reuses the byte array in meshCache instead of allocating a new buffer.
 */
class EntityPolylinesParser {
	// data caches to speed up loading of arrays from streams
	private MeshDataCache meshCache = new MeshDataCache();

	/**
	 * Returns true once the whole file is read. Returns false on any exception, such as a missing
	 * file or a stream that ends early; entities added before the failure stay in the list.
	 */
	public boolean parse(Container container, LoadLocalFileTask task, String filename) {
		LittleEndianDataInputStream dataInputStream;

		try {
			dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", "entitylines").toString())), meshCache);

			// Read entity polylines
			int numPolylines = dataInputStream.readInt();
			for (int i = 0; i < numPolylines; i++) {
				Entity entity = null;

				int id = dataInputStream.readInt();
				int numElements = dataInputStream.readInt();
				
				// Each element starts with an 8-byte header holding the parent id and the type,
				// read before its payload.
				for (int j = 0; j < numElements; j++) {
					int parentID = dataInputStream.readInt();

					int type = dataInputStream.readInt();

					// Types 0, -1 and 2 read 28 bytes: three location floats, three direction
					// floats and one length float. Type 1 reads 28 bytes as location, normal and
					// radius. Type 3 reads nothing more.
					switch (type) {
					case 0: // line
						// The constructor gets the polyline index i and the element index j.
						// setOffset gets j again, and setId gets the polyline id from the file.
						entity = new Entity(Entity.EntityTypes.LINE, i, j);

						entity.setId(id);
						entity.setOffset(j);
						entity.setParentId(parentID);

						float[] location = new float[3];
						dataInputStream.readFloats(location);
						entity.setLocation(location);

						float[] direction = new float[3];
						dataInputStream.readFloats(direction);
						entity.setDirection(direction);

						float length = dataInputStream.readFloat();
						entity.setLength(length);
						// The attribute flags are combined with bitwise OR, marking location,
						// direction and length as present.
						entity.setAttributesResult(Entity.EntityAttributes.LOCATION.getValue() | Entity.EntityAttributes.DIRECTION.getValue() | Entity.EntityAttributes.LENGTH.getValue());
						break;
					case -1: // node
						entity = new Entity(Entity.EntityTypes.NODE, i, j);

						entity.setId(id);
						entity.setOffset(j);
						entity.setParentId(parentID);

						location = new float[3];
						dataInputStream.readFloats(location);
						entity.setLocation(location);

						direction = new float[3];
						dataInputStream.readFloats(direction);
						entity.setDirection(direction);

						length = dataInputStream.readFloat();
						entity.setLength(length);
						// A node reads the same payload as a line but flags no attributes, and so
						// does type 2.
						entity.setAttributesResult(Entity.EntityAttributes.NONE.getValue());
						break;
					case 1: // circle
						entity = new Entity(Entity.EntityTypes.CIRCLE, i, j);

						entity.setId(id);
						entity.setOffset(j);
						entity.setParentId(parentID);

						location = new float[3];
						dataInputStream.readFloats(location);
						entity.setLocation(location);

						float[] normal = new float[3];
						dataInputStream.readFloats(normal);
						entity.setNormal(normal);

						float radius = dataInputStream.readFloat();
						entity.setRadius(radius);

						// The length is the circumference 2πr; for a radius of 0.5 it is about
						// 3.1416.
						entity.setLength(entity.getRadius() * 2 * Math.PI);
						entity.setAttributesResult(Entity.EntityAttributes.LOCATION.getValue() | Entity.EntityAttributes.NORMAL.getValue() | Entity.EntityAttributes.RADIUS.getValue() | Entity.EntityAttributes.LENGTH.getValue());
						break;
					case 2: // untyped element with geometry
						entity = new Entity(Entity.EntityTypes.NONE, i, j);

						entity.setId(id);
						entity.setOffset(j);
						entity.setParentId(parentID);

						location = new float[3];
						dataInputStream.readFloats(location);
						entity.setLocation(location);

						direction = new float[3];
						dataInputStream.readFloats(direction);
						entity.setDirection(direction);

						length = dataInputStream.readFloat();
						entity.setLength(length);
						entity.setAttributesResult(Entity.EntityAttributes.NONE.getValue());
						break;
					case 3: // untyped element without geometry
						// Only the parent id is set for this type; id and offset are not assigned.
						entity = new Entity(Entity.EntityTypes.NONE, i, j);
						entity.setParentId(parentID);
						break;
					default:
						// An unknown type reads no payload and adds nothing, so the next element's
						// header is read from the byte right after this header.
						entity = null;
					}
					if (entity != null)
						container.entitiesList.add(entity);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
