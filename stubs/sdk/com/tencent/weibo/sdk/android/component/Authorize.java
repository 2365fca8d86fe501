package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * Stand-in for the Tencent Weibo SDK's Authorize activity (the sign-in page): shows nothing,
 * signs in at once as the account the settings give, writes the sign-in into the SDK store
 * (api.util.Util: ACCESS_TOKEN, EXPIRES_IN, OPEN_ID, OPEN_KEY, REFRESH_TOKEN, NAME, NICK
 * URL-encoded, CLIENT_ID, AUTHORIZETIME in seconds) and finishes with RESULT_OK.
 *
 * Settings (Java system properties):
 *   teldenex.qqweibo.openid   open id (default "qqweibo-openid-1")
 *   teldenex.qqweibo.token    access token (default "qqweibo-token-" + open id)
 *   teldenex.qqweibo.expires  token lifetime in seconds (default 2592000, 30 days)
 *   teldenex.qqweibo.openkey  open key (default "")
 *   teldenex.qqweibo.name     account name (default "qqweibo_user")
 *   teldenex.qqweibo.nick     nick (default "qqweibo_user")
 * (the same settings api.UserAPI answers with)
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String openID = System.getProperty("teldenex.qqweibo.openid", "qqweibo-openid-1");
		String nick = System.getProperty("teldenex.qqweibo.nick", "qqweibo_user");
		try {
			nick = URLEncoder.encode(nick, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Util.saveSharePersistent(this, "ACCESS_TOKEN", System.getProperty("teldenex.qqweibo.token", "qqweibo-token-" + openID));
		Util.saveSharePersistent(this, "EXPIRES_IN", System.getProperty("teldenex.qqweibo.expires", "2592000"));
		Util.saveSharePersistent(this, "OPEN_ID", openID);
		Util.saveSharePersistent(this, "OPEN_KEY", System.getProperty("teldenex.qqweibo.openkey", ""));
		Util.saveSharePersistent(this, "REFRESH_TOKEN", "");
		Util.saveSharePersistent(this, "NAME", System.getProperty("teldenex.qqweibo.name", "qqweibo_user"));
		Util.saveSharePersistent(this, "NICK", nick);
		Util.saveSharePersistent(this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
		setResult(RESULT_OK);
		finish();
	}
}
