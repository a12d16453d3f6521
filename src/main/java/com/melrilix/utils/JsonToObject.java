package com.melrilix.utils;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.CommentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts comments and analyze data to and from JSON. The JSON keys are the field names of
 * CommentData and AnalyzeData; absent keys leave the field null. The analyze readers return null
 * for text that is not a JSON object (empty, "null"), which callers take as "no analyze data".
 */
public class JsonToObject {

	public static CommentData jsonToObj(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		CommentData data = new CommentData();

		JSONObject authorObj = obj.optJSONObject("author");
		if (authorObj != null) {
			CommentData.Author author = data.new Author();
			author.setCanDelete(authorObj.optBoolean("canDelete"));
			author.setCanEdit(authorObj.optBoolean("canEdit"));
			author.setEmail(optString(authorObj, "email"));
			author.setId(optString(authorObj, "id"));
			author.setName(optString(authorObj, "name"));
			data.setAuthor(author);
		}

		JSONObject contentObj = obj.optJSONObject("commentcontent");
		if (contentObj != null) {
			CommentData.Commentcontent content = data.new Commentcontent();
			content.setCommentType(optString(contentObj, "commentType"));
			content.setContent(optString(contentObj, "content"));
			content.setId(optString(contentObj, "id"));
			content.setPublishedTime(optString(contentObj, "publishedTime"));
			content.setUpdatedTime(optString(contentObj, "updatedTime"));

			JSONObject viewportObj = contentObj.optJSONObject("viewport");
			if (viewportObj != null) {
				CommentData.Viewport viewport = data.new Viewport();
				viewport.setEye(toFloatArray(viewportObj.optJSONArray("eye")));
				viewport.setTarget(toFloatArray(viewportObj.optJSONArray("target")));
				viewport.setUp(toFloatArray(viewportObj.optJSONArray("up")));
				viewport.setZoom((float) viewportObj.optDouble("zoom", 0));
				content.setViewport(viewport);
			}

			JSONObject objectsObj = contentObj.optJSONObject("objects");
			if (objectsObj != null) {
				CommentData.Objects objects = data.new Objects();
				JSONObject colorObj = objectsObj.optJSONObject("nodecolor");
				if (colorObj != null) {
					LinkedHashMap<String, Integer> nodeColor = new LinkedHashMap<>();
					for (Iterator<String> keys = colorObj.keys(); keys.hasNext(); ) {
						String key = keys.next();
						nodeColor.put(key, colorObj.getInt(key));
					}
					objects.setNodecolor(nodeColor);
				}
				JSONObject transformObj = objectsObj.optJSONObject("nodetransform");
				if (transformObj != null) {
					LinkedHashMap<String, float[]> nodeTransform = new LinkedHashMap<>();
					for (Iterator<String> keys = transformObj.keys(); keys.hasNext(); ) {
						String key = keys.next();
						nodeTransform.put(key, toFloatArray(transformObj.getJSONArray(key)));
					}
					objects.setNodetransform(nodeTransform);
				}
				objects.setTransparent(toIntArray(objectsObj.optJSONArray("transparent")));
				objects.setHidden(toIntArray(objectsObj.optJSONArray("hidden")));
				content.setObjects(objects);
			}
			data.setCommentcontent(content);
		}

		JSONObject fileObj = obj.optJSONObject("file");
		if (fileObj != null) {
			CommentData.File file = data.new File();
			file.setId(optString(fileObj, "id"));
			file.setName(optString(fileObj, "name"));
			data.setFile(file);
		}

		JSONObject actionObj = obj.optJSONObject("action");
		if (actionObj != null) {
			CommentData.Action action = data.new Action();
			action.setType(optString(actionObj, "type"));
			action.setValue(optString(actionObj, "value"));
			data.setAction(action);
		}

		data.setSource(optString(obj, "source"));
		data.setThumbnail(optString(obj, "thumbnail"));
		return data;
	}

