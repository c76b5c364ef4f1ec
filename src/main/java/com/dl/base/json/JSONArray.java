/*
 * Thin wrapper over org.json.JSONArray that turns the library's exceptions into this package's
 * checked JSONException and rewraps nested objects and arrays as this package's types.
 */
package com.dl.base.json;

/**
 * JSON 数组，解析与生成交给 Android 的 org.json；取出的对象和数组是本包的 JSONObject / JSONArray
 */
public class JSONArray {

	private final org.json.JSONArray json;

	public JSONArray() {
		json = new org.json.JSONArray();
	}

	/**
	 * Package-private, so JSONObject.getJSONArray and wrap can hold an array the library already
	 * produced.
	 */
	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	/** 取第 index 个值，对象和数组包成本包的类；越界时抛 JSONException */
	public Object get(int index) throws JSONException {
		try {
			return JSONObject.wrap(json.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
