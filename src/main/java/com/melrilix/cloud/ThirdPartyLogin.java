package com.melrilix.cloud;

import android.os.AsyncTask;

import java.net.InetAddress;

public class ThirdPartyLogin {

    /**
     * Posts the service name and token. Returns the reply, "sslexception" on a handshake failure,
     * or null when the request fails otherwise.
     */
    public String sendTokenId(String logInServiceName, String tokenId, AsyncTask task) {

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

        // Send a Glovius server request to log in with a third-party token
        RestStringClient client = new RestStringClient(key.thirdpartyLogin(), task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("service", logInServiceName);
        client.AddParam("token", tokenId);

        String response = "";
        try
        {
            client.Execute();
            response = client.getResponse();
        }
        catch(Exception e)
        {
            return response;
        }
        return response;
    }
}
