/*
 * Keeps a single static InAppClient; the last setClient wins, and before it getClient gives null.
 */
package com.melrilix.utils;

public class InAppClientHolder {
	private static InAppClient client;

	public static void setClient(InAppClient inAppClient) {
		client = inAppClient;
	}

	public static InAppClient getClient() {
		return client;
	}
}
