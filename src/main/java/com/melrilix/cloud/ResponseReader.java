package com.melrilix.cloud;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads a reply body as UTF-8 text. A failed connection or a reply other than 2xx throws from
 * getInputStream, so the callers keep their previous response.
 */
public class ResponseReader
{
	public String getData(HttpURLConnection conn, AsyncTask task) throws IOException
	{
		return read(conn);
	}

	public String getDataForFileStatus(HttpURLConnection conn, AsyncTask task) throws IOException
	{
		return read(conn);
	}

	private String read(HttpURLConnection conn) throws IOException
	{
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
