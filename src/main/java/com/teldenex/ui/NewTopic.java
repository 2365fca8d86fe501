/*
 * Builds a screen for writing a new topic about a show, or a reply to an existing topic, with
 * optional text, one picture and one recorded voice clip, and can also share it to up to three
 * weibo-style services. A picture or voice clip is uploaded to the server on a background thread
 * as soon as it is chosen or recorded. The server paths that come back are kept in fields, and the
 * later submit reads them from there. Submitting looks up the show in the local database, posts
 * the topic with retries on a worker thread, and reports the result through a Handler. That
 * Handler shows toasts, starts automatic comments on the ids the server returns, and navigates
 * back. Share toggles are stored in the home activity's preferences, and timers and worker threads
 * update views only by posting messages to that same Handler.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoItem;
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.LoginQQWeibo;
import com.teldenex.func.LoginSinaWeibo;
import com.teldenex.func.LoginTencent;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.Voice;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends GestureHandler so that flingState and fling messages are shared with the base class. It
 * implements the com.weibo.sdk RequestListener and the Tencent weibo HttpCallback so that this
 * activity can be passed as the callback to the share and comment calls below, and those callbacks
 * only log the outcome.
 */
public class NewTopic extends GestureHandler implements RequestListener,HttpCallback {
	private String TAG="NewTopic";

	private Func myFunc;
	private HttpGetPost myHttp;//get  or post http data
	private RemoteXML myRemoteXML;//analysis  xml information
	private NetUtil myNetUtil;//上传文件
	private OperDB operDB;//database operation	
	private Context myContext;
	private Context myHomeContext=null;
	private LayoutInflater myInflater;
	public SharedPreferences mySettings;
	public SharedPreferences.Editor myEditor;
	public Map myMapSetting;
	private int myPicNum;
	private int myPicSize=0;
	/**
	 * One-shot timer that ends the playback animation after the clip's length has passed;
	 * StopRecPicTimer cancels it and sets it to null.
	 */
	private Timer myKillTimer;
	private String myLocalDir="";
	
	private RelativeLayout myHomeLayout;
	private LinearLayout myMainLayoutLinear;
	private LinearLayout myTitleLayoutLinear;
	private RelativeLayout myHeaderLayout;	
	private ScrollView myMainLayoutScroll;
	
	private LinearLayout myNewTopicLayout;
	private LinearLayout myVoiceLayout;
	private ImageView myPicDispIV;
	private FrameLayout myPicFrame;
	private FrameLayout myVoiceFrame;
	private TextView myVoiceTV;
	private ImageView myVoiceIV;
	private ImageView myDelPicIV;
	private ImageView myDelVoiceIV;	
	/**
	 * Filled on a worker thread with the topic being replied to; the UI thread reads it only after
	 * LOAD_NEW_INFO has been posted, and it is only posted when at least one row was found.
	 */
	private ArrayList alInfo;
	/**
	 * Taken from the "idshow" extra; SubmitTopic uses it as the key for the local show lookup, and
	 * RETURN_NEWTOPIC passes it to the Item screen.
	 */
	private int myShowID=0;
	private int myItemID=0;
	/**
	 * Compared case-insensitively with "topic" and "item" to choose the screen to open on return;
	 * null or any other value just finishes this activity.
	 */
	private String myBackType=null;
	/**
	 * Read from the extras only in reply mode, so it stays 0 for a new topic; it is sent as
	 * idtopic and passed as the Topic screen's id on return.
	 */
	private int myFirstTopicID=0;
	/**
	 * Id of the topic being replied to, read only in reply mode; a non-zero value also makes
	 * ShareWeibo quote that topic in the shared text.
	 */
	private int myTopicID=0;
	/**
	 * Compared with TYPE_REPLY_TOPIC when the extras are read, but with TYPE_NEW_TOPIC when the
	 * views are built. Any other value therefore gets the reply layout.
	 */
	private int myType = 0;	
	/**
	 * Category of a new topic; it picks the prefix text put into the editor and is sent as
	 * typetopic.
	 */
	private int myTypeNew = 0;	
	private String myTopicMsg="";
	/**
	 * Clip length in whole seconds. Zero means there is no clip, and it is also the delay in
	 * seconds for the playback kill timer.
	 */
	private int myVoiceLength=0;
	/**
	 * Server path from the voice upload reply. It stays empty until the upload succeeds and is
	 * sent as voicepath.
	 */
	private String myVoicePath="";
	private String myLocVoicePath="";
	/**
	 * Set by DispReplyTopic. SubmitTopic adds the reply fields only when this is non-null and has
	 * an id above zero.
	 */
	private InfoTopic myOriTopic=null;
	private InfoUser myUserInfo;
	
	private String myPicDir="";
	/**
	 * Local file name of the form "<millis>.jpg", resolved against Const.myPicDir. It is set to
	 * null when the picture is removed or when the chooser returns without one.
	 */
	private String myPicPath="";
	/**
	 * Server paths for the small and large picture, filled from the upload reply. They stay null
	 * while an upload is running or after it fails.
	 */
	private String myPicPathTopic="";	
	private String myPicPathTopicBig="";
	/**
	 * Full local path of the saved picture, kept in a field so the upload thread reads the value
	 * that was saved.
	 */
	private String myTempPic="";
	private int myInputType 	= Const.TYPE_INPUT_TEXT;
	private ImageView myVoicePicIV;
	/**
	 * Animation frame index, cycling 1, 2, 3, 0 on each timer tick.
	 */
	private int myVoicePicNum = 0;
	/**
	 * TYPE_VOICE_PLAY makes the next StopRecPicTimer keep the voice icon visible and switch back
	 * to record mode; in record mode it hides the icon.
	 */
	private int myVoiceType 	= Const.TYPE_VOICE_RECORD;
	private Timer myTimerRecVoice;	
	private boolean myPlaying	= false;
	private Drawable myVoiceDr;
	
	private ImageView myAddVoiceIV;
	private Button myRecVoiceBtn;
	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;
	private ImageView myShareSinaIV;
	private ImageView myShareQQWeiboIV;
	private ImageView myShareTencentIV;

	
	private BitMapUtil myBMPUtil;	
	/**
	 * Each flag matches the coloured or black icon and the "share_*" preference. They start false
	 * and are set in InitPageViewList only when a token for that service exists.
	 */
	private boolean myShareSina=false;
	private boolean myShareQQWeibo=false;
	private boolean myShareTencent=false;
	/**
	 * Set before a Sina or Tencent login is launched. The SUCCESS_BOUND_TENCENT case reads it to
	 * decide which toggle to re-run.
	 */
	private int myLoginType=0;
	/**
	 * Read only by the CROP_IMAGE message, which passes it to the crop intent.
	 */
	private Uri myUri;
	private File myFile;
	/**
	 * Last picture decoded or cropped. ShareWeibo reuses it as the image for QQ weibo posts.
	 */
	private Bitmap myBmp;
	
	private int myMaxW;
	private int myMaxH;
	
	/**
	 * Request codes are copied into fields because the chooser dialog's listener runs later and
	 * reads them there.
	 */
	private int myCode_Camera;
	private int myCode_Context;
	

	/**
	 * Parameters handed to the submit thread; each submit replaces the list.
	 */
	private List<NameValuePair> myParams = new ArrayList<NameValuePair>(); // 与服务器连接需设置的参数
	/**
	 * Raw "success..." reply of the last publish. It is reset to null before each post, and
	 * AutoComment parses it after PUBLISH_SUCCESS.
	 */
	private String myRetStr=null;//提交成功后服务器返回的数据
	/**
	 * One row per ">>" segment of the reply after "success", each split on "<<" into a target name
	 * and an id.
	 */
	String[][] myRetArr = null;
	/**
	 * Copies of ShareWeibo's arguments, so its worker thread reads them after the method has
	 * returned.
	 */
	private String myTopicMsgWeibo;
	private String myPicPathWeibo;

