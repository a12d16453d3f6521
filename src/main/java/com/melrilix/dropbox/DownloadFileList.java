/*
 * Fetches a Dropbox folder listing from the REST service and builds one DropboxFileItemRow per
 * JSON entry. A serialized map from file link to modified time is kept in the dropboxFileList file
 * under the internal folder. That map is read first and used to delete local .glovius copies whose
 * original has changed on the server. It is then written back with newly listed links added. Any
 * exception outside the inner handlers returns null. A JSON error partway through returns the rows
 * built so far, or null if parsing failed before the list was created.
 */
package com.melrilix.dropbox;

import android.os.AsyncTask;

import com.melrilix.cloud.ApiKey;
import com.melrilix.cloud.RestStringClient;
import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileList {

	public ArrayList<DropboxFileItemRow> getDropboxFiles(String email,
			String folderPath, AsyncTask task) {

		ApiKey apiKey = new ApiKey();
		try {
			InetAddress.getByName(apiKey.rootURL());
		} catch (Exception e) {
		}

		RestStringClient client = new RestStringClient(
				apiKey.downloadDropboxFileList(), task);
		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		UserCredentials credentials = new UserCredentials();
		credentials.getCurrentLoginSource();
		client.AddParam("service", "Dropbox");
		client.AddParam("username", email);
		// An empty folderPath requests the root "/". A null folderPath throws here, outside any
		// try, so the exception reaches the caller.
		if (!folderPath.isEmpty()) {
			client.AddParam("path", folderPath);
		} else {
			client.AddParam("path", "/");
		}
		String internalDirPath = LocalFolder.internalPath;

		String filePath = internalDirPath + "/dropboxFileList";
		boolean isFileExist = FileSaver.isFileExists(filePath);

		// link -> last known modified time of the supported files
		HashMap<String, String> listedModifiedTimes = new HashMap<String, String>();
		HashMap<String, String> savedModifiedTimes = new HashMap<String, String>();

		// If the read fails, the exception is printed and savedModifiedTimes stays the empty map
		// created above.
		if (isFileExist) {
			File file = new File(filePath);
			try (FileInputStream fis = new FileInputStream(file)) {

				ObjectInputStream ois = new ObjectInputStream(fis);
				savedModifiedTimes = (HashMap) ois.readObject();
				ois.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			savedModifiedTimes = new HashMap<String, String>();
		}

		try {
			client.Execute();
			String fileListJsonString = client.getResponse();
			JSONObject json = null;
			ArrayList<DropboxFileItemRow> fileItemRows = null;

			try {
				json = new JSONObject(fileListJsonString);
				JSONArray files = json.getJSONArray("Files");
				int noOfFiles = files.length();

				fileItemRows = new ArrayList<DropboxFileItemRow>();
				for (int j = 0; j < noOfFiles; j++) {

					JSONObject row = files.getJSONObject(j);
					DropboxFileItemRow r = new DropboxFileItemRow();
					r.setEmail(row.getString("Email"));
					r.setFilename(row.getString("name"));
					String fileLink = row.getString("link");
					r.setFilelink(fileLink);
					r.setFilesize(row.getString("size"));
					r.setModified(row.getString("modified"));
					r.setDir(row.getBoolean("isDir"));
					boolean isSupported = row.getBoolean("isSupported");
					r.setPath(folderPath);

					String status = "Cloud";
					String fileid = null;
					boolean isUnlocked = false;

					// Only entries with a userjob get a status, id and unlock flag. Others stay
					// "Cloud" with a null fileid.
					if (!row.isNull("userjob")) {

						JSONObject userJobObj = row.getJSONObject("userjob");
						String originalFileModifiedTime = userJobObj
								.getString("OrginalFileModifiedTime");
						status = userJobObj.getString("Status");
						isUnlocked = userJobObj.getBoolean("IsUnlocked");
						fileid = userJobObj.getString("RowKey");
						String formatTo = userJobObj.getString("ConvertTo");
						AnalyzeData.Analyse analyzeData = JsonToObject
								.jsonToObjAnalyzeData(userJobObj.getString("RootAnalyse"));
						r.setAnalyzeData(analyzeData);
						// Builds the local copy name, for example fileid "abc" and link "/a/b.prt"
						// give "abc,a,b.prt.glovius". This matches localFileName below and the
						// name DropboxDownloadFileTask saves to.
						String key = fileid + fileLink;
						if (!formatTo.isEmpty()) {
							r.setFormatList(Arrays.asList(formatTo.split(",")));
						}

						// drop the local copy when the original file has changed
						if (savedModifiedTimes.containsKey(fileLink)) {
							String fileModifiedTime = savedModifiedTimes
									.get(fileLink);
							if (!fileModifiedTime
									.equals(originalFileModifiedTime)) {
								String staleCopyPath = LocalFolder
										.getDropboxFolder()
										+ "/"
										+ key.replace("/", ",") + ".glovius";
								File staleCopy = new File(staleCopyPath);
								staleCopy.delete();
								savedModifiedTimes.put(fileLink,originalFileModifiedTime);
							}
						}
					}

					r.setSupported(isSupported);
					r.setUnlocked(isUnlocked);
					// Only supported entries are recorded for saving and given a type. Precedence
					// is: an existing local copy first, then a "Completed" job, otherwise Cloud.
					if (isSupported) {
						listedModifiedTimes.put(fileLink, row.getString("modified"));

						String localFileName = fileid + fileLink.replace("/", ",")
								+ ".glovius";
						r.setFileid(fileid);
						if (r.isLocalFile()) {
							r.setType(DropboxFileItemRow.DropboxFileType.Local);
							r.setLocalFilePath(LocalFolder.getDropboxFolder()
									+ "/" + localFileName);
							r.setFileid(fileid);
						}

						else if (status.equals("Completed")) {
							r.setType(DropboxFileItemRow.DropboxFileType.CloudCompleted);
							r.setFileid(fileid);
						} else {
							r.setType(DropboxFileItemRow.DropboxFileType.Cloud);
							r.setFileid(fileid);
						}
					}

					// A download still in progress in the adapter overrides the type chosen above,
					// even for unsupported entries. It becomes CloudCompleted if the job is done,
					// otherwise Submitted.
					if (DropboxFileListAdapter.downloadingHolders != null
							&& DropboxFileListAdapter.downloadingHolders
									.containsKey(r.getFilelink())) {

						if (status.equals("Completed")) {
							r.setType(DropboxFileItemRow.DropboxFileType.CloudCompleted);
							r.setFileid(fileid);
						} else {
							r.setType(DropboxFileItemRow.DropboxFileType.Submitted);
						}
					}
					fileItemRows.add(r);

				}
			} catch (JSONException e) {
				e.getMessage();
			}

			// The map is written even when JSON parsing failed, and the file is overwritten on
			// each call.
			try {

				File file = new File(filePath);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);

					ObjectOutputStream oos = new ObjectOutputStream(fos);

					// only add links not already stored
					Map<String, String> difference = new HashMap<String, String>(
							listedModifiedTimes);
					difference.keySet().removeAll(savedModifiedTimes.keySet());
					savedModifiedTimes.putAll(difference);

					oos.writeObject(savedModifiedTimes);
					oos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				return null;
			}
			return fileItemRows;

		} catch (Exception ex) {
		}

		return null;
	}

}
