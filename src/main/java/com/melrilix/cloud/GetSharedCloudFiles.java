/*
 * Fetches the files shared with a user from the server and turns each JSON row into a
 * GloviusFileItem. getFiles first loads the map of path-plus-name keys to modification times saved
 * by the previous call. It deletes the local .glovius copy of any listed file whose time has
 * changed, then overwrites the saved map with this response's times. Rows whose RowKey contains
 * Dropbox are skipped, and Unconvertable rows are recorded but not returned. A null return means
 * the request or JSON parsing failed, and then the saved map is left as it was.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.SharedFileListAdapter;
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

@SuppressWarnings("deprecation")
public class GetSharedCloudFiles {
	/**
	 * Items are appended across calls on the same instance; GetSharedCloudFilesTask makes a new
	 * instance per run, so each run starts empty. It is set to null on any failure.
	 */
	ArrayList<GloviusFileItem> list = new ArrayList<GloviusFileItem>();

	/**
	 * Returns null when Execute throws, when the response is not a JSON array, or when a row lacks
	 * a field read with getString or getBoolean, because one bad row discards the whole list.
	 */
	public ArrayList<GloviusFileItem> getFiles(String username, String userid, AsyncTask task) {
		ApiKey apiKey = new ApiKey();
		try {
			// The lookup's result is discarded and any exception ignored, so the request below is
			// attempted either way.
			InetAddress.getByName(apiKey.rootURL());
		} catch (Exception ex) {

		}

		RestStringClient client = new RestStringClient(apiKey.sharedFileListURL(), task);
		
		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		client.AddParam("username", username);
		client.AddParam("userid", userid);
		
		// Modification times of the previously listed files; a changed time invalidates the local .glovius copy
		File f;
		// The same file is read here and rewritten at the end, which carries modification times
		// from one listing to the next.
		String path = LocalFolder.internalPath + "/" + "sharedCloudFileList";
		ObjectInputStream oisPrevious = null;
		boolean isPrevExist = false;
		HashMap<String, String> savedModifiedTimes = new HashMap<String, String>();

		if (FileSaver.isFileExists(path)) {
			isPrevExist = true;
			f = new File(path);
			try (FileInputStream fis = new FileInputStream(f)) {
				oisPrevious = new ObjectInputStream(fis);
				// If the read throws, savedModifiedTimes stays an empty map and nothing is
				// invalidated this run; a stored null is covered by the null check below.
				savedModifiedTimes = (HashMap<String, String>) oisPrevious.readObject();

				oisPrevious.close();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Holds only entries from this response. It replaces the saved map only when the whole
		// listing was read.
		HashMap<String, String> modifiedTimes = new HashMap<String, String>();
		try {
			client.Execute();
			{

				String response = client.getResponse();

				try {
					JSONArray jsonarray = new JSONArray(response);
					int count = jsonarray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);

						GloviusFileItem item = new GloviusFileItem();

						String rowKey = jsonobject.getString("RowKey");
						String itemPath = jsonobject.getString("Path");

						String fileName = jsonobject.getString("Filename");
						boolean isUnlocked = jsonobject.getBoolean("IsUnlocked");
						// The key joins path and name with no separator, e.g. path "/a" and name
						// "b.stl" give "/ab.stl".
						String key = itemPath + fileName;

						// Every slash is removed from the path and a comma is placed before the
						// name: path "/docs/x" with "m.stl" gives "docsx,m.stl", and an empty path
						// keeps the bare name.
						String storefileName = fileName;
						if (!itemPath.isEmpty())
							storefileName = itemPath.replace("/", "") + "," + fileName;

						// The skip happens before the time is recorded, so Dropbox rows never
						// enter the saved map.
						if (rowKey.contains("Dropbox"))
							continue;
						if (isPrevExist) {
							if (savedModifiedTimes != null && (savedModifiedTimes.containsKey(key))) {
								// Only files seen in the previous listing whose time has changed
								// lose their local copy, found by the name it was stored under.
								if (!savedModifiedTimes.get(key).equals(jsonobject.getString("OrginalFileModifiedTime"))) {
									File cachedCopy = new File(new LocalFolder().getAppDataFolder() + "/" + storefileName + ".glovius");

									cachedCopy.delete();
								}

							}
						}

						modifiedTimes.put(key, jsonobject.getString("OrginalFileModifiedTime"));
						item.setFileid(rowKey);
						item.setFileName(fileName);
						item.setFileNameToStore(storefileName);
						item.setUnlocked(isUnlocked);
						if (itemPath.isEmpty())
							item.setPath("/");
						else
							item.setPath(itemPath);

						if (!jsonobject.isNull("RootAnalyse")) {
							String analyseString = jsonobject.getString("RootAnalyse");

							item.setAnalyzeData(JsonToObject.jsonToObjAnalyzeData(analyseString));
						} else
							item.setAnalyzeData(null);
						item.setFolder(jsonobject.getBoolean("IsFolder"));

						item.setSharedFile(true);

						item.setSizeInBytes(jsonobject.getString("InputSize"));

						String formatString = jsonobject.getString("ConvertTo");

						// Entries equal to the glovius or json string resources are dropped. An
						// empty ConvertTo leaves the format list unset instead of a list holding
						// the single empty string that split returns.
						List<String> formats = new ArrayList<String>(Arrays.asList(formatString.split(",")));
						List<String> tempFormats = new ArrayList<String>();
						for (int j = 0; j < formats.size(); j++) {
							if (!formats.get(j).equals(FileListClientHolder.getClient().getActivity().getString(R.string.glovius))) {
								if (!formats.get(j).equals(FileListClientHolder.getClient().getActivity().getString(R.string.json)))
									tempFormats.add(formats.get(j));
							}

						}
						if (!formatString.isEmpty())
							item.setFormatList(tempFormats);

						// Submitted and Completed set the type directly; any other status leaves
						// it null for the checks below.
						if (jsonobject.getString("Status").equals("Submitted"))
							item.setType(GloviusFileItem.GloviusFileType.Submitted);

						else if (jsonobject.getString("Status").equals("Completed"))
							item.setType(GloviusFileItem.GloviusFileType.Cloud);
						

						// Order matters: an active download overrides the status type, a local
						// copy overrides that, and an item still untyped falls back to Cloud.
						if (SharedFileListAdapter.downloadingHolders != null && SharedFileListAdapter.downloadingHolders.containsKey(rowKey)) {

							item.setType(GloviusFileItem.GloviusFileType.Downloading);
						}

						// The size is read back through String.valueOf and parsed as a double; a
						// non-numeric value throws, and the outer catch then makes the whole call
						// return null.
						item.setSize(new SizeFormatter().formatSize(Double.parseDouble(String.valueOf(item.getSizeInBytes()))));

						if (item.isLocalFile())
							item.setType(GloviusFileItem.GloviusFileType.Local);

						item.setProgress(0);

						if (item.getType() == null)
							item.setType(GloviusFileItem.GloviusFileType.Cloud);
						
						// Unconvertable rows are already recorded in modifiedTimes but are
						// never listed.
						if(jsonobject.getString("Status").equals("Unconvertable"))
							continue;

						list.add(item);

					}

				} catch (JSONException ex) {

					// Items already added are discarded, and the saved time map is not rewritten.
					list = null;

				}

			}

		} catch (Exception ex) {

			list = null;
		}

		// Only a fully read listing reaches the save below; a failed write is just logged and the
		// list is still returned.
		if (list == null)
			return null;
		FileOutputStream outputStream;
		f = new File(path);
		try {
			outputStream = new FileOutputStream(f);
			ObjectOutputStream os = new ObjectOutputStream(outputStream);
			os.writeObject(modifiedTimes);
			os.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return list;

	}
}
