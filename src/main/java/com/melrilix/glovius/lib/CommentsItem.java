/*
 * Plain data holder for one comment, its user name and its time stamp, which reports itself to
 * Item consumers as neither a section nor a dropbox entry.
 */
package com.melrilix.glovius.lib;

public class CommentsItem implements Item {
    public String userName;
    public String comment;
    public String timeStamp;

    public CommentsItem() {
    }

    public CommentsItem(String userName, String comment, String timeStamp) {
        super();
        this.userName = userName;
        this.comment = comment;
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isDropbox() {
        return false;
    }
}
