/*
 * Copies bundled raw resources into app storage. A sample .glovius archive is written to the app
 * data folder, unzipped into its internal folder, and its analyze JSON is placed beside the
 * unzipped content. A preview PNG goes to the thumbnail folder. Both public loaders report success
 * as a Boolean and turn any exception into false.
 */
package com.melrilix.glovius.lib;

import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Responsible to load sample files from raw folder to application data folder
 */
public class DefaultFileLoader {

    /**
     * filename must contain a dot, because the JSON name is cut at the last dot. For example,
     * "Bracket.step" gives the archive "Bracket.step.glovius" and the JSON "Bracket.json". With no
     * dot, the exception comes after the archive was already copied and unzipped, and the result
     * is false.
     */
    public Boolean loadSampleFiles(int sampleFileId, int analyzeFileId, String filename) {
        try {

            InputStream in = FileListClientHolder.getClient().getActivity().getResources().openRawResource(sampleFileId);

            File destinationFile = new File(new LocalFolder().getAppDataFolder(), filename + ".glovius");
            OutputStream fileOutputStream = new FileOutputStream(destinationFile);
            copyFile(in, fileOutputStream);
            in.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            String fileName = filename.substring(0, filename.lastIndexOf(".")); //Get filename without extension
            LocalFolder localFolder = new LocalFolder();
            String dest = localFolder.getInternalUnzipFolder(filename + ".glovius");
            localFolder.unzipGlovius(new LocalFolder().getAppDataFolder() + "/" + filename + ".glovius", dest + "/");
            // A failed JSON copy makes this return false, so the sample is tried again.
            copyAnalyzeData(analyzeFileId, dest, fileName);

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Failures are rethrown as RuntimeException so the caller's catch sees them. The resource is
     * opened outside the try, so a missing resource also propagates.
     */
    private void copyAnalyzeData(int id, String destinationFolder, String fileName) {
        InputStream in = FileListClientHolder.getClient().getActivity().getResources().openRawResource(id);
        File destinationFile;
        try {
            destinationFile = new File(destinationFolder, fileName + ".json");
            OutputStream out = new FileOutputStream(destinationFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * An existing PNG short-circuits to true, so each preview is copied only when it is absent.
     */
    public Boolean loadSamplePreview(int fileId, String previewFileName) {
        try {
            LocalFolder localFolder = new LocalFolder();
            String destinationFolder = localFolder.getThumbnailImgFolder();
            File destinationFile = new File(destinationFolder + "/" + previewFileName + ".png");
            if (destinationFile.exists()) {
                return true;
            }
            InputStream in = FileListClientHolder.getClient().getActivity().getResources().openRawResource(fileId);
            OutputStream out = new FileOutputStream(destinationFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Copies in 256-byte chunks until read returns -1, writing only the bytes actually read. An
     * empty input writes nothing, and the streams are left open for the caller to close.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[256];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
