package com.miveto.sdk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/* JSON utils */
public class ASVJSONUtils {
	
	/**
	 * Utility method for getting values and their keys from a JSON string
	 * @param jsonString JSON text to parse
	 * @return map of keys to values, or null if the string is null or empty
	 * @throws JSONException
	 */
	public static Map<String, String> getJsonValues(String jsonString) throws JSONException {
		
		Map<String, String> map = null;
		if(!ASVUtils.isNullOrEmpty(jsonString)) {
			Map<String, String> temp = new HashMap<String, String>();
			// The cast assumes the top-level value is a JSON object. Any other top-level value,
			// such as an array, throws ClassCastException.
			JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
			if(object != null) {
				Iterator<?> itr = object.keys();
				while(itr.hasNext()) {
					String element = (String)itr.next();
					// check for child json objects
					if(object.get(element) instanceof JSONObject) {
						JSONObject childObject = (JSONObject)object.get(element);
						// Nested values are merged into one flat map, and the keys of the
						// enclosing objects are dropped. A nested key with the same name replaces
						// an earlier entry.
						temp.putAll(getMapFromChildNodes(childObject));
					} else {
						// Non-object values, arrays included, are stored as their toString text.
						temp.put(element, object.get(element).toString());
					}
				}
			}
			map = temp;
		}
		return map;
	}
		
	/**
	 * Utility method to get a map from key and value pair from json object
	 * @param obj JSON object to read
	 * @return Map
	 * @throws JSONException 
	 */
	public static Map<String, String> getMap(JSONObject obj) throws JSONException {
		
		Map<String, String> m = new HashMap<String, String>();
		Iterator<?> itr = obj.keys();
		while(itr.hasNext()) {
			String key = (String)itr.next();
			m.put(key, obj.get(key).toString());
		}
		return m;
	}

	/**
	 * Utility method to get map values for keys in json string
	 * 
	 * @param childObject JSON object whose nested values are flattened
	 * @return map of keys to values
	 * @throws JSONException 
	 */
	public static Map<String, String> getMapFromChildNodes(JSONObject childObject) throws JSONException {
		
		// Flattening goes three object levels down; anything deeper stays JSON text.
		// {"a":{"b":{"c":{"d":{"e":1}}}}} through getJsonValues yields only d -> {"e":1}.
		Map<String, String> childMap = new HashMap<String, String>();
		Iterator<?> itr_fir = childObject.keys();
		while(itr_fir.hasNext()) {
			String key_fir = (String)itr_fir.next();
			
			// check for second level json objects
			if(childObject.get(key_fir) instanceof JSONObject) {
				JSONObject obj = (JSONObject)childObject.get(key_fir);
				Iterator<?> itr_sec = obj.keys();
				while(itr_sec.hasNext()) {
					String key2 = (String)itr_sec.next();
					
					// check for third level json objects
					if(obj.get(key2) instanceof JSONObject) {
						JSONObject obj1 = (JSONObject)obj.get(key2);
						Map<String, String> map = getMap(obj1);
						childMap.putAll(map);
					} else {
						childMap.put(key2, obj.get(key2).toString());
					}
				}
			} else {
				childMap.put(key_fir, childObject.get(key_fir).toString());
			}
		}
		return childMap;
	}
}
