/*
 * Sends one Request to the server as a synchronous form-encoded POST. It hands the parsed reply,
 * HTTP status and message to the caller's DataCallback on the calling thread, then returns the
 * status. The URL is the host string resource joined with the request's own URL resource, and the
 * body is built from requestDataMap. Only a 200 reply is read and passed to the request's
 * jsonParser.
 */
package cn.com.lanrator.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 与服务器(SOA)交互的工具类。请求在调用线程中同步完成, 返回前回调 processData。
 */
public class SOAServiceUtils {

	/**
	 * Receives the outcome once per getDataFromServer call, on the same thread that made the
	 * request.
	 */
	public interface DataCallback<T> {
		/**
		 * @param result 解析结果, 网络异常或解析失败时为 null
		 * @param status HTTP 状态, -1 表示网络异常
		 * @param info 说明信息
		 */
		void processData(T result, int status, String info);
	}

	/**
	 * 以表单(UTF-8)方式 POST requestDataMap 到 服务器地址 + 方法名, 用 jsonParser 解析返回内容
	 */
	@SuppressWarnings("unchecked")
	public <T> int getDataFromServer(Request request, DataCallback<T> callback) {
		// result stays null for any status other than 200, so callers see null both on network
		// errors and on non-OK replies.
		T result = null;
		int status;
		String info;
		try {
			Context context = request.context;
			URL url = new URL(context.getString(R.string.imm_app_host)
					+ context.getString(request.requestUrl));
			// Example: entries a=1 and b="x y" give a=1&b=x+y; pairs follow the map's iteration
			// order.
			StringBuilder params = new StringBuilder();
			if (request.requestDataMap != null) {
				for (Map.Entry<String, String> entry : request.requestDataMap.entrySet()) {
					if (params.length() > 0) {
						params.append('&');
					}
					// 值为 null 时按空串提交
					params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written and closed before getResponseCode, which completes the request
			// and waits for the reply.
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			info = conn.getResponseMessage();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
				// The whole body is decoded as UTF-8 before parsing; the cast to T is unchecked.
				result = (T) request.jsonParser.parseJSON(body.toString("UTF-8"));
			}
			conn.disconnect();
		} catch (Exception e) {
			// -1 表示网络异常
			result = null;
			// Any exception from building the URL, I/O or parsing ends here, so a failure after a
			// response code was read still reports -1.
			status = -1;
			info = e.toString();
		}
		// Reached on both success and failure, so the callback fires once before the status is
		// returned.
		callback.processData(result, status, info);
		return status;
	}
}
