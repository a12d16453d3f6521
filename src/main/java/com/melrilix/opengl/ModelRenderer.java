/*
 * Owns a parsed model and its GL state: the Container, the compiled data, the shaders, and
 * per-node flag lists for highlight, visibility, transparency and colour. Loading clears the
 * container and marks the model uncompiled; the next render or picking call compiles it, building
 * the post-processor, compiler, mesh and polyline renderers and the node hierarchy. A frame draws
 * opaque meshes, then transparent meshes with alpha blending, then polylines, which also switch
 * depth testing, blending and texturing off. The node lists are indexed by node id and rebuilt by
 * createNodeHierarchy after each compile.
 */
package com.melrilix.opengl;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLES20;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrilix.data.Camera;
import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.parser.ContainerPostProcessor;
import com.melrilix.parser.Node;
import com.melrilix.parser.Parser;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.StructureDataSourceUtils;
import com.melrilix.utils.ViewerClientHolder;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ModelRenderer {

    public Container cont;
    public ContainerCompiler compiler;
    public ContainerPostProcessor postProcessor;

    public ModelShader modelShader;
    public PolylineShader plShader;
    public PointShader ptShader;
    public PickShader pickShader;
    public PointShaders pointShader;

    public boolean vrMode = false;

    /**
     * False after construction, clearCompiledData and loadFile; set only at the end of compile,
     * which render, renderCapping, pickRender and pointPickRender call while it is false.
     */
    private boolean compiled = false;

    Camera _camera;

    /**
     * Refreshed from the camera at the start of render and renderCapping, then passed to the mesh
     * and polyline renderers.
     */
    public float[] modelViewMatrix;

    public boolean showPMI = true;
    public boolean showModelView = false;

    private ModelPlRenderer modelPlRenderer;
    private ModelMeshRenderer modelMeshRenderer;


    private static int tokenid;

    private CustomGLSurfaceView parentView;
    /**
     * Set to 1 after each compile and doubled by renderPolylines every frame, so it equals 2 only
     * on the first frame after a compile; it runs 1, 2, 4 and so on until the shifts push it to 0,
     * where it stays until the next compile.
     */
    private int frame = 0;
    LocalFolder unzipFolder = new LocalFolder();
    public ArrayList<Node> nodeList;
    /**
     * The flag lists are indexed by node id and sized to nodeList by createNodeHierarchy.
     */
    public ArrayList<Boolean> highlightedNodesList;
    public ArrayList<Boolean> nodeVisibility;
    public ArrayList<Boolean> transparentNodesList;
    public ArrayList<Boolean> coloredNodesList;
    public MaterialShowHide matShowHide;

    /**
     * Replaced with an empty map by createNodeHierarchy; clearNodesColoring leaves it untouched.
     */
    public HashMap<Integer, float[]> coloredNodesData;

    public static long fileOpenStartTime;

    public ModelRenderer(Camera camera) {

        cont = new Container();
        modelViewMatrix = new float[16];
        _camera = camera;
        modelShader = new ModelShader();
        plShader = new PolylineShader();
        ptShader = new PointShader();
        pickShader = new PickShader();
        pointShader = new PointShaders();
    }

    /**
     * Creates no PickShader; setupShaders skips pick shader setup when vrMode is true.
     */
    public ModelRenderer(Camera camera, boolean vrMode) {
        this.vrMode = vrMode;

        cont = new Container();
        modelViewMatrix = new float[16];
        _camera = camera;
        modelShader = new ModelShader();
        plShader = new PolylineShader();
        ptShader = new PointShader();
        pointShader = new PointShaders();
    }

    public void setupShaders() {
        modelShader.setup();
        plShader.setup();
        ptShader.setup();
        pointShader.setup();

        if (!vrMode)
            pickShader.setup();
    }

    public void setParentView(CustomGLSurfaceView view) {
        parentView = view;
    }

    public void clearCompiledData() {
        compiled = false;
    }

    /**
     * Sends a local broadcast with action "send" through the activity of the current viewer
     * client.
     */
    public void sendBroadcast() {
        Activity activity = ViewerClientHolder.getClient().getActivity();
        Intent intent = new Intent("send");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Opaque materials are drawn first with blending off, then source-alpha blending is enabled
     * for transparent materials so they mix with what is already drawn; polylines come last and
     * reset the GL state.
     */
    public void render(GL10 gl, RenderFullState state) {

        setCompilation(gl);

        modelMeshRenderer.renderWithTransparency(gl, false, state);

        //Blending
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        modelMeshRenderer.renderWithTransparency(gl, true, state);
        renderPolylines();
    }

    /**
     * Same sequence as render, except that setCompilationCapping does not enable depth testing.
     */
    public void renderCapping(GL10 gl, RenderFullState state) {

        setCompilationCapping(gl);

        modelMeshRenderer.renderWithTransparency(gl, false, state);

        //Blending
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        modelMeshRenderer.renderWithTransparency(gl, true, state);
        renderPolylines();
    }

    private void setCompilationCapping(GL10 gl) {
        if (!compiled) {
            compile(gl);
            frame = 1;
        }
        modelViewMatrix = _camera.getMVMatrix();
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Compiles on demand and restarts the frame counter, and refreshes modelViewMatrix on every
     * call so camera moves take effect.
     */
    private void setCompilation(GL10 gl) {
        if (!compiled) {
            compile(gl);
            frame = 1;
        }
        modelViewMatrix = _camera.getMVMatrix();
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Must be the last step of a frame, because it turns off the depth test, blending and
     * texturing that the mesh passes rely on.
     */
    private void renderPolylines() {

        modelPlRenderer.renderPolylines(modelViewMatrix);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisable(GLES20.GL_TEXTURE_2D);

        frame = frame << 1;

        // notify once, on the first frame rendered after a compile
        if (frame == 2)
            sendBroadcast();
    }

    /**
     * Draws only opaque materials and neither compiles nor refreshes modelViewMatrix;
     * modelMeshRenderer exists only after compile, so a render or picking call must come first.
     */
    public void renderShadow(GL10 gl, RenderFullState state) {
        modelMeshRenderer.renderShadowWithTransparency(gl, false, state);
    }

    /**
     * Order matters: old GL polylines are released first, then fresh helpers are built, the
     * container is post-processed before it is compiled, and transparency is computed from the
     * compiled materials. When reached from pickRender or pointPickRender, gl is null.
     */
    private void compile(GL10 gl) {
        deleteGLCompiledData(gl);

        postProcessor = new ContainerPostProcessor();
        compiler = new ContainerCompiler();

        matShowHide = new MaterialShowHide(this);
        modelPlRenderer = new ModelPlRenderer(this);
        modelMeshRenderer = new ModelMeshRenderer(this);

        matShowHide.create();

        postProcessor.postProcess(cont);
        compiler.compile(gl, cont);
        modelMeshRenderer.postDataProcess(gl);

        // Nodes without names are listed as "Node n" (StructureDataSourceUtils).
        if (cont.nodeHierarchy.size() > 0)
            createNodeHierarchy();
        compiled = true;
    }

    /**
     * Only compiled polylines are deleted here, and nothing is done before the first compile.
     */
    private void deleteGLCompiledData(GL10 gl) {
        // If compiler is null, then nothing has been compiled
        if ((compiler == null))
            return;

        if (compiler.glPolylines != null)
            new PolylineCompiler().delete(gl, compiler.glPolylines);
    }

    /**
     * Clears the container and unzips only when the internal zip folder is absent. The model is
     * marked uncompiled so the next render compiles it. Returns whether the model parsed.
     */
    public boolean loadFile(String path, String fileName, LoadLocalFileTask task) {
        cont.clear();
        LocalFolder localFolder = new LocalFolder();
        boolean internalZipFolderExists = localFolder.isInternalZipFolderExists();
        String storedFileName = localFolder.getStoredFileName(path);
        if (!internalZipFolderExists) {
            // The unzip target folder is named after the file-name part of
            // LocalFolder.currentUnzipFilePath, not of path.
            String unzipFolderPath = localFolder.getInternalUnzipFolder(new java.io.File(LocalFolder.currentUnzipFilePath).getName());
            String _path = unzipFolderPath + "/";
            unzipFolder.unzipGlovius(path, _path);
        }
        // The parser reads the stored file name derived from path and fills cont; compiled is
        // cleared whether or not parsing succeeded.
        boolean parsed = new Parser().parse(storedFileName, fileName, cont, task);

        compiled = false;
        return parsed;
    }

    /**
     * Rebuilds nodeList by a depth-first walk from node 0 and resets each flag list to one entry
     * per listed node: not highlighted, visible, not transparent, not coloured. For example,
     * hierarchy {0:[1,2], 1:[3], 2:[], 3:[]} lists nodes 0, 1, 3, 2 at levels 0, 1, 2, 1, and
     * every flag list gets four entries.
     */
    public void createNodeHierarchy() {

        int level = 0;


        if (nodeList == null)
            nodeList = new ArrayList<Node>();
        else
            nodeList.removeAll(nodeList);

        nodeHierarchyRecurWithId(0, level);

        if (highlightedNodesList == null) {
            highlightedNodesList = new ArrayList<Boolean>();
        } else {
            highlightedNodesList.clear();
        }
        for (int i = 0; i < nodeList.size(); i++) {
            highlightedNodesList.add(false);
        }

        if (nodeVisibility == null) {
            nodeVisibility = new ArrayList<Boolean>();
        } else {
            nodeVisibility.clear();
        }
        for (int i = 0; i < nodeList.size(); i++) {
            nodeVisibility.add(true);
        }

        if (transparentNodesList == null) {
            transparentNodesList = new ArrayList<Boolean>();
        } else {
            transparentNodesList.clear();
        }

        if (coloredNodesList == null) {
            coloredNodesList = new ArrayList<Boolean>();
        } else {
            coloredNodesList.clear();
        }
        for (int i = 0; i < nodeList.size(); i++) {
            transparentNodesList.add(false);
        }
        for (int i = 0; i < nodeList.size(); i++) {
            coloredNodesList.add(false);
        }

        coloredNodesData = new HashMap<Integer, float[]>();
    }

    /**
     * Pre-order recursion: a node is listed before its children, and recursion depth follows tree
     * depth. Every child index needs its own nodeHierarchy entry.
     */
    public void nodeHierarchyRecurWithId(int parentID, int level) {

        int nodeID = parentID;
        String nodeName = new String();

        // Names come from nodeNames, indexed by node id, whenever any exist; otherwise
        // StructureDataSourceUtils builds one.
        if (cont.nodeNames.size() > 0)
            nodeName = cont.nodeNames.get(nodeID).second;
        else
            nodeName = StructureDataSourceUtils.nameFromNodeId(this, nodeID);


        Node node = new Node(nodeID, level, nodeName, true);

        nodeList.add(node);

        int[] childs = cont.nodeHierarchy.get(nodeID);

        for (int i = 0; i < childs.length; i++) {
            nodeHierarchyRecurWithId(childs[i], level + 1);
        }
    }

    /**
     * Resets only the first nodeList.size() entries.
     */
    public void clearHighlights() {
        if (highlightedNodesList != null) {
            for (int i = 0; i < nodeList.size(); i++) {
                highlightedNodesList.set(i, false);
            }
        }
    }

    /**
     * Marks the node and, recursively, every descendant; clearHighlights is the only reset.
     */
    public void HighlightNode(int id) {

        if (highlightedNodesList != null) {
            highlightedNodesList.set(id, true);
            int[] childs = cont.nodeHierarchy.get(id);

            for (int i = 0; i < childs.length; i++) {
                HighlightNode(childs[i]);
            }
        }
    }

    public void clearTransprencyOfNode(int id) {
        if (transparentNodesList != null) {
            transparentNodesList.set(id, false);
            int[] childs = cont.nodeHierarchy.get(id);

            for (int i = 0; i < childs.length; i++) {
                clearTransprencyOfNode(childs[i]);
            }
        }
    }

    public void clearTransparency() {
        if (transparentNodesList != null) {
            for (int i = 0; i < nodeList.size(); i++) {
                transparentNodesList.set(i, false);
            }
        }
    }

    /**
     * Finds the position in nodeList whose node id matches and returns the transparency flag at
     * that position; returns false when the list is absent or no node has that id.
     */
    public boolean isTransparent(int id) {
        if (transparentNodesList != null) {
            for (int i = 0; i < nodeList.size(); i++) {
                if (nodeList.get(i).id == id) {
                    boolean status = transparentNodesList.get(i);
                    return status;
                }
            }
        }
        return false;
    }

    /**
     * Marks the node and every descendant transparent; clearTransprencyOfNode undoes the same
     * subtree.
     */
    public void TransparentNode(int id) {

        if (transparentNodesList != null) {
            transparentNodesList.set(id, true);
            int[] childs = cont.nodeHierarchy.get(id);

            for (int i = 0; i < childs.length; i++) {
                TransparentNode(childs[i]);
            }
        }
    }

    /**
     * Sets only the flag, and needs createNodeHierarchy to have built coloredNodesList.
     */
    public void colorNode(int id) {

        coloredNodesList.set(id, true);

    }

    /**
     * showNode and changeVisibilityOfNode both change only the given node, not its children.
     */
    public void showNode(int id, boolean bool) {

        nodeVisibility.set(id, bool);

    }

    public void changeVisibilityOfNode(int id, boolean bool) {

        nodeVisibility.set(id, bool);

    }

    /**
     * Applies the same visibility to the node and every descendant.
     */
    public void showNodeWithHierarchy(int id, boolean bool) {

        nodeVisibility.set(id, bool);
        int[] childs = cont.nodeHierarchy.get(id);

        for (int i = 0; i < childs.length; i++) {
            showNodeWithHierarchy(childs[i], bool);
        }
    }

    /**
     * Only ids that appear as some node's child are changed, so node 0, which no list names as a
     * child, keeps its visibility; showAllNodes works the same way.
     */
    public void hideAllNodes() {
        for (int j = 0; j < cont.nodeHierarchy.size(); j++) {
            int[] childs = cont.nodeHierarchy.get(j);
            for (int i = 0; i < childs.length; i++) {
                nodeVisibility.set(childs[i], false);
            }
        }
    }

    public void showAllNodes() {
        for (int j = 0; j < cont.nodeHierarchy.size(); j++) {
            int[] childs = cont.nodeHierarchy.get(j);
            for (int i = 0; i < childs.length; i++) {
                nodeVisibility.set(childs[i], true);
            }
        }
    }

    /**
     * All three lists must exist for any of them to be cleared. An emptied nodeVisibility makes
     * the mesh and polyline passes draw every node, since they test visibility only when the list
     * is non-empty.
     */
    public void releaseHierarchyAndShowData() {
        if ((nodeList != null) && (highlightedNodesList != null) && (nodeVisibility != null)) {
            nodeList.clear();
            highlightedNodesList.clear();
            nodeVisibility.clear();
        }
    }

    public CustomGLSurfaceView getView() {
        return parentView;
    }

    public void pickRender(RenderFullState state) {
        if (!compiled)
            compile(null);

        modelMeshRenderer.pickRender(state);
    }

    /**
     * Every listed node gets visible set to true, and the visibility entry at its position is set
     * to bool.
     */
    public void resetNodeVisibility(int index, boolean bool) {
        if (nodeList == null)
            return;

        for (int i = 0; i < nodeList.size(); i++) {
            nodeList.get(i).visible = true;
            nodeVisibility.set(i, bool);
        }
    }

    public void pointPickRender() {
        if (!compiled)
            compile(null);

        modelMeshRenderer.pointPickRender();
    }

    /**
     * Needs modelPlRenderer from an earlier compile, and uses the modelViewMatrix of the last
     * render.
     */
    public void edgePickRender() {
        modelPlRenderer.renderEdgesForPicking(modelViewMatrix);
    }

    public void circlePickRender() {
        modelPlRenderer.renderCirclesForPicking(modelViewMatrix);
    }

    /**
     * Clears only the flags; coloredNodesData keeps its entries.
     */
    public void clearNodesColoring() {
        if (coloredNodesList != null) {
            for (int i = 0; i < coloredNodesList.size(); i++) {
                coloredNodesList.set(i, false);
            }
        }
    }

}
