/*
 * Hand-builds a multipart/form-data POST. Every pair in params becomes a text part, then each file
 * is streamed as a part named "file", and the reply text is stored in response. Execute(File)
 * wraps one file for ExecuteMultipleUploads. Exceptions reach the caller, and the connection is
 * disconnected on every path.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import androidx.core.util.Pair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * POSTs the appended fields and one or more files as multipart/form-data; the reply text goes to
 * response. Each file is sent as a part named "file" with its own file name.
 */
public class RestStreamClient extends RestClient
{
	public String response;
	private AsyncTask task;

	public RestStreamClient(String url, AsyncTask task)
	{
		super(url);
		this.task = task;
	}

	public void appendData(String name, String value)
	{
		AddParam(name, value);
	}

	public void Execute(File file) throws Exception
	{
		ExecuteMultipleUploads(new File[] { file });
	}

	public void ExecuteMultipleUploads(File[] files) throws Exception
	{
		// A random boundary makes it unlikely that any field or file content contains the
		// delimiter.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Chunked mode sends the body as it is written instead of buffering all of it to
			// compute a length.
			conn.setChunkedStreamingMode(64 * 1024);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Pair<String, String> pair : params)
			{
				out.writeBytes("--" + boundary + "\r\n");
				out.write(("Content-Disposition: form-data; name=\"" + pair.first + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(pair.second.getBytes(StandardCharsets.UTF_8));
				out.writeBytes("\r\n");
			}

			// Progress spans the whole batch. For files of 3000 and 1000 bytes, finishing the
			// first gives 3000*100/4000 = 75.
			long total = 0, sent = 0;
			for (File file : files)
				total += file.length();
			byte[] buffer = new byte[8192];
			for (File file : files)
			{
				out.writeBytes("--" + boundary + "\r\n");
				out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes(StandardCharsets.UTF_8));
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
					sent += count;
					// The total > 0 test avoids a division by zero when every file is empty. An
					// update goes out on each buffer read, so the same percentage can repeat.
					if (task instanceof FileUploadTask && total > 0)
						((FileUploadTask) task).updateProgress((int) (sent * 100 / total));
				}
				in.close();
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "--\r\n");
			out.flush();
			out.close();

			// The body is already closed here. An error reply throws at this point and leaves
			// response unchanged.
			response = new ResponseReader().getData(conn, task);
		}
		finally
		{
			conn.disconnect();
		}
	}
}
