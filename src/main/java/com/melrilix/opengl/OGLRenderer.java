/*
 * Drives each GL frame for the model viewer and links it to the UI. Callers set public flags such
 * as SingleTap, selectedPt and measurementMode, plus the capture request. onDrawFrame consumes
 * these on the GL thread, has ActRenderer draw the scene and ActObjectPickRenderer draw its layer,
 * then copies the frame if a capture is pending. A successful node pick goes through a worker
 * thread and a Handler to start the context action mode. loadFile resets native and Java state
 * around handing the file to the model renderer.
 */
package com.melrilix.opengl;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.ActionMode;

import com.melrilix.glovius.lib.ActionModeCallback;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.measurement.Entity;
import com.melrilix.modelview.MVEventHandler;
import com.melrilix.utils.ViewerClientHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGLRenderer implements GLSurfaceView.Renderer {
	public boolean measurementMode;
    private Entity.EntityTypes selectedEntityType;
    public ActObjectPickRenderer pickRenderer;
	public ActRenderer actRenderer;
    // Handler used to post the action mode start
    Handler contextbarhandler = new Handler();
    public ActionMode mActionmode;

    /**
     * Runs on a new thread started by launchContextActionBar and only posts the real work, so
     * startActionMode and requestRender run on the handler's thread. isNodeId is rechecked and
     * cleared there, so each successful pick opens at most one action mode.
     */
    Runnable contextbarrunnable  = new Runnable() {        
        public void run() {            
            contextbarhandler.post(new Runnable() {         
                public void run() {
                    // Start an action mode
                    if (isNodeId) {
                        mActionmode = ViewerClientHolder.getClient().getActivity().startActionMode(new ActionModeCallback(pickRenderer,actRenderer,false));
                        ViewerClientHolder.getClient().getGLView().requestRender();

                        isNodeId = false;
                    }
                }
            });
        }
    };
    public Entity.EntityTypes getSelectedEntityType() {
        return selectedEntityType;
    }

    public void setSelectedEntityType(Entity.EntityTypes selectedEntityType) {
        this.selectedEntityType = selectedEntityType;
    }
	
    public MVEventHandler modelViewHandler;

	private boolean captureImage;
	public volatile boolean imageCaptured;
	public int[] colorBuffer;
	public int width;
	public int height;
	
	public Point selectedPt;
	public boolean SingleTap;
	public boolean isNodeId;
    
	public native int pickingLogic(int x, int y, int type);
	public OGLRenderer(){
		selectedPt = new Point();
		SingleTap = false;
		isNodeId = false;
		actRenderer = new ActRenderer();
	    pickRenderer = new ActObjectPickRenderer(actRenderer);
        modelViewHandler = new MVEventHandler(this);
		captureImage = false;
		imageCaptured = false;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {

        // A tap is consumed once per frame: the pick reads selectedPt on this GL thread, and
        // SingleTap is cleared whether or not a node was hit.
        if(SingleTap){
			isNodeId = pickRenderer.getSelectedNodeId(selectedPt);
            if (isNodeId){
                launchContextActionBar();
            }
			SingleTap = false;
		}
        if (measurementMode && pickRenderer.isMeasurementScrolling){
            // selectedEntityType must be set before scrolling in measurement mode, because a null
            // value makes this switch throw NullPointerException; any other type draws nothing.
            switch (selectedEntityType){
                case POINT:
                    pickRenderer.renderPointEntities(selectedPt);
                    break;
                case LINE:
                    pickRenderer.renderEdgeEntities(selectedPt);
                    break;
                case CIRCLE:
                    pickRenderer.renderCircleEntities(selectedPt);
                    break;
                default:
                    break;
            }
        }

        // Plane picking runs only while a clip plane exists, and its result overwrites
        // isPlanePicked on every such frame.
        if(actRenderer.clipPlane.getType() != ClipPlane.Type.None) {
			pickRenderer.isPlanePicked = pickRenderer.pickPlane(gl, selectedPt);
        }
 
		actRenderer.render(gl);
		pickRenderer.render(gl);
		
		// Runs after both render passes so the copy holds the finished frame. imageCaptured is
		// volatile and written last, so a thread that sees it true also sees the new colorBuffer.
		if(captureImage){
			
			ColorBufferReader cbr = new ColorBufferReader();
			
			// The size comes from the camera, not from this class's width and height fields.
			colorBuffer = cbr.read(0, 0, actRenderer.camera.width, actRenderer.camera.height, gl);
			
			captureImage = false;
			imageCaptured = true;		
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Sets the current view port to the new size.
		GLES20.glViewport(0, 0, width, height); 
		
		// The viewport is resized even when no camera exists yet; the camera learns the new size
		// only if it is already present.
		if(actRenderer.camera != null)
			actRenderer.camera.updateWidthAndHeight(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set the background frame color
		GLES20.glClearColor(0.19f, 0.22f, 0.36f, 1.0f);
		// Each surface creation rebuilds the shaders first and only then clears the compiled data
		// held by ActRenderer.
		actRenderer.setupShaders();
		actRenderer.clearCompiledData();
	}
	
	/**
	 * Order matters: the native state is reset and the old model released before loading. The
	 * camera file type and bounding box depend on the new container, so a model that does not
	 * parse stops here and false is returned.
	 */
	public boolean loadFile(String file, String fileName, LoadLocalFileTask loadingTask){
        NativeAPIs.reset();
		actRenderer.modelRenderer.releaseHierarchyAndShowData();
		if (!actRenderer.modelRenderer.loadFile(file, fileName,loadingTask))
			return false;
		actRenderer.camera.resetFileType();
		actRenderer.camera.setFileType(actRenderer.modelRenderer.cont);
		actRenderer.camera.resetOrientation();
		
		actRenderer.updateCameraBoundingBox();
		actRenderer.clipPlane.reset();

        modelViewHandler.loadModelViews();
		
		// Selection state from the earlier model is dropped, and isFileLoaded is set only on this
		// success path.
		pickRenderer.nodeSelected = false;
		pickRenderer.CGPointSelected = false;
		pickRenderer.pointrenderer = null;
		pickRenderer.isFileLoaded = true;
		return true;
	}
	
	
	/**
	 * The capture happens on the next onDrawFrame. Clearing the earlier result keeps stale pixels
	 * from being read; it comes before the request, so a frame drawn meanwhile keeps its capture.
	 */
	public void setCaptureImage(){
		imageCaptured = false;
		colorBuffer = null;
		captureImage = true;
	}

	public void setParentView(CustomGLSurfaceView v){
		actRenderer.modelRenderer.setParentView(v);
	}
	
    /**
     * Starts a new thread on every call; the runnable it runs only posts to contextbarhandler.
     */
    public void launchContextActionBar() {
         new Thread(contextbarrunnable).start();
    }

	public void resetMeasurementData(){
		measurementMode = false;
		pickRenderer.isMeasurementScrolling = false;
        pickRenderer.updateUI = false;
		pickRenderer.polylineEntity = null;
		pickRenderer.entityInfo = null;
		pickRenderer.measureUpEvent = false;
		pickRenderer.renderLine = false;
		pickRenderer.renderpoint = false;
		// Requires the model renderer's container to exist, because its selected entities are
		// cleared directly.
		actRenderer.modelRenderer.cont.selectedEntities.clear();
		pickRenderer.resetMeasurementUI();
	}

}
