/*
 * Signs the user in through Weibo single sign-on and links the Weibo account to a user record on
 * the app's server and in the local database. onCreate takes shared objects from the LocationBaidu
 * application and calls Login, which starts SSO. The SSO result comes back through
 * onActivityResult to the SsoHandler, then AuthDialogListener keeps the token, fetches the Weibo
 * profile and posts CHECK_BOUND_SINA to myHandler. The handler clears the saved map credentials
 * and runs CheckBoundSina on a worker thread, which sets up the binding with the server, mirrors
 * the rows locally and sends SUCCESS_BOUND_SINA to the home handler or LOGIN_FAIL. Token and
 * profile pass between these steps only through static WeiboVar fields, so authorization must
 * finish before the profile request, and the profile request before the binding.
 */
package com.teldenex.func;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements RequestListener so that it can receive the result of the StatusesAPI.update
 * post made for newly created users; those callbacks only log.
 */
public class LoginSinaWeibo extends Activity implements RequestListener {

	private static String TAG = "LoginSinaWeibo";
	private Context myContext;
	/**
	 * The home activity, taken from the application; its getPreferences file is where credentials
	 * and Weibo token values are shared.
	 */
	private Context myHomeContext;
	/**
	 * Receives SUCCESS_BOUND_SINA once a bound user is found in the local database.
	 */
	private Handler myHomeHandler;
	private OperDB myOperDB;
	private Func myFunc;
	private HttpGetPost myHttp;
	private Cursor myCurDB;
	/**
	 * Starts as the application's current user and is replaced whenever the server returns a user;
	 * the final value is copied back to the application on success.
	 */
	private InfoUser myUserInfo;
	private RemoteXML myRemoteXML;
	private RelativeLayout myHeaderLayout;

	/**
	 * Created in a field initializer, so the handler belongs to the thread that builds the
	 * activity, the main thread; worker threads and SDK callbacks post here so that toasts,
	 * preference edits and the binding start run on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.LOGIN_FAIL:// 失败时直接退出
				Toast.makeText(myContext, "登陆失败，请稍候再试", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			// Removes the stored map name and password before binding; they are written again only
			// when CheckBoundSina fetches a user record, so a failed binding leaves none stored.
			case Const.CHECK_BOUND_SINA:// 更新用户名+检查是否绑定存在
				SharedPreferences mySettings = ((Activity) myHomeContext)
						.getPreferences(MODE_PRIVATE);
				mySettings.getAll();
				SharedPreferences.Editor myEditor = mySettings.edit();
				myEditor.remove("map_user_name");
				myEditor.remove("map_user_pwd");
				myEditor.commit();

				CheckBoundSina();// 检查
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		myContext = LoginSinaWeibo.this;
		myFunc = new Func();
		myHttp = new HttpGetPost();
		// These casts require the application to be LocationBaidu; otherwise onCreate throws
		// ClassCastException.
		myOperDB = ((LocationBaidu) LoginSinaWeibo.this.getApplication()).operDB;
		myHomeContext = ((LocationBaidu) LoginSinaWeibo.this.getApplication()).myHomeContext;
		myHomeHandler = ((LocationBaidu) LoginSinaWeibo.this.getApplication()).myHomeHandler;
		myUserInfo = ((LocationBaidu) LoginSinaWeibo.this.getApplication()).myUserInfo;
		myRemoteXML = new RemoteXML();

		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		TextView titleTV = (TextView) myHeaderLayout
				.findViewById(R.id.textView_title_home2);
		// The title shows progress text; tapping it or the back arrow finishes the activity and
		// abandons the login.
		titleTV.setText("登陆中，请稍候...");
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginSinaWeibo.this.finish();
			}
		});

		ImageView backIV = (ImageView) myHeaderLayout
				.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginSinaWeibo.this.finish();
			}
		});

		// Login starts as soon as the screen is created, with no user action.
		Login();
	}

	/**
	 * The Weibo instance and SSO handler are kept in static WeiboVar fields so onActivityResult
	 * can reach the same handler. If the SSO class cannot be loaded, the failure is only logged
	 * and the activity stays open on the progress title.
	 */
	public void Login() {
		WeiboVar.sinaWeibo = Weibo
				.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
		try {
			// 确认SSO授权类可用后发起授权
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
			WeiboVar.sinaSsoHandler = new SsoHandler(
					LoginSinaWeibo.this, WeiboVar.sinaWeibo);
			WeiboVar.sinaSsoHandler.authorize(new AuthDialogListener());
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "com.weibo.sdk.android.sso.SsoHandler not found");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将授权结果交给SSO处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// sinaSsoHandler is set only once Login has created it; the null check keeps a result that
		// arrives earlier from being forwarded.
		if (WeiboVar.sinaSsoHandler != null) {
			WeiboVar.sinaSsoHandler.authorizeCallBack(requestCode, resultCode,
					data);
		}
	}

