/*
 * Common contract for turning a server JSON response string into a typed result; malformed JSON
 * surfaces as JSONException.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;

/**
 * 服务端返回的 json 解析
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String json) throws JSONException;

}
