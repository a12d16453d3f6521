/*
 * Downloads the image named by the "media-url" entry of a push bundle on a background thread, then
 * posts a high-importance notification showing it as a big picture. doInBackground only fetches
 * and decodes the bitmap. onPostExecute reads the message fields from the same bundle, URL-decodes
 * them and puts them on an intent to FileListActivity, wrapped in a pending intent. The static
 * counters NOTIFICATION_ID and REQUEST_CODE are shared by every instance and advance once per
 * notification. Failures in either step are printed and swallowed, and a failed download passes a
 * null bitmap on to the notification style.
 */
package com.melrilix.glovius;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownloadImageForNotificationTask extends AsyncTask<String, Void, Bitmap> {

    Context ctx;
    Bundle bundle;

    /**
     * Static and post-incremented on each notify, so notifications get IDs 100, 101, 102 and so
     * on, and a new one never replaces an earlier one.
     */
    private static int NOTIFICATION_ID = 100;
    /**
     * Post-incremented for each pending intent, so pending intents that would otherwise match
     * (same target, different extras) stay distinct and each notification keeps its own extras.
     */
    private static int REQUEST_CODE = 100;

    public static final String NOTIFICATION_CHANNEL_ID = "10002";


    public DownloadImageForNotificationTask(Context ctx, Bundle bundle)
    {
        this.ctx = ctx;
        this.bundle = bundle;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        try {
            // The varargs params are ignored and the URL comes from the bundle instead. A missing
            // or malformed value throws here, and the catch returns null.
            URL url = new URL(bundle.getString("media-url"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // BitmapFactory returns null when the stream is not a decodable image, so a null
            // result can come back without an exception.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        try {
            NotificationManager mNotificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(ctx, FileListActivity.class);

            String msg = bundle.getString("message");
            String fileId = bundle.getString("id");
            String fileName = bundle.getString("fname");
            String notType = bundle.getString("type");
            String user = bundle.getString("email");

            // The decodes run in order in one try, so if one throws (for example on a null field)
            // the fields after it keep their raw encoded text.
            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                fileName = URLDecoder.decode(fileName, "UTF-8");
                user = URLDecoder.decode(user, "UTF-8");
            } catch (Exception e) {
            }

            intent.putExtra("message", msg);
            intent.putExtra("fileName", fileName);
            intent.putExtra("fileId", fileId);
            intent.putExtra("notType", notType);
            intent.putExtra("email", user);

            // Only a "Completed" type, in any letter case, asks the list screen to download the
            // file.
            if (notType != null && notType.equalsIgnoreCase("Completed")) {
                intent.putExtra("DownloadFile", true);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Uses the current REQUEST_CODE and then bumps it, e.g. 100 for the first notification
            // and 101 for the next.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, REQUEST_CODE++, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Notification channels exist only from Android O onward. Creating a channel whose ID
            // already exists keeps the existing channel, so running this on every notification is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Glovius", NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle("Glovius")
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setSubText("")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(ctx, R.color.appcolor))
                    .setSound(soundUri)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentText(msg);

            mBuilder.setContentIntent(contentIntent);
            // The ID is taken before the increment, so the first notification gets 100.
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
