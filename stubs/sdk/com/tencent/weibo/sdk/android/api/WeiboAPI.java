package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Stand-in for the Tencent Weibo SDK's WeiboAPI: posting a weibo, with or without a picture,
 * always succeeds; the callback gets, on the main looper, {"errcode":0,"msg":"ok"}.
 */
public class WeiboAPI {
	public WeiboAPI(AccountModel account) {
	}

	// format "json"; syncflag, compatibleflag, target and resultType are not used
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		// The text and position are dropped and nothing is sent, unlike the SDK, which posts them
		// as a new weibo.
		answer(callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		answer(callback);
	}

	private void answer(final HttpCallback callback) {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("errcode", 0);
			jo.put("msg", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(jo));
			}
		});
	}
}
