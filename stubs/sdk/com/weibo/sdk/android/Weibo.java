package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's Weibo: only holds the app key and redirect url the app
 * hands over. The sign-in itself is done by sso.SsoHandler.
 */
public class Weibo {
	private static Weibo myInstance;

	public String appKey;
	public String redirectUrl;

	// One instance per process, keeping the last key and url given
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (myInstance == null) {
			myInstance = new Weibo();
		}
		myInstance.appKey = appKey;
		myInstance.redirectUrl = redirectUrl;
		return myInstance;
	}
}
