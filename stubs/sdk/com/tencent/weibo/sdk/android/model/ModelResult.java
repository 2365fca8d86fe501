package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's ModelResult: the outcome of an api call, here always a
 * success; getObj() is the answer, whose toString() is its JSON text.
 */
public class ModelResult {
	private Object myObj;

	public ModelResult(Object obj) {
		myObj = obj;
	}

	public boolean isSuccess() {
		return true;
	}

	// The token has run out: never here
	public boolean isExpires() {
		return false;
	}

	public String getError_message() {
		return "";
	}

	public Object getObj() {
		return myObj;
	}
}
