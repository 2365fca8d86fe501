package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener: told the outcome of a sign-in.
 */
public interface WeiboAuthListener {
	// values: "access_token", "expires_in" (seconds) and "uid"
	public void onComplete(Bundle values);

	public void onCancel();

	public void onError(WeiboDialogError error);

	public void onWeiboException(WeiboException exception);
}
