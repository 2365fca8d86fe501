package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK's WeiboToken: a sign-in done through the Tencent Weibo app.
 */
public class WeiboToken {
	public String accessToken;
	// Seconds
	public long expiresIn;
	public String openID;
	public String omasKey;
}
