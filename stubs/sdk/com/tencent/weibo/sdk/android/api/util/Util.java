package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

/**
 * Stand-in for the Tencent Weibo SDK's Util: the app's key and secret, taken from settings, and
 * the SDK's own key/value store (a preference file) that component.Authorize fills.
 *
 * Settings (Java system properties):
 *   teldenex.qqweibo.appkey     APP_KEY, digits only (default 1000001)
 *   teldenex.qqweibo.appsecret  APP_KEY_SEC (default "qqweibo-secret")
 */
public class Util {
	private static final String PREFS_NAME = "tencent_weibo_sdk";

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", System.getProperty("teldenex.qqweibo.appkey", "1000001"));
		config.setProperty("APP_KEY_SEC", System.getProperty("teldenex.qqweibo.appsecret", "qqweibo-secret"));
		return config;
	}

	// null when the key is not stored
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void clearSharePersistent(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
}
