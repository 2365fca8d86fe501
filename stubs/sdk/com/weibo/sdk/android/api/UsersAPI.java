package com.weibo.sdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's UsersAPI: show answers with the profile of the account the
 * settings give, whatever uid is asked for.
 *
 * Settings (Java system properties):
 *   teldenex.sina.name         screen_name (default "sina_user")
 *   teldenex.sina.description  description (default "")
 *   teldenex.sina.head         profile_image_url (default "")
 *   teldenex.sina.avatar       avatar_large (default "")
 *   teldenex.sina.gender       gender: m, f or n (default "n")
 *   teldenex.sina.verified     verified: true or false (default false)
 */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		// The service's user object has many more fields, such as followers_count and location;
		// these seven are all a caller gets here.
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", uid);
			jo.put("screen_name", System.getProperty("teldenex.sina.name", "sina_user"));
			jo.put("description", System.getProperty("teldenex.sina.description", ""));
			jo.put("profile_image_url", System.getProperty("teldenex.sina.head", ""));
			jo.put("avatar_large", System.getProperty("teldenex.sina.avatar", ""));
			jo.put("gender", System.getProperty("teldenex.sina.gender", "n"));
			jo.put("verified", Boolean.parseBoolean(System.getProperty("teldenex.sina.verified", "false")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(listener, jo.toString());
	}
}
