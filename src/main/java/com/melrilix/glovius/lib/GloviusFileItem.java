/*
 * Holds the fields of one file entry, from path, name and sizes to download progress, sharing,
 * unlock state and analysis data. It carries them across Android components as a Parcelable. The
 * protected Parcel constructor and writeToParcel must stay in step, because a Parcel has no field
 * names and is read back strictly in write order. CREATOR is what the platform calls to rebuild
 * items, and isLocalFile checks the app data folder for the stored copy of the file.
 */
package com.melrilix.glovius.lib;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.List;

/**
 * File item holder for each Glovius file
 */
public class GloviusFileItem implements Parcelable {

    public GloviusFileItem() {
    }

    /**
     * Used by the platform when unparceling; newArray only allocates, leaving every slot null.
     */
    public static final Creator<GloviusFileItem> CREATOR = new Creator<GloviusFileItem>() {
        @Override
        public GloviusFileItem createFromParcel(Parcel in) {
            return new GloviusFileItem(in);
        }

        @Override
        public GloviusFileItem[] newArray(int size) {
            return new GloviusFileItem[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(String sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public GloviusFileType getType() {
        return type;
    }

    public void setType(GloviusFileType type) {
        this.type = type;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    /**
     * These constants are used by name only here; nothing in this class relies on their ordinal or
     * order.
     */
    public enum GloviusFileType {
        Local, Cloud, DownloadedCloud, Downloading, Submitted, Sample, Upload, Unsupported
    }

    private String path;
    private String fileName;
    private String size;
    private String fileid;
    private int position;
    private boolean isFolder;
    private String sizeInBytes;
    private GloviusFileType type;
    private boolean isDownloading;
    private boolean isSharedFile;
    private int Progress;
    private boolean isUpdated;


    private String fileNameToStore;
    /**
     * Reads sixteen values in the exact order writeToParcel writes them: strings, an int, booleans
     * stored as bytes (any nonzero byte reads as true), a string list and a Serializable. Adding a
     * field means adding it at the same place in both methods.
     */
    protected GloviusFileItem(Parcel in) {
        path = in.readString();
        fileName = in.readString();
        size = in.readString();
        fileid = in.readString();
        position = in.readInt();
        isFolder = in.readByte() != 0;
        sizeInBytes = in.readString();
        isDownloading = in.readByte() != 0;
        isSharedFile = in.readByte() != 0;
        Progress = in.readInt();
        isUpdated = in.readByte() != 0;
        fileNameToStore=in.readString();
        formatList = in.createStringArrayList();
        // analyzeData travels through Java serialization, so AnalyzeData.Analyse must be
        // Serializable; a null value comes back as null.
        analyzeData = (AnalyzeData.Analyse) in.readSerializable();
        isUnlocked = in.readByte() != 0;
        fileExtension=in.readString();
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(size);
        dest.writeString(fileid);
        dest.writeInt(position);
        // Booleans are written as 1 or 0 because Parcel is given bytes here, which matches the !=
        // 0 test on read.
        dest.writeByte((byte) (isFolder ? 1 : 0));
        dest.writeString(sizeInBytes);
        dest.writeByte((byte) (isDownloading ? 1 : 0));
        dest.writeByte((byte) (isSharedFile ? 1 : 0));
        dest.writeInt(Progress);
        dest.writeByte((byte) (isUpdated ? 1 : 0));
        dest.writeString(fileNameToStore);
        dest.writeStringList(formatList);
        dest.writeSerializable(analyzeData);
        dest.writeByte((byte) (isUnlocked ? 1 : 0));
        dest.writeString(fileExtension);
    }

private List<String> formatList;

    public List<String> getFormatList() {
        return formatList;
    }

    public void setFormatList(List<String> formatList) {
        this.formatList = formatList;
    }

    private AnalyzeData.Analyse analyzeData;
    public AnalyzeData.Analyse getAnalyzeData() {
        return analyzeData;
    }

    public void setAnalyzeData(AnalyzeData.Analyse analyzeData) {
        this.analyzeData = analyzeData;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public boolean isSharedFile() {
        return isSharedFile;
    }

    public void setSharedFile(boolean sharedFile) {
        isSharedFile = sharedFile;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }

    private boolean isUnlocked;
    private String fileExtension;

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileNameToStore() {
        return fileNameToStore;
    }

    public void setFileNameToStore(String fileNameToStore) {
        this.fileNameToStore = fileNameToStore;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }
    /**
     * True only when appDataFolder/<fileNameToStore>.glovius exists and is a regular file; a
     * directory of that name or a missing file gives false.
     */
    public boolean isLocalFile()
    {   File file= new File(new LocalFolder().getAppDataFolder(), fileNameToStore+".glovius");
        if ( file.isFile())
            return true;
        else
            return false;

    }
}
