/*
 * Callbacks that background work uses to drive the file list screen: reaching its activity,
 * credentials and sign-in clients, refreshing the file lists, opening the viewer, starting
 * downloads and showing dialogs. Callers get the implementation from FileListClientHolder, so it
 * has to be registered there before any of them runs.
 */
package com.melrilix.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.glovius.lib.GloviusFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented by the file list screen so tasks, adapters and fragments can reach it.
 */
public interface FileListClient {

	AppCompatActivity getActivity();

	UserCredentials getCredentials();

	GoogleSignInClient getGoogleSignInClient();

	CredentialsClient getCredentialClient();

	/**
	 * tag says what changed; in the cloud tests it is a key such as refreshfilelist or the display
	 * name of a file list.
	 */
	void updateUI(String tag, Object object);

	void checkForPermission();

	void switchFragments(String currentList);

	void openViewer(String filePath, String fileName, String storedFileName, String fileId, List<String> fileList,
			boolean isShared, String filetype, boolean isUnlocked);

	void updateCloudFileList(ArrayList<GloviusFileItem> gloviusFileItems, boolean shared);

	void updateDropboxFileList(List<DropboxFileItemRow> fileItemRows);

	void updateSampleFilesList();

	void downloadFile(String source, String fileId, String fileName);

	void downloadFileFromNotification(String fileId, String type);

	void resetData(String action);

	void showAlertDialog(int dialogId);

	void showWindowsAdBanner(String tag);

}
