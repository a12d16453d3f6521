package com.melrilix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

	/**
	 * Decodes the image file at path, sampled down by a power of two while both sides stay at
	 * least reqWidth by reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes base64 image data. Null when the text is not base64 or not an image.
	 */
	public static Bitmap StringToBitMap(String encoded) {
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The bitmap as JPEG, base64 encoded on one line.
	 */
	public static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Lets the view take the image's aspect ratio, showing the whole image.
	 */
	public static void scaleImageView(ImageView view) {
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
