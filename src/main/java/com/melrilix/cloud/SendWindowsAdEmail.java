package com.melrilix.cloud;

import android.os.AsyncTask;

import java.net.InetAddress;

public class SendWindowsAdEmail {

    /**
     * Uses a GET and returns the reply, or null when the request fails.
     */
    public String send(String userEmail, AsyncTask task) {

        // Glovius API endpoints
        ApiKey key = new ApiKey();

        // DNS lookup of the root URL; failures are ignored
        try
        {
            InetAddress.getByName(key.rootURL());
        }
        catch(Exception e)
        {

        }

        // Send a Glovius server request to activate the Windows campaign mail
        String methodName = key.activateWindowsCampaignMail();
        String apiKey = "YOUR_API_KEY";
        String appName = "androidapp";
        String pathSuffix = "/" + appName + "/" + apiKey + "/" + userEmail;

        String completeMethodUrl = methodName + pathSuffix;

        RestStringClient client = new RestStringClient(completeMethodUrl, task);

        String response = "";
        try
        {
            client.executeGetRequest();
            response = client.getResponse();
        }
        catch(Exception e)
        {
            return response;
        }
        return response;
    }
}
