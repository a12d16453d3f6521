/*
 * Saves a bitmap as a PNG in the local image folder under a random short name and registers it
 * with the MediaStore. It also holds the paint presets used for freehand strokes, markup text, the
 * dashed selection box and its corner circles. Each preset sets fields on a Paint the caller
 * passes in and keeps.
 */
package com.melrilix.markup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class MarkupUtility {

    public static String SaveMarkupImage(Activity activity, Bitmap bmp,
                                         int originalWidth, int originalHeight) {

        String directory = new LocalFolder().getImageDataFolder();

        // Eight characters of a random UUID, giving names such as snapshot-1a2b3c4d.png.
        final String guid= UUID.randomUUID().toString().substring(0, 8);

        String path=new File(directory,"snapshot-" + guid + ".png").toString();

        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Registered only after the stream is closed, so the SIZE column reads the finished
            // file; any exception skips the remaining steps, yet the path is still returned.
            saveMediaEntry(activity, path);
        } catch (Exception e) {}

        return path;
    }

    private static void saveMediaEntry(Context context, String imagePath) {

        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, "Glovius Snapshot");
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "Glovius Snapshot");
        v.put(MediaStore.Images.Media.DESCRIPTION, "Glovius Snapshot");
        v.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
        v.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

        File f = new File(imagePath);
        File parent = f.getParentFile();
        String path = parent.toString().toLowerCase();
        String name = parent.getName().toLowerCase();
        // The bucket id is the hash of the lowercased parent path, and its name is the lowercased
        // folder name.
        v.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
        v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        v.put(MediaStore.Images.ImageColumns.SIZE, f.length());
        // The "_data" column holds the file's absolute path.
        v.put("_data", imagePath);
        ContentResolver c = context.getContentResolver();
        c.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    ////////////////////////////////////////////////////////
    // Drawing involves several elements and each
    // element contains several pieces of paint
    // information that are grouped into functions
    ////////////////////////////////////////////////////////

    public static void setFreeLinePaint(Paint paint, int color) {
        // paint for free hand lines
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
    }

    public static void setTextPaint(Context context, Paint paint, int color) {
        // paint for markup text
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // With STROKE style text draws as outlined glyphs; no stroke width is set here.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //convert 20 dp to pixels
        float spValue = 20 * context.getResources().getDisplayMetrics().density;
        paint.setTextSize(spValue);
    }

    public static void setRectPaint(Paint paint) {
        // rectangular paint for the selected area
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.argb(0xFF, 0x40, 0xCC, 0xE1));
        // Dashes are 5 px drawn and 10 px skipped, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
    }

    /**
     * Sets no style, so after the reset that the renderer performs first, the default FILL draws
     * solid circles.
     */
    public static void setCirclePaint(Paint paint) {
        // paint for the circles on the corners of the selected area
        paint.setColor(Color.argb(0xFF, 0x40, 0xCC, 0xE1));
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
    }
}
