package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.dropbox.DropboxDownloadFileTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads a reply body as bytes and reports the percentage read to the downloading task.
 */
public class ResponseFileReader
{
	public byte[] getData(HttpURLConnection conn, AsyncTask task) throws IOException
	{
		long length = conn.getContentLength();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		long total = 0;
		int percent = -1;
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
			total += count;
			// Only a changed percentage is published, so the UI thread gets at most 101 updates.
			if (length > 0 && (int) (total * 100 / length) != percent)
			{
				percent = (int) (total * 100 / length);
				updateProgress(task, percent);
			}
		}
		in.close();
		return out.toByteArray();
	}

	protected void updateProgress(AsyncTask task, int percent)
	{
		if (task instanceof DownloadCloudFileTask)
			((DownloadCloudFileTask) task).updateProgress(percent);
		else if (task instanceof DropboxDownloadFileTask)
			((DropboxDownloadFileTask) task).updateProgress(percent);
	}
}
