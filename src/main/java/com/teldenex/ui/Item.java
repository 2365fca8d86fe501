/*
 * Displays one show in two tabs: a pull-to-refresh list of its top-level topics, and a description
 * tab with the poster, fan count, follow button and episode summaries. Worker threads read the
 * local database first and post a message code to the handler built in the constructor. They then
 * ask the server for newer rows and store them. The handler runs on the UI thread, copies the
 * worker list into the list the adapter reads, and redraws. Fields such as alInfo, alInfoThread,
 * myCurTab and myItemNum are shared by worker threads, timers and the UI thread, and row taps go
 * through lvButtonListener.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoItem;
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The inherited flingState and InitGestureHandler come from GestureHandler; this class reads
 * flingState in the handler's HANDLE_FLING case and in lvButtonListener.
 */
public class Item extends GestureHandler {
	
	/**
	 * Database helper owned by the application object; every local select, insert, update and
	 * delete in this screen goes through it.
	 */
	private OperDB operDB;

	private Context myContext;
	
	private LayoutInflater myInflater;	
	/**
	 * alInfo is the list the adapter and row handlers read on the UI thread; alInfoThread is
	 * filled by worker threads (topics on the list tab, items on the description tab); alInfoBasic
	 * receives the show rows read in RefreshShow.
	 */
	private ArrayList alInfo, alInfoThread, alInfoBasic;
	private InfoItem myItemInfo;
	private InfoUser myUserInfo;
	private InfoShow myShowInfo;
	private InfoFans myFansInfo;
	/**
	 * Never read or written in this class.
	 */
	private InfoItem myItemAll[];
	/**
	 * myCurPageTopic is the zero-based page index used by LoadMore; myNewRecords is the row count
	 * of the last local page read, and the handler compares it with Const.NUMPERPAGE to decide on
	 * the footer.
	 */
	private int myCurPageTopic = 0, myNewRecords;
	private String TAG = "item";
	private IconicAdapter myAdapter;
	/**
	 * Position of the row whose voice is playing, or -1 when none is; DispTopic animates only that
	 * row's speaker icon.
	 */
	private int myItemNum = -1;
	/**
	 * Animation frame 0..3 for the playing row's speaker icon, advanced by the voice timer.
	 */
	private int myVoicePicNum = 0;
	/**
	 * myTimerVoice steps the icon animation; myKillTimer fires once when the clip length has
	 * elapsed. StopRecPicTimer cancels both.
	 */
	private Timer myTimerVoice, myKillTimer;
	private Drawable myVoiceDr;
	private int myPicSize = 0;
	
	private TouchImageView myBigImageView;
	/**
	 * Arguments of the last DispWinPic call, kept so the LOAD_UPDATE_WINPIC message can repeat the
	 * call once the picture is downloaded.
	 */
	private int myWinPicPosition, mywinPicType;
	private ProgressBar myWinProgress;
	private String myPicPath = "";
	private String myLocalDir = "";
	
	/**
	 * Row whose voice clip was requested; the LOAD_UPDATE_VOICE message replays it after the
	 * download.
	 */
	private int myVoicePosition;
	
	private RelativeLayout myFooterView;
	private ProgressBar myProgressBar;
	
	/**
	 * Either Const.TAB_ITEM_TOPIC or Const.TAB_ITEM_DESC; the adapter, DispBasicInfo, the handler
	 * and LoadMore all branch on it.
	 */
	private int myCurTab;
	
	private HttpGetPost myHttp;
	private RemoteXML myRemoteXML;	
	
	/**
	 * myShowID comes from the launching intent; myItemID stays 0 in this class and is passed on to
	 * topic queries and the new-topic screen.
	 */
	public int myShowID = 0, myItemID = 0;
	private Handler myHandler;
	private Func myFunc;
	private NetUtil myNetUtil;
	private RTPullListView myPullListView;
	private LinearLayout myMainLayoutLinear, myItemDescLayout, mySubLayout;
	private ScrollView myMainLayoutScroll;
	private RelativeLayout myHeaderLayout;
	private LinearLayout myTitleLayoutLinear;
	
    /**
     * Guards against adding the footer view to the list twice.
     */
    private boolean myFootViewSet;       
    /**
     * Set when the last server fetch stored new topics; the resulting LOAD_NEW_TOPIC reload sees
     * it and skips both the refresh animation and a second server fetch, which stops a reload
     * loop.
     */
    private boolean myNewTopic = false;
 
 	/**
 	 * Same role as myNewTopic for show items: set after a server fetch stores new items, so the
 	 * LOAD_NEW_ITEM reload reads only the database once and clears it.
 	 */
 	private boolean bNewItem = false;
 	private boolean bNewShow = false;
 	
