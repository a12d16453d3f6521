/*
 * Downloads one converted Dropbox file in the background and unpacks it. The local name is built
 * from fileId and the link, the file is fetched through DropboxDownloadFile, and on success it is
 * unzipped into the internal unzip folder. On the UI thread, success starts the analysis and
 * thumbnail downloads and failure shows a toast. Either way, the task removes its link from the
 * adapter's static maps and resets any bound view holder. Parcelling keeps only the path, link and
 * id.
 */
package com.melrilix.dropbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.cloud.DownloadAnalyzeFileTask;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.io.File;

public class DropboxDownloadFileTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {
    
	/**
	 * Captured at construction, including when the task is rebuilt from a Parcel, so a client must
	 * be registered by then.
	 */
	final Activity activity = FileListClientHolder.getClient().getActivity();
    private String _filePath;
    String fileId;
    DropboxFileListAdapter.DropboxFileListViewHolder holder;
    String fileLink;
    String mFileName;
    
    /**
     * Must read in the same order writeToParcel writes: path, link, id.
     */
    protected DropboxDownloadFileTask(Parcel in) {
    	_filePath = in.readString();
    	fileLink = in.readString();
    	fileId = in.readString();
    }
    
    /**
     * Uses the link as a placeholder path; doInBackground replaces _filePath before using it.
     */
    public DropboxDownloadFileTask(String fileLink, String fileId) {
		this._filePath = fileLink;
		this.fileLink = fileLink;
		this.fileId = fileId;
	}
    
    public DropboxDownloadFileTask(String filePath, String fileLink, String fileId){
    	this._filePath = filePath;
  		this.fileLink = fileLink;
  		this.fileId = fileId;
    }
    
    @Override
    protected void onPreExecute() {
    	
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
    	// For example, fileId "abc" and link "/a/b.prt" give "abc,a,b.prt.glovius", the same name
    	// DownloadFileList looks for.
    	String zipfileName = fileLink.replace("/", ",") + ".glovius";
    	String fileName = fileId + zipfileName;
    	// Kept so onPostExecute can pass the same name to the analysis and thumbnail requests.
    	mFileName = fileName;
    	_filePath = new File(LocalFolder.getDropboxFolder(), fileName).toString();
    	
    	UserCredentials userCredentials = new UserCredentials();
    	DropboxDownloadFile fileDownload=new DropboxDownloadFile();
    	boolean result = fileDownload.download(userCredentials.getEmail(),userCredentials.getId(),fileId,fileName,this);
    	
    	// Unzips only after a successful download; the result reported is the download result
    	// alone.
    	if(result){
    		LocalFolder localFolder = new LocalFolder();  
            String outputFolderName = new LocalFolder().getInternalUnzipFolder(fileName);  
            localFolder.unzipGlovius(_filePath, outputFolderName+"/");
    	}
    	return result;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
    	activity.setProgressBarIndeterminateVisibility(false); 
    	if(result){
            EventTracker.SendCustomAction("App_Download_DropboxFile");
            DownloadAnalyzeFileTask mAnalyzeTask = new DownloadAnalyzeFileTask(FileListClientHolder.getClient().getActivity(),"json");  
            // Runs on the thread pool so the analysis does not wait behind other AsyncTasks on the
            // default serial executor.
            mAnalyzeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,fileId,mFileName,"dropbox");
        	
        	FileListClientHolder.getClient().downloadFile(FileListClientHolder.getClient().getActivity().getString(R.string.dropboxthumbnaildownload),mFileName,fileId);
    	}
    	else{		    		
    		Toast.makeText(activity,activity.getResources().getString(R.string.filedownloadfail), Toast.LENGTH_SHORT).show();
    	}
    	
		// Runs on success and failure, so the next listing no longer marks this link as Submitted
		// or in progress.
		if (DropboxFileListAdapter.downloadingHolders != null && DropboxFileListAdapter.downloadingHolders.containsKey(fileLink)) {
    		DropboxFileListAdapter.downloadingHolders.remove(fileLink);
    	}
    	
    	if(DropboxFileListAdapter.fileDownloadTaskList != null && DropboxFileListAdapter.fileDownloadTaskList.containsKey(fileLink)){
    		DropboxFileListAdapter.fileDownloadTaskList.remove(fileLink);
    	}
    	
    	if(holder!=null){
    		holder.getHorizontalProgressBar().setProgress(0);
    		holder.getHorizontalProgressBar().setVisibility(View.INVISIBLE);
    	}
	}

    /**
     * Drops the holder so later progress calls do not touch a view. onPostExecute does not run
     * after cancellation.
     */
    @Override
	protected void onCancelled() {    	
    	if(holder!=null){
    		holder = null;
    	}
		super.onCancelled();
	}


	/**
	 * Called from the download code running on the background thread; publishProgress routes the
	 * value to onProgressUpdate on the UI thread.
	 */
	public void updateProgress(Integer percentage) {
    	this.publishProgress(percentage);
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	// Progress is dropped while no holder is bound.
    	if(holder!=null){
    		holder.getHorizontalProgressBar().setProgress(progress[0]);
    	}
    }
	
	/**
	 * Touches views, so it must run on the UI thread. holdr must not be null, or the first
	 * visibility call throws.
	 */
	public void updateHolder(DropboxFileListAdapter.DropboxFileListViewHolder holdr) {
		holder=holdr;
		holder.getHorizontalProgressBar().setVisibility(View.VISIBLE);
		holder.getDownloadButton().setVisibility(View.INVISIBLE);
		holder.getSpinnerProgressBar().setVisibility(View.GONE);
	}

	/**
	 * No file descriptors are written, so 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_filePath);
		out.writeString(fileLink);
		out.writeString(fileId);
	}
	
	/**
	 * Rebuilds tasks through the Parcel constructor; the holder and file name are not restored.
	 */
	public static final Parcelable.Creator<DropboxDownloadFileTask> CREATOR
    	= new Parcelable.Creator<DropboxDownloadFileTask>() {
		@Override
		public DropboxDownloadFileTask createFromParcel(Parcel in) {
			return new DropboxDownloadFileTask(in);
		}

		@Override
		public DropboxDownloadFileTask[] newArray(int size) {
			return new DropboxDownloadFileTask[size];
		}
	};	
}
