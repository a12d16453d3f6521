/*
 * Sends a cancellation for the user's named plan to the cancel-plan endpoint and returns the
 * server's response text, or an empty string if the request throws.
 */
package com.melrilix.cloud;

public class InAppPlanCancel {

	public String cancel(String username, String userid, String planName, InAppPlanCancelTask inAppPlanCancelTask) {
		
		ApiKey apiKey = new ApiKey();
		RestStringClient client = new RestStringClient(apiKey.cancelPlan(), inAppPlanCancelTask);
		String result = "";

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		client.AddParam("username", username);
		client.AddParam("userid", userid);
		client.AddParam("plan", planName);
		

		try {

			client.Execute();

			result = client.getResponse();

		} catch (Exception ex) {
			result = "";

		}

		return result;

	}
}
