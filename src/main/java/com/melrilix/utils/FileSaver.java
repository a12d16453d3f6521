package com.melrilix.utils;

import android.content.Context;
import android.net.Uri;

import com.melrilix.glovius.lib.DefaultFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloaded or received content to files. save replaces an existing file.
 */
public class FileSaver {

	public void save(String path, byte[] content) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	public void save(String path, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			DefaultFileLoader.copyFile(in, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies src over dst. Returns false, with a stack trace, when the copy fails.
	 */
	public static boolean copy(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				new FileSaver().save(dst.getAbsolutePath(), in);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the file into the document the content URI names, e.g. one the user picked to save
	 * to.
	 */
	public static void copyFile(Context context, File src, Uri dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = context.getContentResolver().openOutputStream(dst);
		try {
			DefaultFileLoader.copyFile(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}
}
