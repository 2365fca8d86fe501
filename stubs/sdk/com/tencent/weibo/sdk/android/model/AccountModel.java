package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's AccountModel: the access token the api calls
 * are made with; the stand-in calls need none, so it is not kept.
 */
public class AccountModel {
	public AccountModel(String accessToken) {
	}
}
