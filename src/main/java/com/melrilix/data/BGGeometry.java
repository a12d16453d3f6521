/*
 * Builds a background quad spanning -1 to 1 in x and y at z 0, shading from a top color to a
 * bottom color. The result is stored on a Mesh as a direct float buffer. The class also holds
 * model-view and projection matrices set up through VectorUtils.
 */
package com.melrilix.data;

import com.melrilix.math.VectorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BGGeometry {
	private Mesh mesh;
	
	/**
	 * RGBA values used by the two upper vertices.
	 */
	private float[] top = new float[] {0.5f, 0.62f, 0.75f, 1.0f};
	private float[] bottom = new float[] {0.9f, 0.9f, 0.9f, 1.0f };
	
	private int selectedColor=0;
	 public float[] mvMatrix=new float[16];
	 public float[] projMatrix=new float[16];
		 
	 public BGGeometry() {
		 new VectorUtils().initMatrix(mvMatrix);
		 new VectorUtils().initMatrix(projMatrix);
		 
	 }
	 
	 public void changeColor(int color){ 
		 selectedColor=color;
		 createGeometry();
	 }
	 
	 public int getSelectedColor(){
		 return selectedColor;
	 }
	 
	 public Mesh createGeometry(){
		 // Each call allocates a new Mesh and replaces the stored one, so earlier buffers are no
		 // longer held here.
		 mesh = new Mesh();
		 mesh.type=Mesh.Type.VNC;
				 // per vertex: position (3), normal (3), color (4)
				 float shapeCoords[] = {-1.0f, 1.0f, 0.0f, 		 0.0f, 0.0f, 1.0f,          top[0], top[1], top[2], top[3],	         
		        				  		 1.0f, 1.0f, 0.0f,          0.0f, 0.0f, 1.0f,			top[0], top[1], top[2], top[3],
		        				  		-1.0f, -1.0f, 0.0f,			0.0f, 0.0f, 1.0f,			bottom[0], bottom[1], bottom[2], bottom[3],
		        				  		 1.0f, -1.0f, 0.0f,			0.0f, 0.0f, 1.0f,          bottom[0], bottom[1], bottom[2], bottom[3]
		        				 };
				 
				 // The upper pair takes the top color and the lower pair the bottom color, giving
				 // a vertical gradient. Four vertices of 10 floats make 40 floats, or 160 bytes.
				 // The position is reset so readers start at the first vertex.
				 mesh.buffer = ByteBuffer.allocateDirect(shapeCoords.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		         mesh.buffer.put(shapeCoords);
		         mesh.buffer.position(0);
		         
		         return mesh;
	 } 
}
