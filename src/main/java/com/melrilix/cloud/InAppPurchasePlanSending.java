/*
 * Reports a purchased plan and its purchase token for the user to the assign-plan endpoint and
 * returns the server's response text; any exception from the request yields an empty string.
 */
package com.melrilix.cloud;

public class InAppPurchasePlanSending {

	public String send(String username, String userid, String planName, String purchaseToken,
			InAppPurchasePlanSendingTask inAppPurchaseClientTask) {
		
		ApiKey apiKey = new ApiKey();
		RestStringClient client = new RestStringClient(apiKey.assignPlan(), inAppPurchaseClientTask);
		String result = "";

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		client.AddParam("username", username);
		client.AddParam("userid", userid);
		client.AddParam("plan", planName);
		client.AddParam("purchaseTok", purchaseToken);

		try {

			client.Execute();

			result = client.getResponse();

		} catch (Exception ex) {
			result = "";

		}

		return result;

	}
}
