/*
 * A settings menu screen that builds its rows into a scroll view and wires each row to another
 * activity, a dialog, a stored on/off flag or a background network job. Worker threads for the
 * update check and for unbinding an account never touch views. Instead they send message codes to
 * myHandler, which updates the UI on the main thread. State is shared through the application
 * object: user info, the home activity's context and a handler slot that other activities use to
 * report back. Logins, tokens and flags are kept in the home activity's private preferences.
 * onCreate must set myContext and the header and scroll views before InitPageViewList runs, and
 * InitPageViewList must attach the inflated menu before InitPageTurn looks up its rows.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.teldenex.func.LoginQQWeibo;
import com.teldenex.func.LoginSinaWeibo;
import com.teldenex.func.LoginTencent;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Gesture events from the GestureHandler base arrive on myHandler as HANDLE_FLING once
 * InitGestureHandler has been called in onCreate.
 */
public class More extends GestureHandler {
	private String TAG = "More";
	
	private Context myContext;
	private Func myFunc;
	private HttpGetPost myHttp;
	private RemoteXML myRemoteXML;
	/**
	 * A copy of the application's user info. It is refreshed each time the page is rebuilt and
	 * after SUCCESS_NEW_NAME_PWD, and the unbind threads read its id, name and pwd.
	 */
	private InfoUser myUserInfo;
	/**
	 * Holds the binding type of the row last clicked, so that OperBound can be retried with the
	 * same type when SUCCESS_NEW_NAME_PWD comes back after registration.
	 */
	private int myBoundType;
	private NetUtil myNetUtil;
	private OperDB operDB;
	private LayoutInflater myInflater;
	
	/**
	 * The home activity taken from the application. Its getPreferences store holds login, token
	 * and flag values, and logout and exit finish it along with this screen.
	 */
	private Context myHomeContext;
    private RelativeLayout myHeaderLayout;
    private ScrollView myMainLayoutScroll;
    private LinearLayout myMoreLayout;

    /**
     * myVersion, myUpdateUrl, myNewFeature, mySlogan and myVersionNum are written by the
     * update-check thread before it sends SEND_SUCCESS, and then read by the handler.
     */
    private int myVersion;
	private String myUpdateUrl;
	private String myNewFeature;
	private String mySlogan;
	private int myVersionNum;
	
	private LinearLayout myTitleLayoutLinear;
	
