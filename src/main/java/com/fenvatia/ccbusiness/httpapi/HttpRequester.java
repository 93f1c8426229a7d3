/*
 * Sends a form-encoded POST and returns the response body as text. Every failure becomes an empty
 * string, so callers only test for emptiness.
 */
package com.fenvatia.ccbusiness.httpapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequester {

	/**
	 * 以表单(UTF-8)方式POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return 响应码为200时返回内容,否则返回空字符串
	 */
	public static String sendPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// A null value is sent as an empty field, so {a=1, b=null} encodes as a=1&b=.
					// URLEncoder also turns spaces into plus signs.
					String value = entry.getValue() == null ? "" : entry.getValue();
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			byte[] data = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known up front, so the body is streamed with a fixed
			// Content-Length instead of being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			is.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return new String(bout.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, releasing the connection after every call.
				conn.disconnect();
			}
		}
		return "";
	}
}
