package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler: signs in at once, with no page shown, as the
 * account the settings give. The listener's onComplete runs on the main looper, after the call.
 *
 * Settings (Java system properties):
 *   teldenex.sina.uid      account id, digits only (default 1000000001)
 *   teldenex.sina.token    access token (default "sina-token-" + uid)
 *   teldenex.sina.expires  token lifetime in seconds (default 2592000, 30 days)
 * The profile of the account is answered by api.UsersAPI.
 */
public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/**
	 * Every sign-in succeeds: onCancel, onError and onWeiboException are never called, and the
	 * activity and Weibo given to the constructor go unused.
	 */
	public void authorize(final WeiboAuthListener listener) {
		String uid = System.getProperty("teldenex.sina.uid", "1000000001");
		final Bundle values = new Bundle();
		values.putString("access_token", System.getProperty("teldenex.sina.token", "sina-token-" + uid));
		values.putString("expires_in", System.getProperty("teldenex.sina.expires", "2592000"));
		values.putString("uid", uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	// Nothing to do: no sign-in activity is started
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
