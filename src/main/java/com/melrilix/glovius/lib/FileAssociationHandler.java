/*
 * Brings an incoming file into the viewer: openFile starts a background task that resolves the Uri
 * to a local file, and the viewer is then opened on the UI thread. A file-scheme Uri is used where
 * it lies. Any other scheme is first copied into the app data folder under the given name.
 * doInBackground returns 0 on success and -1 on any failure, and onPostExecute turns that into
 * either opening the viewer or showing a short error toast.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

public class FileAssociationHandler {
    public void openFile(Uri uri, String filename) {
        new SaveFileTask(uri, filename).execute();
    }

    private class SaveFileTask extends AsyncTask<String, Integer, Long> {
        /**
         * mFileName is the attached file's name minus its last eight characters, and it is only
         * meaningful after a 0 result.
         */
        private String mFileName;
        private Uri uri;
        private File attachedFile;
        private String fileName;

        public SaveFileTask(Uri uri, String fileName) {
            this.uri = uri;
            this.fileName = fileName;
        }


        @Override
        protected Long doInBackground(String... params) {
            Activity activity = FileListClientHolder.getClient().getActivity();

            try {
                if (uri.getScheme().equalsIgnoreCase("file")) {
                    File file = new File(new URI(uri.toString()));
                    attachedFile = file;
                    // Strip the ".glovius" extension
                    fileName = attachedFile.getName().substring(0, attachedFile.getName().length() - 8);
                    mFileName = fileName;
                } else {
                    // Both paths are canonicalized in isInsideFolder, so a fileName such as
                    // "../x.glovius" resolves outside the folder and the task stops with -1 before
                    // anything is written.
                    File appDataFolder = new File(new LocalFolder().getAppDataFolder(), ".");
                    File targetFile = new File(new LocalFolder().getAppDataFolder(), fileName);
                    if (!isInsideFolder(appDataFolder, targetFile)) {
                        return (long) -1;
                    }

                    InputStream inputStream = activity.getContentResolver().openInputStream(uri);

                    String fullPath = targetFile.toString();
                    FileSaver saver = new FileSaver();
                    try {
                        saver.save(fullPath, inputStream);
                    } finally {
                        // The stream from the content resolver is closed even when save throws;
                        // the exception then reaches the outer catch.
                        inputStream.close();
                    }


                    File file = new File(fullPath);
                    attachedFile = file;
                    mFileName = attachedFile.getName().substring(0, attachedFile.getName().length() - 8);

                    if (!attachedFile.exists()) {
                        return (long) -1; // Fail
                    }
                }
            } catch (Exception e) {

                // Any exception, including a null scheme, a name shorter than eight characters or
                // a failed copy, yields -1.
                return (long) -1;
            }


            return (long) 0;
        }

        private boolean isInsideFolder(File folder, File file) throws java.io.IOException {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator keeps a sibling folder whose name starts with the same text,
            // such as "files2" next to "files", from passing the prefix test.
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }


        @Override
        protected void onPostExecute(Long result) {
            if (result == 0) {
                ArrayList<String> localFiles = new ArrayList<>();


                // The stored unzip path adds the eight-character extension back onto the stripped
                // name.
                LocalFolder.setCurrentUnzipFilePath(mFileName+".glovius");
                FileListClientHolder.getClient().openViewer(attachedFile.getAbsolutePath(), mFileName, mFileName,
                        FileListClientHolder.getClient().getActivity().getString(R.string.local), localFiles,false,"local",false);
            } else {
                Toast.makeText(FileListClientHolder.getClient().getActivity(), "Failed to load file.", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