	// 用户对应数据检测表绑定表
	private void CheckBoundSina() {
		// All network and database work runs on this thread and follows one of three branches. An
		// existing server binding is moved to the current user, a Weibo account with no binding is
		// attached to the current user, or a new server user is created. The outcome is then
		// decided by the local database alone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Date date = new Date();
				// Seconds since the epoch; for example, 1,700,000,000,000 ms becomes
				// 1,700,000,000.
				int currentTime = (int) (date.getTime() / 1000);// 获取当前时间
				int sex = Const.SEX_NONE;
				// Gender "f" or "m" in either case maps to female or male; any other value leaves
				// SEX_NONE.
				if (WeiboVar.sinaGender.equalsIgnoreCase("f")) {
					sex = Const.SEX_FEMALE;
				} else if (WeiboVar.sinaGender.equalsIgnoreCase("m")) {
					sex = Const.SEX_MALE;
				}
				int type = Const.TYPE_USER_NORMAL;
				if (WeiboVar.sinaVerified) {
					type = Const.TYPE_USER_VERIFY;
				} else {
					type = Const.TYPE_USER_NORMAL;
				}
				// add user
				ContentValues cvUser = new ContentValues();
				cvUser.put("timelogin", currentTime);
				cvUser.put("nickname", WeiboVar.sinaName);
				cvUser.put("signature",
						WeiboVar.sinaDescription);
				cvUser.put("sex", sex);
				cvUser.put("type", type);
				// add bound sina
				ContentValues cvBound = new ContentValues();
				cvBound.put("type", Const.BOUND_TYPE_SINA);
				cvBound.put("idbound", WeiboVar.sinaUID);
				cvBound.put("token",
						WeiboVar.sinaAccessToken);
				cvBound.put("expires",
						WeiboVar.sinaExpiresIn);
				cvBound.put("name", WeiboVar.sinaName);
				cvBound.put("signature",
						WeiboVar.sinaDescription);
				cvBound.put("sex", sex);
				cvBound.put("verified", type);
				cvBound.put("time", currentTime);
				cvBound.put("status", 0);

				// Base fields for creating a server user; action, mytoken, name and pwd are
				// appended only in the create branch.
				List<NameValuePair> paramsUser = new ArrayList<NameValuePair>();
				paramsUser.add(new BasicNameValuePair("timereg",
						Integer.toString(currentTime)));
				paramsUser.add(new BasicNameValuePair(
						"timelogin", Integer
								.toString(currentTime)));
				paramsUser.add(new BasicNameValuePair(
						"nickname", WeiboVar.sinaName));
				paramsUser
						.add(new BasicNameValuePair("signature",
								WeiboVar.sinaDescription));
				paramsUser.add(new BasicNameValuePair("pichead",
						WeiboVar.sinaProfile_image_url));
				paramsUser
						.add(new BasicNameValuePair("picheadbig",
								WeiboVar.sinaAvatar_large));
				paramsUser.add(new BasicNameValuePair("sex",
						Integer.toString(sex)));
				paramsUser.add(new BasicNameValuePair("type",
						Integer.toString(type)));

				// Base binding fields shared by every branch; each branch appends action, mytoken
				// and iduser, and the last two branches also append the user's pictures.
				List<NameValuePair> paramsBound = new ArrayList<NameValuePair>();
				paramsBound.add(new BasicNameValuePair("type",
						Integer.toString(1)));
				paramsBound.add(new BasicNameValuePair("idbound",
						WeiboVar.sinaUID));
				paramsBound.add(new BasicNameValuePair("token",
						WeiboVar.sinaAccessToken));
				paramsBound.add(new BasicNameValuePair("expires",
						WeiboVar.sinaExpiresIn));
				paramsBound
						.add(new BasicNameValuePair("name",
								WeiboVar.sinaName));
				paramsBound.add(new BasicNameValuePair(
						"signature", WeiboVar.sinaDescription));
				paramsBound.add(new BasicNameValuePair("sex",
						Integer.toString(sex)));
				paramsBound.add(new BasicNameValuePair(
						"verified", Integer.toString(type)));
				paramsBound
						.add(new BasicNameValuePair("time",
								Integer.toString(currentTime)));
				paramsBound.add(new BasicNameValuePair(
						"status", Integer.toString(0)));

				ArrayList alTempUser, alTempBound;
				boolean bReturn = false;
				String strTemp = "";
				boolean bNew = false;
				// 从服务器获取绑定信息
				myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_SINA, 0, WeiboVar.sinaUID,
						Func.myToken);
				alTempBound = myRemoteXML.GetBoundInfo();
				// Existing binding: it is deleted on the server and locally, then inserted again
				// for the chosen user.
				if (alTempBound != null && alTempBound.size() > 0) {
					// 删除 + 添加+sina用户更新
					InfoBound boundInfo = (InfoBound) alTempBound.get(0);

					List<NameValuePair> paramsTemp = new ArrayList<NameValuePair>();
					paramsTemp.add(new BasicNameValuePair("action", "delete"));
					paramsTemp.add(new BasicNameValuePair("mytoken",
							Func.myToken));
					paramsTemp.add(new BasicNameValuePair(
							"iduser", Integer
									.toString(boundInfo.iduser)));
					paramsTemp.add(new BasicNameValuePair(
							"type", Integer
									.toString(boundInfo.type)));
					paramsTemp
							.add(new BasicNameValuePair("token",
									boundInfo.token));
					// The delete response is overwritten at once, so the reinsert goes ahead
					// whatever the server answered.
					strTemp = myHttp.postHttpData(
							myRemoteXML.myBoundPathBase, paramsTemp);
					// The local delete matches type, idbound and token, with the last two escaped
					// as SQL string literals.
					strTemp = "delete from bound where ( type=" + boundInfo.type
							+ " and idbound="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(boundInfo.idbound))
							+ " and token="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(boundInfo.token))
							+ ")";
					myOperDB.DeleteData(strTemp);

					int idTemp = boundInfo.iduser;
					// For example, a binding held by user 12 while user 7 is logged in is moved to
					// 7; with no current user, or id 0 or below, it stays with 12.
					if (myUserInfo != null && myUserInfo.id > 0) {// 优先使用当前用户
						idTemp = myUserInfo.id;
					}

					paramsBound.add(new BasicNameValuePair("action",
							"insert"));
					paramsBound.add(new BasicNameValuePair("mytoken",
							Func.myToken));
					paramsBound.add(new BasicNameValuePair(
							"iduser", Integer.toString(idTemp)));
					// 写入服务器
					strTemp = myHttp.postHttpData(myRemoteXML.myBoundPathBase,
							paramsBound);

					// Only a response starting with "success" leads to re-reading the stored row
					// from the server. InsertBoundData returning false falls back to updating the
					// existing local row.
					if (strTemp != null && strTemp.startsWith("success", 0)) {
						myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_SINA, 0,
								WeiboVar.sinaUID, Func.myToken);
						alTempBound = myRemoteXML.GetBoundInfo();
						if (alTempBound != null && alTempBound.size() > 0) {
							boundInfo = (InfoBound) alTempBound.get(0);
							// 写入本地
							bReturn = myOperDB.InsertBoundData(alTempBound);
							if (bReturn == false) {
								myOperDB.UpdateBoundData(boundInfo);
							}
						}
					}

					// 更新用户
					idTemp = myFunc.CheckBound(myOperDB, Const.BOUND_TYPE_SINA);
					if (idTemp > 0) {
						myRemoteXML.setUserSelectPath("select", idTemp, "",
								"", "", "", 0, 0, Const.BOUND_TYPE_SINA, WeiboVar.sinaUID,
								Func.myToken);
						alTempUser = myRemoteXML.GetUserInfo();
						if (alTempUser != null && alTempUser.size() > 0) {
							myUserInfo = (InfoUser) alTempUser.get(0);
							bNew = myOperDB.InsertUserData(alTempUser);
							if (bNew == false) {
								myOperDB.UpdateUserData(myUserInfo, true);
							}

							SharedPreferences mySettings = ((Activity) myHomeContext)
									.getPreferences(MODE_PRIVATE);
							SharedPreferences.Editor myEditor = mySettings.edit();
							myEditor.putString("map_user_name", myUserInfo.name);
							myEditor.putString("map_user_pwd", myUserInfo.pwd);
							myEditor.commit();
						}
					}
				} else {// 直接新建
					// No server binding, but a user is logged in: the binding is attached to that
					// user, with the user's small and large pictures.
					if (myUserInfo != null && myUserInfo.id != 0) {// 优先使用当前用户
						paramsBound.add(new BasicNameValuePair("action",
								"insert"));
						paramsBound.add(new BasicNameValuePair("mytoken",
								Func.myToken));
						paramsBound.add(new BasicNameValuePair(
								"iduser", Integer
										.toString(myUserInfo.id)));
						paramsBound.add(new BasicNameValuePair(
								"pic", myUserInfo.pichead));
						paramsBound.add(new BasicNameValuePair(
								"picbig",
								myUserInfo.picheadbig));
						// 写入服务器
						strTemp = myHttp.postHttpData(
								myRemoteXML.myBoundPathBase, paramsBound);

						if (strTemp != null && strTemp.startsWith("success", 0)) {
							myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_SINA, 0,
									WeiboVar.sinaUID, Func.myToken);
							alTempBound = myRemoteXML.GetBoundInfo();
							if (alTempBound != null && alTempBound.size() > 0) {
								InfoBound boundInfo = (InfoBound) alTempBound.get(0);
								// 写入本地
								bReturn = myOperDB.InsertBoundData(alTempBound);
								if (bReturn == false) {
									myOperDB.UpdateBoundData(boundInfo);
								}
							}
						}
					} else {
						// 创建用户+绑定
						paramsUser.add(new BasicNameValuePair("action",
								"insert"));
						paramsUser.add(new BasicNameValuePair("mytoken",
								Func.myToken));
						paramsUser.add(new BasicNameValuePair("name",
								""));
						paramsUser.add(new BasicNameValuePair("pwd",
								""));
						strTemp = myHttp.postHttpData(myRemoteXML.myUserPathBase,
								paramsUser);
						if (strTemp != null && strTemp.startsWith("success", 0)) {
							myRemoteXML.setUserSelectPath("select", 0, "", "", "",
									WeiboVar.sinaName, currentTime, 0, 0, "",
									Func.myToken);
							alTempUser = myRemoteXML.GetUserInfo();
							if (alTempUser != null && alTempUser.size() > 0) {
								myUserInfo = (InfoUser) alTempUser.get(0);
								bNew = myOperDB.InsertUserData(alTempUser);
								if (bNew == false) {
									myOperDB.UpdateUserData(myUserInfo, true);
								}

								SharedPreferences mySettings = ((Activity) myHomeContext)
										.getPreferences(MODE_PRIVATE);
								SharedPreferences.Editor myEditor = mySettings
										.edit();
								myEditor.putString("map_user_name",
										myUserInfo.name);
								myEditor.putString("map_user_pwd",
										myUserInfo.pwd);
								myEditor.commit();

								paramsBound.add(new BasicNameValuePair("action",
										"insert"));
								paramsBound.add(new BasicNameValuePair("mytoken",
										Func.myToken));
								paramsBound.add(new BasicNameValuePair(
										"iduser", Integer
												.toString(myUserInfo.id)));
								paramsBound.add(new BasicNameValuePair(
										"pic",
										myUserInfo.pichead));
								paramsBound.add(new BasicNameValuePair(
										"picbig",
										myUserInfo.picheadbig));
								// 写入服务器
								strTemp = myHttp.postHttpData(
										myRemoteXML.myBoundPathBase, paramsBound);

								if (strTemp != null && strTemp.startsWith("success", 0)) {
									myRemoteXML.setBoundSelectPath("select", Const.BOUND_TYPE_SINA,
											0, WeiboVar.sinaUID, Func.myToken);
									alTempBound = myRemoteXML.GetBoundInfo();
									if (alTempBound != null
											&& alTempBound.size() > 0) {
										InfoBound boundInfo = (InfoBound) alTempBound.get(0);
										// 写入本地
										bReturn = myOperDB
												.InsertBoundData(alTempBound);
										if (bReturn == false) {
											myOperDB.UpdateBoundData(boundInfo);
										}
									}
								}

								// 发布一条微博
								if (!TextUtils.isEmpty(WeiboVar.sinaAccessToken)
										&& !TextUtils
												.isEmpty(WeiboVar.sinaExpiresIn)) {
									Oauth2AccessToken accessToken = new Oauth2AccessToken(
											WeiboVar.sinaAccessToken,
											WeiboVar.sinaExpiresIn);
									if (accessToken.isSessionValid()) {
										StatusesAPI api = new StatusesAPI(
												accessToken);
										api.update(Func.mySlogan, "0.0", "0.0",
												LoginSinaWeibo.this);
									}
								}
							} else {
								// The failure message is posted, but the thread still runs the
								// local check below and finishes the activity.
								myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
							}
						} else {
							myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						}
					}

				}

				// The result depends only on whether the local database holds a bound user with a
				// non-zero id, not on which branch above succeeded.
				myUserInfo = myFunc.CheckLoginBound(myOperDB, Const.BOUND_TYPE_SINA);
				if (myUserInfo != null && myUserInfo.id != 0) {
					((LocationBaidu) LoginSinaWeibo.this.getApplication()).myUserInfo = myUserInfo;
					myHomeHandler.sendEmptyMessage(Const.SUCCESS_BOUND_SINA);
				} else {
					myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
				}
				// Runs on every path, so the activity closes whether the binding succeeded or
				// failed.
				LoginSinaWeibo.this.finish();
			}
		}).start();
	}

	/**
	 * Result of the status post made for new users; it has no effect on the login.
	 */
	@Override
	public void onComplete(String response) {
		Log.i(TAG, "发送成功");
	}

	@Override
	public void onError(WeiboException error) {
		Log.e(TAG, error.getMessage());
	}

	@Override
	public void onIOException(IOException exception) {
		Log.e(TAG, String.valueOf(exception.getMessage()));
	}

	/**
	 * Receives the SSO authorization result and starts the profile request that leads to the
	 * binding.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The token, expiry and uid come from the authorization bundle and are kept in
			// WeiboVar for the later steps.
			WeiboVar.sinaAccessToken = values.getString("access_token");
			WeiboVar.sinaExpiresIn = values.getString("expires_in");
			WeiboVar.sinaUID = values.getString("uid");

			Oauth2AccessToken accessToken = new Oauth2AccessToken(
					WeiboVar.sinaAccessToken, WeiboVar.sinaExpiresIn);
			// An invalid session clears the static fields and the stored token keys, so later
			// screens see no Weibo account, then reports failure.
			if (!accessToken.isSessionValid()) {
				WeiboVar.sinaAccessToken = "";
				WeiboVar.sinaExpiresIn = "";
				WeiboVar.sinaUID = "";

				SharedPreferences mySettings = ((Activity) myHomeContext)
						.getPreferences(MODE_PRIVATE);
				mySettings.getAll();

				SharedPreferences.Editor myEditor = mySettings.edit();
				myEditor.remove(WeiboVar.SINA_ACCESS_TOKEN);
				myEditor.remove(WeiboVar.SINA_EXPIRES_IN);
				myEditor.remove(WeiboVar.SINA_USER_ID);
				myEditor.commit();
				myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
			} else {
				// A valid token is kept through AccessTokenKeeper and also copied into the home
				// activity's preferences under the WeiboVar keys.
				AccessTokenKeeper.keepAccessToken(myContext, accessToken);
				// 将此信息共享出去
				SharedPreferences mySettings = ((Activity) myHomeContext)
						.getPreferences(MODE_PRIVATE);
				mySettings.getAll();

				SharedPreferences.Editor myEditor = mySettings.edit();
				myEditor.putString(WeiboVar.SINA_ACCESS_TOKEN,
						WeiboVar.sinaAccessToken);
				myEditor.putString(WeiboVar.SINA_EXPIRES_IN,
						WeiboVar.sinaExpiresIn);
				myEditor.putString(WeiboVar.SINA_USER_ID, WeiboVar.sinaUID);
				myEditor.commit();

				UsersAPI usersAPI = new UsersAPI(accessToken);
				// The profile request needs the numeric uid; its fields fill the WeiboVar values
				// that CheckBoundSina reads.
				usersAPI.show(Long.parseLong(WeiboVar.sinaUID),
						new RequestListener() {
							@Override
							public void onComplete(String response) {
								try {
									// getString and getBoolean throw when a field is missing,
									// which ends the activity without starting the binding.
									JSONObject jb = new JSONObject(response);
									WeiboVar.sinaName = jb
											.getString("screen_name");
									WeiboVar.sinaDescription = jb
											.getString("description");
									WeiboVar.sinaProfile_image_url = jb
											.getString("profile_image_url");
									WeiboVar.sinaAvatar_large = jb
											.getString("avatar_large");
									WeiboVar.sinaGender = jb.getString("gender");
									WeiboVar.sinaVerified = jb
											.getBoolean("verified");

									// 将此信息共享出去
									SharedPreferences mySettings = ((Activity) myHomeContext)
											.getPreferences(MODE_PRIVATE);
									mySettings.getAll();

									SharedPreferences.Editor myEditor = mySettings
											.edit();
									myEditor.putString(
											WeiboVar.SINA_USER_NAME,
											WeiboVar.sinaName);
									myEditor.commit();

									// 开始绑定流程
									myHandler.sendEmptyMessage(Const.CHECK_BOUND_SINA);
								} catch (JSONException e) {
									e.printStackTrace();
									LoginSinaWeibo.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
									LoginSinaWeibo.this.finish();
								}
							}

							@Override
							public void onError(WeiboException error) {
								Log.e(TAG, error.getMessage());
								LoginSinaWeibo.this.finish();
							}

							@Override
							public void onIOException(IOException exception) {
								Log.e(TAG, String.valueOf(exception.getMessage()));
								LoginSinaWeibo.this.finish();
							}
						});
			}
		}

		@Override
		public void onCancel() {
			Log.e(TAG, "onCancel");
			LoginSinaWeibo.this.finish();
		}

		@Override
		public void onError(WeiboDialogError error) {
			Log.e(TAG, error.getMessage());
			LoginSinaWeibo.this.finish();
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			Log.e(TAG, exception.getMessage());
			LoginSinaWeibo.this.finish();
		}
	}

}
