/*
 * Builds the eight corners of an axis-aligned box from a bounds array holding two opposite
 * corners, by offsetting a copy of the first corner by the box's extent along each axis.
 */
package com.melrilix.data;

import com.melrilix.math.VectorUtils;

public class BBox {
    public float[] fnt_left=new float[3];
    public float[] fnt_right=new float[3];
    public float[] bk_right=new float[3];
    public float[] bk_left=new float[3];
    public float[] u_bk_left=new float[3];
    public float[] u_bk_right=new float[3];
    public float[] u_fnt_left=new float[3];
    public float[] u_fnt_right=new float[3];   
	/**
	 * Returns a new BBox and leaves this one unchanged; m_Bounds needs at least three values for
	 * the first corner. For example, corners (0,0,0) and (2,3,4) give fnt_right (2,0,0), bk_right
	 * (2,3,0) and u_bk_right (2,3,4).
	 */
	BBox populateBBox(float[] m_Bounds){
		float[] m_vCorner1=new float[]{m_Bounds[0], m_Bounds[1], m_Bounds[2] };
		
		float[] m_vCorner2=(new VectorUtils()).getTuple(m_Bounds, 3, 3);
        float width,height,depth;
		
		width=m_vCorner2[0]-m_vCorner1[0];
		height=m_vCorner2[1]-m_vCorner1[1];
		depth=m_vCorner2[2]-m_vCorner1[2];
		
		BBox b=new BBox();
		
		// each corner is its own copy: back adds height, upper adds depth
		b.fnt_left=new float[]{m_vCorner1[0], m_vCorner1[1], m_vCorner1[2]};
		b.fnt_right=b.fnt_left.clone();
		b.fnt_right[0]+=width;
		b.bk_right=b.fnt_right.clone();
		b.bk_right[1]+=height;
		b.bk_left=b.fnt_left.clone();
		b.bk_left[1]+=height;
		b.u_fnt_left=b.fnt_left.clone();
		b.u_fnt_left[2]+=depth;
		b.u_fnt_right=b.fnt_right.clone();
		b.u_fnt_right[2]+=depth;
		b.u_bk_right=b.bk_right.clone();
		b.u_bk_right[2]+=depth;
		b.u_bk_left=b.bk_left.clone();
		b.u_bk_left[2]+=depth;
    return b;        
	}
}
