package com.melrilix.utils;

import com.melrilix.glovius.lib.GloviusFileItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class CollectionUtils {

	/**
	 * The cloud items, followed by the local items whose stored name no cloud item has. A
	 * downloaded cloud file is both, and is listed once, as the cloud item.
	 */
	public static List<GloviusFileItem> mergeLists(ArrayList<GloviusFileItem> localItems, ArrayList<GloviusFileItem> cloudItems) {
		ArrayList<GloviusFileItem> merged = new ArrayList<>(cloudItems);
		HashSet<String> storedNames = new HashSet<>();
		for (GloviusFileItem item : cloudItems) {
			storedNames.add(item.getFileNameToStore());
		}
		for (GloviusFileItem item : localItems) {
			if (!storedNames.contains(item.getFileNameToStore())) {
				merged.add(item);
			}
		}
		return merged;
	}

	/**
	 * Keeps one item per file name. When an original file and its converted copy share a name,
	 * the copy is kept, not the Upload or Unsupported original.
	 */
	public static ArrayList<GloviusFileItem> removeDuplicatesNameFile(ArrayList<GloviusFileItem> items) {
		LinkedHashMap<String, GloviusFileItem> byName = new LinkedHashMap<>();
		for (GloviusFileItem item : items) {
			GloviusFileItem kept = byName.get(item.getFileName());
			if (kept == null || kept.getType() == GloviusFileItem.GloviusFileType.Upload
					|| kept.getType() == GloviusFileItem.GloviusFileType.Unsupported) {
				byName.put(item.getFileName(), item);
			}
		}
		return new ArrayList<>(byName.values());
	}
}
