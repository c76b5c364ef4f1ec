/*
 * Wraps org.json.JSONObject so that callers only see this package's types. Each get method
 * delegates to the library and rethrows its exception as this package's JSONException with the
 * same message. Nested values come back through the static wrap helper, which JSONArray.get also
 * uses. optString is the one accessor that never throws.
 */
package com.dl.base.json;

import java.util.Map;

/**
 * JSON 对象，解析与生成交给 Android 的 org.json；取出的对象和数组是本包的 JSONObject / JSONArray
 */
public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String text) throws JSONException {
		// Null text is rejected here with its own message instead of being passed to the parser.
		if (text == null) {
			throw new JSONException("text is null");
		}
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Raw Map: keys and values go straight to the library's map constructor.
	 */
	public JSONObject(Map map) {
		json = new org.json.JSONObject(map);
	}

	/**
	 * Package-private, so JSONArray and wrap can reuse a library object they already hold.
	 */
	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/** 取值，对象和数组包成本包的类；不存在时抛 JSONException */
	public Object get(String name) throws JSONException {
		try {
			return wrap(json.get(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/** 数字或数字文本（如 "12"）都可取 */
	public int getInt(String name) throws JSONException {
		try {
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String name) throws JSONException {
		try {
			return json.getLong(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/** 不存在时返回 "" */
	public String optString(String name) {
		return json.optString(name);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * Only library objects and arrays are rewrapped. Strings, numbers and booleans come back as
	 * the library stored them; for example, a stored 5 returns as that same Integer.
	 */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}
}