	public static String objToJson(CommentData data) {
		try {
			JSONObject obj = new JSONObject();
			if (data.getAuthor() != null) {
				CommentData.Author author = data.getAuthor();
				JSONObject authorObj = new JSONObject();
				authorObj.put("canDelete", author.isCanDelete());
				authorObj.put("canEdit", author.isCanEdit());
				authorObj.putOpt("email", author.getEmail());
				authorObj.putOpt("id", author.getId());
				authorObj.putOpt("name", author.getName());
				obj.put("author", authorObj);
			}
			if (data.getCommentcontent() != null) {
				CommentData.Commentcontent content = data.getCommentcontent();
				JSONObject contentObj = new JSONObject();
				contentObj.putOpt("commentType", content.getCommentType());
				contentObj.putOpt("content", content.getContent());
				contentObj.putOpt("id", content.getId());
				contentObj.putOpt("publishedTime", content.getPublishedTime());
				contentObj.putOpt("updatedTime", content.getUpdatedTime());
				if (content.getViewport() != null) {
					CommentData.Viewport viewport = content.getViewport();
					JSONObject viewportObj = new JSONObject();
					viewportObj.putOpt("eye", toJsonArray(viewport.getEye()));
					viewportObj.putOpt("target", toJsonArray(viewport.getTarget()));
					viewportObj.putOpt("up", toJsonArray(viewport.getUp()));
					viewportObj.put("zoom", (double) viewport.getZoom());
					contentObj.put("viewport", viewportObj);
				}
				if (content.getObjects() != null) {
					CommentData.Objects objects = content.getObjects();
					JSONObject objectsObj = new JSONObject();
					if (objects.getNodecolor() != null) {
						objectsObj.put("nodecolor", new JSONObject(objects.getNodecolor()));
					}
					if (objects.getNodetransform() != null) {
						JSONObject transformObj = new JSONObject();
						for (Map.Entry<String, float[]> entry : objects.getNodetransform().entrySet()) {
							transformObj.put(entry.getKey(), toJsonArray(entry.getValue()));
						}
						objectsObj.put("nodetransform", transformObj);
					}
					objectsObj.putOpt("transparent", toJsonArray(objects.getTransparent()));
					objectsObj.putOpt("hidden", toJsonArray(objects.getHidden()));
					contentObj.put("objects", objectsObj);
				}
				obj.put("commentcontent", contentObj);
			}
			if (data.getFile() != null) {
				JSONObject fileObj = new JSONObject();
				fileObj.putOpt("id", data.getFile().getId());
				fileObj.putOpt("name", data.getFile().getName());
				obj.put("file", fileObj);
			}
			if (data.getAction() != null) {
				JSONObject actionObj = new JSONObject();
				actionObj.putOpt("type", data.getAction().getType());
				actionObj.putOpt("value", data.getAction().getValue());
				obj.put("action", actionObj);
			}
			obj.putOpt("source", data.getSource());
			obj.putOpt("thumbnail", data.getThumbnail());
			return obj.toString();
		} catch (JSONException e) {
			// Only non-finite floats are refused.
			e.printStackTrace();
			return null;
		}
	}

	public static AnalyzeData jsonToObjAnalyze(String json) {
		JSONObject obj = toJsonObject(json);
		if (obj == null) {
			return null;
		}
		AnalyzeData data = new AnalyzeData();
		JSONObject featureObj = obj.optJSONObject("feature");
		if (featureObj != null) {
			AnalyzeData.Feature feature = data.new Feature();
			JSONArray analyseArray = featureObj.optJSONArray("Analyse");
			if (analyseArray != null) {
				ArrayList<AnalyzeData.Analyse> analyseList = new ArrayList<>();
				for (int i = 0; i < analyseArray.length(); i++) {
					JSONObject analyseObj = analyseArray.optJSONObject(i);
					analyseList.add(analyseObj == null ? null : toAnalyse(data, analyseObj));
				}
				feature.setAnalyse(analyseList);
			}
			data.setFeature(feature);
		}
		return data;
	}

	public static AnalyzeData.Analyse jsonToObjAnalyzeData(String json) {
		JSONObject obj = toJsonObject(json);
		if (obj == null) {
			return null;
		}
		return toAnalyse(new AnalyzeData(), obj);
	}

