package com.tencent.weibo.sdk.android.network;

/**
 * Stand-in for the Tencent Weibo SDK's HttpCallback: told the outcome of an api call, a
 * model.ModelResult.
 */
public interface HttpCallback {
	public void onResult(Object object);
}