	/**
	 * Created on the main thread, so every case runs there. Worker threads and timers post here
	 * instead of touching views directly.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Const.INTERNET_FAILURE:
					Toast.makeText(getApplicationContext(), "网络不给力哦，请联网后再试~", Toast.LENGTH_SHORT).show();
					break;
				case Const.LOAD_NEW_INFO:
					DispReplyTopic();
					break;
				case Const.SEND_SUCCESS:
					Toast.makeText(myContext, "发送成功", Toast.LENGTH_SHORT).show();
					break;
				case Const.SEND_FAIL:
					Toast.makeText(myContext, "发送失败，网络不给力哦~", Toast.LENGTH_SHORT).show();
					break;
				case Const.FAIL_LOCKED:
					Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();
					break;
				// There is no break, so this case falls through into RETURN_NEWTOPIC. After
				// AutoComment starts its thread, the screen opens the return target and finishes.
				case Const.PUBLISH_SUCCESS:
					Toast.makeText(myContext, "发送成功", Toast.LENGTH_SHORT).show();
					AutoComment();
					// 提交成功后接着返回上一页
				case Const.RETURN_NEWTOPIC:
					// For example, backtype "Topic" opens Topic with id=myFirstTopicID, and "item"
					// opens Item with showid=myShowID. Both paths then finish this activity.
					if (myBackType != null && myBackType.equalsIgnoreCase("topic")) {
						Intent it = new Intent(myContext, Topic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", myFirstTopicID);
						it.putExtras(bundle);
						myContext.startActivity(it);
					} else if (myBackType != null && myBackType.equalsIgnoreCase("item")) {
						Intent it = new Intent(myContext, Item.class);
						Bundle bundle = new Bundle();
						bundle.putInt("showid", myShowID);
						it.putExtras(bundle);
						myContext.startActivity(it);
					}
					finish();
					break;
				case Const.CROP_IMAGE:
					startPhotoZoom(myUri, myMaxW, myMaxH, Const.REQ_CUT_PIC1);
					break;
				// Posted by the animation timer. The drawable was loaded on the timer thread, but
				// it is set on the icon here, on the UI thread.
				case Const.RECORD_VOICE_PIC_START:
					myVoicePicIV.setImageDrawable(myVoiceDr);
					break;
				case Const.RECORD_VOICE_PIC_STOP:
					StopRecPicTimer();
					break;
				// Posted after a login that this screen launched. Because a token now exists, the
				// toggle takes its first branch and turns sharing on.
				case Const.SUCCESS_BOUND_SINA:
					CheckShareSina();
					break;
				case Const.SUCCESS_BOUND_QQWEIBO:
					CheckShareQQWeibo();
					break;
				case Const.HANDLE_FLING:
					// HANDLE_FLING comes from the gesture base class. Only a right fling closes
					// the screen, and it goes back without the RETURN_NEWTOPIC navigation.
					if (flingState == Const.FLING_RIGHT) {
						finish();
					}
					break;
				// Sends the toggle to QQ weibo when myLoginType is 2, and to Tencent otherwise.
				case Const.SUCCESS_BOUND_TENCENT:
					if (myLoginType == Const.BOUND_TYPE_QQWEIBO) {
						CheckShareQQWeibo();
						break;
					}
					CheckShareTencent();
					break;
				default:
					break;
			}
		}
	};
	  
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
    	// The content view and the gesture handler are set up before anything else. The
    	// application-level objects must exist before InitPageViewList reads the preferences and
    	// GetShowItem queries the database.
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		InitGestureHandler(myHandler);
		myContext=this;
		
		// The application must be a LocationBaidu, and its myHomeContext must be an Activity,
		// because it is cast for getPreferences just below.
		myHomeContext=((LocationBaidu) 
				((Activity) myContext).getApplication()).myHomeContext;

		myFunc=new Func();//该类中有很多方法，都是类中方法
		myFunc.InitFunc(this);			
		myHttp=new HttpGetPost();
		myRemoteXML=new RemoteXML();//解析返回的可xml格式的数据
		myNetUtil=new NetUtil();

		operDB= ((LocationBaidu) getApplication()).operDB;	

		myUserInfo
		= ((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo;

		// These are the home activity's private preferences, not this activity's. Share toggles
		// and the hint flag saved here are written to that shared file through myEditor.
		mySettings=((Activity) myHomeContext).getPreferences(Activity.MODE_PRIVATE);//返回的键值对
		myMapSetting=mySettings.getAll();	//返回的map集合
		myEditor=mySettings.edit();//获取 SharedPreferences.Editor
		
		// The extras must be present. "idshow", "iditem" and "type" are always read, and getString
		// gives null for a missing "backtype".
		Bundle bundle = getIntent().getExtras();
		myShowID=bundle.getInt("idshow");
		myItemID=bundle.getInt("iditem");
		myType=bundle.getInt("type");

		myBackType = bundle.getString("backtype");
		if(myType==Const.TYPE_REPLY_TOPIC){
			myFirstTopicID=bundle.getInt("firsttopicid");
			myTopicID=bundle.getInt("topicid");
		}else{
			myTypeNew=bundle.getInt("typenew");
		}
		myInflater = getLayoutInflater();//该方法允许动态加载好布局文件
		
		myHomeLayout=(RelativeLayout) findViewById(R.id.RelativeLayout_home2);
		myHeaderLayout=(RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		
		myMainLayoutScroll=(ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear=(LinearLayout)findViewById(R.id.LinearLayout_main_home2);	

		// The views are built before GetShowItem starts, and the reply-topic load inside
		// InitPageViewList runs on its own thread.
		InitPageViewList();//初始化标签栏视图列表
		GetShowItem();
		
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Stops both the animation timer and the kill timer, so neither keeps posting to the
		// Handler after the screen is gone.
		StopRecPicTimer();
    }	

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing also ends the animation; it does not stop a clip that is playing through
		// Func.myVoice.
		StopRecPicTimer();
	}
	/** 
	 * 初始化标签栏视图列表 
	 */  
	public void InitPageViewList(){		
		// Removes the old children first, so calling this again does not stack a second editor
		// layout.
		myMainLayoutLinear.removeAllViews();
		Drawable dr = null;
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.FILL_PARENT,  
                ViewGroup.LayoutParams.FILL_PARENT);
		
		myNewTopicLayout 		= (LinearLayout) myInflater.inflate(R.layout.newtopic, null).findViewById(R.id.LinearLayout_newtopic);		
		myMainLayoutLinear.addView(myNewTopicLayout, lp_ViewList);
		
