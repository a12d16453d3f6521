/*
 * Sends the collected parameters as a form-encoded POST to the URL given at construction and keeps
 * the response bytes read by ResponseFileReader, which also receives the AsyncTask for progress.
 * Callers add params, call Execute, then read getContent. The request does blocking network I/O,
 * so it must run off the Android main thread.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestFileClient extends RestClient
{

    public RestFileClient(String url, AsyncTask task)
    {
        super(url);
        this.task = task;
    }

    /**
     * Null until a request succeeds. A later failed request skips the assignment, so the bytes
     * from an earlier success are kept.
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
        super.Execute();

        executeFileFromUrlRequest(url);
    }

    /**
     * Every exception here, from a bad URL to a failed response read, is caught and printed, so
     * this method never throws. Callers detect failure through getContent.
     */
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

            // The length is the byte count of the query in the default charset. URL-encoded output
            // is pure ASCII, so this count matches what writeBytes sends.
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");

            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The body is written and closed before the response is read. Getting the output
            // stream commits the headers set above, so they must all be set first.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            wr.writeBytes(params);
            wr.flush();
            wr.close();

            ResponseFileReader rfr = new ResponseFileReader();
            this.fileContent = rfr.getData(urlConnection, task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Releases the connection whether or not the request failed. The connection is null
            // only when URL parsing or openConnection threw.
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }
}
