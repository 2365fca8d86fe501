/*
 * Shows one user's profile and the topics they started. A header row holds the profile, and the
 * list under it holds the topics, with buttons to follow, mail, open fans or idols, play voice
 * clips and view pictures. Loading runs on worker threads. Each one reads the local database
 * first, then asks the server, stores the reply locally and posts a message so the main thread
 * redraws. Worker threads fill alInfoBasic and alInfoThread, and myHandler copies alInfoThread
 * into alInfo, the list the adapter reads. Voice playback, its animation timers and the
 * full-screen picture share the play-state fields, which are read again on each row redraw.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.TouchImageView;
import com.teldenex.func.Voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserPage extends GestureHandler{
	private String TAG = "UserPage";
	public int myPicSize = 0;
	private String myPicPath="";
	private String myLocalDir = "";
	private Context myContext;
	public int myUserID = 0;
	public int myCurPage = 0;
	/**
	 * Index in alInfo of the row whose voice clip is playing; -1 means none, and DispTopic draws
	 * the animation only for this row.
	 */
	private int myItemNum=-1;
	/**
	 * Animation frame from 0 to 3, advanced by the voice timer and mapped to a volume drawable in
	 * DispTopic.
	 */
	private int myVoicePicNum = 0;
	private int myVoicePlayType = Const.TYPE_VOICE_PLAY_TOPIC;
	private LinearLayout myUserLayout;
	private Func myFunc;
	private HttpGetPost myHttp;
	private RemoteXML myRemoteXML;
	private NetUtil myNetUtil;
	/**
	 * Profile rows read from the local user table on a worker thread; DispBasicInfo only uses
	 * element 0.
	 */
	private ArrayList alInfoBasic;
	/**
	 * List the adapter shows; it is only replaced on the main thread, in myHandler, by a deep copy
	 * of alInfoThread.
	 */
	private ArrayList alInfo;
	/**
	 * Worker-thread staging list; RefreshTopic and LoadMore build it, and myHandler copies it into
	 * alInfo.
	 */
	private ArrayList alInfoThread;
	/**
	 * Rows the last local query returned, compared with Const.NUMPERPAGE to decide whether the
	 * footer is added.
	 */
	private int myNewRecords;
	private InfoUser myFriendInfo;
	private InfoUser myUserInfo;
	private RTPullListView myPullListView;
	private IconicAdapter myAdapter;
	private RelativeLayout myFooterView;
	private LayoutInflater myInflater;
	/**
	 * Set when the server reply inserted a new user row. The next RefreshUser call then skips the
	 * server and clears the flag, so the refresh stops after one more round.
	 */
	private boolean myNewUser=false;
	private boolean myNewTopic = false;
	private TouchImageView myBigImageView;
	private RelativeLayout myUserDescLayout;
	/**
	 * Tracks whether myFooterView is already attached, so the footer is not added to the list
	 * twice.
	 */
	private boolean myFootViewSet;
	private Timer myTimerVoice;
	private Timer myKillTimer;
	private int myVoicePosition;//正在播放语音的条目位置
	
	private ProgressBar myProgressBar;
	private RelativeLayout myHeaderLayout;
	private OperDB operDB;
	private ProgressBar myWinProgress;
	private Drawable myVoiceDr;
	/**
	 * Row and picture type of the last DispWinPic call, kept so the LOAD_UPDATE_WINPIC message can
	 * show the picture again once it has downloaded.
	 */
	private int myWinPicPosition =0;
	private int mywinPicType = 0;
	private ScrollView myMainLayoutScroll;
	private LinearLayout myMainLayoutLinear;
	private LinearLayout myTitleLayoutLinear;
	private int myVoiceReplyPosition =0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home2);
        // Hands myHandler to the GestureHandler base; its HANDLE_FLING case below reads flingState
        // to close the page on a right fling.
        InitGestureHandler(myHandler);
        
    	myFunc = new Func();
    	myFunc.InitFunc(this);
    	myHttp = new HttpGetPost();
    	myRemoteXML = new RemoteXML();
    	myNetUtil = new NetUtil();
		//取操作数据库的对象
		operDB = ((LocationBaidu) getApplication()).operDB;
    	Bundle bundle = this.getIntent().getExtras();
    	// The starting Intent must carry an int extra "id", the user whose page this is; every
    	// query below filters on it.
    	myUserID = bundle.getInt("id");
    	

		//抬头及列表布局
		myInflater = this.getLayoutInflater();
		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout) findViewById(R.id.LinearLayout_main_home2);
		
		myContext = this;
    	// myUserInfo is the signed-in user and myUserID the shown user; AddFav compares the two to
    	// stop users following themselves.
    	LocationBaidu appState = (LocationBaidu)((Activity)myContext).getApplication();
    	myUserInfo = appState.myUserInfo;
		// Runs last because it needs the header, scroll and linear layouts found above.
		InitPageViewList();
    }
    
    protected void onDestroy() {
		super.onDestroy();
		StopRecPicTimer();
		return;
	}
	
	protected void onPause() {
		super.onPause();
		StopRecPicTimer();
		myItemNum = -1;
	}
    
    /**
     * Back first closes the full-screen picture when Func.myWinPicDisp says one is shown, and only
     * otherwise leaves the page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
    	boolean bRet = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(Func.myWinPicDisp){
    			Func.myWinPicDisp =false;
    			myBigImageView.clearMatrix();
    			myBigImageView.setVisibility(View.INVISIBLE);
    			myWinProgress.setVisibility(View.INVISIBLE);
    		}
    		else{
    			bRet = super.onKeyDown(keyCode, event);
    		}
    	}
    	else{
    		bRet = super.onKeyDown(keyCode, event);
    	}
    	return bRet;
    }
    
	
	public void InitPageViewList(){
		// Resets the page to an empty state before the refresh threads at the end fill it again.
		myItemNum=-1;
		//清除所有控件
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		
		//停止播放语音
		if(Func.myVoice != null){
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		
		alInfo = new ArrayList();
		this.alInfoBasic = new ArrayList();
		this.alInfoThread = new ArrayList();
		// The adapter reads the outer alInfo field in getCount and getItem, so later swaps of
		// alInfo show up after notifyDataSetChanged.
		myAdapter = new IconicAdapter(this,this.alInfo);
		
		//主题列表部分
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
		
		View view = myInflater.inflate(R.layout.author, null);
		myUserDescLayout = (RelativeLayout)view.findViewById((R.id.RelativeLayout_author));
		// The profile is a list header, so it scrolls with the topics; this is why list positions
		// are shifted against alInfo.
		myPullListView.addHeaderView(myUserDescLayout);
		
		myPullListView.setDividerHeight(0);
		
		myPullListView.setAdapter(myAdapter);
		
    	// 返回
		ImageView backIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		myBigImageView = (TouchImageView)findViewById(R.id.imageView_winpic_home2);
		myWinProgress =(ProgressBar)findViewById(R.id.progressBar_winpic_home2);
		myBigImageView.setVisibility(View.INVISIBLE);
		myWinProgress.setVisibility(View.INVISIBLE);
		
		myFootViewSet = false;
		//添加更多项
		view = myInflater.inflate(R.layout.list_footview, null);
	    myFooterView =  (RelativeLayout)view.findViewById(R.id.list_footview);
	    myProgressBar=(ProgressBar)view.findViewById(R.id.footer_progress);

	    //加more按钮
	    if(!myFootViewSet){
	    	myPullListView.addFooterView(myFooterView);
	    	myFootViewSet = true;
	    }
		
		myFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoadMore();
			}
		});
		
		myPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header is list position 0 and the author header position 1, so list
				// positions are two ahead of alInfo indexes. Math.max maps a tap on a header to
				// index 0.
				Change2Topic(Math.max(0, arg2-2));
			}
		});
		
		// Both refreshes run on their own threads and return at once; the views fill in when their
		// messages reach myHandler.
		RefreshUser();
		RefreshTopic();
	}
	
	private void AddFav(){
		// Does nothing until the profile has loaded with a non-zero id, and never for the
		// signed-in user's own page.
		if(myFriendInfo==null || myFriendInfo.id==0 || myFriendInfo.id == myUserInfo.id){
			return;
		}
		
   	  	Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
		Thread t = new Thread(new Runnable() {

			public void run(){
	  	 		String strRet = null;
			   	String action = "insert";
			   	//写入服务器
			   	Date date = new Date();
			   	// Seconds since the epoch, cast to int for the server's time field.
			   	int mTime = (int)(date.getTime()/1000);
			   	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("action", action));
				nvps.add(new BasicNameValuePair("mytoken", Func.myToken));
				nvps.add(new BasicNameValuePair("type", Integer.toString(Const.TYPE_USER_USER)));//收藏id
				
				nvps.add(new BasicNameValuePair("ididol", Integer.toString(myFriendInfo.id)));
				nvps.add(new BasicNameValuePair("nameidol", myFriendInfo.nickname));
				nvps.add(new BasicNameValuePair("picidol", myFriendInfo.pichead));
				nvps.add(new BasicNameValuePair("picidolbig", myFriendInfo.picheadbig));
				
				nvps.add(new BasicNameValuePair("idfans", Integer.toString(myUserInfo.id)));
				nvps.add(new BasicNameValuePair("namefans", myUserInfo.nickname));
				nvps.add(new BasicNameValuePair("picfans", myUserInfo.pichead));
				nvps.add(new BasicNameValuePair("picfansbig", myUserInfo.picheadbig));
				
				nvps.add(new BasicNameValuePair("time", Integer.toString(mTime)));
				nvps.add(new BasicNameValuePair("status", Integer.toString(0)));
		  
		        // Posts the same form up to Const.RESEND_TIMES times and stops at the first
		        // non-empty reply.
		        for(int retryCount =0; retryCount < Const.RESEND_TIMES; retryCount++){
				   	strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, nvps);
				   	if(strRet!=null && strRet.length()>0){
				   		break;
				   	}
		        }
				// The server reply's prefix picks the message. "success" sends 18, "locked" sends
				// 23, any other reply sends 19, and none, null or empty, sends 20.
				if(strRet!=null && strRet.startsWith("success")){//普通用户成功
					myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
				}
				else if(strRet!=null && strRet.startsWith("locked")){//账号被锁定
					myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
				}
				else if(strRet!=null && strRet.length()>0){
					myHandler.sendEmptyMessage(Const.SEND_FAIL);
				}
				else{
					myHandler.sendEmptyMessage(20);
				}
			    return;
			}
	    });
	    t.start();	
	}
	
	/**
	 * Opens SendMail with the signed-in user as sender and the shown user as recipient; it is
	 * skipped until the profile has loaded.
	 */
	private void SendMail(){
		if(myFriendInfo==null || myFriendInfo.id==0){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("id", myUserInfo.id);
		bundle.putInt("friendid", myFriendInfo.id);
		bundle.putString("friendname", myFriendInfo.nickname);
		
		Intent it = new Intent(myContext, SendMail.class);
		it.putExtras(bundle);
		myContext.startActivity(it);
	}
	
	/**
	 * type tells UserFans which list to open; the buttons pass Const.TYPE_USER_FANS or
	 * Const.TYPE_USER_IDOL for the shown user.
	 */
	private void Change2UserFans(int type){
		if(myFriendInfo==null || myFriendInfo.id==0){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("id", myFriendInfo.id);
		bundle.putInt("type", type);
		bundle.putInt("usertype", Const.TYPE_USER_USER);
		bundle.putString("name", myFriendInfo.nickname);
		Intent it = new Intent(myContext, UserFans.class);
		it.putExtras(bundle);
		myContext.startActivity(it);
	}

    //从服务器刷新用户信息
	public void RefreshUser(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				//先从本地库中取得用户信息并通知页面刷新
		    	Cursor curDB = operDB.Select("select * from user where id=" +myUserID);
				alInfoBasic = myFunc.FmtArrayList_User(curDB);
				myFriendInfo = new InfoUser();
				
		    	if(alInfoBasic!=null && alInfoBasic.size()>0){
		    		myFriendInfo = (InfoUser)alInfoBasic.get(0);
		    	}
			  	if(curDB!=null)curDB.close();
			  	// The message is sent even when no row was found; DispBasicInfo then returns early
			  	// because alInfoBasic is empty.
			  	myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);
			  	
			  	//从服务器取回，插入本地数据库，并通知页面刷新
			  	if(myNewUser){
			  		myNewUser = false;
			  	}
			  	else{
					myRemoteXML.setUserSelectPath("select", myUserID, "", "", "", "", 0, 0, 0, "", Func.myToken);
					ArrayList alTemp =myRemoteXML.GetUserInfo();
					if(alTemp!=null && alTemp.size()>0){
						InfoUser userInfo = (InfoUser)alTemp.get(0);
						// InsertUserData reports whether the row was new; an existing row is
						// updated in place and needs no second redraw.
						myNewUser=operDB.InsertUserData(alTemp);
						if(!myNewUser){
							operDB.UpdateUserData(userInfo,false);
						}

						//通知页面刷新
						if(myNewUser){
							// The handler calls RefreshUser again, which rereads the new local row
							// and, because myNewUser is set, skips the server.
							myHandler.sendEmptyMessage(Const.LOAD_NEW_USER);
						}
					}
			  	}
			}
		});
		t.start();
	}
	
	//刷新主题
	private void RefreshTopic(){
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Resets paging so a later LoadMore starts counting pages from the first page
				// again.
				myNewRecords = 0;
				myCurPage=0;
				//先从本地库中取得主题并通知页面刷新
		    	Cursor curDB = 	operDB.Select("select * from topic where initial=1 and  idpub="+myUserID+" order by timeupdate desc  limit 40");
		    	
				alInfoThread =	myFunc.FmtArrayList_Topic(curDB);
			  	if(alInfoThread!=null)
			  		myNewRecords = alInfoThread.size();
			  	if(curDB!=null)curDB.close();
			  	myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
			  	
			  	//从服务器取回，插入本地数据库，并通知页面刷新
			  	if(myNewTopic){
			  		myNewTopic = false;
			  	}
			  	else{
					// With cached topics only ones after the newest timeupdate are asked for; with
					// none the cutoff is 0.
					if(alInfoThread!=null&& alInfoThread.size()>0){
						InfoTopic topicInfo = (InfoTopic)alInfoThread.get(0);
						myRemoteXML.setTopicSelectPath("select", 0, myUserID, 0, 0, 0, 0, topicInfo.timeupdate, Func.myToken);
					}
					else{
						myRemoteXML.setTopicSelectPath("select", 0, myUserID, 0, 0, 0, 0, 0, Func.myToken);
					}
					ArrayList alTemp =myRemoteXML.GetTopicInfo();
					// The same flag scheme as myNewUser: a new insert sends LOAD_NEW_TOPIC, and
					// the rerun of RefreshTopic reads locally only and clears the flag.
					myNewTopic=operDB.InsertTopicData(alTemp);
					//通知页面刷新
					if(myNewTopic){
						myHandler.sendEmptyMessage(Const.LOAD_NEW_TOPIC);
					}
			  	}
				// Sent after the server step in both branches, so the pull-to-refresh hint closes
				// whether or not new topics came.
				myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
			}
		});
		t.start();
	}
	
	//加载更多
	private void LoadMore() {
		myProgressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(new Runnable() {
			public void run() {
				myNewRecords = 0;
				myCurPage++;
				// The page number times Const.NUMPERPAGE gives the skip count; on page 2 the query
				// starts at row 2 × NUMPERPAGE.
				int myOffset = myCurPage*Const.NUMPERPAGE;
				//先从本地库中取得主题并通知页面刷新
		    	Cursor curDB = 	operDB.Select("select * from topic where initial=1 and  idpub="+myUserID+" order by timeupdate desc  limit 40 offset "+myOffset);
				ArrayList listTemp =	myFunc.FmtArrayList_Topic(curDB);
				if(listTemp!=null)
					myNewRecords = listTemp.size();
			  	if(curDB!=null)curDB.close();

				try {
					// Copies the list on screen rather than alInfoThread, so the new page is added
					// to what the user sees.
					alInfoThread = Func.deepCopy(alInfo);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			  	if(listTemp.size()>0)
			  		alInfoThread.addAll(listTemp);//将新取的数据放到原来的ArrayList
			  	else
			  		myCurPage--;
			  	myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);
			  	
 			  	//从服务器取回，插入本地数据库，
				InfoTopic topicInfo=new InfoTopic();
				
				if(alInfoThread!=null && alInfoThread.size()>0){
					// The last element is the oldest topic, since rows are ordered by timeupdate
					// descending; its time anchors the server query. The 1 sits where RefreshTopic
					// passes 0.
					topicInfo = (InfoTopic)alInfoThread.get(alInfoThread.size()-1);
					myRemoteXML.setTopicSelectPath("select", 0, myUserID, 0, 0, 0, 1, topicInfo.timeupdate, Func.myToken);
					ArrayList alTemp =myRemoteXML.GetTopicInfo();
					// Server rows are only stored here, and no message follows, so they appear on
					// a later load.
					operDB.InsertTopicData(alTemp);
				}
			}
		});
		
		t.start();
	}
	
	//显示用户信息
	public void DispBasicInfo(){
		// Runs on the main thread from LOAD_SUCCESS and LOAD_UPDATE_PIC; it returns until the
		// local user row exists.
		if(alInfoBasic==null || alInfoBasic.size()<1){
			return;
		}
		
		//找到视图组件
		TextView titleTV = (TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
		ImageView bgPicIV = (ImageView) myUserDescLayout.findViewById(R.id.imageView_bg_author);
		Button concernBtn = (Button)myUserDescLayout.findViewById(R.id.Button_concern_author);
		Button fansBtn = (Button)myUserDescLayout.findViewById(R.id.Button_fans_author);
		Button favBtn = (Button)myUserDescLayout.findViewById(R.id.button_fav_author);
		Button mailBtn = (Button)myUserDescLayout.findViewById(R.id.Button_mail_author);
		TextView titleTVAuthor = (TextView)myUserDescLayout.findViewById(R.id.TextView_title_author);
		TextView descTV = (TextView)myUserDescLayout.findViewById(R.id.textView_desc_author);
		ImageView picIV = (ImageView) myUserDescLayout.findViewById(R.id.imageView_headpic_author);
		TextView nameTV = (TextView)myUserDescLayout.findViewById(R.id.TextView_name_author);
		TextView sexTV = (TextView)myUserDescLayout.findViewById(R.id.TextView_sex_author);
		
		//注册按钮响应
		titleTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Listeners are set on each call; setting one replaces the previous one, so repeated calls
		// do not stack them.
		concernBtn.setOnClickListener(new lvButtonListener());
		fansBtn.setOnClickListener(new lvButtonListener());
		favBtn.setOnClickListener(new lvButtonListener());
		mailBtn.setOnClickListener(new lvButtonListener());
		
		this.myFriendInfo = (InfoUser)this.alInfoBasic.get(0);
		InfoUser userInfo = this.myFriendInfo;
		titleTV.setText(userInfo.nickname);
		nameTV.setText(userInfo.nickname);
		// Counts above 10000 show in units of 万, by integer division: 25999 shows as "2万", while
		// 10000 itself shows as "10000".
		String countText = Integer.toString(userInfo.numberidol);
		if(userInfo.numberidol >10000)
			countText = Integer.toString(userInfo.numberidol /10000)+"万";
		concernBtn.setText("关注："+countText);
		countText = Integer.toString(userInfo.numberfans);
		if(userInfo.numberfans >10000)
			countText = Integer.toString(userInfo.numberfans /10000)+"万";
		fansBtn.setText("粉丝："+countText);
		// Signatures of two characters or fewer leave the layout's default text in place.
		if(userInfo.signature.length()>2){
			descTV.setText(userInfo.signature);
		}
		
		//性别
		if(userInfo.sex ==Const.SEX_FEMALE){//女
			sexTV.setText("女");
		}else if(userInfo.sex ==Const.SEX_MALE){//男
			sexTV.setText("男");
		}else{
			sexTV.setText("性别未知");
		}
		String title = myFunc.FmtTitle(userInfo.writer, userInfo.director, userInfo.dabber, userInfo.critic);
		titleTVAuthor.setText(title);

		BitMapUtil bmu = new BitMapUtil();
		Bitmap bm = null;
		
       	//头像
		if(userInfo.picheadbig != null && userInfo.picheadbig.length()>4){
			// When the file is not yet local this returns null and later posts LOAD_UPDATE_PIC,
			// whose handler calls this method again to show it.
			bm = bmu.GetBitmapOrDownload(userInfo.picheadbig, Const.myPicDir,Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm!=null)picIV.setImageBitmap(bm);
		}
		
		//背景
		if(userInfo.picbg != null && userInfo.picbg.length()>4){
			bm = bmu.GetBitmapOrDownload(userInfo.picbg, Const.myPicDir,Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm!=null)bgPicIV.setImageBitmap(bm);
		}
	}

	//显示主题
	public View DispTopic(int position, View convertView, ViewGroup parent){
		//取得声明的需要显示的组件
    	View row = null;
    	// Reuses a recycled row, so each view is reset to its default below before topic data is
    	// applied.
    	if(convertView!=null){
    		row = convertView;
    	}
    	else{
    		row = myInflater.inflate(R.layout.topic, parent, false);
    	}
       	
       	ImageView nameIV = (ImageView) row.findViewById(R.id.ImageView_name_topic);
       	TextView nameTV = (TextView) row.findViewById(R.id.textView_name_topic);
       	TextView showTV = (TextView) row.findViewById(R.id.textView_show_topic);
       	TextView textTV = (TextView) row.findViewById(R.id.textView_text_topic);
       	LinearLayout voiceLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_voice_topic);
       	TextView voiceTV = (TextView) row.findViewById(R.id.textView_voice_topic);
       	ImageView voiceIV = (ImageView) row.findViewById(R.id.imageView_voice_topic);
       	ImageView pic1IV = (ImageView) row.findViewById(R.id.ImageView_pic1_topic);
       	TextView authorTV = (TextView) row.findViewById(R.id.TextView_author_topic);
       	TextView timeTV = (TextView) row.findViewById(R.id.textView_time_topic);
       	TextView replyTV = (TextView) row.findViewById(R.id.TextView_reply_topic);
       	
       	LinearLayout replyLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_reply_topic);
       	
       	//初始化
       	Drawable dr = this.myContext.getResources().getDrawable(R.drawable.head);
       	nameIV.setImageDrawable(dr);
		voiceLayout.setVisibility(View.VISIBLE);
		pic1IV.setVisibility(View.VISIBLE);
       	dr = this.myContext.getResources().getDrawable(R.drawable.default_img);
       	pic1IV.setImageDrawable(dr);
       	voiceIV.setImageDrawable(this.myContext.getResources().getDrawable(R.drawable.volume3));
       	
       	// Clamps the position to the last index, so a position past the end shows the last topic.
       	if(position>=alInfo.size())
       		position = alInfo.size()-1;
       	// Each clickable view gets a listener bound to this row's alInfo index; lvButtonListener
       	// picks the action from the view id.
       	showTV.setOnClickListener(new lvButtonListener(position ));
       	textTV.setOnClickListener(new lvButtonListener(position ));
       	voiceLayout.setOnClickListener(new lvButtonListener(position ));
       	pic1IV.setOnClickListener(new lvButtonListener(position ));
       	replyLayout.setOnClickListener(new lvButtonListener(position ));
       	//从topicinfo得到这个topic
       	InfoTopic topic = (InfoTopic)(this.alInfo.get(position));	
		
		//时间描述
		String strTime = myFunc.FmtTime(topic.timeupdate);
       	
		//头像
		nameTV.setText(topic.namepub);
		
		//栏目
		showTV.setText(topic.nameshow);
		
		
		//动作
		textTV.setText(topic.text);
		
		//语音
		if(topic.voicelength>0 && topic.voicepath !=null && topic.voicepath.length()>4){
			 voiceTV.setText(String.valueOf(topic.voicelength)); 
		}
		else
			voiceLayout.setVisibility(View.GONE);
			
			
		//作者
		authorTV.setText(topic.namepub );
		
		//时间
		timeTV.setText(strTime);
		
		//回复
		replyTV.setText(String.valueOf(topic.reply)); 
	
		
		//播放语音的话，就有个录音动画
 		if(position==myItemNum && myItemNum >=0){
			switch(myVoicePicNum){
			case 0:
				myVoiceDr = this.myContext.getResources().getDrawable(R.drawable.volume);
				break;
			case 1:
				myVoiceDr = this.myContext.getResources().getDrawable(R.drawable.volume1);
				break;
			case 2:
				myVoiceDr = this.myContext.getResources().getDrawable(R.drawable.volume2);
				break;
			case 3:
				myVoiceDr = this.myContext.getResources().getDrawable(R.drawable.volume3);
				break;
				default:
					myVoiceDr = this.myContext.getResources().getDrawable(R.drawable.volume3);
					break;
			}
			voiceIV.setImageDrawable(myVoiceDr);
		}
		
		BitMapUtil bmu = new BitMapUtil();
		Bitmap bm = null;
       	//头像
		if(topic.picpub != null && topic.picpub.length()>4){
			bm = bmu.GetBitmapOrDownload(topic.picpub, Const.myPicDir,Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm!=null)nameIV.setImageBitmap(bm);
		}
       	
       	//主题图片
		if(topic.pic != null && topic.pic.length()>=4){
			bm = bmu.GetBitmapOrDownload(topic.pic, Const.myPicDir,Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm!=null){
				//根据位图修改界面大小，短边为固定长度
				ViewGroup.LayoutParams para;
	            para = pic1IV.getLayoutParams();
	            
	            // Scales so the shorter side equals Const.TOPIC_PIC_SIZE and keeps the ratio. With
	            // a size of 100, a 200 wide by 400 high bitmap becomes 100 by 200, and 300 by 150
	            // becomes 200 by 100.
	            int picSize = Const.TOPIC_PIC_SIZE;
	            int picW = bm.getWidth();
	            int picH = bm.getHeight();
	            if(picH>picW){
	            	picH = picH*picSize/picW;
	            	picW = picSize;
	            }
	            else{
	            	picW = picW*picSize/picH;
	            	picH = picSize;
	            }
	    		
	            para.height = picH;
	            para.width = picW;
	            pic1IV.setLayoutParams(para);
	            
	            pic1IV.setImageBitmap(bm);
			}
			else{
				// The picture stays hidden until the download's LOAD_UPDATE_PIC message redraws
				// the list.
				pic1IV.setVisibility(View.GONE);

			}
		}
		else{
			pic1IV.setVisibility(View.GONE);
		}
       		
   	 return(row);
	}
	
	//显示主图片
	public boolean DispWinPic(int position, int type){
		// Returns false only when the lookup throws, as on an empty list; a topic without a
		// picture still returns true and shows nothing.
		boolean bRet = false;
	   	myWinPicPosition = position;
	   	this.mywinPicType = type;

		//这里应该取得当前图片
		String picPath =null;
	   	//从topicinfo得到这个topic
	   	InfoTopic topic = new InfoTopic();
	   	try{
		   	topic = (InfoTopic)(this.alInfo.get(position));	
		   	// Type picks the topic picture or the reply picture; any other type leaves picPath
		   	// null and shows nothing.
		   	if(type ==Const.TYPE_PIC_TOPIC){
				picPath = topic.picbig;
		   	}
		   	else if(type ==Const.TYPE_PIC_REPLY){
			   	picPath = topic.replypicbig;//这里应该取得当前图片
		   	}
	   	}
	   	catch(ClassCastException e){
	   		Log.e(TAG, "ClassCastException:"+e.getMessage());
	   		return bRet;
	   	}
	   	catch(Exception e){
	   		e.printStackTrace();
	   		return bRet;
	   	}
	   	
	   	
		if(picPath!=null && picPath.length()>4){
		 		int bgPicWidth=Const.PICDISPHW;
				myBigImageView.setImageBitmap(null);
				myBigImageView.setVisibility(View.VISIBLE);
				int bgcolor = this.getResources().getColor(R.color.gray1);
				myBigImageView.setBackgroundColor(bgcolor);
				myWinProgress.setVisibility(View.VISIBLE);
				// Set before the bitmap is ready, so Back closes the overlay even while the
				// spinner is still showing.
				Func.myWinPicDisp =true;
				
				//先从sd卡读取，没有则下载
				BitMapUtil bmu =new BitMapUtil();
			  	// A null bitmap leaves the spinner up; LOAD_UPDATE_WINPIC later calls this again
			  	// with the stored position and type.
			  	Bitmap topicBmp = bmu.GetBitmapOrDownload(picPath, Const.myPicDir, bgPicWidth, myHandler, Const.LOAD_UPDATE_WINPIC, false);
			  	if(topicBmp!=null){
			  		myBigImageView.setImageBitmap(topicBmp);
			  		myBigImageView.setMaxZoom(3f);
			  		myWinProgress.setVisibility(View.INVISIBLE);	
			  	}
			  	
				 // Tapping the picture closes the overlay the same way Back does in onKeyDown.
				 myBigImageView.setOnClickListener(new View.OnClickListener() {
	 					public void onClick(View v) {Func.myWinPicDisp =false;
						myBigImageView.clearMatrix();
	 						v.setVisibility(View.INVISIBLE);
							myWinProgress.setVisibility(View.INVISIBLE);
	 					}
	 				});
		}
		bRet =true;
		return bRet;
	}

	//去条目
	public boolean Change2Item(int position){

	   	//从topicinfo得到这个topic
		InfoTopic topic = (InfoTopic)(this.alInfo.get(position));	
		Intent it = new Intent(myContext, Item.class);
		Bundle bundle = new Bundle();
		bundle.putInt("showid", topic.idshow);
		bundle.putInt("itemid", topic.iditem);
		it.putExtras(bundle);
		myContext.startActivity(it);

		return true;
	}
	
	////去到主题页面，适用于主题列表
	public boolean Change2Topic(int position){
		boolean bRet = false;

	   	//从topicinfo得到这个topic
	   	InfoTopic topic = new InfoTopic();
	   	try{
	   		// Clamps past-end positions to the last topic; an empty list gives index -1, and the
	   		// catch below returns false.
	   		if(position >= this.alInfo.size())
	   			position = this.alInfo.size()-1;
	   			
		   	topic = (InfoTopic)(this.alInfo.get(position));	
	   	}
	   	catch(ClassCastException e){
	   		Log.e(TAG, "ClassCastException:"+e.getMessage());
	   		return bRet;
	   	}
	   	catch(Exception e){
	   		e.printStackTrace();
	   		return bRet;
	   	}
	   	
		Intent it = new Intent(this, Topic.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", topic.id);
		it.putExtras(bundle);
		this.startActivity(it);
		
		return true;
	}
	
	//播放语音，适用于主题列表
	private void PlayVoice(int position){
		// Stopping first frees any clip that is playing, so only one Voice exists at a time
		// through Func.myVoice.
		this.StopRecPicTimer();
		//当前未播放
		if(this.myItemNum>=0 && this.myItemNum == position){
			this.myItemNum =-1;
		}
		else{
			//从topicinfo得到这个topic
		   	InfoTopic topic = new InfoTopic();
		   	try{
		   		topic = (InfoTopic)(this.alInfo.get(position));	
				String voicePath = topic.voicepath;
				int voiceLength = topic.voicelength;
				// Stored before the download check so the LOAD_UPDATE_VOICE case in myHandler can
				// call PlayVoice again for the same row.
				myVoicePosition = position;
				
				//语音
				String filename = voicePath.substring(voicePath.lastIndexOf("/")+1);
				String locVoicePath = Const.myVoiceDir+filename;
				if(myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE)){
					Func.myVoice = new Voice(myContext, locVoicePath);
					Func.myVoice.PlaySound();
					myItemNum = position;
					this.myVoicePlayType = Const.TYPE_VOICE_PLAY_TOPIC;
					StartPlayPicTimer(position, voiceLength);
				}
		   	}
		   	catch(ClassCastException e){
		   		Log.e(TAG, "ClassCastException:"+e.getMessage());
		   	}
		   	catch(Exception e){
		   		e.printStackTrace();
		   	}
		}
	}
	
	//播放主题回复语音，适用于主题列表
	private void PlayReplyVoice(int position){
		// Same flow as PlayVoice but with the reply clip's path and length, and
		// LOAD_UPDATE_REPLYVOICE as the message sent after the download.
		this.StopRecPicTimer();
		//当前未播放
		if(this.myItemNum>=0 && this.myItemNum == position){
			this.myItemNum =-1;
		}
		else{
			//从topicinfo得到这个topic
		   	InfoTopic topic = new InfoTopic();
		   	try{
		   		topic = (InfoTopic)(this.alInfo.get(position));	
				String voicePath = topic.replyvoicepath;
				int voiceLength = topic.replyvoicelength;
				myVoiceReplyPosition = position;
				
				//语音
				String filename = voicePath.substring(voicePath.lastIndexOf("/")+1);
				String locVoicePath = Const.myVoiceDir+filename;
				if(myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_REPLYVOICE)){
					Func.myVoice = new Voice(myContext, locVoicePath);
					Func.myVoice.PlaySound();
					myItemNum = position;
					this.myVoicePlayType = Const.TYPE_VOICE_PLAY_REPLY;
					StartPlayPicTimer(position, voiceLength);
				}
		   	}
		   	catch(ClassCastException e){
		   		Log.e(TAG, "ClassCastException:"+e.getMessage());
		   	}
		   	catch(Exception e){
		   		e.printStackTrace();
		   	}
		}
	}
	//对语音录肯动画的控制
	private void StartPlayPicTimer(final int position, int voiceLength){
		myItemNum = position;
		//语音播放
		myTimerVoice = new Timer(true);
		myTimerVoice.schedule(new TimerTask() {
		     public void run() {
			   	 myVoicePicNum++;
			   	 if(myVoicePicNum>=4)
			   		 myVoicePicNum=0;
			   	  myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
			 }
		}, 0 , Const.REFRESH_VOICEPIC_TIME);
		
		// A one-shot timer that fires after the clip's length in seconds; a 7 second clip posts
		// PLAY_VOICE_PIC_STOP after 7000 ms.
		myKillTimer = new Timer();
		myKillTimer.schedule(new TimerTask() {
				public void run() {
		   	 myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_STOP);
				}
		}, (voiceLength*1000));
	}

	//取消语音录肯动画的控制
	private void StopRecPicTimer(){
		// Cancels both timers and releases the player, and does nothing to those already null, so
		// it can run from onPause and onDestroy in any order.
		if(myTimerVoice!=null){
			myTimerVoice.cancel();
			myTimerVoice = null;
		}
		if(myKillTimer!=null){
			myKillTimer.cancel();
			myKillTimer = null;
		}
		
		if(Func.myVoice!=null){
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		// redraws the rows, so the one that was playing drops its animation frame
		myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
	}

	//添加评论
	public void DispNewTopic(int position){
		// Opens NewTopic to reply to the topic in this row; negative positions are moved to 0.
		int id = 0;
		int firsttopicid;
		int showid = 0;
		int itemid = 0;
		if(position <0) position = 0;
		//从topicinfo得到这个topic
		InfoTopic topic = (InfoTopic)(this.alInfo.get(position));	
		showid = topic.idshow;
		itemid = topic.iditem;
		if(topic.initial ==1){
			firsttopicid = topic.id;
		}
		else{
			firsttopicid = topic.idtopic;//第一个主题
		}
		id = topic.id;
		Intent it = new Intent(myContext, NewTopic.class);
		Bundle bundle = new Bundle();
		bundle.putInt("idshow", showid);
		bundle.putInt("iditem", itemid);
		bundle.putInt("firsttopicid", firsttopicid);//如果是回复主题就是topicid，根节点就用自己
		bundle.putInt("topicid", id);
		bundle.putInt("type", Const.TYPE_REPLY_TOPIC);
		it.putExtras(bundle);
		myContext.startActivity(it);
	}
	
	/**
	 * Passes a snapshot array to ArrayAdapter, but the overrides below read the outer alInfo field
	 * instead, so the count always follows the current list.
	 */
	class IconicAdapter extends ArrayAdapter {
    	public IconicAdapter(Context context, ArrayList alInfo) {
    		super(UserPage.this, R.layout.topic2,alInfo.toArray());
    	}
    	public int getCount(){
    		int iRet = 0;
    		// A null or empty list gives a count of 0.
    		if(alInfo !=null && alInfo.size()>0){
    			iRet =  alInfo.size();
    		}
    	    return iRet;
    	}
    	
    	public Object getItem(int index){
    	    return alInfo.get(index);
    	}
    	
    	public long getItemId(int index) {
            return index;
        }
    	
    	public void notifyDataSetChanged(){
    			super.notifyDataSetChanged();
    	}
    	
    	/**
    	 * With an empty list getView returns the "nothing" layout, and DispTopic only runs when
    	 * topics exist.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		LayoutInflater inflater = getLayoutInflater();
    		View row = null;
    		if(alInfo!=null && alInfo.size()>0){
    			row = DispTopic(position, convertView, parent);
    		}
    		else{
	    		row = inflater.inflate(R.layout.nothing, parent, false);
    		}
    		return row;
    	}
    }

	/**
	 * Runs on the main thread; every view change from the worker threads and timers passes through
	 * these cases.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
	    	 switch(msg.what){
			 case Const.LOAD_UPDATE_PIC:
				 DispBasicInfo();
				 myAdapter.notifyDataSetChanged();
				 break;
			 case Const.LOAD_UPDATE_VOICE:
				 ///播放语音
				PlayVoice(myVoicePosition);
		    break;
			 case Const.LOAD_UPDATE_REPLYVOICE:
				///播放评论音频
				PlayReplyVoice(myVoiceReplyPosition);
		    break;
			case Const.LOAD_UPDATE_WINPIC:
				DispWinPic(myWinPicPosition, mywinPicType);
			break;		    
		    case Const.LOAD_NEW_USER:
		    	RefreshUser();
		    	break;
			 case Const.LOAD_NEW_TOPIC:
				 RefreshTopic();
			 	break;
		    case Const.PLAY_VOICE_PIC_STOP:
		    	StopRecPicTimer() ;
		    	myItemNum = -1;
			    break;
		    case Const.PLAY_VOICE_PIC_START:
		    	// Hiding and showing the list around notifyDataSetChanged forces a full redraw of
		    	// the rows for the new animation frame.
		    	myPullListView.setVisibility(View.INVISIBLE);
		    	myAdapter.notifyDataSetChanged();
		    	myPullListView.setVisibility(View.VISIBLE);
			 break;
					
		    case Const.LOAD_NEW_INFO://通知主题列别刷新
				try {
					// The deep copy lets the worker thread go on changing alInfoThread without
					// touching the list the adapter reads. If the copy throws, the old alInfo
					// stays.
					alInfo = Func.deepCopy(alInfoThread);
					if(alInfo==null)
						alInfo = new ArrayList();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    		myPullListView.setVisibility(View.INVISIBLE);
		    		myAdapter.notifyDataSetChanged();
		    		myPullListView.setVisibility(View.VISIBLE);
		    		// The footer is added only when the local query filled a full page, since a
		    		// shorter result means there is no further page.
		    		if(myNewRecords>=Const.NUMPERPAGE&&!myFootViewSet){
		    			myPullListView.addFooterView(myFooterView);
		    			myFootViewSet = true;
		    		}
		    	break;
		    case Const.LOAD_MORE_SUCCESS://加载更多完成
				try {
						// alInfoThread already holds the old rows plus the new page, so this copy
						// replaces the whole list.
						alInfo = Func.deepCopy(alInfoThread);
						if(alInfo==null)
							alInfo = new ArrayList();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
						
		    	myPullListView.setVisibility(View.INVISIBLE);
		    	myAdapter.notifyDataSetChanged();
		    	myPullListView.setVisibility(View.VISIBLE);
		    	// Hides the footer spinner that LoadMore showed.
		    	myProgressBar.setVisibility(View.GONE);
		    	if(myNewRecords>=Const.NUMPERPAGE&&!myFootViewSet){
		    		myPullListView.addFooterView(myFooterView);
		    		myFootViewSet = true;
		    	}
			break;
		    case Const.HIDE_REFRESH_HINT://刷新完成
		    	myPullListView.onRefreshComplete();
			break;
		    case Const.LOAD_SUCCESS:
		    	DispBasicInfo();
			break;
		    case Const.SEND_SUCCESS://返回结果
		    	Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
		    	Button fansBtn = (Button)myUserDescLayout.findViewById(R.id.Button_fans_author);
				String countText;
				// Shows the follow right away by adding one to the cached count; above 10000 the 万
				// form is shown without the extra one.
				if(myFriendInfo.numberfans >10000)
					countText = Integer.toString(myFriendInfo.numberfans /10000)+"万";
				else
					 countText = Integer.toString(myFriendInfo.numberfans+1);
				fansBtn.setText("粉丝："+countText);
			break;
		    case Const.SEND_FAIL://返回结果
			 	Toast.makeText(myContext, "已经添加关注，无需重复操作", Toast.LENGTH_SHORT).show();
			break;
		    case 20:
			 	Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
			break;
		    case Const.FAIL_LOCKED://返回结果
			 	Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();
			break;
		    case Const.HANDLE_FLING:
		    	// A right fling closes the page.
		    	if(flingState ==Const.FLING_RIGHT){
		    		finish();
		    	}
			break;
		    default:
			break;
	    }
		  
	    }
	};
	class lvButtonListener implements View.OnClickListener{
		/**
		 * Index in alInfo for row listeners; the no-argument constructor used by the profile
		 * buttons leaves it 0.
		 */
		private int position;
		lvButtonListener(int pos){
			position = pos;
		}
		lvButtonListener(){
			
		}
		public void onClick(View v) {
			//滑动手势触发时忽略本次点击
			if(flingState != Const.FLING_CLICK)
			{
				flingState = Const.FLING_CLICK;
			}
			else
			{
	         // Dispatch is by view id, so one listener class serves both the profile buttons and
	         // each topic row's views.
	         switch(v.getId())
	         {
	         case R.id.Button_fans_author:
	        	 Change2UserFans(Const.TYPE_USER_FANS);
	        	 break;
	         case R.id.Button_concern_author:
	        	 Change2UserFans(Const.TYPE_USER_IDOL);
	        	 break;	        	 
	         case R.id.ImageView_pic1_topic:
	        	 DispWinPic(position, Const.TYPE_PIC_TOPIC);
		    	 break;
	         case R.id.LinearLayout_reply_topic:
		    	 DispNewTopic(position);
	 		 break;	
	         case R.id.LinearLayout_voice_topic:
        	 PlayVoice(position);
	 		 break;	
	         case R.id.textView_text_topic:
        	 Change2Topic(position);
	 		 break;	
	         case R.id.textView_show_topic:
        	 Change2Item(position);
	 		 break;	
	         case R.id.button_fav_author:
	        	 AddFav();
	        	 break;	    
	         case R.id.Button_mail_author:
	        	 SendMail();
	        	 break;	
	         default:
	        	 break;
	         }
		  }
		}
	}
}
