package com.melrilix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.CommentData;

import org.json.JSONException;

/**
 * Converts comments and analyze data to and from JSON with Gson. The JSON keys are the field names
 * of CommentData and AnalyzeData; absent keys leave the field null, and null fields are left out.
 * Gson creates the inner classes without an enclosing object. The analyze readers return null
 * for text that is not a JSON object (empty, "null"), which callers take as "no analyze data".
 */
public class JsonToObject {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public static CommentData jsonToObj(String json) throws JSONException {
		CommentData data = fromJson(json, CommentData.class);
		if (data == null) {
			throw new JSONException("Not a comment: " + json);
		}
		return data;
	}

	public static String objToJson(CommentData data) {
		try {
			return GSON.toJson(data);
		} catch (IllegalArgumentException e) {
			// Only non-finite floats are refused.
			e.printStackTrace();
			return null;
		}
	}

	public static AnalyzeData jsonToObjAnalyze(String json) {
		return fromJson(json, AnalyzeData.class);
	}

	public static AnalyzeData.Analyse jsonToObjAnalyzeData(String json) {
		return fromJson(json, AnalyzeData.Analyse.class);
	}

	public static String objToJsonAnalyze(AnalyzeData data) {
		return GSON.toJson(data);
	}

	private static <T> T fromJson(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