	public Item() {
		// Every UI change requested by worker threads and timers arrives here as a message code,
		// so views are touched only on the main thread.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Const.LOAD_SUCCESS:
					DispBasicInfo();
					break;					
				case Const.LOAD_MORE_SUCCESS:
					try {
						// A deep copy is taken, so later changes made by a worker to alInfoThread
						// do not alter the list the adapter is drawing.
						alInfo = Func.deepCopy(alInfoThread);
						if (alInfo == null)
							alInfo = new ArrayList();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The list is hidden around notifyDataSetChanged and then shown again, so rows
					// are redrawn against the new alInfo in one pass.
					myPullListView.setVisibility(View.INVISIBLE);
					myAdapter.notifyDataSetChanged();
					myPullListView.setVisibility(View.VISIBLE);
		
					myProgressBar.setVisibility(View.GONE);
			
	                // The load-more footer is added back only when the page read was full, for
	                // example when myNewRecords equals Const.NUMPERPAGE; a shorter page means the
	                // local store has nothing further to page into.
	                if (myNewRecords >= Const.NUMPERPAGE && myFootViewSet == false) {
						myPullListView.addFooterView(myFooterView);
		                myFootViewSet = true;
	                }					
					break;				
				case Const.LOAD_NEW_INFO:
					try {
						alInfo = Func.deepCopy(alInfoThread);
						if (alInfo == null)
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
		
	                if (myNewRecords >= Const.NUMPERPAGE && myFootViewSet == false) {
						myPullListView.addFooterView(myFooterView);
		                myFootViewSet = true;
	                }
					break;
				case Const.LOAD_UPDATE_PIC:
					// The picture download that sent this may belong to the description poster or
					// to a list row; the current tab decides which view to redraw.
					if (myCurTab == Const.TAB_ITEM_DESC)
						DispBasicInfo();
					else
						myAdapter.notifyDataSetChanged();
					break;
				case Const.LOAD_UPDATE_WINPIC:
					DispWinPic(myWinPicPosition, mywinPicType);
					break;
				case Const.SEND_FAIL:
					Toast.makeText(myContext, "已经添加关注，无需重复操作", Toast.LENGTH_SHORT).show();	
					break;
				// Code 20 is sent by AddFav when every attempt returned no reply.
				case 20:
					Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();	
					break;
				case Const.FAIL_LOCKED:
					Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();	
					break;
				// No code in this class sends 25.
				case 25:
					Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();	
					break;
				case Const.PLAY_VOICE_PIC_START:
					myPullListView.setVisibility(View.INVISIBLE);
					myAdapter.notifyDataSetChanged();
					myPullListView.setVisibility(View.VISIBLE);
					break;
				case Const.PLAY_VOICE_PIC_STOP:
					// Sent by the kill timer when the clip length has passed; it stops the
					// animation and clears the playing row.
					StopRecPicTimer();
					myItemNum = -1;
					break;				
				case Const.LOAD_NEW_TOPIC:
					// New topics replace the list only when the user is on the topic tab and the
					// list is empty or scrolled to the top; otherwise a hint is shown, so the
					// reading position is not lost.
					if (myCurTab == Const.TAB_ITEM_TOPIC && (alInfo == null || alInfo.size() == 0 || myPullListView.getFirstVisiblePosition() == 0))
						InitPageViewList();
					else
						Func.InitNewItemTopicHint(mySubLayout, true, false, false);
					break;					
				case Const.LOAD_UPDATE_VOICE:
					PlayVoice(myVoicePosition);
					break;					
				case Const.LOAD_NEW_ITEM:
					RefreshItem();
					break;
				case Const.HIDE_REFRESH_HINT:
					myPullListView.onRefreshComplete();
					break;
				case Const.HANDLE_FLING:
					// A left fling moves from topics to the description. Any other fling moves
					// from the description back to topics, or closes the screen from the topics
					// tab.
					if (flingState == Const.FLING_LEFT) {
						if (myCurTab == Const.TAB_ITEM_TOPIC)
							InitPageViewDesc();	
					} else if (myCurTab == Const.TAB_ITEM_DESC)
						InitPageViewList();
					else if (myCurTab == Const.TAB_ITEM_TOPIC)
						finish();
					break;					
				case Const.LOAD_NEW_SHOW:
					RefreshShow();
					break;						
				default:
					break;
				}
			}
		};
	}

	/**
	 * The extras must contain "showid"; bundle is read without a null check, so launching without
	 * extras fails here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);

		// Passes the handler to the gesture base class; the handler's HANDLE_FLING case then reads
		// the inherited flingState.
		InitGestureHandler(myHandler);
		
		myFunc = new Func();
		myFunc.InitFunc(this);
		
		myRemoteXML = new RemoteXML();
		myHttp = new HttpGetPost();
		myNetUtil = new NetUtil();
		
		// The application object is cast to its concrete class to reach the shared database helper
		// and, below, the signed-in user.
		operDB = ((LocationBaidu) getApplication()).operDB;
		
		Bundle bundle = this.getIntent().getExtras();
		myItemID = 0;
		myShowID = bundle.getInt("showid");

		myInflater = getLayoutInflater();
		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout) findViewById(R.id.LinearLayout_main_home2);
		myContext = this;

		myUserInfo = ((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo;
		
		// Builds the topic tab, which also starts the show and topic loads.
		InitPageViewList();		
	}

	/**
	 * Stopping the timers here keeps them from posting animation messages after the screen is
	 * gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		StopRecPicTimer();
	}

	/**
	 * Leaving the screen stops playback and clears the playing row, so the row is not animated on
	 * return.
	 */
	protected void onPause() {
		super.onPause();
		StopRecPicTimer();
		myItemNum = -1;
	}
	
	/**
	 * Back first closes an open full-screen picture, and only otherwise lets the activity handle
	 * the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (Func.myWinPicDisp == true) {
				Func.myWinPicDisp = false;
				myBigImageView.clearMatrix();
				myBigImageView.setVisibility(View.INVISIBLE);
				myWinProgress.setVisibility(View.INVISIBLE);
				bRet = true;
			} else
				bRet = super.onKeyDown(keyCode, event);
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}
		
	/**
	 * Rebuilds the topic tab from scratch: it stops any voice, replaces all three lists and the
	 * adapter, inflates the sub-title bar and the pull list, wires the header and footer, and then
	 * starts RefreshShow and RefreshTopic. It is called on create, on tab taps, on fling and when
	 * new topics arrive.
	 */
	public void InitPageViewList() {
		if (Func.myVoice != null) {
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		
		myItemNum = -1;
		myCurTab = Const.TAB_ITEM_TOPIC;
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		alInfo = new ArrayList();
		alInfoBasic = new ArrayList();
		alInfoThread = new ArrayList();
		// The adapter counts and reads through the alInfo field, not through this constructor
		// argument, so assigning a new list to alInfo later still reaches it.
		myAdapter = new IconicAdapter(this, alInfo);
		
		myItemInfo = new InfoItem();

		// 子标题
		mySubLayout = (LinearLayout) myInflater.inflate(R.layout.subtitle, null).findViewById(R.id.LinearLayout_sub);
		myMainLayoutLinear.addView(mySubLayout);
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
		myPullListView.setDividerHeight(0);
		myPullListView.setAdapter(myAdapter);

		// 标题+内容
		TextView newPubTV = (TextView) myHeaderLayout.findViewById(R.id.textView_confirm_home2);
		newPubTV.setText("发布");
		newPubTV.setVisibility(View.VISIBLE);
		// The publish button offers the topic kinds from Const.TOPIC_ITEMS; the chosen index 0 to
		// 4 maps to a topic subtype for the NewTopic screen, and this screen finishes after
		// starting it.
		newPubTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String[] items = Const.TOPIC_ITEMS;
				ListAdapter itemlist = new ArrayAdapter<String>(myContext, android.R.layout.select_dialog_item, items);
		        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		        builder.setTitle("请选择话题类型");
		        
		        builder.setAdapter(itemlist, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
						Intent it = new Intent(Item.this, NewTopic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("idshow", myShowID);
						bundle.putInt("iditem", myItemID);
						bundle.putInt("type", Const.TYPE_NEW_TOPIC);
						bundle.putString("backtype", "item");
						
						if (item == 0)
							bundle.putInt("typenew", Const.TYPE_NEW_TOPIC_CRITIC);						
						else if (item == 1)
							bundle.putInt("typenew", Const.TYPE_NEW_TOPIC_WRITE);
						else if (item == 2)
							bundle.putInt("typenew", Const.TYPE_NEW_TOPIC_GUIDE);						
						else if (item == 3)
							bundle.putInt("typenew", Const.TYPE_NEW_TOPIC_VOICE);
						else if (item == 4)
							bundle.putInt("typenew", Const.TYPE_NEW_TOPIC_DETECT);
						
						it.putExtras(bundle);
						startActivity(it);
						finish();
		            }
		        });
		        
		        AlertDialog dialog = builder.create();
		        dialog.show();
			}
		});
				
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 子标题
		TextView sub1TV = (TextView) mySubLayout.findViewById(R.id.TextView_title1_sub);
		TextView sub2TV = (TextView) mySubLayout.findViewById(R.id.TextView_title2_sub);
		sub1TV.setText("热门话题");
		sub2TV.setText("节目简介");

		TextView subLine1TV = (TextView) mySubLayout.findViewById(R.id.textView_line1_sub);
		TextView subLine2TV = (TextView) mySubLayout.findViewById(R.id.TextView_line2_sub);		
		// The underline marks the active tab: the first line is shown for topics, the second for
		// the description.
		subLine1TV.setVisibility(View.VISIBLE);
		subLine2TV.setVisibility(View.INVISIBLE);
		
		LinearLayout sub1Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_1_sub);
		LinearLayout sub2Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_2_sub);
		LinearLayout sub3Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_3_sub);
		sub3Layout.setVisibility(View.GONE);

		sub1Layout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				InitPageViewList();
			}
		});			
		sub2Layout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				InitPageViewDesc();
			}
		});
						
	    myBigImageView = (TouchImageView) findViewById(R.id.imageView_winpic_home2);
	    myWinProgress = (ProgressBar) findViewById(R.id.progressBar_winpic_home2);
		myBigImageView.setVisibility(View.INVISIBLE);
		myWinProgress.setVisibility(View.INVISIBLE);
		
		// Show details and the follow state load in parallel with the topic list.
		RefreshShow();
		
	 	// A new pull list has no footer yet, so the flag is reset before adding the footer.
	 	myFootViewSet = false;
        View view = myInflater.inflate(R.layout.list_footview, null);
        myFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
        myProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);

        if (myFootViewSet == false) {
			myPullListView.addFooterView(myFooterView);
            myFootViewSet = true;
        }		
 	
        myFooterView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
        		LoadMore();
            }
        });	
        
        // Pull-to-refresh hides the new-topic hint and reloads page 0 from the database and
        // server.
        myPullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			public void onRefresh() {
				Func.InitNewItemTopicHint(mySubLayout, false, false, false);
				
				myPullListView.clickToRefresh();					
				RefreshTopic();				
			}
		});
        
		myPullListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list position is shifted down by one and clamped at 0, so positions 0 and 1
				// both open the first topic.
				Change2Topic(Math.max(0, arg2-1));
			}
		});		
        
        // After a LOAD_NEW_TOPIC reload, myNewTopic is still true, so the refresh animation is
        // skipped here and RefreshTopic skips its server fetch.
        if (myNewTopic == false)
        	myPullListView.clickToRefresh();
  
		RefreshTopic();				
	}

	 /**
	  * Worker thread that loads the follow record and the show, each from the database and then
	  * from the server. It sends LOAD_SUCCESS exactly once, whether or not the server answered.
	  */
	 private void RefreshShow() {
			new Thread(new Runnable() {
				public void run() {
					// Only a row with type 10 linking this user as fan to this show counts as
					// following.
					Cursor curDB = operDB.Select("select * from fans where idfans=" + myUserInfo.id + " and ididol=" + myShowID + " and type=10 limit 1");
					ArrayList alTemp = myFunc.FmtArrayList_Fans(curDB);
					myFansInfo = null;
					if (alTemp != null && alTemp.size() > 0) {
						myFansInfo = (InfoFans) alTemp.get(0);
					} else {	
						myRemoteXML.setFansSelectPath("select", myShowID, myUserInfo.id, Const.TYPE_USER_SHOW, 0, 0, Func.myToken);
						alTemp = myRemoteXML.GetFansInfo();	
						
						// myFansInfo is taken from the server reply only when the insert reports a
						// new row; otherwise it stays null and the button offers to follow.
						boolean bNew = operDB.InsertFansData(alTemp);
						if (bNew)
							myFansInfo = (InfoFans) alTemp.get(0);
					}					
					
					if (curDB != null) 
						curDB.close();
					
					// The cached show is used first, so DispBasicInfo has data if the server gives
					// nothing back.
					curDB = operDB.Select("select * from show where id=" + myShowID);
					alInfoBasic = myFunc.FmtArrayList_Show(curDB);

					myShowInfo = new InfoShow();
					if (alInfoBasic != null && alInfoBasic.size() > 0)
						myShowInfo = (InfoShow) alInfoBasic.get(0);
					
					if (curDB != null) 
						curDB.close();						

					boolean bDispBasicInfo = false;
					myRemoteXML.setShowSelectPath("select", myShowID, 0, "", 0, Func.myToken);
					alTemp = myRemoteXML.GetShowInfo();
					if (alTemp != null && alTemp.size() > 0) {
						myShowInfo = (InfoShow) alTemp.get(0);
						
						// When the insert does not report a new row, the existing row is updated
						// with the server copy.
						boolean bNew = operDB.InsertShowData(alTemp);
						if (!bNew)
							operDB.UpdateShowData(myShowInfo);		
							
						myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);
						bDispBasicInfo = true;
					}

					if (!bDispBasicInfo)
						myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);
				}
			}).start();    	
	 }
	 /**
	  * Worker thread that reads the show's active items, newest number first, into alInfoThread
	  * and posts LOAD_SUCCESS to draw the description. It then fetches the latest item from the
	  * server. A newly stored item sets bNewItem and posts LOAD_NEW_ITEM; that rerun reads only
	  * the database and clears the flag.
	  */
	 private void RefreshItem() {
		new Thread(new Runnable() {
			public void run() {
				Cursor curDB = operDB.Select("select * from item where status=0 and idshow=" + myShowID + " order by number desc ");
				alInfoThread = myFunc.FmtArrayList_Item(curDB);
				if (curDB != null) 
					curDB.close();
				
				myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);

				if (bNewItem)
					bNewItem = false;
				else {
					myRemoteXML.setItemSelectPath("select", myShowID, 0, 0, Func.myToken);
					ArrayList alTemp = myRemoteXML.GetItemInfo();
					if (alTemp != null && alTemp.size() > 0) {
						InfoItem itemInfo = (InfoItem) alTemp.get(0);
						
						boolean bNew = operDB.InsertItemData(alTemp);
						if (!bNew)
							operDB.UpdateItemData(itemInfo);
						else
							bNewItem = bNew;
						
						myHandler.sendEmptyMessage(Const.LOAD_NEW_ITEM);
					}					
				}					
			}
		}).start();    	        	
	}
		 
	/**
	 * Worker thread that reloads page 0 of top-level topics (initial=1), newest update first and
	 * at most 40 rows, and posts LOAD_NEW_INFO. Unless myNewTopic is set, it asks the server for
	 * topics newer than the first row's timeupdate, or from 0 when the list is empty. It stores
	 * them, and posts LOAD_NEW_TOPIC when they are new.
	 */
	public void RefreshTopic() {
	    new Thread(new Runnable() {
			public void run() {
				ArrayList alTemp;
				myCurPageTopic = 0;
				myNewRecords = 0;
				
				// The page index was just reset, so the offset here is always 0.
				int offset = myCurPageTopic * Const.NUMPERPAGE;
				Cursor curDB = operDB.Select("select * from topic where ((idshow=" + myShowID + ") and initial=1) order by timeupdate desc  limit 40 offset " + offset);
				alInfoThread = myFunc.FmtArrayList_Topic(curDB);
				if (alInfoThread != null)
					myNewRecords = alInfoThread.size();		
				if (curDB != null) 
					curDB.close();		
				
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
				
				if (myNewTopic)
					myNewTopic = false;
				else {
					if (alInfoThread != null && alInfoThread.size() > 0) {
						// Rows are ordered by timeupdate descending, so index 0 carries the newest
						// time known locally.
						InfoTopic topic = (InfoTopic) alInfoThread.get(0);
						myRemoteXML.setTopicSelectPath("select", Const.TAB_ITEM_TOPIC, 0, 0, myItemID, myShowID, 0, topic.timeupdate, Func.myToken);
					} else
						myRemoteXML.setTopicSelectPath("select", Const.TAB_ITEM_TOPIC, 0, 0, myItemID, myShowID, 0, 0, Func.myToken);
					
					alTemp = myRemoteXML.GetTopicInfo();

					boolean bNew = operDB.InsertTopicData(alTemp);	
					myNewTopic = bNew;
					if (bNew)
						myHandler.sendEmptyMessage(Const.LOAD_NEW_TOPIC);
				}
				
				// Sent on every path, so the pull-to-refresh header is always closed.
				myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
			}
		}).start();
	}

	/**
	 * Shows the footer spinner and loads the next local page on a worker thread. For page 2 the
	 * offset is 2 * Const.NUMPERPAGE and at most 40 rows are returned. The next page is appended
	 * to a deep copy of alInfo in alInfoThread, and the handler swaps that copy in on
	 * LOAD_MORE_SUCCESS.
	 */
	private void LoadMore() {
		myProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
				public void run() {	
					myNewRecords = 0;		
					
					if (myCurTab == Const.TAB_ITEM_TOPIC) {
						myCurPageTopic++;
						int offset = myCurPageTopic * Const.NUMPERPAGE;
						Cursor curDB = operDB.Select("select * from topic where ((idshow=" + myShowID + ") and initial=1) order by timeupdate desc  limit 40 offset " + offset);
						ArrayList listTemp = myFunc.FmtArrayList_Topic(curDB);
						if (listTemp != null)
							myNewRecords = listTemp.size();		
						if (curDB != null) 
							curDB.close();							
						
						try {
							alInfoThread = Func.deepCopy(alInfo);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// An empty page puts the page counter back, so the next tap asks for the
						// same page again.
						if (listTemp.size() > 0)
							alInfoThread.addAll(listTemp);		
						else
							myCurPageTopic--;
					}
					
					myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);
					
					
					// The server is asked for topics older than the last row's timeupdate (flag
					// 1). They are only stored in the database, where a later LoadMore page reads
					// them; no redraw message is sent.
					if (myCurTab == Const.TAB_ITEM_TOPIC && alInfoThread != null && alInfoThread.size() > 0) {
						InfoTopic topic = (InfoTopic) alInfoThread.get(alInfoThread.size()-1);
						myRemoteXML.setTopicSelectPath("select", Const.TAB_ITEM_TOPIC, 0, 0, myItemID, myShowID, 1, topic.timeupdate, Func.myToken);
						ArrayList alTemp = myRemoteXML.GetTopicInfo();	
					
						operDB.InsertTopicData(alTemp);	
					}					
				}			
		}).start();
	}
		
	/**
	 * Switches to the description tab: it clears both containers and the lists, inflates the
	 * sub-title bar and the show description into the scroll view, and calls RefreshItem.
	 * RefreshItem's LOAD_SUCCESS then calls DispBasicInfo to fill the views.
	 */
	public void InitPageViewDesc() {
		myCurTab = Const.TAB_ITEM_DESC;
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		alInfo = new ArrayList();
		alInfoBasic = new ArrayList();
		alInfoThread = new ArrayList();
		
		myPullListView.invalidate();

		// 子标题
		mySubLayout = (LinearLayout) myInflater.inflate(R.layout.subtitle, null).findViewById(R.id.LinearLayout_sub);
		myMainLayoutLinear.addView(mySubLayout);
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		myItemDescLayout = (LinearLayout) myInflater.inflate(R.layout.showdesc, null).findViewById(R.id.LinearLayout_showdesc);
		myMainLayoutScroll.addView(myItemDescLayout, lp_ViewList);

		// 标题+内容
		TextView newPubTV = (TextView) myHeaderLayout.findViewById(R.id.textView_confirm_home2);
		newPubTV.setText("发布");
		newPubTV.setVisibility(View.VISIBLE);
		
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 子标题
		TextView sub1TV = (TextView) mySubLayout.findViewById(R.id.TextView_title1_sub);
		TextView sub2TV = (TextView) mySubLayout.findViewById(R.id.TextView_title2_sub);
		sub1TV.setText("热门话题");
		sub2TV.setText("节目简介");

		TextView subLine1TV = (TextView) mySubLayout.findViewById(R.id.textView_line1_sub);
		TextView subLine2TV = (TextView) mySubLayout.findViewById(R.id.TextView_line2_sub);		
		subLine1TV.setVisibility(View.INVISIBLE);
		subLine2TV.setVisibility(View.VISIBLE);

		LinearLayout sub1Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_1_sub);
		LinearLayout sub2Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_2_sub);
		LinearLayout sub3Layout = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_3_sub);
		sub3Layout.setVisibility(View.GONE);

		sub1Layout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				InitPageViewList();
			}
		});			
		sub2Layout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				InitPageViewDesc();
			}
		});

		RefreshItem();
	}
	/**
	 * Does nothing until a show with a non-zero id is loaded. It always sets the header title; on
	 * the description tab it also fills the poster, the labels, the follow button, the fan count
	 * and the episode summary built from the items in alInfoThread.
	 */
	public void DispBasicInfo() {
		if (myShowInfo == null || myShowInfo.id == 0)
			return;

		TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setText(myShowInfo.name);
		
		if (myCurTab == Const.TAB_ITEM_DESC) {
			ImageView showPicIV = (ImageView) myItemDescLayout.findViewById(R.id.ImageView_pic_show);
			TextView guideTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_guide_show);
			TextView roleTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_role_show);
			TextView typeTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_type_show);
			Button favBtn = (Button) myItemDescLayout.findViewById(R.id.button_addfav_show);
			Button fansBtn = (Button) myItemDescLayout.findViewById(R.id.button_fans_show);
			TextView detailTV = (TextView) myItemDescLayout.findViewById(R.id.textView_detail_show);
			
			// The user counts as following when the loaded follow record names this user as the
			// fan; the click handler checks the same condition, so the button text and its action
			// agree.
			if (myFansInfo != null && myFansInfo.idfans == myUserInfo.id)
				favBtn.setText("取消关注");
			else
				favBtn.setText("添加关注");
			
			favBtn.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					if (myFansInfo != null && myFansInfo.idfans == myUserInfo.id)
						DelFav();			
					else
						AddFav();				
				}
			});		
						
			fansBtn.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					Change2UserFans();
				}
			});		
			
			InfoShow showInfo = myShowInfo;

			// A non-zero typecode relabels the three fields and, below, also makes each item's
			// number be read as a date.
			if (showInfo.typecode != 0) {
				TextView guidehintTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_guidehint_show);
				TextView rolehintTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_rolehint_show);
				TextView typehintTV = (TextView) myItemDescLayout.findViewById(R.id.TextView_typehint_show);
				guidehintTV.setText("频道：");
				rolehintTV.setText("主持：");
				typehintTV.setText("类别：");
			}
			
			titleTV.setText(showInfo.name);
			guideTV.setText(showInfo.guide);
			roleTV.setText(showInfo.role);
			typeTV.setText(showInfo.type);
			String numStr = String.valueOf(showInfo.numberfans);
			// Counts above 10000 are shown in units of 10000 with integer division: 25000 gives
			// "2万", while exactly 10000 is still shown as "10000".
			if (showInfo.numberfans > 10000)
				numStr = String.valueOf(showInfo.numberfans/10000) + "万";

			fansBtn.setText("粉丝：" + numStr);			
			
			BitMapUtil bmu = new BitMapUtil();
			
			Bitmap bm;
			if (showInfo != null && showInfo.posterbig != null && showInfo.posterbig.length() > 4) {
				// The code passed is LOAD_UPDATE_PIC, whose handler case calls this method again;
				// a null bitmap leaves the view as it is until then.
				bm = bmu.GetBitmapOrDownload(showInfo.posterbig, Const.myPicDir, Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_PIC, true);
				if (bm != null)
					showPicIV.setImageBitmap(bm);
			}
						
			String itemDesc = "";

			if (alInfoThread != null && alInfoThread.size() > 0) {
				for (int i = 0; i < alInfoThread.size(); i++) {
					InfoItem itemInfo = (InfoItem) alInfoThread.get(i);
					
					// Items with number 0 or an abstract shorter than 3 characters are left out of
					// the summary.
					if (itemInfo.number != 0 && itemInfo.abstr.length() >= 3) {
						if (showInfo.typecode != 0) {
							// number holds a timestamp in seconds for this kind of show
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							// The seconds are widened to long before multiplying by 1000, so large
							// values do not overflow int.
							long timeL = (long) itemInfo.number * 1000;
							String strDate = format.format(timeL);
							
							itemDesc += strDate;
							itemDesc += "\r\n";		
						} else {
							// For other shows the number is an episode index: 12 becomes "第12集"
							// followed by a line break.
							itemDesc += "第";
							itemDesc += itemInfo.number;
							itemDesc += "集";
							itemDesc += "\r\n";					
						}
						
						itemDesc += itemInfo.abstr;
						itemDesc += "\r\n";		
						itemDesc += "\r\n";	
					}		
				}	
				
				detailTV.setText(itemDesc);
			}
		}		
	}
	
	/**
	 * Updates the button and the fan count at once, before the server answers, then posts an
	 * insert of the follow record on a worker thread. The reply decides the follow-up message. On
	 * success the LOAD_NEW_SHOW message reruns RefreshShow, which reloads the follow state and the
	 * count.
	 */
	private void AddFav() {
		Button favBtn = (Button) myItemDescLayout.findViewById(R.id.button_addfav_show);
		Button fansBtn = (Button) myItemDescLayout.findViewById(R.id.button_fans_show);
		favBtn.setText("取消关注");		
		// The displayed count is the old count plus one, except above 10000, where the old count
		// in units of 10000 is shown unchanged.
		String numStr = String.valueOf(myShowInfo.numberfans+1);
		if (myShowInfo.numberfans > 10000)
			numStr = String.valueOf(myShowInfo.numberfans/10000) + "万";

		fansBtn.setText("粉丝：" + numStr);
		
		Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();	

		new Thread(new Runnable() {
			public void run() {	
				if (myShowInfo != null) {
					Date date = new Date();
					// Seconds since the epoch, the same unit as the other time fields sent to the
					// server.
					int time = (int) (date.getTime() / 1000);
	
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "insert"));
					params.add(new BasicNameValuePair("mytoken", Func.myToken));
					params.add(new BasicNameValuePair("type", Integer.toString(Const.TYPE_USER_SHOW)));
					params.add(new BasicNameValuePair("ididol", Integer.toString(myShowInfo.id)));
					params.add(new BasicNameValuePair("nameidol", myShowInfo.name));
					params.add(new BasicNameValuePair("picidol", myShowInfo.poster));
					params.add(new BasicNameValuePair("picidolbig", myShowInfo.posterbig));
					params.add(new BasicNameValuePair("idfans", Integer.toString(myUserInfo.id)));
					params.add(new BasicNameValuePair("namefans", myUserInfo.nickname));
					params.add(new BasicNameValuePair("picfans", myUserInfo.pichead));
					params.add(new BasicNameValuePair("picfansbig", myUserInfo.picheadbig));
					params.add(new BasicNameValuePair("time", Integer.toString(time)));
					params.add(new BasicNameValuePair("status", Integer.toString(0)));
	
					String strRet = null;
					// The post is repeated up to Const.RESEND_TIMES times and stops at the first
					// non-empty reply.
					for (int i = 0; i < Const.RESEND_TIMES; i++) {
						strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, params);
						if (strRet != null && strRet.length() > 0)
							break;
					}
					
					// "success" reloads the show, "locked" reports a locked account, any other reply shows
					// the already-following toast, and no reply the failure toast.
					if (strRet != null && strRet.startsWith("success")) {
						myHandler.sendEmptyMessage(Const.LOAD_NEW_SHOW);
					} else if (strRet != null && strRet.startsWith("locked"))
						myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
					else if (strRet != null && strRet.length() > 0)
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					else
						myHandler.sendEmptyMessage(20);
				}
			}
		}).start();
	}
	/**
	 * Updates the button and count at once, removes the local follow row, then posts the delete to
	 * the server on the shared Func.myThread. It returns true as soon as the thread is started,
	 * not when the server has answered. It relies on myFansInfo being set, since its ids go into
	 * both the query and the request.
	 */
	public boolean DelFav() {
		Button favBtn = (Button) myItemDescLayout.findViewById(R.id.button_addfav_show);
		Button fansBtn = (Button) myItemDescLayout.findViewById(R.id.button_fans_show);
		favBtn.setText("添加关注");		
		
		String numStr = String.valueOf(myShowInfo.numberfans-1);
		if (myShowInfo.numberfans > 10000)
			numStr = String.valueOf(myShowInfo.numberfans/10000) + "万";

		fansBtn.setText("粉丝：" + numStr);
		
		Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();	

		// Func.KillThread runs before a new thread is assigned to the static Func.myThread slot
		// that this method shares with other code using that slot.
		Func.KillThread();
		Func.myThread = new Thread(new Runnable() {
			public void run() {		
				String query = "delete from fans where ( type =10 and idfans=" + myUserInfo.id + " and ididol=" + myFansInfo.ididol + ")";
				operDB.DeleteData(query);					
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "delete"));
				params.add(new BasicNameValuePair("mytoken", Func.myToken));
				params.add(new BasicNameValuePair("ididol", Integer.toString(myFansInfo.ididol)));
				params.add(new BasicNameValuePair("idfans", Integer.toString(myFansInfo.idfans)));
				params.add(new BasicNameValuePair("type", Integer.toString(Const.TYPE_USER_SHOW)));
				// Credentials sent are the user's name and password when both are set, otherwise
				// the first non-empty of three stored access tokens, checked in order; if none is
				// set, no credential is added.
				if (!TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd)) {
					params.add(new BasicNameValuePair("name", myUserInfo.name));
					params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));					
				} else if (!TextUtils.isEmpty(WeiboVar.sinaAccessToken))			
					params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));		
				else if (!TextUtils.isEmpty((WeiboVar.qqAccessToken)))
					params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
				else if (!TextUtils.isEmpty((WeiboVar.tencentAccessToken)))			
					params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));

				String strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, params);
				
				// Clearing myFansInfo before LOAD_NEW_SHOW means the button shows the
				// not-following state even when the reload finds no record.
				if (strRet != null && strRet.startsWith("success")) {
					myFansInfo = null;
					myHandler.sendEmptyMessage(Const.LOAD_NEW_SHOW);
				}					
			}
		});		
		Func.myThread.start();

		return true;
	}
	
	/**
	 * List adapter whose size and items come from the alInfo field on the topic tab and are empty
	 * on the description tab; the array given to the super constructor is not what it reads.
	 */
	class IconicAdapter extends ArrayAdapter {
		public IconicAdapter(Context context, ArrayList arrayList) {
			super(Item.this, R.layout.topic2, arrayList.toArray());
		}
		public int getCount() {
			int count = 0;

			if (myCurTab == Const.TAB_ITEM_TOPIC) {
				if (alInfo != null && alInfo.size() > 0)
					count = alInfo.size();
			}
			
			return count;
		}
		public Object getItem(int position) {
			Object obj = null;
			
			if (myCurTab == Const.TAB_ITEM_TOPIC)
				obj = alInfo.get(position);
			
			return obj;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Rows on the topic tab are built by DispTopic; other tabs get an empty placeholder row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		     View row = null;
		     LayoutInflater inflater = getLayoutInflater();
			if (myCurTab == Const.TAB_ITEM_TOPIC) {
			     if (alInfo != null && alInfo.size() > 0)
			    	 row = DispTopic(position, convertView, parent);					
			} else
				row = inflater.inflate(R.layout.nothing, parent, false);
			 
			 return row;
		}	
	}

	/**
	 * Fills one topic row, reusing convertView when given. Every visibility and image is reset to
	 * its default first, because a recycled row may still show another topic's picture, voice or
	 * animation frame. It then binds the author, text, time, reply count, voice length, avatar and
	 * picture.
	 */
	public View DispTopic(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = getLayoutInflater();
		View row = null;
		if (convertView != null)
			row = convertView;
		else
			row = inflater.inflate(R.layout.topic2, parent, false);

		ImageView authorIV = (ImageView) row.findViewById(R.id.ImageView_author_topic2);
		TextView authorTV = (TextView) row.findViewById(R.id.textView_author_topic2);
		TextView titleTV = (TextView) row.findViewById(R.id.textView_title_topic2);
		TextView textTV = (TextView) row.findViewById(R.id.textView_text_topic2);
		LinearLayout voiceLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_voice_topic2);
		TextView voiceTV = (TextView) row.findViewById(R.id.textView_voice_topic2);
		ImageView voiceIV = (ImageView) row.findViewById(R.id.imageView_voice_topic2);	
		ImageView pic1IV = (ImageView) row.findViewById(R.id.ImageView_pic1_topic2);	

		LinearLayout replyLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_reply_topic2);
		TextView timeTV = (TextView) row.findViewById(R.id.textView_time_topic2);
		TextView replyTV = (TextView) row.findViewById(R.id.TextView_reply_topic2);	
		LinearLayout replyBtnLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_replybtn_topic2);
		
		Drawable dr = myContext.getResources().getDrawable(R.drawable.head);		
		authorIV.setImageDrawable(dr);
		
		voiceLayout.setVisibility(View.VISIBLE);
		pic1IV.setVisibility(View.VISIBLE);
		
		dr = myContext.getResources().getDrawable(R.drawable.default_img);		
		pic1IV.setImageDrawable(dr);		
		voiceIV.setImageDrawable(myContext.getResources().getDrawable(R.drawable.volume3));
				
		if (myCurTab == Const.TAB_ITEM_TOPIC) {
			// Positions past the end are clamped to the last row.
			if (position >= alInfo.size())
				position = alInfo.size() - 1;
			
			replyLayout.setVisibility(View.GONE);
			// Each child gets its own listener holding this row's position; lvButtonListener
			// dispatches on the view id.
			authorIV.setOnClickListener(new lvButtonListener(position));
			authorTV.setOnClickListener(new lvButtonListener(position));
			textTV.setOnClickListener(new lvButtonListener(position));
			voiceLayout.setOnClickListener(new lvButtonListener(position));
			pic1IV.setOnClickListener(new lvButtonListener(position));
			replyBtnLayout.setOnClickListener(new lvButtonListener(position));
								
			InfoTopic topic = (InfoTopic) alInfo.get(position);			
			
			String strTime = myFunc.FmtTime(topic.timeupdate);
			
			authorTV.setText(topic.namepub);
			titleTV.setText(topic.titlepub);
			textTV.setText(topic.text);
			
			// The voice block is shown only when there is a positive length and a path longer than
			// 4 characters.
			if (topic.voicelength > 0 && topic.voicepath != null && topic.voicepath.length() > 4)
				voiceTV.setText(String.valueOf(topic.voicelength));
			else
				voiceLayout.setVisibility(View.GONE);
						
			timeTV.setText(strTime);	
			replyTV.setText(String.valueOf(topic.reply));
			
			// Only the row currently playing gets the animation frame picked by myVoicePicNum;
			// other rows keep the default volume3 icon set above.
			if (position == myItemNum && myItemNum >= 0) {
				switch (myVoicePicNum) {
				case 0:
					myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume);		
					break;
				case 1:
					myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume1);		
					break;
				case 2:
					myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume2);		
					break;
				case 3:
					myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume3);		
					break;
					
				default:
					myVoiceDr = myContext.getResources().getDrawable(R.drawable.volume3);		
					break;						
				}				
				voiceIV.setImageDrawable(myVoiceDr);
			}
						
			BitMapUtil bmu = new BitMapUtil();
			Bitmap bm;
			if (topic.picpub != null && topic.picpub.length() > 4) {
				// The first call starts a download if needed, with LOAD_UPDATE_PIC as the redraw
				// code; the bitmap itself is read by the separate getBitmap call and shown in the
				// author avatar.
				bmu.GetBitmapOrDownload(topic.picpub, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);	
				bm = BitMapUtil.getBitmap(topic.picpub, Const.PICDISPHWSMALL, Const.PICDISPHWSMALL);
	
				if (bm != null)
					authorIV.setImageBitmap(bm);
			}

			if (topic.pic != null && topic.pic.length() >= 4) {
				bm = bmu.GetBitmapOrDownload(topic.pic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true);	
				if (bm != null) {
					// keep the shorter side at 105 and scale the other side proportionally
					ViewGroup.LayoutParams para = pic1IV.getLayoutParams();
					int height = bm.getHeight();
					int width = bm.getWidth();
					int newH=Const.TOPIC_PIC_SIZE ,newW=Const.TOPIC_PIC_SIZE ;
					// For a 300x600 image with side size S, height is greater, so newW = S and
					// newH = S*600/300 = 2S; a 600x300 image gives newH = S and newW = 2S.
					if(height>width){
						newH= newW *height/width;
					}else{
						newW= newH *width/height;
					}
					para.height = newH;
					para.width = newW;
					pic1IV.setLayoutParams(para);
					pic1IV.setImageBitmap(bm);			
				}
				else
					pic1IV.setVisibility(View.GONE);					
			} else
				pic1IV.setVisibility(View.GONE);			
		}
		
		return row;
	}

	/**
	 * Opens NewTopic to reply to the topic at this position. A top-level topic (initial 1) is its
	 * own thread head; a reply passes its idtopic as the head id.
	 */
	public void DispNewTopic(int position) {
		InfoTopic topic = new InfoTopic();
		try {
			topic = (InfoTopic) alInfo.get(position);
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}				
		
		Intent it = new Intent(myContext, NewTopic.class);
		Bundle bundle = new Bundle();
		bundle.putInt("idshow", topic.idshow);
		bundle.putInt("iditem", topic.iditem);	
				
		if (topic.initial == 1)
			bundle.putInt("firsttopicid", topic.id);			
		else
			bundle.putInt("firsttopicid", topic.idtopic);

		bundle.putInt("topicid", topic.id);	
		
		bundle.putInt("type", Const.TYPE_REPLY_TOPIC);
		it.putExtras(bundle);
		myContext.startActivity(it);					
	}
	
	/**
	 * Shows the full-size topic picture or reply picture selected by type in the overlay image
	 * view, with a progress bar until the bitmap is ready. It returns false only when the row
	 * cannot be read; a missing or short path returns true without showing anything.
	 */
	public boolean DispWinPic(int position, int type) {
		myWinPicPosition = position;
		mywinPicType = type;
		
		InfoTopic topic = new InfoTopic();
		String picPath = null;
		
		try {
			topic = (InfoTopic) alInfo.get(position);
			
			if (type == Const.TYPE_PIC_TOPIC)
				picPath = topic.picbig;
			else if (type == Const.TYPE_PIC_REPLY)
				picPath = topic.replypicbig;

		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if (picPath != null && picPath.length() > 4) {
			myBigImageView.setImageBitmap(null);
			myBigImageView.setVisibility(View.VISIBLE);
			int color = myContext.getResources().getColor(R.color.gray1);
			myBigImageView.setBackgroundColor(color);
			myWinProgress.setVisibility(View.VISIBLE);
			// While this flag is set, the back key closes the overlay instead of the screen; the
			// overlay's own click handler clears it too.
			Func.myWinPicDisp = true;
			
			BitMapUtil bmu = new BitMapUtil();
			
			Bitmap bm;
			// When the file is not local yet, a download is started with LOAD_UPDATE_WINPIC, and
			// the handler repeats this call with the stored position and type.
			bm = bmu.GetBitmapOrDownload(picPath, Const.myPicDir, Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_WINPIC, false);

			if (bm != null) {
				myBigImageView.setImageBitmap(bm);
				myBigImageView.setMaxZoom(3f);
				myWinProgress.setVisibility(View.INVISIBLE);
			}	

			myBigImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Func.myWinPicDisp = false;
					myBigImageView.clearMatrix();
					v.setVisibility(View.INVISIBLE);
					myWinProgress.setVisibility(View.INVISIBLE);
				}
			});
		}
						
		return true;
	}
	
	/**
	 * Stops any current playback first, so tapping the row that is playing only stops it.
	 * Otherwise it looks up the row's clip, plays it when the file is already local, and starts
	 * the icon animation. When the file is not local, the download posts LOAD_UPDATE_VOICE, and
	 * this method runs again for myVoicePosition.
	 */
	private void PlayVoice(int position) {
		StopRecPicTimer();

		if (myItemNum >= 0 && myItemNum == position)
			myItemNum = -1;		
		else {
			InfoTopic topic = new InfoTopic();
			try {
				topic = (InfoTopic) alInfo.get(position);
				String voicePath = topic.voicepath;
				int voiceLength = topic.voicelength;
				myVoicePosition = position;
				
				// The local file keeps the last path segment, so a path ending in "/clips/a.amr"
				// plays from Const.myVoiceDir + "a.amr".
				String filename = voicePath.substring(voicePath.lastIndexOf("/") + 1);
				String locVoicePath = Const.myVoiceDir + filename;
				
				if (myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE)) {
					Func.myVoice = new Voice(myContext, locVoicePath);
					Func.myVoice.PlaySound();
					myItemNum = position;
					StartPlayPicTimer(position, voiceLength);
				}
					
			} catch (ClassCastException e) {
				Log.e(TAG, "ClassCastException:" + e.getMessage());
				return ;
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}				
		}		
		
		return;
	}

	 /**
	  * Starts a daemon timer that advances the icon frame every Const.REFRESH_VOICEPIC_TIME ms and
	  * asks for a redraw, plus a one-shot timer that sends PLAY_VOICE_PIC_STOP after the clip
	  * length. A 7-second clip stops after 7000 ms.
	  */
	 private void StartPlayPicTimer(int position, int voiceLength) {
		myItemNum = position;

		myTimerVoice = new Timer(true);
		myTimerVoice.schedule(new TimerTask() {
			public void run() {
				myVoicePicNum ++;
				// The frame cycles 1, 2, 3, 0, 1, ..., matching the four drawables in DispTopic.
				if (myVoicePicNum >= 4)
					myVoicePicNum = 0;	
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
			}
		}, 0, Const.REFRESH_VOICEPIC_TIME);		
	    
	    myKillTimer = new Timer();
	    myKillTimer.schedule(new TimerTask() {
			public void run() {
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_STOP);
			}
		}, voiceLength * 1000);				
	}
	 
	/**
	 * Cancels both timers, releases the player held in the static Func.myVoice, and posts a
	 * redraw. It is safe to call repeatedly, since each resource is checked for null first.
	 */
	private void StopRecPicTimer() {
		if (myTimerVoice != null) {
			myTimerVoice.cancel();
			myTimerVoice = null;
		}
		
		if (myKillTimer != null) {
			myKillTimer.cancel();
			myKillTimer = null;
		}
		
		if (Func.myVoice != null) {
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}		
		// redraws the rows, so the one that was playing drops its animation frame
		myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
	}
	
	/**
	 * Opens the Topic screen for the row's topic id; it returns false when the row cannot be read
	 * as a topic.
	 */
	public boolean Change2Topic(int position) {
		int topicid;
		InfoTopic topic = new InfoTopic();

		try {
			topic = (InfoTopic) alInfo.get(position);
			topicid = topic.id;
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		Intent it = new Intent(Item.this, Topic.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("id", topicid);
		it.putExtras(bundle);						
		
		startActivity(it);
		
		return true;
	}
	
	/**
	 * Opens UserPage for the row's publisher id; it returns false when the row cannot be read as a
	 * topic.
	 */
	public boolean Change2User(int position) {
		int id;
		InfoTopic topic = new InfoTopic();

		try {
			topic = (InfoTopic) alInfo.get(position);	
			id = topic.idpub;
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		Intent it = new Intent(Item.this, UserPage.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		it.putExtras(bundle);						
		
		startActivity(it);
		
		return true;
	}
	
	/**
	 * Opens the fan list of this show; it needs myShowInfo to be loaded for the name.
	 */
	private void Change2UserFans() {
		Intent it = new Intent(myContext, UserFans.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", myShowID);
		bundle.putInt("type", Const.TYPE_USER_FANS);
		bundle.putInt("usertype", Const.TYPE_USER_SHOW);
		bundle.putString("name", myShowInfo.name);
		it.putExtras(bundle);	
		myContext.startActivity(it);
	}	
		
	/**
	 * Click handler that remembers the row position and routes by the clicked view's id.
	 */
	class lvButtonListener implements OnClickListener {
		private int position;
		
		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			// A click is acted on only when flingState is already FLING_CLICK; any other state is
			// reset to FLING_CLICK and the click is dropped, so a tap that ends a fling does not
			// also open a page.
			if (flingState != Const.FLING_CLICK)
				flingState = Const.FLING_CLICK;
			else {
				int vid = v.getId();
				switch (vid) {
				case R.id.ImageView_author_topic2:
					Change2User(position);
					break;
				case R.id.textView_author_topic2:
					Change2User(position);
					break;
				case R.id.textView_text_topic2:
					Change2Topic(position);
					break;			
				case R.id.LinearLayout_voice_topic2:
					PlayVoice(position);
					break;
				case R.id.ImageView_pic1_topic2:
					DispWinPic(position, Const.TYPE_PIC_TOPIC);
					break;					
				case R.id.ImageView_replypic_topic2:
					DispWinPic(position, Const.TYPE_PIC_REPLY);
					break;					
				case R.id.LinearLayout_replybtn_topic2:
					DispNewTopic(position);
					break;
				default:
					break;
				}				
			}
		}
	}
}
