/*
 * Turns an array of ARGB pixels into a PNG file in the app's image data folder and can also
 * register that file with the shared media store. save builds the bitmap, writes it, and only then
 * calls saveMediaEntry, so the media entry describes a file that already exists on disk. The
 * caller gets back the file path, or null when nothing was written.
 */
package com.melrilix.glovius.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class SnapshotSaver {
	public String save(Context c, int[] snapshotBits, int screenWidth,
			int screenHeight, boolean saveToMediaStore) {
		// The array needs at least width times height entries; for example, 1080 by 1920 needs
		// 2,073,600. This call sits outside the try, so an error here reaches the caller instead
		// of producing null.
		Bitmap snapshotBitmap = Bitmap.createBitmap(snapshotBits, screenWidth,
				screenHeight, Bitmap.Config.ARGB_8888);

		String filePath = new LocalFolder().getImageDataFolder();
		// The first eight characters of a random UUID keep the names short, as in
		// "snapshot-1a2b3c4d.png", and make a clash between snapshots unlikely.
		String guid = UUID.randomUUID().toString().substring(0, 8);
		String fileName = "snapshot-" + guid + ".png";

		filePath = new File(filePath, fileName).toString();

		boolean written = false;
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			// PNG is lossless, so the quality value of 100 has no effect; written stays false if
			// compression fails.
			written = snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			// The stream is already closed at this point, so file.length() in saveMediaEntry reads
			// the final size.
			if (saveToMediaStore == true) {
				saveMediaEntry(c, filePath);
			}

		} catch (Exception e) {
		}
		// A file that could not be written gives null, which the callers report as a failed
		// capture.
		return written ? filePath : null;
	}

	private void saveMediaEntry(Context context, String imagePath) {
		ContentValues v = new ContentValues();
		v.put("title", "Glovius Snapshot");
		v.put("_display_name", "Glovius Snapshot");
		v.put("description", "Glovius Snapshot");
		v.put("date_added", System.currentTimeMillis());
		v.put("datetaken", System.currentTimeMillis());
		v.put("date_modified", System.currentTimeMillis());
		v.put("mime_type", "image/png");
		File file = new File(imagePath);
		File parent = file.getParentFile();
		String path = parent.toString().toLowerCase();
		String folderName = parent.getName().toLowerCase();
		// The parent path is lowercased and then hashed, so every snapshot in the same folder gets
		// one bucket id and is grouped as one album.
		v.put("bucket_id", path.hashCode());
		v.put("bucket_display_name", folderName);
		v.put("_size", file.length());
		v.put("_data", imagePath);

		ContentResolver cr = context.getContentResolver();
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}
}
