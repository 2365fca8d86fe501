package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent Open SDK's Tencent (QQ sign-in): login signs in at once, with no page
 * shown, as the account the settings give; requestAsync answers "user/get_simple_userinfo" with
 * that account's profile ({"ret":0, "nickname", "gender", "figureurl_qq_1", "figureurl_qq_2",
 * "vip"}) and any other call (e.g. "share/add_share") with success ({"ret":0}). Listeners are
 * told on the main looper, after the call.
 *
 * Settings (Java system properties):
 *   teldenex.qq.openid    open id (default "qq-openid-1")
 *   teldenex.qq.token     access token (default "qq-token-" + open id)
 *   teldenex.qq.expires   token lifetime in seconds (default 7776000, 90 days)
 *   teldenex.qq.nickname  "nickname" (default "qq_user")
 *   teldenex.qq.gender    "gender": 男 or 女 (default 男)
 *   teldenex.qq.figure1   "figureurl_qq_1", small picture url (default "")
 *   teldenex.qq.figure2   "figureurl_qq_2", big picture url (default "")
 *   teldenex.qq.vip       "vip": 0 or 1 (default 0)
 *   teldenex.qq.timeout   true: every requestAsync times out (onSocketTimeoutException) (default false)
 */
public class Tencent {
	private Handler myHandler = new Handler(Looper.getMainLooper());
	private String myAppId;
	private String myOpenId;
	private String myAccessToken;
	// Milliseconds since the epoch
	private long myExpiresTime;

	private Tencent(String appId) {
		myAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		// The scope is not read here, unlike the SDK, which asks the user to grant the permissions
		// it names.
		String openId = System.getProperty("teldenex.qq.openid", "qq-openid-1");
		String token = System.getProperty("teldenex.qq.token", "qq-token-" + openId);
		String expires = System.getProperty("teldenex.qq.expires", "7776000");
		setOpenId(openId);
		setAccessToken(token, expires);
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("openid", openId);
			jo.put("access_token", token);
			jo.put("expires_in", expires);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo);
			}
		});
	}

	public void logout(Context context) {
		myOpenId = null;
		myAccessToken = null;
		myExpiresTime = 0;
	}

	// Nothing to do: no sign-in activity is started
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(myAccessToken) && System.currentTimeMillis() < myExpiresTime;
	}

	public String getAppId() {
		return myAppId;
	}

	public String getOpenId() {
		return myOpenId;
	}

	public String getAccessToken() {
		return myAccessToken;
	}

	// expiresIn: seconds from now, as a decimal string
	public void setAccessToken(String token, String expiresIn) {
		myAccessToken = token;
		myExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		myOpenId = openId;
	}

	// params may be null; httpMethod "GET" or "POST"
	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		// Here params and httpMethod are not read, and graphPath only chooses between the profile
		// answer and a bare {"ret":0}, unlike the SDK, which sends the call to the Open API.
		if (Boolean.getBoolean("teldenex.qq.timeout")) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSocketTimeoutException(new SocketTimeoutException("timed out"), state);
				}
			});
			return;
		}
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			if (graphPath.equals("user/get_simple_userinfo")) {
				jo.put("nickname", System.getProperty("teldenex.qq.nickname", "qq_user"));
				jo.put("gender", System.getProperty("teldenex.qq.gender", "男"));
				jo.put("figureurl_qq_1", System.getProperty("teldenex.qq.figure1", ""));
				jo.put("figureurl_qq_2", System.getProperty("teldenex.qq.figure2", ""));
				jo.put("vip", System.getProperty("teldenex.qq.vip", "0"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo, state);
			}
		});
	}
}
