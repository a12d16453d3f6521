/*
 * Holds one Dropbox listing entry for the file list. Each entry carries identity values (account
 * email, file link, file id, folder path), display values (name, size, modified text), flags such
 * as directory, supported and unlocked, and a DropboxFileType state. Rows travel between Android
 * components as Parcelables, so the Parcel constructor must read fields in exactly the order that
 * writeToParcel writes them. isLocalFile derives the name of the downloaded copy from the file id
 * and link, then checks the Dropbox folder for it.
 */
package com.melrilix.dropbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.List;

public class DropboxFileItemRow implements Parcelable {

    /**
     * Lets the Android framework rebuild single rows and row arrays from a Parcel;
     * createFromParcel hands the work to the Parcel constructor.
     */
    public static final Creator<DropboxFileItemRow> CREATOR = new Creator<DropboxFileItemRow>() {
        @Override
        public DropboxFileItemRow createFromParcel(Parcel in) {
            return new DropboxFileItemRow(in);
        }

        @Override
        public DropboxFileItemRow[] newArray(int size) {
            return new DropboxFileItemRow[size];
        }
    };
    private String email;
    private String filename;
    private String filelink;
    private String filesize;
    private String modified;
    private int previewImg;
    private int downloadButton;
    boolean isSupported;
    boolean isDir;
    private DropboxFileType type;
    private String LocalFilePath;
    private boolean isThumnailPresent;
    private String fileid;
    private int progressbar;
    private String path;
    private List<String> formatList;
    private boolean isUnlocked;
    /**
     * Analysis result for the file; when it is set, the adapter shows an info icon on the row.
     */
    private AnalyzeData.Analyse analyzeData;

    /**
     * Reads values by position, so each read must mirror the matching write in writeToParcel;
     * adding, removing or reordering a field on one side shifts every later value. type and
     * analyzeData are not in the parcel, so they come back null.
     */
    protected DropboxFileItemRow(Parcel in) {
        email = in.readString();
        filename = in.readString();
        filelink = in.readString();
        filesize = in.readString();
        modified = in.readString();
        previewImg = in.readInt();
        downloadButton = in.readInt();
        // Booleans travel as a single byte, 1 for true and 0 for false.
        isSupported = in.readByte() != 0;
        isDir = in.readByte() != 0;
        LocalFilePath = in.readString();
        isThumnailPresent = in.readByte() != 0;
        fileid = in.readString();
        progressbar = in.readInt();
        path = in.readString();
        // Pairs with writeStringList; a null list written there is read back as null.
        formatList = in.createStringArrayList();
        // Read last, matching the order used in writeToParcel
        isUnlocked = in.readByte() != 0;

    }

    public DropboxFileItemRow() {
    }

    public void setFormatList(List<String> formatList) {
        this.formatList = formatList;
    }

    /**
     * Builds the local name by replacing every slash in the link with a comma and prefixing the
     * file id, then looks for that name plus .glovius in the Dropbox folder. For example, file id
     * abc and link /docs/part.prt give abc,docs,part.prt.glovius. filelink must be non-null.
     */
    public boolean isLocalFile() {
        String linkName = filelink.replace("/", ",");
        String localName = fileid + linkName;
        File f = new File(LocalFolder.getDropboxFolder(), localName + ".glovius");
        if (f.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    public String getEmail() {
        return email;
    }


    public void setEmail(String email) {
        this.email = email;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilelink() {
        return filelink;
    }

    public void setFilelink(String filelink) {
        this.filelink = filelink;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(int previewImg) {
        this.previewImg = previewImg;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public void setSupported(boolean supported) {
        isSupported = supported;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setLocalFilePath(String localFilePath) {
        LocalFilePath = localFilePath;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public int getProgressbar() {
        return progressbar;
    }

    public void setProgressbar(int progressbar) {
        this.progressbar = progressbar;
    }

    /**
     * Download and conversion state of a row; the adapter assigns Local, Cloud and Submitted
     * itself and checks for CloudCompleted and Unconvertable.
     */
    public enum DropboxFileType {
        Local, Cloud, DownloadedCloud, Submitted, CloudCompleted, LocalCompleted, CompletedSubmitted, Unconvertable,
    }

    public DropboxFileType getType() {
        return type;
    }

    public void setType(DropboxFileType type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same fixed order that the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(filename);
        dest.writeString(filelink);
        dest.writeString(filesize);
        dest.writeString(modified);
        dest.writeInt(previewImg);
        dest.writeInt(downloadButton);
        dest.writeByte((byte) (isSupported ? 1 : 0));
        dest.writeByte((byte) (isDir ? 1 : 0));
        dest.writeString(LocalFilePath);
        dest.writeByte((byte) (isThumnailPresent ? 1 : 0));
        dest.writeString(fileid);
        dest.writeInt(progressbar);
        dest.writeString(path);
        dest.writeStringList(formatList);
        dest.writeByte((byte) (isUnlocked ? 1 : 0));
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }

    public List<String> getFormatList() {
        return formatList;
    }

    public AnalyzeData.Analyse getAnalyzeData() {
        return analyzeData;
    }

    public void setAnalyzeData(AnalyzeData.Analyse analyseData) {
        this.analyzeData = analyseData;
    }
}
