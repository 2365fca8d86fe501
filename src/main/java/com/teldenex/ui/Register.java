/*
 * Registration screen that either creates a new account or, when opened with type
 * TYPE_NEW_NAME_PWD, sets a mail name and password for the current user. It puts a form inside a
 * shared header and scroll layout, checks the input on the main thread, and does the server and
 * database work on a worker thread. Results come back as messages to myHandler. On success the
 * server's user record is stored on the application object, in the local database and in the home
 * screen's preferences. A fresh registration then asks for recommended follows, closes earlier
 * screens and opens Home.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Register extends GestureHandler {
	
	private String TAG = "Login";
	private Context myContext;
	private HttpGetPost myHttp;
	private RemoteXML myRemoteXML;
	private OperDB operDB;
	private InfoUser myUserInfo;
	/**
	 * Set from the "type" extra; it stays 0 when the intent has no extras, which selects the
	 * new-account path in RegisterUser.
	 */
	private int myType;
	/**
	 * Its preferences receive the saved name and password after either kind of success.
	 */
	private Context myHomeContext;
	/**
	 * Only assigned in TYPE_NEW_NAME_PWD mode, which is the only path that sends to it.
	 */
	private Handler myHomeHandler;
	
	private LayoutInflater myInflater;
	private RelativeLayout myHeaderLayout;
	private ScrollView myMainLayoutScroll;
	private LinearLayout myRegisterLayout;

	private LinearLayout myTitleLayoutLinear;
	private TextView myTitleTV;
	private ImageView myBackIV;
	
	private Button myLoginBtn;
	private TextView myRegisterTV;
	private TextView myResetTV;
	private Button myRegisterBtn;
	
	/**
	 * Filled by RegisterUser; myStrPwd is replaced by its md5 hash before the worker thread reads
	 * it.
	 */
	String myStrMail;
	String myStrPwd;
	String myStrPwd2;
	String myStrSex;
	String myStrAge;
	
	private Func myFunc;
	private Cursor myCurDB;
	/**
	 * Written by the RecFans worker thread and read here on REC_FANS_SUCCESS; a count of 0 shows
	 * no toast.
	 */
	private int myRecFansNum;

	/**
	 * Created with the activity on the main thread, so worker threads report results as messages
	 * and all toasts and activity changes happen here.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.LOGIN_SUCCESS: //注册成功
				// RecFans runs on its own thread and reports through this same handler, so its
				// toast can appear after Home has started.
				RecFans("local");
				
				Intent it = new Intent(Register.this, Home.class);
				startActivity(it);
				finish();
				
				// Earlier screens are kept on the application object; finishing them means going
				// back from the new Home does not return to them.
				Context homeContext = ((LocationBaidu)((Activity)myContext).getApplication()).myHomeContext;
				if(homeContext != null)
				{
					((Activity)homeContext).finish();
				}
				Context moreContext = ((LocationBaidu)((Activity)myContext).getApplication()).myMoreContext;
				if(moreContext != null)
				{
					((Activity)moreContext).finish();
				}
				Context loginContext = ((LocationBaidu)((Activity)myContext).getApplication()).myLoginContext;
				if(loginContext != null)
				{
					((Activity)loginContext).finish();
				}
				break;
			case Const.LOGIN_FAIL://注册失败
				Toast.makeText(Register.this, "注册失败，请修改后再试。", Toast.LENGTH_SHORT).show();
				break;
				
			case Const.HANDLE_FLING: // 滑动手势，关闭当前画面
				// flingState is set by GestureHandler; only a rightward fling closes the screen.
				if(flingState == Const.FLING_RIGHT)
				{
					Register.this.finish();
				}
				break;
				
			case Const.REC_FANS_SUCCESS: //自动推荐关注成功，则提示有新的关注好友推荐
				if(myRecFansNum > 0)
				{
					Toast.makeText(Register.this, "自动为您推荐了热门关注，可在我的关注中进行选择", 
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.home2);
		
		// Routes gestures to myHandler, where a fling arrives as HANDLE_FLING.
		InitGestureHandler(myHandler);

		myFunc = new Func();
		operDB = ((LocationBaidu) this.getApplication()).operDB;
		
		myContext = this;
		
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();

		myHomeContext = ((LocationBaidu) ((Activity) myContext)
				.getApplication()).myHomeContext;
		
		myInflater = this.getLayoutInflater();
		
		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			myType = bundle.getInt("type");
			if(myType == Const.TYPE_NEW_NAME_PWD)
			{
				myUserInfo = ((LocationBaidu) ((Activity) myContext)
						.getApplication()).myUserInfo;
				myHomeHandler = ((LocationBaidu) ((Activity) myContext)
						.getApplication()).myHomeHandler;
			}
		}
		
		InitPageView();
	}


	/**
	 * Clears the scroll view and inflates the register form into it. It also wires the shared
	 * home2 header: title and back arrow close the screen, and the confirm text, made visible
	 * here, submits through RegisterUser.
	 */
	public void InitPageView()
	{
		myMainLayoutScroll.removeAllViews();
		
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		myRegisterLayout = (LinearLayout)myInflater.inflate(R.layout.register, null).findViewById(
				R.id.LinearLayout_register);
		myMainLayoutScroll.addView(myRegisterLayout, lp_ViewList);
		
		TextView titleTV = (TextView) myHeaderLayout
				.findViewById(R.id.textView_title_home2);
		titleTV.setText("注册");
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});

		TextView confirmTV = (TextView)myHeaderLayout.findViewById(
				R.id.textView_confirm_home2);
		confirmTV.setVisibility(View.VISIBLE);
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RegisterUser();
			}
		});
		
		ImageView backIV = (ImageView)myHeaderLayout.findViewById(
				R.id.imageView_back_home2);
		
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});

	}

	
	/**
	 * Reads mail and password, checks them, hashes the password, then starts a worker thread for
	 * the server call. The worker ends by sending LOGIN_SUCCESS or LOGIN_FAIL to myHandler, or, in
	 * TYPE_NEW_NAME_PWD mode, by notifying myHomeHandler.
	 */
	private void RegisterUser()
	{
		EditText mailET = (EditText)myRegisterLayout.findViewById(R.id.editText_mail_register);
		EditText pwdET = (EditText)myRegisterLayout.findViewById(R.id.editText_pwd_register);
		myStrMail = mailET.getText().toString();
		myStrPwd = pwdET.getText().toString();
		// Checks run in order: mail format first, then empty fields or a password under 6
		// characters. For example, a valid mail with a 5-character password stops at the second
		// branch.
		if(!Func.checkEmail(myStrMail))
		{
			Toast.makeText(this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}
		else if(myStrMail.length() == 0 || myStrPwd.length() == 0 || myStrPwd.length() < 6)
		{
			Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
		}
		else
		{
			myStrPwd = Func.md5s(myStrPwd);
			Toast.makeText(this, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					// Existing user: sends "setnamepwd" with the current user's id instead of
					// creating an account.
					if(myType == Const.TYPE_NEW_NAME_PWD) //更新用户名和密码
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "setnamepwd")); //set name and pwd
						params.add(new BasicNameValuePair("mytoken", Func.myToken)); 
						params.add(new BasicNameValuePair("id", Integer.toString(myUserInfo.id)));
						params.add(new BasicNameValuePair("name", myStrMail));
						params.add(new BasicNameValuePair("pwd", myStrPwd));
						// Only one third-party token is sent, in the order sina, qq, tencent; if
						// all are empty the request has no token.
						if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken))
						{
							params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
						}
						else if(!TextUtils.isEmpty(WeiboVar.qqAccessToken))
						{
							params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
						}
						else if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken))
						{
							params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
						}
						String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, params);
						// Success is judged only by the reply starting with "success". The full
						// record is then fetched by querying the server with the same name and
						// hashed password.
						if (strRet != null && strRet.startsWith("success")) {
							myRemoteXML.setUserSelectPath("select", 0, "", myStrMail, myStrPwd,
									"", 0, 0, 0, "", Func.myToken);
							
							ArrayList listTemp = myRemoteXML.GetUserInfo();
							if(listTemp!= null&&listTemp.size()>0)
							{
								myUserInfo = (InfoUser)listTemp.get(0);
								
								((LocationBaidu)Register.this.getApplication()).myUserInfo = myUserInfo;
								
								// When InsertUserData returns false, the existing local row is
								// updated from the fetched record instead.
								boolean bNew = operDB.InsertUserData(listTemp); //更新本地用户信息
			        			if(!bNew)
			        			{
			        				operDB.UpdateUserData(myUserInfo, true);
			        			}
								//记住用户名和密码
								SharedPreferences mySettings = ((Activity) myHomeContext).getPreferences(Activity.MODE_PRIVATE);
						         SharedPreferences.Editor myEditor = mySettings.edit();
						         myEditor.putString("map_user_name", myUserInfo.name);
						         myEditor.putString("map_user_pwd", myUserInfo.pwd);
						         myEditor.commit();
								
								// This mode tells the home screen and closes directly;
								// LOGIN_SUCCESS is not sent, so no follow recommendation runs and
								// no other screens are closed.
								myHomeHandler.sendEmptyMessage(Const.SUCCESS_NEW_NAME_PWD);
								finish();
								
							}
							else
							{
								myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
							}
						}
						else
						{
							myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						}
					}
					else
					{
						// 转义单引号，避免拼接SQL时出错
						myCurDB = operDB.Select("select * from user where name='"+myStrMail.replace("'", "''")+"' ");
						// A local user with the same name fails registration at once, without
						// contacting the server.
						ArrayList alTemp = myFunc.FmtArrayList_User(myCurDB);
						if(alTemp == null || alTemp.size() <= 0)
						{
							String strRet = null;
							Date date = new Date();
							// Seconds since the epoch, used for both the registration and login
							// times.
							int time = (int)(date.getTime() / 1000 );
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("action", "insert")); //insert
							params.add(new BasicNameValuePair("mytoken", Func.myToken)); 
							params.add(new BasicNameValuePair("name", myStrMail));
							params.add(new BasicNameValuePair("pwd", myStrPwd));
							// The nickname is the text before the first '@' in the mail.
							String dispName = myStrMail.substring(0, myStrMail.indexOf("@"));
							params.add(new BasicNameValuePair("nickname", dispName));
							params.add(new BasicNameValuePair("timereg", Integer.toString(time)));
							params.add(new BasicNameValuePair("timelogin", Integer.toString(time)));
							
							strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase,
									params);
							if(strRet != null && strRet.startsWith("success", 0))
							{
								//设置查询路径
								myRemoteXML.setUserSelectPath("select", 0, "", myStrMail, myStrPwd,
										"", 0, 0, 0, "", Func.myToken);
								
								// As in the other mode, the first entry of the fetched list
								// becomes the current user and is shared through the application
								// object.
								ArrayList listTemp = myRemoteXML.GetUserInfo();
								if(listTemp!= null&&listTemp.size()>0)
								{
									myUserInfo = (InfoUser)listTemp.get(0);
									
									((LocationBaidu)Register.this.getApplication()).myUserInfo = myUserInfo;
									
									boolean bNew = operDB.InsertUserData(listTemp); //更新本地用户信息
				        			if(!bNew)
				        			{
				        				operDB.UpdateUserData(myUserInfo, true);
				        			}
									//记住用户名和密码
									SharedPreferences mySettings = ((Activity) myHomeContext).getPreferences(Activity.MODE_PRIVATE);
							         SharedPreferences.Editor myEditor = mySettings.edit();
							         myEditor.putString("map_user_name", myUserInfo.name);
							         myEditor.putString("map_user_pwd", myUserInfo.pwd);
							         myEditor.commit();

									// Only this path leads to RecFans and to opening Home.
									myHandler.sendEmptyMessage(Const.LOGIN_SUCCESS); //注册成功后的处理
									
								}
								else
								{
									myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
								}
							}
							else
							{
								myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
							}
							
						}
						else
						{
							myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
						}
					}
				}
			}).start();
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) 
					this.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard on the main thread as soon as the worker has started, without
			// waiting for the result.
			imm.hideSoftInputFromWindow(pwdET.getWindowToken(), 0);
		}
	}
	//推荐一些人让我关注
	private void RecFans(final String type)
	{
		// Asks the server for recommended users to follow. The current user is read from the
		// application object inside the thread, so the record stored by RegisterUser is the one
		// used.
		new Thread(new Runnable() {
			@Override
			public void run() {

				myUserInfo = ((LocationBaidu) ((Activity) myContext)
						.getApplication()).myUserInfo;
				// Runs only for a known user with a nonzero id who follows fewer than 3 people;
				// otherwise no message is sent at all.
				if(myUserInfo != null && myUserInfo.id != 0
						&& myUserInfo.numberidol < 3) { //关注人数小于3个
					String strRet = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "recfans"));
					params.add(new BasicNameValuePair("mytoken", Func.myToken));
					//我的id
					params.add(new BasicNameValuePair("id", Integer.toString(myUserInfo.id)));
					params.add(new BasicNameValuePair("type", type)); //推荐来源，local表示在本地注册时触发
					// Retries up to RESEND_TIMES until any non-empty reply arrives; only the last
					// reply is then judged.
					for (int i = 0; i < Const.RESEND_TIMES; i++) {
						strRet = myHttp.postHttpData(
								myRemoteXML.myFansPathBase, params);
						if (strRet != null && strRet.length() > 0)
							break;
					}
					if (strRet != null && strRet.startsWith("success")) {
						myRecFansNum = 0;
						// The reply carries the count after "<<". For example, "success<<4" gives
						// 4, while a bare "success" leaves the count at 0.
						String[] strArr = strRet.split("<<");
						if(strArr != null && strArr.length > 1)
						{
							myRecFansNum = Integer.valueOf(strArr[1]);
						}
						myHandler.sendEmptyMessage(Const.REC_FANS_SUCCESS);
					} else {
						myHandler.sendEmptyMessage(Const.REC_FANS_FAIL);
					}
				}
			}
		}).start();
	}

	
}
