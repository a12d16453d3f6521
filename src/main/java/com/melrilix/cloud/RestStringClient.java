/*
 * Posts form parameters or issues a GET to the client's URL, and keeps the reply as a String in
 * response, which callers read with getResponse after a call returns. Parameters come from the
 * inherited params through getQuery. Each reply is read by ResponseReader, which also receives the
 * task given to the constructor. The request methods catch their own errors: a TLS handshake
 * failure stores "sslexception", and other failures only print a stack trace and leave response
 * unchanged. One variant repeats the POST until the server reports a finished file status.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class RestStringClient extends RestClient {

    // Getter for extracting the response
    public String getResponse()
    {
        // Null on a new client until a request stores a reply; after a failed request it still
        // holds the previous value.
        return this.response;
    }

    // Field for storing the response as a String
    protected String response;

    // AsyncTask passed on to the response reader
    private AsyncTask task;

    // Constructor
    public RestStringClient (String url, AsyncTask task) {
        super(url);
        // Kept only to be handed to ResponseReader on each read.
        this.task = task;
    }

    // Executes a POST request to the client URL
    public void Execute () throws Exception
    {
        // executeUrlRequest catches its own exceptions, so a failure shows through getResponse
        // rather than as a throw.
        executeUrlRequest(this.url);
    }

    public void executeGetRequest () throws Exception
    {

        // No request method is set on the connection, so HttpURLConnection uses its default, GET,
        // and no body is written.
        executeGetUrlRequest(this.url);
    }

    /**
     * Sends a GET; the reply goes to response.
     */
    private void executeGetUrlRequest(String address)
    {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();

            //Receive the response from the server
            this.response = new ResponseReader().getData(conn, this.task);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void ExecuteForFileStatus () throws Exception
    {
        executeUrlRequestForFileStatus(this.url);
    }


    public void executeUrlRequestForFileStatus(String address)
    {
        int count = 0;
        HttpURLConnection conn = null;
        try {
            String status = "";
            // Poll until the file status is "Completed", it is unconvertable or 100 polls were made
            while (!status.equals("Completed")) {
                try {
                    URL url = new URL(address);
                    conn = (HttpURLConnection) url.openConnection();
                    String urlParameters = getQuery(this.params);
                    byte[] postData = urlParameters.getBytes( StandardCharsets.UTF_8 );
                    conn.setRequestMethod( "POST" );
                    conn.setRequestProperty( "accept-charset", "UTF-8");
                    conn.setRequestProperty( "charset", "utf-8");
                    conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                    conn.setRequestProperty("Content-Length", "" +
                            Integer.toString(urlParameters.getBytes().length));
                    conn.setRequestProperty("Content-Language", "en-US");

                    conn.setUseCaches (false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    //Send request
                    DataOutputStream wr = new DataOutputStream (
                            conn.getOutputStream ());
                    wr.write( postData );
                    wr.flush();
                    // The body is flushed and closed before ResponseReader reads, so the whole
                    // request is sent before the reply is awaited.
                    wr.close();

                    // Each pass opens a fresh connection and posts the same parameters again. The
                    // reply must be JSON with a Data object holding a Status string; otherwise
                    // JSONException ends the loop with the raw reply left in response.
                    this.response = new ResponseReader().getDataForFileStatus(conn, this.task);
                    JSONObject json = new JSONObject(this.response.toString());
                    JSONObject dataObject = json.getJSONObject("Data");
                    status = dataObject.getString("Status");
                    if(status.equals("Unconvertable")) {
                        this.response = "Unconvertable";
                        break;
                    }
                    // Replies that are neither Unconvertable nor broken out of are counted. If the
                    // 100th such reply has any status other than Completed, response becomes
                    // "timeout"; if it says Completed, the loop ends with the raw JSON in
                    // response.
                    count++;
                    if(count == 100 && !status.equals("Completed")) {
                        this.response = "timeout";
                        break;
                    }
                } catch (SSLHandshakeException e) {
                    response = "sslexception";
                    break;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (Exception e) {
            // Other exceptions, such as I/O errors, are not caught per pass, so they end polling
            // at once and response keeps whatever it held.
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void executeUrlRequest(String address)
    {
        HttpURLConnection conn = null;
        try {
            try {
                URL url = new URL(address);
                conn = (HttpURLConnection) url.openConnection();
                String urlParameters = getQuery(this.params);
                byte[] postData = urlParameters.getBytes( StandardCharsets.UTF_8 );
                conn.setRequestMethod( "POST" );
                conn.setRequestProperty( "accept-charset", "UTF-8");
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                conn.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");

                conn.setUseCaches (false);
                conn.setDoInput(true);
                // setDoOutput(true) must come before getOutputStream, or the connection refuses to
                // give a stream for the body.
                conn.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream (
                        conn.getOutputStream ());
                wr.write( postData );
                wr.flush();
                wr.close();

                this.response = new ResponseReader().getData(conn, this.task);

            } catch (SSLHandshakeException e) {
                // Only a handshake failure gets a marker string, which callers can test for; other
                // failures leave response as it was.
                response = "sslexception";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
