/*
 * Holds one axis-aligned clipping plane for the model. setType picks the axis and builds a
 * translucent quad, an opaque capping quad and a closed outline, all sized from the camera's
 * bounding box, plus the base plane equation through the box center. translate, and screen drags
 * via translatewithXDeltaYDelta, move the plane along its axis in units of the box radius, keeping
 * trans (a 16-float matrix) and transPlane (the moved equation) in step. startClip and endClip
 * bracket drawing with GL_CLIP_PLANE0 set from transPlane. The GL meshes build their VBOs lazily
 * and are rebuilt after clearCompiledData, so methods reading them expect setType with a real clip
 * type to have run first.
 */
package com.melrilix.opengl;

import com.melrilix.data.Camera;
import com.melrilix.data.Mesh;
import com.melrilix.data.Polyline;
import com.melrilix.math.MatrixUtils;
import com.melrilix.math.PlaneUtils;
import com.melrilix.math.VectorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Clip Plane to hold the different clip planes (xy, yz, zx) with other clip plane properties and booleans.
 *
 */
public class ClipPlane {
	/**
	 * Rendering for the Plane
	 */
	public ClipRenderer 		renderer;

	/**
	 * Camera needed to get the scaling factor and bounding box
	 */
	public final Camera			camera;

	/**
	 * Translucent plane quad (alpha 0.3) and its GL form; createGeometry replaces these, polyline
	 * and glPolyline on every call.
	 */
	private GLMesh				glMesh;
	private Mesh				mesh;
	/**
	 * Opaque capping quad (alpha 1), rebuilt by createGeometryCapping.
	 */
	private GLMesh				cappingGLMesh;
	private Mesh				cappingMesh;
	private Polyline			polyline;
	private GLPolyline			glPolyline;
	

	
	/**
	 * Plane equation through the box center with the axis normal; transPlane is it moved by trans,
	 * and both stay null until a clip type is set.
	 */
	private float[] plane;
	/**
	 * 4x4 matrix passed straight to glMultMatrixf, so its translation sits in elements 12 to 14.
	 */
	private float[] trans = new float[16];
	private float[] transPlane;
	private boolean flip = false;
	
	/**
	 * Offset along the plane's axis in units of the box radius; 0 is the untranslated plane.
	 */
	private float planePos;
	
	private Type type = Type.None;
	
	public float[] getPlane() {
		return plane;
	}

	
	public void setPlane(float[] plane) {
		this.plane = plane;
	}


	/**
	 * @return an GLMesh object representing the capping plane
	 */
	public GLMesh getCappingGLMesh() {
		// Requires createGeometryCapping to have run; builds the VBO on first use or after
		// clearCompiledData.
		if (cappingGLMesh.vbo == null)
			MeshRenderer.createBuffer(cappingMesh, cappingGLMesh);

		return cappingGLMesh;
	}
	
