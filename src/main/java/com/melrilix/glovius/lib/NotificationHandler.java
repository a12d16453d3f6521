/*
 * Reads a file id and name from a notification bundle. If the id is non-empty and not the text
 * "null", it shows a dialog offering the download.
 */
package com.melrilix.glovius.lib;

import android.os.Bundle;

public class NotificationHandler {

	public NotificationHandler() {
	}

	public void handleNotification(Bundle data) {
		data.getString("type");
		String fileid = data.getString("fileId");
		String name = data.getString("fileName");
		if(fileid !=null && !fileid.equals("null") && !fileid.equals("")){
			//need to launch a pop-up to provide actions
		
			new ConfirmDownloadDialog().create(fileid, name).show();

		}
	}
}
