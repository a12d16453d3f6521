/*
 * Builds, for one Context, the ten NotificationObjects the receiver indexes by code 0 to 9.
 * Images, messages and channel IDs are filled into parallel lists first, then
 * createNotificationObjects pairs them by index: codes 0 to 3 get a big-picture style with a
 * sample image, 4 to 6 a big-text style with their own message, and 7 to 9 reuse message 6.
 */
package com.melrilix.notification;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.geometric.glovius.R;

import java.util.ArrayList;

public class LocalNotificationsDatabase {

    Context context;
    ArrayList<String> messages = new ArrayList<>();
    ArrayList<String> channelID = new ArrayList<>();
    ArrayList<BitmapDrawable> notificationsImages = new ArrayList<>();
    ArrayList<NotificationObject> notificationObjects = new ArrayList<>();
    /**
     * Field initializer, so the sound URI is looked up before the constructor body runs; it is
     * stored on every object.
     */
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public LocalNotificationsDatabase(Context context) {
        this.context = context;

        // createNotificationObjects reads images, messages and channel IDs, so it must run last;
        // its loop count comes from the channel list.
        createNotificationImages();
        createMessages();
        createChannelIDs();
        createNotificationObjects();
    }

    private void createNotificationImages() {
        // The casts need these drawables to be bitmaps, or a ClassCastException is thrown.
        BitmapDrawable img1 = (BitmapDrawable) context.getDrawable(R.drawable.notifications_axispart);
        BitmapDrawable img2 = (BitmapDrawable) context.getDrawable(R.drawable.notifications_balasso);
        // The third image repeats the first, matching codes 0 and 2, which both open 4-Axis Part
        // in LocalNotificationHandler.
        BitmapDrawable img3 = (BitmapDrawable) context.getDrawable(R.drawable.notifications_axispart);
        BitmapDrawable img4 = (BitmapDrawable) context.getDrawable(R.drawable.notifications_aquobottle);

        notificationsImages.add(img1);
        notificationsImages.add(img2);
        notificationsImages.add(img3);
        notificationsImages.add(img4);
    }

    private void createChannelIDs() {

        // One ID per code, 500 for code 0 through 509 for code 9; each becomes its own channel on
        // API 26 and up.
        channelID.add("500");
        channelID.add("501");
        channelID.add("502");
        channelID.add("503");
        channelID.add("504");
        channelID.add("505");
        channelID.add("506");
        channelID.add("507");
        channelID.add("508");
        channelID.add("509");
    }

    private void createNotificationObjects() {
        for (int i = 0; i < channelID.size(); i++) {

            // Index i picks both image and message, so only codes with an image, 0 to 3, take this
            // branch.
            if (i < 4) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(notificationsImages.get(i).getBitmap());

                notificationObjects.add(
                        new NotificationObject(
                                com.melrilix.glovius.R.drawable.ic_notification_icon,
                                context.getString(com.melrilix.glovius.R.string.samplenotificationtitle),
                                bigPictureStyle,
                                NotificationCompat.PRIORITY_DEFAULT,
                                true,
                                ContextCompat.getColor(context, R.color.appcolor),
                                defaultSoundUri,
                                channelID.get(i),
                                messages.get(i),
                                context.getString(com.melrilix.glovius.R.string.localnotificationchannelname)));
            } else if (i >= 4 && i < 7) {
                // Codes 4, 5 and 6 show messages 4 to 6 (login, upload, subscribe) as expandable
                // text.
                notificationObjects.add(
                        new NotificationObject(
                                com.melrilix.glovius.R.drawable.ic_notification_icon,
                                context.getString(com.melrilix.glovius.R.string.samplenotificationtitle),
                                new NotificationCompat.BigTextStyle().bigText(messages.get(i)),
                                NotificationCompat.PRIORITY_DEFAULT,
                                true,
                                ContextCompat.getColor(context, R.color.appcolor),
                                defaultSoundUri,
                                channelID.get(i),
                                messages.get(i),
                                context.getString(com.melrilix.glovius.R.string.localnotificationchannelname)));
            } else {
                // Codes 7 to 9 have no message of their own, so they repeat message 6; messages
                // holds only seven entries.
                notificationObjects.add(
                        new NotificationObject(
                                com.melrilix.glovius.R.drawable.ic_notification_icon,
                                context.getString(com.melrilix.glovius.R.string.samplenotificationtitle),
                                new NotificationCompat.BigTextStyle().bigText(messages.get(6)),
                                NotificationCompat.PRIORITY_DEFAULT,
                                true,
                                ContextCompat.getColor(context, R.color.appcolor),
                                defaultSoundUri,
                                channelID.get(i),
                                messages.get(6),
                                context.getString(com.melrilix.glovius.R.string.localnotificationchannelname)));
            }

        }
    }

    private void createMessages() {
        // Message order is fixed by code: 0 sample, 1 section, 2 measurement, 3 analyze, 4 login,
        // 5 upload, 6 subscribe.
        messages.add("View sample 3D files in Glovius");
        messages.add("Try Dynamic Sectioning on Sample Files");
        messages.add("Check out Measurement feature on Sample Files");
        messages.add("View attributes, dimension extents, and Mass, Volume, Density");
        messages.add("Register with your Google account, to upload your files");
        messages.add("Upload your CAD files to view in Glovius");
        messages.add("Subscribe to enable all features in Glovius");
    }

}
