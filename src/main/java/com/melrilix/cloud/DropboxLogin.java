/*
 * Posts the app parameters with an email, Dropbox token and Dropbox id to the Dropbox login
 * address, and returns the server's raw text reply. Any exception while executing or reading the
 * reply gives an empty string, which DropboxLinkTask treats as failure.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.net.InetAddress;

public class DropboxLogin {

    public String login(String email, String token,String dbxId, AsyncTask task)
    {
        ApiKey apiKey = new ApiKey();

        // resolve the host up front; lookup failures are ignored
        try {
            InetAddress.getByName(apiKey.rootURL());
        } catch (Exception e) {

        }

        RestStringClient client = new RestStringClient(apiKey.dbxLoginURL(),task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("email",email);
        client.AddParam("token",token);
        client.AddParam("dbxid",dbxId);
        try {
            client.Execute();
            return client.getResponse();

        } catch (Exception e) {
            return "";
        }
    }
}
