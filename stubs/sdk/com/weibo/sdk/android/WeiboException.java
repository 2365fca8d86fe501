package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException: a failed sign-in or api call, with a message.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
