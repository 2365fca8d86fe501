package com.weibo.sdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's CommentsAPI: a comment always succeeds; the listener gets
 * the new comment ({"id", "text"}).
 */
public class CommentsAPI extends WeiboAPI {

	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	// id: the status commented on; commentOri: also comment the original of a repost
	public void create(String comment, long id, boolean commentOri, RequestListener listener) {
		JSONObject jo = new JSONObject();
		try {
			// The clock in milliseconds, not a service id; id and commentOri go unused.
			jo.put("id", System.currentTimeMillis());
			jo.put("text", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(listener, jo.toString());
	}
}
