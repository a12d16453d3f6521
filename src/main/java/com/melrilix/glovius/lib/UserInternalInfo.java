package com.melrilix.glovius.lib;

/**
 * A settings row with a title and an icon drawable.
 */
public class UserInternalInfo {
    private String title;
    private int imageId;

    public UserInternalInfo(String title, int imageId) {
        this.title = title;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }
}
