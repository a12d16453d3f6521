package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.dropbox.Dropboxthumbnaildownloadtask;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Reads a thumbnail image. Folders have no image, and an empty body gives null so no empty file
 * is saved.
 */
public class ResponseImgFileReader extends ResponseFileReader
{
	@Override
	public byte[] getData(HttpURLConnection conn, AsyncTask task) throws IOException
	{
		byte[] data = super.getData(conn, task);
		return data.length == 0 ? null : data;
	}

	@Override
	protected void updateProgress(AsyncTask task, int percent)
	{
		if (task instanceof ThumbnailDownloadTask)
			((ThumbnailDownloadTask) task).updateProgress(percent);
		else if (task instanceof Dropboxthumbnaildownloadtask)
			((Dropboxthumbnaildownloadtask) task).updateProgress(percent);
	}
}
