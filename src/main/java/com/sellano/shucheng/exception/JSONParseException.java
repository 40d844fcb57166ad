package com.sellano.shucheng.exception;

import org.json.JSONException;

/**
 * JSON 解析失败；ApiClient 的调用方把它当作 ShuchengException 处理。
 */
public class JSONParseException extends ShuchengException {

	private static final long serialVersionUID = 1L;

	public JSONParseException(JSONException e) {
		super(e);
	}
}
