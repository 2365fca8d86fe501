package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent Weibo SDK's AuthHelper (sign-in through the Tencent Weibo app): unless
 * the setting below says that app is there, auth tells the registered listener
 * onWeiBoNotInstalled, on the main looper; the caller then signs in through component.Authorize.
 * When it is there, auth passes at once (onAuthPassed, on the main looper) as the account the
 * settings give.
 *
 * Settings (Java system properties):
 *   teldenex.qqweibo.app      true: the Tencent Weibo app is there (default false)
 *   teldenex.qqweibo.openid, .token, .expires, .openkey, .name: the account, with the defaults
 *   component.Authorize gives them
 */
public class AuthHelper {
	private static OnAuthListener myListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		// appId and appSecret are not kept, unlike the SDK, which needs them for the sign-in.
		myListener = listener;
	}

	public static void auth(Context context, String name) {
		final OnAuthListener listener = myListener;
		final boolean installed = Boolean.getBoolean("teldenex.qqweibo.app");
		final WeiboToken token = new WeiboToken();
		token.openID = System.getProperty("teldenex.qqweibo.openid", "qqweibo-openid-1");
		token.accessToken = System.getProperty("teldenex.qqweibo.token", "qqweibo-token-" + token.openID);
		token.expiresIn = Long.parseLong(System.getProperty("teldenex.qqweibo.expires", "2592000"));
		token.omasKey = System.getProperty("teldenex.qqweibo.openkey", "");
		final String account = System.getProperty("teldenex.qqweibo.name", "qqweibo_user");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (installed)
					listener.onAuthPassed(account, token);
				else
					listener.onWeiBoNotInstalled();
			}
		});
	}
}
