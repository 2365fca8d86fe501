package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a token and the time it runs out,
 * counted from its creation and the "expires in" seconds given.
 */
public class Oauth2AccessToken {
	private String myToken;
	private long myExpiresTime;

	// expiresIn: seconds from now, as a decimal string
	public Oauth2AccessToken(String token, String expiresIn) {
		myToken = token;
		myExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return myToken;
	}

	// Milliseconds since the epoch
	public long getExpiresTime() {
		return myExpiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(myToken) && System.currentTimeMillis() < myExpiresTime;
	}
}
