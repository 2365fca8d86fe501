/*
 * Runs the home screen: it checks the login, builds the TV topic list for two sub-tabs (concern
 * and recommend), and hands the other bottom tabs to Dynamic, Guide and MyInfo, which draw into
 * the same layout containers. Worker threads read local topic rows through operDB, fetch newer or
 * older rows from the server through myRemoteXML, and post codes to myHandler, because only the
 * main thread may touch views. Workers write only the alInfoThread* lists, and the handler
 * deep-copies them into alInfoConcern or alInfoRec, which the adapter reads according to the
 * static Func.curTab. After the server accepts the login update, a repeating timer polls fans,
 * topics, replies and mail and sets the Func "new" flags that drive the hint display. Rows can
 * also play a voice clip with an animated icon, or open a zoomable full-screen picture.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.LogcatHelper;
import com.teldenex.func.LoginTencent;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.TouchImageView;
import com.teldenex.func.Voice;
import com.teldenex.qrcode.CaptureActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
首页,点击图标改变Activity
*/

public class Home extends GestureHandler
{
	/**
	 * Log tag for the ClassCastException messages written when a list entry is not an InfoTopic.
	 */
	private String TAG = "home";
	
	private OperDB operDB;
	/**
	 * Both end up pointing at this activity: myHomeContext is read back from the application
	 * object, and every getPreferences call goes through it, so all settings live in this
	 * activity's private preferences.
	 */
	private Context myContext, myHomeContext;
	private Func myFunc;
	private RemoteXML myRemoteXML;
	private HttpGetPost myHttp;
	private LayoutInflater myInflater;
	private RelativeLayout myHomeLayout, myHeaderLayout;
	private LinearLayout myTitleLayoutLinear;
	private ScrollView myMainLayoutScroll;
	private LinearLayout myMainLayoutLinear;
	private LinearLayout mySubLayout;
	private InfoUser myUserInfo;
	private RelativeLayout myFooterView;
	private ProgressBar myProgressBar;
	private RTPullListView myPullListView;
	/**
	 * alInfoConcern and alInfoRec are what the adapter shows and are only replaced on the main
	 * thread; alInfoThreadConcern and alInfoThreadRec are filled by the RefreshTV and LoadMore
	 * workers and are copied across in the handler.
	 */
	private ArrayList alInfoConcern, alInfoRec, alInfoThreadConcern, alInfoThreadRec;
	/**
	 * One adapter per TV sub-tab; InitPageView creates only the one for the current tab and
	 * attaches it to the new list.
	 */
	private IconicAdapter myAdapterConcern, myAdapterRec;
	/**
	 * Page indexes for LoadMore: RefreshTV resets them to 0, LoadMore increments them before
	 * reading and steps back when the page comes back empty, and the SQL offset is page times
	 * Const.NUMPERPAGE.
	 */
	private int myCurPageRecTV, myCurPageConcernTV;
	/**
	 * Row count of the worker's last local read; the handler compares it with Const.NUMPERPAGE
	 * before adding the footer again.
	 */
	private int myNewRecords;
	/**
	 * Guards addFooterView so that the footer goes onto each list built by InitPageView only once.
	 */
	private boolean myFootViewSet;
	/**
	 * Set when the last server fetch stored new topics; while either is true, the next RefreshTV
	 * skips the server, clears both flags, and InitPageView shows no refresh spinner.
	 */
	private boolean myNewConcernTV = false, myNewRecTV = false;

	public Dynamic myDynamic;
	public Guide myGuide;
	public MyInfo myInfo;
	public int myPicSize = 0;
	
	private Intent myIntentService;
	private Timer myTimerInfo, myKillTimer;
	/**
	 * Static so the QR dialog's button listeners can read them after OperQRCode has returned: the
	 * show id parsed from an app code, or the URL the positive button opens.
	 */
	public static int myUrlShowID	= 0;
	public static String myUrlCode	= null;
	
//... ... media
	private Voice myVoiceHint;
	/**
	 * Row whose voice was last requested; the LOAD_UPDATE_VOICE case calls PlayVoice with it again
	 * once the download is done.
	 */
	private int myVoicePosition;
	private MediaPlayer myMediaPlayer;
	private Timer myTimerVoice;
	private Drawable myVoiceDr;
	/**
	 * myItemNum is the row now playing, or -1 for none; myVoicePicNum is the animation frame,
	 * cycled 0 to 3 by the frame timer and read by DispTVTopic.
	 */
	private int myItemNum = -1, myVoicePicNum = 0;
	private NetUtil myNetUtil;
	
//... ... win pic 
	private TouchImageView myBigImageView;
	private ProgressBar myWinProgress;
	/**
	 * Arguments of the last DispWinPic call, kept so that the LOAD_UPDATE_WINPIC case can show the
	 * same picture again after its download.
	 */
	private int myWinPicPosition, mywinPicType;
	