	/**
	 * The Handler is created while the activity is being constructed, so it is bound to the main
	 * thread's looper, and every case below may safely touch views and show dialogs.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// All three binding results rebuild the whole page, so the row labels reflect the
			// token that was just set or cleared.
			case Const.SUCCESS_BOUND_SINA:
			case Const.SUCCESS_BOUND_QQWEIBO:
			case Const.SUCCESS_BOUND_TENCENT:
				InitPageViewList();
			    break;
			
			// Reloads user info from the application and repeats OperBound for the remembered
			// myBoundType. An unbind that was stopped because there was no name and password then
			// goes ahead once they exist.
			case Const.SUCCESS_NEW_NAME_PWD:
				myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
				OperBound(myBoundType);
			    break;
										
			// flingState is set by the gesture base class, and only a rightward fling closes the
			// screen.
			case Const.HANDLE_FLING:
				if (flingState == Const.FLING_RIGHT)
					finish();
				break;
				
			// The toast is shown before the picture, voice and app directories are deleted in turn
			// on the main thread.
			case Const.DELETE_CACHE:
				Toast.makeText(myContext, "开始为您清除缓存，请稍候...", Toast.LENGTH_LONG).show();
				
				File f = new  File(Const.myPicDir);
                Func.deleteFile(f);
                
                File f1 = new  File(Const.myVoiceDir);
                Func.deleteFile(f1);
                
                File f2 = new  File(Const.myAppDir);
                Func.deleteFile(f2);
				 
				break;
						
			case Const.SEND_SUCCESS:
				// An update is offered when the server number exceeds the client number by at
				// least one, e.g. server 12 and client 11. Otherwise the "already latest" dialog
				// appears only when a version greater than 0 was parsed, because myVersion is
				// reset to 0 before each check.
				if(myVersionNum - Const.CLIENT_VERSION_NUM >= 1){
					String strMsg = "赶快前往下载吧";
	        		// The server's feature text replaces the default prompt only when it is longer
	        		// than 4 characters.
	        		if(myNewFeature != null && myNewFeature.length() > 4){
	        			strMsg = myNewFeature;
	        		}
					
	        		Dialog alertDialog = new AlertDialog.Builder(myContext).
					 setTitle("有更新版本了哦").
					 setMessage(strMsg).
					 setIcon(R.drawable.info_small).
					 setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 // The download is handed to UpdateManager with this activity and the
							 // resolved URL.
							 UpdateManager manager = new UpdateManager(More.this);
							 manager.ShowDownloadDialog(myUpdateUrl);
						 }
					 }).
					 setNeutralButton("取消", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
						 }
					 }).
					 create();
					 alertDialog.show();
				}
				else if(myVersion > 0){
					Dialog alertDialog = new AlertDialog.Builder(myContext).
					 setTitle("已经是最新版本").
					 setMessage("欢迎继续使用。\r\n如有任何问题或建议，请点击更多并选择意见反馈。谢谢！").
					 setIcon(R.drawable.info_small).
					 setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
						 }
					 }).
					 create();
					 alertDialog.show();
				}
				
				break;
				
			// This code is sent both by the update check and by failed unbind requests, so the
			// same toast appears in either case.
			case Const.SEND_FAIL:
				Toast.makeText(myContext, "更新失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Runs setup in a fixed order: layout, gestures, helpers, self-registration in the
	 * application, header and scroll lookups, home context, and finally the first page build.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// home2 supplies the header bar and an empty ScrollView, and the menu itself is inflated
		// into that ScrollView by InitPageViewList.
		setContentView(R.layout.home2);
		
		InitGestureHandler(myHandler);

		myFunc = new Func();
		myFunc.InitFunc(this);
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();
		myNetUtil = new NetUtil();
		// The database helper is shared through the application rather than created here.
		operDB = ((LocationBaidu)getApplication()).operDB;
		
		// myContext must be set before the next line and before every later findViewById call that
		// casts it to Activity. The application also keeps this instance as myMoreContext.
		myContext = this;
		((LocationBaidu)((Activity)myContext).getApplication()).myMoreContext = this;
		
        myInflater = getLayoutInflater();
        myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
        myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
        
        // Read once here. Logout and exit finish this activity when it is non-null, and all
        // preference access goes through it.
        myHomeContext = ((LocationBaidu)((Activity)myContext).getApplication()).myHomeContext;
        InitPageViewList();
	}
	
	/**
	 * Can be called repeatedly, for example from the handler after a binding changes. Each call
	 * refreshes myUserInfo, replaces the menu with a freshly inflated copy, resets the header and
	 * rewires every row.
	 */
	public void InitPageViewList(){
		myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
		// A ScrollView holds a single child, so the old menu must be removed before the new one is
		// added.
		myMainLayoutScroll.removeAllViews();
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        View ViewTopics = myInflater.inflate(R.layout.more, null);
        myMoreLayout = (LinearLayout) ViewTopics.findViewById(R.id.LinearLayout_more);
        myMainLayoutScroll.addView(myMoreLayout, lp_ViewList);
        
        // The title text doubles as a back control and closes the screen just like the back arrow.
        TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
        titleTV.setText("更多");
        titleTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
        
        TextView confirmTV = (TextView) myHeaderLayout.findViewById(R.id.textView_confirm_home2);
        // The confirm button in the shared header has no use on this screen, so it is hidden.
        confirmTV.setVisibility(View.INVISIBLE);
		
	    ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
	    backIV.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
			 	finish();
		    }});

		// InitPageTurn finds rows through the activity's findViewById, which only sees views that
		// are attached. It therefore has to run after the addView above.
		InitPageTurn();
	}
	
	/**
	 * Looks up each menu row, sets its label or visibility from current state, and attaches its
	 * click action. It always returns true.
	 */
	public boolean InitPageTurn(){
		//登录
		LinearLayout layLogin = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_login_more);
		layLogin.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent it = new Intent(myContext, Login.class);
				myContext.startActivity(it);
			}});
		
		//注册
		LinearLayout layRegister = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_register_more);
		layRegister.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent it = new Intent(myContext, Register.class);
				myContext.startActivity(it);
			}});
		
		//修改密码
		LinearLayout pwdLayout = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_pwd_more);
		pwdLayout.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent it = new Intent(myContext, SetUserInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", Const.TYPE_NEW_PWD);
				it.putExtras(bundle);
				myContext.startActivity(it);
			}});
		
		// The change-password row is shown only for a user with both a name and a password. An
		// account that exists only through a third-party binding does not get it.
		if (myUserInfo == null || TextUtils.isEmpty(myUserInfo.name) || TextUtils.isEmpty(myUserInfo.pwd)) {
			pwdLayout.setVisibility(View.GONE);
		}
				
		//注销
		LinearLayout layLogout = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_logout_more);
		// Logout clears the stored name and password and every binding token, both in the home
		// preferences and in the static WeiboVar fields. The sina and qq fields are set to ""
		// while the tencent fields are set to null, and both count as empty for the
		// TextUtils.isEmpty checks used by the labels.
		layLogout.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				SharedPreferences settings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		
		        editor.remove("map_user_name");
	    		editor.remove("map_user_pwd");
	    		
	    		WeiboVar.sinaAccessToken = "";
	    		WeiboVar.sinaExpiresIn = "";
	    		WeiboVar.sinaUID = "";
	    		editor.remove(WeiboVar.SINA_ACCESS_TOKEN);
				editor.remove(WeiboVar.SINA_EXPIRES_IN);
				
				WeiboVar.qqAccessToken = "";
	    		WeiboVar.qqExpiresIn = "";
	    		WeiboVar.qqUID = "";
	    		editor.remove(WeiboVar.QQ_ACCESS_TOKEN);
				editor.remove(WeiboVar.QQ_EXPIRES_IN);
				
				editor.remove(WeiboVar.TENCENT_ACCESS_TOKEN);
				editor.remove(WeiboVar.TENCENT_OPEN_ID);
				editor.remove(WeiboVar.TENCENT_USER_ID);
				editor.remove(WeiboVar.TENCENT_EXPIRES_IN);
				WeiboVar.tencentAccessToken = null;
				WeiboVar.tencentOpenID = null;
				WeiboVar.tencentUID = null;
				WeiboVar.tencentExpiresIn = null;
	    		
	    		// A single commit writes all the removals at once and finishes before the toast
	    		// and navigation run.
	    		editor.commit();
	    		
	    		Toast.makeText(myContext, "您已注销登陆", Toast.LENGTH_SHORT).show();
	    		((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = new InfoUser();
	    		
	    		// Before this, the application's user is replaced with a blank InfoUser so other
	    		// screens see no login. Login is then started before this activity and the home
	    		// activity are finished, which leaves Login as the visible screen.
	    		Intent it = new Intent(myContext, Login.class);
				myContext.startActivity(it);
				
			    ((Activity)myContext).finish();
			    if(myHomeContext != null){
			    	((Activity)myHomeContext).finish();
			    }
			}});
		
		//退出
		LinearLayout layExit = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_exit_more);
		// Exit finishes this screen and the home activity, re-reading the home context from the
		// application rather than using the cached field.
		layExit.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				((Activity)myContext).finish();
				Context homeContext = ((LocationBaidu)((Activity)myContext).getApplication()).myHomeContext;
			    if(homeContext != null){
			    	((Activity)homeContext).finish();
			    }
			}});
		
		//新浪微博
		TextView boundSinaTV = (TextView) ((Activity)myContext).findViewById(R.id.TextView_sina_more);
		// A non-empty token means the account is bound, so the row offers unbinding and appends
		// the account name in parentheses when one is known. An empty token offers binding
		// instead.
		if (!TextUtils.isEmpty(WeiboVar.sinaAccessToken)) {
			if(WeiboVar.sinaName != null && WeiboVar.sinaName.length() > 0){
				boundSinaTV.setText("解绑新浪微博 ("+WeiboVar.sinaName+")");
			}
			else{
				boundSinaTV.setText("解绑新浪微博");
			}
		}
		else{
			boundSinaTV.setText("绑定新浪微博");
		}
				
		// The click records the type before calling OperBound, so a later SUCCESS_NEW_NAME_PWD can
		// repeat the same operation.
		LinearLayout layBoundSina = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_sina_more);
		layBoundSina.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				myBoundType = Const.BOUND_TYPE_SINA;
				OperBound(myBoundType);
			}});
		
		//腾讯微博
		TextView boundQQWeiboTV = (TextView) ((Activity)myContext).findViewById(R.id.TextView_qqweibo_more);
		if (!TextUtils.isEmpty(WeiboVar.qqAccessToken)) {
			if(WeiboVar.qqName != null && WeiboVar.qqName.length() > 0){
				boundQQWeiboTV.setText("解绑腾讯微博 ("+WeiboVar.qqName+")");
			}
			else{
				boundQQWeiboTV.setText("解绑腾讯微博");
			}
		}
		else{
			boundQQWeiboTV.setText("绑定腾讯微博");
		}
		LinearLayout layBoundQQWeibo = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_qq_more);
		layBoundQQWeibo.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				myBoundType = Const.BOUND_TYPE_QQWEIBO;
				OperBound(myBoundType);
			}});
		
		//QQ登陆
		TextView boundTencentTV = (TextView) ((Activity)myContext).findViewById(R.id.TextView_tencent_more);
		if (!TextUtils.isEmpty(WeiboVar.tencentAccessToken)) {
			if(WeiboVar.tencentName != null && WeiboVar.tencentName.length() > 0){
				boundTencentTV.setText("解绑QQ账号 ("+WeiboVar.tencentName+")");
			}
			else{
				boundTencentTV.setText("解绑QQ账号");
			}
		}
		else{
			boundTencentTV.setText("绑定QQ账号");
		}
				
		LinearLayout layBoundTencent = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_tencent_more);
		layBoundTencent.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				myBoundType = Const.BOUND_TYPE_TENCENT;
				OperBound(myBoundType);
			}});
		
	    //声音提醒
		ChangeCheckStatus(true, false, false, false);
		LinearLayout layCheck = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_voicehint_more);
		layCheck.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// Each click on the whole row flips exactly one flag, chosen by which argument is
				// true.
				ChangeCheckStatus(false, true, false, false);
			}});
		
		//后台运行
		LinearLayout layBGRun = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_bgrun_more);
		layBGRun.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				ChangeCheckStatus(false, false, true, false);
			}});
		
		//主动评论
		LinearLayout layComment = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_comment_more);
		layComment.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				ChangeCheckStatus(false, false, false, true);
			}});
		
		//意见反馈
		LinearLayout layFeedback = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_feedback_more);
		layFeedback.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent it = new Intent(myContext, Feedback.class);
				myContext.startActivity(it);
			}});
		
		//用户说明
		LinearLayout layGuide = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_guide_more);
		layGuide.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent it = new Intent(myContext, UserGuide.class);
				myContext.startActivity(it);
			}});
		
		//清除缓存
		LinearLayout layClearCache = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_clearcache_more);
		// Deletion happens only after confirmation, and the positive button posts DELETE_CACHE to
		// the handler instead of deleting inline.
		layClearCache.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Dialog alertDialog = new AlertDialog.Builder(myContext).
				 setTitle("清除缓存").
				 setMessage("将清除下载的图片和声音，为您节省更多空间。").
				 setIcon(R.drawable.info_small).
				 setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 myHandler.sendEmptyMessage(Const.DELETE_CACHE);
					 }
				 }).
				 setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
				 }).
				 create();
				 alertDialog.show();
			}});
		
		//关于
		LinearLayout layAbout = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_about_more);
		layAbout.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// The constant is formatted to two decimals, giving "0.90". String.format uses the
				// default locale, so the decimal separator follows that locale.
				double num = 0.90;
				String result = String.format("%.2f", num);
				String version =  "侃电视  V" + result 
				+ "\r\n戏里戏外。爱看电视、更爱侃电视。我们努力为您提供更好的服务！感谢您的使用，期待您的意见。";
				
				Dialog alertDialog = new AlertDialog.Builder(myContext).
				 setTitle("关于").
				 setMessage(version).
				 setIcon(R.drawable.info_small).
				 setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
				 }).
				 create();
				 alertDialog.show();
			}});
		
		//版本更新
		LinearLayout layUpdate = (LinearLayout) ((Activity)myContext).findViewById(R.id.LinearLayout_update_more);
		layUpdate.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// Resetting myVersion to 0 keeps a value from an earlier check from triggering the
				// "already latest" dialog.
				myVersion = 0;
				Toast.makeText(myContext, "检查更新，请稍候", Toast.LENGTH_SHORT).show();
				
				// The HTTP request runs on a worker thread, and its only route back to the UI is a
				// SEND_SUCCESS or SEND_FAIL message.
				new Thread(new Runnable() {
				public void run() {
				try {
						String strRet = myNetUtil.doGet(myRemoteXML.myFirstPage);
						
						// The reply must start with "success" and carry fields separated by ">>".
						// For example, "success>>3>>apk/a.apk>>notes>>slogan text>>12" gives
						// version 3, a relative URL, notes, a slogan and a version number of 12.
						// Fewer than six fields or a non-numeric number throws an exception, which
						// the catch reports as SEND_FAIL.
						if(strRet != null && strRet.startsWith("success", 0)){
							 String strArr[] = strRet.split(">>",20);
							 
							 myVersion = Integer.parseInt(strArr[1]);
							 myUpdateUrl = strArr[2];
							 // A URL not starting with "http" is treated as relative and prefixed
							 // with Func.myServerPath, so "apk/a.apk" becomes myServerPath +
							 // "apk/a.apk".
							 if(!myUpdateUrl.startsWith("http", 0)){
								 myUpdateUrl = Func.myServerPath + myUpdateUrl;
							 }
							 myNewFeature = strArr[3];
							 mySlogan = strArr[4];
							 myVersionNum = Integer.parseInt(strArr[5]);
							 // The slogan is published to Func.mySlogan only when it is longer
							 // than 5 characters.
							 if(mySlogan != null && mySlogan.length() > 5){
								 Func.mySlogan = mySlogan;
							 }

							 myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
						}
						else{
							myHandler.sendEmptyMessage(Const.SEND_FAIL);
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					}
			    }}).start();
			}});

		return true;
	}
	
	/**
	 * Flags are stored as the strings "1" and "0" in the home activity's preferences. bInit loads
	 * all three checkboxes and fills defaults, while each other flag inverts one setting. A stored
	 * value other than "1" or "0" leaves both the checkbox and the preference unchanged.
	 */
	private void ChangeCheckStatus(boolean bInit, boolean bVoice, boolean bBGRun, boolean bComment){
		CheckBox checkVoiceHint = (CheckBox) ((Activity)myContext).findViewById(R.id.checkBox_voicehint_more); 
		CheckBox checkComment = (CheckBox) ((Activity)myContext).findViewById(R.id.CheckBox_comment_more); 
		CheckBox checkBGRun = (CheckBox) ((Activity)myContext).findViewById(R.id.CheckBox_bgrun_more); 

		// getAll takes a snapshot before any edit, so each toggle reads the old value and writes
		// its opposite, e.g. "1" becomes "0" and the box is unchecked.
		SharedPreferences settings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
		Map mapSetting = settings.getAll();
		SharedPreferences.Editor editor = settings.edit();
		
		// A missing key defaults to "1" with the box checked. The default is written through the
		// editor and saved by the commit at the end.
		if(bInit){
			if(mapSetting.get("map_voice_hint") == null){
				editor.putString("map_voice_hint", "1");
				checkVoiceHint.setChecked(true);
			}
			else{
				if(mapSetting.get("map_voice_hint").toString().equalsIgnoreCase("1")){
					checkVoiceHint.setChecked(true);
				}
				else if(mapSetting.get("map_voice_hint").toString().equalsIgnoreCase("0")){
					checkVoiceHint.setChecked(false);
				}
			}
			if(mapSetting.get("map_bg_run") == null){
				editor.putString("map_bg_run", "1");
				checkBGRun.setChecked(true);
			}
			else{
				if(mapSetting.get("map_bg_run").toString().equalsIgnoreCase("1")){
					checkBGRun.setChecked(true);
				}
				else if(mapSetting.get("map_bg_run").toString().equalsIgnoreCase("0")){
					checkBGRun.setChecked(false);
				}
			}
			if(mapSetting.get("map_comment") == null){
				editor.putString("map_comment", "1");
				checkComment.setChecked(true);
			}
			else{
				if(mapSetting.get("map_comment").toString().equalsIgnoreCase("1")){
					checkComment.setChecked(true);
				}
				else if(mapSetting.get("map_comment").toString().equalsIgnoreCase("0")){
					checkComment.setChecked(false);
				}
			}
		}
		
		// Calling toString on the stored value requires the key to exist, which the init call
		// guarantees by filling defaults when the page is built.
		if(bVoice){
			if(mapSetting.get("map_voice_hint").toString().equalsIgnoreCase("1"))
			{
				editor.putString("map_voice_hint", "0");
				checkVoiceHint.setChecked(false);
			}
			else if(mapSetting.get("map_voice_hint").toString().equalsIgnoreCase("0"))
			{
				editor.putString("map_voice_hint", "1");
				checkVoiceHint.setChecked(true);
			}
		}
		
		if(bBGRun){
			if(mapSetting.get("map_bg_run").toString().equalsIgnoreCase("1"))
			{
				editor.putString("map_bg_run", "0");
				checkBGRun.setChecked(false);
			}
			else if(mapSetting.get("map_bg_run").toString().equalsIgnoreCase("0"))
			{
				editor.putString("map_bg_run", "1");
				checkBGRun.setChecked(true);
			}
		}
		
		if(bComment){
			if(mapSetting.get("map_comment").toString().equalsIgnoreCase("1"))
			{
				editor.putString("map_comment", "0");
				checkComment.setChecked(false);
			}
			else if(mapSetting.get("map_comment").toString().equalsIgnoreCase("0"))
			{
				editor.putString("map_comment", "1");
				checkComment.setChecked(true);
			}
			
			// The recommendation toast is shown on every toggle of this flag, whether it was
			// turned on or off.
			Toast.makeText(myContext, "当您发表话题时，我们会自动帮您找到兴趣相同的剧友，等待惊喜吧:)\n\r如果不需要推荐，可以在设置中取消，强烈建议开启智能推荐。", Toast.LENGTH_LONG).show();
		}
		
		// One commit saves either the init defaults or the single toggled value.
		editor.commit();
	}
	
	/**
	 * Chooses one of three paths for the given binding type. With a token and an account that has
	 * a name and password, it unbinds in the background. With a token but no such account, it
	 * shows a dialog that leads to registration. With no token, it opens that binding's login
	 * activity. Before starting another activity, myHandler is stored as the application's
	 * myHomeHandler.
	 */
	private void OperBound(int type){
		if(type == Const.BOUND_TYPE_SINA){
			if (!TextUtils.isEmpty(WeiboVar.sinaAccessToken)) {
				if(myUserInfo != null && !TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd)){
					new Thread(new Runnable() {
					public void run() {
	
						// The delete request carries the action, the app token, the user id, the
						// binding type, the binding's access token and the account name and
						// password. It is posted to myBoundPathBase, and only a reply starting
						// with "success" counts as done.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						params.add(new BasicNameValuePair("action", "delete"));
						params.add(new BasicNameValuePair("mytoken", Func.myToken));
						params.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
						params.add(new BasicNameValuePair("type", Integer.toString(Const.BOUND_TYPE_SINA)));
						params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
						params.add(new BasicNameValuePair("name", myUserInfo.name));
						params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
						
						String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, params);
						if(strRet != null && strRet.startsWith("success")){
							//解绑成功
						}
						else{
							// On failure the thread returns before any local state changes, so the
							// row still shows the account as bound.
							myHandler.sendEmptyMessage(Const.SEND_FAIL);
							return;
						}

					    //新浪微博变量
				    	WeiboVar.sinaAccessToken = "";
						// Local state is cleared only after the server confirms: static fields
						// first, then the three preference keys, then this user's row in the local
						// bound table. SUCCESS_BOUND_SINA then rebuilds the page on the main
						// thread.
						WeiboVar.sinaExpiresIn = "";
						WeiboVar.sinaUID = "";
						SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			    		mySettings.getAll();
			    		SharedPreferences.Editor myEditor = mySettings.edit();
			    		
			    		myEditor.remove(WeiboVar.SINA_ACCESS_TOKEN);
			    		myEditor.remove(WeiboVar.SINA_EXPIRES_IN);
			    		myEditor.remove(WeiboVar.SINA_USER_ID);			    		
			    		myEditor.commit();

				    	// The query removes only rows for this binding type and this user's id.
				    	String query = "delete from bound where ( type=1 and iduser="+myUserInfo.id+")";
						operDB.DeleteData(query);
						
						myHandler.sendEmptyMessage(Const.SUCCESS_BOUND_SINA);
				    }}).start();
				}
				else{
					// Without a name and password the unbind request cannot be sent, so the user
					// is first offered registration.
					Dialog alertDialog = new AlertDialog.Builder(myContext).
					setTitle("账号绑定").
					setMessage("取消绑定前，请先注册侃电视账号，便于您以后找回个人相关资料。").
					setIcon(R.drawable.info_small).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
				    	// Register opens in TYPE_NEW_NAME_PWD mode, with myHandler published
				    	// beforehand so the result can reach this screen.
				    	Intent it = new Intent(myContext, Register.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", Const.TYPE_NEW_NAME_PWD);
						it.putExtras(bundle);
						myContext.startActivity(it);
					  }
					 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
					 }).create();
				     alertDialog.show();
				}
		    }
			else{
				((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
			    // With no token stored, the sina login activity is opened. Its result is expected
			    // through the handler that was just stored in the application.
			    Intent i = new Intent(myContext, LoginSinaWeibo.class);
			    myContext.startActivity(i);
			}
		}
		else if(type == Const.BOUND_TYPE_QQWEIBO){
			// Follows the same three-way flow as the sina branch, using the QQ weibo token,
			// preference keys and SUCCESS_BOUND_QQWEIBO.
			if (!TextUtils.isEmpty(WeiboVar.qqAccessToken)) {
				if(myUserInfo != null && !TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd)){
					new Thread(new Runnable() {
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						params.add(new BasicNameValuePair("action", "delete"));
						params.add(new BasicNameValuePair("mytoken", Func.myToken));
						params.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
						params.add(new BasicNameValuePair("type", Integer.toString(Const.BOUND_TYPE_QQWEIBO)));
						params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
						params.add(new BasicNameValuePair("name", myUserInfo.name));
						params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
						
						String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, params);
						if(strRet != null && strRet.startsWith("success")){
							//解绑成功
						}
						else{
							myHandler.sendEmptyMessage(Const.SEND_FAIL);
							return;
						}
						
						//腾讯微博变量
						WeiboVar.qqAccessToken = "";
						WeiboVar.qqExpiresIn = "";
						WeiboVar.qqUID = "";
						SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			    		mySettings.getAll();
			    		SharedPreferences.Editor myEditor = mySettings.edit();
			    		
			    		myEditor.remove(WeiboVar.QQ_ACCESS_TOKEN);
			    		myEditor.remove(WeiboVar.QQ_EXPIRES_IN);
			    		myEditor.remove(WeiboVar.QQ_USER_ID);	
			    		myEditor.commit();

				    	// Removes this user's local bound row for this binding type before the
				    	// rebuild message is sent.
				    	String query = "delete from bound where ( type=2 and iduser="+myUserInfo.id+")";
						operDB.DeleteData(query);
						
						myHandler.sendEmptyMessage(Const.SUCCESS_BOUND_QQWEIBO);
				    }}).start();
				}
				else{
					Dialog alertDialog = new AlertDialog.Builder(myContext).
					setTitle("账号绑定").
					setMessage("取消绑定前，请先注册侃电视账号，便于您以后找回个人相关资料。").
					setIcon(R.drawable.info_small).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
				    	Intent it = new Intent(myContext, Register.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", Const.TYPE_NEW_NAME_PWD);
						it.putExtras(bundle);
						myContext.startActivity(it);
					  }
					 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
					 }).create();
				     alertDialog.show();
				}
		    }
			else{
				((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
			    Intent i = new Intent(myContext, LoginQQWeibo.class);
			    myContext.startActivity(i);
			}
		}
		else if(type == Const.BOUND_TYPE_TENCENT){
			// Follows the same three-way flow again, using the tencent token, preference keys and
			// SUCCESS_BOUND_TENCENT.
			if (!TextUtils.isEmpty(WeiboVar.tencentAccessToken)) {
				if(myUserInfo != null && !TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd)){
					new Thread(new Runnable() {
					public void run() {
	
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						params.add(new BasicNameValuePair("action", "delete"));
						params.add(new BasicNameValuePair("mytoken", Func.myToken));
						params.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
						params.add(new BasicNameValuePair("type", Integer.toString(Const.BOUND_TYPE_TENCENT)));
						params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
						params.add(new BasicNameValuePair("name", myUserInfo.name));
						params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
						
						String strRet = myHttp.postHttpData(myRemoteXML.myBoundPathBase, params);
						if(strRet != null && strRet.startsWith("success")){
							//解绑成功
						}
						else{
							myHandler.sendEmptyMessage(Const.SEND_FAIL);
							return;
						}
						
						//QQ账号变量
						WeiboVar.tencentAccessToken = "";
						// Here the tencent fields are cleared to "" rather than null as in logout,
						// and both read as unbound for the TextUtils.isEmpty checks.
						WeiboVar.tencentExpiresIn = "";
						WeiboVar.tencentUID = "";
						SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			    		mySettings.getAll();
			    		SharedPreferences.Editor myEditor = mySettings.edit();
			    		
			    		myEditor.remove(WeiboVar.TENCENT_ACCESS_TOKEN);
			    		myEditor.remove(WeiboVar.TENCENT_EXPIRES_IN);
			    		myEditor.remove(WeiboVar.TENCENT_USER_ID);	
			    		myEditor.commit();

				    	// Removes this user's local bound row for this binding type, after which
				    	// the page is rebuilt through SUCCESS_BOUND_TENCENT.
				    	String query = "delete from bound where ( type=5 and iduser="+myUserInfo.id+")";
						operDB.DeleteData(query);
						
						myHandler.sendEmptyMessage(Const.SUCCESS_BOUND_TENCENT);
				    }}).start();
				}
				else{
					Dialog alertDialog = new AlertDialog.Builder(myContext).
					setTitle("账号绑定").
					setMessage("取消绑定前，请先注册侃电视账号，便于您以后找回个人相关资料。").
					setIcon(R.drawable.info_small).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
				    	Intent it = new Intent(myContext, Register.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", Const.TYPE_NEW_NAME_PWD);
						it.putExtras(bundle);
						myContext.startActivity(it);
					  }
					 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					 }
					 }).create();
				     alertDialog.show();
				}
		    }
			else{
				((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler; //登录成功后
			    // With no token stored, the tencent login activity is opened, and success is
			    // reported back through the handler stored just before.
			    Intent i = new Intent(myContext, LoginTencent.class);
			    myContext.startActivity(i);
			}
		}
	}
}
