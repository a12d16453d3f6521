/*
 * Runs an export download under a non-cancelable progress dialog. Arguments are job id and file
 * name; format and fileType come from the constructor. On success it logs an analytics action
 * named after the format and whether the file was a sample. It then finishes the activity and asks
 * the viewer client to save a file whose name comes from what landed in the temp folder.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.ViewerClientHolder;

import java.io.File;

public class DownloadExportFileTask extends AsyncTask<String, Void, Boolean> {

    ProgressDialog mProgress;
    Activity activity;
    String mfileName;
    String format;

    String fileType;


    public DownloadExportFileTask(Activity activity,String format,String fileType){
        this.activity=activity;
        this.format=format;
        // Created here and shown in onPreExecute; it is dismissed before the result is handled.
        mProgress = new ProgressDialog(this.activity);
        this.fileType = fileType;
    }

    @Override
    protected void onPreExecute() {

        if(mProgress!=null) {
            mProgress.setCancelable(false);
            mProgress.setMessage(activity.getString(R.string.downloading));
            mProgress.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String jobId=params[0];

        String fileName=params[1];
        mfileName= params[1];

        DownloadExportFile downloadExportFile = new DownloadExportFile();
        return downloadExportFile.downloadExportFile(jobId, fileName,format,DownloadExportFileTask.this);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        if(mProgress!=null && mProgress.isShowing()){
            mProgress.dismiss();
        }

        if(aBoolean){

            // analytics event
            String st_format;
            // The threeds resource string maps to the fixed word "threeds" in the event name.
            // Other formats are used as they are, e.g. "View_Download_step" or
            // "View_Sample_Download_step".
            if(format.equals(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds))){
                st_format = "threeds";
            }else{
                st_format = format;
            }
            if(fileType != null && fileType.equals("sample")){
                EventTracker.SendCustomAction("View_Sample_Download_" + st_format);
            }else {
                EventTracker.SendCustomAction("View_Download_" + st_format);
            }

            if(!format.equals(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds)) && !(format.equals(ViewerClientHolder.getClient().getActivity().getString(R.string.obj)))) {
                File f= new File(LocalFolder.getTempFolder());
                File[] files= f.listFiles();
                // When extraction left exactly one file, its name replaces the given one. For
                // example "model.stp" becomes "model" after cutting at the last dot, and a name
                // whose only dot is at index 0 keeps it.
                if(files.length==1){
                    mfileName=files[0].getName();
                }
                if(mfileName.indexOf(".") > 0) {
                    mfileName = mfileName.substring(0, mfileName.lastIndexOf("."));
                }
            }
            // bompdf and holepdf exports are named with a plain "pdf" extension.
            if(format.equals("bompdf") || format.equals("holepdf")){
                format="pdf";
            }

            // The activity is finished first, then the viewer client gets the save action with the
            // final name, e.g. "model.pdf".
            activity.finish();
            ViewerClientHolder.getClient().update(activity.getString(R.string.savefile),mfileName+"."+format);
        }else{
            Toast.makeText(activity,activity.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
