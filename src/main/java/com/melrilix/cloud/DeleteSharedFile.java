/*
 * Sends a delete request for a shared file to the cloud service and turns the server's text reply
 * into a yes/no result. The request carries the fixed app parameters, the signed-in user's email
 * and id from UserCredentials, and the file id. The calling task is handed to the client with
 * them.
 */
package com.melrilix.cloud;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class DeleteSharedFile {

    public Boolean send(String fId, DeleteSharedFileTask task){
        ApiKey apiKey = new ApiKey();
        // resolve the host up front; lookup failures are ignored
        try {
            InetAddress.getByName(apiKey.rootURL());
        } catch (Exception e) {

        }
        UserCredentials userCredentials = new UserCredentials();
        String userName = userCredentials.getEmail();
        String userId=userCredentials.getId();

        RestStringClient client = new RestStringClient(apiKey.deleteSharedFile(),task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username",userName);
        client.AddParam("userid",userId);
        client.AddParam("fileid",fId);

        try {
            client.Execute();

            // Only a reply equal to "success", ignoring case, counts. Any other text, or an
            // exception while executing or reading the reply, yields false.
            if (client.getResponse().equalsIgnoreCase("success"))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }
}
