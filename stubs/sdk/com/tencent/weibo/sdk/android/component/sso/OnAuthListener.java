package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK's OnAuthListener: told the outcome of AuthHelper.auth.
 */
public interface OnAuthListener {
	// The Tencent Weibo app is not there: sign in through component.Authorize instead
	public void onWeiBoNotInstalled();

	public void onWeiboVersionMisMatch();

	public void onAuthFail(int result, String err);

	public void onAuthPassed(String name, WeiboToken token);
}
