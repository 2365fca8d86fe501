/*
 * Signs a user into the app with a QQ Weibo account and links that account to a user record on the
 * remote server and in the local database. Login clears the stored token keys and starts the SDK's
 * authorization. The token arrives either in the auth listener or, after the Authorize screen, in
 * onActivityResult, and both paths call GetQQWeiboUserID. That call fetches the profile into
 * WeiboVar's static fields, saves it to the home activity's preferences, and posts
 * CHECK_BOUND_QQWEIBO to myHandler, which starts CheckBoundQQWeibo on a worker thread. The worker
 * reconciles the bound record and creates or fetches the user, then either posts
 * SUCCESS_BOUND_QQWEIBO to the home handler or posts LOGIN_FAIL, which shows a toast and closes
 * the screen.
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
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the login screen and as the HttpCallback passed to addWeibo, so onResult below only
 * receives that post's result; the profile request uses its own anonymous callback.
 */
public class LoginQQWeibo extends Activity implements HttpCallback {
	
	/**
	 * Log tag used by onResult for error messages.
	 */
	private static String TAG = "LoginQQWeibo";
	
	private Context myContext;
	/**
	 * Home screen context read from the application object; every preference read and write in
	 * this class goes through this context's activity, not this one.
	 */
	private Context myHomeContext;
	/**
	 * Handler of the home screen, told of a successful bind at the end of CheckBoundQQWeibo.
	 */
	private Handler myHomeHandler;
	private Func myFunc;
	private OperDB myOperDB;
	/**
	 * Logged-in user shared through the application object; CheckBoundQQWeibo treats null or id 0
	 * as having no user yet and replaces it with the server record.
	 */
	private InfoUser myUserInfo;
	private Cursor myCurDB;
	private RemoteXML myRemoteXML;
	private HttpGetPost myHttp;
	
	private RelativeLayout myHeaderLayout;
		
