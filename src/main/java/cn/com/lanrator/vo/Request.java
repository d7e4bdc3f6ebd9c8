/*
 * Describes one server call: the context, the endpoint string resource, parameters sorted by key,
 * and the parser for the reply.
 */
package cn.com.lanrator.vo;

import java.util.TreeMap;

import android.content.Context;
import cn.com.lanrator.parser.BaseParser;

/**
 * 服务端请求: requestUrl 为接口名的字符串资源id
 */
public class Request {
	public Context context;
	public int requestUrl;
	public TreeMap<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
}
