/*
 * Holds one static FileListClient, replaced by each setClient call; null until first set.
 */
package com.melrilix.utils;

public class FileListClientHolder {
	private static FileListClient client;

	public static void setClient(FileListClient fileListClient) {
		client = fileListClient;
	}

	public static FileListClient getClient() {
		return client;
	}
}
