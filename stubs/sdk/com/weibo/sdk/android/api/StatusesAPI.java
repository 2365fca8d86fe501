/*
 * Sends nothing; lat, lon, file, id and commentOri go unread.
 */
package com.weibo.sdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's StatusesAPI: posting, uploading or reposting a status
 * always succeeds; the listener gets the new status ({"id", "text"}).
 */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		answer(listener, status(content));
	}

	// file: path of the picture sent with the status
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		answer(listener, status(content));
	}

	/**
	 * Only NONE exists here, unlike the SDK's fuller COMMENTS_TYPE.
	 */
	public void repost(long id, String status, COMMENTS_TYPE commentOri, RequestListener listener) {
		answer(listener, status(status));
	}

	private String status(String text) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", System.currentTimeMillis());
			jo.put("text", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