	public static String objToJsonAnalyze(AnalyzeData data) {
		try {
			JSONObject obj = new JSONObject();
			if (data.getFeature() != null) {
				JSONObject featureObj = new JSONObject();
				if (data.getFeature().getAnalyse() != null) {
					JSONArray analyseArray = new JSONArray();
					for (AnalyzeData.Analyse analyse : data.getFeature().getAnalyse()) {
						analyseArray.put(analyse == null ? JSONObject.NULL : toJson(analyse));
					}
					featureObj.put("Analyse", analyseArray);
				}
				obj.put("feature", featureObj);
			}
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static AnalyzeData.Analyse toAnalyse(AnalyzeData data, JSONObject obj) {
		AnalyzeData.Analyse analyse = data.new Analyse();
		analyse.setNODENAME(optString(obj, "NODENAME"));
		analyse.setBOM(toMap(obj.optJSONObject("BOM")));
		analyse.setATTRIBUTES(toMap(obj.optJSONObject("ATTRIBUTES")));
		analyse.setDIMENSIONS(toMap(obj.optJSONObject("DIMENSIONS")));
		JSONObject holeTableObj = obj.optJSONObject("HOLETABLE");
		if (holeTableObj != null) {
			AnalyzeData.HOLETABLE holeTable = data.new HOLETABLE();
			JSONArray quantityArray = holeTableObj.optJSONArray("HoleQuantity");
			if (quantityArray != null) {
				ArrayList<AnalyzeData.HoleQuantity> quantities = new ArrayList<>();
				for (int i = 0; i < quantityArray.length(); i++) {
					JSONObject quantityObj = quantityArray.optJSONObject(i);
					if (quantityObj == null) {
						quantities.add(null);
						continue;
					}
					AnalyzeData.HoleQuantity quantity = data.new HoleQuantity();
					quantity.setName(optString(quantityObj, "Name"));
					quantity.setQuantity(optString(quantityObj, "Quantity"));
					JSONArray holesArray = quantityObj.optJSONArray("Holes");
					if (holesArray != null) {
						ArrayList<LinkedHashMap<String, String>> holes = new ArrayList<>();
						for (int h = 0; h < holesArray.length(); h++) {
							holes.add(toMap(holesArray.optJSONObject(h)));
						}
						quantity.setHoles(holes);
					}
					quantities.add(quantity);
				}
				holeTable.setHoleQuantity(quantities);
			}
			analyse.setHOLETABLE(holeTable);
		}
		return analyse;
	}

	private static JSONObject toJson(AnalyzeData.Analyse analyse) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.putOpt("NODENAME", analyse.getNODENAME());
		if (analyse.getBOM() != null) obj.put("BOM", new JSONObject(analyse.getBOM()));
		if (analyse.getATTRIBUTES() != null) obj.put("ATTRIBUTES", new JSONObject(analyse.getATTRIBUTES()));
		if (analyse.getDIMENSIONS() != null) obj.put("DIMENSIONS", new JSONObject(analyse.getDIMENSIONS()));
		if (analyse.getHOLETABLE() != null) {
			JSONObject holeTableObj = new JSONObject();
			if (analyse.getHOLETABLE().getHoleQuantity() != null) {
				JSONArray quantityArray = new JSONArray();
				for (AnalyzeData.HoleQuantity quantity : analyse.getHOLETABLE().getHoleQuantity()) {
					if (quantity == null) {
						quantityArray.put(JSONObject.NULL);
						continue;
					}
					JSONObject quantityObj = new JSONObject();
					quantityObj.putOpt("Name", quantity.getName());
					quantityObj.putOpt("Quantity", quantity.getQuantity());
					if (quantity.getHoles() != null) {
						JSONArray holesArray = new JSONArray();
						for (LinkedHashMap<String, String> hole : quantity.getHoles()) {
							holesArray.put(hole == null ? JSONObject.NULL : new JSONObject(hole));
						}
						quantityObj.put("Holes", holesArray);
					}
					quantityArray.put(quantityObj);
				}
				holeTableObj.put("HoleQuantity", quantityArray);
			}
			obj.put("HOLETABLE", holeTableObj);
		}
		return obj;
	}

	private static JSONObject toJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			Object value = new org.json.JSONTokener(json).nextValue();
			return value instanceof JSONObject ? (JSONObject) value : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Keeps the key order of the JSON text; numbers and booleans become their text.
	 */
	private static LinkedHashMap<String, String> toMap(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, optString(obj, key));
		}
		return map;
	}

	private static String optString(JSONObject obj, String key) {
		return obj.isNull(key) ? null : obj.optString(key);
	}

	private static float[] toFloatArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		float[] values = new float[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = (float) array.optDouble(i);
		}
		return values;
	}

	private static int[] toIntArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optInt(i);
		}
		return values;
	}

	private static JSONArray toJsonArray(float[] values) throws JSONException {
		if (values == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (float value : values) {
			array.put((double) value);
		}
		return array;
	}

	private static JSONArray toJsonArray(int[] values) {
		if (values == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (int value : values) {
			array.put(value);
		}
		return array;
	}
}
