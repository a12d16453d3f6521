/*
 * Turns on-disk file names and content URIs into the pieces and list items the app shows. The two
 * item builders, getGloviusFileItem and getDropboxFileItemRow, each split one file name into an id
 * prefix, a comma-separated folder part, a display name and an extension. Only getGloviusFileItem
 * also consults isSampleFile/handleSampleFiles and, through checkForValidUploads, a string-array
 * resource. getFileName and checkForValidUploads reach the current activity through
 * FileListClientHolder, so a client must be registered before they run. Sizes shown on items come
 * from SizeFormatter.
 */
package com.melrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.geometric.glovius.R;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.glovius.lib.GloviusFileItem;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class PathUtils {

    /**
     * Returns the text after the last dot of the path's final name, or null for a null or empty
     * input or a name with no dot; "dir/a.b.txt" gives "txt", and "a.d/readme" gives null because
     * only the final name is searched.
     */
    public static String getExtension(String uri) {
        if (uri == null || uri.isEmpty())
            return null;

        String extension = null;

        File file = new File(uri);
        int dot = file.getName().lastIndexOf("."); // Find the last period from the file get extension;
        if (-1 == dot)
            return null;
        extension = file.getName().substring((dot + 1), file.getName().length());


        return extension;
    }

    /**
     * Returns everything after the last slash of the string, or the whole string when it has no
     * slash; "a/b/c.stp" gives "c.stp" and "a/b/" gives an empty string.
     */
    public static String getLastComponent(String uri) {
        String lastComponent = new String();


        File file = new File(uri);
        int slash = uri.lastIndexOf("/"); // Find the last slash in the path
        if (-1 == slash)
            return uri;
        lastComponent = uri.substring((slash + 1), uri.length());


        return lastComponent;
    }
    /**
     * Upper-cased first character of the last path component, e.g. "dir/part.stp" gives "P"; the
     * component must be non-empty for substring to succeed, so the path cannot end in a slash.
     */
    public static String key(String uri)
    {
        return getLastComponent(uri).substring(0,1).toUpperCase();
    }

    /**
     * Builds a list item for a local file. Sample names take a fixed branch first. Otherwise a
     * name longer than 36 characters is read as a 36-character id followed by the display name,
     * and a shorter name as an optional comma-separated prefix whose last segment is the display
     * name. The item is Local for the "glovius" extension, otherwise Upload or Unsupported
     * according to checkForValidUploads. A short name without a dot returns null.
     */
    public static GloviusFileItem getGloviusFileItem(File file) {

        GloviusFileItem gloviusFileItem = new GloviusFileItem();

        String filename = null;
        // Default id for names that carry no id prefix.
        String fileid = "local";
        String extension = null;
        int dot = file.getName().lastIndexOf("."); // Find the last period from the file get extension;

        // Sample names are matched exactly and handled before any splitting, so they never get
        // "local" or a prefix-derived id.
        if(isSampleFile(file))
            return handleSampleFiles(file);

        String filenameToStore = null;

        // Names longer than 36 characters start with a 36-character file id
        if (file.getName().length() > 36) {
            // Example: a 36-character id followed by "part.stp.glovius" gives filename "part.stp"
            // (up to the last dot), filenameToStore the id plus "part.stp", extension "glovius"
            // and fileid the id. Commas are not looked at on this path.
            filename = file.getName().substring(36, dot);
            filenameToStore = file.getName().replace(".glovius", "");
            extension = file.getName().substring((dot + 1), file.getName().length());
            fileid = filenameToStore.substring(0, 36);
        }

        // Reached only for names of 36 characters or fewer, since the long branch always sets
        // filename.
        if (filename == null) {

            if (-1 == dot)
                return null;

            // Example: "a,b,part.stp" gives filenameToStore "a,b,part", filename "part" after the
            // last comma, and extension "stp"; without a comma, filename is the whole name before
            // the dot.
            filenameToStore = file.getName().substring(0, dot);
            int lastComma = filenameToStore.lastIndexOf(",");
            filename = file.getName().substring(0, dot);

            if (-1 != lastComma)
                filename = filenameToStore.substring((lastComma + 1), filenameToStore.length());

            extension = file.getName().substring((dot + 1), file.getName().length());
        }

        // Files with this extension become Local items whose names exclude the extension; for
        // every other extension the else branch appends it back onto both names.
        if (extension.equalsIgnoreCase("glovius")) {
            gloviusFileItem.setFileid(fileid);
            gloviusFileItem.setPath("/");
            gloviusFileItem.setFileName(filename);
            gloviusFileItem.setFileNameToStore(filenameToStore);
            gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
            gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Local);
            gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
            gloviusFileItem.setFormatList(new ArrayList<String>());
            gloviusFileItem.setFileExtension(extension);
        } else {
            boolean uploadFile;
            // Upload when checkForValidUploads accepts the extension, meaning it is listed or all
            // digits, otherwise Unsupported; this needs the activity from FileListClientHolder.
            uploadFile = checkForValidUploads(extension);
            gloviusFileItem.setFileid(fileid);
            gloviusFileItem.setPath("/");
            gloviusFileItem.setFileName(filename + "." + extension);
            gloviusFileItem.setFileNameToStore(filenameToStore + "." + extension);
            gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));

            if (uploadFile)
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Upload);
            else
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Unsupported);

            gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
            gloviusFileItem.setFormatList(new ArrayList<String>());
            gloviusFileItem.setFileExtension(extension);
        }


        return gloviusFileItem;
    }

    /**
     * Maps each known sample file name to a fixed item of type Sample. Each gets an id from
     * "sample1" to "sample13", its name minus the trailing ".glovius", and the inner extension.
     * Any other name returns null. getGloviusFileItem checks isSampleFile first, so this list and
     * the one in isSampleFile must name the same files.
     */
    private static GloviusFileItem handleSampleFiles(File file)
    {
        switch(file.getName()){
            default:
                return null;
            case "4-Axis Part.sldprt.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample1");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("4-Axis Part.sldprt");
                gloviusFileItem.setFileNameToStore("4-Axis Part.sldprt");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("sldprt");
                return gloviusFileItem;
            }
            case "Balasso.sldasm.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample2");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("Balasso.sldasm");
                gloviusFileItem.setFileNameToStore("Balasso.sldasm");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("sldasm");
                return gloviusFileItem;
            }
            case "conrod.jt.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample3");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("conrod.jt");
                gloviusFileItem.setFileNameToStore("conrod.jt");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("jt");
                return gloviusFileItem;
            }
            case "Brake Assembly.stp.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample4");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("Brake Assembly.stp");
                gloviusFileItem.setFileNameToStore("Brake Assembly.stp");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("stp");
                return gloviusFileItem;
            }
            case "_Aquo Bottle.CATProduct.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample5");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("_Aquo Bottle.CATProduct");
                gloviusFileItem.setFileNameToStore("_Aquo Bottle.CATProduct");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("CATProduct");
                return gloviusFileItem;
            }
            case "HoleDemo.CATPart.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample6");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("HoleDemo.CATPart");
                gloviusFileItem.setFileNameToStore("HoleDemo.CATPart");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("CATPart");
                return gloviusFileItem;
            }
            case "step1.step.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample7");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("step1.step");
                gloviusFileItem.setFileNameToStore("step1.step");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("step");
                return gloviusFileItem;
            }
            case "FreerideMTB.STEP.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample8");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("FreerideMTB.STEP");
                gloviusFileItem.setFileNameToStore("FreerideMTB.STEP");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("STEP");
                return gloviusFileItem;
            }
            case "GM350V8 TURBO.x_t.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample9");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("GM350V8 TURBO.x_t");
                gloviusFileItem.setFileNameToStore("GM350V8 TURBO.x_t");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("x_t");
                return gloviusFileItem;
            }
            case "rear wheel_modular.STEP.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample10");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("rear wheel_modular.STEP");
                gloviusFileItem.setFileNameToStore("rear wheel_modular.STEP");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("STEP");
                return gloviusFileItem;
            }
            case "Engine.STEP.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample11");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("Engine.STEP");
                gloviusFileItem.setFileNameToStore("Engine.STEP");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("STEP");
                return gloviusFileItem;
            }
            case "excavator.skp.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample12");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("excavator.skp");
                gloviusFileItem.setFileNameToStore("excavator.skp");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("skp");
                return gloviusFileItem;
            }
            case "TableLamp.SLDPRT.glovius": {
                GloviusFileItem gloviusFileItem = new GloviusFileItem();
                gloviusFileItem.setFileid("sample13");
                gloviusFileItem.setPath("/");
                gloviusFileItem.setFileName("TableLamp.SLDPRT");
                gloviusFileItem.setFileNameToStore("TableLamp.SLDPRT");
                gloviusFileItem.setSizeInBytes(String.valueOf(file.length()));
                gloviusFileItem.setType(GloviusFileItem.GloviusFileType.Sample);
                gloviusFileItem.setSize(new SizeFormatter().formatSize(file.length()));
                gloviusFileItem.setFormatList(new ArrayList<String>());
                gloviusFileItem.setFileExtension("SLDPRT");
                return gloviusFileItem;
            }
        }
    }

    /**
     * True only for the exact, case-sensitive sample names. A sample added to handleSampleFiles
     * must also be added here, or getGloviusFileItem will split its name as an ordinary file.
     */
    private static boolean isSampleFile(File file)
    {
        switch(file.getName()){
            default:
                return false;
            case "4-Axis Part.sldprt.glovius":
            case "Balasso.sldasm.glovius":
            case "conrod.jt.glovius":
            case "Brake Assembly.stp.glovius":
            case "_Aquo Bottle.CATProduct.glovius":
            case "HoleDemo.CATPart.glovius":
            case "step1.step.glovius":
            case "FreerideMTB.STEP.glovius":
            case "GM350V8 TURBO.x_t.glovius":
            case "rear wheel_modular.STEP.glovius":
            case "Engine.STEP.glovius":
            case "excavator.skp.glovius":
            case "TableLamp.SLDPRT.glovius":
                return true;

        }
    }

    /**
     * Builds a row for a local file with the "glovius" extension and returns null for any other
     * extension or a name with no dot. A long name is taken as a 43-character id followed by the
     * name. A short name is a comma-separated path whose commas become slashes in the file link.
     * The display name is lower-cased, and the row records the email from UserCredentials.
     */
    public static DropboxFileItemRow getDropboxFileItemRow(File file) {

        DropboxFileItemRow dropboxFileItem = new DropboxFileItemRow();

        String filepath = null;
        String filename = null;
        String filelink = null;
        String fileid = "local";
        String extension = null;

        int dot = file.getName().lastIndexOf("."); // Find the last period from the file get extension;

        // The dot check comes first here, unlike in getGloviusFileItem, so both branches below can
        // rely on it.
        if (-1 == dot)
            return null;

        String filenameToStore;

        // Names longer than 36 characters start with a 43-character file id
        if (file.getName().length() > 36) {
            // Long names keep the whole name, extension included, as path and link. The display
            // name is the text between the 43-character id and the last dot, with any ".glovius"
            // removed. A comma anywhere in the name replaces it with everything after the last
            // comma, extension included.
            filenameToStore = file.getName();
            fileid = filenameToStore.substring(0, 43);
            filepath = filenameToStore;
            filelink = filenameToStore;


            int lastComma = filenameToStore.lastIndexOf(",");

            filename = file.getName().substring(43, dot);

            filename = filename.replace(".glovius", "");

            if (-1 != lastComma)
                filename = filenameToStore.substring((lastComma + 1), filenameToStore.length());

            extension = file.getName().substring((dot + 1), file.getName().length());


        }

        if (filename == null) {

            // Example: "Apps,x,part.stp.glovius" gives filenameToStore and filepath
            // "Apps,x,part.stp", filelink "Apps/x/part.stp", filename "part.stp" and extension
            // "glovius".
            filenameToStore = file.getName().substring(0, dot);
            filelink = filenameToStore.replace(",", "/");
            int lastComma = filenameToStore.lastIndexOf(",");
            filename = file.getName().substring(0, dot);

            if (-1 != lastComma)
                filename = filenameToStore.substring((lastComma + 1), filenameToStore.length());

            extension = file.getName().substring((dot + 1), file.getName().length());
            filepath = filenameToStore;

        }

        // Only names with this extension become rows; the modified time is left empty, and the
        // entry is marked as a supported, non-directory file.
        if (extension.equalsIgnoreCase("glovius")) {
            dropboxFileItem.setFileid(fileid);
            dropboxFileItem.setType(DropboxFileItemRow.DropboxFileType.Local);
            dropboxFileItem.setPath("/");
            dropboxFileItem.setFilename(filename.toLowerCase());
            dropboxFileItem.setLocalFilePath(filepath);
            dropboxFileItem.setFilelink(filelink);
            dropboxFileItem.setEmail(new UserCredentials().getEmail());
            dropboxFileItem.setFilesize(String.valueOf(file.length()));
            dropboxFileItem.setModified("");
            dropboxFileItem.setDir(false);
            dropboxFileItem.setSupported(true);
            dropboxFileItem.setFormatList(new ArrayList<String>());
        } else {
            return null;
        }


        return dropboxFileItem;
    }

    /**
     * Asks the FileListClientHolder activity's content resolver for the URI's display name and
     * strips every space, e.g. "My Part.stp" becomes "MyPart.stp". When the query yields no
     * cursor, the text after the last slash of the URI string is used instead. The result stays an
     * empty string if no name column is found or the URI string has no slash.
     */
    public static String getFileName(Uri uri) {
        Activity ctx = FileListClientHolder.getClient().getActivity();
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        String name = "";
        if (cursor != null) {
            // Only the first row is read.
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                name = cursor.getString(nameIndex);
                if (name != null && name.contains(" "))
                    name = name.replaceAll(" ", "");
            }
        } else {
            String filename = uri.toString();
            int index = filename.lastIndexOf('/');
            if (-1 != index) {
                name = filename.substring(index + 1);
            }
        }
        return name;
    }

    @SuppressWarnings("deprecation")
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }


    /**
     * Looks up a MIME type for the extension MimeTypeMap finds in the URL, e.g. "part.png" gives
     * "image/png"; returns null when the map has no entry for it.
     */
    public static String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Accepts an extension made only of ASCII digits, e.g. "001", or one that matches an entry of
     * the upload_files string array, ignoring case; null and anything else give false. The array
     * is read from the FileListClientHolder activity's resources on every call.
     */
    public static boolean checkForValidUploads(String string) {

        if (string != null) {
            if (string.matches("[0-9]+"))
                return true;

            String[] names = FileListClientHolder.getClient().getActivity().getResources().getStringArray(R.array.upload_files);

            for (int i = 0; i < names.length; i++) {
                if (string.equalsIgnoreCase(names[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
