/*
 * Turns point data into OpenGL vertex buffers. compile with a GL and a list hands each Point to
 * PointRenderer under a byte budget. compile with a Container packs every entity point with its
 * picking colour into one interleaved buffer. compilePoints builds one buffer per point id listed
 * in the part map. Both Container paths use seven floats per vertex, three for position and four
 * for colour. delete releases buffers through PointRenderer.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.Container;
import com.melrilix.data.Point;
import com.melrilix.measurement.Color;
import com.melrilix.measurement.Entity;
import com.melrilix.measurement.PickingEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PointCompiler {
	
/**
 * Byte budget for compile(gl, points), counted as four bytes per float of each point's buffer.
 */
private final int MAX_MESH_MEMORY = 5000000;
	public void delete(GL10 gl, ArrayList<GLPoint> glPoints){
    	for(int i=0; i<glPoints.size(); i++)
    		PointRenderer.deleteBuffer(gl, glPoints.get(i));
    }
	
	/**
	 * The budget is checked before each point, so the buffer that crosses the limit is still
	 * built, and each later point gets an empty GLPoint. Example: at 4,999,000 bytes, a
	 * 2,000-float buffer is still built, the total becomes 5,007,000, and every later point is
	 * skipped. Entries are added at index i, so the result stays aligned with points.
	 */
	public ArrayList<GLPoint> compile(GL10 gl, ArrayList<Point> points){
        ArrayList<GLPoint> glpoint = new ArrayList<GLPoint>();
        
        int memory = 0;
        
        for(int i=0;i<points.size();i++){
            GLPoint pv = new GLPoint();

            if(memory < MAX_MESH_MEMORY){
            	PointRenderer.createBuffer(points.get(i), pv);
            	// Only points whose buffer is non-null count toward the budget.
            	if(points.get(i).buffer != null)
            		memory += points.get(i).buffer.capacity()*4;
            }

            // Add this buffers to our list
            glpoint.add(i, pv);
        }

        return glpoint;
	}

    /** Compile the picking points of the container for use by OpenGL. */
    public GLPoint compile(Container container) {
        GLPoint pv = null;
        // Returns null when there are no entity points, so callers must handle a missing pick
        // buffer.
        if (container.entityPoints.size() != 0) {
            int pointIndex;
            int pointsSize = container.points.size();
            int entityId;
            float[] pickingColorData;
            Color color;
            // Sized as seven floats per container point.
            float[] dataBuffer = new float[pointsSize * 7];
            FloatBuffer buffer;
            int bufferIndex = 0;

            for (pointIndex = 0; pointIndex < pointsSize; pointIndex++) {
                if (container.entityPoints.size() > pointIndex) {
                    // Add the point coordinates to the data buffer.
                    entityId = container.entityPoints.get(pointIndex).getId();

                    // The entity id is used as the index into container.points, so every id must
                    // be a valid index there.
                    Point pRef = container.points.get(entityId);

                    // Fetch the picking color for this entity.
                    color = new PickingEncoder().encode(Entity.EntityTypes.POINT, entityId);
                    pickingColorData = new float[]{color.getR(), color.getG(), color.getB(), color.getA()};

                    dataBuffer[bufferIndex++] = pRef.getBuffer().get(0);
                    dataBuffer[bufferIndex++] = pRef.getBuffer().get(1);
                    dataBuffer[bufferIndex++] = pRef.getBuffer().get(2);

                    // The encoder's components are divided by 255, mapping 0..255 to 0..1; for
                    // example, 255 becomes 1.0 and 51 becomes 0.2.
                    dataBuffer[bufferIndex++] = pickingColorData[0] / 255.0f;
                    dataBuffer[bufferIndex++] = pickingColorData[1] / 255.0f;
                    dataBuffer[bufferIndex++] = pickingColorData[2] / 255.0f;
                    dataBuffer[bufferIndex++] = pickingColorData[3] / 255.0f;
                }
            }

            buffer = FloatBuffer.wrap(dataBuffer);

            // Create a vertex buffer and upload the data to the GPU
            pv = createBuffer(buffer);
        }

        return pv;
    }

    /** Utility function that takes a float buffer of point data and returns
     * a GLPoint holding an OpenGL vertex buffer for it.*/
    private GLPoint createBuffer(FloatBuffer buffer)
    {
        GLPoint pv = null;
        if(buffer.capacity() > 0){

            pv = new GLPoint();
            // Floats are four bytes each, so 3 points give 21 floats, 84 bytes and a count of 3.
            int capacityInBytes = buffer.capacity()*4;

			/*
			 * A Point has 7 components, three vertex position and four color.
			 */
            pv.count = buffer.capacity()/7;
            // A four-byte direct buffer in native order holds the single buffer name that
            // glGenBuffers writes.
            pv.vbo = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();

            GLES20.glGenBuffers(1, pv.vbo);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pv.vbo.get(0));
            // GL_STATIC_DRAW marks the data as written once; the new buffer is still bound to
            // GL_ARRAY_BUFFER when this method returns.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, capacityInBytes, buffer, GLES20.GL_STATIC_DRAW);
        }

        return pv;
    }


	/**
	 * Collects point ids from partPointMap in part order 0..size-1, then builds one buffer per
	 * collected id, coloured (0, 1, 0, 1).
	 */
	public ArrayList<GLPoint> compilePoints(Container container)
	{
        int part,index;
        int partPointSize = container.partPointMap.size();
        ArrayList<Integer> allPoints = new ArrayList<Integer>();
        int[] partPoints;
        for (part = 0; part < partPointSize; part ++){
            if (container.partPointMap.size() != 0)
            {
                partPoints = container.partPointMap.get(part);
                int lpoint = partPoints.length;
                if (lpoint != 0)
                {
                    for (index = 0; index < lpoint; index ++)
                    {
                        allPoints.add(partPoints[index]);
                    }
                }
            }
        }

        ArrayList<GLPoint> glpoint = new ArrayList<GLPoint>();
        if (allPoints.size() != 0)
        {
            int pointsSize = allPoints.size();
            int entityId;
            // One seven-float array is refilled for every point; each fill is wrapped and passed
            // to PointRenderer.createBuffer before the next point overwrites it.
            float[] dataBuffer = new float[7];
            FloatBuffer buffer;
            for (int pointIndex = 0; pointIndex < pointsSize; pointIndex++) {
                GLPoint pv = new GLPoint();
                // Add the point coordinates to the data buffer.
                entityId = allPoints.get(pointIndex);

                // As in compile, each collected id indexes container.points directly, so an id
                // listed twice in the map yields two buffers.
                Point pRef = container.points.get(entityId);

                dataBuffer[0] = pRef.getBuffer().get(0);
                dataBuffer[1] = pRef.getBuffer().get(1);
                dataBuffer[2] = pRef.getBuffer().get(2);

                dataBuffer[3] = 0.0f;
                dataBuffer[4] = 1.0f;
                dataBuffer[5] = 0.0f;
                dataBuffer[6] = 1.0f;

                buffer = FloatBuffer.wrap(dataBuffer);
                PointRenderer.createBuffer(buffer,pv);

                glpoint.add(pv);
            }
        }

        return glpoint;
	}
	
}
