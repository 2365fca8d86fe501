package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent Weibo SDK's AuthHelper (sign-in through the Tencent Weibo app): that
 * app is never there, so auth tells the registered listener onWeiBoNotInstalled, on the main
 * looper; the caller then signs in through component.Authorize.
 */
public class AuthHelper {
	private static OnAuthListener myListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		myListener = listener;
	}

	public static void auth(Context context, String name) {
		final OnAuthListener listener = myListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiBoNotInstalled();
			}
		});
	}
}
