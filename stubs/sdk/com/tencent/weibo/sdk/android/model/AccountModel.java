package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's AccountModel: the access token the api calls are made with.
 */
public class AccountModel {
	private String myAccessToken;

	public AccountModel(String accessToken) {
		myAccessToken = accessToken;
	}
}
