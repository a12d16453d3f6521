package com.melrilix.glovius.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;

/**
 * Asks whether the file named in a "completed" notification should be downloaded. Yes hands the
 * file to the file list, which fetches the cloud list and then downloads and opens the file.
 */
public class ConfirmDownloadDialog {

	public Dialog create(final String fileId, final String fileName) {
		Activity activity = FileListClientHolder.getClient().getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.downloadthisfile, fileName));
		builder.setPositiveButton(activity.getString(R.string.download), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FileListClientHolder.getClient().downloadFileFromNotification(fileId, fileName);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
