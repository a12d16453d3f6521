/*
 * Resolves and creates the app's storage folders, and cleans or measures its private data
 * directory. A static initializer fixes every external path once. Each path sits under the
 * external files directory "Glovius" of the registered client activity, with the file-list client
 * used before the viewer client. The getters then create their folder with a single-level mkdir
 * and return its path. Two pieces of static state are shared by all callers:
 * setCurrentUnzipFilePath feeds isInternalZipFolderExists, and findSizeRecursive adds into the
 * total that getTotalSizeOccupied reads.
 */
package com.melrilix.utils;

import java.io.File;

public class LocalFolder {
    /**
     * Relative "temp" until setCurrentUnzipFilePath stores an absolute path under the activity's
     * internal files directory.
     */
    public static String currentUnzipFilePath = "temp";
    public static String internalPath;
    /**
     * Running byte total that findSizeRecursive only ever adds to, so reset it with
     * setTotalSizeOccupied(0) before a new measurement.
     */
    private static long totalSizeOccupied;
    static String EXTERNAL_APP_FOLDER;

    private static final String folderName;
    private static final String dropboxFolderName;
    private static final String tempFolder;
    private static final String imgFolderName;
    private static final String thumbnailImageFolderName;
    private static final String thumbnailImageDropboxFolderName;

    static {
        // Runs on first use of the class, so a client must already be registered by then; when the
        // file-list holder has none, the viewer holder must have one or class initialization
        // fails.
        if (FileListClientHolder.getClient() != null) {
            EXTERNAL_APP_FOLDER = FileListClientHolder.getClient().getActivity().getExternalFilesDir("Glovius").getAbsolutePath();
            internalPath = FileListClientHolder.getClient().getActivity().getApplicationInfo().dataDir;
        } else {
            EXTERNAL_APP_FOLDER = ViewerClientHolder.getClient().getActivity().getExternalFilesDir("Glovius").getAbsolutePath();
            internalPath = ViewerClientHolder.getClient().getActivity().getApplicationInfo().dataDir;
        }

        // Every subfolder sits directly under EXTERNAL_APP_FOLDER, so each needs only that one
        // parent, which getAppDataFolder creates.
        folderName = EXTERNAL_APP_FOLDER + "/Glovius";
        dropboxFolderName = EXTERNAL_APP_FOLDER + "/Dropbox";
        tempFolder = EXTERNAL_APP_FOLDER + "/Temp";
        imgFolderName = EXTERNAL_APP_FOLDER + "/Markup";
        thumbnailImageFolderName = EXTERNAL_APP_FOLDER + "/.nomedia";
        thumbnailImageDropboxFolderName = EXTERNAL_APP_FOLDER + "/.dropboxnomedia";
    }

    public static long getTotalSizeOccupied() {
        return totalSizeOccupied;
    }

    public static void setTotalSizeOccupied(long totalSizeOccupied) {
        LocalFolder.totalSizeOccupied = totalSizeOccupied;
    }

    public static void setCurrentUnzipFilePath(String currentUnzipFilePath) {
        String unzippedPath;

        if (FileListClientHolder.getClient() != null) {
            unzippedPath = FileListClientHolder.getClient().getActivity().getFilesDir().getAbsolutePath();
        } else {
            unzippedPath = ViewerClientHolder.getClient().getActivity().getFilesDir().getAbsolutePath();
        }

        // The parameter shadows the field, so a name such as "model" becomes "<filesDir>/model"
        // before it is stored.
        currentUnzipFilePath = unzippedPath + "/" + currentUnzipFilePath;
        LocalFolder.currentUnzipFilePath = currentUnzipFilePath;
    }

    public String getInternalUnzipFolder(String internalFolderName) {
        String unzippedPath;

        if (FileListClientHolder.getClient() != null) {
            unzippedPath = FileListClientHolder.getClient().getActivity().getFilesDir().getAbsolutePath();
        } else {
            unzippedPath = ViewerClientHolder.getClient().getActivity().getFilesDir().getAbsolutePath();
        }

        // mkdir creates only the last level and its result is not checked, so the path is returned
        // even if the folder could not be made.
        File file = new File(unzippedPath + "/" + internalFolderName);
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath();
    }

