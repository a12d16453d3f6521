/*
 * Holds one static ViewerClient; getClient returns null until setClient runs.
 */
package com.melrilix.utils;

public class ViewerClientHolder {
	private static ViewerClient client;

	public static void setClient(ViewerClient viewerClient) {
		client = viewerClient;
	}

	public static ViewerClient getClient() {
		return client;
	}
}
