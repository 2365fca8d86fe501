/*
 * Holds account-link state for three weibo services: the Sina app key and OAuth redirect address,
 * the Weibo SDK objects, and static fields for the profile and token values from each service's
 * authorization. Only the key and redirect address are final, so every other field is shared
 * mutable state that any class can read or overwrite. The upper-case String fields hold fixed key
 * names, kept apart from the values in the lower-case fields.
 */
package com.teldenex.data;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class WeiboVar{
	//新浪
	public static final String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";//微博开放平台上申请的appkey
	/**
	 * OAuth servers accept a redirect only if it matches the callback registered for the app key
	 * above.
	 */
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static String sinaName;
	public static String sinaProfile_image_url;
	public static String sinaAvatar_large;
	public static String sinaUID;
	public static String sinaAccessToken;
	public static String sinaGender;
	public static String sinaExpiresIn;
	public static String sinaDescription;
	public static boolean sinaVerified;
	
	/**
	 * These are static, so the component that starts authorization and the one that receives its
	 * result reach the same handler and SDK instance.
	 */
	public static SsoHandler sinaSsoHandler;
	public static Weibo sinaWeibo;
	
	//通用
	public static String requestFormat = "json";
	
	/**
	 * 微博类型：
	 ***1---sina   2---qq  3---tencent
	 */
	public static int SINAWEIBO = 1;
	public static int QQWEIBO = 2;
	/**
	 * These codes are not final and do not match BOUND_TYPE in Database, where 2 is qq and 3 is
	 * douban, so a bound row's type cannot be compared to TENCENT directly.
	 */
	public static int TENCENT = 3;
	
	//sina
	public static String SINA_ACCESS_TOKEN = "SINA_ACCESS_TOKEN";
	public static String SINA_EXPIRES_IN = "SINA_EXPIRES_IN";
	public static String SINA_USER_ID = "SINA_USER_ID";
	public static String SINA_USER_NAME = "SINA_USER_NAME";
	public static int SINA_FRIENDS_COUNT = 200;
	
	//qq
	public static String qqName;
	public static String qqProfile_image_url;
	public static String qqAvatar_large;
	public static String qqUID;
	public static String qqAccessToken;
	public static String qqGender;
	public static String qqExpiresIn;
	public static String qqDescription;
	/**
	 * Field types differ by service: verified is a boolean for Sina but an int here and for
	 * tencent, and gender is a String except tencentGender, which is an int.
	 */
	public static int qqVerified;
	
	public static String qqOpenKey;
	public static String qqOpenID;
	public static String qqRefreshToken;
	public static String qqNick;
	public static String qqClientID;
	public static String qqAuthorizetime;
	
	/**
	 * Unlike the SINA_ and TENCENT_ key names, these values have no prefix.
	 */
	public static String QQ_ACCESS_TOKEN = "ACCESS_TOKEN";
	public static String QQ_APP_KEY = "APP_KEY";
	public static String QQ_EXPIRES_IN = "EXPIRES_IN";
	public static String QQ_USER_ID = "USER_ID";
	
	public static String QQ_OPEN_ID = "OPEN_ID";
	public static String QQ_OPEN_KEY = "OPEN_KEY";
	public static String QQ_REFRESH_TOKEN = "REFRESH_TOKEN";
	public static String QQ_NAME = "NAME";
	public static String QQ_NICK = "NICK";
	public static String QQ_CLIENT_ID = "CLIENT_ID";
	public static String QQ_AUTHORIZETIME = "AUTHORIZETIME";
	
	//tencent
	public static String tencentName;
	public static String tencentProfile_image_url;
	public static String tencentAvatar_large;
	public static String tencentUID;
	public static String tencentAccessToken;
	public static int tencentGender;
	public static String tencentExpiresIn;
	public static String tencentDescription;
	public static int tencentVerified;
	
	public static String tencentOpenKey;
	public static String tencentOpenID;
	public static String tencentRefreshToken;
	public static String tencentNick;
	public static String tencentClientID;
	public static String tencentAuthorizetime;

	public static String TENCENT_APP_KEY = "TENCENT_APP_KEY";
	public static String TENCENT_ACCESS_TOKEN = "TENCENT_ACCESS_TOKEN";
	public static String TENCENT_EXPIRES_IN = "TENCENT_EXPIRES_IN";
	public static String TENCENT_USER_ID = "TENCENT_USER_ID";
	
	public static String TENCENT_OPEN_ID = "TENCENT_OPEN_ID";
	public static String TENCENT_OPEN_KEY = "TENCENT_OPEN_KEY";
	public static String TENCENT_REFRESH_TOKEN = "TENCENT_REFRESH_TOKEN";
	public static String TENCENT_NAME = "TENCENT_NAME";
	public static String TENCENT_NICK = "TENCENT_NICK";
	public static String TENCENT_CLIENT_ID = "TENCENT_CLIENT_ID";
	public static String TENCENT_AUTHORIZETIME = "TENCENT_AUTHORIZETIME";
	
	public static String QQWEIBO_REPLY_URL = "https://open.t.qq.com/api/t/reply";
	public static String QQWEIBO_COMMENT_URL = "https://open.t.qq.com/api/t/comment";
}