	//... ... message handler
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Worker threads, timers, bitmap and voice downloads, the gesture base class and the
			// scanner all post codes here, so every view change runs on the main thread.
			switch(msg.what)
			{
			// Sent by the login-update worker when the server reply does not start with "success".
			case Const.INTERNET_FAILURE:
				Toast.makeText(getApplicationContext(), "网络不给力哦，请联网后再试~", Toast.LENGTH_SHORT).show();
				break;
				
			// Sent by LoadMore after it appends a page; the list is hidden while the data is
			// swapped, and the footer's progress bar, shown when LoadMore started, is hidden
			// again.
			case Const.LOAD_MORE_SUCCESS:
				myPullListView.setVisibility(View.INVISIBLE);
				try
				{
					if(Func.curTab == Const.TAB_TV_CONCERN)
					{
						// A deep copy, so that a later worker writing alInfoThreadConcern cannot
						// change the rows on screen; a null copy falls back to an empty list
						// because getView and the click helpers index into this field.
						alInfoConcern = Func.deepCopy(alInfoThreadConcern);
						if(alInfoConcern == null) alInfoConcern = new ArrayList();
						myAdapterConcern.notifyDataSetChanged();
					}
					else if(Func.curTab == Const.TAB_TV_RECOMMEND)
					{
						alInfoRec = Func.deepCopy(alInfoThreadRec);
						if(alInfoRec == null) alInfoRec = new ArrayList();
						myAdapterRec.notifyDataSetChanged();
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				catch (ClassNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				myPullListView.setVisibility(View.VISIBLE);
				myProgressBar.setVisibility(View.GONE);
				
				// The footer is added only when the last read filled a whole page and this list
				// carries no footer yet.
				if(myNewRecords >= Const.NUMPERPAGE && myFootViewSet == false)
				{
					myPullListView.addFooterView(myFooterView);
					myFootViewSet = true;
				}
				break;
				
			// Sent by RefreshTV after its local read; the same swap as above, but the footer
			// progress bar is left as it is.
			case Const.LOAD_NEW_INFO:
				myPullListView.setVisibility(View.INVISIBLE);
				try
				{
					if(Func.curTab == Const.TAB_TV_CONCERN)
					{
						alInfoConcern = Func.deepCopy(alInfoThreadConcern);
						if(alInfoConcern == null) alInfoConcern = new ArrayList();
						myAdapterConcern.notifyDataSetChanged();
					}
					else if(Func.curTab == Const.TAB_TV_RECOMMEND)
					{
						alInfoRec = Func.deepCopy(alInfoThreadRec);
						if(alInfoRec == null) alInfoRec = new ArrayList();
						myAdapterRec.notifyDataSetChanged();
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				catch (ClassNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				myPullListView.setVisibility(View.VISIBLE);
				
				if(myNewRecords >= Const.NUMPERPAGE && myFootViewSet == false)
				{
					myPullListView.addFooterView(myFooterView);
					myFootViewSet = true;
				}
				break;
				
			// LOAD_UPDATE_PIC comes back from GetBitmapOrDownload after a list picture is fetched;
			// PLAY_VOICE_PIC_START comes from the voice frame timer and from StopRecPicTimer. Both
			// redraw only the current tab's rows.
			case Const.LOAD_UPDATE_PIC:
			case Const.PLAY_VOICE_PIC_START:
				//...... redraw list (downloaded pic / voice animation)
				myPullListView.setVisibility(View.INVISIBLE);
				if(Func.curTab == Const.TAB_TV_CONCERN) myAdapterConcern.notifyDataSetChanged();
				else if(Func.curTab == Const.TAB_TV_RECOMMEND) myAdapterRec.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				break;
				
			// The big picture was missing when DispWinPic ran; calling it again with the saved
			// position now finds the downloaded file.
			case Const.LOAD_UPDATE_WINPIC:
				DispWinPic(myWinPicPosition, mywinPicType);
				break;
				
			case Const.PLAY_VOICE_PIC_STOP:
				// The voice has ended: as after a tap that stops it, no row is playing.
				StopRecPicTimer();
				myItemNum = -1;
				break;
				
			// Sent when a server fetch stored new topics, either by RefreshTV or by the poll timer
			// when the current list is empty.
			case Const.LOAD_NEW_TV:
				//...... reload page if list empty or scrolled to top, else only hint
				if(Func.curTab == Const.TAB_TV_CONCERN && (alInfoConcern == null || alInfoConcern.size() == 0 
						|| myPullListView.getFirstVisiblePosition() == 0))
				{
					InitPageView();
					break;
				}
				if(Func.curTab == Const.TAB_TV_RECOMMEND && (alInfoRec == null || alInfoRec.size() == 0 
						|| myPullListView.getFirstVisiblePosition() == 0))
				{
					InitPageView();
					break;
				}
				// No reload takes the new flags, so they are cleared and the next refresh asks the
				// server again.
				myNewConcernTV = false;
				myNewRecTV = false;
				Func.InitNewHint();
				break;
				
			// NetUtil was handed this code with the voice download; the first PlayVoice call did
			// not set myItemNum, so this second call plays the clip instead of toggling it off.
			case Const.LOAD_UPDATE_VOICE:
				PlayVoice(myVoicePosition);
				break;
				
			// Closes the pull-to-refresh header; RefreshTV sends it at the end of every run.
			case Const.HIDE_REFRESH_HINT:
				myPullListView.onRefreshComplete();
				break;
				
			// The poll timer has already set the matching Func flag, so only the hint display
			// needs redrawing.
			case Const.REFRESH_TV_CONCERN:
			case Const.REFRESH_TV_REC:
			case Const.REFRESH_DYN_CONCERN:
			case Const.REFRESH_DYN_REPLY:
			case Const.REFRESH_DYN_MAIL:
			case Const.REFRESH_FRIEND_FANS:
				Func.InitNewHint();
				break;
				
			// The GestureHandler base posts this code to the handler given to InitGestureHandler;
			// flingState, also from the base class, holds the direction.
			case Const.HANDLE_FLING:
				ChangeTab(Func.curTab, flingState);
				break;
				
			// The scanner screen gets this handler through the application's myHomeHandler, set
			// when the code icon is tapped; the scanned text is taken from Func.myQRCode.
			case Const.GET_QRCODE:
				OperQRCode();
				break;
				
			// Sent once the login update has stored a token; it starts the poll timer.
			case Const.REFRESH_ALL_INFO:
				RefreshAllInfo();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Order matters here: the application object must hold myHomeContext before any preferences
	 * are read, and myFunc and operDB must exist before CheckLogin, which uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		myContext = this;

		//... ... map
		((LocationBaidu)((Activity)myContext).getApplication()).myHomeContext = this;
		myHomeContext = ((LocationBaidu)((Activity)myContext).getApplication()).myHomeContext;
		SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
		// map_user_id is written as an int by the login-update worker, so it is turned into a
		// string and parsed back; a stored 57 becomes "57" and then 57.
		Map myMapSetting = mySettings.getAll();
		if(myMapSetting.get("map_user_id") != null && myMapSetting.get("map_user_id").toString().length() > 0)
			Func.myUserID = Integer.valueOf(myMapSetting.get("map_user_id").toString());
		
		// Started here and stopped in onDestroy.
		LogcatHelper.getInstance(this).start(this);
		
		// Fling gestures come back through myHandler as HANDLE_FLING.
		InitGestureHandler(myHandler);
		
		//... ... func
		myFunc = new Func(); myFunc.InitFunc(this);
		myRemoteXML = new RemoteXML(); myHttp = new HttpGetPost();
		myNetUtil = new NetUtil();
		
		//...... voice 
		myVoiceHint = new Voice(this);
		operDB = ((LocationBaidu)this.getApplication()).operDB;
		// The shared database object comes from the application; InitTestPic runs only when that
		// object reports bInitTable.
		if(operDB.bInitTable == true) myFunc.InitTestPic();
		myInflater = getLayoutInflater();
		
		myHomeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_home);
		myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home);
		myTitleLayoutLinear = (LinearLayout)findViewById(R.id.LinearLayout_title_home);
		myMainLayoutScroll = (ScrollView)findViewById(R.id.ScrollView_main_home);
		myMainLayoutLinear = (LinearLayout)findViewById(R.id.LinearLayout_main_home);
		// Published in the static Func field, as mySubLayout is in InitPageView.
		Func.myTitleLayout = myTitleLayoutLinear;
		
		boolean bLogin = CheckLogin();
		if(bLogin == false)
		{
			Intent it = new Intent(this, Login.class);
			// Without a login, Home hands over to Login and builds no list; myPullListView then
			// stays null, which StopRecPicTimer checks because onPause and onDestroy still run.
			startActivity(it); finish();
		}
		else
		{
			alInfoConcern = new ArrayList();
			alInfoRec = new ArrayList(); 
			alInfoThreadConcern = new ArrayList();
			alInfoThreadRec = new ArrayList(); 
			myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
			
			// InitPageView chooses its list from Func.curTab, so the tab is set first.
			Func.curTab = Const.TAB_TV_CONCERN;
			InitPageView();	
			InitTabChange();
			
			myTimerInfo = null;
			myIntentService = new Intent("com.teldenex.func.ServiceDynamic");
			// The background service is stopped while this screen polls for itself; onDestroy
			// starts it again when map_bg_run is "1".
			stopService(myIntentService);	//... 停止

			// The guide opens whenever map_user_guide is missing; nothing in this class writes
			// that key.
			if(myMapSetting.get("map_user_guide") == null) 
			{
				Intent it = new Intent(myContext, UserGuide.class);
				myContext.startActivity(it);
			}
		}
	}
	
	/**
	 * When the page goes away, polling is handed to the background service along with the voice
	 * hint setting and the user id, when 后台运行 (map_bg_run) is on.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Stops the voice and its timers before the worker thread and the poll timer go away.
		StopRecPicTimer();
		Func.KillThread();
		LogcatHelper.getInstance(this).stop(this);
		
		if(myTimerInfo != null)
		{
			myTimerInfo.cancel();
			myTimerInfo = null;
		}
		
		myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
		// An id of 0 means no user is logged in, so no service is started.
		if(myUserInfo != null && myUserInfo.id != 0)
		{
			myIntentService = new Intent("com.teldenex.func.ServiceDynamic");

			SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
			Map myMapSetting = mySettings.getAll();
			
			Bundle bundle = new Bundle();
			// CheckLogin stores map_voice_hint as the string "1", so it is parsed into the int
			// extra the service receives.
			bundle.putInt("map_voice_hint", Integer.valueOf(myMapSetting.get("map_voice_hint").toString()));
			bundle.putInt("map_user_id", myUserInfo.id);

			myIntentService.putExtras(bundle);
			// Written as "1".equals(...), so a missing map_bg_run counts as off.
			if("1".equals(myMapSetting.get("map_bg_run"))) startService(myIntentService);
		}
	}
	
	protected void onPause()
	{
		super.onPause(); 
		
		// Leaving the screen stops any voice; myItemNum is reset so that the same row plays again
		// on its next tap.
		StopRecPicTimer();
		myItemNum = -1;
		Func.KillThread();
		
		// Keeps the soft keyboard hidden when the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	}
	
	//... ... key down
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//... ... switch by keyCode
    	switch(keyCode)
    	{
    		// Back first closes the full-screen picture and is consumed; only when no picture is
    		// shown does it reach the default handling.
    		case KeyEvent.KEYCODE_BACK:
    			
    			if(Func.myWinPicDisp == true) 
    		    {
    		    	Func.myWinPicDisp = false;

    		    	// The zoom is reset before hiding, as the picture's own click listener also
    		    	// does, so the next picture opens unzoomed.
    		    	myBigImageView.clearMatrix();
					myBigImageView.setVisibility(ImageView.INVISIBLE);
					myWinProgress.setVisibility(ProgressBar.INVISIBLE);
    		    	return true;
    		    }
    			else
    				return super.onKeyDown(keyCode, event);
    	}
    	
    	return super.onKeyDown(keyCode, event);
	}

	/* ... ... start activity */
    private void startActivitySafely(Intent intent)
    {
		// Launch failures are caught so that a missing or forbidden target shows a toast instead
		// of ending the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
	        startActivity(intent);
		}
		
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
		
		catch (SecurityException e) 
		{
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	//... ... comment thread
    public void InitPageView()
    {
    	// Rebuilds the whole TV page each time it runs: tab switches, flings, sub-tab taps and the
    	// LOAD_NEW_TV case all call it.
    	myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
    	myItemNum = -1;
		// Row positions are about to change, so any playing voice is released and no row is marked
		// as playing.
		if(Func.myVoice != null) {Func.myVoice.ReleaseMediaPlayer(); Func.myVoice = null;}
    	// The container is shared with Dynamic, Guide and MyInfo, so this drops whatever page was
    	// shown before.
    	myMainLayoutLinear.removeAllViews(); 
    	
		//... ... submenu
    	View subV = myInflater.inflate(R.layout.subtitle, null);
		mySubLayout = (LinearLayout)subV.findViewById(R.id.LinearLayout_sub);
		myMainLayoutLinear.addView(mySubLayout);
		Func.mySubLayout = mySubLayout;

    	// Opening a sub-tab counts as seeing its new topics, so its flag is cleared before the
    	// hint display is redrawn.
    	if(Func.curTab == Const.TAB_TV_CONCERN) Func.bNewTVConcern = false;
    	if(Func.curTab == Const.TAB_TV_RECOMMEND) Func.bNewTVRec = false;
    	Func.InitNewHint();
       	
    	ImageView moreIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_more_home);
       	// The header icons are wired again on every rebuild; each setOnClickListener replaces the
       	// earlier listener.
       	moreIV.setOnClickListener(new View.OnClickListener() 
       	{
       	    public void onClick(View v) 
       	    {
       	    	//... ... new page
    			Intent it = new Intent(Home.this, More.class);
    			startActivity(it);
       	    }
       	});

    	ImageView codeIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_code_home);
       	codeIV.setOnClickListener(new View.OnClickListener() 
       	{
       	    public void onClick(View v) 
       	    {
       	    	//... ... new page
   				((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler = myHandler;
    			Intent it = new Intent(Home.this, CaptureActivity.class);
    			startActivity(it);
       	    }
       	});
    	
       	//... ... list view
    	ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// A fresh list on every rebuild, so its footer, adapter and listeners are all attached
		// again below.
		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
    	
		// The current tab's list is emptied before its adapter is made, so no stale rows show
		// until LOAD_NEW_INFO fills it.
		if(Func.curTab == Const.TAB_TV_CONCERN)
		   alInfoConcern = new ArrayList();
		else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		   alInfoRec = new ArrayList();
		
		if(Func.curTab == Const.TAB_TV_CONCERN)
		{
			myAdapterConcern = new IconicAdapter(this, alInfoConcern);
			myPullListView.setAdapter(myAdapterConcern);
		}
		else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		{
			myAdapterRec = new IconicAdapter(this, alInfoRec);
			myPullListView.setAdapter(myAdapterRec);
		}
		
		myPullListView.setFooterDividersEnabled(true);
		myPullListView.setHeaderDividersEnabled(false);
		myPullListView.setDividerHeight(0);
	    
		//... ... set UI color
		myFunc.InitPageTurnColor(1);
		
		//... ... sub page    	
		LinearLayout linear3 = (LinearLayout)findViewById(R.id.LinearLayout_3_sub);
    	// The TV page uses only two sub-menu entries, so the third is hidden.
    	linear3.setVisibility(View.GONE);
    	
    	TextView subTextView1 = (TextView)findViewById(R.id.TextView_title1_sub);
    	TextView subTextView2 = (TextView)findViewById(R.id.TextView_title2_sub);
    	subTextView1.setText(getResources().getString(R.string.submenu_concern));
    	subTextView2.setText(getResources().getString(R.string.submenu_recommend));
    	
    	TextView subLineTextView1 = (TextView)findViewById(R.id.textView_line1_sub);
    	TextView subLineTextView2 = (TextView)findViewById(R.id.TextView_line2_sub);
    	// The underline marks the active sub-tab.
    	if(Func.curTab == Const.TAB_TV_CONCERN)
    	{
    		subLineTextView1.setVisibility(TextView.VISIBLE);
    		subLineTextView2.setVisibility(TextView.INVISIBLE);
    	}
    	else if(Func.curTab == Const.TAB_TV_RECOMMEND)
    	{
    		subLineTextView1.setVisibility(TextView.INVISIBLE);
    		subLineTextView2.setVisibility(TextView.VISIBLE);
    	}
    	
    	LinearLayout subLayout1 = (LinearLayout)findViewById(R.id.LinearLayout_1_sub);
    	subLayout1.setOnClickListener(new View.OnClickListener() 
       	{
       	    public void onClick(View v) 
       	    {
       	    	// Tapping the active sub-tab refreshes it in place; tapping the other one switches
       	    	// tabs and rebuilds the page.
       	    	if(Func.curTab == Const.TAB_TV_CONCERN)
       	    	{
       	    		myPullListView.clickToRefresh();
					RefreshTV();
       	    	}
       	    	else
       	    	{
       	    		Func.curTab = Const.TAB_TV_CONCERN;
       	    		InitPageView();
       	    	}

		    	// Runs after the switch, so the flag cleared belongs to whichever sub-tab is now
		    	// current.
		    	if(Func.curTab == Const.TAB_TV_CONCERN) Func.bNewTVConcern = false;
		    	if(Func.curTab == Const.TAB_TV_RECOMMEND) Func.bNewTVRec = false;
		    	Func.InitNewHint();
       	    }
       	});
    	
    	LinearLayout subLayout2 = (LinearLayout)findViewById(R.id.LinearLayout_2_sub);
    	subLayout2.setOnClickListener(new View.OnClickListener() 
       	{
       	    public void onClick(View v) 
       	    {
       	    	if(Func.curTab == Const.TAB_TV_RECOMMEND)
       	    	{
       	    		myPullListView.clickToRefresh();
					RefreshTV();
       	    	}
       	    	else
       	    	{
	       	    	Func.curTab = Const.TAB_TV_RECOMMEND;
       	    		InitPageView();
       	    	}

		    	if(Func.curTab == Const.TAB_TV_CONCERN) Func.bNewTVConcern = false;
		    	if(Func.curTab == Const.TAB_TV_RECOMMEND) Func.bNewTVRec = false;
		    	Func.InitNewHint();
       	    }
       	});

    	//... ... win pic
    	myBigImageView = (TouchImageView)findViewById(R.id.imageView_winpic_home);
    	myWinProgress = (ProgressBar)findViewById(R.id.progressBar_winpic_home);
    	// Both start hidden; DispWinPic shows them and Back or a tap hides them again.
    	myBigImageView.setVisibility(ImageView.INVISIBLE);
		myWinProgress.setVisibility(ProgressBar.INVISIBLE);

		//... ... footview
		myFootViewSet = false;
		View view = myInflater.inflate(R.layout.list_footview, null);
		myFooterView = (RelativeLayout)view.findViewById(R.id.list_footview);
		myProgressBar = (ProgressBar)view.findViewById(R.id.footer_progress);

		// myFootViewSet was just set to false, so on a fresh list this always adds the footer;
		// tapping it loads the next page.
		if(myFootViewSet == false) 
		{
			myPullListView.addFooterView(myFooterView);
			myFootViewSet = true;
		}
		
		myFooterView.setOnClickListener(new View.OnClickListener()
		{
  		    public void onClick(View v)
  		    {
  		    	LoadMore();
  		    }
 		});
		
		//... ... listen to refresh
		myPullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() {RefreshTV(); 
			
		    	if(Func.curTab == Const.TAB_TV_CONCERN) Func.bNewTVConcern = false;
		    	if(Func.curTab == Const.TAB_TV_RECOMMEND) Func.bNewTVRec = false;
		    	Func.InitNewHint();}
		});
		
		// Tapping anywhere else on a row opens its topic; for example, list position 3 opens entry
		// 2 of the current list.
		myPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, 
			    final int position, final long id) 
			{
				//... ... list position 0 is the pull header
				Change2Topic(Math.max(0, position - 1));
			}
		});
		
		//...... refresh
		if(myNewConcernTV == false && myNewRecTV == false) myPullListView.clickToRefresh();
		// RefreshTV always runs; the spinner is skipped when new server rows are already stored
		// and only a local reload is due.
		RefreshTV();
    }