	 	TextView confirmTV = (TextView)myHeaderLayout.findViewById(R.id.textView_confirm_home2);
	 	confirmTV.setVisibility(View.VISIBLE);
	 	// On the first confirm, the hint flag is stored as "1" and a dialog is shown, and the
	 	// topic is submitted only through its positive button. Later confirms see the flag and
	 	// submit at once. The flag is stored before the dialog, so cancelling the dialog skips
	 	// that submit but never shows the dialog again.
	 	confirmTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences mySettings2;
				 Map mapSetting;
				SharedPreferences.Editor editor;
				// Preferences are read again here, not from myMapSetting, so a flag set by an
				// earlier click on this screen is seen.
				mySettings2=((Activity) myHomeContext).getPreferences(Activity.MODE_PRIVATE);
				mapSetting=mySettings2.getAll();
				editor=mySettings2.edit();
				 if (mapSetting.get("map_comment_hint")!=null &&  
						 	mapSetting.get("map_comment_hint").toString().equalsIgnoreCase("1")){
						SubmitTopic();	
				  }else{
						editor.putString("map_comment_hint", "1");//显示 开启自动推荐
						editor.commit();
						
						Dialog alertDialog = new AlertDialog.Builder(myContext).
						setTitle("智能推荐").
						setMessage("当您发表话题时，我们会自动帮您找到兴趣相同的剧友，等待惊喜吧:)\n\r" +
								"如果不需要推荐，可以在设置中取消，强烈建议开启智能推荐。").
						setIcon(R.drawable.info_small).
						setPositiveButton("确定", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {  
								SubmitTopic();	
							}  
						}).  
						create();
						alertDialog.show();  
					}
			}
	 	});
	    
	 	ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
	 	backIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Uses the same navigation as a successful publish: it opens the return target
				// given by myBackType and finishes.
				myHandler.sendEmptyMessage(Const.RETURN_NEWTOPIC);
			}
	 	});
	 	
		myVoiceLayout = (LinearLayout) myNewTopicLayout.findViewById(R.id.LinearLayout_newvoice_newtopic);
		myVoiceTV = (TextView) myNewTopicLayout.findViewById(R.id.textView_voicetime_newtopic);
		myVoiceIV = (ImageView)myNewTopicLayout.findViewById(R.id.imageView_voice_newtopic);
		myPicDispIV= (ImageView)myNewTopicLayout.findViewById(R.id.imageView_newpic_newtopic);
		myPicFrame = (FrameLayout)myNewTopicLayout.findViewById(R.id.FrameLayout_pic_newtopic);
		myVoiceFrame = (FrameLayout)myNewTopicLayout.findViewById(R.id.FrameLayout_voice_newtopic);

	    myDelPicIV = (ImageView)myNewTopicLayout.findViewById(R.id.imageview_delpic_newtopic);	    
	    myDelVoiceIV = (ImageView)myNewTopicLayout.findViewById(R.id.imageview_delvoice_newtopic);	    
	    myPicFrame.setVisibility(View.GONE);
	    myVoiceFrame.setVisibility(View.GONE);
	    
	    myDelPicIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clears the local name and both server paths. SubmitTopic then neither shares nor
				// sends a picture, even if an upload already finished.
				myPicPath=null;
				myPicPathTopic=null;	
				myPicPathTopicBig=null;	
				myPicFrame.setVisibility(View.GONE);
			}
	    });
	    
	    myDelVoiceIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Length 0 and empty paths are what make SubmitTopic treat the topic as having no
				// voice.
				myVoiceLength = 0;
				myVoicePath=null;	
				myLocVoicePath = null;
				myVoiceFrame.setVisibility(View.GONE);
			}
	    });
	    
	    myVoiceLayout.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		// Taps toggle playback. A tap while playing releases the shared Func.myVoice and
	    		// stops the animation. Otherwise a new Voice is made for the local clip and
	    		// started.
	    		if ( myPlaying==true && Func.myVoice!=null){//关闭正在的播放的
					myPlaying=false;
					Func.myVoice.ReleaseMediaPlayer();
					Func.myVoice=null;
					StopRecPicTimer();					
				}else{
					Func.myVoice=new Voice(myContext,myLocVoicePath);
					Func.myVoice.PlaySound();
					myPlaying=true;
					// Playback animates the icon inside the editor layout, while recording uses
					// the icon in the home layout.
					myVoicePicIV=(ImageView)myNewTopicLayout.findViewById(R.id.imageView_voice_newtopic);
					myVoicePicIV.setVisibility(View.VISIBLE);
					StartRecPicTimer();
					// Playback mode makes StopRecPicTimer leave the icon visible and switch back
					// to record mode.
					myVoiceType=Const.TYPE_VOICE_PLAY;
					//kill timer
					myKillTimer=new Timer();
					// The delay is the clip length in milliseconds; for example, a 3 second clip
					// stops the animation after 3000 ms. The task runs on the timer thread, so it
					// only clears the flag and posts to the Handler.
					myKillTimer.schedule(new TimerTask(){
	    				public void run() {
	    					myPlaying=false;
	    					myHandler.sendEmptyMessage(Const.RECORD_VOICE_PIC_STOP);
	    				}
	    			},myVoiceLength*1000);
				}
			}
	    });
	    
		TextView titleTV=(TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				myHandler.sendEmptyMessage(Const.RETURN_NEWTOPIC);
			}
		});
		
		LinearLayout replyLayout=(LinearLayout) myNewTopicLayout.findViewById(R.id.LinearLayout_reply_newtopic);
		EditText replyTextET=(EditText) myNewTopicLayout.findViewById(R.id.EditText_replytext_newtopic);
		ImageView addPicIV=(ImageView)myNewTopicLayout.findViewById(R.id.ImageView_addpic_newtopic);	
		addPicIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Milliseconds since the epoch give a unique name per pick, such as
				// "1700000000000.jpg". The same name is reused for the saved, compressed copy.
				Date date = new Date();// 获得时间信息
    			long time = date.getTime();// 毫秒数
				myPicPath=String.valueOf(time) + ".jpg";
    			ChoosePic("pic",myPicPath,Const.REQ_CODE_PIC1,Const.REQ_CONTEXT_PIC1);
			}
		});
		
		myAddVoiceIV = (ImageView) myNewTopicLayout.findViewById(R.id.ImageView_addvoice_newtopic);
		myRecVoiceBtn = (Button) myNewTopicLayout.findViewById(R.id.Button_voice_newtopic);
		myAddVoiceIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Switches between text input and showing the hold-to-record button.
				if( myInputType == Const.TYPE_INPUT_TEXT){
					myInputType = Const.TYPE_INPUT_VOICE;
					myRecVoiceBtn.setVisibility(View.VISIBLE);
					myRecVoiceBtn.setText("按下 录音");
				}else{
					myInputType = Const.TYPE_INPUT_TEXT;
					myRecVoiceBtn.setVisibility(View.GONE);
				}				
			}
		});
		// Returning true consumes the DOWN event, so the button also receives the matching UP.
		// DOWN starts the recorder and the animation. UP stops and measures the recording, uploads
		// it, and ends the animation.
		myRecVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					myRecVoiceBtn.setText("按下 录音");
					SendVoice();
					StopRecPicTimer();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					RecordVoice();
					myRecVoiceBtn.setText("正在录音，抬起结束");
					// The recording animation uses the icon in the home layout, which
					// StopRecPicTimer hides again because record mode is left unchanged.
					myVoicePicIV=(ImageView) myHomeLayout.findViewById(R.id.imageView_voice_home2);
					myVoicePicIV.setVisibility(View.VISIBLE);
					StartRecPicTimer();
				}
				return true;
			}
		});
		
		myShareSinaIV = (ImageView) myNewTopicLayout.findViewById(R.id.ImageView_sharesina_newtopic);
		myShareSinaIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CheckShareSina();
			}
		});		
		// The initial state is set only when a token exists. A missing "share_sina" key counts as
		// on, "1" means on and any other value means off. Without a token, the flag stays false
		// and the icon keeps its layout image.
		if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken)){
			if(myMapSetting.get("share_sina") != null){
				if(myMapSetting.get("share_sina").toString().equalsIgnoreCase("1")){
					dr=myContext.getResources().getDrawable(R.drawable.sina);
					myShareSinaIV.setImageDrawable(dr);
					myShareSina = true;
				}else{
					dr=myContext.getResources().getDrawable(R.drawable.sina_black);
					myShareSinaIV.setImageDrawable(dr);
					myShareSina = false;
				}
			}else{
				dr=myContext.getResources().getDrawable(R.drawable.sina);
				myShareSinaIV.setImageDrawable(dr);
				myShareSina = true;
			}
		}
		
		myShareQQWeiboIV = (ImageView) myNewTopicLayout.findViewById(R.id.ImageView_shareqq_newtopic);
		myShareQQWeiboIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CheckShareQQWeibo();
			}
		});
		// Same rule for QQ weibo, using the "share_qqweibo" key and the QQ token.
		if(!TextUtils.isEmpty(WeiboVar.qqAccessToken)){
			if(myMapSetting.get("share_qqweibo") != null){
				if(myMapSetting.get("share_qqweibo").toString().equalsIgnoreCase("1")){
					dr=myContext.getResources().getDrawable(R.drawable.qq);
					myShareQQWeiboIV.setImageDrawable(dr);
					myShareQQWeibo = true;
				}else{
					dr=myContext.getResources().getDrawable(R.drawable.qq_black);
					myShareQQWeiboIV.setImageDrawable(dr);
					myShareQQWeibo = false;
				}
			}else{
				dr=myContext.getResources().getDrawable(R.drawable.qq);
				myShareQQWeiboIV.setImageDrawable(dr);
				myShareQQWeibo = true;
			}
		}

		myShareTencentIV = (ImageView) myNewTopicLayout.findViewById(R.id.ImageView_sharetencent_newtopic);
		myShareTencentIV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CheckShareTencent();
			}
		});
		// Same rule for Tencent, using the "share_tencent" key and the Tencent token.
		if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken)){
			if(myMapSetting.get("share_tencent") != null){
				if(myMapSetting.get("share_tencent").toString().equalsIgnoreCase("1")){
					dr=myContext.getResources().getDrawable(R.drawable.qzone);
					myShareTencentIV.setImageDrawable(dr);
					myShareTencent = true;
				}else{
					dr=myContext.getResources().getDrawable(R.drawable.qzone_black);
					myShareTencentIV.setImageDrawable(dr);
					myShareTencent = false;
				}
			}else{
				dr=myContext.getResources().getDrawable(R.drawable.qzone);
				myShareTencentIV.setImageDrawable(dr);
				myShareTencent = true;
			}
		}

	    EditText topicET;
		// A new topic hides the quoted-topic views and may prefill the editor with a category
		// prefix. A reply keeps them and loads the quoted topic.
		if(myType==Const.TYPE_NEW_TOPIC){
			titleTV.setText("发布话题");			
			replyLayout.setVisibility(View.GONE);
			replyTextET.setVisibility(View.GONE);
			topicET=(EditText) myNewTopicLayout.findViewById(R.id.editText_newtext_newtopic);
			if(myTypeNew==Const.TYPE_NEW_TOPIC_CRITIC){
				topicET.setText("【热辣评论】");
			}
			else if(myTypeNew==Const.TYPE_NEW_TOPIC_WRITE){
				topicET.setText("【节目预测】");
			}
			else if(myTypeNew==Const.TYPE_NEW_TOPIC_GUIDE){
				topicET.setText("【表演配音】");
			}
			else if(myTypeNew==Const.TYPE_NEW_TOPIC_VOICE){
				topicET.setText("【奇异美声，精彩配音】");
			}
			else if(myTypeNew==Const.TYPE_NEW_TOPIC_DETECT){
				topicET.setText("【一起找穿帮】");
			}
		}
		else{
			titleTV.setText("回复话题");
			
			// The database query runs off the UI thread. The result is shown only through
			// LOAD_NEW_INFO, and nothing is posted when no row matches myTopicID.
			new Thread(new Runnable() {	 //执行查找数据库
				public void run() {
				alInfo = new ArrayList();
				Cursor curDB = operDB.Select("select * from topic where id="+ myTopicID+ " limit 1 ");
				alInfo = myFunc.FmtArrayList_Topic(curDB);
				if (curDB != null) {
				curDB.close();
				}	
				if (alInfo.size() > 0) {
				//显示被回复的话题
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
				}
				}
				}).start();
		}		
	}

	/**  
	 * 从服务器获取当前节目和分集信息，存入数据库
	 */   
	private void GetShowItem(){
		// Fetches the show and the item from the server on a background thread and stores them
		// locally. SubmitTopic later depends on this, because it reads the show row from the
		// database.
		new Thread(new Runnable() {      //thread run
		    @Override  
		    public void run() {    	    	
		    	boolean bNew;
		    	myRemoteXML.setShowSelectPath("select",myShowID, 0, "", 0, Func.myToken);
		    	ArrayList alTemp=myRemoteXML.GetShowInfo();
	    		if(alTemp!=null){
	    			if(alTemp.size()>0){
	    				InfoShow show = (InfoShow) alTemp.get(0);
	    				// The insert is tried first, and a false result, meaning the row was not
	    				// newly added, is followed by an update with the first fetched record.
	    				bNew=operDB.InsertShowData(alTemp);
			    		if(!bNew){
			    			operDB.UpdateShowData(show);
			    		}
	    			}else{
	    				// Both a null and an empty show result give the network failure toast.
	    				// Item failures below are silent.
	    				myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
	    			}
	    		}else{
    				myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
    			}
	    		
		    	myRemoteXML.setItemSelectPath("select",0, myItemID, 0, Func.myToken);
	    		alTemp=myRemoteXML.GetItemInfo();
	    		if(alTemp!=null){
	    			if(alTemp.size()>0){
	    				InfoItem item = (InfoItem)alTemp.get(0);
			    		bNew=operDB.InsertItemData(alTemp);
			    		if(!bNew){
			    			operDB.UpdateItemData(item);
			    		}
	    			}
	    		}
		    }
		}).start(); 
	}
	
	/**
	 * Toggles Sina sharing. Turning it on with a token saves "1" and shows the coloured icon.
	 * Turning it on without a token only launches the login, and the flag stays false until
	 * SUCCESS_BOUND_SINA re-runs this method. Turning it off saves "0".
	 */
	private void CheckShareSina(){
		if(!myShareSina){
			if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken)){
				myEditor.putString("share_sina", "1");
				myEditor.commit();
				Drawable dr=myContext.getResources().getDrawable(R.drawable.sina);
				myShareSinaIV.setImageDrawable(dr);
				myShareSina = true;
			}else{
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;	
				// Before this, the application is given this activity's handler as myHomeHandler,
				// and the login screen is opened on top of this one.
				Intent i = new Intent(myContext, LoginSinaWeibo.class);
				myContext.startActivity(i);
				// myLoginType records which login was started (1 here, 5 for Tencent); message 56
				// uses it to choose which toggle to retry.
				myLoginType = Const.BOUND_TYPE_SINA;
			}
		}else{
			myEditor.putString("share_sina", "0");
			myEditor.commit();
			Drawable dr=myContext.getResources().getDrawable(R.drawable.sina_black);
			myShareSinaIV.setImageDrawable(dr);
			myShareSina = false;
		}
	}
	
	/**
	 * Same toggle for QQ weibo. This login path leaves myLoginType as it was, so
	 * SUCCESS_BOUND_TENCENT may also land here if myLoginType already holds BOUND_TYPE_QQWEIBO.
	 */
	private void CheckShareQQWeibo(){
		if(!myShareQQWeibo){
			if(!TextUtils.isEmpty(WeiboVar.qqAccessToken)){
				myEditor.putString("share_qqweibo", "1");
				myEditor.commit();
				Drawable dr=myContext.getResources().getDrawable(R.drawable.qq);
				myShareQQWeiboIV.setImageDrawable(dr);
				myShareQQWeibo = true;
			}else{
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;
				Intent i = new Intent(myContext, LoginQQWeibo.class);
				myContext.startActivity(i);
			}
		}else{
			myEditor.putString("share_qqweibo", "0");
			myEditor.commit();
			Drawable dr=myContext.getResources().getDrawable(R.drawable.qq_black);
			myShareQQWeiboIV.setImageDrawable(dr);
			myShareQQWeibo = false;
		}
	}
		
	/**
	 * Same toggle for Tencent. It records BOUND_TYPE_TENCENT so that SUCCESS_BOUND_TENCENT re-runs
	 * this method and not the QQ weibo one.
	 */
	private void CheckShareTencent(){
		if(!myShareTencent){
			if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken)){
				myEditor.putString("share_tencent", "1");
				myEditor.commit();
				Drawable dr=myContext.getResources().getDrawable(R.drawable.qzone);
				myShareTencentIV.setImageDrawable(dr);
				myShareTencent = true;
			}else{
				((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler = myHandler;
				Intent i = new Intent(myContext, LoginTencent.class);
				myContext.startActivity(i);
				myLoginType = Const.BOUND_TYPE_TENCENT;
			}
		}else{
			myEditor.putString("share_tencent", "0");
			myEditor.commit();
			Drawable dr=myContext.getResources().getDrawable(R.drawable.qzone_black);
			myShareTencentIV.setImageDrawable(dr);
			myShareTencent = false;
		}
	}
	
	/**
	 * Stops and releases the recorder, measures the clip by preparing a MediaPlayer on the file,
	 * and then uploads it. Any failure in measuring leaves myVoiceLength at 0, which skips both
	 * the display and the upload.
	 */
	private void SendVoice(){
		try {
			// stop is wrapped so a failed stop still reaches release below.
			myRecorder.stop();
		} catch (RuntimeException e) {
			// stop throws when nothing was recorded: a very short press, or a failed prepare or start
			Log.e(TAG,"stop() failed");
		}
		myRecorder.release();
		myPlayer=new MediaPlayer();
		try {
			myPlayer.setDataSource(myLocVoicePath);
			myPlayer.prepare();
			// getDuration is in milliseconds, and the integer division drops the fraction; for
			// example, 2500 ms gives 2 and 900 ms gives 0.
			myVoiceLength=(int)Math.floor((myPlayer.getDuration())/1000);
			myPlayer.release();			
		} catch (IOException e) {
			Log.e(TAG,"prepare() failed");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Clips shorter than one second are neither shown nor uploaded.
		if (myVoiceLength>0 && myLocVoicePath!=null && myLocVoicePath.length()>0){
			myVoiceFrame.setVisibility(View.VISIBLE);
			myVoiceTV.setText(String.valueOf(myVoiceLength));
			Toast.makeText(myContext,
					"正在发送，请稍候", Toast.LENGTH_SHORT)
					.show();
			new Thread(new Runnable() { //开启子线程进程文件上传
				@Override
				public void run() {
					try {
						Map<String,String> params=new HashMap<String,String>();//组装参数
						params.put("type", "voice");
						params.put("mytoken", Func.myToken);
						File voiceFile=new File(myLocVoicePath);
						// Uploads the file as a multipart post with type "voice" and the user
						// token.
						String strRet=myNetUtil.doPost(myRemoteXML.myUploadFile,params,voiceFile);//上传
						if(strRet!=null && strRet.startsWith("success", 0)){
							// A limit of 2 keeps everything after the first ">>" together. For
							// example, "success>>v/1.3gp" gives "v/1.3gp" as the server path.
							String[] strArr = strRet.split(">>", 2);
							myVoicePath=strArr[1];
							myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
						}else{
							myHandler.sendEmptyMessage(Const.SEND_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();//执行线程
		}
	}	
	
	/**
	 * Clears the previous clip's length and paths before starting. MediaRecorder needs this exact
	 * order: source, format, encoder, output file, then prepare and start.
	 */
	private void RecordVoice(){
		myVoiceLength = 0;
		myVoicePath = "";
		myLocVoicePath = "";
		myRecorder=new MediaRecorder();
		myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);	
		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		Date date = new Date();//获取时间
		long time = date.getTime();
    	// The file is named after the current milliseconds with a .3gp suffix, inside
    	// Const.myVoiceDir.
    	myLocVoicePath = String.valueOf(time) + ".3gp";
    	myLocVoicePath = Const.myVoiceDir + myLocVoicePath;
		myRecorder.setOutputFile(myLocVoicePath);
		try{
			myRecorder.prepare();
			myRecorder.start();
		}catch(IOException e){
			Log.e(TAG,"prepare() failed");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the directory, file name and both request codes in fields because the dialog's
	 * listener reads them later. Choice 1 goes to the camera, and every other choice opens the
	 * system content picker for images.
	 */
	public void ChoosePic(String picDir,String picPath,int code_Camera,int code_Context){
		myPicDir=picDir;
		myPicPath=picPath;
		myCode_Camera=code_Camera;
		myCode_Context=code_Context;
		
		String[] items=Const.PIC_ITEMS;
		ListAdapter itemlist=new ArrayAdapter<String>(myContext, android.R.layout.select_dialog_item,items);
		AlertDialog.Builder builder=new AlertDialog.Builder(myContext);
		builder.setTitle("请选择图片");
		builder.setAdapter(itemlist, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item){
				if (item==1){
					doTakePhoto(myPicDir,myPicPath,myCode_Camera);
				}else{
					Intent intent=new Intent(Intent.ACTION_GET_CONTENT);  
					intent.addCategory(Intent.CATEGORY_OPENABLE);  
					intent.setType("image/*");	
					((Activity)myContext).startActivityForResult(intent, myCode_Context);	
				}
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
		
	/**
	 * Needs mounted external storage. It creates the target directory, deletes any old file of the
	 * same name, and asks the camera to write the photo to that file. The result arrives in
	 * onActivityResult with retCode.
	 */
	public void doTakePhoto(String dirName,String picName,int retCode){	
		String state=Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){
            try {
            	File dir = new File(Const.myAppDir+dirName+"/");  
        		if(!dir.exists()){
        			dir.mkdirs();
        		}		
            	File picFile=new File(Const.myAppDir+dirName+"/"+picName);  
        		if(picFile.exists()){
        			picFile.delete();
        		}	
				Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(dir, picName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u); // 指定拍照输出文件
				((Activity)myContext).startActivityForResult(intent,retCode);
	        }catch(ActivityNotFoundException e) {
	            Log.e(TAG, "sdcard not found");
	        }catch(Exception e){
				e.printStackTrace();
			}
       }else{
            Log.e(TAG, "no sdcard");
            Toast.makeText(myContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
       }
	}
	
	/**  
	 * Called when an activity you launched exits, giving you the information
	 * about how it finished.
	 */  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // For the three picture codes, the bitmap is decoded, shown and uploaded.
	    if (resultCode==Activity.RESULT_OK){
	    	if(myBMPUtil==null){
	    		myBMPUtil=new BitMapUtil();//new bitmaputil
	    	}
	        if (requestCode==Const.REQ_CODE_PIC1){
				// The camera wrote to a file, so it is decoded from disk, scaled down by the
				// Const.PICDISPHW bounds.
				myBmp = BitMapUtil.getBitmapNoCache(Const.myPicDir+myPicPath,Const.PICDISPHW,Const.PICDISPHW);
				DispTopicPic(myBmp);
	        	SaveSendPic(myBmp);
	        }	        
	        else if (requestCode== Const.REQ_CONTEXT_PIC1) {
		        Uri selectedImage = data.getData();
	        	
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            // A picked image is resolved to a file path through its DATA column. When the
	            // query returns null, the method returns at once and skips the Tencent forwarding
	            // at the end.
	            Cursor cursor = myContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            if(cursor == null){
	            	return;
	            }
	            cursor.moveToFirst();
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            myBmp = BitMapUtil.getBitmapNoCache(cursor.getString(columnIndex),Const.PICDISPHW,Const.PICDISPHW);
	            cursor.close();
				DispTopicPic(myBmp);
	        	SaveSendPic(myBmp);
	        
	        }else if (requestCode==Const.REQ_CUT_PIC1){
	        	// The crop activity returns the bitmap itself in the "data" extra, because
	        	// startPhotoZoom asks for return-data.
	        	Bundle bundle=data.getExtras();
	        	if(bundle!=null){
	        		myBmp=(Bitmap) bundle.getParcelable("data");
	        		DispTopicPic(myBmp);
	        		SaveSendPic(myBmp);
	        	}
	        }
	    }else if ((requestCode==Const.REQ_CODE_PIC1 || requestCode==Const.REQ_CONTEXT_PIC1) && myPicFrame.getVisibility()!=View.VISIBLE){
	    	// The chooser was left without a picture, so the name set for it names none.
	    	myPicPath=null;
	    }
		// Every result is forwarded, including the picture codes, so a Tencent login started from
		// this screen also reaches its SDK.
		LoginTencent.mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Scales the preview so its shorter side is 80 and keeps the aspect ratio. For example,
	 * 200x100 gives 160x80, 100x300 gives 80x240, and a square gives 80x80. A null bitmap hides
	 * the frame.
	 */
	private void DispTopicPic(Bitmap bmp){		
		if(bmp!=null){
			ViewGroup.LayoutParams para=myPicDispIV.getLayoutParams();
			int height=bmp.getHeight();
			int width=bmp.getWidth();
			int newH=80;
			int newW=80;
			if (height>width){
				newH=newW*height/width;
			}else{
				newW=newH*width/height;
			}	        			
			para.height=newH;
			para.width=newW;
			myPicDispIV.setLayoutParams(para);
			myPicFrame.setVisibility(View.VISIBLE);
			myPicDispIV.setImageBitmap(bmp);
		}else{
			myPicFrame.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the system crop activity on the image, asking for a JPEG of width by height returned
	 * as a bitmap. The result comes back with the given code, which REQ_CUT_PIC1 handles.
	 */
	private void startPhotoZoom(Uri uri,int width,int height,int code) {  
	  Intent intent = new Intent("com.android.camera.action.CROP");  
	  intent.setDataAndType(uri, "image/*");  
	  intent.putExtra("crop", "true");	// 设置裁剪  
	  intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 裁剪后图像输出格式 
	  intent.putExtra("noFaceDetection", true);	// 是否关闭人脸识别功能
	  intent.putExtra("outputX", width);  
	  intent.putExtra("outputY", height);  
	  intent.putExtra("return-data", true);  
	  ((Activity) myContext).startActivityForResult(intent, code);  
	}
	
	/**  
	 * 保存话题图片,发送服务器
	 */  
	private void SaveSendPic(Bitmap bmp){		
		// The old server paths are cleared first. Until this upload replies, SubmitTopic sees no
		// server picture and posts without one.
		myPicPathTopic = null;
		myPicPathTopicBig = null;
		String picPathName =Const.myPicDir+myPicPath;
		myTempPic = picPathName;
		try {
			// Writes the compressed JPEG to Const.myPicDir plus myPicPath. That file is what gets
			// uploaded and what ShareWeibo gives to Sina.
			myBMPUtil.SaveBitmap(bmp,picPathName,"jpg",Const.COMPRESSRATE);
			//上传图片
			Toast.makeText(myContext,
					"正在发送图片，请稍候提交", Toast.LENGTH_SHORT)
					.show();
		new Thread(new Runnable() { //开启子线程进程文件上传
			@Override
			public void run() {
				try {
					Map<String,String> params=new HashMap<String,String>();//组装参数
					params.put("type", "image");
					params.put("mytoken", Func.myToken);
					File imgFile=new File(myTempPic);
					String strRet=myNetUtil.doPost(myRemoteXML.myUploadFile,params,imgFile);//上传
					if(strRet!=null && strRet.startsWith("success", 0)){
						// A limit of 3 expects "success>>large>>small". For example,
						// "success>>b/1.jpg>>s/1.jpg" sets the large path to "b/1.jpg" and the
						// small path to "s/1.jpg".
						String[] strArr = strRet.split(">>", 3);
						myPicPathTopicBig=strArr[1];
						myPicPathTopic=strArr[2];
						myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
					}else{
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();//执行线程 

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * A daemon timer ticks at once and then every Const.REFRESH_VOICEPIC_TIME ms. Each tick
	 * advances the frame and posts RECORD_VOICE_PIC_START. Each call makes a new Timer in the
	 * field, so StopRecPicTimer cancels only the latest one.
	 */
	private void StartRecPicTimer(){			
			myTimerRecVoice = new Timer(true);
			myTimerRecVoice.schedule(new TimerTask(){
				@Override
				public void run(){
					myVoicePicNum++;
					if (myVoicePicNum >= 4){
						myVoicePicNum = 0;
					}
	
					switch(myVoicePicNum){
						case 0 :
							myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume);
							break;
						case 1 : 
							myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume1);
							break;
						case 2 : 
							myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume2);
							break;
						case 3 :
							myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume3);
							break;
						default:
							myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume3);
							break;					
					}
					myHandler.sendEmptyMessage(Const.RECORD_VOICE_PIC_START);
				}
			},0L,Const.REFRESH_VOICEPIC_TIME);
	}
	
	/**
	 * In playback mode, it only switches back to record mode and leaves the icon. In record mode,
	 * it hides the icon. In both modes, it cancels and clears both timers, so calling it again is
	 * harmless.
	 */
	private void StopRecPicTimer(){		
		if (myVoiceType == Const.TYPE_VOICE_PLAY){
			myVoiceType = Const.TYPE_VOICE_RECORD;
		}else{
			if(myVoicePicIV!=null){
				myVoicePicIV.setVisibility(View.GONE);
			}
		}
		if (myTimerRecVoice != null){
			myTimerRecVoice.cancel();
			myTimerRecVoice=null;
		}
		if(myKillTimer != null){
			myKillTimer.cancel();
			myKillTimer=null;
		}
	}
	
	/**  
	 * 提交话题
	 */ 
	private void SubmitTopic(){
		// Reads the editor text, may start sharing, checks that some content exists, and then
		// posts the topic on a worker thread. The result comes back as PUBLISH_SUCCESS,
		// FAIL_LOCKED or SEND_FAIL.
		EditText topicET=(EditText) myNewTopicLayout.findViewById(R.id.editText_newtext_newtopic);
		myTopicMsg=topicET.getText().toString();
		
		// Sharing starts only with text or a local picture, and with at least one share toggle on.
		// It starts before the content check below.
		if ((!TextUtils.isEmpty(myTopicMsg) || !TextUtils.isEmpty(myPicPath)) && (myShareSina || myShareQQWeibo || myShareTencent)){
			// The picture is shared only once its upload has returned a small server path. Before
			// that, only the text is shared.
			if (TextUtils.isEmpty(myPicPath) || TextUtils.isEmpty(myPicPathTopic)){
				ShareWeibo(myTopicMsg,null);
			}else{
				String picPathName = Const.myPicDir+myPicPath;
				ShareWeibo(myTopicMsg,picPathName);
			}
		}
		// At least one of text, picture or voice is required. Voice counts only with a length of
		// one second or more.
		if(myTopicMsg.length()==0 && TextUtils.isEmpty(myPicPath) && myVoiceLength==0){
			Toast.makeText(this,"请正确输入内容",Toast.LENGTH_SHORT).show();
		}else{
			// The show must already be in the local database. If no row is found, nothing is
			// posted and no message is shown.
			Cursor curDB = operDB.Select("select * from show where id="+ myShowID);
			ArrayList alTemp = myFunc.FmtArrayList_Show(curDB);
			if (curDB != null){
				curDB.close();
			}
			InfoShow show = new InfoShow();
			if (alTemp!=null){
				if (alTemp.size()>0){
					show = (InfoShow)alTemp.get(0);					
					Date date = new Date();// 获得时间信息
	    			// Epoch seconds are cast to int and sent as both time and timeupdate.
	    			int time = (int) (date.getTime() / 1000);// 转换为秒数
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
				    params.add(new BasicNameValuePair("action",  "insert"));//动作 insert
				    params.add(new BasicNameValuePair("mytoken", Func.myToken));
					params.add(new BasicNameValuePair("idsina", Double.toString(0.0)));
					params.add(new BasicNameValuePair("idqqweibo", ""));
					params.add(new BasicNameValuePair("idshow", String.valueOf(show.id)));//拿当前showinfo的id ，就是bundle 里传过来的，然后 这个专门招了出来而已
					params.add(new BasicNameValuePair("nameshow", show.name));
					params.add(new BasicNameValuePair("picshow", show.poster));
					params.add(new BasicNameValuePair("picshowbig", show.posterbig));
					params.add(new BasicNameValuePair("iditem", String.valueOf(myItemID)));
					params.add(new BasicNameValuePair("numberitem", String.valueOf(0)));
					params.add(new BasicNameValuePair("idtopic", String.valueOf(myFirstTopicID)));
					params.add(new BasicNameValuePair("idpub", String.valueOf(myUserInfo.id)));
					params.add(new BasicNameValuePair("namepub", myUserInfo.nickname));
					String strTitle = myFunc.FmtTitle(myUserInfo.writer,myUserInfo.director,myUserInfo.dabber,myUserInfo.critic);
					params.add(new BasicNameValuePair("titlepub", strTitle));
					params.add(new BasicNameValuePair("picpub", myUserInfo.pichead));
					params.add(new BasicNameValuePair("picpubbig", myUserInfo.picheadbig));
					// Replies are always sent as the critic category. New topics send the category
					// they were opened with.
					if(myType==Const.TYPE_REPLY_TOPIC){
						params.add(new BasicNameValuePair("typetopic", String.valueOf(Const.TYPE_NEW_TOPIC_CRITIC)));
					}else{
						params.add(new BasicNameValuePair("typetopic", String.valueOf(myTypeNew)));
					}
					params.add(new BasicNameValuePair("text", myTopicMsg));
					params.add(new BasicNameValuePair("time", String.valueOf(time)));
					params.add(new BasicNameValuePair("pic", myPicPathTopic));
					params.add(new BasicNameValuePair("picbig", myPicPathTopicBig));
					params.add(new BasicNameValuePair("voicelength", String.valueOf(myVoiceLength)));
					params.add(new BasicNameValuePair("voicepath", myVoicePath));
					params.add(new BasicNameValuePair("reply", String.valueOf(0))); // 回复数量
					params.add(new BasicNameValuePair("timeupdate", String.valueOf(time)));
					params.add(new BasicNameValuePair("longi", Double.toString(0.0)));
					params.add(new BasicNameValuePair("lati", Double.toString(0.0)));
					
					// Reply fields are sent only after DispReplyTopic has loaded the quoted topic.
					// A new topic instead sends initial=1.
					if(myType==Const.TYPE_REPLY_TOPIC){
						if(myOriTopic!=null && myOriTopic.id>0){
							params.add(new BasicNameValuePair("initial", String.valueOf(0)));
							params.add(new BasicNameValuePair("idreplytopic", String.valueOf(myTopicID)));
							params.add(new BasicNameValuePair("idreplyuser", String.valueOf(myOriTopic.idpub)));
							params.add(new BasicNameValuePair("replyread", String.valueOf(0)));
							params.add(new BasicNameValuePair("calculate", String.valueOf(0)));
							params.add(new BasicNameValuePair("status", String.valueOf(0)));
							params.add(new BasicNameValuePair("replyuser", myOriTopic.namepub));
							params.add(new BasicNameValuePair("replytext", myOriTopic.text));
							params.add(new BasicNameValuePair("replyvoicelength", String.valueOf(myOriTopic.voicelength)));
							params.add(new BasicNameValuePair("replyvoicepath", myOriTopic.voicepath));
							params.add(new BasicNameValuePair("replypic", myOriTopic.pic));
							params.add(new BasicNameValuePair("replypicbig", myOriTopic.picbig));
						}
					}else{
						params.add(new BasicNameValuePair("initial", String.valueOf(1)));
					}
					
					// The comment flag is "1" only when "map_comment" is "1" and a Sina or QQ
					// weibo token exists. These are the same conditions under which AutoComment
					// proceeds.
					if (myMapSetting.get("map_comment").toString().equalsIgnoreCase("1")){ // 当前的互动设置是开启自动评论
						if (TextUtils.isEmpty(WeiboVar.sinaAccessToken) && 
								TextUtils.isEmpty(WeiboVar.qqAccessToken)){
							params.add(new BasicNameValuePair("comment", "0")); // 评论标志
						}else{
							params.add(new BasicNameValuePair("comment", "1")); // 评论标志
						}
					}else{
						params.add(new BasicNameValuePair("comment", "0")); // 评论标志
					}
					
					// The field hands the list to the thread, and myRetStr is reset so AutoComment
					// never reads an earlier reply.
					myParams = params;
					myRetStr = null;
					
					Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
					new Thread(new Runnable() { //开启子线程进程
						@Override
						public void run() {  // inner new-thread
							String strRet=null;
							// Posts up to Const.RESEND_TIMES times and stops at the first
							// non-empty reply. A reply that is neither "success" nor "locked" is
							// not retried.
							for(int i=0;i<Const.RESEND_TIMES;i++){
								strRet=myHttp.postHttpData(myRemoteXML.myTopicPathBase,myParams);
								if(strRet!=null && strRet.length()>0){
									break;
								}
							}
							// The reply is classified by its prefix. Only a success reply is
							// stored, because AutoComment parses it.
							if(strRet!=null && strRet.startsWith("success")){
								myRetStr = strRet;
								myHandler.sendEmptyMessage(Const.PUBLISH_SUCCESS);
							}else if(strRet!=null && strRet.startsWith("locked")){
								myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
							}else{
								myHandler.sendEmptyMessage(Const.SEND_FAIL);
							}
						}
					}).start();
					// The keyboard is hidden at once, without waiting for the post to finish.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);           
					imm.hideSoftInputFromWindow(topicET.getWindowToken(), 0);  
				}
			}			
		}
	}
	
	
	/**
	 * Runs on the UI thread after LOAD_NEW_INFO. It shows the quoted topic's author and text and
	 * keeps the topic for the reply fields in SubmitTopic.
	 */
	private void DispReplyTopic(){
		TextView authorTV=(TextView) myNewTopicLayout.findViewById(R.id.textView_replyauthor_newtopic);
		EditText replyTextET=(EditText) myNewTopicLayout.findViewById(R.id.EditText_replytext_newtopic);
		myOriTopic=new InfoTopic();
		myOriTopic=(InfoTopic) alInfo.get(0);			
		authorTV.setText(myOriTopic.namepub);//setview
		replyTextET.setText(myOriTopic.text);
	}
	
	/**
	 * Comments on the posts whose ids the server returned, so it only runs after PUBLISH_SUCCESS
	 * has stored myRetStr. It returns early when auto comment is off or neither Sina nor QQ weibo
	 * has a token.
	 */
	private void AutoComment(){
		if(!myMapSetting.get("map_comment").toString().equalsIgnoreCase("1") || 
				(TextUtils.isEmpty(WeiboVar.sinaAccessToken) && TextUtils.isEmpty(WeiboVar.qqAccessToken))){
			return;
		}
		// For example, "success>>sinaweibo<<123>>qqweibo<<456" gives a count of 2, and the rows
		// are ["sinaweibo","123"] and ["qqweibo","456"].
		String[] strArr1 = myRetStr.split(">>");
		if(strArr1[0].equalsIgnoreCase("success")){
			int count = strArr1.length - 1;
			if (count > 0){
				myRetArr = new String[count][];
				for(int num = 1; num <= count; num++){
					myRetArr[num-1] = strArr1[num].split("<<");
				}
				
				new Thread(new Runnable() {
					public void run() {
						int count = myRetArr.length;
						for(int num = 0; num < count; num++){ //for start
							// A Sina row needs a token and an expiry. The comment is sent only
							// while that session is valid, and the row's second part is parsed as
							// the status id.
							if (myRetArr[num][0].equalsIgnoreCase("sinaweibo") && 
									!TextUtils.isEmpty(WeiboVar.sinaAccessToken) &&
									!TextUtils.isEmpty(WeiboVar.sinaExpiresIn)){ 
								//sina
								Oauth2AccessToken accessToken = new Oauth2AccessToken(WeiboVar.sinaAccessToken, WeiboVar.sinaExpiresIn);//创建CommentsAPI此类对象，读靠new,写要access token
								if (accessToken.isSessionValid()){//该方法返回值标明此令牌对象是否可用于发送API请求(或是否过期)
									CommentsAPI apiCom = new CommentsAPI(accessToken);
									apiCom.create(myTopicMsg + " 来自App侃电视" + "http://app-share.example",
											Long.valueOf(myRetArr[num][1]), true, NewTopic.this);
								}
							}
							
							// A QQ weibo row posts a comment with reid set to the row's id, using
							// the same retry rule as the topic post.
							if (myRetArr[num][0].equalsIgnoreCase("qqweibo")
									&& !TextUtils.isEmpty(WeiboVar.qqAccessToken) 
									&& !TextUtils.isEmpty(WeiboVar.qqExpiresIn)
								){
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("oauth_consumer_key", WeiboVar.qqClientID));
								params.add(new BasicNameValuePair("access_token", WeiboVar.qqAccessToken));
								params.add(new BasicNameValuePair("openid", WeiboVar.qqOpenID));
							    params.add(new BasicNameValuePair("oauth_version", "2.a"));
							    params.add(new BasicNameValuePair("scope", "all"));
							    params.add(new BasicNameValuePair("format", "json"));
								params.add(new BasicNameValuePair("content", myTopicMsg + " 来自App侃电视" + "http://app-share.example"));
								params.add(new BasicNameValuePair("reid", myRetArr[num][1])); 
								params.add(new BasicNameValuePair("compatibleflag", String.valueOf(0)));
								
								String strRet=null;
								for(int i = 0; i < Const.RESEND_TIMES; i++){
									strRet=myHttp.postHttpData(WeiboVar.QQWEIBO_COMMENT_URL,params);
									if(strRet!=null && strRet.length()>0){
										break;
									}
								}
								if(strRet!=null){	
							        JSONObject jo;
									try {
										jo = new JSONObject(strRet);
										String msg = jo.getString("msg");
										jo.getInt("errcode");
										msg.equalsIgnoreCase("ok");
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}						
						} // for end
					}
				}).start();
			}
		}		
	}
	
	/**
	 * Runs on a worker thread. It reads the quoted topic, when there is one, from the local
	 * database and posts to each service that is toggled on and has a token. Sina and QQ weibo
	 * report to this activity's callbacks, and Tencent reports to BaseApiListener.
	 */
	private void ShareWeibo(String topicMsg, String picPath){
		myTopicMsgWeibo = topicMsg;
		myPicPathWeibo = picPath;
		
		new Thread(new Runnable() {
			public void run() {
				String msgReply = null;
				InfoTopic topic = new InfoTopic();
				
                // For a reply, the shared text quotes the original. For example, "hi" replying to
                // "ann" who wrote "yo" gives "hi//ann:yo".
                if (myTopicID != 0){
					Cursor curDB = operDB.Select("select * from topic where id="+ myTopicID);
					ArrayList alTemp = myFunc.FmtArrayList_Topic(curDB);
					if (curDB != null) {
						curDB.close();
					}
					if (alTemp != null && alTemp.size() > 0) {
						topic =(InfoTopic)alTemp.get(0);
						msgReply = myTopicMsgWeibo + "//" + topic.namepub + ":" + topic.text;
						int iLen = msgReply.length();
						// The combined text is cut to Const.MAX_WEIBO_LENGTH characters before the
						// suffix is added.
						if(iLen > Const.MAX_WEIBO_LENGTH){
							msgReply = msgReply.substring(0,Const.MAX_WEIBO_LENGTH);
						}
					}else{
						topic = null;
					}
                }

				if (myShareSina && !TextUtils.isEmpty(WeiboVar.sinaAccessToken) && !TextUtils.isEmpty(WeiboVar.sinaExpiresIn)){ 
					//sina
					Oauth2AccessToken accessToken = new Oauth2AccessToken(WeiboVar.sinaAccessToken, WeiboVar.sinaExpiresIn);//写操作需要access token
					if (accessToken.isSessionValid()){//该方法返回值标明此令牌对象是否可用于发送API请求(或是否过期)
						// A reply whose original has a Sina id is reposted with just the new text.
						// Everything else is a new status, with a picture when a path was given.
						if (myType==Const.TYPE_REPLY_TOPIC && topic!=null && topic.idsina!=0.0){
							StatusesAPI status = new StatusesAPI(accessToken);
							status.repost((long) topic.idsina, myTopicMsgWeibo, WeiboAPI.COMMENTS_TYPE.NONE, NewTopic.this);
						}else{
							StatusesAPI api = new StatusesAPI(accessToken);
							if(myTopicID != 0){
								if(!TextUtils.isEmpty(myPicPathWeibo)){
									api.upload(msgReply + " 来自App侃电视", myPicPathWeibo, "0.0", "0.0", NewTopic.this);
								}else{
									api.update(msgReply + " 来自App侃电视", "0.0", "0.0", NewTopic.this);
								}
							}else{
								if(!TextUtils.isEmpty(myPicPathWeibo)){ 
									api.upload(myTopicMsgWeibo + " 来自App侃电视", myPicPathWeibo, "0.0", "0.0", NewTopic.this);
								}else{
									api.update(myTopicMsgWeibo + " 来自App侃电视", "0.0", "0.0", NewTopic.this);
								}
							}
						}
					}
				}
				
				// The QQ weibo reply is tried first. When it does not succeed, or the topic has no
				// QQ weibo id, a new post is made instead.
				boolean bReplyQQWeibo = false;
				if (myShareQQWeibo && !TextUtils.isEmpty(WeiboVar.qqAccessToken) && !TextUtils.isEmpty(WeiboVar.qqExpiresIn)){
					if (myType==Const.TYPE_REPLY_TOPIC && topic!=null && topic.idqqweibo!=null && topic.idqqweibo.length()>0){ // 回复
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("oauth_consumer_key", WeiboVar.qqClientID));
						params.add(new BasicNameValuePair("access_token", WeiboVar.qqAccessToken));
						params.add(new BasicNameValuePair("openid", WeiboVar.qqOpenID));
					    params.add(new BasicNameValuePair("oauth_version", "2.a"));
					    params.add(new BasicNameValuePair("scope", "all"));
					    params.add(new BasicNameValuePair("format", "json"));
						params.add(new BasicNameValuePair("content", myTopicMsgWeibo + " 来自App侃电视"));
						params.add(new BasicNameValuePair("reid", topic.idqqweibo)); // reply topic id
						params.add(new BasicNameValuePair("compatibleflag", String.valueOf(0)));
						
						String strRet=null;
						for(int i = 0; i < Const.RESEND_TIMES; i++){
							strRet=myHttp.postHttpData(WeiboVar.QQWEIBO_REPLY_URL,params);
							if(strRet!=null && strRet.length()>0){
								break;
							}
						}
						if(strRet!=null){	
					        JSONObject jo;
							try {
								jo = new JSONObject(strRet);
								String msg = jo.getString("msg");
								int code = jo.getInt("errcode");
								// The reply counts as done when msg is "ok" or errcode is 0. A
								// reply that is not JSON leaves the new-post fallback enabled.
								if (msg.equalsIgnoreCase("ok") || code == 0 ){
									bReplyQQWeibo = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					if(!bReplyQQWeibo){
						AccountModel account = new AccountModel(WeiboVar.qqAccessToken);
						com.tencent.weibo.sdk.android.api.WeiboAPI weiboAPI = new com.tencent.weibo.sdk.android.api.WeiboAPI(account);//创建WeiboAPI实例，该实例可操作微博的所有API
						if(myTopicID != 0 ){
							if(!TextUtils.isEmpty(myPicPathWeibo)){ 
								// The picture is sent from the in-memory myBmp, not from the file
								// path, and only when a path was passed in.
								weiboAPI.addPic(myContext, msgReply + " 来自App侃电视", "json", 0.0, 0.0, myBmp, 1, 0, NewTopic.this,null, 4);//本地图片发表
							}else{
								weiboAPI.addWeibo(myContext, msgReply + " 来自App侃电视", "json", 0.0, 0.0, 1, 0, NewTopic.this,null, 4);
							}
						}else{
							if(!TextUtils.isEmpty(myPicPathWeibo)){ 
								weiboAPI.addPic(myContext, myTopicMsgWeibo + " 来自App侃电视", "json", 0.0, 0.0, myBmp, 1, 0, NewTopic.this,null, 4);//本地图片发表
							}else{
								weiboAPI.addWeibo(myContext, myTopicMsgWeibo + " 来自App侃电视", "json", 0.0, 0.0, 1, 0, NewTopic.this, null, 4);
							}						
						}
					}
				}				
				
				// Tencent also needs a valid SDK session and an open id. The summary is the quoted
				// text for replies and the plain text otherwise.
				if(myShareTencent && !TextUtils.isEmpty(WeiboVar.tencentAccessToken) && !TextUtils.isEmpty(WeiboVar.tencentExpiresIn)
						&& LoginTencent.mTencent.isSessionValid() && LoginTencent.mTencent.getOpenId() != null){
					Bundle params = new Bundle();  
					params.putString("title", 	 " 来自App侃电视");  
					params.putString("url", 	 "http://app-share.example");  
					if(myTopicID != 0 ){
						params.putString("summary", msgReply);  	        //text
					}else{
						params.putString("summary", myTopicMsgWeibo);  	        //text
					}
					params.putString("type",     "4");     			    //type  
					params.putString("nswb", 	 "1");     				//nsw(1)  
					// The image is added only after the picture upload has filled the large server
					// path, and it is given as the server base path joined to that path.
					if (!TextUtils.isEmpty(myPicPathTopicBig)){
						params.putString("images",   Func.myServerPath + myPicPathTopicBig);
					}
					LoginTencent.mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener(), null); 
				}
			}
		}).start();
	}
	
	@Override
	public void onComplete(String arg0) {
		Log.i(TAG, "发送成功");
	}


	@Override
	public void onError(WeiboException e) {
		Log.e(TAG, e.getMessage());
	}

	@Override
	public void onIOException(IOException e) {
		Log.e(TAG, e.getMessage());
	}

	@Override
	public void onResult(Object object) {
		if(object!=null){
			ModelResult result = (ModelResult) object;
			if (result.isExpires()) {
				Log.e(TAG, result.getError_message());
			} else {
				if (result.isSuccess()) {
					Log.i("success", object.toString());
				} else {
					Log.e(TAG, result.getError_message());
				}
			}
		}
	}
	
	
	/**
	 * Receives the Tencent share/add_share result. Every callback only logs, and a JSON response
	 * is counted as an error when it is null or its "ret" is not 0.
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response, Object state) {
			try {
				if (response == null || response.getInt("ret") !=0 ){
					Log.v("发表错误", "onIOException");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("toddtest", response.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onIOException(IOException e, Object state) {
			Log.v("发表错误", "onIOException");
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			Log.v("发表错误", "onMalformedURLException");
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			Log.v("发表错误", "onJSONException");
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			Log.v("发表错误", "onConnectTimeoutException");
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			Log.v("发表错误", "onSocketTimeoutException");
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			Log.v("发表错误", "onUnknowException");
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			Log.v("发表错误", "onHttpStatusException");
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			Log.v("发表错误", "onNetworkUnavailableException");
		}
	}
	
	/**  
	 * 按钮点击事件监听器
	 */     
    class lvButtonListener implements View.OnClickListener {   
  
		/**
		 * Stored by the constructor but never read by onClick.
		 */
		private int position;   
        lvButtonListener(int pos) {   
             position = pos;   
        }	        

        // 当按钮被点击了时触发此事件   
        public void onClick(View v) {
        		// The first click only moves flingState to the click state. A later click
        		// dispatches on the view id, where every id currently takes the default branch.
        		if(flingState!=Const.FLING_CLICK){
        			flingState=Const.FLING_CLICK;
        		}else{
					int vid=v.getId();
					switch(vid) {
					default:
						break;
					}
        		}
        }
   }


}
