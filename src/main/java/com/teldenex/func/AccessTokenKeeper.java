/*
 * Saves a Sina access token into the private preferences of the Home activity that the application
 * object holds, so that a later start can restore it. The lifetime is stored as the seconds that
 * were left at save time, not as an absolute expiry.
 */
package com.teldenex.func;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldenex.data.WeiboVar;
import com.teldenex.ui.LocationBaidu;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps a Sina token in Home's preferences, under the WeiboVar keys the app reads it back from
 * (Func.CheckSinaAuthorize at start): the token and the seconds it has left.
 */
public class AccessTokenKeeper {

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// The application object must be a LocationBaidu and its myHomeContext must be an
		// Activity, or these casts throw.
		Context homeContext = ((LocationBaidu) context.getApplicationContext()).myHomeContext;
		SharedPreferences mySettings = ((Activity) homeContext).getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mySettings.edit();
		myEditor.putString(WeiboVar.SINA_ACCESS_TOKEN, token.getToken());
		// For example, an expiry 3,600,500 ms after now stores "3600", because the integer
		// division drops the leftover milliseconds.
		myEditor.putString(WeiboVar.SINA_EXPIRES_IN,
				String.valueOf((token.getExpiresTime() - System.currentTimeMillis()) / 1000));
		myEditor.commit();
	}
}
