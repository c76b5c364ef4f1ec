/*
 * Checked exception carrying only a message, thrown by this package's JSON wrappers in place of
 * the org.json exception.
 */
package com.dl.base.json;

/**
 * JSON 解析或取值出错（字段不存在、类型不符、文本不是 JSON）
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
