/*
 * Signs the user in with QQ through the Tencent SDK and links that QQ account to a user record
 * kept both on the server and in OperDB. onCreate creates the shared Tencent instance and calls
 * Login. The SDK's login callback stores the credentials and requests the simple user profile.
 * BaseApiListener copies that profile into WeiboVar and posts CHECK_BOUND_TENCENT to myHandler,
 * which starts CheckBoundTencent on a worker thread. That thread reconciles the bound record,
 * notifies the home activity's handler and finishes this activity. LoginAndSend and SendMessage
 * post a share through the same Tencent instance, and myShareWeibo stops that reply from being
 * parsed as a profile.
 */
package com.teldenex.func;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoBound;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.ui.LocationBaidu;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTencent extends Activity {

	/**
	 * Static and shared by every instance and by LoginAndSend. It is replaced whenever InitTencent
	 * or LoginAndSend runs, so callers must create it before Login, SendMessage or
	 * onActivityResult use it.
	 */
	public static Tencent          mTencent;

	private static final String    SERVER_PREFS   = "ServerPrefs";
	private static final String    SERVER_TYPE    = "ServerType";
	private final static String    SCOPE          = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,add_pic_t,add_t,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	/**
	 * Holds the application context rather than the activity, so the static Tencent instance is
	 * built from a context that outlives this screen.
	 */
	private static Context         myAppContext;

	// 分享请求发出后置为true，其返回结果不再按用户信息解析
	private boolean                myShareWeibo   = false;

	private Context                myContext;
	/**
	 * Every preference read and write goes through this activity's getPreferences. That Android
	 * call keeps a separate file for each activity, so all stored QQ and map credentials live in
	 * the home activity's file, not this one.
	 */
	private Context                myHomeContext;
	/**
	 * Receives SUCCESS_BOUND_TENCENT once the worker thread finds a bound user.
	 */
	private Handler                myHomeHandler;
	/**
	 * Starts as the application's current user. Its id decides which branch CheckBoundTencent
	 * takes, and that method replaces it with whatever user the server returns.
	 */
	private InfoUser				  myUserInfo;
	private RelativeLayout         myHeaderLayout;
	private Func                   myFunc;
	private RemoteXML              myRemoteXML;
	private OperDB                 myOperDB;
	private Cursor                 myCurDB;
	private HttpGetPost            myHttp;
	private static String TAG ="LoginTecent";
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);

		// The application object supplies the database, the home activity and its handler, and the
		// current user. These must already be set before this activity starts, because the casts
		// and reads below rely on them.
		myContext = LoginTencent.this;
		myFunc 			= new Func();
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();
		LocationBaidu appContext = (LocationBaidu)((Activity)myContext).getApplication();
		myOperDB           = appContext.operDB;
		myHomeContext = appContext.myHomeContext;
		myHomeHandler = appContext.myHomeHandler;
		myUserInfo = appContext.myUserInfo;
		myRemoteXML = new RemoteXML();
		myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home2);
		TextView titleTV = (TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setText("登陆中，请稍候...");
		// Tapping the title or the back arrow only finishes the activity. The SDK callbacks
		// already started still run and can post messages afterwards.
		titleTV.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageView backIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		// The SDK instance must exist before Login, because Login calls isSessionValid on it
		// straight away.
		LoginTencent.InitTencent(LoginTencent.this);
		Login(LoginTencent.this);
	}

	/**
	 * 初始化腾讯SDK
	 */
	public static boolean InitTencent(Context context)
	{
		// Replaces any earlier instance, so a session held by the previous Tencent object is not
		// carried over. The method always returns true.
		myAppContext = context.getApplicationContext();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", myAppContext);

		return true;
	}

	/**
	 * Login
	 */
	public void Login(Activity currentActivity) 
	{
	    // Acts as a toggle. Without a valid session it starts a fresh login; with one it logs out,
	    // shows a notice and closes the screen.
	    if(!mTencent.isSessionValid())
	    {
			// Clears the tokens the SDK utility has saved, so a stale token cannot be picked up
			// during the new login.
			Util.clearSharePersistent(myContext, WeiboVar.TENCENT_ACCESS_TOKEN);
			Util.clearSharePersistent(myContext, WeiboVar.TENCENT_EXPIRES_IN);
			Util.clearSharePersistent(myContext, WeiboVar.TENCENT_USER_ID);
	    	
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError arg0) {
					Toast.makeText(getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onCancel() 
				{
					Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onComplete(JSONObject arg0) 
				{
					Log.v("登录成功", "登录成功");

					// Saves the new credentials to the home activity's preferences, where
					// LoginAndSend later reads them back. The expiry stored is the fixed number
					// 7776000, not a value returned by the SDK.
					SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
					mySettings.getAll();
					SharedPreferences.Editor myEditor = mySettings.edit();

					myEditor.putString(WeiboVar.TENCENT_APP_KEY, mTencent.getAppId());
					myEditor.putString(WeiboVar.TENCENT_OPEN_ID, mTencent.getOpenId());
					myEditor.putString(WeiboVar.TENCENT_USER_ID, mTencent.getOpenId());
					myEditor.putString(WeiboVar.TENCENT_ACCESS_TOKEN, mTencent.getAccessToken());
					myEditor.putLong(WeiboVar.TENCENT_EXPIRES_IN, 7776000);
					myEditor.commit();
					
					// Copies the same values into the static WeiboVar fields, which
					// CheckBoundTencent and SendMessage read on other threads.
					WeiboVar.tencentOpenKey = mTencent.getAppId();
					WeiboVar.tencentAccessToken = mTencent.getAccessToken();
					WeiboVar.tencentOpenID = mTencent.getOpenId();
					WeiboVar.tencentExpiresIn = "7776000";
					WeiboVar.tencentUID = mTencent.getOpenId();
					
					// Puts the session back on the SDK from the WeiboVar copies before making the
					// request. The profile reply then reaches BaseApiListener.onComplete, which
					// continues the chain.
					mTencent.setAccessToken(WeiboVar.tencentAccessToken, WeiboVar.tencentExpiresIn);
					mTencent.setOpenId(WeiboVar.tencentOpenID);
					mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener(), null);
				}
			};
			mTencent.login(currentActivity, "all", listener);
	    }
	    else
	    {
	    	mTencent.logout(currentActivity);
	    	Toast.makeText(myContext, "您已注销登陆", Toast.LENGTH_SHORT).show();
	    	finish();
	    }
	}

	/**
	 * Passes every activity result to the SDK, which handles results produced by its own login
	 * screen and then calls the IUiListener given to login.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    mTencent.onActivityResult(requestCode, resultCode, data);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Message
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Only shows a message. The worker thread that posts LOGIN_FAIL calls finish itself.
			case Const.LOGIN_FAIL:
				//登陆失败，请稍后再试
				Toast.makeText(myContext, "登陆失败，请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			case Const.SEND_FAIL:
				//操作失败
				Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Removes the saved map user name and password before binding. Only the branches of
			// CheckBoundTencent that fetch a user write them again, so in the other cases they
			// stay removed.
			case Const.CHECK_BOUND_TENCENT:
				SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
				mySettings.getAll();
				SharedPreferences.Editor myEditor = mySettings.edit();
				myEditor.remove("map_user_name");
				myEditor.remove("map_user_pwd");
				myEditor.commit();
				CheckBoundTencent();
				break;
			}
		}
	};
	
	/**
	 * Runs on a new thread because every RemoteXML and HttpGetPost call below blocks on the
	 * network. It picks one of three paths. If the server already has a binding for this QQ id, it
	 * replaces it. If a user is signed in, it binds to that user. Otherwise it creates a new user
	 * and binds to it. After any path it asks Func.CheckLoginBound which local user holds the
	 * binding, and it always finishes the activity.
	 */
	private void CheckBoundTencent()
	{
		(new Thread(new Runnable() 
		{
			public void run()
			{		
				Date date = new Date();
				// Converts milliseconds to whole seconds. For example, 1700000000123 ms gives
				// 1700000000. The int cast keeps the value only while the number of seconds stays
				// at or below 2147483647.
				int time = (int)(date.getTime() / 1000L);
				int sex = WeiboVar.tencentGender;
				int type = WeiboVar.tencentVerified;

				// cvUser and cvBound are filled here but are not read again in this method. Only
				// the paramsUser and paramsBound lists are sent.
				ContentValues cvUser = new ContentValues();	
				cvUser.put("timelogin", time);
				cvUser.put("nickname", WeiboVar.tencentName);
				cvUser.put("signature", WeiboVar.tencentDescription);
				cvUser.put("sex", sex);
				cvUser.put("type", type);

				ContentValues cvBound = new ContentValues();	
				cvBound.put("type", Const.BOUND_TYPE_TENCENT);
				cvBound.put("idbound", WeiboVar.tencentUID);
				cvBound.put("token", WeiboVar.tencentAccessToken);
				cvBound.put("expires", WeiboVar.tencentExpiresIn);
				cvBound.put("name", WeiboVar.tencentName);
				cvBound.put("signature", WeiboVar.tencentDescription);
				cvBound.put("sex", sex);
				cvBound.put("verified", type);
				cvBound.put("time", time);
				cvBound.put("status", 0);

				List<NameValuePair> paramsUser = new ArrayList<NameValuePair>();
				paramsUser.add(new BasicNameValuePair("timereg", Integer.toString(time)));
				paramsUser.add(new BasicNameValuePair("timelogin", Integer.toString(time)));
				paramsUser.add(new BasicNameValuePair("nickname", WeiboVar.tencentName));
				paramsUser.add(new BasicNameValuePair("signature", WeiboVar.tencentDescription));
				paramsUser.add(new BasicNameValuePair("sex", Integer.toString(sex)));
				paramsUser.add(new BasicNameValuePair("type", Integer.toString(type)));
				
				// Holds the shared bound fields. Each branch below appends action, mytoken and
				// iduser once, because only one branch runs, and some branches also add picture
				// fields.
				List<NameValuePair> paramsBound = new ArrayList<NameValuePair>();
				paramsBound.add(new BasicNameValuePair("type", Integer.toString(Const.BOUND_TYPE_TENCENT)));
				paramsBound.add(new BasicNameValuePair("idbound", WeiboVar.tencentUID));
				paramsBound.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
				paramsBound.add(new BasicNameValuePair("expires", WeiboVar.tencentExpiresIn));
				paramsBound.add(new BasicNameValuePair("name", WeiboVar.tencentName));
				paramsBound.add(new BasicNameValuePair("signature", WeiboVar.tencentDescription));
				paramsBound.add(new BasicNameValuePair("sex", Integer.toString(sex)));
				paramsBound.add(new BasicNameValuePair("verified", Integer.toString(type)));
				paramsBound.add(new BasicNameValuePair("time", Integer.toString(time)));
				paramsBound.add(new BasicNameValuePair("status", Integer.toString(0)));

				int idUser = 0;
				// Looks the current QQ id up on the server, so that the existing binding, if any,
				// decides the branch.
				myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_TENCENT, 0, WeiboVar.tencentUID, Func.myToken);
				ArrayList alTempBound = myRemoteXML.GetBoundInfo();
				if (null != alTempBound && alTempBound.size() > 0)
				{
					InfoBound bound = (InfoBound) alTempBound.get(0);

					// Asks the server to delete the old binding, identified by the user id, type
					// and token stored on it. The HTTP reply is ignored, so the new insert below
					// happens even if this delete failed.
					List<NameValuePair> paramsTemp = new ArrayList<NameValuePair>();
					paramsTemp.add(new BasicNameValuePair("action", "delete"));
					paramsTemp.add(new BasicNameValuePair("mytoken", Func.myToken));
					paramsTemp.add(new BasicNameValuePair("iduser", Integer.toString(bound.iduser)));
					paramsTemp.add(new BasicNameValuePair("type", Integer.toString(bound.type)));
					paramsTemp.add(new BasicNameValuePair("token", bound.token));
					myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsTemp);

					// 单引号转义，防止SQL注入
					String query = "delete from bound where ( type=" + bound.type
							+ " and idbound='" + String.valueOf(bound.idbound).replace("'", "''")
							+ "' and token='" + String.valueOf(bound.token).replace("'", "''") + "')";
					myOperDB.DeleteData(query); // 删除本地绑定记录

					// Rebinds to the signed-in user when there is one (id > 0). Otherwise the QQ
					// account stays with the user who held the old binding.
					int idTemp = bound.iduser;
					if (myUserInfo != null && myUserInfo.id > 0)
					{
						idTemp = myUserInfo.id;
					}
					paramsBound.add(new BasicNameValuePair("action", "insert"));
					paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));
					paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(idTemp)));
					String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);

					// The server signals success with a reply that starts with "success". Any
					// other reply, or null, skips the local refresh.
					if (strRet != null && strRet.startsWith("success", 0))
					{
						myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_TENCENT, 0, WeiboVar.tencentUID, Func.myToken);
						alTempBound = myRemoteXML.GetBoundInfo();
						if (null != alTempBound && alTempBound.size() > 0)
						{
							InfoBound bound2 = (InfoBound) alTempBound.get(0);
							// Inserts the freshly fetched binding. If InsertBoundData returns
							// false, the first returned record is updated instead, so the local
							// row matches the server either way.
							boolean bNewBound = myOperDB.InsertBoundData(alTempBound);
							if (bNewBound == false)
							{
								myOperDB.UpdateBoundData(bound2);
							}
						}
					}

					// Reads the bound user id from the local database, so the user lookup only
					// runs when the steps above left a matching local row.
					idUser = myFunc.CheckBound(myOperDB, Const.BOUND_TYPE_TENCENT);
					if (idUser > 0)
					{
						myRemoteXML.setUserSelectPath("select", idUser, "", "", "", "", 0, 0, Const.BOUND_TYPE_TENCENT, WeiboVar.tencentUID, Func.myToken);
						ArrayList listTemp = myRemoteXML.GetUserInfo();
						if (null != listTemp && listTemp.size() > 0)
						{
							myUserInfo = (InfoUser) listTemp.get(0);
							// Same insert-or-update pattern, then saves the user's name and
							// password as the map credentials that the handler removed earlier.
							boolean bNew = myOperDB.InsertUserData(listTemp);
							if (bNew == false)
							{
								myOperDB.UpdateUserData(myUserInfo, true);
							}
							SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
							SharedPreferences.Editor myEditor = mySettings.edit();
							myEditor.putString("map_user_name", myUserInfo.name);
							myEditor.putString("map_user_pwd", myUserInfo.pwd);
							myEditor.commit();
						}
					}
				}
				else
				{
					// This branch tests id != 0, while the first branch tests id > 0. A user with
					// a negative id therefore counts as signed in here but not there.
					if(myUserInfo != null && myUserInfo.id != 0)
					{
						// Sends the signed-in user's picture fields with the binding. The first
						// branch does not send them.
						paramsBound.add(new BasicNameValuePair("action", "insert"));
						paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));
						paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
						paramsBound.add(new BasicNameValuePair("pic", myUserInfo.pichead));
						paramsBound.add(new BasicNameValuePair("picbig", myUserInfo.picheadbig));
						String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);

						if (strRet != null && strRet.startsWith("success", 0))
						{
							myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_TENCENT, 0, WeiboVar.tencentUID, Func.myToken);
							alTempBound = myRemoteXML.GetBoundInfo();
							if (null != alTempBound && alTempBound.size() > 0)
							{
								InfoBound bound2 = (InfoBound) alTempBound.get(0);
								boolean bNewBound = myOperDB.InsertBoundData(alTempBound);
								if (bNewBound == false)
								{
									myOperDB.UpdateBoundData(bound2);
								}
							}
						}
					}
					else
					{
						// Creates a new server user with an empty name and password. It is then
						// found again by the QQ nickname and the same registration time, because
						// the insert reply is only checked for the "success" prefix.
						paramsUser.add(new BasicNameValuePair("action", "insert"));
						paramsUser.add(new BasicNameValuePair("mytoken", Func.myToken));
						paramsUser.add(new BasicNameValuePair("name", ""));
						paramsUser.add(new BasicNameValuePair("pwd", ""));
						String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, paramsUser);
						if (strRet != null && strRet.startsWith("success", 0))
						{
							myRemoteXML.setUserSelectPath("select", 0, "", "", "", WeiboVar.tencentName, time, 0, 0, "", Func.myToken);
							ArrayList listTemp = myRemoteXML.GetUserInfo();
							if (null != listTemp && listTemp.size() > 0)
							{
								myUserInfo = (InfoUser) listTemp.get(0);
								((LocationBaidu)getApplication()).myUserInfo = myUserInfo;
								boolean bNew = myOperDB.InsertUserData(listTemp);
								if (bNew == false)
								{
									myOperDB.UpdateUserData(myUserInfo, true);
								}
								SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
								SharedPreferences.Editor myEditor = mySettings.edit();
								myEditor.putString("map_user_name", myUserInfo.name);
								myEditor.putString("map_user_pwd", myUserInfo.pwd);
								myEditor.commit();
								paramsBound.add(new BasicNameValuePair("action", "insert"));
								paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));
								paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
								paramsBound.add(new BasicNameValuePair("pic", myUserInfo.pichead));
								paramsBound.add(new BasicNameValuePair("picbig", myUserInfo.picheadbig));
								strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);
								if (strRet != null && strRet.startsWith("success", 0))
								{
									myRemoteXML.setBoundSelectPath("select",5, 0, WeiboVar.tencentUID, Func.myToken);
									alTempBound = myRemoteXML.GetBoundInfo();
									if (null != alTempBound && alTempBound.size() > 0)
									{
										InfoBound bound = (InfoBound) alTempBound.get(0);
										boolean bNewBound = myOperDB.InsertBoundData(alTempBound);
										if (bNewBound == false)
										{
											myOperDB.UpdateBoundData(bound);
										}
									}
								}
								// After a new user is created, posts a share when the token and
								// expiry are set and the session is valid. Setting myShareWeibo
								// first keeps BaseApiListener from handling the share reply as a
								// profile.
								if (!TextUtils.isEmpty(WeiboVar.tencentAccessToken) && !TextUtils.isEmpty(WeiboVar.tencentExpiresIn)) 
								{
									if (mTencent.isSessionValid() && mTencent.getOpenId() != null) 
									{
										myShareWeibo = true;
										Bundle params = new Bundle();
							    		params.putString("title", Func.mySlogan);
							    		params.putString("url", "http://share-app.example");
							    		params.putString("summary", Func.mySlogan);
							    		params.putString("type", "4");
							    		mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener(), null);
									}
								}
							}
							else
							{
								// Reached when the new user could not be read back after it was
								// created.
								myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
							}
						}
						else
						{
							myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						}
					}
				}
				// The result decides the outcome whatever branch ran: a local binding with a
				// non-zero user id means success. A failure message posted above can therefore be
				// followed by a second one here.
				myUserInfo = myFunc.CheckLoginBound(myOperDB, Const.BOUND_TYPE_TENCENT);
				if(myUserInfo!= null && myUserInfo.id != 0)
				{
					((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo;
					myHomeHandler.sendEmptyMessage(Const.SUCCESS_BOUND_TENCENT);
				}
				else
				{
					myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
				}
				// Called from the worker thread. The activity closes once the binding work ends,
				// even if a share request is still waiting for its reply.
				finish();
			}
		})).start();

	}

	/**
	 * Base API监听器。
	 * 
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject jsonRes, Object state) {

			try
			{
				// A reply counts only if it has "ret" equal to 0. A missing "ret" or profile field
				// raises JSONException, which goes to the SEND_FAIL path.
				if(jsonRes != null && jsonRes.getInt("ret") == 0)
				{
					// A successful share reply does nothing. Only a profile reply updates WeiboVar
					// and continues to binding.
					if(!myShareWeibo)
					{
						WeiboVar.tencentName = jsonRes.getString("nickname");
						WeiboVar.tencentDescription = "";
						WeiboVar.tencentProfile_image_url = jsonRes.getString("figureurl_qq_1");
						// Removes every backslash from the returned picture address, for example
						// a\/b becomes a/b.
						WeiboVar.tencentProfile_image_url = WeiboVar.tencentProfile_image_url.replace("\\","");
						WeiboVar.tencentAvatar_large = jsonRes.getString("figureurl_qq_2");
						WeiboVar.tencentAvatar_large = WeiboVar.tencentAvatar_large.replace("\\","");
						String gender = jsonRes.getString("gender");
						// Maps the gender text: "女" gives SEX_FEMALE, "男" gives SEX_MALE, and
						// anything else gives SEX_NONE.
						if(gender.equals("女"))
							WeiboVar.tencentGender = Const.SEX_FEMALE;
						else if(gender.equals("男"))
							WeiboVar.tencentGender = Const.SEX_MALE;
						else
							WeiboVar.tencentGender = Const.SEX_NONE;
						// Only the text "1" (ignoring case) marks the account as verified. Any
						// other value gives 0.
						if(jsonRes.getString("vip").equalsIgnoreCase("1"))
							WeiboVar.tencentVerified = 1;
						else
							WeiboVar.tencentVerified = 0;

						SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
						mySettings.getAll();
						SharedPreferences.Editor myEditor = mySettings.edit();
						myEditor.putString(WeiboVar.TENCENT_NAME, WeiboVar.tencentName);
						myEditor.commit();
						
						// Binding starts only after the profile values above are stored, because
						// CheckBoundTencent sends them to the server.
						myHandler.sendEmptyMessage(Const.CHECK_BOUND_TENCENT);
					}
				}
				else
				{
					// A null reply or a non-zero ret also leads to SEND_FAIL, including a failed
					// share.
					myHandler.sendEmptyMessage(Const.SEND_FAIL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// jsonRes cannot be null here, because a null reply takes the else branch without
				// throwing.
				Log.e("devtest", jsonRes.toString());
				myHandler.sendEmptyMessage(Const.SEND_FAIL);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				myHandler.sendEmptyMessage(Const.SEND_FAIL);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			Log.v("发表错误", "onIOException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			Log.v("发表错误", "onMalformedURLException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			Log.v("发表错误", "onJSONException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
			Log.v("发表错误", "onConnectTimeoutException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
			Log.v("发表错误", "onSocketTimeoutException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			Log.v("发表错误", "onUnknowException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			Log.v("发表错误", "onHttpStatusException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
			Log.v("发表错误", "onNetworkUnavailableException");
			myHandler.sendEmptyMessage(Const.SEND_FAIL);
		}

	};

	/**
	 * Login And Share
	 */
	public void LoginAndSend(Activity currentActivity)
	{
		// Runs on the given activity's UI thread, because the SDK login opens its own screen.
		currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clears the SDK utility's saved tokens and builds a new Tencent instance. The
				// session is then rebuilt only from the home preferences written by Login or by
				// the listener below.
				Util.clearSharePersistent(myContext, WeiboVar.TENCENT_ACCESS_TOKEN);
				Util.clearSharePersistent(myContext, WeiboVar.TENCENT_EXPIRES_IN);
				Util.clearSharePersistent(myContext, WeiboVar.TENCENT_USER_ID);
				Util.clearSharePersistent(myContext, WeiboVar.TENCENT_OPEN_ID);
				
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", myAppContext);
				
				SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
				mySettings.getAll();
				mySettings.edit();
				
				String openid = mySettings.getString(WeiboVar.TENCENT_OPEN_ID, null);
				String access_token = mySettings.getString(WeiboVar.TENCENT_ACCESS_TOKEN, null);
				long expires_in = mySettings.getLong(WeiboVar.TENCENT_EXPIRES_IN, 0);
				// Restores the session only when the open id, the token and a non-zero expiry are
				// all stored. For example, a saved expiry of 0 forces a new login.
				if (openid != null && access_token != null && expires_in != 0)
				{
					mTencent.setOpenId(openid);
					mTencent.setAccessToken(access_token, new StringBuilder().append(expires_in).toString());
					SendMessage();
				}
				else
				{
					// The instance was just created, so normally it has no session yet and the
					// login path runs. A session that is already valid is logged out and no share
					// is sent.
					if(!mTencent.isSessionValid())
					{
						IUiListener listener = new IUiListener()
						{
						
							@Override
							public void onError(UiError arg0)
							{
								Toast.makeText(getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();
							}
						
							@Override
							public void onCancel()
							{
								Log.v("登录取消", "登录取消");
							}
						
							@Override
							public void onComplete(JSONObject arg0)
							{
								Log.v("登录成功", "登录成功");
							
								// Shares before saving. SendMessage reads the session from
								// mTencent, not from preferences, so this order does not change
								// the request.
								SendMessage();
								SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
								mySettings.getAll();
								SharedPreferences.Editor myEditor = mySettings.edit();
								myEditor.putString(WeiboVar.TENCENT_OPEN_ID, mTencent.getOpenId());
								myEditor.putString(WeiboVar.TENCENT_ACCESS_TOKEN, mTencent.getAccessToken());
								myEditor.putLong(WeiboVar.TENCENT_EXPIRES_IN, 7776000);
								myEditor.commit();
							}
						};
					
						mTencent.login(currentActivity, "all", listener);
					} 
					else 
					{
						mTencent.logout(myContext);
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless the SDK has a valid session and an open id. The address sent is followed
	 * by "#" and the current millisecond time, so every call sends a different address.
	 */
	private void SendMessage()
	{
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) 
		{
			myShareWeibo = true;
			Bundle params = new Bundle();
    		params.putString("title", "演示程序研究院");
    		params.putString("url", "http://www.demo-blog.example#" + System.currentTimeMillis());
    		params.putString("comment", "欢迎光临演示程序研究院。" + new Date());
    		params.putString("summary", "在Unity3D中调用QQ空间分享接口，哇咔咔哇咔咔");
    		params.putString("images", "http://www.demo-blog.example/wp-content/uploads/2012/04/0.jpg");
    		params.putString("type", "4");
    		mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener(), null);
		}
	}

}
