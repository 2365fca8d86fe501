/*
 * Sends name-value pairs as a URL-encoded form POST and returns the reply text. NetUtil opens the
 * connection and reads the body only for a 200 answer.
 */
package com.teldenex.func;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form POST to the server scripts.
 */
public class HttpGetPost {
	private static final String TAG = "HttpGetPost";

	public HttpGetPost() {

	}

	/**
	 * application/x-www-form-urlencoded POST in UTF-8; a null value is sent empty. Returns the
	 * body or null.
	 */
	public String postHttpData(String url, List<NameValuePair> params) {
		String strRet = null;
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.size(); i++)
			{
				NameValuePair pair = params.get(i);
				if (sb.length() > 0)
					sb.append("&");
				// URLEncoder turns spaces into '+' and escapes reserved characters. For example,
				// "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append("=");
				if (pair.getValue() != null)
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] data = sb.toString().getBytes("UTF-8");

			conn = NetUtil.Open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			// The body must be fully written before Answer, because reading the response code
			// sends the request.
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			strRet = NetUtil.Answer(conn);
		} catch (Exception e) {
			Log.e(TAG, "postHttpData:" + e.getMessage());
			strRet = null;
		} finally {
			// The connection is released on success and failure alike. Any error gives null, the
			// same result as a non-200 reply.
			if (conn != null)
				conn.disconnect();
		}
		return strRet;
	}
}
