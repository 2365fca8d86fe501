/*
 * Login screen: the user signs in either with a name and password or through one of three
 * third-party account screens. A password login runs on a worker thread. It fetches the user from
 * the server, saves the user and the bound-account record to the local database, and stores the
 * credentials in the Home screen's preferences. The worker then posts LOGIN_SUCCESS or LOGIN_FAIL
 * to myHandler, which runs on the UI thread. A successful login of either kind ends in
 * FinishLogin, which opens a new Home and closes this screen and any registered Home and More
 * screens. A third-party login also starts a background request for follow recommendations.
 */
package com.teldenex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.teldenex.data.InfoBound;
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.LoginQQWeibo;
import com.teldenex.func.LoginSinaWeibo;
import com.teldenex.func.LoginTencent;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login extends GestureHandler {

	private String TAG = "Login";
	private LayoutInflater myInflater;
	private Context myContext = null;
	private Context myHomeContext = null;
	private Cursor myCurDB;
	private LinearLayout myTitleLayoutLinear;
	private RelativeLayout myHeaderLayout;
	private LinearLayout myLoginLayout;
	private ScrollView myMainLayoutScroll;
	private Button mySinaWeiboBtn;
	private Button myQQWeiboBtn;
	private Button myQQBtn;
	private TextView myTitleTV;
	private ImageView myBackIV;
	private Button myLoginBtn;
	private Button myRegisterBtn;
	private TextView myRegisterTV;
	private TextView myResetTV;
	private InfoUser myUserInfo;
	private RemoteXML myRemoteXML;
	private OperDB operDB;
	private HttpGetPost myHttp;
	private int myRecFansNum;
	private String myRecFansType;
	private String myStrName;
	private String myStrPwd;
	private Func myFunc;

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitGestureHandler receives myHandler, so swipe events come back as HANDLE_FLING
		// messages in the switch below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InitGestureHandler(myHandler);
		myFunc = new Func();
		myRemoteXML = new RemoteXML();
		myHttp = new HttpGetPost();
		// Reuses the database connection the application opened, instead of opening a second one.
		operDB = ((LocationBaidu) getApplication()).operDB;	
		myContext = this;
    	((LocationBaidu) ((Activity) myContext).getApplication()).myLoginContext = this;
    	// This may be null if no Home screen has registered itself. LoginUser casts it to an
    	// Activity to reach its preferences, so a password login needs a live Home screen.
    	myHomeContext = ((LocationBaidu) ((Activity) myContext).getApplication()).myHomeContext;    	
	    myInflater = getLayoutInflater();
	    myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);		
		InitPageView();

	}
	
   public void InitPageView() {
		// A ScrollView accepts only one direct child, so the old content must be removed before
		// the login layout is added again.
		myMainLayoutScroll.removeAllViews();//必须 
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);


		myLoginLayout = (LinearLayout) myInflater.inflate(R.layout.login, null)
				.findViewById(R.id.LinearLayout_login);
		myMainLayoutScroll.addView(myLoginLayout, lp_ViewList);
		TextView titleTV = (TextView) myHeaderLayout
				.findViewById(R.id.textView_title_home2);
		titleTV.setText("登陆");
		// Tapping the title also closes the screen, the same as the back arrow.
		titleTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login.this.finish();
			}
		});

		TextView confirmTV = (TextView) myHeaderLayout
				.findViewById(R.id.textView_confirm_home2);
		confirmTV.setVisibility(View.VISIBLE);
		// The confirm button in the shared header starts the password login.
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUser();			
			}
		});

		ImageView backIV = (ImageView) myHeaderLayout
				.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		

		myRegisterTV = (TextView)myLoginLayout.findViewById(R.id.textView_register_login);
		myRegisterTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Login.this, Register.class);			
			    Login.this.startActivity(it);				
			}
		});
		
		myResetTV = (TextView)myLoginLayout.findViewById(R.id.TextView_reset_login);
		myResetTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SetUserInfo in password-reset mode; the "type" extra selects that mode.
				Intent it = new Intent(Login.this.myContext, SetUserInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", Const.TYPE_RESET_PWD);
				it.putExtras(bundle);
		    	Login.this.myContext.startActivity(it);
			}
		});
		
		mySinaWeiboBtn = (Button)myLoginLayout.findViewById(R.id.button_sina_login);
		// The three third-party buttons first set this screen's handler as the application's
		// myHomeHandler. The SUCCESS_BOUND_* cases in myHandler are the replies this screen waits
		// for.
		mySinaWeiboBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;
				Intent i = new Intent(Login.this.myContext, LoginSinaWeibo.class);
				Login.this.myContext.startActivity(i);
			}
		});
		
		myQQWeiboBtn = (Button)myLoginLayout.findViewById(R.id.Button_qqweibo_login);
		myQQWeiboBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;
				Intent i = new Intent(Login.this.myContext, LoginQQWeibo.class);
				Login.this.myContext.startActivity(i);
			}
		});
		
		myQQBtn = (Button)myLoginLayout.findViewById(R.id.Button_qq_login);
		myQQBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;
				Intent i = new Intent(Login.this.myContext, LoginTencent.class);
				Login.this.myContext.startActivity(i);
			}
		});
   }
   
   
   /**
    * Always returns true right away; the real result arrives later as a message to myHandler.
    */
   private boolean LoginUser(){

	   EditText nameET = (EditText) myLoginLayout
				.findViewById(R.id.editText_login_Name);
		EditText pwdET = (EditText) myLoginLayout
				.findViewById(R.id.editText_login_pwd);
		
		myStrName = nameET.getText().toString();
	   	myStrPwd = pwdET.getText().toString();
	   	
		// Only the MD5 hash of the password is sent to the server and compared there; the plain
		// text is not kept in a field.
		myStrPwd = Func.md5s(myStrPwd);

        Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
			
			@Override
            public void run() {
				// Cleared first so that a failed lookup is reported as LOGIN_FAIL instead of
				// leaving an older user in place.
				myUserInfo = null;
				myRemoteXML.setUserSelectPath("select", 0, "", myStrName, myStrPwd, "", 0, 0, 0,"",Func.myToken);
			    ArrayList alTemp = myRemoteXML. GetUserInfo();
				if(alTemp != null && alTemp.size() > 0) {
					myUserInfo = (InfoUser) alTemp.get(0);
					// An insert that returns false is treated as "row already exists", so the
					// stored user is updated instead.
					boolean bNew = operDB.InsertUserData(alTemp);
					if(!bNew){
						operDB.UpdateUserData(myUserInfo, true);
					}
					// The credentials go into the Home activity's own preferences, not this
					// screen's, so Home can read them later.
					SharedPreferences mySettings = ((Activity) myHomeContext).getPreferences(Activity.MODE_PRIVATE);
					SharedPreferences.Editor myEditor = mySettings.edit();

					/* 用户名与密码加入到偏好设置中 */					
					myEditor.putString("map_user_name", myUserInfo.name);
					myEditor.putString("map_user_pwd", myUserInfo.pwd);
					// 提交修改后地值
					myEditor.commit();
				
					
					// Bound-account data is fetched only after a successful user lookup, using the
					// new user's id.
					myRemoteXML.setBoundSelectPath("select", 0, myUserInfo.id, "", Func.myToken);
					ArrayList alTempBound = myRemoteXML. GetBoundInfo();
					if(alTempBound != null && alTempBound.size() > 0) {
						InfoBound bound = (InfoBound) alTempBound.get(0);							
						boolean bNewBound = operDB.InsertBoundData(alTempBound);
						if(!bNewBound){
							operDB.UpdateBoundData(bound);
						}								
					}										
				}
				
				// Exactly one result message is sent per attempt, based only on whether a user
				// came back.
				if (myUserInfo == null) {
					myHandler.sendEmptyMessage(Const.LOGIN_FAIL);
				} else {
					myHandler.sendEmptyMessage(Const.LOGIN_SUCCESS);
				}
		     }
        }).start();	
   	
   	
        // Hides the keyboard on the UI thread while the worker thread is still running.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pwdET.getWindowToken(), 0); 
        
        return true;
   }
	
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {					
				// Stores the user in the application only here on the UI thread, not from the
				// worker thread.
				case Const.LOGIN_SUCCESS:
					((LocationBaidu) getApplication()).myUserInfo = myUserInfo;

					FinishLogin();
					break;
				case Const.LOGIN_FAIL:
					Toast.makeText(Login.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					break;

				// After a third-party login, the recommendation request is started and the screen
				// closes at once; the request's reply arrives later.
				case Const.SUCCESS_BOUND_SINA:
					RecFans("sinaweibo");
					FinishLogin();
					break;
				case Const.SUCCESS_BOUND_QQWEIBO:
					RecFans("qqweibo");
					FinishLogin();
					break;
				case Const.SUCCESS_BOUND_TENCENT:
					RecFans("tencent");
					FinishLogin();
					break;
				// flingState is set by GestureHandler before it posts this message; only a right
				// swipe closes the screen.
				case Const.HANDLE_FLING:// 滑动相关
			        if(flingState == Const.FLING_RIGHT) {
				    	Login.this.finish();
				    }
					break;
				// The toast is shown only when the server reported at least one recommended
				// follow.
				case Const.REC_FANS_SUCCESS:// 自动推荐关注结果
					if(myRecFansNum > 0) {
						Toast.makeText(Login.this, "自动为您推荐了热门关注，可在我的关注中进行选择", Toast.LENGTH_SHORT).show();
					}
					break;
				case Const.REC_FANS_FAIL:
					break;
			}
		}
	};
	
	// 推荐已绑定账号的关注
	private void RecFans(String type) {
		// Stored in a field so the worker thread can read the account type.
		myRecFansType = type;
		new Thread(new Runnable() {
			
			@Override
            public void run() {
				myUserInfo = ((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo;
				// No request is sent when there is no logged-in user, the id is 0, or the user
				// already follows three or more accounts.
				if (myUserInfo == null || myUserInfo.id == 0 || myUserInfo.numberidol >= 3) {
					return;
				}
				
				String strRet = null;
				String getUrl = null;
				
				getUrl = myRemoteXML.myFansPathBase;			
				
			    List <NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("action", "recfans"));
			    params.add(new BasicNameValuePair("mytoken", Func.myToken));
				params.add(new BasicNameValuePair("id", Integer.toString(myUserInfo.id)));
				params.add(new BasicNameValuePair("type", myRecFansType));
				
				int i = 0;
				// Retries up to Const.RESEND_TIMES times and stops at the first non-empty reply. A
				// reply that is non-empty but not a success is not retried.
				for (i=0;i<Const.RESEND_TIMES;i++) {
				    strRet = myHttp.postHttpData(getUrl, params);
				    if(strRet != null && strRet.length() > 0){
				    	break;
				    }
				}
				
				if (strRet != null && strRet.startsWith("success"))
			    {
					myRecFansNum = 0;
					// A reply such as "success<<4" splits into ["success", "4"], giving
					// myRecFansNum = 4. A bare "success" leaves it at 0.
					String [] strArr = strRet.split("<<");
					if(strArr != null && strArr.length > 1) {
					    myRecFansNum = Integer.valueOf(strArr[1]);
					}
				    myHandler.sendEmptyMessage(Const.REC_FANS_SUCCESS);
				    return;
			    } else {
				    myHandler.sendEmptyMessage(Const.REC_FANS_FAIL);
			    	return;
			    }
		     }
       }).start();
}

	
	/**
	 * Home is started before the older screens are closed, so the app always has a screen in the
	 * foreground.
	 */
	private void FinishLogin() {
		Intent it = new Intent(Login.this, Home.class);
	    Login.this.startActivity(it);
	    Login.this.finish();
	    // The Home and More instances stored in the application are older than the Home started
	    // above; closing them leaves only the new one.
	    Context homeContext = ((LocationBaidu) ((Activity) myContext).getApplication()).myHomeContext;
	    if(homeContext != null) {
	        ((Activity) homeContext).finish();
	    }
	    Context moreContext = ((LocationBaidu) ((Activity) myContext).getApplication()).myMoreContext;
	    if(moreContext != null) {
	        ((Activity) moreContext).finish();
	    }
	}
   
}