    public String getAppDataFolder() {
        try {
            File file = new File(EXTERNAL_APP_FOLDER);

            if (!file.exists()) {
                file.mkdir();
            }

            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTempFolder() {
        File file = new File(tempFolder);

        if (!file.exists()) {
            file.mkdir();
        }
        // Returns the stored path whether or not mkdir succeeded.
        return tempFolder;
    }

    public static String getDropboxFolder() {
        try {
            File file = new File(dropboxFolderName);

            if (!file.exists()) {
                file.mkdir();
            }
            return dropboxFolderName;
        } catch (Exception e) {
            return null;
        }
    }

    public String getImageDataFolder() {
        // Called first so the parent folder exists, because mkdir below cannot create missing
        // parents.
        getAppDataFolder();
        try {
            File file = new File(imgFolderName);

            if (!file.exists()) {
                file.mkdir();

            }

            return imgFolderName;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Moves a thumbnail from the "Glovius" subfolder into the thumbnail folder. renameTo needs
     * that target folder to exist, which getThumbnailImgFolder creates, and its false result is
     * ignored.
     */
    public void migrateOldThumbnails(String imageName) {
        File oldFile = new File(folderName, imageName);

        if (oldFile.exists()) {
            final File newFile = new File(thumbnailImageFolderName, imageName);
            oldFile.renameTo(newFile);
        }
    }

    public String getThumbnailImgFolder() {
        try {
            File file = new File(thumbnailImageFolderName);

            if (!file.exists()) {
                file.mkdir();

            }
            return thumbnailImageFolderName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDropboxThumbnailImgFolder() {
        try {
            File file = new File(thumbnailImageDropboxFolderName);

            if (!file.exists()) {
                file.mkdir();

            }
            return thumbnailImageDropboxFolderName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes every top-level entry of the app data directory except six names compared
     * case-insensitively. If the directory cannot be listed, list() returns null, the exception is
     * swallowed and nothing is removed.
     */
    public static void clearInternalWebView() {
        try {
            File dir = new File(internalPath);
            String[] entryNames = dir.list();
            for (int i = 0; i < entryNames.length; i++) {

                if (!entryNames[i].equalsIgnoreCase("Cache") && !entryNames[i].equalsIgnoreCase("code_cache") && !entryNames[i].equalsIgnoreCase("shared_prefs")
                        && !entryNames[i].equalsIgnoreCase("files") && !entryNames[i].equalsIgnoreCase("cloudFileList") && !entryNames[i].equalsIgnoreCase("dropboxFileList")) {
                    deleteRecursive(new java.io.File(internalPath + "/" + entryNames[i]));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Children go first because File.delete removes only empty directories. Child results are
     * ignored, so only the top-level result is returned, and any exception yields false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                for (File sub : children) {
                    deleteRecursive(sub);
                }
            }

            return fileOrDirectory.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the length of every visited entry, directories included. The name filter applies at
     * every depth, so a nested folder named "files" is skipped too.
     */
    public static void findSizeRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File sub : children) {
                if (!sub.getName().equalsIgnoreCase("Cache") && !sub.getName().equalsIgnoreCase("code_cache") && !sub.getName().equalsIgnoreCase("shared_prefs")
                        && !sub.getName().equalsIgnoreCase("code_cache") && !sub.getName().equalsIgnoreCase("files")) {
                    findSizeRecursive(sub);
                }
            }
        }
        long sizeFile = fileOrDirectory.length();
        totalSizeOccupied += sizeFile;
    }

    /**
     * Same sweep as clearInternalWebView, except that "files" is not protected here and is
     * deleted. It then deletes every entry inside the external app folder but keeps the folder
     * itself.
     */
    public void clearData() {
        try {
            File dir = new File(internalPath);
            String[] entryNames = dir.list();
            for (int i = 0; i < entryNames.length; i++) {

                if (!entryNames[i].equalsIgnoreCase("Cache") && !entryNames[i].equalsIgnoreCase("code_cache") && !entryNames[i].equalsIgnoreCase("shared_prefs")
                        && !entryNames[i].equalsIgnoreCase("cloudFileList") && !entryNames[i].equalsIgnoreCase("dropboxFileList")) {
                    deleteRecursive(new java.io.File(internalPath + "/" + entryNames[i]));
                }
            }


            // getAppDataFolder recreates the external folder if it is missing, so the listing
            // below has a directory to read.
            dir = new File(getAppDataFolder());

            entryNames = dir.list();
            for (int i = 0; i < entryNames.length; i++) {
                deleteRecursive(new java.io.File(getAppDataFolder() + "/" + entryNames[i]));
            }

        } catch (Exception e) {

        }
    }

    public boolean isInternalZipFolderExists() {
        try {
            File file = new File(LocalFolder.currentUnzipFilePath);

            if (!file.exists()) {
                return false;
            }
            File[] allFile = file.listFiles();

            // True only when the folder exists and holds at least one entry; an unlistable folder
            // gives null and counts as absent.
            if (allFile == null) {
                return false;
            } else if (allFile.length == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public String getStoredFileName(String filePath) {
        // replace swaps every occurrence, so "<EXTERNAL_APP_FOLDER>/Dropbox/part.stp" becomes
        // "Dropbox/part.stp" and then "part.stp".
        return filePath.replace(EXTERNAL_APP_FOLDER + "/", "").replace("Dropbox/", "");
    }

    /**
     * The body is supplied by native code through JNI, so the library that provides it must be
     * loaded before the call.
     */
    public native void unzipGlovius(String unzippedPath, String zippedPath);
}
