package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboDialogError: a failed sign-in page, with a message.
 */
public class WeiboDialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
