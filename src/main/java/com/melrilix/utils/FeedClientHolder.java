/*
 * Holds one static FeedClient; getClient returns null until setClient stores one.
 */
package com.melrilix.utils;

public class FeedClientHolder {
	private static FeedClient client;

	public static void setClient(FeedClient feedClient) {
		client = feedClient;
	}

	public static FeedClient getClient() {
		return client;
	}
}
