package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Stand-in for the Tencent Weibo SDK's UserAPI: getUserInfo answers, on the main looper, with
 * the profile of the account the settings give: {"data":{"nick", "introduction", "head", "sex",
 * "isvip", "name", "openid"}}.
 *
 * Settings (Java system properties):
 *   teldenex.qqweibo.name          account name, "name" (default "qqweibo_user")
 *   teldenex.qqweibo.nick          "nick" (default "qqweibo_user")
 *   teldenex.qqweibo.introduction  "introduction" (default "")
 *   teldenex.qqweibo.head          "head", picture url (default "")
 *   teldenex.qqweibo.sex           "sex" (default "0")
 *   teldenex.qqweibo.isvip         "isvip", a number (default 0); any other text is answered
 *                                  as it is, a reply the app can't read as a number
 *   teldenex.qqweibo.openid        "openid" (default "qqweibo-openid-1")
 */
public class UserAPI {
	public UserAPI(AccountModel account) {
	}

	// format "json"; target and resultType are not used
	public void getUserInfo(Context context, String format, final HttpCallback callback, Class<?> target, int resultType) {
		JSONObject data = new JSONObject();
		final JSONObject jo = new JSONObject();
		try {
			data.put("nick", System.getProperty("teldenex.qqweibo.nick", "qqweibo_user"));
			data.put("introduction", System.getProperty("teldenex.qqweibo.introduction", ""));
			data.put("head", System.getProperty("teldenex.qqweibo.head", ""));
			data.put("sex", System.getProperty("teldenex.qqweibo.sex", "0"));
			String isvip = System.getProperty("teldenex.qqweibo.isvip", "0");
			data.put("isvip", isvip.matches("[0-9]+") ? (Object) Integer.parseInt(isvip) : isvip);
			data.put("name", System.getProperty("teldenex.qqweibo.name", "qqweibo_user"));
			data.put("openid", System.getProperty("teldenex.qqweibo.openid", "qqweibo-openid-1"));
			jo.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(jo));
			}
		});
	}
}
