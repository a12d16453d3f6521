/*
 * Downloads a cloud file together with its job's JSON analysis and unpacks both into the internal
 * unzip folder keyed by the .glovius name. While it runs, it drives a list row's progress bar. The
 * row holder is set through updateHolder and may be null, and each UI step checks its type against
 * the two list adapters' holder classes. On finish it refreshes both file lists after a success.
 * In every case it removes its file id from the adapters' static task maps.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.glovius.lib.SharedFileListAdapter;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.io.File;

public class DownloadCloudFileTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {
    private String mFileName;
    /**
     * Set in doInBackground and used in onPostExecute as the key into both adapters' tasklist
     * maps. It is the only field written to a Parcel.
     */
    private String fileID;

    /**
     * Row whose progress bar shows this task's state. It can be replaced through updateHolder, and
     * while it is null all bar updates are skipped.
     */
    RecyclerView.ViewHolder holder;

    public DownloadCloudFileTask() {
    }

    /**
     * Restores only the file id; the file name and holder start out null.
     */
    protected DownloadCloudFileTask(Parcel in) {
        fileID = in.readString();
    }

    public static final Creator<DownloadCloudFileTask> CREATOR = new Creator<DownloadCloudFileTask>() {
        @Override
        public DownloadCloudFileTask createFromParcel(Parcel in) {
            return new DownloadCloudFileTask(in);
        }

        @Override
        public DownloadCloudFileTask[] newArray(int size) {
            return new DownloadCloudFileTask[size];
        }
    };

    @Override
    protected void onPreExecute() {
        // Shows the bar for whichever adapter's row type the holder is; any other holder type is
        // left untouched.
        if(holder!=null) {
            if (holder instanceof GloviusFilelistAdapter.ListViewHolder) {
                ((GloviusFilelistAdapter.ListViewHolder) holder).getGlProgressBar().setVisibility(View.VISIBLE);
            }
            if (holder instanceof SharedFileListAdapter.ListViewHolder) {
                ((SharedFileListAdapter.ListViewHolder) holder).getGlProgressBar().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String fId=params[0];
        fileID=params[0];

        // For a name "part" the download is saved as "part.glovius" in the app data folder.
        mFileName=params[1]+".glovius";

        File filePath = new File(new LocalFolder().getAppDataFolder(), mFileName);
        DownloadCloudFile downloadCloudFile = new DownloadCloudFile();
        boolean isDownloaded= downloadCloudFile.download(new UserCredentials().getEmail(), new UserCredentials().getId(), fId, filePath.toString(),DownloadCloudFileTask.this);
        if (isDownloaded) {

            LocalFolder localFolder = new LocalFolder();
            // The .glovius file is unpacked but, unlike the analysis archive below, it is kept on
            // disk.
            localFolder.unzipGlovius(filePath.toString(), localFolder.getInternalUnzipFolder(mFileName) + "/");

        }

        // The analysis download runs whether or not the file download succeeded, and its outcome
        // does not change the returned value.
        String jobId=params[0];
        String fileName=params[1]+".glovius";
        // "part.glovius" gives the temporary archive "part.zip". It is unpacked into the same
        // unzip folder as the main file and then deleted.
        String tempName= fileName.replace(".glovius", ".zip");
        File jsonFilePath= new File(new LocalFolder().getAppDataFolder(), tempName);
        DownloadAnalyzeFile downloadAnalyzeFile = new DownloadAnalyzeFile();
        boolean isAnalyzeDownloaded=downloadAnalyzeFile.downloadAnalyzeFile(jobId, jsonFilePath.toString(),"json",DownloadCloudFileTask.this);
        if(isAnalyzeDownloaded){
            LocalFolder localFolder = new LocalFolder();
            localFolder.unzipGlovius(jsonFilePath.toString(), localFolder.getInternalUnzipFolder(fileName) + "/");
            File f= new File(jsonFilePath.toString());
            if(f.exists()){
                f.delete();
            }
        }

        // Success is decided by the main file download alone.
        return isDownloaded;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        if (b) {
            EventTracker.SendCustomAction("App_Download_GloviusFile");
            FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.gloviusfilelist),null);
            FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.sharedfilelist),null);
        }
        // The entries are removed after success and failure alike, keyed by the id saved in
        // doInBackground.
        if(GloviusFilelistAdapter.tasklist!=null && GloviusFilelistAdapter.tasklist.containsKey(fileID)){
            GloviusFilelistAdapter.tasklist.remove(fileID);
        }
        if(SharedFileListAdapter.tasklist!=null && SharedFileListAdapter.tasklist.containsKey(fileID)){
            SharedFileListAdapter.tasklist.remove(fileID);
        }

        if(holder!=null) {
            if (holder instanceof GloviusFilelistAdapter.ListViewHolder) {
                ((GloviusFilelistAdapter.ListViewHolder) holder).getGlProgressBar().setProgress(0);
                ((GloviusFilelistAdapter.ListViewHolder) holder).getGlProgressBar().setVisibility(View.GONE);
            }
            if (holder instanceof SharedFileListAdapter.ListViewHolder) {
                ((SharedFileListAdapter.ListViewHolder) holder).getGlProgressBar().setProgress(0);
                ((SharedFileListAdapter.ListViewHolder) holder).getGlProgressBar().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public wrapper over the protected publishProgress, so code holding this task can report
     * progress. onProgressUpdate then applies the value on the UI thread.
     */
    public void updateProgress(Integer progress) {
        this.publishProgress(progress);
    }
    @Override
    protected void onProgressUpdate(Integer ... progress)
    {
        // Only progress[0] is used; with no holder set, the value is dropped.
        if(holder!=null) {
            if (holder instanceof GloviusFilelistAdapter.ListViewHolder) {
                ((GloviusFilelistAdapter.ListViewHolder) holder).getGlProgressBar().setProgress(progress[0]);
            }
            if (holder instanceof SharedFileListAdapter.ListViewHolder) {
                ((SharedFileListAdapter.ListViewHolder) holder).getGlProgressBar().setProgress(progress[0]);
            }
        }
    }
    public void updateHolder(RecyclerView.ViewHolder holder){
        this.holder=holder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileID);
    }

}
