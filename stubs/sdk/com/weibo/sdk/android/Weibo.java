package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's Weibo: one instance per process; the app key and
 * redirect url the app hands over are not needed. The sign-in itself is done by sso.SsoHandler.
 */
public class Weibo {
	private static Weibo myInstance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (myInstance == null) {
			myInstance = new Weibo();
		}
		return myInstance;
	}
}