	//... ... refresh data
	public void RefreshTV()
	{
		// Only one worker lives in Func.myThread, shared with LoadMore and stopped by onPause, so
		// the previous one is killed before the shared lists are written again.
		Func.KillThread();
		Func.myThread = new Thread(new Runnable()  
		{  
		    public void run()  
	    	{ 
		    	//... ... according to current page
		    	Cursor curDB = null;
		    	
		    	myNewRecords = 0;
		    	if(Func.curTab == Const.TAB_TV_CONCERN)
		    	{
		    		// A refresh always starts over at page 0, so offset is 0.
		    		myCurPageConcernTV = 0;
			    	int offset = myCurPageConcernTV * Const.NUMPERPAGE;
			    	
					// GetShowCons fills Func.myShowCons with the SQL condition used below; when it
					// returns false, no query runs and curDB stays null.
					if(myFunc.GetShowCons(operDB, myUserInfo.id) == true)
					{
				    	curDB = operDB.Select("select * from topic where (" + Func.myShowCons + " and initial=1) order by timeupdate desc  limit 40 offset " + offset);
					}
					
			    	alInfoThreadConcern = myFunc.FmtArrayList_Topic(curDB); 
			    	if(alInfoThreadConcern != null) myNewRecords = alInfoThreadConcern.size();
		    	}
				else if(Func.curTab == Const.TAB_TV_RECOMMEND)
				{
					myCurPageRecTV = 0;
			    	int offset = myCurPageRecTV * Const.NUMPERPAGE;
			    	
			    	// The recommend tab ignores the user and takes rows with recommend above 10 or
			    	// reply above 10, newest timeupdate first.
			    	curDB = operDB.Select("select * from topic where initial=1  and ((recommend>10) or (reply>10))" + 
			    			" order by timeupdate desc  limit 40 offset " + offset);
			    	
			    	alInfoThreadRec = myFunc.FmtArrayList_Topic(curDB); 
			    	if(alInfoThreadRec != null) myNewRecords = alInfoThreadRec.size();
				}
		    	if(curDB != null) curDB.close();
		    	
		    	// The local rows are shown at once, before the slower server fetch starts.
		    	myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);

				// Example: the first refresh fetches, stores new rows and sets the flags;
				// LOAD_NEW_TV rebuilds the page, and this second refresh rereads the database with
				// the new rows, skips the server and clears both flags, so the third refresh
				// fetches again.
				if(myNewConcernTV == false && myNewRecTV == false)
				{
					int topicID = 0, itemID = 0;
					long showID = 0L, curPage = 0L;
					InfoTopic newestTopic = new InfoTopic();
					
	    	    	//... ... if have login
			    	if(Func.curTab == Const.TAB_TV_CONCERN)
			    	{
			    		if(	alInfoThreadConcern != null && alInfoThreadConcern.size() > 0) 
			    		{
			    			// The newest shown topic's timeupdate goes to the server request; with
			    			// an empty list 0 is passed in its place.
			    			newestTopic = (InfoTopic)alInfoThreadConcern.get(0);
							myRemoteXML.setTopicSelectPath("select", Func.curTab, myUserInfo.id, topicID, itemID, (int)showID, (int)curPage, newestTopic.timeupdate, Func.myToken);
			    		}
			    		else
			    		{
							myRemoteXML.setTopicSelectPath("select", Func.curTab, myUserInfo.id, topicID, itemID, (int)showID, (int)curPage, 0, Func.myToken);
			    		}
			    	}
					else if(Func.curTab == Const.TAB_TV_RECOMMEND)
					{
			    		if(	alInfoThreadRec != null && alInfoThreadRec.size() > 0) 
			    		{
			    			newestTopic = (InfoTopic)alInfoThreadRec.get(0);
							// The recommend request passes 0 where the concern request passes the
							// user id.
							myRemoteXML.setTopicSelectPath("select", Func.curTab, 0, 0, 0, (int)showID, (int)curPage, newestTopic.timeupdate, Func.myToken);
			    		}
			    		else
			    		{
			    			myRemoteXML.setTopicSelectPath("select", Func.curTab, 0, 0, 0, (int)showID, (int)curPage, 0, Func.myToken);
			    		}
					}
					
					//...... download 
					ArrayList alTemp = myRemoteXML.GetTopicInfo();
					// InsertTopicData reports whether anything was stored; that result becomes
					// both this screen's flag and the Func flag for the hint.
					boolean bNew = operDB.InsertTopicData(alTemp);
					
					if(Func.curTab == Const.TAB_TV_CONCERN) 
					{
						myNewConcernTV = bNew;
						Func.bNewTVConcern = bNew;
					} 
					else if(Func.curTab == Const.TAB_TV_RECOMMEND) 
					{
						myNewRecTV = bNew;
						Func.bNewTVRec = bNew;
					}
					
					// The LOAD_NEW_TV case decides whether to reload the page or only show the
					// hint.
					if(bNew == true) myHandler.sendEmptyMessage(Const.LOAD_NEW_TV);
				}
				else
				{
					myNewConcernTV = false;
					myNewRecTV = false;
				}

		    	//...... refresh finished
		    	myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
	    	}  
		}); 
		Func.myThread.start();  
	}

	//... ... load more
	public void LoadMore()
	{
		// Shown at once on the main thread; LOAD_MORE_SUCCESS hides it.
		myProgressBar.setVisibility(View.VISIBLE);
		Func.KillThread();
		Func.myThread = new Thread(new Runnable()  
		{  
		    public void run()  
	    	{ 
		    	//... ... according to current page
		    	ArrayList listTemp;
		    	Cursor curDB = null;
		    	
		    	myNewRecords = 0;
		    	if(Func.curTab == Const.TAB_TV_CONCERN)
		    	{
		    		// The page is advanced before reading; with page 1 the query skips
		    		// Const.NUMPERPAGE rows.
		    		myCurPageConcernTV++;
		    		int offset = myCurPageConcernTV * Const.NUMPERPAGE;

					listTemp = new ArrayList();
					// Relies on Func.myShowCons set by an earlier GetShowCons call; when it is
					// empty nothing is read and alInfoThreadConcern keeps its old contents.
					if(Func.myShowCons != null && Func.myShowCons.length() > 0)
					{
				    	curDB = operDB.Select("select * from topic where (" + Func.myShowCons + " and initial=1) order by timeupdate desc  limit 40 offset " + offset);
				    	listTemp = myFunc.FmtArrayList_Topic(curDB);
				    	if(listTemp != null) myNewRecords = listTemp.size();
				    	if(curDB != null) curDB.close();
				    	
				    	//...... deepCopy
						try
						{
					    	// The worker copies the list on screen and appends the new page to the
					    	// copy, so the handler swaps in the whole extended list in one step.
					    	alInfoThreadConcern = Func.deepCopy(alInfoConcern); 
						}
						catch (IOException e) 
						{
							e.printStackTrace();
						} 
						catch (ClassNotFoundException e) 
						{
							e.printStackTrace();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						// Stepping the page back when nothing came back makes the next LoadMore
						// try the same offset again.
						if(listTemp.size() > 0) alInfoThreadConcern.addAll(listTemp);
						else myCurPageConcernTV--; //... rollback page number
					}
		    	}
				else if(Func.curTab == Const.TAB_TV_RECOMMEND)
				{
					myCurPageRecTV++;
					int offset = myCurPageRecTV * Const.NUMPERPAGE;

			    	curDB = operDB.Select("select * from topic where initial=1 and  ((recommend>10) or (reply>10))" + 
			    			" order by timeupdate desc  limit 40 offset " + offset);
			    	listTemp = myFunc.FmtArrayList_Topic(curDB);
			    	if(listTemp != null) myNewRecords = listTemp.size();
			    	if(curDB != null) curDB.close();
			    	
			    	//...... deepCopy
					try
					{
				    	alInfoThreadRec = Func.deepCopy(alInfoRec); 
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					} 
					catch (ClassNotFoundException e) 
					{
						e.printStackTrace();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					if(listTemp.size() > 0) alInfoThreadRec.addAll(listTemp);
					else myCurPageRecTV--; //... rollback page number
				}
				
				//...... refresh page
		    	myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);
		    	
				// The server is then asked for rows older than the last one shown; they are only
				// stored in the database, no message follows, and they appear on a later LoadMore.
				int topicID = 0, itemID = 0;
				long showID = 0L;
				InfoTopic oldestTopic = new InfoTopic();
				
    	    	//...... fetch older records from server
		    	if(Func.curTab == Const.TAB_TV_CONCERN)
		    	{
		    		if(	alInfoThreadConcern != null && alInfoThreadConcern.size() > 0) 
		    		{
		    			oldestTopic = (InfoTopic)alInfoThreadConcern.get(alInfoThreadConcern.size() - 1);
						// Passes the oldest shown timeupdate and 1 for the page argument, where
						// RefreshTV passes the newest timeupdate and 0.
						myRemoteXML.setTopicSelectPath("select", Func.curTab, myUserInfo.id, topicID, itemID, (int)showID, 1, oldestTopic.timeupdate, Func.myToken);
				    	
						listTemp = myRemoteXML.GetTopicInfo();
						operDB.InsertTopicData(listTemp);
		    		}
		    	}
				else if(Func.curTab == Const.TAB_TV_RECOMMEND)
				{
		    		if(	alInfoThreadRec != null && alInfoThreadRec.size() > 0) 
		    		{
		    		    oldestTopic = (InfoTopic)alInfoThreadRec.get(alInfoThreadRec.size() - 1);
		    			myRemoteXML.setTopicSelectPath("select", Func.curTab, 0, 0, 0, (int)showID, 1, oldestTopic.timeupdate, Func.myToken);
				    	
						listTemp = myRemoteXML.GetTopicInfo();
						operDB.InsertTopicData(listTemp);
		    		}
				}
	    	}  
		}); 
		Func.myThread.start();  
	}

	/**
	 * Every bottom tab sets Func.curTab before drawing its page, as ChangeTab does; Dynamic, Guide
	 * and MyInfo get the same layout containers, database, helpers and remote reader as this
	 * screen.
	 */
	public void InitTabChange()
	{
		//...... switch into page tv
		RelativeLayout tvTab = (RelativeLayout)findViewById(R.id.RelativeLayout_tv_home);
		tvTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
		    	Func.curTab = Const.TAB_TV_CONCERN;
				InitPageView(); 
			}
		});
		
		//...... switch into page dynamic
		myDynamic = new Dynamic();
		myDynamic.InitClass(myContext, myInflater, myHomeLayout, myHeaderLayout, myTitleLayoutLinear, myMainLayoutScroll, myMainLayoutLinear, operDB, myFunc, myRemoteXML);
		
		RelativeLayout dynTab = (RelativeLayout)findViewById(R.id.RelativeLayout_dynamic_home);
		dynTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
		    	Func.curTab = Const.TAB_DYN_REPLY;
		    	myDynamic.InitPageView(); 
			}
		});
		
		//...... switch into page follow
		myGuide = new Guide();
		myGuide.InitClass(myContext, myInflater, myHomeLayout, myHeaderLayout, myTitleLayoutLinear, myMainLayoutScroll, myMainLayoutLinear, operDB, myFunc, myRemoteXML, myHttp);
		
		RelativeLayout guideTab = (RelativeLayout)findViewById(R.id.RelativeLayout_concern_home);
		guideTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
		    	Func.curTab = Const.TAB_GUIDE_TV;
		    	myGuide.InitPageView();
			}
		});
		
		//...... switch into my page
		myInfo = new MyInfo();
		myInfo.InitClass(myContext, myInflater, myHomeLayout, myHeaderLayout, myTitleLayoutLinear, myMainLayoutScroll, myMainLayoutLinear, operDB, myFunc, myRemoteXML, myHttp);

		RelativeLayout myTab = (RelativeLayout)findViewById(R.id.RelativeLayout_my_home);
		((LocationBaidu)((Activity)myContext).getApplication()).myinfoLay = myTab;
		
		myTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
		    	Func.curTab = Const.TAB_MY;
				myInfo.InitPageView();
			}
		});
	}
	
	//... ... change tab
	public void ChangeTab(int curTab, int direct)
	{
		// Left flings move forward through the ring concern, recommend, guide TV, guide search,
		// dynamic reply, dynamic mail, my, and back to concern; right flings move backward.
		// TAB_DYN_CONCERN only leaves the ring: left goes to dynamic reply, right to guide search.
		// Any other tab or direction does nothing.
		switch(curTab)
		{
			case Const.TAB_TV_CONCERN:
				
				if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_TV_RECOMMEND;
					InitPageView();
				}
				else if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_MY;
	        		myInfo.InitPageView();
				}
				
				break;
				
			case Const.TAB_TV_RECOMMEND:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_TV_CONCERN;
					InitPageView();
				}
				else if(direct == Const.FLING_LEFT)
				{
					Func.curTab = Const.TAB_GUIDE_TV;
					myGuide.InitPageView();
				}
				
				break;
				
			case Const.TAB_GUIDE_TV:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_TV_RECOMMEND;
					InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_GUIDE_SEARCH;
					myGuide.InitPageView();
				}
				
				break;

			case Const.TAB_GUIDE_SEARCH:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_GUIDE_TV;
					myGuide.InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_DYN_REPLY;
					myDynamic.InitPageView();
				}
				
				break;
				
			case Const.TAB_DYN_CONCERN:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_GUIDE_SEARCH;
					myGuide.InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_DYN_REPLY;
					myDynamic.InitPageView();
				}
				
				break;
				
			case Const.TAB_DYN_REPLY:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_GUIDE_SEARCH;
					myGuide.InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_DYN_MAIL;
					myDynamic.InitPageView();
				}
				
				break;
				
			case Const.TAB_DYN_MAIL:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_DYN_REPLY;
					myDynamic.InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_MY;
	        		myInfo.InitPageView();
				}
				
				break;

			case Const.TAB_MY:
				
				if(direct == Const.FLING_RIGHT) 
				{
					Func.curTab = Const.TAB_DYN_MAIL;
					myDynamic.InitPageView();
				}
				else if(direct == Const.FLING_LEFT) 
				{
					Func.curTab = Const.TAB_TV_CONCERN;
					InitPageView();
				}
				
				break;
		}
	}
	
	/**
	 * Writes missing default settings, restores the token, then tries the three bound-account
	 * checks, then the application's user, then the stored name and password; once logged in, it
	 * posts a login update once per process.
	 */
	public boolean CheckLogin()
	{
		boolean bRet = false;
		boolean bRetSina = false, bRetQQWeibo = false, bRetTencent = false;

		SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
		Map myMapSetting = mySettings.getAll();
		SharedPreferences.Editor myEditor = mySettings.edit();
		// Defaults are stored as the string "1"; onDestroy parses map_voice_hint with
		// Integer.valueOf and the other readers compare it with "1".
		if(myMapSetting.get("map_voice_hint") == null)
		{
			myEditor.putString("map_voice_hint", "1");
			myEditor.commit();
		}
		
		if(myMapSetting.get("map_bg_run") == null)
		{
			myEditor.putString("map_bg_run", "1");
			myEditor.commit();
		}
		
		if(myMapSetting.get("map_comment") == null)
		{
			myEditor.putString("map_comment", "1");
			myEditor.commit();
		}
		
		// The token saved by an earlier login update is restored into the static Func.myToken for
		// the server requests.
		if(myMapSetting.get("map_mytoken") != null)
			Func.myToken = myMapSetting.get("map_mytoken").toString();
			
		//... ... sina weibo
		if(myFunc.CheckSinaAuthorize(myContext, myMapSetting, myEditor) == true) myUserInfo = myFunc.CheckLoginBound(operDB, Const.BOUND_TYPE_SINA);
		// Each successful check replaces myUserInfo and the application's user, so when several
		// succeed the last one stays.
		if(myUserInfo != null && myUserInfo.id > 0) {((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo; bRetSina = true;}

		//... ... qq weibo
		if(myFunc.CheckQQWeiboAuthorize(myContext, myMapSetting, myEditor) == true) myUserInfo = myFunc.CheckLoginBound(operDB, Const.BOUND_TYPE_QQWEIBO);
		if(myUserInfo != null && myUserInfo.id > 0) {((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo; bRetQQWeibo = true;}
		
		//... ... tencent
		LoginTencent.InitTencent(myContext);
		if(myFunc.CheckTencentAuthorize(myContext, myMapSetting, myEditor) == true) myUserInfo = myFunc.CheckLoginBound(operDB, Const.BOUND_TYPE_TENCENT);
		if(myUserInfo != null && myUserInfo.id > 0) {((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo; bRetTencent = true;}
		
		//...... login status
		if(bRetSina == true) bRet = true;
		if(bRetQQWeibo == true) bRet = true;
		if(bRetTencent == true) bRet = true;
		
		// With no bound account, the user already on the application object counts when its id is
		// not 0.
		if(bRet == false) myUserInfo = ((LocationBaidu)this.getApplication()).myUserInfo;
		if(myUserInfo != null && myUserInfo.id != 0)
		{
			bRet = true;
		}
		else
		{
			//... ... get user info
			myUserInfo = myFunc.RetUserSetting(myMapSetting);
			if(myUserInfo != null && !TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd))
			{
				Cursor curDB = operDB.Select("select * from user where name='" + myUserInfo.name.replace("'", "''") + 
						"' and pwd='" + myUserInfo.pwd.replace("'", "''") + "'");
				ArrayList alTemp = myFunc.FmtArrayList_User(curDB);

				// With no matching row, myUserInfo is a fresh InfoUser and its id decides the
				// result below.
				myUserInfo = new InfoUser();
				if(alTemp != null && alTemp.size() > 0)
				{
				    myUserInfo = (InfoUser)alTemp.get(0);
					((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo = myUserInfo; //... map
				}
				if(curDB != null) curDB.close();

				if(myUserInfo != null && myUserInfo.id > 0)
					bRet = true;
			}
		}
		
		// Func.bUpdateUser is static and is set only on a "success" reply, so the update is tried
		// again on later checks until one succeeds.
		if(bRet == true && Func.bUpdateUser == false)
		{
			//...... request new thread
			new Thread(new Runnable()  
			{
				public void run()
				{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action","loginupdate")); 
					params.add(new BasicNameValuePair("mytoken", Func.myToken)); 
					params.add(new BasicNameValuePair("version", Integer.toString(Const.CLIENT_VERSION_NUM))); 
					params.add(new BasicNameValuePair("id",Integer.toString(myUserInfo.id))); 
					params.add(new BasicNameValuePair("name",myUserInfo.name)); 
					params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
					// Only the first non-empty access token, in the order shown, is sent.
					if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken))
					    params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
					else if(!TextUtils.isEmpty(WeiboVar.qqAccessToken))
						params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
					else if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken))
						params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
				    
					//...... get time now 
					Date date = new Date();
					// Seconds since the epoch, cut down to an int.
					int time = (int)(date.getTime() / 1000);
					params.add(new BasicNameValuePair("timelogin", Integer.toString(time)));
					
					//... ... remote read
					String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, params);
				    if(strRet != null && strRet.startsWith("success"))
				    {
						//...... my Token
						String[] strArr = strRet.split(">>", 2);
						if(strArr[1] != null && strArr[1].length() > 0)
						{
					    	SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
					    	mySettings.getAll();
					    	SharedPreferences.Editor myEditor = mySettings.edit();
							
					    	myEditor.putString("map_mytoken", strArr[1]);
					    	// The user id saved here is what onCreate reads back on the next
					    	// start.
					    	myEditor.putInt("map_user_id", myUserInfo.id);
						    myEditor.commit();
						    
			                Func.myToken = strArr[1];
			                // A new token starts the poll timer through REFRESH_ALL_INFO.
			                myHandler.sendEmptyMessage(Const.REFRESH_ALL_INFO);
						}
						
						// Set on any "success" reply, even one whose token part is empty.
						Func.bUpdateUser = true; 
				    }
				    else
				    {
				    	myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
				    }
				}
			}).start();
		}
		
		return bRet;
	}
	
	//........................................................................
	/** 
     * 适配器 
     */ 
	class IconicAdapter extends ArrayAdapter
	{  
		/**
		 * The array handed to the base class is a snapshot that is never read for display:
		 * getCount, getItem and getView read the activity's current list fields, so replacing a
		 * field and calling notifyDataSetChanged is enough.
		 */
		public IconicAdapter(Context context, ArrayList arrayList)
		{  
			super(Home.this, R.layout.topic, arrayList.toArray());  
		}  
		
		//... ... count length
		public int getCount()
		{
			// 0 on any tab other than the two TV tabs, or when the list is null or empty.
			int count = 0;
			
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    	{
	    		if(	alInfoConcern != null && alInfoConcern.size() > 0) count = alInfoConcern.size();
	    	}
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
			{
	    		if(	alInfoRec != null && alInfoRec.size() > 0) count = alInfoRec.size();
			}
			
			return count;
		}
		
		public Object getItem(int position)
		{
			Object obj = null;
			
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
				obj = alInfoConcern.get(position);
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
				obj = alInfoRec.get(position);
			
			return obj;
		}  
		
		public long getItemId(int position)
		{  
			// The row position doubles as the item id.
			return(position);
		}
		
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = null;
			
			LayoutInflater inflater = getLayoutInflater();

			//...... who should show different types of pages
			if(Func.curTab == Const.TAB_TV_CONCERN)
			{
	    		if(	alInfoConcern != null && alInfoConcern.size() > 0) 
				    row = DispTVTopic(position, convertView, parent);
			}
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
			{
	    		if(	alInfoRec != null && alInfoRec.size() > 0) 
			    	row = DispTVTopic(position, convertView, parent);
			}
			else
			{
				// Any other tab gets the empty "nothing" row.
				row = inflater.inflate(R.layout.nothing, parent, false);
			}

       	    return(row);
		}  
	}  
	
	//........................................................................
	public View DispTVTopic(int position, View convertView, ViewGroup parent)
	{  
		// A recycled row can still carry another topic's head picture, voice icon or hidden views,
		// so every part is reset to its default below before this topic is filled in.
		View row;
		
		if(convertView != null)
		{
			row = convertView;
		}
		
		else
 		{
			LayoutInflater inflater = getLayoutInflater();
			row = inflater.inflate(R.layout.topic, parent, false);
       	}

		//...... find text view  
		ImageView nameIV = (ImageView)row.findViewById(R.id.ImageView_name_topic); 
		TextView nameTV = (TextView)row.findViewById(R.id.textView_name_topic); 
		TextView showTV = (TextView)row.findViewById(R.id.textView_show_topic); 
		TextView textTV = (TextView)row.findViewById(R.id.textView_text_topic); 
		
		LinearLayout voiceLayout = (LinearLayout)row.findViewById(R.id.LinearLayout_voice_topic); 
		TextView voiceTV = (TextView)row.findViewById(R.id.textView_voice_topic); 
		ImageView voiceIV = (ImageView)row.findViewById(R.id.imageView_voice_topic); 
		ImageView pic1IV = (ImageView)row.findViewById(R.id.ImageView_pic1_topic);
		

		TextView authorTV = (TextView)row.findViewById(R.id.TextView_author_topic); 
		TextView timeTV = (TextView)row.findViewById(R.id.textView_time_topic); 
		TextView replyTV = (TextView)row.findViewById(R.id.TextView_reply_topic);
		
		LinearLayout authorLayout = (LinearLayout)row.findViewById(R.id.LinearLayout_author_topic); 
		LinearLayout replyLayout = (LinearLayout)row.findViewById(R.id.LinearLayout_reply_topic); 

		//...... reset recycled row
		Drawable dr = myContext.getResources().getDrawable(R.drawable.head);
		nameIV.setImageDrawable(dr);
		
		voiceLayout.setVisibility(LinearLayout.VISIBLE);
		dr = myContext.getResources().getDrawable(R.drawable.volume3);
		voiceIV.setImageDrawable(dr);
		pic1IV.setVisibility(ImageView.VISIBLE);
		dr = myContext.getResources().getDrawable(R.drawable.default_img);
		pic1IV.setImageDrawable(dr);

		if(Func.curTab == Const.TAB_TV_CONCERN)
		{
			// Clamps to the last entry when the list got shorter after layout: a size of 5 turns
			// position 7 into 4.
			if(position >= alInfoConcern.size()) position = alInfoConcern.size() - 1;
		}
		else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		{
			if(position >= alInfoRec.size()) position = alInfoRec.size() - 1;
		}

		// New listeners are made on each bind, so a recycled row always reports its current
		// position.
		nameIV.setOnClickListener(new lvButtonListener(position));
		nameTV.setOnClickListener(new lvButtonListener(position));
		showTV.setOnClickListener(new lvButtonListener(position));		
		textTV.setOnClickListener(new lvButtonListener(position));
		voiceLayout.setOnClickListener(new lvButtonListener(position));
		pic1IV.setOnClickListener(new lvButtonListener(position));
		
		authorLayout.setOnClickListener(new lvButtonListener(position));
		replyLayout.setOnClickListener(new lvButtonListener(position));
				
	    InfoTopic item = new InfoTopic();
	    try
	    {
        	if(Func.curTab == Const.TAB_TV_CONCERN)
        		item = (InfoTopic)alInfoConcern.get(position);
	        else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		    	item = (InfoTopic)alInfoRec.get(position);
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return row;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return row;
	    }

	    //... ... reply time
		String strTime = myFunc.FmtTime(item.timeupdate);

		//... ... content
		nameTV.setText(item.namepub);
		showTV.setText(item.nameshow);
		textTV.setText(item.text);

		// The voice row shows only when the length is positive and the path is longer than 4
		// characters; otherwise it is hidden.
		if(item.voicelength > 0 && item.voicepath != null && item.voicepath.length() > 4)
			voiceTV.setText(String.valueOf(item.voicelength));
		else
			voiceLayout.setVisibility(LinearLayout.GONE);
		authorTV.setText(item.namepub); 
		timeTV.setText(strTime);
		replyTV.setText(String.valueOf(item.reply));

		// Only the playing row shows the animation frame; the frame timer steps myVoicePicNum and
		// redraws the list.
		if(position == myItemNum && myItemNum >= 0)
		{
			switch(myVoicePicNum)
			{
			case 0: myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume); break;
			case 1: myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume1); break;
			case 2: myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume2); break;
			case 3: myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume3); break;
			default: myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume3); break;
			}

			voiceIV.setImageDrawable(myVoiceDr);
		}
		
		//... ... set head photo 
		BitMapUtil bmu = new BitMapUtil();
		Bitmap bm;
		if(item.picpub != null && item.picpub.length() > 4)
		{
			// GetBitmapOrDownload is given myHandler and LOAD_UPDATE_PIC; a null result leaves the
			// default image, and the handler redraws the list once the picture arrives.
			bm = bmu.GetBitmapOrDownload(item.picpub, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm != null) nameIV.setImageBitmap(bm);
		}
		
		if(item.pic != null && item.pic.length() >= 4)
		{
			bm = bmu.GetBitmapOrDownload(item.pic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);
			if(bm != null) 
			{
				ViewGroup.LayoutParams para;
				
			    para = pic1IV.getLayoutParams();

	        	int height = bm.getHeight(); 
	        	int width = bm.getWidth(); 
	        	int newH = Const.TOPIC_PIC_SIZE;
	        	int newW = Const.TOPIC_PIC_SIZE;
	        	// The shorter side becomes TOPIC_PIC_SIZE and the longer side keeps the ratio:
	        	// with a size of 100, a 300-wide, 600-high bitmap gives newH = 600*100/300 = 200
	        	// and newW = 100, using integer division.
	        	if(height > width)
	        		newH = height * newW / width;
	        	else
	        		newW = width * newH / height;
	        	
	        	para.height = newH;
	        	para.width = newW;
			    pic1IV.setLayoutParams(para);

				pic1IV.setImageBitmap(bm);          
			}
			else
			{
				// With no bitmap yet the picture is hidden; the redraw after its download shows
				// it.
				pic1IV.setVisibility(ImageView.GONE);
			}
		}
		else
		{
			pic1IV.setVisibility(ImageView.GONE);
		}
			
		return row;
	}
	
	//... ... win pic
	public boolean DispWinPic(int position, int type)
	{
		// Saved so that the LOAD_UPDATE_WINPIC case can call this again with the same row.
		myWinPicPosition = position;
		mywinPicType = type;
		InfoTopic item = new InfoTopic();
		String picPath = null;
		
    	//... ... according to current page
	    try
	    {
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    	{
	    		item = (InfoTopic)alInfoConcern.get(position);
	    		picPath = item.picbig;
	    	}
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
			{
		    	item = (InfoTopic)alInfoRec.get(position);
	    		picPath = item.picbig;
			}
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return false;
	    }
	    
	    // Only a picbig path longer than 4 characters opens the viewer; otherwise nothing is shown
	    // and true is still returned.
	    if(picPath != null && picPath.length() > 4)
	    {
			//... ... set current win pic
			myBigImageView.setImageBitmap(null);
			myBigImageView.setVisibility(ImageView.VISIBLE);
			int color = this.getResources().getColor(R.color.gray1);
			myBigImageView.setBackgroundColor(color);
			myWinProgress.setVisibility(ProgressBar.VISIBLE);
			
			// onKeyDown reads this flag to let Back close the picture.
			Func.myWinPicDisp = true;

			//... ... set pic from file 
    		BitMapUtil bmu = new BitMapUtil();
    		Bitmap bm = bmu.GetBitmapOrDownload(picPath, Const.myPicDir, 
    				Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_WINPIC, false);
			
    		// With no bitmap the progress bar stays up until LOAD_UPDATE_WINPIC calls this again,
    		// and that call clears and shows the image anew.
    		if(bm != null) 
			{
				myBigImageView.setImageBitmap(bm);
				
				//...... set zoom number
				myBigImageView.setMaxZoom(3f);
				
		        myWinProgress.setVisibility(ProgressBar.INVISIBLE);
			}
			
			myBigImageView.setOnClickListener(new View.OnClickListener() 
			{
    		    public void onClick(View v) 
    		    {
    		    	Func.myWinPicDisp = false;
    		    	
    		    	Home.this.myBigImageView.clearMatrix();
    		    	v.setVisibility(ImageView.INVISIBLE);
					myWinProgress.setVisibility(ProgressBar.INVISIBLE);
    		    }
    		});
	    }
	    
	    return true;
	}
	
	//... ... reply comment
	public void DispNewTopic(int position)
	{
		// Opens NewTopic as a reply to the tapped row; a top-level row (initial 1) is its own
		// first topic, so for example a reply with id 90 and idtopic 12 sends firsttopicid 12 and
		// topicid 90.
		InfoTopic item = new InfoTopic();
		
    	//... ... according to current page
	    try
	    {
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    		item = (InfoTopic)alInfoConcern.get(position);
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		    	item = (InfoTopic)alInfoRec.get(position);
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return;
	    }
	    
		Intent it = new Intent(myContext, NewTopic.class);
		Bundle bundle =new Bundle();
		bundle.putInt("idshow", item.idshow); //... show id
		bundle.putInt("iditem", item.iditem); //... item id
		
		//... ... topic id
		if(item.initial == 1)
			bundle.putInt("firsttopicid", item.id);
		else
			bundle.putInt("firsttopicid", item.idtopic);
		bundle.putInt("topicid", item.id);
		
	    bundle.putInt("type", Const.TYPE_REPLY_TOPIC); //... send info to new topic
		it.putExtras(bundle);
		myContext.startActivity(it);	
	}

	//... ... play voice
	private void PlayVoice(int position)
	{
		// Any current voice is stopped first; tapping the row that is playing just leaves it
		// stopped. With row 2 playing, a tap on row 2 stops it, while a tap on row 3 stops row 2
		// and starts row 3.
		StopRecPicTimer();
		if(myItemNum >= 0 && myItemNum == position) 
		{
			myItemNum = -1;
		}
		else
		{
			InfoTopic item = new InfoTopic();
			String voicePath = null;
			
			try
			{	
				int voiceLength = 0;
				
		    	if(Func.curTab == Const.TAB_TV_CONCERN)
		    	{
		    		item = (InfoTopic)alInfoConcern.get(position);
		    		voicePath = item.voicepath;
		    		voiceLength = item.voicelength;
		    	}
				else if(Func.curTab == Const.TAB_TV_RECOMMEND)
				{
			    	item = (InfoTopic)alInfoRec.get(position);
		    		voicePath = item.voicepath;
		    		voiceLength = item.voicelength;
				}
				
				myVoicePosition = position;
				
				//... ... start to play  
				String filename = voicePath.substring(voicePath.lastIndexOf("/") + 1);  
	            String locVoicePath = Const.myVoiceDir + filename;  
	            
	            //...... check dir or download
	        	if(myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE) == true)
	        	{
					Func.myVoice = new Voice(myContext, locVoicePath);
	    			Func.myVoice.PlaySound();
					myItemNum = position;
	    			StartPlayPicTimer(position, voiceLength);
	        	}
			}
	        catch(ClassCastException e)
	        {
	        	Log.e(TAG, "ClassCastException:" + e.getMessage());
	        }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		}
	}

	//... ... play voice pic timer
	private void StartPlayPicTimer(int position, int voiceLength)
	{
		// Two timers: the frame timer fires at once and then every REFRESH_VOICEPIC_TIME, and the
		// kill timer posts PLAY_VOICE_PIC_STOP after the clip's length, so a voicelength of 7
		// gives 7000 ms.
		myItemNum = position;
		myTimerVoice = new Timer(true); 
		myTimerVoice.schedule(new TimerTask()
		{
		    public void run()
		    {
		    	myVoicePicNum++;
		    	if(myVoicePicNum >= 4) myVoicePicNum = 0;
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
		    }
		}, 0, Const.REFRESH_VOICEPIC_TIME);
		
		myKillTimer = new Timer();
		//... ... overtime
		myKillTimer.schedule(new TimerTask()
		{
			public void run()
			{
				//... ... kill voice player thread
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_STOP);
			}
		}, (voiceLength * 1000));
	}
	
	private void StopRecPicTimer()
	{
		// Each step checks for null first, so it can run when nothing is playing.
		if(myTimerVoice != null)
		{
			myTimerVoice.cancel();
			myTimerVoice = null;
		}
		
		if(myKillTimer != null)
		{
			myKillTimer.cancel();
			myKillTimer = null;
		}
		
		if(Func.myVoice != null) 
		{
			Func.myVoice.ReleaseMediaPlayer(); 
			Func.myVoice = null;
		}
		// redraws the rows, so the one that was playing drops its animation frame; a Home that
		// handed over to Login built no list
		if(myPullListView != null) myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
	}
	
	//... ... change to item page
	public boolean Change2Item(int position)
	{
		// Opens Item for the row's show and item ids; a bad position or entry returns false and
		// opens nothing.
		InfoTopic item = new InfoTopic();
		
    	//... ... according to current page
	    try
	    {
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    		item = (InfoTopic)alInfoConcern.get(position);
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
		    	item = (InfoTopic)alInfoRec.get(position);
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return false;
	    }
	    
		//... ... new page
		Intent it = new Intent(this, Item.class);
		Bundle bundle =new Bundle();
		bundle.putInt("showid", item.idshow); //... show id
		bundle.putInt("itemid", item.iditem); //... item id
		it.putExtras(bundle);
		startActivity(it);
		
		return true;
	}

	//... ... change to topic page
	public boolean Change2Topic(int position)
	{
		// The topic id stays 0 when the current tab is not a TV tab; an index error is caught and
		// returns false.
		InfoTopic item = new InfoTopic();
		int topicid = 0;
		
    	//... ... according to current page
	    try
	    {
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    	{
		    	item = (InfoTopic)alInfoConcern.get(position);
				topicid = item.id;
	    	}
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
			{
		    	item = (InfoTopic)alInfoRec.get(position);
				topicid = item.id;
			}
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return false;
	    }
	    
		//... ... new page
		Intent it = new Intent(this, Topic.class);
		Bundle bundle =new Bundle();
		bundle.putInt("id", topicid); //... topic id
		it.putExtras(bundle);
		startActivity(it);
		
		return true;
	}

	//... ... change to user page
	public boolean Change2User(int position)
	{
		// Opens the page of the user who published the row, using idpub.
		InfoTopic item = new InfoTopic();
		int userid = 0;
		
    	//... ... according to current page
	    try
	    {
	    	if(Func.curTab == Const.TAB_TV_CONCERN)
	    	{
		    	item = (InfoTopic)alInfoConcern.get(position);
				userid = item.idpub;
	    	}
			else if(Func.curTab == Const.TAB_TV_RECOMMEND)
			{
		    	item = (InfoTopic)alInfoRec.get(position);
				userid = item.idpub;
			}
	    }
        catch(ClassCastException e)
        {
        	Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
        }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
			return false;
	    }
	    
		//... ... new page
		Intent it = new Intent(myContext, UserPage.class);
		Bundle bundle =new Bundle();
		bundle.putInt("id", userid); 
		it.putExtras(bundle);
		myContext.startActivity(it);
		
		return true;
	}
	
	//... ... operQRCode
	private void OperQRCode()
	{
		// The prefix is compared over at most the code's own length, so a short code such as "abc"
		// is compared in full and falls through to the dialog.
		String url = Func.myQRCode;
		String[] strArr;
		int idShow = 0;
		int webLength = "http://app.example".length();
		if(webLength >= url.length()) webLength = url.length();
		if(url.substring(0, webLength).equalsIgnoreCase("http://app.example"))
		{
	        strArr = url.split("idshow=", 2);
	        // Only the id's digits count: "...idshow=12&from=qr" opens show 12.
	        if(strArr.length == 2 && strArr[1].matches("(?s)\\d+.*"))
	        	idShow = Integer.valueOf(strArr[1].split("\\D", 2)[0]);
	        
	        // A code with no digits after idshow= leaves idShow at 0 and opens nothing.
	        if(idShow > 0)
	        {
	        	myUrlShowID = idShow;
				Intent it = new Intent(this, Item.class);
				Bundle bundle =new Bundle();
				bundle.putInt("showid", myUrlShowID);
				it.putExtras(bundle);
				startActivity(it);
	        }
		}
		else
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("识别结果");
			dialog.setMessage(url);
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	            }
	        });
			
			// Web addresses open as they are; any other text is URL-encoded (a space becomes +)
			// and put into a search URL that the positive button opens.
			if(url.startsWith("http://") || url.startsWith("https://"))
			{
				myUrlCode = url;
				dialog.setPositiveButton("查看", new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(myUrlCode);
						intent.setData(content_url);
						startActivity(intent);
		            }
		        });
			}
			else
			{
				//... ... not a url, search it
				myUrlCode = URLEncoder.encode(url);
				myUrlCode = "http://www.google.com.hk/#hl=zh-CN&q=" + myUrlCode;
				dialog.setPositiveButton("搜索", new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
						Uri uri = Uri.parse(myUrlCode);       
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
		            }
		        });
			}
			
	        dialog.create().show();
		}
	}
	
	//... ... refresh all info
	public boolean RefreshAllInfo()
	{
		// Only one poll timer exists at a time: later calls while myTimerInfo is set do nothing,
		// and onDestroy cancels it. Each tick starts a new thread that checks fans, concern
		// topics, recommend topics, replies and mail in that order.
		if(myTimerInfo == null)
		{
			myTimerInfo = new Timer(true); 
			myTimerInfo.schedule(new TimerTask()
			{
				//... ... 10minute
			    public void run()
			    {
				    //...... new thread, to protect main interface
			    	new Thread(new Runnable()  
			    	{
			    		public void run()
			    		{
							try
							{
								boolean bNewDyn = false;
						    	
						    	ArrayList alTemp = new ArrayList();
						    	Cursor curDB;

								//... ... 	Fans
						    	curDB = operDB.Select("select * from fans where idfans=" + myUserInfo.id + " order by time desc  limit 1");
						    	alTemp = myFunc.FmtArrayList_Fans(curDB);
						    	if(curDB != null) curDB.close();
						    	
					        	if(alTemp != null && alTemp.size() > 0)
					        	{
					    			InfoFans fans = (InfoFans)alTemp.get(0);
					    			myRemoteXML.setFansSelectPath("select", 0, myUserInfo.id, 0, 0, fans.time, Func.myToken);
					        	}
								else
								{
					    			myRemoteXML.setFansSelectPath("select", 0, myUserInfo.id, 0, 0, 0, Func.myToken);
								}

					    		alTemp = myRemoteXML.GetFansInfo();
								// New fans set their Func flag and post the matching REFRESH code
								// so the hint is redrawn.
								if(operDB.InsertFansData(alTemp) == true) {Func.bNewFriendFans = true; myHandler.sendEmptyMessage(Const.REFRESH_FRIEND_FANS);}

								//... ... 	concern tab
								if(myFunc.GetShowCons(operDB, myUserInfo.id) == true)
								{
							    	// GetShowCons is called again on every tick, so the concern
							    	// condition follows the user's current shows.
							    	curDB = operDB.Select("select * from topic where (" + Func.myShowCons + " and initial=1) order by timeupdate desc  limit 1");
								}
								else curDB = null;
								alTemp = myFunc.FmtArrayList_Topic(curDB); 
								if(curDB != null) curDB.close();
								
					        	if(alTemp != null && alTemp.size() > 0)
					        	{
					    			InfoTopic newestTopic = (InfoTopic)alTemp.get(0);
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_TV_CONCERN, 
					    					myUserInfo.id, 0, 0, 0, 0, newestTopic.timeupdate, Func.myToken);
					        	}
								else
								{
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_TV_CONCERN, 
					    					myUserInfo.id, 0, 0, 0, 0, 0, Func.myToken);
								}

								//...... download new data
								alTemp = myRemoteXML.GetTopicInfo();
								if(operDB.InsertTopicData(alTemp) == true) 
								{
									Func.bNewTVConcern = true;
									myHandler.sendEmptyMessage(Const.REFRESH_TV_CONCERN);
	
									//...... list still empty, refresh page
									if(Func.curTab == Const.TAB_TV_CONCERN)
									{
										// Only an empty list is reloaded here; a list with rows
										// just gets the hint.
										if(	alInfoConcern == null || alInfoConcern.size() == 0) 
											myHandler.sendEmptyMessage(Const.LOAD_NEW_TV);
									}
								}
								
								//... ... 	recommend tab
								curDB = operDB.Select("select * from topic where initial=1 and " + 
						    			" ((recommend>10) or (reply>10))" + " order by timeupdate desc  limit 1");
								
								alTemp = myFunc.FmtArrayList_Topic(curDB); 
								if(curDB != null) curDB.close();
								
					        	if(alTemp != null && alTemp.size() > 0)
					        	{
					    			InfoTopic newestTopic = (InfoTopic)alTemp.get(0);
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_TV_RECOMMEND, 
					    					0, 0, 0, 0, 0, newestTopic.timeupdate, Func.myToken);
					        	}
								else
								{
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_TV_RECOMMEND, 
					    					0, 0, 0, 0, 0, 0, Func.myToken);
								}

								//...... download new data
								alTemp = myRemoteXML.GetTopicInfo();
								if(operDB.InsertTopicData(alTemp) == true) 
								{
									Func.bNewTVRec = true;
									myHandler.sendEmptyMessage(Const.REFRESH_TV_REC);
	
									//...... list still empty, refresh page
									if(Func.curTab == Const.TAB_TV_RECOMMEND)
									{
										if(	alInfoRec == null || alInfoRec.size() == 0) 
											myHandler.sendEmptyMessage(Const.LOAD_NEW_TV);
									}
								}
								
								//... ... 	dynamic reply
								curDB = operDB.Select("select * from topic where idreplyuser=" + myUserInfo.id + 
										" or (initial=0 and idpub=" + myUserInfo.id + ")" + " order by timeupdate desc  limit 1");
								alTemp = myFunc.FmtArrayList_Topic(curDB); 
								if(curDB != null) curDB.close();
								
					        	if(alTemp != null && alTemp.size() > 0)
					        	{
					    			InfoTopic newestTopic = (InfoTopic)alTemp.get(0);
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_DYN_REPLY, myUserInfo.id, 0, 0, 0, 0, newestTopic.timeupdate, Func.myToken);
					        	}
								else
								{
					    			myRemoteXML.setTopicSelectPath("select", Const.TAB_DYN_REPLY, myUserInfo.id, 0, 0, 0, 0, 0, Func.myToken);
								}

								//...... download new data
								alTemp = myRemoteXML.GetTopicInfo();
								if(operDB.InsertTopicData(alTemp) == true) 
								{
									bNewDyn = true;
									Func.bNewDynReply = true;
									myHandler.sendEmptyMessage(Const.REFRESH_DYN_REPLY);
								}
								
								//... ... 	dynamic mail
								curDB = operDB.Select("select * from mail where idrec=" + myUserInfo.id + " order by time desc  limit 1");
								alTemp = myFunc.FmtArrayList_Mail(curDB); 
								if(curDB != null) curDB.close();
								
					        	if(alTemp != null && alTemp.size() > 0)
					        	{
					    			InfoMail newestMail = (InfoMail)alTemp.get(0);
					    			myRemoteXML.setMailSelectPath("select", myUserInfo.id, 0, 0, newestMail.time, Func.myToken);
					        	}
								else
								{
					    			myRemoteXML.setMailSelectPath("select", myUserInfo.id, 0, 0, 0, Func.myToken);
								}

								//...... download new data
								alTemp = myRemoteXML.GetMailInfo();
								if(operDB.InsertMailData(alTemp) == true) 
								{
									bNewDyn = true;
									Func.bNewDynMail = true;
									myHandler.sendEmptyMessage(Const.REFRESH_DYN_MAIL);
								}
								
								// The voice hint plays only for new replies or mail, and only when
								// map_voice_hint is "1"; new fans and topics stay silent.
								if(bNewDyn == true) 
								{
									SharedPreferences mySettings = ((Activity)myHomeContext).getPreferences(Activity.MODE_PRIVATE);
									Map myMapSetting = mySettings.getAll();
									mySettings.edit();
									if(myMapSetting.get("map_voice_hint").toString().equalsIgnoreCase("1")) 
							    		myVoiceHint.PlaySound();
								}
							}
							catch(IllegalStateException e)
							{
								e.printStackTrace();
							}
							catch(Exception ex)
							{	
								ex.printStackTrace();
							}
			    		}
			    	}).start();
			    }
			}, 0, Const.REFRESH_INFO_TIME);
		}
		
		return true;
	}

	/* ... ... result */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
	    // Picture results are passed to MyInfo only when they succeed; any other request code is
	    // ignored.
	    switch (requestCode) 
	    {  
	    case Const.REQ_CODE_PIC1:
	    case Const.REQ_CONTEXT_PIC1:
		case Const.REQ_CUT_PIC1:
	    	if(resultCode == RESULT_OK)
	    	{
	    		//... ... my info page
	    		myInfo.onActivityResult(requestCode, resultCode, data); 
	    	}
	    	
	    	break;
	    }  
	}
	
	//........................................................................
	class lvButtonListener implements View.OnClickListener
	{
		/**
		 * The row position taken when the row was bound.
		 */
		private int position;
		
		lvButtonListener(int pos)
		{
			position = pos;
		}
		
		/**
		 * A fling also ends in a click on the view under the finger, so that one click is
		 * swallowed and flingState is set back to FLING_CLICK.
		 */
		public void onClick(View v)
		{
			//...... a fling ends here, not a click
			if(flingState != Const.FLING_CLICK)
			{
				flingState = Const.FLING_CLICK;
				return;
			}
			
			// Head, name and author open the user page; show name opens the item; text opens the
			// topic; the voice row plays; the picture opens full screen; the reply box opens
			// NewTopic.
			switch(v.getId())
			{
			case R.id.ImageView_name_topic:
			case R.id.textView_name_topic:
			case R.id.LinearLayout_author_topic:
				Change2User(position);
				break;
				
			case R.id.textView_show_topic:
				Change2Item(position);
				break;
				
			case R.id.textView_text_topic:
				Change2Topic(position);
				break;
				
			case R.id.LinearLayout_voice_topic:
				PlayVoice(position);
				break;
				
			case R.id.ImageView_pic1_topic:
				DispWinPic(position, Const.TYPE_PIC_TOPIC);
				break;
				
			case R.id.LinearLayout_reply_topic:
				DispNewTopic(position);
				break;
				
			default:
				break;
			}
		}
	}
}