	/**
	 * Sets up a header whose title and back arrow both close the screen, pulls the shared
	 * database, home context, home handler and user from the application object, and starts login
	 * right away, so the screen lives only for the length of the sign-in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.home2);          
        myContext = this;
        myFunc = new Func();
        myHttp = new HttpGetPost();
        myRemoteXML = new RemoteXML();
        
        // The application object, cast to LocationBaidu, holds the state shared with the home
        // screen.
        myOperDB = ((LocationBaidu)((Activity)myContext).getApplication()).operDB; 
		myHomeContext = ((LocationBaidu)((Activity) myContext).getApplication()).myHomeContext;;
		myHomeHandler = ((LocationBaidu)((Activity) myContext).getApplication()).myHomeHandler;;
		myUserInfo = ((LocationBaidu)((Activity) myContext).getApplication()).myUserInfo;
		
		myRemoteXML = new RemoteXML();
		myHeaderLayout = (RelativeLayout)this.findViewById(R.id.RelativeLayout_head_home2);
		TextView titleTV = (TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setText("登陆中，请稍候...");
		titleTV.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		
        ImageView backIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
        backIV.setOnClickListener(new ImageView.OnClickListener() {    															
			@Override
			public void onClick(View v) {   
				finish();
			}
        });
		  
        // Must come after the application fields are read, because QQauth registers against
        // myHomeContext.
        Login();
	}
	
	/**
	 * Runs on the thread that created the activity, so the worker thread in CheckBoundQQWeibo can
	 * report failure here to show a toast and finish.
	 */
	private Handler myHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
	       super.handleMessage(msg);
	       switch (msg.what) {
	       	   case Const.LOGIN_FAIL:  // login failed
	    		   Toast.makeText(myContext, "登陆失败，请稍候再试", Toast.LENGTH_SHORT).show();
	    		   finish();
	    		   break;
	    	   case Const.CHECK_BOUND_QQWEIBO:  // user info fetched, check binding
	    		   // Drops any saved map name and password before the bind check; the branches of
	    		   // CheckBoundQQWeibo that load a server user write them again.
	    		   SharedPreferences settings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
	    		   settings.getAll();
					      
				   // 提交保存
				   SharedPreferences.Editor editor = settings.edit();
				   editor.remove("map_user_name");
				   editor.remove("map_user_pwd");
				   editor.commit();
				   
				   CheckBoundQQWeibo();
				     
				   break;
	       }
	   };
	};
	
	
	/**
	 * Reads the app key and secret from the SDK config and clears the token keys that
	 * onActivityResult later reads back with Util.getSharePersistent, so a value from an earlier
	 * login is not taken as a new one, then hands off to QQauth.
	 */
	public void Login() {
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String appSecret = Util.getConfig().getProperty("APP_KEY_SEC");
		Util.clearSharePersistent(myContext, WeiboVar.QQ_APP_KEY);
		Util.clearSharePersistent(myContext, WeiboVar.QQ_ACCESS_TOKEN);
		Util.clearSharePersistent(myContext, WeiboVar.QQ_EXPIRES_IN);
		Util.clearSharePersistent(myContext, WeiboVar.QQ_USER_ID);
		QQauth(appid, appSecret);
	}
	    
	/**
	 * Registers a listener with AuthHelper and then starts auth with the home context; each
	 * listener method ends in GetQQWeiboUserID, LOGIN_FAIL or the Authorize screen.
	 */
	private void QQauth(long appid, String appSecret) {
		AuthHelper.register(myHomeContext, appid, appSecret, new OnAuthListener() {
												
			// When the client app is missing or its version does not match, falls back to the
			// Authorize activity; its result returns through onActivityResult with request code
			// WeiboVar.QQWEIBO.
			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(myHomeContext, Authorize.class);  
				startActivityForResult(i, WeiboVar.QQWEIBO);
			}
												
			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(myHomeContext, Authorize.class);  
				startActivityForResult(i, WeiboVar.QQWEIBO);
			}
												
			// Shows the numeric result code, then routes the failure through myHandler, which
			// shows its own toast and finishes.
			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(myHomeContext, "result : " + result, 1000).show();
		    	myHandler.sendEmptyMessage(Const.LOGIN_FAIL);

			}
									
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Copies the token into WeiboVar's static fields, which GetQQWeiboUserID and
				// CheckBoundQQWeibo read later; the refresh token is left empty on this path.
				WeiboVar.qqExpiresIn = String.valueOf(token.expiresIn);
				WeiboVar.qqAccessToken = token.accessToken;
				WeiboVar.qqOpenKey = token.omasKey;
				WeiboVar.qqClientID = Util.getConfig().getProperty("APP_KEY");
				WeiboVar.qqRefreshToken = "";

				Toast.makeText(myContext, "success, expiresIn:" + WeiboVar.qqExpiresIn, 1000).show();
											
				// Saves the token under the WeiboVar keys in the home activity's private
				// preferences; openID is stored both as the open ID and as the user ID.
				SharedPreferences settings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
				settings.getAll();
					
				// 提交保存
				SharedPreferences.Editor editor = settings.edit();

				editor.putString(WeiboVar.QQ_ACCESS_TOKEN, token.accessToken);
				editor.putString(WeiboVar.QQ_EXPIRES_IN, String.valueOf(token.expiresIn));
				editor.putString(WeiboVar.QQ_OPEN_ID, token.openID);
				editor.putString(WeiboVar.QQ_USER_ID, token.openID);
				editor.putString(WeiboVar.QQ_OPEN_KEY, token.omasKey);
				editor.putString(WeiboVar.QQ_REFRESH_TOKEN, "");
				editor.putString(WeiboVar.QQ_CLIENT_ID, Util.getConfig().getProperty("APP_KEY"));
				// The authorize time is stored in whole seconds: 1,234,567 ms divides to 1,234.
				editor.putString(WeiboVar.QQ_AUTHORIZETIME, String.valueOf(System.currentTimeMillis() / 1000l));

				editor.commit();							
					 				
				// Continues to the profile request with the token now held in WeiboVar.
				GetQQWeiboUserID();	
			}
		});

		AuthHelper.auth(myHomeContext, "");
	}
		
	/**
	 * Handles the return from the Authorize screen: it reloads every token field from the SDK's
	 * shared storage into WeiboVar and decodes the stored nick, then continues only if the access
	 * token, expiry and open ID are all non-empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WeiboVar.QQWEIBO) { 
			WeiboVar.qqAccessToken = Util.getSharePersistent(myContext, WeiboVar.QQ_ACCESS_TOKEN);
			WeiboVar.qqAuthorizetime = Util.getSharePersistent(myContext, WeiboVar.QQ_AUTHORIZETIME);
			WeiboVar.qqExpiresIn = Util.getSharePersistent(myContext, WeiboVar.QQ_EXPIRES_IN);
			WeiboVar.qqOpenID = Util.getSharePersistent(myContext, WeiboVar.QQ_OPEN_ID);
			// The open ID doubles as qqUID until the profile response replaces it with the
			// account's name.
			WeiboVar.qqUID = Util.getSharePersistent(myContext, WeiboVar.QQ_OPEN_ID);
			WeiboVar.qqOpenKey = Util.getSharePersistent(myContext, WeiboVar.QQ_OPEN_KEY);
			WeiboVar.qqClientID = Util.getSharePersistent(myContext, WeiboVar.QQ_CLIENT_ID);
			WeiboVar.qqName = Util.getSharePersistent(myContext, WeiboVar.QQ_NAME);
			WeiboVar.qqNick = Util.getSharePersistent(myContext, WeiboVar.QQ_NICK);		
			WeiboVar.qqRefreshToken = Util.getSharePersistent(myContext, WeiboVar.QQ_REFRESH_TOKEN);
		
			// The nick is URL-decoded as UTF-8 and also used as the description; any exception,
			// such as one from a null nick, is caught and leaves both fields as they were.
			try {
				WeiboVar.qqNick = URLDecoder.decode(WeiboVar.qqNick, "UTF-8");
				WeiboVar.qqDescription = WeiboVar.qqNick;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			// A missing or empty value in any of the three is treated as a failed login.
			if(WeiboVar.qqAccessToken != null && WeiboVar.qqAccessToken.length() > 0 
				&& WeiboVar.qqExpiresIn != null && WeiboVar.qqExpiresIn.length() > 0
				&& WeiboVar.qqOpenID != null && WeiboVar.qqOpenID.length() > 0) {	
				GetQQWeiboUserID();
			} else {
				myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
			}
		}
	}
	
	/**
	 * Requests the user profile with the current access token; the callback copies fields from the
	 * response into WeiboVar, saves them with the token to the home preferences, and posts
	 * CHECK_BOUND_QQWEIBO.
	 */
	private void GetQQWeiboUserID() {
		AccountModel myAccount = new AccountModel(WeiboVar.qqAccessToken);
 	    UserAPI myUserAPI = new UserAPI(myAccount);  
 	    HttpCallback myCallBack = new HttpCallback() {
					 	
			public void onResult(Object object) {	
				ModelResult result = (ModelResult) object;
			 		
			 	// A null result is not treated as failure: the picture fields are blanked, gender
			 	// is set to "0" and verified to 0, and the flow still goes on to the bind check
			 	// with the names it already has.
			 	if(result != null) {
					try {	
						// The payload's data object supplies every field: nick fills both name and
						// nick, head fills both picture URLs, and name becomes qqUID, which
						// CheckBoundQQWeibo uses as idbound. A missing key throws JSONException
						// and fails the login before anything is saved.
						JSONObject jo = new JSONObject(result.getObj().toString());
						jo = jo.getJSONObject("data");
						
						WeiboVar.qqName = jo.getString("nick");
						WeiboVar.qqNick = jo.getString("nick");
						WeiboVar.qqDescription = jo.getString("introduction");
						WeiboVar.qqProfile_image_url = jo.getString("head");
						WeiboVar.qqAvatar_large = jo.getString("head");
						WeiboVar.qqGender = jo.getString("sex");
						// isvip is read as an int; any value above 0, for example 1, later maps to
						// Const.TYPE_USER_VERIFY.
						WeiboVar.qqVerified = jo.getInt("isvip");
						WeiboVar.qqUID = jo.getString("name");
						WeiboVar.qqOpenID = jo.getString("openid");
					} catch (JSONException e) {  
						e.printStackTrace();
						myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						return;
					}
				} else {
					WeiboVar.qqProfile_image_url = "";
					WeiboVar.qqAvatar_large = "";
					WeiboVar.qqGender = "0";
					WeiboVar.qqVerified = 0;
				}
		
				// Overwrites the keys the auth listener wrote with the values updated from the
				// profile.
				SharedPreferences settings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			    settings.getAll();
					      
				// 提交保存
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(WeiboVar.QQ_ACCESS_TOKEN, WeiboVar.qqAccessToken);
				editor.putString(WeiboVar.QQ_AUTHORIZETIME, WeiboVar.qqAuthorizetime);
				editor.putString(WeiboVar.QQ_EXPIRES_IN, WeiboVar.qqExpiresIn);
				editor.putString(WeiboVar.QQ_USER_ID, WeiboVar.qqUID);
				editor.putString(WeiboVar.QQ_OPEN_ID, WeiboVar.qqOpenID);
				editor.putString(WeiboVar.QQ_OPEN_KEY, WeiboVar.qqOpenKey);
				editor.putString(WeiboVar.QQ_CLIENT_ID, WeiboVar.qqClientID);
				editor.putString(WeiboVar.QQ_NAME, WeiboVar.qqName);
				editor.putString(WeiboVar.QQ_NICK, WeiboVar.qqNick);
				editor.putString(WeiboVar.QQ_REFRESH_TOKEN, WeiboVar.qqRefreshToken);			
				editor.commit();
					     				  		
 			    // Hands off through myHandler, which clears the saved map credentials before
 			    // starting the worker.
 			    myHandler.sendEmptyMessage(Const.CHECK_BOUND_QQWEIBO);
			}
		};
		myUserAPI.getUserInfo(myContext, WeiboVar.requestFormat, myCallBack, null, 4);
	}
	
	/**
	 * Runs the network and database work off the main thread. It first asks the server whether
	 * this QQ Weibo ID is already bound. If it is, the bound record is deleted remotely and
	 * locally and inserted again, pointing at the logged-in user or, when there is none, at the
	 * old owner. If it is not, a new user is registered when none is logged in; otherwise the
	 * logged-in user is bound. Either way the outcome is judged by CheckLoginBound on the local
	 * database.
	 */
	private void CheckBoundQQWeibo() {
		new Thread(new Runnable() {
		    @Override  
		    public void run() {   	
		    	Date date = new Date();
			    // Seconds since the epoch, truncated to int: a getTime() of 1,234,567 ms gives
			    // 1,234. The same value stamps the registration, login and bind times.
			    int time = (int)(date.getTime() / 1000);
			     
			    int sex;
			    // The gender string "0" maps to SEX_FEMALE and "1" to SEX_MALE; anything else,
			    // such as "2", maps to SEX_NONE.
			    if (WeiboVar.qqGender.equalsIgnoreCase("0")) {
			    	sex = Const.SEX_FEMALE;
			    } else if (WeiboVar.qqGender.equalsIgnoreCase("1")) {
			    	sex = Const.SEX_MALE;
			    } else {
			    	sex = Const.SEX_NONE;
			    } 
			    
			    // Verified status becomes the user type, and the same value is sent as the bound
			    // record's verified field.
			    int type = Const.TYPE_USER_NORMAL;
			    if (WeiboVar.qqVerified > 0) {
			    	type = Const.TYPE_USER_VERIFY;     
			    }
			    
				ContentValues cvUser = new ContentValues();
				cvUser.put("timelogin", time);
				cvUser.put("nickname", WeiboVar.qqNick);
				cvUser.put("signature", WeiboVar.qqDescription);
				cvUser.put("sex", sex);
				cvUser.put("type", type);
			
				ContentValues cvBound = new ContentValues();
				cvBound.put("type", Const.BOUND_TYPE_QQWEIBO);
				cvBound.put("idbound", WeiboVar.qqUID);
				cvBound.put("token", WeiboVar.qqAccessToken);
				cvBound.put("expires", WeiboVar.qqExpiresIn);
				cvBound.put("name", WeiboVar.qqNick);
				cvBound.put("signature", WeiboVar.qqDescription);
				cvBound.put("sex", sex);
				cvBound.put("verified", type);
				cvBound.put("time", time);
				cvBound.put("status", 0);
						
			    // Form fields for the user insert; action, mytoken, name and pwd are appended only
			    // in the branch that creates a user.
			    List<NameValuePair> paramsUser = new ArrayList<NameValuePair>(); 
			    paramsUser.add(new BasicNameValuePair("timereg", Integer.toString(time)));
			    paramsUser.add(new BasicNameValuePair("timelogin", Integer.toString(time)));
			    paramsUser.add(new BasicNameValuePair("nickname", WeiboVar.qqNick));
			    paramsUser.add(new BasicNameValuePair("signature", WeiboVar.qqDescription));
			    paramsUser.add(new BasicNameValuePair("pichead", WeiboVar.qqProfile_image_url));
			    paramsUser.add(new BasicNameValuePair("picheadbig", WeiboVar.qqAvatar_large));
			    paramsUser.add(new BasicNameValuePair("sex", Integer.toString(sex)));
			    paramsUser.add(new BasicNameValuePair("type", Integer.toString(type)));
			   	 	   				    						
			    // Form fields for the bound insert; action, mytoken and iduser, plus the pictures
			    // in the else branch, are appended by whichever branch posts it.
			    List<NameValuePair> paramsBound = new ArrayList<NameValuePair>(); 
			    paramsBound.add(new BasicNameValuePair("type", Integer.toString(Const.BOUND_TYPE_QQWEIBO)));
			    paramsBound.add(new BasicNameValuePair("idbound", WeiboVar.qqUID));
			    paramsBound.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
			    paramsBound.add(new BasicNameValuePair("expires", WeiboVar.qqExpiresIn));
			    paramsBound.add(new BasicNameValuePair("name", WeiboVar.qqNick));
			    paramsBound.add(new BasicNameValuePair("signature", WeiboVar.qqDescription));
			    paramsBound.add(new BasicNameValuePair("sex", Integer.toString(sex)));
			    paramsBound.add(new BasicNameValuePair("verified", Integer.toString(type)));
			    paramsBound.add(new BasicNameValuePair("time", Integer.toString(time)));
			    paramsBound.add(new BasicNameValuePair("status", Integer.toString(0)));
	   
	    		// Looks up a bound record of QQ Weibo type for qqUID on the server.
	    		myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_QQWEIBO, 0, WeiboVar.qqUID, Func.myToken);				 	 
			    ArrayList alTempBound = myRemoteXML.GetBoundInfo();
			    // An existing record means the ID is already bound, possibly to a different user,
			    // so it is replaced rather than duplicated.
			    if(alTempBound != null && alTempBound.size() > 0) {	    	
			    	InfoBound bound = (InfoBound) alTempBound.get(0);
			    		
			    	List<NameValuePair> paramsTemp = new ArrayList<NameValuePair>(); 
			    	// Deletes the old record on the server, identified by its user, type and
			    	// token; the response is not checked.
			    	paramsTemp.add(new BasicNameValuePair("action", "delete"));	
					paramsTemp.add(new BasicNameValuePair("mytoken", Func.myToken));
					paramsTemp.add(new BasicNameValuePair("iduser", Integer.toString(bound.iduser)));
					paramsTemp.add(new BasicNameValuePair("type", Integer.toString(bound.type)));
					paramsTemp.add(new BasicNameValuePair("token", bound.token));
					
					myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsTemp);	
					
					// Deletes the matching local row; idbound and token go through escapeSql
					// because they sit inside quoted SQL literals.
					String query = "delete from bound where ( type=" + bound.type + " and idbound='" + escapeSql(bound.idbound) + "' and token='" + escapeSql(bound.token) + "')";
					myOperDB.DeleteData(query);
					
					// The new record keeps the old owner unless a user with a positive id is
					// logged in: with bound.iduser 7 and myUserInfo.id 12, it gets 12.
					int idTemp = bound.iduser;
					if(myUserInfo != null && myUserInfo.id > 0) {
						idTemp = myUserInfo.id;
					}
					
			    	paramsBound.add(new BasicNameValuePair("action", "insert"));	
			    	paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));	
			    	paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(idTemp)));
			    	// Only a reply that starts with "success", such as "success:1", counts; null
			    	// or any other text skips the local sync.
			    	String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);	    	
			    	if(strRet != null && strRet.startsWith("success", 0)) {	
				    	myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_QQWEIBO, 0, WeiboVar.qqUID, Func.myToken);
						alTempBound = myRemoteXML.GetBoundInfo();
						if(alTempBound != null && alTempBound.size() > 0) {
							
							InfoBound boundTemp = (InfoBound) alTempBound.get(0);
					    					    
							// When InsertBoundData returns false, the first record is written with
							// UpdateBoundData instead.
							boolean bNewBound = myOperDB.InsertBoundData(alTempBound);
							if(!bNewBound){
								myOperDB.UpdateBoundData(boundTemp);
							}
						}
					}  
					// Finds the user now bound locally to QQ Weibo, loads that user from the
					// server, stores it locally, and saves its name and password as the map
					// credentials the handler cleared earlier.
					int idUser = myFunc.CheckBound(myOperDB, Const.BOUND_TYPE_QQWEIBO);
					if(idUser > 0) {
				    	myRemoteXML.setUserSelectPath("select", idUser, "", "", "", "", 0, 0, Const.BOUND_TYPE_QQWEIBO, WeiboVar.qqUID, Func.myToken);
				    	ArrayList listTemp = myRemoteXML.GetUserInfo();
						if(listTemp != null && listTemp.size() > 0) {
							myUserInfo = (InfoUser) listTemp.get(0);
								
							boolean bNew = myOperDB.InsertUserData(listTemp);
							if(!bNew){
								myOperDB.UpdateUserData(myUserInfo, true);
							}
								  
			    			SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			    			SharedPreferences.Editor myEditor = mySettings.edit();
			    			myEditor.putString("map_user_name", myUserInfo.name);
			    			myEditor.putString("map_user_pwd", myUserInfo.pwd);
							myEditor.commit();
						}
					} 
				} else {
					// No logged-in user: register a new one with an empty name and password, read
					// it back by qqName and registration time, then bind it.
					ArrayList alTempBound1;
					if(myUserInfo == null || myUserInfo.id == 0) {
						paramsUser.add(new BasicNameValuePair("action", "insert"));	
				    	paramsUser.add(new BasicNameValuePair("mytoken", Func.myToken));
				    	paramsUser.add(new BasicNameValuePair("name", ""));
				    	paramsUser.add(new BasicNameValuePair("pwd", ""));
				    	String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, paramsUser);
					    if(strRet != null && strRet.startsWith("success", 0)) {  // 用户注册成功, 保存到本地Sqlite数据库中		      
					    	// Looks the new user up by qqName and the same time value sent as
					    	// timereg, so time must not be recomputed between the insert and this
					    	// query.
					    	myRemoteXML.setUserSelectPath("select", 0, "", "", "", WeiboVar.qqName, time, 0, 0, "", Func.myToken);
							ArrayList listTemp = myRemoteXML.GetUserInfo();
							if(listTemp != null && listTemp.size() > 0) {	
								myUserInfo = (InfoUser) listTemp.get(0);
	
								((LocationBaidu)getApplication()).myUserInfo = myUserInfo;
								
								boolean bNew = myOperDB.InsertUserData(listTemp);
								if(!bNew) {
									myOperDB.UpdateUserData(myUserInfo, true);
								}
								
				    			SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
				    			SharedPreferences.Editor myEditor = mySettings.edit();
				    			myEditor.putString("map_user_name", myUserInfo.name);
				    			myEditor.putString("map_user_pwd", myUserInfo.pwd);
				    			myEditor.commit();
				    				
							    // Binds the QQ Weibo ID to the new user's id and pictures as
							    // returned by the server.
							    paramsBound.add(new BasicNameValuePair("action", "insert"));	
							    paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));
							    paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
							    paramsBound.add(new BasicNameValuePair("pic", myUserInfo.pichead));
							    paramsBound.add(new BasicNameValuePair("picbig", myUserInfo.picheadbig));		    
							    strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);		   					    
							    if(strRet != null && strRet.startsWith("success", 0)) {	
							    	myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_QQWEIBO, 0, WeiboVar.qqUID, Func.myToken);
									alTempBound1 = myRemoteXML.GetBoundInfo();
									if(alTempBound1 != null && alTempBound1.size() > 0) {
							    		
										InfoBound boundTemp = (InfoBound) alTempBound1.get(0);
								    
										boolean bNewBound = myOperDB.InsertBoundData(alTempBound1);
										if(!bNewBound){
											myOperDB.UpdateBoundData(boundTemp);
										}
									}
								}
		
								// After binding, posts Func.mySlogan to the account through
								// WeiboAPI.addWeibo with this activity as the callback, so the
								// post's outcome is only logged by onResult.
								if (!TextUtils.isEmpty(WeiboVar.qqAccessToken) 
								&& !TextUtils.isEmpty(WeiboVar.qqExpiresIn)) {
									AccountModel account = new AccountModel(WeiboVar.qqAccessToken);
									WeiboAPI weiboAPI = new WeiboAPI(account);
									weiboAPI.addWeibo(myContext, Func.mySlogan, "json", 0.0, 0.0, 1, 0, LoginQQWeibo.this, null, 4);
								}   					
							} else {
								// After posting LOGIN_FAIL here, the worker still goes on to the
								// CheckLoginBound step below.
								myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
							}		
					    } else {
					    	myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
					    }
					} else {
						// A user is already logged in: bind the ID directly to that user's id and
						// pictures, with no registration.
						paramsBound.add(new BasicNameValuePair("action", "insert"));	
				    	paramsBound.add(new BasicNameValuePair("mytoken", Func.myToken));
				    	paramsBound.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
				    	paramsBound.add(new BasicNameValuePair("pic", myUserInfo.pichead));
				    	paramsBound.add(new BasicNameValuePair("picbig", myUserInfo.picheadbig));
						    
				    	String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, paramsBound);					    
				    	if(strRet != null && strRet.startsWith("success", 0)) {	
				    		myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_QQWEIBO, 0, WeiboVar.qqUID, Func.myToken);
							alTempBound1 = myRemoteXML.GetBoundInfo();
							if(alTempBound1 != null && alTempBound1.size() > 0) {		
								InfoBound bound = (InfoBound) alTempBound1.get(0);
							    					    
								boolean bNewBound = myOperDB.InsertBoundData(alTempBound1);
								if(!bNewBound){
									myOperDB.UpdateBoundData(bound);
								}
							}
						}  
					}				
				}
			    								
				// The outcome is read from the local database, not from the server replies above:
				// a user with a positive id is published to the application object and the home
				// handler is told of success; otherwise LOGIN_FAIL is posted.
				myUserInfo = myFunc.CheckLoginBound(myOperDB, Const.BOUND_TYPE_QQWEIBO);
				if(myUserInfo == null || myUserInfo.id == 0) {
					myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
				} else {
					((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo;
					myHomeHandler.sendEmptyMessage(Const.SUCCESS_BOUND_QQWEIBO);
					finish();
				}
		    }
		}).start();	       
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(String value) {
		// Null passes through as null; for example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Receives the result of the addWeibo post and only logs it, so a failed post never affects
	 * the login.
	 */
	@Override
	public void onResult(Object object) {
		if (null != object) {
			ModelResult result = (ModelResult) object;
			// An expired token and a plain failure are logged the same way; success logs the whole
			// result.
			if (result.isExpires()) {
				Log.e(TAG, result.getError_message());
			} else if (result.isSuccess()) {
				Log.i("success", object.toString());
			} else {
				Log.e(TAG, result.getError_message());
			} 
		}
	}
}
