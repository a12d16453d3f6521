/*
 * Keeps a polyline, its GL geometry and a 16-float transform for temporary display, plus a flag
 * for showing holes. createGeometry makes fresh GL geometry and turns the flag on. reset turns the
 * flag off, re-initialises the transform and drops the geometry's vbo.
 */
package com.melrilix.opengl;

import com.melrilix.data.Camera;
import com.melrilix.data.Polyline;
import com.melrilix.math.VectorUtils;

public class TempPolyline
{
	private GLPolyline glPolyline;
	private Polyline polyline;
	/**
	 * Re-initialised in place at construction and by reset. setTrans replaces the array itself
	 * rather than copying into it.
	 */
	private float[] trans =new float[16];
	 
	public final Camera camera;
	public TempPolyLineRenderer renderer;
	
	boolean showHole;
	public TempPolyline(Camera camera)
	{
		super();
		this.camera = camera;
		new VectorUtils().initMatrix(trans);
		renderer = new TempPolyLineRenderer();
		showHole=false;
	}
	public void createGeometry(){
		glPolyline = new GLPolyline();
		setShowHole(true);
	}
	public void reset()
	{
		 showHole=false;
		 new VectorUtils().initMatrix(trans);
		// glPolyline stays null until createGeometry or setGlPolyline runs, so the vbo is only
		// cleared when geometry exists.
		if(glPolyline!=null)
			glPolyline.vbo= null;
	}
	public GLPolyline getGlPolyline()
	{
		return glPolyline;
	}
	public void setGlPolyline(GLPolyline glPolyline)
	{
		this.glPolyline = glPolyline;
	}
	public Polyline getPolyline()
	{
		return polyline;
	}
	public void setPolyline(Polyline polyline)
	{
		this.polyline = polyline;
	}
	public float[] getTrans()
	{
		return trans;
	}
	public void setTrans(float[] trans)
	{
		this.trans = trans;
	}
	public boolean isShowHole() {
		return showHole;
	}
	public void setShowHole(boolean showHole) {
		this.showHole = showHole;
	}

}
