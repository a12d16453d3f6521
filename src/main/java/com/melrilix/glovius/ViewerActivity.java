/*
 * Hosts the 3D model viewer screen. onCreate copies the file path, name, type, id, share and
 * unlock flags and the export format list from the launching intent into fields, many of them
 * static so each new instance overwrites them and other code can read them without a reference. It
 * then starts an asynchronous load whose result reaches loadFile. The activity registers itself
 * with ViewerClientHolder, so other components reach it through the ViewerClient methods; update
 * dispatches string-keyed requests such as saving an export, sharing a link, storing analysis
 * JSON, opening detail screens, applying units after load and drawing a hole outline. Saving spans
 * three calls that share downloadFormatValue: update records the format, SaveFile opens a picker,
 * and onActivityResult copies the temp file to the chosen location.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.cloud.AnalyzeDataUpdateTask;
import com.melrilix.cloud.ShareFileTask;
import com.melrilix.data.Polyline;
import com.melrilix.fragments.ViewerFragment;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.glovius.lib.SnapshotDialog;
import com.melrilix.glovius.lib.StringPairInfo;
import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.opengl.ModelRenderer;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.parser.BomNodeIdPair;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.HoleUtils;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.PathUtils;
import com.melrilix.utils.Preferences;
import com.melrilix.utils.UnitConversion;
import com.melrilix.utils.UserCredentials;
import com.melrilix.utils.ViewerClient;
import com.melrilix.utils.ViewerClientHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewerActivity extends AppCompatActivity  implements ViewerClient
{
	/**
	 * Set only through setGlView and setGlRenderer, never in onCreate; loadFile, getData and most
	 * update branches dereference them, so both must be assigned before those run.
	 */
	public CustomGLSurfaceView glView;
	public OGLRenderer glRenderer;
	/**
	 * Starts empty, takes the intent's path in onCreate and is replaced by every loadFile call;
	 * the snapshot action copies from this path.
	 */
	public String loadedFile = "";

	/**
	 * Static, so a second viewer instance overwrites these values for every reader; a missing
	 * string extra leaves null.
	 */
	public static String storeFileName;
	public static String filePath;
	public static String fileName;
	public static String fileType;
	public static String fileId;
	public static float zoom;
	public static float boxradius;
	public static float[] modelViewMatrix;
	public static boolean isSharedFile=false;
	public static boolean isUnlocked=false;

	/**
	 * Null when the intent carries no "BUNDLE" extra; an empty list hides the export entry, and
	 * the list is also passed on to the BOM and export screens.
	 */
	ArrayList<String> formatList;
	private Toolbar toolbar;

	/**
	 * Built once in onCreate; its click listeners are set again each time the sheet is opened from
	 * the menu.
	 */
	BottomSheetDialog viewerBottomSheetDialog;
	View sheetDialogView;

	/**
	 * Preference file that holds only the tips flag read by showUITips.
	 */
	final String PREFS_NAME = "MyPrefsFile";
	
	public void setGlView(CustomGLSurfaceView glView) {
		this.glView = glView;
	}

	public void setGlRenderer(OGLRenderer glRenderer) {		
		this.glRenderer = glRenderer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered first so anything started later in onCreate, including the load task, can
		// already reach this activity through the holder.
		ViewerClientHolder.setClient(this);
		isSharedFile = getIntent().getBooleanExtra(getString(R.string.isshared), false);
		isUnlocked = getIntent().getBooleanExtra(getString(R.string.isUnlocked), false);
		fileId = getIntent().getStringExtra(getString(R.string.fileid));
		fileType = getIntent().getStringExtra(getString(R.string.filetype));

		setContentView(R.layout.activity_viewer);

		// A layout configuration that sets portrait_only locks the screen to portrait; otherwise
		// rotation is left to the system.
		boolean portrait = getResources().getBoolean(R.bool.portrait_only);
		if(portrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		EventTracker.SendCustomFirebaseScreen("ViewerScreen");
		
      	toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

		// The stock back arrow is tinted white to match the white title text set above.
		Drawable upArrow = ContextCompat.getDrawable(getActivity(),R.drawable.abc_ic_ab_back_material);
		upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setupBottomSheet();

		// If "BUNDLE" is absent, args is null and getSerializable throws; the catch keeps the
		// path, name and stored name already read and leaves formatList null.
		try{
			loadedFile = getIntent().getStringExtra(getString(R.string.filepath));
			filePath= loadedFile;
			fileName = getIntent().getStringExtra(getString(R.string.filename));
			storeFileName = getIntent().getStringExtra(getString(R.string.storedfilename));
			Bundle args = getIntent().getBundleExtra("BUNDLE");
			formatList =(ArrayList<String>) args.getSerializable(getString(R.string.formatlist));
		}
		catch(Exception e){}
		// Drops the file extension from the title, so a name like "part" followed by that suffix
		// shows as "part".
		if (fileName != null)
			toolbar.setTitle(fileName.replace(".glovius", ""));
		
		// The load runs in the background, so the tips dialog appears at once without waiting for
		// the model.
		load(loadedFile);
		showUITips();

		// fileType is dereferenced here, so the launching intent needs the filetype extra; for the
		// notification sample the flag defaults to true and is written false once, after which no
		// write happens.
		if(fileType.equals("localnotification_samplefile")){
			SharedPreferences preferences = getSharedPreferences(LOCAL_NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
			if(preferences.getBoolean("sample_file_opened",true)){
				preferences.edit().putBoolean("sample_file_opened",false).apply();
			}
		}

	}

	/**
	 * Inflated with a null parent because the bottom sheet supplies the container; the entries are
	 * looked up later through sheetDialogView.
	 */
	private void setupBottomSheet() {
		viewerBottomSheetDialog = new BottomSheetDialog(this);
		sheetDialogView = getLayoutInflater().inflate(R.layout.viewer_bottomsheet_layout, null);
		viewerBottomSheetDialog.setContentView(sheetDialogView);
	}
	
	/**
	 * THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of queueing
	 * behind them on the serial default executor.
	 */
	public void load(String path) {

		LoadLocalFileTask task = new LoadLocalFileTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { path, fileName });

	}
	@Override
	public boolean loadFile(String fileName, String name, LoadLocalFileTask loadLocalFileTask) {

		// The path is stored in the field and in preferences under "loadedPath" before the
		// renderer loads it.
		loadedFile = fileName;
		new Preferences().set("loadedPath", loadedFile);
		
		boolean loaded = glRenderer.loadFile(fileName, name, loadLocalFileTask);
		// By default Interaction enabled in gles
		// Need to disable the same
		glRenderer.actRenderer.renderFullState.interactive = false;
		
		// Asks the surface for a new frame so the loaded model is drawn.
		glView.requestRender();
		return loaded;
	}

	@Override
	public CustomGLSurfaceView getGLView() {
		return glView;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			// The sheet is shown before its listeners are set; each opening replaces the previous
			// listeners, and the gating below runs again against the current state.
			case R.id.action_bottomsheet:
				if (viewerBottomSheetDialog != null) {
					viewerBottomSheetDialog.show();
					LinearLayout feedparentlayout = (LinearLayout) sheetDialogView.findViewById(R.id.feed_parent_layout);
					feedparentlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (InternetTasksUtils.isNetworkAvailable()) {

							// Section and measurement views are reset before the fragment captures
							// the screen; the sheet is dismissed whether or not the network check
							// passes.
							resetViewerViews();
							ViewerFragment fragment =(ViewerFragment)getSupportFragmentManager().findFragmentById(R.id.viewer);
							fragment.captureCurrentScreen();

								EventTracker.SendCustomAction("View_Feed_Tapped");
							} else {
								Toast.makeText(getActivity(), getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
							}

							viewerBottomSheetDialog.dismiss();
						}
					});

					LinearLayout sharedparentlayout = (LinearLayout) sheetDialogView.findViewById(R.id.share_parent_layout);
					sharedparentlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							resetViewerViews();
							Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
							startActivity(shareIntent);
							viewerBottomSheetDialog.dismiss();
						}
					});

					LinearLayout bomparentlayout = (LinearLayout) sheetDialogView.findViewById(R.id.bom_parent_layout);

					// Taken when the sheet opens, so the BOM screen receives this copy even if the
					// model changes before the tap.
					ArrayList<BomNodeIdPair> tableArrayList = getData();
					bomparentlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if(fileId.contains("sample") && fileType.equals("sample"))
								EventTracker.SendCustomAction("View_Sample_BOM");
							else
								EventTracker.SendCustomAction("View_BOM");

							Intent intent = new Intent(getActivity(), BomActivity.class);
							intent.putExtra("data", tableArrayList);
							intent.putExtra("list", formatList);
							startActivity(intent);
							viewerBottomSheetDialog.dismiss();
						}
					});
					// Only a list of exactly one pair hides the BOM entry; an empty list leaves it
					// visible.
					if(tableArrayList.size() == 1) {
						bomparentlayout.setVisibility(View.GONE);
					}

					LinearLayout shareSnapshotLayout = (LinearLayout) sheetDialogView.findViewById(R.id.share_snap_parent_layout);
					shareSnapshotLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (InternetTasksUtils.isNetworkAvailable()) {

								if(fileId.contains("sample") && fileType.equals("sample"))
									EventTracker.SendCustomAction("View_Sample_ShareSnapshot");
								else
									EventTracker.SendCustomAction("View_ShareSnapshot");

								// The temp folder is emptied, then the loaded file is copied there
								// under the current file name plus the extension; unlike the feed
								// entry, the sheet stays open when offline.
								LocalFolder.deleteRecursive(new File(LocalFolder.getTempFolder()));
								String fileNamePath = LocalFolder.getTempFolder() + "/" + fileName + ".glovius";
								File globalFile = new File(fileNamePath);
								File currentFile = new File(loadedFile);
								FileSaver.copy(currentFile, globalFile);
								SnapshotDialog sp = new SnapshotDialog();
								sp.create(glRenderer, glView, loadedFile, fileNamePath, true);
								viewerBottomSheetDialog.dismiss();
							} else {
								Toast.makeText(getActivity(), getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
							}
						}
					});

					LinearLayout sharedvlinkparentlayout = (LinearLayout) sheetDialogView.findViewById(R.id.sharevlink_parent_layout);
					sharedvlinkparentlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (InternetTasksUtils.isNetworkAvailable()) {
								String s = getString(R.string.sharelink);
								// The task gets the file name, id and share-link text as its
								// parameters.
								ShareFileTask shareFileTask = new ShareFileTask(getActivity(), "", getString(R.string.publiclink), fileType);
								shareFileTask.execute(new String[]{fileName, fileId, s});
								viewerBottomSheetDialog.dismiss();
							} else {
								Toast.makeText(getActivity(), getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
							}
						}
					});

					LinearLayout exportOptionslayout = (LinearLayout) sheetDialogView.findViewById(R.id.downloadas_parentlayout);
					exportOptionslayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent exportOptionsIntent = new Intent(getActivity(), ExportOptionsDownloadActivity.class);
							exportOptionsIntent.putStringArrayListExtra(getString(R.string.exportfilelist), formatList);
							startActivity(exportOptionsIntent);
							viewerBottomSheetDialog.dismiss();
						}
					});

					// Export and BOM are disabled and greyed only when all three hold: not
					// unlocked, status not "active", and not a sample (id containing "sample" with
					// type "sample"); for example unlocked false, status "expired" and id "abc"
					// disables both.
					if (!isUnlocked && (!credentials.getStatus().equals("active")) &&  !(fileId.contains("sample") && fileType.equals("sample"))) {
						exportOptionslayout.setEnabled(false);
						((TextView) exportOptionslayout.findViewById(R.id.viewersheet_download_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.lightgrey));
						((ImageView) exportOptionslayout.findViewById(R.id.viewersheet_download_image)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightgrey));
						((TextView) bomparentlayout.findViewById(R.id.viewersheet_bom_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.lightgrey));
						((ImageView) bomparentlayout.findViewById(R.id.viewersheet_bom_image)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightgrey));
						bomparentlayout.setEnabled(false);
					}

					// A null list keeps the export entry visible; only a non-null empty list hides
					// it.
					if (formatList != null && formatList.isEmpty())
						exportOptionslayout.setVisibility(View.GONE);

					// A file opened as shared cannot be shared again from this sheet.
					if (isSharedFile) {
						sharedparentlayout.setVisibility(View.GONE);
					}
				}
				return true;

			case R.id.action_help:
				EventTracker.SendCustomAction("View_UserGuide");
				Intent helpintent = new Intent(getActivity(), HelpActivity.class);
				startActivity(helpintent);
				return true;
			
			default:
				return true;
		}
	}

	/**
	 * Copies the pairs one by one into a new list, so callers get their own ArrayList while the
	 * pair objects stay shared with the model container.
	 */
	private ArrayList<BomNodeIdPair> getData() {
		ArrayList<BomNodeIdPair> list = new ArrayList<BomNodeIdPair>();
		for (int i = 0; i < glRenderer.actRenderer.modelRenderer.cont.bomNodeIdsPair.size(); i++) {
			list.add(glRenderer.actRenderer.modelRenderer.cont.bomNodeIdsPair.get(i));
		}
		return list;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the save request; a cancelled picker normally returns null data, which
        // skips the copy.
        String sourcePath = "";
        if (requestCode == SAVEFILE_REQUEST_CODE) {
            // Rebuilds the same temp path SaveFile used: formats matching the threeds or obj
            // strings were zipped, so ".zip" is appended.
            if(downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds)) || downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.obj))) {
				sourcePath = LocalFolder.getTempFolder() + "/" + downloadFormatValue + ".zip";
			}
			else
				sourcePath = LocalFolder.getTempFolder() + "/" +downloadFormatValue;

             File fromFile = new File(sourcePath);
            if(data != null) {
                try {
                    Uri uri =  data.getData();
                    String path = PathUtils.getPath(getActivity(), uri);
                    // The resolved target gets ".zip" when the format was zipped and the name
                    // lacks it, so the comparison below sees the same form as sourcePath.
                    if((downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds)) || downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.obj)))&& !path.contains(".zip"))
                    {
                        path += ".zip";
                    }
                    // When the target resolves to the temp file itself, nothing is copied, which
                    // avoids copying a file onto itself.
                    if (!path.equals(sourcePath)) {
                        File newFile = new File(path);
                        // Only file-scheme targets are created on disk first; content URIs are
                        // written through the resolver by copyFile.
                        if (!newFile.exists() && "file".equals(uri.getScheme()))
                            newFile.createNewFile();

                        FileSaver.copyFile(getActivity(), fromFile, uri);
                        Toast.makeText(getActivity(), "File is successfully saved", Toast.LENGTH_SHORT).show();
                    }
                }
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
				}
            }
        }
        // Called for every request code so fragments still receive their own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.viewer_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public static final String LOCAL_NOTIFICATIONS_PREFS = "LocalNotificationsPrefFile";

	/**
	 * Shows the dialog indicating about the UI tips.
	 */
	public void showUITips() {

		// The tip shows on every file open until "don't show again" is chosen. OK only dismisses
		// it.
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With no stored value the default true shows the dialog; the negative button stores false
		// with apply, which writes asynchronously, and dismissing by back leaves the flag
		// unchanged.
		if (settings.getBoolean("my_first_time_file_open", true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
			builder.setTitle("Tips")
					.setMessage(getResources().getString(R.string.tappingtips))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.dontshowagain, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							settings.edit().putBoolean("my_first_time_file_open", false).apply();
						}
					}).setIcon(android.R.drawable.ic_dialog_info).show();
		}
	}

	@Override
	public void resetViewerViews() {
		ViewerFragment viewerFragment = (ViewerFragment) getSupportFragmentManager().findFragmentById(R.id.viewer);
		viewerFragment.resetSectionView();
		viewerFragment.resetMeasurementData();
	}
   /**
    * Clears selection, highlights, transparency, colouring, transforms and measurements before
    * resetting the camera; doubleTap stays true for the whole sequence and is cleared last, so
    * anything reading it during these calls sees it set.
    */
   private void resetModel() {
		if (glRenderer.mActionmode != null) {
			glRenderer.mActionmode.finish();
		}
		glRenderer.actRenderer.modelRenderer.clearHighlights();
		glRenderer.actRenderer.modelRenderer.clearTransparency();
		glRenderer.pickRenderer.doubleTap = true;
		glRenderer.pickRenderer.nodeSelected = false;
		// Measurement data is reset only while measurement mode is on.
		if(glRenderer.measurementMode){
			glRenderer.resetMeasurementData();
		}
		glRenderer.actRenderer.modelRenderer.clearNodesColoring();

		glRenderer.actRenderer.modelRenderer.postProcessor.resetTransforms(glRenderer.actRenderer.modelRenderer.cont);
		glRenderer.pickRenderer.resetDimensionViews();
		resetViewerViews();
		glRenderer.actRenderer.resetView();
		glRenderer.pickRenderer.doubleTap = false;
	}

	/**
	 * Identifies the save picker result; downloadFormatValue carries the chosen format from update
	 * through SaveFile to onActivityResult.
	 */
	static final int SAVEFILE_REQUEST_CODE = 1000;
	String downloadFormatValue = "";

	@Override
	public void update(String dataFor, Object data) {
		switch (dataFor) {
			case "Save_File":

					downloadFormatValue = (String) data;
					SaveFile(downloadFormatValue);
					break;

			case "Share_via_link":
				// The link goes to the clipboard and is then sent directly as plain text with
				// ACTION_SEND, without a chooser.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String link = (String) data;
				ClipData clip = ClipData.newPlainText("ShareLink", link);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), getString(R.string.linkiscopied), Toast.LENGTH_SHORT).show();
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
				sharingIntent.setType("text/plain");
				startActivity(sharingIntent);
				break;
			case "AnalyzeFile":
				String json =(String) data;
				// Strips the last extension, so "part.step" writes "part.json" into the unzip
				// folder; a name without a dot makes lastIndexOf return -1 and substring throw.
				String currentName = fileName.substring(0, fileName.lastIndexOf("."));
				String currentJsonFile = LocalFolder.currentUnzipFilePath + "/" + currentName + ".json";

				final File newfile  = new File(currentJsonFile);
				// Closes the writer on failure, attaches any close error as suppressed and
				// rethrows; IOExceptions are only printed, so the upload below still runs even if
				// the write failed.
				try {
					FileWriter file = new FileWriter(currentJsonFile);
					try {
						file.write(json);
						file.flush();
					} catch (Throwable t) {
						try {
							file.close();
						} catch (Throwable t2) {
							t.addSuppressed(t2);
						}
						throw t;
					}
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				new AnalyzeDataUpdateTask(currentJsonFile, fileId).execute(new File[]{newfile});
				break;

			// Sends the model's analysis data and the picked node id, with showHole set true.
			case "Analyze_Activity":
				Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
				intent.putExtra("analyzedata", glRenderer.actRenderer.modelRenderer.cont.analyzeData);
				intent.putExtra("nodeid", glRenderer.pickRenderer.getNodeId());
				intent.putExtra("showHole",true);
				startActivity(intent);
				break;
			case "Attribute_Activity":
				Intent attributeIntent = new Intent(getActivity(), AttributeActivity.class);
				// Uses the picked node unless data is an Integer, which overrides it;
				// getAttributes may return null for an out-of-range id.
				int id = this.glRenderer.pickRenderer.getNodeId();
				if (data instanceof Integer) {
					id = (Integer) data;
				}
				attributeIntent.putExtra("attributedata", getAttributes(this.glRenderer.actRenderer.modelRenderer, id));
				startActivity(attributeIntent);
				break;
			// After a load, units are set up first, then the fragment's analyze UI is updated.
			case "fileloadpostoperation":
				setUnitData();
				setToolbarUI();
				break;
			case "Holes":
				ArrayList<StringPairInfo> stringPairInfoList = (ArrayList<StringPairInfo>)data;
				StringPairInfo positionPairInfo = null;
				StringPairInfo diameterPairInfo = null;
				StringPairInfo depthInfo = null;
				StringPairInfo directionPairInfo = null;
				try {
					// Within one pass the last matching key wins; BoreDia and BoreDepth count only
					// while no Diameter or Depth has been seen, so [BoreDia=5, Diameter=6] and
					// [Diameter=6, BoreDia=5] both give 6, while [BoreDia=5] alone gives 5.
					for (int i = 0; i < stringPairInfoList.size(); i++) {
						StringPairInfo stringPairInfo = stringPairInfoList.get(i);
						if (stringPairInfo.getKey().equalsIgnoreCase("Position"))
							positionPairInfo = stringPairInfoList.get(i);
						if (stringPairInfo.getKey().equalsIgnoreCase("Diameter"))
							diameterPairInfo = stringPairInfoList.get(i);
						if(stringPairInfo.getKey().equalsIgnoreCase("BoreDia") && diameterPairInfo == null)
							diameterPairInfo = stringPairInfoList.get(i);
						if (stringPairInfo.getKey().equalsIgnoreCase("Depth"))
							depthInfo = stringPairInfoList.get(i);
						if(stringPairInfo.getKey().equalsIgnoreCase("BoreDepth") && depthInfo == null)
							depthInfo = stringPairInfoList.get(i);
						if (stringPairInfo.getKey().equalsIgnoreCase("Direction"))
							directionPairInfo = stringPairInfoList.get(i);
					}

					// A missing key leaves its info null and throws here; the empty catch then
					// ends the case with nothing drawn.
					String position = positionPairInfo.getValue();
					String diameter = diameterPairInfo.getValue();
					String depth = depthInfo.getValue();
					String direction = directionPairInfo.getValue();
					float[] posValues = new HoleUtils().getPosition(position);
					float dia = new HoleUtils().getDiameter(diameter);
					float depthValue = new HoleUtils().getDepth(depth);
					float[] dirValues = new HoleUtils().getDirection(direction);
					Polyline polyline = new HoleUtils().getHolePolyLine(posValues, dia, depthValue, dirValues);
					if (polyline != null) {
						int pickedId = glRenderer.pickRenderer.getNodeId();
						// With nothing picked (-1) the hole is placed using node 0's world
						// transform.
						int nodeID = pickedId == -1 ? 0 : pickedId;
						// The hole table is in the document unit; the model is in metres.
						float scale = new UnitConversion().convertToMeter(glRenderer.actRenderer.modelRenderer.cont.properties.get(4).second.trim(), 1f);
						float[] wTrans = new float[16];
						// scaleM post-multiplies, giving world times scale, so the polyline's
						// coordinates are scaled first and then moved by the node's world
						// transform.
						android.opengl.Matrix.scaleM(wTrans, 0, glRenderer.actRenderer.modelRenderer.postProcessor.worldTransforms.get(nodeID), 0, scale, scale, scale);
						// Transform and polyline are both set before createGeometry builds the
						// drawable geometry.
						glRenderer.actRenderer.tempPolyline.setTrans(wTrans);
						glRenderer.actRenderer.tempPolyline.setPolyline(polyline);
						glRenderer.actRenderer.tempPolyline.createGeometry();
					}
				}catch(Exception e){}
				break;
			default:
				break;
		}
	}

	private void setToolbarUI() {
		ViewerFragment viewerFragment = (ViewerFragment) getSupportFragmentManager().findFragmentById(R.id.viewer);
		viewerFragment.updateUI("analyze",null);
	}

	/**
	 * Ids at or beyond the map's size return null; otherwise each attribute index for the node
	 * picks a map from the shared list, e.g. indexes {2, 5} return attributes 2 and 5 as the same
	 * map objects, not copies.
	 */
	private ArrayList<HashMap<String, String>> getAttributes(ModelRenderer modelRenderer, int nodeId) {
		if (modelRenderer.cont.nodeAttrobutesMap.size() > nodeId) {
			int[] attrIds = modelRenderer.cont.nodeAttrobutesMap.get(nodeId);
			ArrayList<HashMap<String, String>> attrs = modelRenderer.cont.attributes;
			ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < attrIds.length; j++) {
				map.add(attrs.get(attrIds[j]));
			}
			return map;
		}
		return null;
	}

	@Override
	public void setCommentView(ArrayList<Object> values) {
		ArrayList<String> list = (ArrayList<String>)(values.get(0));
		switch (list.get(0)){
			case "viewport":
				resetModel();
				ViewerFragment viewerFragment = (ViewerFragment) getSupportFragmentManager().findFragmentById(R.id.viewer);
				viewerFragment.setCameraForFeed(values);
				break;
		}
	}
    public void setUnitData()
    {
		// A model with no points and no entities has nothing to measure. The measurement UI
		// gets an empty unit, and unitData is left untouched.
		if(glRenderer.actRenderer.modelRenderer.cont.points.size() == 0 && glRenderer.actRenderer.modelRenderer.cont.entitiesList.size() == 0){
			ViewerFragment viewerFragment = (ViewerFragment) getSupportFragmentManager().findFragmentById(R.id.viewer);
			viewerFragment.updateUI("measurement", "");
		}
		else {
			// Both branches append three entries in order: unit label, units, and the factor for
			// one unit; entries are appended, so a second call adds three more after the first.
			if (getCredentials().getMeasureUnit().equals(getString(R.string.documentunit))) {
				// In document-unit mode the unit code comes from model property index 4; otherwise
				// the user's chosen unit name is converted to a code.
				String unitsCode = glRenderer.actRenderer.modelRenderer.cont.properties.get(4).second;
				String unitString = UnitConversion.getUnitString(unitsCode);
				String units = UnitConversion.getUnits(unitsCode);
				double factor = UnitConversion.convertToUnits(unitsCode, 1);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(unitString);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(units);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(factor);

			} else {
				String unitsCode = UnitConversion.getCodeOfUnits(getCredentials().getMeasureUnit());
				String unitString = UnitConversion.getUnitString(unitsCode);
				String units = UnitConversion.getUnits(unitsCode);
				double factor = UnitConversion.convertToUnits(unitsCode, 1);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(unitString);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(units);
				glRenderer.actRenderer.modelRenderer.cont.unitData.add(factor);

			}
		}
    }

	/**
	 * One instance per activity; its status gates export and BOM in the bottom sheet and its
	 * measure unit drives setUnitData.
	 */
	UserCredentials credentials=new UserCredentials();
	@Override
	public UserCredentials getCredentials()
	{
		return credentials;
	}

	@Override
	public OGLRenderer getGLRenderer() {
		return glRenderer;
	}

    /**
     * The parameter shadows the static fileName; for zipped formats ".zip" is added to this local
     * copy only, so "x" becomes the suggested title "x.zip".
     */
    private void SaveFile(String fileName) {
        try {
            List<Intent> intentShareList = new ArrayList<Intent>();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");

            // Lists every app that accepts ACTION_SEND of any type; with no match nothing is
            // launched at all.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            String path = "";
			if(downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds)) || downloadFormatValue.contains(ViewerClientHolder.getClient().getActivity().getString(R.string.obj))){
				path = LocalFolder.getTempFolder() + "/" + downloadFormatValue + ".zip";
				fileName += ".zip";
			}
			else
            	path = LocalFolder.getTempFolder() + "/" + downloadFormatValue;
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {

                    // Every alternate intent carries the same file URI to the temp export, each
                    // bound to one package through setPackage.
                    Uri uri = Uri.parse("file://" + path);
                    String packageName = resolveInfo.activityInfo.packageName;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.setPackage(packageName);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intentShareList.add(intent);
                }
                // The main choice creates a document titled with the file name; the per-app send
                // intents appear as alternates, and the result comes back under
                // SAVEFILE_REQUEST_CODE.
                Intent saveFileIntent = new Intent();
                saveFileIntent.setAction(Intent.ACTION_CREATE_DOCUMENT);
                saveFileIntent.setType("*/*");
                saveFileIntent.putExtra(Intent.EXTRA_TITLE, fileName);

                Intent shareWithIntent = Intent.createChooser(saveFileIntent, "Save File to");
                shareWithIntent.putExtra(Intent.EXTRA_ALTERNATE_INTENTS, intentShareList.toArray(new Parcelable[]{}));
                startActivityForResult(shareWithIntent, SAVEFILE_REQUEST_CODE);
            }
        }
		catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

	@Override
	public Activity getActivity()
	{
		// Gives ViewerClient callers this activity as their Context for intents, toasts and
		// resources.
		return ViewerActivity.this;
	}
}
