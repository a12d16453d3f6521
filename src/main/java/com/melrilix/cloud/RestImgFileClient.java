/*
 * Posts the form-encoded parameters to the URL and stores the bytes returned by
 * ResponseImgFileReader, which is handed the task for progress updates. Call AddParam for each
 * field, then Execute, then getContent. The request blocks, so it has to run on a background
 * thread.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Same POST flow as RestFileClient, but the response is read as a thumbnail image. Progress
 * goes to the thumbnail task.
 */
public class RestImgFileClient extends RestClient
{

    public RestImgFileClient(String url, AsyncTask task)
    {
        super(url);
        this.task = task;
    }

    /**
     * A failed call after an earlier success keeps the earlier bytes, because the assignment is
     * never reached.
     */
    private byte[] fileContent;
    private AsyncTask task;
    public byte[] getContent()
    {
        return this.fileContent;
    }

    @Override
    public void Execute() throws Exception
    {
        // The base Execute runs first. The request itself goes to the url field set by the
        // constructor.
        super.Execute();

        executeFileFromUrlRequest(url);
    }

    private void executeFileFromUrlRequest(String urlString)
    {
        URL url;
        HttpURLConnection urlConnection = null;
        try
        {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            String params = this.getQuery(this.params);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The count uses the default charset, but the query is ASCII after URL-encoding, so
            // the header equals the number of bytes actually written.
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");

            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            // writeBytes keeps only the low byte of each char. No data is lost, because the
            // encoded query holds only ASCII characters.
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            // Reading happens inside the try, before the finally block disconnects, so the reader
            // gets a live connection.
            ResponseImgFileReader rfr = new ResponseImgFileReader();
            this.fileContent = rfr.getData(urlConnection, task);
        }
        catch (Exception e)
        {
            // Failures are only logged. fileContent stays null on a first call, which
            // ThumbnailDownload and DropboxThumbnailDownload check.
            e.printStackTrace();
        }
        finally
        {
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }
}
