package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent Open SDK's IUiListener: told the outcome of Tencent.login.
 */
public interface IUiListener {
	public void onComplete(JSONObject response);

	public void onError(UiError error);

	public void onCancel();
}
