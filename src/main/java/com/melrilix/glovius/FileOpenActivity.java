/*
 * Decides how to handle a file Uri handed to the app, despite not being an activity. The extension
 * comes from the content resolver's MIME subtype, or from the Uri text when no type is known.
 * Files whose extension is "glovius" or whose name contains "glovius" go to
 * FileAssociationHandler, and all others are passed to the file list screen for upload as an
 * attachment. Both steps need FileListClientHolder to hold a client.
 */
package com.melrilix.glovius;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.melrilix.glovius.lib.FileAssociationHandler;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.PathUtils;

public class FileOpenActivity {
    Uri fileUri;

    public FileOpenActivity(Uri fileUri) {
        this.fileUri = fileUri;
    }


    public String getFileExtension() {
        String extension = null;
        String type = null;
        type=FileListClientHolder.getClient().getActivity().getContentResolver().getType(fileUri);
       if(type!=null)
       {
           // Takes the MIME subtype, e.g. "application/pdf" gives "pdf". A type without a slash
           // throws here, and openFile reports that as a generic error.
           extension=type.split("/")[1];
       }
       else {
           extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
       }
        return extension;
    }

    public void openFile() {
        try {
            String fileName = PathUtils.getFileName(fileUri);
            String type = getFileExtension();
            // If either the name or the extension is null, the file is silently ignored.
            if(fileName!=null && type!=null) {
                if (type.equals("glovius")|| fileName.contains("glovius")) {
                    FileAssociationHandler fileAssociationHandler = new FileAssociationHandler();
                    fileAssociationHandler.openFile(fileUri,fileName);
                }
                else {
                    FileListClientHolder.getClient().updateUI("uploadattachment",fileUri);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure along the way, including a missing client in the holder above, ends in
            // this generic toast.
            Toast.makeText(FileListClientHolder.getClient().getActivity(),FileListClientHolder.getClient().getActivity().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }

}