	public Polyline getPolyline() {
		return polyline;
	}

	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}


	public GLPolyline getGlPolyline() {
		return glPolyline;
	}

	public void setGlPolyline(GLPolyline glPolyline) {
		this.glPolyline = glPolyline;
	}

	public ClipProfileComputer clipProfileComputer;
	ArrayList<GLPolyline> glPolylines;
	
	public ClipPlane(Camera camera) {
		this.camera = camera;
		planePos = 0;
		
		new VectorUtils().initMatrix(trans);

		renderer = new ClipRenderer(this);
	}
	
	ModelRenderer modelRenderer;

	public ClipPlane(Camera camera, ModelRenderer modelRenderer) {
		this.camera = camera;
		planePos = 0;
		
		new VectorUtils().initMatrix(trans);

		renderer = new ClipRenderer(this);
		
		// Only this constructor sets modelRenderer, which createGeometry hands to
		// ClipProfileComputer; with the other constructor it stays null.
		this.modelRenderer = modelRenderer;
	}
	
	/**
	 * Clears position, type and flip but leaves meshes, plane and transPlane as last built.
	 */
	public void reset() {
		planePos = 0;
	
		type = Type.None;
		flip = false;
		new VectorUtils().initMatrix(trans);
	}

	/**
	 * Clipping type
	 * None -> No clipping
	 */
	public enum Type {
		None(0),
		XY(1),
		YZ(2),
		ZX(3);
		
		private int type;
		
		Type(int type) {
			this.type = type;
		}
		
		public int getType() {
			return type;
		}
	}
	
	/**
	 * Clear the OpenGL specific data. This is useful when resetting to a default state.
	 */
	public void clearCompiledData() {
		if (glMesh != null) {
			/*
			 * glMesh, cappingGLMesh and the outline are null until a clip type has been set; only
			 * drop the OpenGL specific data of existing ones, which are built together.
			 */
			glMesh.vbo = null;
			cappingGLMesh.vbo = null;
			glPolyline.vbo = null;
		}
	}

	/**
	 * @return an GLMesh object representing clip plane
	 */
	public GLMesh getGLMesh() {
		// Lazily builds the VBO; glMesh is null until setType with a real clip type has run.
		if (glMesh.vbo == null)
			MeshRenderer.createBuffer(mesh, glMesh);

		return glMesh;
	}
	
	/**
	 * Render the clip plane
	 * 
	 * @param gl
	 */
	public void render(GL10 gl) {
		if (type == ClipPlane.Type.None) {
			return;
		}

		if (glMesh.vbo == null)
			MeshRenderer.createBuffer(mesh, glMesh);

		gl.glPushMatrix();
		
		// Applies the plane offset inside a push/pop pair so the caller's modelview matrix is
		// restored.
		gl.glMultMatrixf(trans, 0);
		
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glPopMatrix();
	}
	
	public void pickrender(GL10 gl) {
		// The colour is set even when no clip type is active, since it comes before the early
		// return.
		gl.glColor4f(0.8f,  0.8f, 0.8f, 1.0f);
		
		if (type == ClipPlane.Type.None) {
			return;
		}

		if (glMesh.vbo == null)
			MeshRenderer.createBuffer(mesh, glMesh);

		gl.glPushMatrix();
		
		gl.glMultMatrixf(trans, 0);
	
		gl.glPopMatrix();
	}
	
	/**
	 * Uploads transPlane, a four-float plane equation reflecting the latest translation, as
	 * GL_CLIP_PLANE0 and enables it; endClip must follow once the clipped geometry is drawn.
	 */
	public void startClip(final GL10 gl) {
		if (type == ClipPlane.Type.None) {
			return;
		}

		((GL11)gl).glClipPlanef(GL11.GL_CLIP_PLANE0, FloatBuffer.wrap(transPlane));

		gl.glEnable(GL11.GL_CLIP_PLANE0);
	}

	public void endClip(final GL10 gl) {
		if (type == ClipPlane.Type.None) {
			return;
		}

		gl.glDisable(GL11.GL_CLIP_PLANE0);
	}
	
	/**
	 * Resets position and trans, then rebuilds capping and plane geometry; with None both builders
	 * return early, so earlier geometry stays in place.
	 */
	public void setType(final Type type) {
		this.type = type;
		planePos = 0;
		new VectorUtils().initMatrix(trans);

		
		createGeometryCapping();
		createGeometry();
	
	}
	
	public Type getType() {
		return this.type;
	}
	
	/**
	 * Toggles only once geometry exists; the flag is read through getFlip and is not applied to
	 * plane here.
	 */
	public void flipPlane() {
		if(plane==null || transPlane==null)
			return;
		
		flip = !flip;
	}
	
	public boolean getFlip() {
		return flip;
	}
	
	public float[] getTrans() {
		return trans;
	}
	
	public float[] getTransPlane() {
		return transPlane;
	}


	/**
	 * Absolute move: builds trans afresh and derives transPlane from the base plane, discarding
	 * earlier steps; e.g. 0.5 with box radius 8 moves 4 units along the axis.
	 */
	public void translate(float planePos) {
		if(plane==null || transPlane==null)
			return;
		
		this.planePos = planePos;
		trans = transVectorfromDelta(planePos);	
		transPlane = new MatrixUtils().transformPlane(plane,trans);
	}
	
	
	public float getPlanePos() {
		return planePos;
	}
	
	private void createGeometry() {
		if(type == Type.None)
			return;
		
		
		float[] color = {0.5f,0.7f,0.5f,0.3f};
		float[] outline = new float[4*3 + 3];
		float[] points = new float[4*3];
		float[] normal = new float[3];
		
		switch(type) {
		case XY:
			getXYPlaneData(points,normal);
			break;
		case YZ:
			getYZPlaneData(points,normal);
			break;
		case ZX:
			getZXPlaneData(points,normal);
			break;
		default:
			break;
		}
		
		// Getting information from the boundingBox
		float[] center = this.camera.getBoxCenter();
		float radius = this.camera.getBoxRadius();

		// About 1.293; the unit corners and radius times this go to move, e.g. 12.93 for radius
		// 10.
		float maxValue = (float)(2 - Math.cos(Math.PI/4));
		
		for(int i=0;i<4;i++) {
			new VectorUtils().copy(new VectorUtils().move(center, new VectorUtils().getTuple(points, i*3, 3), radius * maxValue),points,i*3);
		}

		// Polyline
		for(int i=0; i<6; i++)
			{
			// The outline visits corners 0, 1, 3, 2 and back to 0, tracing the border as a closed
			// loop of five points, while the mesh keeps the corners in order 0 to 3.
			outline[i] = points[i];
			
			}

		for(int i=0;i<3;i++)
			{outline[i+6] = points[i+9];
			}

		for(int i=0;i<3;i++)
			outline[i+9] = points[i+6];
		for(int i=0;i<3;i++)
			outline[i+12] = points[i];

		// Ten floats per vertex matching Mesh.Type.VNC: position, normal, then RGBA colour.
		float[] data = new float[4*10];

		for(int i=0;i<4;i++) {
			for(int j=0;j<3;j++) {
				//point
				data[i*10 + 0 + j] = points[i*3 + j];
				 
				//normal 
				data[i*10 + 3 + j] = normal[j];
				
				//color
				data[i*10 + 6 + j] = color[j];
			}
			
			//alpha
			data[i*10 + 9] = color[3];
		}

		glMesh = new GLMesh();
		mesh = new Mesh();	
		polyline = new Polyline();
		glPolyline = new GLPolyline();
		mesh.type = Mesh.Type.VNC;
		// Direct native-order buffer; position is reset after put so readers start at the first
		// vertex.
		mesh.buffer = ByteBuffer.allocateDirect(data.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mesh.buffer.put(data);
		mesh.buffer.position(0);
		polyline.buffer = FloatBuffer.wrap(outline);
		polyline.offsets = IntBuffer.wrap(new int[] {
				0,
				5
		});

		// transPlane starts as a copy, so later transforms never alter the base plane.
		plane = new PlaneUtils().createWithPointAndNormal(center,normal);
		transPlane = plane.clone();
		
		// A new profile computer is created with each rebuild, using modelRenderer from the
		// constructor.
		clipProfileComputer = new ClipProfileComputer(modelRenderer);
	}
	
	public void createGeometryCapping() {
		if(type == Type.None)
			return;
		
		
		// Same quad as createGeometry but opaque, with no outline or plane equation.
		float[] color = {0.1f,0.5f,0.5f,1f};
		float[] points = new float[4*3];
		float[] normal = new float[3];
		
		switch(type) {
		case XY:
			getXYPlaneData(points,normal);
			break;
		case YZ:
			getYZPlaneData(points,normal);
			break;
		case ZX:
			getZXPlaneData(points,normal);
			break;
		default:
			break;
		}
		
		// Getting information from the boundingBox
		float[] center = this.camera.getBoxCenter();
		float radius = this.camera.getBoxRadius();

		float maxValue = (float)(2 - Math.cos(Math.PI/4));
		
		for(int i=0;i<4;i++) {
			new VectorUtils().copy(new VectorUtils().move(center, new VectorUtils().getTuple(points, i*3, 3), radius * maxValue),points,i*3);
		}

		float[] data = new float[4*10];

		for(int i=0;i<4;i++) {
			for(int j=0;j<3;j++) {
				//point
				data[i*10 + 0 + j] = points[i*3 + j];
				 
				//normal 
				data[i*10 + 3 + j] = normal[j];
				
				//color
				data[i*10 + 6 + j] = color[j];
			}
			
			//alpha
			data[i*10 + 9] = color[3];
		}

		cappingGLMesh = new GLMesh();
		cappingMesh = new Mesh();	
		cappingMesh.type = Mesh.Type.VNC;
		cappingMesh.buffer = ByteBuffer.allocateDirect(data.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		cappingMesh.buffer.put(data);
		cappingMesh.buffer.position(0);
	
	}
	
	/**
	 * Each corner lies at distance 1 from the origin, since 2 * (1/sqrt 2)^2 = 1; the normal is
	 * +Z.
	 */
	private void getXYPlaneData(float[] points, float[] normal) {
		float size = (float) (1/Math.sqrt(2));
		float[] inPoints = 
		{ 
				-size, size, 0, 
				size, size, 0,  
				-size, -size, 0, 
				size, -size, 0 
		}; 
		
		new VectorUtils().copy(inPoints,points, 0);
		
		float[] inNormal = {0,0,1};
		
		new VectorUtils().copy(inNormal,normal,0);
	}
	
	/**
	 * Same unit corners in the YZ plane, normal +X; the ZX variant below uses normal +Y.
	 */
	private void getYZPlaneData(float[] points, float[] normal) {
		
		float size = (float) (1/Math.sqrt(2));
		float[] inPoints = 
		{ 
				0,-size, size, 
				0, size, size, 
				0,-size, -size, 
				0, size, -size 
		};
		
		new VectorUtils().copy(inPoints,points, 0);
		
		float[] inNormal = {1,0,0};
		
		new VectorUtils().copy(inNormal,normal,0);
	}
	
	private void getZXPlaneData(float[] points, float[] normal) {
		float size = (float) (1/Math.sqrt(2));
		float[] inPoints = 
		{ 
				-size, 0,  size, 
				size,  0,  size, 
				-size, 0, -size, 
				size,  0, -size 
		}; 
		new VectorUtils().copy(inPoints,points, 0);
		
		float[] inNormal = {0,1,0};
		
		new VectorUtils().copy(inNormal,normal,0);
	}
	
		
	/**
	 * Composes the step with the current trans and drops it when the resulting translation lies
	 * farther from the origin than the box radius; e.g. radius 10, current offset 9 and a step
	 * adding 2 gives 11, so nothing changes.
	 */
	private void translateIncrementally(float planePos) {
		float[] trans = transVectorfromDelta(planePos);
		float[] temp = new MatrixUtils().multiply(this.trans, trans);
		
		float[] pos = {temp[12],temp[13],temp[14]};
		float dist = (float) new VectorUtils().mag(pos);

		if(dist > camera.getBoxRadius()) 
			return;

		this.planePos += planePos;
		this.trans = temp;
		
		transPlane = new MatrixUtils().transformPlane(plane, this.trans);
	}
	
	public void translatewithXDeltaYDelta(float x, float y) {
		
		
		//Using Camera data
		final float min = camera.getMinDim();
		
		// Converts a screen delta to units of the box radius, as planePos holds: the shorter side
		// spans 2 * radius * zoom. Example: zoom 2 and a minimum dimension of 1000 gives 0.004 per
		// unit of x or y.
		final float scalingFactor = camera.getZoomFactor()*2/min;
		
		float[] temp = new float[3];
		temp[0] = x*scalingFactor;
		// Screen y grows downward, so it is negated to point up in view space.
		temp[1] = -y*scalingFactor;
		temp[2] = 0;
		
		float[] rotMat = camera.getRotationMatrix();
		// The transpose inverts the camera rotation, taking the drag from view space into model
		// space.
		rotMat = new MatrixUtils().transpose(rotMat);
		
		temp = new MatrixUtils().transformVector(temp, rotMat);

		float[] normal = new PlaneUtils().planeNormal(transPlane);
		// Absolute normal components make the axis positive, so the drag's direction, not the
		// plane's orientation, sets the sign of the step.
		for (int i=0;i<3;i++) {
			if(normal[i]<0) {
				normal[i] = -normal[i];
			}
		}
		// Only the drag component along the plane axis moves the plane.
		x = new VectorUtils().dot(temp, normal);
		
		translateIncrementally(x);
	
	}
	
	public float[] transVectorfromDelta(float translateFactor) {
		float translate = translateFactor * camera.getBoxRadius();
		float[] vec = new float[3];
		for(int i=0;i<3;i++)
			vec[i]=0.f;
		// YZ moves along x, ZX along y; XY and None both fall through to z.
		if(getType() == ClipPlane.Type.YZ)
			vec[0]=translate;
		else if(getType() == ClipPlane.Type.ZX)
			vec[1]=translate;
		else
			vec[2]=translate;
		return new MatrixUtils().translation(vec);
	}

	
}
