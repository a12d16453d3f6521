/*
 * Registers the current device with the server in the background by posting the app name, key,
 * stored user email, device model and whether the device is a tablet or mobile. Returns the
 * client's reply: "sslexception" on a handshake failure, or null when no reply was stored, since
 * the client is new.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;
import android.os.Build;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class SendTokenTask extends AsyncTask<String, Void, String>
{
    @Override
    protected String doInBackground(String... params)
    {
        // Glovius API endpoints
        ApiKey key = new ApiKey();

        // DNS lookup of the root URL; failures are ignored
        try
        {
            // The result is discarded and any lookup failure is swallowed, so the request below
            // runs either way.
            InetAddress.getByName(key.rootURL());
        }
        catch(Exception e)
        {
        }

        UserCredentials credentials = new UserCredentials();
        String deviceName = Build.MODEL;
        String isTablet = credentials.getIsCurrentDeviceTab();
        // getIsCurrentDeviceTab must return non-null; any value but "true", such as "false" or "",
        // is sent as mobile.
        String deviceType = isTablet.equals("true") ? "tablet" : "mobile";

        // Send a Glovius server request to register the installed device
        RestStringClient client = new RestStringClient(key.installedDevice(), this);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username", credentials.getEmail());
        client.AddParam("devicename", deviceName);
        client.AddParam("devicetype", deviceType);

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
