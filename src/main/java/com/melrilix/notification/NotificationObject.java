/*
 * Carries one notification's settings from LocalNotificationsDatabase to LocalNotificationCreator.
 * All fields are set once in the constructor and only read back through getters; the creator reads
 * the icon, title, text, style, color, priority, auto-cancel flag and channel ID.
 */
package com.melrilix.notification;

import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class NotificationObject {

    private int smallIcon;
    private String contentTitle;
    /**
     * Either a big-picture or a big-text style here; the builder applies it as given.
     */
    private NotificationCompat.Style notificationStyle;
    private int priority;
    private boolean autoCancel;
    private int color;
    private Uri sound;
    private String channelID;
    private String contentText;
    private String channelName;

    /**
     * Argument order matters: channelID comes before contentText, and both are Strings, so
     * swapping them still compiles.
     */
    public NotificationObject(int smallIcon,
                              String contentTitle,
                              NotificationCompat.Style notificationStyle,
                              int priority,
                              boolean autoCancel,
                              int color,
                              Uri sound,
                              String channelID,
                              String contentText,
                              String channelName) {
        this.smallIcon = smallIcon;
        this.contentTitle = contentTitle;
        this.notificationStyle = notificationStyle;
        this.priority = priority;
        this.autoCancel = autoCancel;
        this.color = color;
        this.sound = sound;
        this.channelID = channelID;
        this.contentText = contentText;
        this.channelName = channelName;
    }

    /**
     * Passed to NotificationUtils, which on API 26 and up creates a channel with this ID and
     * returns it.
     */
    public String getChannelID() {
        return channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public NotificationCompat.Style getNotificationStyle() {
        return notificationStyle;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public int getColor() {
        return color;
    }

    public Uri getSound() {
        return sound;
    }

    public String getContentText() {
        return contentText;
    }
}
