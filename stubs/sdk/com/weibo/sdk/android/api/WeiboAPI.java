package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's WeiboAPI: base of the api classes; hands answers to the
 * listener on the main looper. The token is not needed here.
 */
public class WeiboAPI {
	// How a repost is also commented
	public enum COMMENTS_TYPE {
		NONE
	}

	public WeiboAPI(Oauth2AccessToken accessToken) {
	}

	protected void answer(final RequestListener listener, final String response) {
		// The SDK calls listeners on its own request thread instead.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
