/*
 * Fetches the user's cloud file list, turns each JSON entry into a file item, and keeps a cached
 * map from stored file name to the server's original modified time. Before the request, it reads
 * the previous map from the internal folder. For each entry whose time has changed, it deletes the
 * local cached copy. Some entries are skipped by id, path, name or extension, and entries with
 * status "Unconvertable" are left out of the list. On success the new map replaces the cache and
 * the list is returned; any failure returns null.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.SizeFormatter;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCloudFiles {
	/**
	 * This list is filled across the loop and set to null on any failure, which is the signal to
	 * return null.
	 */
	ArrayList<GloviusFileItem> list = new ArrayList<GloviusFileItem>();

	public ArrayList<GloviusFileItem> getFiles(String email, String id, AsyncTask task) {
		ApiKey apikey = new ApiKey();
		try {
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception e) {

		}

		RestStringClient client = new RestStringClient(apikey.fileListURL(),task);

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");
		client.AddParam("username", email);
		client.AddParam("userid", id);
		String path = LocalFolder.internalPath;
		String cloudFileListPath = path + "/cloudFileList";

		// Reading the cache is best effort. If the file is missing, unreadable or of the wrong
		// type, savedModifiedTimes stays null and no cached copy is deleted this run.
		boolean cacheExists = FileSaver.isFileExists(cloudFileListPath);
		HashMap<String, String> modifiedTimes = new HashMap<String, String>();
		HashMap<String, String> savedModifiedTimes = null;
		if (cacheExists) {
			File cloudFileList = new File(cloudFileListPath);

			try (FileInputStream cloudFiles = new FileInputStream(cloudFileList)) {

				ObjectInputStream is = new ObjectInputStream(cloudFiles);
				savedModifiedTimes = (HashMap<String, String>) is.readObject();
				is.close();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			client.Execute();
			String response = client.getResponse();
			try {
				final JSONArray responseArray = new JSONArray(response);

				for (int i = 0; i < responseArray.length(); i++) {
					final JSONObject object = responseArray.getJSONObject(i);
					String fileid = object.getString("RowKey");
					String filepath = object.getString("Path");
					String filename = object.getString("Filename");
					boolean isUnlocked = object.getBoolean("IsUnlocked");
					String extension = "";

					int lastIndexOf = filename.lastIndexOf(".");
					if (lastIndexOf != -1) {
						// The extension keeps its dot, so "part.step" gives ".step". A name
						// without a dot keeps an empty extension.
						extension = filename.substring(lastIndexOf, filename.length());
					}

					if (fileid.contains("Dropbox") || filepath.contains("Shared") || filename.equalsIgnoreCase("Shared")||extension.equalsIgnoreCase(".dwg")) {
						continue;
					}
					String fileNameToStore;
					// Sample files are keyed by name alone and all others by id plus name. For
					// example, id "a1" with name "x.stp" gives "a1x.stp". This key also names the
					// cached copy file.
					if (!fileid.contains("sample")) {
						fileNameToStore = fileid + filename;
					} else {
						fileNameToStore = filename;
					}
					
					GloviusFileItem glfileitem = new GloviusFileItem();
					if (!fileid.contains("sample")) {
						if (savedModifiedTimes != null && savedModifiedTimes.containsKey(fileNameToStore)) {
							// Drop the cached copy when the original file changed on the server
							if (!savedModifiedTimes.get(fileNameToStore).equals(object.getString("OrginalFileModifiedTime"))) {
								// The cached copy sits in the app data folder, named as the stored
								// name with a fixed suffix added.
								String cacheFilePath = new LocalFolder().getAppDataFolder() + "/" + fileNameToStore + ".glovius";
								File file = new File(cacheFilePath);
								file.delete();

							}
						}
					}
					// Times are recorded for every entry that gets this far, including
					// unconvertable ones. So the saved map mirrors the server list, not the
					// returned list.
					modifiedTimes.put(fileNameToStore,object.getString("OrginalFileModifiedTime"));
					glfileitem.setFileid(fileid);
					glfileitem.setFileName(filename);
					glfileitem.setFileExtension(extension);
					glfileitem.setFileNameToStore(fileNameToStore);
					glfileitem.setUnlocked(isUnlocked);
					if(filepath.isEmpty())
					{
						glfileitem.setPath("/");
					}
					else
					{
						glfileitem.setPath(filepath);
					}
					glfileitem.setAnalyzeData(JsonToObject.jsonToObjAnalyzeData(object
							.getString("RootAnalyze")));
					glfileitem.setFolder(object.getBoolean("IsFolder"));
					glfileitem.setSizeInBytes(object.getString("InputSize"));
					glfileitem.setSharedFile(false);
					String formats = object.getString("ConvertTo");
					// Splitting an empty string on "," gives one empty item, which passes the
					// filter below. The isEmpty check afterward keeps that item from being set.
					List<String> items  = Arrays.asList(formats.split(","));
					List<String> formatlist = new ArrayList<String>();
					
					for(int j =0;j<items.size();j++)
					{
						if(!items.get(j).equals(FileListClientHolder.getClient().getActivity().getString(R.string.glovius))&&!items.get(j).equals(FileListClientHolder.getClient().getActivity().getString(R.string.json)))
						{
							formatlist.add(items.get(j));
						}
					}
					
					if(!formats.isEmpty())
					{
						glfileitem.setFormatList(formatlist);
					}
					
					// A file that is still downloading is marked as such. A "Submitted" or
					// "Completed" status below overrides that mark, and the local-file check after
					// it overrides both.
					if (GloviusFilelistAdapter.downloadingHolders!=null&&GloviusFilelistAdapter.downloadingHolders.containsKey(fileid)) {
							glfileitem.setType(GloviusFileItem.GloviusFileType.Downloading);
					}
					if (object.getString("Status").equals("Submitted")) {
						glfileitem.setType(GloviusFileItem.GloviusFileType.Submitted);
					} else if(object.getString("Status").equals("Completed"))
					{
						glfileitem.setType(GloviusFileItem.GloviusFileType.Cloud);
					}

					// InputSize must parse as a number. Otherwise a NumberFormatException reaches
					// the outer catch and the whole list becomes null.
					glfileitem.setSize(new SizeFormatter().formatSize(Double.parseDouble(String
							.valueOf(glfileitem.getSizeInBytes()))));
					if (glfileitem.isLocalFile()) {
						glfileitem.setType(GloviusFileItem.GloviusFileType.Local);
					}
					glfileitem.setProgress(0);
					// Any entry not given a type by the checks above falls back to Cloud.
					if(glfileitem.getType()==null)
					{
						glfileitem.setType(GloviusFileItem.GloviusFileType.Cloud);
					}
					if(!object.getString("Status").equals("Unconvertable"))
					{
						list.add(glfileitem);
					}
				}

			} catch (JSONException e) {
				try {
					list = null;
				} catch (Exception e2) {

				}
			}
		} catch (Exception e) {
			try {
				list = null;
			} catch (Exception e2) {

			}
		}

		// After a failure the cache keeps the previous times, so every file is compared next time.
		if (list == null)
			return null;
		// The cache is written only after a full successful parse. If the write fails, the error
		// is printed and the list is still returned.
		File cloudFileList = new File(cloudFileListPath);
		try {
			FileOutputStream out = new FileOutputStream(cloudFileList);
			ObjectOutputStream cloudFiles = new ObjectOutputStream(out);
			cloudFiles.writeObject(modifiedTimes);
			cloudFiles.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
