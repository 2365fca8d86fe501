package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's RequestListener: told the answer of an api call.
 */
public interface RequestListener {
	// response: the JSON text of the answer
	public void onComplete(String response);

	/**
	 * No stub api class calls this; the SDK calls it when a request fails.
	 */
	public void onError(WeiboException error);

	public void onIOException(IOException exception);
}
