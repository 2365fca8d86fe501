/*
 * Drives a three-tab feed screen of followed topics, replies and mail, built inside layouts handed
 * over by the host. InitClass stores the views and helpers, and InitPageView then rebuilds the tab
 * bar and a pull-to-refresh list for the static Func.curTab before calling RefreshDynamic. Worker
 * threads read one page from the local database into the alInfoThread lists and post to myHandler.
 * The handler deep-copies those lists into the alInfo lists that IconicAdapter reads on the UI
 * thread. After that, the worker asks the remote source for newer rows, stores them, and posts a
 * reload when any were inserted. Row clicks open user, topic, mail or reply screens, show a
 * zoomable picture, or play a voice clip while two timers animate the speaker icon; nearly every
 * method picks its list by Func.curTab.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoTopic;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.TouchImageView;
import com.teldenex.func.Voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Dynamic
{
	public Context myContext;
	/**
	 * Lists shown on screen, one per tab; only code running on the handler's thread reassigns
	 * them, and the adapters read these fields directly.
	 */
	public ArrayList alInfoConcern;
	public ArrayList alInfoReply;
	public ArrayList alInfoMail;
	/**
	 * Lists filled by the worker threads, one per tab; the handler copies them into the on-screen
	 * lists so a worker never changes a list while the adapter draws it.
	 */
	public ArrayList alInfoThreadConcern;
	public ArrayList alInfoThreadReply;
	public ArrayList alInfoThreadMail;
	/**
	 * One adapter per tab, recreated by InitPageView whenever a tab is opened.
	 */
	public IconicAdapter myAdapterConcern;
	public IconicAdapter myAdapterReply;
	public IconicAdapter myAdapterMail;
	public LayoutInflater myInflater;
	public Func myFunc;
	/**
	 * Zero-based page index per tab; page n covers rows from offset n * Const.NUMPERPAGE.
	 * RefreshDynamic resets it to 0, and LoadMore increments it and steps back when the new page
	 * comes back empty.
	 */
	public int myCurPageConcern;
	public int myCurPageReply;
	public int myCurPageMail;
	public int myCurPageNearDyn;
	public int myPicSize = 0;
	public LinearLayout mySubLayout;
	public RTPullListView myPullListView;
	public RelativeLayout myHeaderLayout;
	public LinearLayout myTitleLayoutLinear;
	public ScrollView myMainLayoutScroll;
	public LinearLayout myMainLayoutLinear;
	public OperDB operDB;
	public String TAG = "dynamic";
	private String myPicPath = "";
	private String myLocalDir = "";
	/**
	 * Footer row whose tap calls LoadMore; myProgressBar is the spinner inside it, and
	 * myFootViewSet records that the footer is already attached so it is not added twice.
	 */
	private RelativeLayout myFooterView;
	private ProgressBar myProgressBar;
	private boolean myFootViewSet;
	private RemoteXML myRemoteXML;
	private NetUtil myNetUtil;
	/**
	 * Full-screen zoomable overlay and its spinner, both found in the home layout rather than in
	 * this page's own views.
	 */
	private TouchImageView myBigImageView;
	private ProgressBar myWinProgress;
	private Drawable myVoiceDr;
	private RelativeLayout myHomeLayout;
	/**
	 * myTimerVoice ticks the speaker animation, and myKillTimer fires once when the clip's length
	 * has passed; both are null when no clip is playing.
	 */
	private Timer myTimerVoice;
	private Timer myKillTimer;
	/**
	 * Layout resource handed to the ArrayAdapter constructor, so it must be set before an
	 * IconicAdapter is created.
	 */
	public int myLayoutID = 0;
	/**
	 * Remembered so that the LOAD_UPDATE_WINPIC message, posted when a large picture finishes
	 * downloading, can reopen the same picture.
	 */
	private int myWinPicPosition;
	private int mywinPicType;
	/**
	 * Row index of the clip that is playing, or -1 when none is; a second tap on that row stops
	 * playback instead of restarting it.
	 */
	private int myItemNum = -1;
	/**
	 * Row positions kept for the download-complete messages, which call PlayVoice or
	 * PlayReplyVoice again for the same row.
	 */
	private int myVoicePosition;
	private int myVoiceReplyPosition;
	/**
	 * Current animation frame, cycling 0 to 3; it is written on the timer thread and read when
	 * rows are drawn.
	 */
	private int myVoicePicNum = 0;
	/**
	 * Chooses whether DispDynamic animates the topic's voice icon or the reply's voice icon in the
	 * playing row.
	 */
	private int myVoicePlayType = Const.TYPE_VOICE_PLAY_TOPIC;
	/**
	 * Set when the last server sync inserted rows for that tab. While any of the three is set, the
	 * next RefreshDynamic skips the server request and clears them, so a reload caused by new data
	 * does not start another sync.
	 */
	private boolean myNewConcern = false;
	private boolean myNewReply = false;
	private boolean myNewMail = false;
	/**
	 * Number of rows the last database query returned; the handler compares it with
	 * Const.NUMPERPAGE before attaching the footer.
	 */
	private int myNewRecords;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this object. Worker threads and timers post here so that all list and view
	 * changes run on that thread.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
	    {
	    	super.handleMessage( msg );
	    	switch( msg.what )
	    	{
	    		case Const.LOAD_NEW_INFO:
	    		case Const.LOAD_MORE_SUCCESS:
	    			// The list is hidden while its backing field is swapped and shown again once
	    			// the copy is done.
	    			myPullListView.setVisibility( View.INVISIBLE );
	    			try
	    			{
	    				if( Func.curTab == Const.TAB_DYN_CONCERN )
	    				{
	    					// The copy keeps the worker's list and the on-screen list separate. If
	    					// deepCopy throws, the assignment never happens and the previous
	    					// on-screen list stays, while a null result is replaced by an empty
	    					// list.
	    					alInfoConcern = Func.deepCopy( alInfoThreadConcern );
	    					if( alInfoConcern == null )
	    						alInfoConcern = new ArrayList();
	    					// Reassigning the field is enough here, because IconicAdapter reads
	    					// alInfoConcern itself rather than the array given to its constructor.
	    					myAdapterConcern.notifyDataSetChanged();
	    				}
	    				else if( Func.curTab == Const.TAB_DYN_REPLY )
	    				{
	    					alInfoReply = Func.deepCopy( alInfoThreadReply );
	    					if( alInfoReply == null )
	    						alInfoReply = new ArrayList();
	    					myAdapterReply.notifyDataSetChanged();
	    				}
	    				else if( Func.curTab == Const.TAB_DYN_MAIL )
	    				{
	    					alInfoMail = Func.deepCopy( alInfoThreadMail );
	    					if( alInfoMail == null )
	    						alInfoMail = new ArrayList();
	    					myAdapterMail.notifyDataSetChanged();
	    				}
	    			}
	    			catch( IOException e )
	    			{
	    				e.printStackTrace();
	    			}
	    			catch( ClassNotFoundException e )
	    			{
	    				e.printStackTrace();
	    			}
	    			catch( Exception e )
	    			{
	    				e.printStackTrace();
	    			}
	    			myPullListView.setVisibility( View.VISIBLE );
	    			if( msg.what == Const.LOAD_MORE_SUCCESS )
	    			{
	    				// only the "load more" path hides the footer progress bar
	    				myProgressBar.setVisibility( View.GONE );
		    			// InitPageView attaches the footer and sets myFootViewSet, so this adds it
		    			// only when the flag is still false and the page came back full.
		    			if( myNewRecords >= Const.NUMPERPAGE && ( !myFootViewSet ) )
			    		{
			    			myPullListView.addFooterView( myFooterView );
			    			myFootViewSet = true;
			    		}
	    			}
	    			else
	    			{
	    				if( myNewRecords >= Const.NUMPERPAGE && ( !myFootViewSet ) )
			    		{
			    			myPullListView.addFooterView( myFooterView );
			    			myFootViewSet = true;
			    		}
	    			}
	    			break;
	    		case Const.HIDE_REFRESH_HINT:
	    			// Posted at the end of every RefreshDynamic worker, whether or not the server
	    			// was asked, so the pull header always closes.
	    			myPullListView.onRefreshComplete();
	    			break;
	    		case Const.LOAD_NEW_DYNAMIC:
	    			// The page is reloaded only when the list is empty or scrolled to the top, so
	    			// a reader further down keeps their place and only gets the new-data hint. Tab
	    			// 3 has no branch here and always takes the hint path. No reload takes the new
	    			// flags then, so they are cleared and the next refresh asks the server again.
	    			if( Func.curTab == Const.TAB_DYN_REPLY && ( alInfoReply == null || alInfoReply.size() == 0
	    						|| myPullListView.getFirstVisiblePosition() == 0 ) )
	    				InitPageView();
	    			else if( Func.curTab == Const.TAB_DYN_MAIL && ( alInfoMail == null || alInfoMail.size() == 0
	    						|| myPullListView.getFirstVisiblePosition() == 0 ) )
	    				InitPageView();
	    			else
	    			{
	    				myNewConcern = false;
	    				myNewReply = false;
	    				myNewMail = false;
	    				Func.InitNewHint();
	    			}
	    			break;
	    		// The message code given to GetBitmapOrDownload for thumbnails; redrawing lets
	    		// DispDynamic and DispMail pick up the bitmap once it is cached.
	    		case Const.LOAD_UPDATE_PIC:
	    			myPullListView.setVisibility( View.INVISIBLE );
	    			if( Func.curTab == Const.TAB_DYN_CONCERN )
	    				myAdapterConcern.notifyDataSetChanged();
	    			else if( Func.curTab == Const.TAB_DYN_REPLY )
	    				myAdapterReply.notifyDataSetChanged();
	    			else if( Func.curTab == Const.TAB_DYN_MAIL )
	    				myAdapterMail.notifyDataSetChanged();
	    			myPullListView.setVisibility( View.VISIBLE );
					break;
	    		// Posted on each animation tick and by StopRecPicTimer. A redraw makes the playing
	    		// row show frame myVoicePicNum and lets the other rows fall back to the default
	    		// icon.
	    		case Const.PLAY_VOICE_PIC_START:	
	    			myPullListView.setVisibility( View.INVISIBLE );
	    			if( Func.curTab == Const.TAB_DYN_CONCERN )
	    				myAdapterConcern.notifyDataSetChanged();
	    			else if( Func.curTab == Const.TAB_DYN_REPLY )
	    				myAdapterReply.notifyDataSetChanged();
	    			else if( Func.curTab == Const.TAB_DYN_MAIL )
	    				myAdapterMail.notifyDataSetChanged();
	    			myPullListView.setVisibility( View.VISIBLE );
					break;
	    		case Const.LOAD_UPDATE_WINPIC:
	    			// Calls DispWinPic again with the remembered position and type; this time
	    			// GetBitmapOrDownload can return the downloaded bitmap.
	    			DispWinPic( myWinPicPosition, mywinPicType );
	    			break;
	    		case Const.PLAY_VOICE_PIC_STOP:
	    			// The clip has ended: as after a tap that stops it, no row is playing.
	    			StopRecPicTimer();
	    			myItemNum = -1;
	    			break;
	    		case Const.LOAD_UPDATE_VOICE:
	    			// Because myItemNum was not set when the download began, this call plays the
	    			// clip instead of treating it as a second tap.
	    			PlayVoice( myVoicePosition );
	    			break;
	    		case Const.LOAD_UPDATE_REPLYVOICE:
	    			PlayReplyVoice( myVoiceReplyPosition );
	    			break;
	    		default:
	    			break;
	    	}
	    }
	};

	/**
	 * Must run before InitPageView. It also creates empty lists, so the handler and the adapters
	 * never start from null.
	 */
	public void InitClass( Context context, LayoutInflater inflater, RelativeLayout homeLayout, RelativeLayout headerLayout, LinearLayout titleLayout, ScrollView mainScroll,
			LinearLayout mainLayout, OperDB db, Func func, RemoteXML remote )
	{
		myContext = context;
		myInflater = inflater;
		myHomeLayout = homeLayout;
		myHeaderLayout = headerLayout;
		myTitleLayoutLinear = titleLayout;
		myMainLayoutScroll = mainScroll;
		myMainLayoutLinear = mainLayout;
		operDB = db;
		myFunc = func;
		myRemoteXML = remote;
		myNetUtil = new NetUtil();
		alInfoConcern = new ArrayList();
		alInfoReply = new ArrayList();
		alInfoMail = new ArrayList();
		alInfoThreadConcern = new ArrayList();
		alInfoThreadReply = new ArrayList();
		alInfoThreadMail = new ArrayList();
	}
	
	/**
	 * Rebuilds the whole page for Func.curTab: it stops any playing clip, replaces the main
	 * layout's children with a new tab bar and a new pull list, binds a fresh adapter, wires the
	 * listeners, and then loads data through RefreshDynamic.
	 */
	public void InitPageView()
	{
		// Playback is stopped first because the old list and its rows are thrown away; the timers
		// are not cancelled here, so a later STOP message only redraws.
		myItemNum = -1;
		if( Func.myVoice != null )
		{
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		myMainLayoutLinear.removeAllViews();
		View myView = myInflater.inflate( R.layout.subtitle, null );
		mySubLayout = ( LinearLayout )( myView.findViewById( R.id.LinearLayout_sub ) );
		myMainLayoutLinear.addView( mySubLayout );
		// The tab bar is also published through Func.mySubLayout, where code outside this class
		// can reach it.
		Func.mySubLayout = mySubLayout;
		
		// Opening a tab counts as having seen its new data, so only that tab's flag is cleared
		// before the hint is redrawn.
		if( Func.curTab == Const.TAB_DYN_CONCERN )
			Func.bNewDynConcern = false;
		if( Func.curTab == Const.TAB_DYN_REPLY )
			Func.bNewDynReply = false;
		if( Func.curTab == Const.TAB_DYN_MAIL )
			Func.bNewDynMail = false;
		Func.InitNewHint();
		
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		// Each rebuild creates a new list view, so the listeners and footer of the previous one
		// are not carried over.
		myPullListView = new RTPullListView( myContext );
		myMainLayoutLinear.addView( myPullListView, lp_ViewList );
		if( Func.curTab == Const.TAB_DYN_CONCERN )
		{
			// myLayoutID is set before the adapter is built because the IconicAdapter constructor
			// passes it to ArrayAdapter.
			myLayoutID = R.layout.topic2;
			alInfoConcern = new ArrayList();
			myAdapterConcern = new IconicAdapter( myContext, alInfoConcern );
			myPullListView.setAdapter( myAdapterConcern );
		}
		else if( Func.curTab == Const.TAB_DYN_REPLY )
		{
			myLayoutID = R.layout.topic2;
			alInfoReply = new ArrayList();
			myAdapterReply = new IconicAdapter( myContext, alInfoReply );
			myPullListView.setAdapter( myAdapterReply );
			myPullListView.setDividerHeight( 0 );
		}
		else if( Func.curTab == Const.TAB_DYN_MAIL )
		{
			myLayoutID = R.layout.msg;
			alInfoMail = new ArrayList();
			myAdapterMail = new IconicAdapter( myContext, alInfoMail );
			myPullListView.setAdapter( myAdapterMail );
		}
		myFunc.InitPageTurnColor( 2 );
		
		TextView subTextView1 = (TextView)mySubLayout.findViewById( R.id.TextView_title1_sub );
		TextView subTextView2 = (TextView)mySubLayout.findViewById( R.id.TextView_title2_sub );
		TextView subTextView3 = (TextView)mySubLayout.findViewById( R.id.textView_title3_sub );
		subTextView1.setText( myContext.getResources().getString( R.string.submenu_concern ) );
		subTextView2.setText( myContext.getResources().getString( R.string.submenu_reply ) );
		subTextView3.setText( myContext.getResources().getString( R.string.submenu_mail ) );
		
		TextView subLineTextView1 = (TextView)mySubLayout.findViewById( R.id.textView_line1_sub );
		TextView subLineTextView2 = (TextView)mySubLayout.findViewById( R.id.TextView_line2_sub );
		TextView subLineTextView3 = (TextView)mySubLayout.findViewById( R.id.TextView_line3_sub );
		
		// Only the underline under the current tab is visible; INVISIBLE rather than GONE keeps
		// the three tabs the same width.
		if( Func.curTab == Const.TAB_DYN_CONCERN )
		{
			subLineTextView1.setVisibility( View.VISIBLE );
			subLineTextView2.setVisibility( View.INVISIBLE );
			subLineTextView3.setVisibility( View.INVISIBLE );
		}
		else if( Func.curTab == Const.TAB_DYN_REPLY )
		{
			subLineTextView1.setVisibility( View.INVISIBLE );
			subLineTextView2.setVisibility( View.VISIBLE );
			subLineTextView3.setVisibility( View.INVISIBLE );
		}
		else if( Func.curTab == Const.TAB_DYN_MAIL )
		{
			subLineTextView1.setVisibility( View.INVISIBLE );
			subLineTextView2.setVisibility( View.INVISIBLE );
			subLineTextView3.setVisibility( View.VISIBLE );
		}
		
		LinearLayout subLayout1 = ( LinearLayout )( mySubLayout.findViewById( R.id.LinearLayout_1_sub ) );
		// A tap on the tab that is already open refreshes it, and a tap on another tab switches
		// Func.curTab and rebuilds the page. In both cases the new-data flag of whichever tab is
		// now current is then cleared.
		subLayout1.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				if( Func.curTab == Const.TAB_DYN_CONCERN )
				{
					myPullListView.clickToRefresh();
					RefreshDynamic();
				}
				else
				{
					Func.curTab = Const.TAB_DYN_CONCERN;
					InitPageView();
				}
				if( Func.curTab == Const.TAB_DYN_CONCERN )
					Func.bNewDynConcern = false;
				if( Func.curTab == Const.TAB_DYN_REPLY )
					Func.bNewDynReply = false;
				if( Func.curTab == Const.TAB_DYN_MAIL )
					Func.bNewDynMail = false;
				Func.InitNewHint();
			}
		} );
		// The followed-topics tab header is set to GONE, so on this tab bar only the reply and
		// mail tabs can be tapped.
		subLayout1.setVisibility( View.GONE );
		LinearLayout subLayout2 = ( LinearLayout )( mySubLayout.findViewById( R.id.LinearLayout_2_sub ) );
		subLayout2.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				if( Func.curTab == Const.TAB_DYN_REPLY )
				{
					myPullListView.clickToRefresh();
					RefreshDynamic();
				}
				else
				{
					Func.curTab = Const.TAB_DYN_REPLY;
					InitPageView();
				}
				if( Func.curTab == Const.TAB_DYN_CONCERN )
					Func.bNewDynConcern = false;
				if( Func.curTab == Const.TAB_DYN_REPLY )
					Func.bNewDynReply = false;
				if( Func.curTab == Const.TAB_DYN_MAIL )
					Func.bNewDynMail = false;
				Func.InitNewHint();
			}
		} );
		LinearLayout subLayout3 = ( LinearLayout )( mySubLayout.findViewById( R.id.LinearLayout_3_sub ) );
		subLayout3.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				if( Func.curTab == Const.TAB_DYN_MAIL )
				{
					myPullListView.clickToRefresh();
					RefreshDynamic();
				}
				else
				{
					Func.curTab = Const.TAB_DYN_MAIL;
					InitPageView();
				}
				if( Func.curTab == Const.TAB_DYN_CONCERN )
					Func.bNewDynConcern = false;
				if( Func.curTab == Const.TAB_DYN_REPLY )
					Func.bNewDynReply = false;
				if( Func.curTab == Const.TAB_DYN_MAIL )
					Func.bNewDynMail = false;
				Func.InitNewHint();
			}
		} );
		
		// The overlay starts hidden, and so does its spinner; DispWinPic shows them and the
		// overlay's own click hides them.
		myBigImageView = (TouchImageView)myHomeLayout.findViewById( R.id.imageView_winpic_home );
		myWinProgress = (ProgressBar)myHomeLayout.findViewById( R.id.progressBar_winpic_home );
		myBigImageView.setVisibility( View.INVISIBLE );
		myWinProgress.setVisibility( View.INVISIBLE );
		
		// The flag is reset because this is a new list, and the footer is then attached straight
		// away, so the checks in the handler find it already set.
		myFootViewSet = false;
		View fview = myInflater.inflate( R.layout.list_footview, null );
		myFooterView = ( RelativeLayout ) fview.findViewById( R.id.list_footview );
		myProgressBar = (ProgressBar) fview.findViewById( R.id.footer_progress );
		if( !myFootViewSet )
		{
			myPullListView.addFooterView( myFooterView );
			myFootViewSet = true;
		}
		myFooterView.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				LoadMore();
			}
		} );
		
		// A pull refreshes the current tab and clears its new-data flag, the same as tapping the
		// open tab.
		myPullListView.setonRefreshListener( new RTPullListView.OnRefreshListener()
		{
			public void onRefresh()
			{
		    	RefreshDynamic();
				if( Func.curTab == Const.TAB_DYN_CONCERN )
					Func.bNewDynConcern = false;
				if( Func.curTab == Const.TAB_DYN_REPLY )
					Func.bNewDynReply = false;
				if( Func.curTab == Const.TAB_DYN_MAIL )
					Func.bNewDynMail = false;
				Func.InitNewHint();
		    }
		} );
		
		// The click position is shifted down by one and kept at least 0 before indexing, so
		// position 1 opens the first item. The mail tab opens the conversation, and both topic
		// tabs open the topic.
		myPullListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
			{
				if( Func.curTab == Const.TAB_DYN_MAIL )
					DispMsgList( Math.max( 0, arg2 - 1 ) );
				else
					Change2Topic( Math.max( 0, arg2 - 1 ) );
			}
		} );
		
		// The refresh spinner is started only when no new-data flag is pending; when the rebuild
		// was caused by new data, the flags are set and RefreshDynamic clears them without another
		// sync.
		if( ( !myNewConcern ) && ( !myNewReply ) && ( !myNewMail ) )
			myPullListView.clickToRefresh();
		RefreshDynamic();
	}
	
	/**
	 * Reloads page 0 of the current tab on a single worker thread kept in Func.myThread. Any
	 * earlier worker is stopped through Func.KillThread first, so a refresh and a LoadMore never
	 * run together.
	 */
	public void RefreshDynamic()
	{
		Func.KillThread();
		Func.myThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				Cursor curDB = null;
				// The user id comes from the application object and selects the rows in every
				// query below.
				int userID = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo.id;
				
				// Zeroed before the query so a tab with no rows reports 0 to the handler.
				myNewRecords = 0;
				if( Func.curTab == Const.TAB_DYN_CONCERN )
				{
					myCurPageConcern = 0;
					int offset = myCurPageConcern * Const.NUMPERPAGE;
					// GetFansCons fills Func.myFansCons with the WHERE clause for followed users;
					// when it returns false, the tab shows an empty list.
					if( !myFunc.GetFansCons( operDB, userID ) )
					{
						alInfoThreadConcern = new ArrayList();
					}
					else
					{
						// Page 0 always has offset 0, newest first by timeupdate, and at most
						// Const.NUMPERPAGE rows.
						curDB = operDB.Select( "select * from topic where " + Func.myFansCons + " order by timeupdate desc"
										+ "  limit "
										+ Const.NUMPERPAGE
										+ " offset "
										+ offset );
						alInfoThreadConcern = myFunc.FmtArrayList_Topic( curDB );
					}
					if( alInfoThreadConcern != null )
						myNewRecords = alInfoThreadConcern.size();
				}
				else if( Func.curTab == Const.TAB_DYN_REPLY )
				{
					myCurPageReply = 0;
					int offset = myCurPageReply * Const.NUMPERPAGE;
					// Selects rows whose idreplyuser is this user, plus rows with initial 0 whose
					// idpub is this user, newest first.
					curDB = operDB.Select( "select * from topic where idreplyuser=" + userID
									+ " or "
									+ "(initial=0 and idpub=" + userID + ")"
									+ " order by timeupdate desc"
									+ "  limit "
									+ Const.NUMPERPAGE
									+ " offset "
									+ offset );
					alInfoThreadReply = myFunc.FmtArrayList_Topic( curDB );
					if( alInfoThreadReply != null )
						myNewRecords = alInfoThreadReply.size();
				}
				else if( Func.curTab == Const.TAB_DYN_MAIL )
				{
					myCurPageMail = 0;
					int offset = myCurPageMail * Const.NUMPERPAGE;
					// Grouping by idsend gives one row per sender, ordered by time, newest first.
					curDB = operDB.Select( "select * from mail where idrec=" + userID
									+ " group by idsend"
									+ " order by time desc"
									+ "  limit "
									+ Const.NUMPERPAGE
									+ " offset "
									+ offset );
					alInfoThreadMail = myFunc.FmtArrayList_Mail( curDB );
					if( alInfoThreadMail != null )
						myNewRecords = alInfoThreadMail.size();
				}
				
				// Each branch opens at most one cursor, so closing curDB here releases everything
				// this worker opened.
				if( curDB != null )
					curDB.close();
				// Local rows are posted before the server is contacted, so the screen fills
				// without waiting for the network.
				myHandler.sendEmptyMessage( Const.LOAD_NEW_INFO );
		    	if( ( !myNewConcern ) && ( !myNewReply ) && ( !myNewMail ) )
		    	{
		    		boolean bNew = false;
		    		if( Func.curTab == Const.TAB_DYN_CONCERN )
					{
		    			// The timeupdate of the first row, which is the newest given the ORDER BY,
		    			// is sent to the server; 0 is sent when the tab has no local rows.
		    			if( ( alInfoThreadConcern != null ) && ( alInfoThreadConcern.size() > 0 ) )
		    			{
		    				InfoTopic topic = (InfoTopic)alInfoThreadConcern.get( 0 );
		    				myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 0, topic.timeupdate, Func.myToken );
		    			}
		    			else
		    				myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 0, 0, Func.myToken );
						ArrayList alTemp = myRemoteXML.GetTopicInfo();
		    			bNew = operDB.InsertTopicData( alTemp );
		    			myNewConcern = bNew;
					}
					else if( Func.curTab == Const.TAB_DYN_REPLY )
					{
		    			if( ( alInfoThreadReply != null ) && ( alInfoThreadReply.size() > 0 ) )
		    			{
		    				InfoTopic topic = (InfoTopic)alInfoThreadReply.get( 0 );
		    				myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 0, topic.timeupdate, Func.myToken );
		    			}
		    			else
		    				myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 0, 0, Func.myToken );
						ArrayList alTemp = myRemoteXML.GetTopicInfo();
		    			bNew = operDB.InsertTopicData( alTemp );
		    			myNewReply = bNew;
					}
					else if( Func.curTab == Const.TAB_DYN_MAIL )
					{
						// The mail request does not depend on the local rows: the same zero
						// arguments are sent every time.
						myRemoteXML.setMailSelectPath( "select", userID, 0, 0, 0, Func.myToken );
						ArrayList alTemp = myRemoteXML.GetMailInfo();
		    			bNew = operDB.InsertMailData( alTemp );
		    			myNewMail = bNew;
					}
		    		
		    		// The reload is requested only when the insert reported new rows. In the
		    		// handler, the reload then runs only if that tab's list is empty or scrolled
		    		// to the top.
		    		if( bNew == true )
		    			myHandler.sendEmptyMessage( Const.LOAD_NEW_DYNAMIC );
		    	}
		    	else
		    	{
		    		myNewConcern = false;
		    		myNewReply = false;
		    		myNewMail = false;
		    	}
		    	myHandler.sendEmptyMessage( Const.HIDE_REFRESH_HINT );
		    }
		} );
		Func.myThread.start();
	}
	
	/**
	 * Appends the next page of the current tab. The worker bumps the page index, queries that
	 * offset, and builds the new thread list from a copy of what is on screen plus the new rows.
	 * It then posts LOAD_MORE_SUCCESS and afterwards fetches older rows from the server into the
	 * database without redrawing.
	 */
	private void LoadMore()
	{
		// The footer spinner is shown now and hidden by the handler when LOAD_MORE_SUCCESS
		// arrives.
		myProgressBar.setVisibility( View.VISIBLE );
		Func.KillThread();
		Func.myThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				int userID = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo.id;
				myNewRecords = 0;
				if( Func.curTab == Const.TAB_DYN_CONCERN )
				{
					// For example, with page 0 showing, the first tap reads offset
					// Const.NUMPERPAGE; if that returns no rows, the index steps back to 0, so the
					// next tap asks for the same offset again.
					myCurPageConcern++;
					int offset = myCurPageConcern * Const.NUMPERPAGE;
			    	
					// This reuses the clause that RefreshDynamic built through GetFansCons instead
					// of building it again.
					if( TextUtils.isEmpty( Func.myFansCons ) )
					{
						alInfoThreadConcern = new ArrayList();
					}
					else
					{
						Cursor curDB = operDB.Select( "select * from topic where " + Func.myFansCons + " order by timeupdate desc"
								+ "  limit "
								+ Const.NUMPERPAGE
								+ " offset "
								+ offset );
						ArrayList listTemp = myFunc.FmtArrayList_Topic( curDB );
						if( listTemp != null )
							myNewRecords = listTemp.size();
						if( curDB != null )
							curDB.close();
						
						try
						{
							// The copy starts from the on-screen list, so the new page is appended
							// after exactly the rows the user sees.
							alInfoThreadConcern = Func.deepCopy( alInfoConcern );
						}
						catch( IOException e )
						{
							e.printStackTrace();
						}
						catch( ClassNotFoundException e )
						{
							e.printStackTrace();
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						// A full or partial page is appended; an empty page only rolls back the
						// page index.
						if( listTemp.size() > 0 )
							alInfoThreadConcern.addAll( listTemp );
						else
							myCurPageConcern--;
					}
				}
				else if( Func.curTab == Const.TAB_DYN_REPLY )
				{
					myCurPageReply++;
					int offset = myCurPageReply * Const.NUMPERPAGE;
			    	
					Cursor curDB = operDB.Select( "select * from topic where idreplyuser=" + userID
							+ " or "
							+ "(initial=0 and idpub=" + userID + ")"
							+ " order by timeupdate desc"
							+ "  limit "
							+ Const.NUMPERPAGE
							+ " offset "
							+ offset );
					ArrayList listTemp = myFunc.FmtArrayList_Topic( curDB );
					if( listTemp != null )
						myNewRecords = listTemp.size();
					if( curDB != null )
						curDB.close();
					
					try
					{
						alInfoThreadReply = Func.deepCopy( alInfoReply );
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
					catch( ClassNotFoundException e )
					{
						e.printStackTrace();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
					if( listTemp.size() > 0 )
						alInfoThreadReply.addAll( listTemp );
					else
						myCurPageReply--;
				}
				else if( Func.curTab == Const.TAB_DYN_MAIL )
				{
					myCurPageMail++;
					int offset = myCurPageMail * Const.NUMPERPAGE;
			    	
					Cursor curDB = operDB.Select( "select * from mail where idrec=" + userID
							+ " group by idsend"
							+ " order by time desc"
							+ "  limit "
							+ Const.NUMPERPAGE
							+ " offset "
							+ offset );
					ArrayList listTemp = myFunc.FmtArrayList_Mail( curDB );
					if( listTemp != null )
						myNewRecords = listTemp.size();
					if( curDB != null )
						curDB.close();
					
					try
					{
						alInfoThreadMail = Func.deepCopy( alInfoMail );
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
					catch( ClassNotFoundException e )
					{
						e.printStackTrace();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
					if( listTemp.size() > 0 )
						alInfoThreadMail.addAll( listTemp );
					else
						myCurPageMail--;
				}
				// Posted before the server request, so the page appears from local data at once.
				myHandler.sendEmptyMessage( Const.LOAD_MORE_SUCCESS );
				
				// The server is asked for rows older than the last (oldest) item on screen, with 1
				// in the argument where RefreshDynamic passes 0. The rows are only stored, so they
				// appear on a later query.
				InfoTopic topic = new InfoTopic();
				InfoMail mail = new InfoMail();
				if( ( Func.curTab == Const.TAB_DYN_CONCERN ) && ( alInfoThreadConcern != null ) && ( alInfoThreadConcern.size() > 0 ) )
				{
					topic = (InfoTopic)alInfoThreadConcern.get( alInfoThreadConcern.size() - 1 );
					myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 1, topic.timeupdate, Func.myToken );
					ArrayList alTemp = myRemoteXML.GetTopicInfo();
					operDB.InsertTopicData( alTemp );
				}
				else if( ( Func.curTab == Const.TAB_DYN_REPLY ) && ( alInfoThreadReply != null ) && ( alInfoThreadReply.size() > 0 ) )
				{
					topic = (InfoTopic)alInfoThreadReply.get( alInfoThreadReply.size() - 1 );
					myRemoteXML.setTopicSelectPath( "select", Func.curTab, userID, 0, 0, 0, 1, topic.timeupdate, Func.myToken );
					ArrayList alTemp = myRemoteXML.GetTopicInfo();
					operDB.InsertTopicData( alTemp );
				}
				else if( ( Func.curTab == Const.TAB_DYN_MAIL ) && ( alInfoThreadMail != null ) && ( alInfoThreadMail.size() > 0 ) )
				{
					mail = (InfoMail)alInfoThreadMail.get( alInfoThreadMail.size() - 1 );
					// For mail, the oldest item's time is the cursor, sent with 1 where
					// RefreshDynamic sends 0.
					myRemoteXML.setMailSelectPath( "select", userID, 0, 1, mail.time, Func.myToken );
					ArrayList alTemp = myRemoteXML.GetMailInfo();
					operDB.InsertMailData( alTemp );
				}
		    }
		} );
		Func.myThread.start();
	}
	
	/**
	 * Builds one row for a topic tab. A recycled row may have had parts hidden or swapped for an
	 * earlier topic, so every view is first reset to visible with placeholder images, and then
	 * filled or hidden again for this topic.
	 */
	public View DispDynamic( int position, View convertView, ViewGroup parent )
	{
		View row = convertView;
		if( row == null )
		{
			row = myInflater.inflate( R.layout.topic2, parent, false );
		}
		ImageView authorIV = (ImageView) row.findViewById( R.id.ImageView_author_topic2 );
		TextView authorTV = (TextView) row.findViewById( R.id.textView_author_topic2 );
		TextView titleTV = (TextView) row.findViewById( R.id.textView_title_topic2 );
		TextView textTV = (TextView) row.findViewById( R.id.textView_text_topic2 );
		LinearLayout voiceLayout = (LinearLayout) row.findViewById( R.id.LinearLayout_voice_topic2 );
		TextView voiceTV = (TextView) row.findViewById( R.id.textView_voice_topic2 );
		ImageView voiceIV = (ImageView) row.findViewById( R.id.imageView_voice_topic2 );
		ImageView pic1IV = (ImageView) row.findViewById( R.id.ImageView_pic1_topic2 );
		TextView timeTV = (TextView) row.findViewById( R.id.textView_time_topic2 );
		TextView replyTV = (TextView) row.findViewById( R.id.TextView_reply_topic2 );
		TextView replyNameTV = (TextView) row.findViewById( R.id.textView_replyauthor_topic2 );
		TextView replyTextTV = (TextView) row.findViewById( R.id.TextView_replytext_topic2 );
		LinearLayout replyVoiceLayout = (LinearLayout) row.findViewById( R.id.LinearLayout_replyvoice_topic2 );
		TextView replyVoiceTV = (TextView) row.findViewById( R.id.TextView_replyvoicetime_topic2 );
		ImageView replyVoiceIV = (ImageView) row.findViewById( R.id.ImageView_replyvoice_topic2 );
		ImageView replyPicIV = (ImageView) row.findViewById( R.id.ImageView_replypic_topic2 );
		LinearLayout replybtnLayout = (LinearLayout) row.findViewById( R.id.LinearLayout_replybtn_topic2 );
		
		Drawable dr = null;
		dr = myContext.getResources().getDrawable( R.drawable.head );
		authorIV.setImageDrawable( dr );
		
		voiceLayout.setVisibility( View.VISIBLE );
		dr = myContext.getResources().getDrawable( R.drawable.volume3 );
		voiceIV.setImageDrawable( dr );
		
		pic1IV.setVisibility( View.VISIBLE );
		dr = myContext.getResources().getDrawable( R.drawable.default_img );
		pic1IV.setImageDrawable( dr );
		
		row.findViewById( R.id.LinearLayout_reply_topic2 ).setVisibility( View.VISIBLE );
		replyVoiceLayout.setVisibility( View.VISIBLE );
		dr = myContext.getResources().getDrawable( R.drawable.volume3 );
		replyVoiceIV.setImageDrawable( dr );
		replyPicIV.setVisibility( View.VISIBLE );
		dr = myContext.getResources().getDrawable( R.drawable.default_img );
		replyPicIV.setImageDrawable( dr );
		
		// Positions past the end are clamped to the last index; for example, position 12 in a list
		// of 10 rows becomes 9.
		if( Func.curTab == Const.TAB_DYN_CONCERN )
		{
			if( position >= alInfoConcern.size() )
				position = alInfoConcern.size() - 1;
		}
		else if( Func.curTab == Const.TAB_DYN_REPLY )
		{
			if( position >= alInfoReply.size() )
				position = alInfoReply.size() - 1;
		}
		
		// Each clickable view gets its own listener holding the clamped position, and the listener
		// dispatches on the view's id.
		authorIV.setOnClickListener( new lvButtonListener( position ) );
		authorTV.setOnClickListener( new lvButtonListener( position ) );
		textTV.setOnClickListener( new lvButtonListener( position ) );
		voiceLayout.setOnClickListener( new lvButtonListener( position ) );
		pic1IV.setOnClickListener( new lvButtonListener( position ) );
		replyVoiceLayout.setOnClickListener( new lvButtonListener( position ) );
		replyPicIV.setOnClickListener( new lvButtonListener( position ) );
		replybtnLayout.setOnClickListener( new lvButtonListener( position ) );
		
		// If the lookup fails for any reason other than a bad cast, the blank InfoTopic is drawn
		// instead.
		InfoTopic topic = new InfoTopic();
		try
		{
			if( Func.curTab == Const.TAB_DYN_CONCERN )
				topic = (InfoTopic)alInfoConcern.get( position );
			else if( Func.curTab == Const.TAB_DYN_REPLY )
				topic = (InfoTopic)alInfoReply.get( position );
		}
		catch( ClassCastException e )
		{
			Log.e( TAG, "ClassCastException:" + e.getMessage() );
			return row;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		String strTime = myFunc.FmtTime( topic.timeupdate );
		authorTV.setText( topic.namepub );
		titleTV.setText( topic.titlepub );
		textTV.setText( topic.text );
		// The voice block is shown only for a positive length and a path longer than 4 characters;
		// otherwise it is removed from the layout.
		if( ( topic.voicelength > 0 ) && ( topic.voicepath != null && topic.voicepath.length() > 4 ) )
			voiceTV.setText( String.valueOf( topic.voicelength ) );
		else
			voiceLayout.setVisibility( View.GONE );
		timeTV.setText( strTime );
		replyTV.setText( String.valueOf( topic.reply ) );
		
		Bitmap bm;
		BitMapUtil bmu = new BitMapUtil();
		// A null bitmap means the avatar is not cached yet; the placeholder stays until
		// LOAD_UPDATE_PIC redraws the row.
		if( ( topic.picpub != null ) && ( topic.picpub.length() > 4 ) )
		{
			bm = bmu.GetBitmapOrDownload( topic.picpub, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true );
			if( bm != null )
				authorIV.setImageBitmap( bm );
		}
		
		if( ( topic.pic != null ) && ( topic.pic.length() >= 4 ) )
		{
			bm = bmu.GetBitmapOrDownload( topic.pic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true );
			if( bm != null )
			{
				ViewGroup.LayoutParams para;
	            para = pic1IV.getLayoutParams();
	            int height = bm.getHeight();
	            int width = bm.getWidth();
	            int newH = Const.TOPIC_PIC_SIZE;
	            int newW = Const.TOPIC_PIC_SIZE;
	            // The shorter side becomes Const.TOPIC_PIC_SIZE and the longer side keeps the
	            // aspect ratio in integer math. For example, with a size of 100, a 200-wide by
	            // 400-high bitmap gets 100 by 200.
	            if( height > width )
	            {
	            	newH = newW * height / width;
	            }
	            else
	            {
	            	newW = newH * width / height;
	            }
	            para.height = newH;
	            para.width = newW;
	            pic1IV.setLayoutParams( para );
	            pic1IV.setImageBitmap( bm );
			}
			else
				pic1IV.setVisibility( View.GONE );
		}
		else
		{
			pic1IV.setVisibility( View.GONE );
		}
		
		// Rows with initial 1 hide the whole reply block; all other rows fill it from the reply
		// fields.
		if( topic.initial == 1 )
		{
			LinearLayout replyLayout = (LinearLayout) row.findViewById( R.id.LinearLayout_reply_topic2 );
			replyLayout.setVisibility( View.GONE );
		}
		else
		{
			replyNameTV.setText( topic.replyuser );
			replyTextTV.setText( topic.replytext );
			
			// The reply voice needs a length of at least 2 and a path of at least 4 characters;
			// the topic voice above uses different limits.
			if( ( topic.replyvoicelength >= 2 ) && topic.replyvoicepath != null && topic.replyvoicepath.length() >= 4 )
				replyVoiceTV.setText( String.valueOf( topic.replyvoicelength ) );
			else
				replyVoiceLayout.setVisibility( View.GONE );
			
			if( ( topic.replypic != null ) && ( topic.replypic.length() >= 4 ) )
			{
				bm = bmu.GetBitmapOrDownload( topic.replypic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true );
				if( bm != null )
				{
					ViewGroup.LayoutParams para;
		            para = replyPicIV.getLayoutParams();
		            int height = bm.getHeight();
		            int width = bm.getWidth();
		            int newH = Const.TOPIC_PIC_SIZE;
		            int newW = Const.TOPIC_PIC_SIZE;
		            if( height > width )
		            {
		            	newH = newW * height / width;
		            }
		            else
		            {
		            	newW = newH * width / height;
		            }
		            para.height = newH;
		            para.width = newW;
		            replyPicIV.setLayoutParams( para );
		            replyPicIV.setImageBitmap( bm );
				}
				else
					replyPicIV.setVisibility( View.GONE );
			}
			else
			{
				replyPicIV.setVisibility( View.GONE );
			}
		}
		
		// Only the row that is playing gets the frame for myVoicePicNum (0 to 3); any other value
		// falls back to the last frame.
		if ( ( position == myItemNum ) && ( myItemNum >= 0 ) )
		{
			switch( myVoicePicNum )
			{
				case 0:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume );
					break;
				case 1:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume1 );
					break;
				case 2:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume2 );
					break;
				case 3:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume3 );
					break;
				default:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume3 );
			}
			ImageView voicePlayIV;
			// myVoicePlayType tells whether PlayVoice or PlayReplyVoice started the clip, and so
			// which of the two icons is animated.
			if( myVoicePlayType == Const.TYPE_VOICE_PLAY_TOPIC )
				voicePlayIV = voiceIV;
			else
				voicePlayIV = replyVoiceIV;
			voicePlayIV.setImageDrawable( myVoiceDr );
		}
		
		return row;
	}
	
	/**
	 * Builds one row of the mail tab, with the same reset-then-fill pattern as DispDynamic,
	 * including resetting the text colours a recycled unread row may have turned red.
	 */
	public View DispMail( int position, View convertView, ViewGroup parent )
	{
		View row = convertView;
		if( row == null )
		{
			row = myInflater.inflate( R.layout.msg, parent, false );
		}
		ImageView authorIV = (ImageView) row.findViewById( R.id.ImageView_auth_msg );
		TextView authorTV = (TextView) row.findViewById( R.id.textView_auth_msg );
		TextView timeTV = (TextView) row.findViewById( R.id.textView_time_msg );
		TextView textTV = (TextView) row.findViewById( R.id.textView_text_msg );
		LinearLayout voiceLayout = (LinearLayout) row.findViewById( R.id.LinearLayout_voice_msg );
		TextView voiceTV = (TextView) row.findViewById( R.id.textView_voicetime_msg );
		ImageView voiceIV = (ImageView) row.findViewById( R.id.imageView_voice_msg );
		ImageView picIV = (ImageView) row.findViewById( R.id.ImageView_pic_msg );
		
		Drawable dr = null;
		dr = myContext.getResources().getDrawable( R.drawable.head );
		authorIV.setImageDrawable( dr );
		
		textTV.setVisibility( View.VISIBLE );
		voiceLayout.setVisibility( View.VISIBLE );
		picIV.setVisibility( View.VISIBLE );
		
		int color = myContext.getResources().getColor( R.color.gray4 );
		textTV.setTextColor( color );
		color = myContext.getResources().getColor( R.color.white );
		voiceTV.setTextColor( color );
		
		dr = myContext.getResources().getDrawable( R.drawable.default_img );
		picIV.setImageDrawable( dr );
		dr = myContext.getResources().getDrawable( R.drawable.volume3 );
		voiceIV.setImageDrawable( dr );
		
		// Positions past the end are clamped to the last mail, as in DispDynamic.
		if( position >= alInfoMail.size() )
			position = alInfoMail.size() - 1;
		
		authorIV.setOnClickListener( new lvButtonListener( position ) );
		authorTV.setOnClickListener( new lvButtonListener( position ) );
		textTV.setOnClickListener( new lvButtonListener( position ) );
		voiceLayout.setOnClickListener( new lvButtonListener( position ) );
		picIV.setOnClickListener( new lvButtonListener( position ) );
		
		InfoMail mail = new InfoMail();
		try
		{
			mail = (InfoMail)alInfoMail.get( position );
		}
		catch( ClassCastException e )
		{
			Log.e( TAG, "ClassCastException:" + e.getMessage() );
			return row;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		String strTime = myFunc.FmtTime( mail.time );
		timeTV.setText( strTime );
		authorTV.setText( mail.namesend );
		
		if( ( mail.text != null ) && ( mail.text.length() > 0 ) )
			textTV.setText( mail.text );
		else
			textTV.setVisibility( View.GONE );
		// Unread mail (checked 0) is shown in red; DispMsgList sets checked to 1 and redraws.
		if( mail.checked == 0 )
			textTV.setTextColor( Color.RED );
		
		if( ( mail.voicelength > 0 ) && ( mail.voicepath != null && mail.voicepath.length() > 4 ) )
		{
			voiceTV.setText( String.valueOf( mail.voicelength ) );
			if( mail.checked == 0 )
				voiceTV.setTextColor( Color.rgb( 255, 0, 0 ) );
		}
		else
			voiceLayout.setVisibility( View.GONE );
		
		// The mail tab animates its single voice icon whatever myVoicePlayType holds.
		if ( ( position == myItemNum ) && ( myItemNum >= 0 ) )
		{
			switch( myVoicePicNum )
			{
				case 0:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume );
					break;
				case 1:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume1 );
					break;
				case 2:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume2 );
					break;
				case 3:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume3 );
					break;
				default:
					myVoiceDr = myContext.getResources().getDrawable( R.drawable.volume3 );
			}
			voiceIV.setImageDrawable( myVoiceDr );
		}
		
		Bitmap bm;
		BitMapUtil bmu = new BitMapUtil();
		if( ( mail.picsend != null ) && ( mail.picsend.length() > 4 ) )
		{
			bm = bmu.GetBitmapOrDownload( mail.picsend, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true );
			if( bm != null )
				authorIV.setImageBitmap( bm );
		}
		
		if( ( mail.pic != null ) && ( mail.pic.length() >= 4 ) )
		{
			bm = bmu.GetBitmapOrDownload( mail.pic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true );
			if( bm != null )
			{
				ViewGroup.LayoutParams para;
	            para = picIV.getLayoutParams();
	            int height = bm.getHeight();
	            int width = bm.getWidth();
	            // Mail pictures use a fixed 105 for the shorter side; for example, a 300-wide by
	            // 150-high bitmap gets 210 by 105.
	            int newH = 105;
	            int newW = 105;
	            if( height > width )
	            {
	            	newH = newW * height / width;
	            }
	            else
	            {
	            	newW = newH * width / height;
	            }
	            para.height = newH;
	            para.width = newW;
	            picIV.setLayoutParams( para );
	            picIV.setImageBitmap( bm );
			}
			else
				picIV.setVisibility( View.GONE );
		}
		else
		{
			picIV.setVisibility( View.GONE );
		}
		
		return row;
	}
	
	/**
	 * Opens the full-size topic or reply picture of a row in the shared overlay. It returns false
	 * only on a bad cast in the lookup and true otherwise, even when there is no picture to show.
	 */
	public boolean DispWinPic( int position, int type )
	{
		boolean bResult = false;
		// Stored before anything else so that the download-complete message can call this again
		// with the same arguments.
		myWinPicPosition = position;
		mywinPicType = type;
		InfoTopic topic = new InfoTopic();
		String picPath = null;
		
		try
		{
			if( Func.curTab == Const.TAB_DYN_CONCERN )
				topic = (InfoTopic)alInfoConcern.get( position );
			else if( Func.curTab == Const.TAB_DYN_REPLY )
				topic = (InfoTopic)alInfoReply.get( position );
			
			// Const.TYPE_PIC_TOPIC selects the topic's large picture and Const.TYPE_PIC_REPLY the
			// reply's; on the mail tab the blank topic has no path, so nothing opens.
			if( type == Const.TYPE_PIC_TOPIC )
				picPath = topic.picbig;
			else if( type == Const.TYPE_PIC_REPLY )
				picPath = topic.replypicbig;
		}
		catch( ClassCastException e )
		{
			Log.e( TAG, "ClassCastException:" + e.getMessage() );
			return bResult;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		if( ( picPath != null ) && ( picPath.length() > 4 ) )
		{
			// The previous image is cleared so that a stale picture is not shown while the spinner
			// waits for the new one.
			myBigImageView.setImageBitmap( null );
			myBigImageView.setVisibility( View.VISIBLE );
			int color = myContext.getResources().getColor( R.color.gray1 );
			myBigImageView.setBackgroundColor( color );
			myWinProgress.setVisibility( View.VISIBLE );
			// Func.myWinPicDisp marks the overlay as open for code outside this class, and the
			// overlay's click clears it again.
			Func.myWinPicDisp = true;
			
			Bitmap bm;
			BitMapUtil bmu = new BitMapUtil();
			// The full-size PICDISPHW and LOAD_UPDATE_WINPIC are used here, and the last argument
			// is false where thumbnails pass true. A null result keeps the spinner up until the
			// handler calls back.
			bm = bmu.GetBitmapOrDownload( picPath, Const.myPicDir, Const.PICDISPHW, myHandler, Const.LOAD_UPDATE_WINPIC, false );
			if( bm != null )
			{
				myBigImageView.setImageBitmap( bm );
				myBigImageView.setMaxZoom( 3f );
				myWinProgress.setVisibility( View.INVISIBLE );
			}
			// A tap on the overlay resets its zoom and hides it along with the spinner.
			myBigImageView.setOnClickListener( new View.OnClickListener()
			{
				public void onClick( View v )
				{
					Func.myWinPicDisp = false;
					myBigImageView.clearMatrix();
					v.setVisibility( View.INVISIBLE );
					myWinProgress.setVisibility( View.INVISIBLE );
				}
			} );
		}
		
		return true;
	}
	
	/**
	 * Toggles playback of a row's main voice clip. It always stops the current clip first; a
	 * second tap on the playing row then just clears myItemNum. Otherwise it starts this row's
	 * clip once the file is in Const.myVoiceDir, or waits for the download message to call it
	 * again.
	 */
	private void PlayVoice( int position )
	{
		StopRecPicTimer();
		if( ( myItemNum >= 0 ) && ( myItemNum == position ) )
		{
			myItemNum = -1;
		}
		else
		{
			InfoTopic topic = new InfoTopic();
			InfoMail mail = new InfoMail();
			String voicePath = null;
			try
			{
				int voiceLength = 0;
				if( Func.curTab == Const.TAB_DYN_CONCERN )
				{
					topic = (InfoTopic)alInfoConcern.get( position );
					voicePath = topic.voicepath;
					voiceLength = topic.voicelength;
				}
				else if( Func.curTab == Const.TAB_DYN_REPLY )
				{
					topic = (InfoTopic)alInfoReply.get( position );
					voicePath = topic.voicepath;
					voiceLength = topic.voicelength;
				}
				else if( Func.curTab == Const.TAB_DYN_MAIL )
				{
					mail = (InfoMail)alInfoMail.get( position );
					voicePath = mail.voicepath;
					voiceLength = mail.voicelength;
				}
				// Saved for LOAD_UPDATE_VOICE, which replays the same position once the file has
				// downloaded.
				myVoicePosition = position;
				
				// The local name is the text after the last slash, so a path such as a/b/c.amr
				// becomes c.amr in Const.myVoiceDir. A null path throws here and ends in the
				// generic catch, so nothing plays.
				String filename = voicePath.substring( ( voicePath.lastIndexOf( "/" ) + 1 ) );
				String locVoicePath = Const.myVoiceDir + filename;
				
				//判断是否已经缓存该文件,如果没有缓存则下载
				if ( myNetUtil.CheckOrDownload( voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE ) )
				{
					// The player is stored in the static Func.myVoice so that InitPageView and
					// StopRecPicTimer can release it.
					Func.myVoice = new Voice( myContext, locVoicePath );
					Func.myVoice.PlaySound();
					
					myItemNum = position;
					myVoicePlayType = Const.TYPE_VOICE_PLAY_TOPIC;
					// myVoicePlayType is set before the timer starts because the first tick
					// redraws immediately.
					StartPlayPicTimer( position, voiceLength );
				}
			}
			catch( ClassCastException e )
			{
				Log.e( TAG, "ClassCastException:" + e.getMessage() );
				return;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same toggle as PlayVoice, but for the reply's clip, and it marks the reply icon for
	 * animation. On the mail tab no branch sets the path, so the null path ends in the generic
	 * catch.
	 */
	private void PlayReplyVoice( int position )
	{
		StopRecPicTimer();
		if( ( myItemNum >= 0 ) && ( myItemNum == position ) )
		{
			myItemNum = -1;
		}
		else
		{
			InfoTopic topic = new InfoTopic();
			String voicePath = null;
			try
			{
				int voiceLength = 0;
				if( Func.curTab == Const.TAB_DYN_CONCERN )
				{
					topic = (InfoTopic)alInfoConcern.get( position );
					voicePath = topic.replyvoicepath;
					voiceLength = topic.replyvoicelength;
				}
				else if( Func.curTab == Const.TAB_DYN_REPLY )
				{
					topic = (InfoTopic)alInfoReply.get( position );
					voicePath = topic.replyvoicepath;
					voiceLength = topic.replyvoicelength;
				}
				// Saved for LOAD_UPDATE_REPLYVOICE, which calls this method again for the same row
				// after the download.
				myVoiceReplyPosition = position;
				
				String filename = voicePath.substring( ( voicePath.lastIndexOf( "/" ) + 1 ) );
				String locVoicePath = Const.myVoiceDir + filename;
				
				//判断是否已经缓存该文件,如果没有缓存则下载
				if ( myNetUtil.CheckOrDownload( voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_REPLYVOICE ) )
				{
					Func.myVoice = new Voice( myContext, locVoicePath );
					Func.myVoice.PlaySound();
					
					myItemNum = position;
					myVoicePlayType = Const.TYPE_VOICE_PLAY_REPLY;
					StartPlayPicTimer( position, voiceLength );
				}
			}
			catch( ClassCastException e )
			{
				Log.e( TAG, "ClassCastException:" + e.getMessage() );
				return;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts two timers for a clip. The first is a daemon timer that ticks at once and then every
	 * Const.REFRESH_VOICEPIC_TIME, stepping the frame 0, 1, 2, 3, 0 and posting a redraw. The
	 * second fires once after voiceLength seconds (7 gives 7000 ms) and posts PLAY_VOICE_PIC_STOP.
	 * Both run off the UI thread, so they only reach the views through myHandler.
	 */
	private void StartPlayPicTimer( int position, int voiceLength )
	{
		myItemNum = position;
		myTimerVoice = new Timer( true );
		myTimerVoice.schedule( new TimerTask()
		{
			@Override
			public void run()
			{
				myVoicePicNum++;
				if( myVoicePicNum >= 4 )
					myVoicePicNum = 0;
				myHandler.sendEmptyMessage( Const.PLAY_VOICE_PIC_START );
			}
		}, 0, Const.REFRESH_VOICEPIC_TIME );
		
		// With voiceLength 0, this delay is 0, so STOP is posted right away and the animation ends
		// almost as soon as it starts.
		myKillTimer = new Timer();
		myKillTimer.schedule( new TimerTask()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage( Const.PLAY_VOICE_PIC_STOP );
			}
		}, voiceLength * 1000 );
	}
	
	/**
	 * Cancels both timers and releases the player, each behind a null check, so it can run when
	 * nothing is playing. It leaves myItemNum to the caller, and it always posts a redraw.
	 */
	private void StopRecPicTimer()
	{
		if( myTimerVoice != null )
		{
			myTimerVoice.cancel();
			myTimerVoice = null;
		}
		if( myKillTimer != null )
		{
			myKillTimer.cancel();
			myKillTimer = null;
		}
		if( Func.myVoice != null )
		{
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		// redraws the rows, so the one that was playing drops its animation frame
		myHandler.sendEmptyMessage( Const.PLAY_VOICE_PIC_START );
	}
	
	/**
	 * Opens UserPage with "id" set to the topic's idpub or the mail's idsend. It returns false
	 * without starting anything when the lookup fails.
	 */
	public boolean Change2User( int position )
	{
		int id = 0;
		InfoTopic topic = new InfoTopic();
		InfoMail mail = new InfoMail();
		
		try
		{
			if( Func.curTab == Const.TAB_DYN_CONCERN )
			{
				topic = (InfoTopic)alInfoConcern.get( position );
				id = topic.idpub;
			}
			else if( Func.curTab == Const.TAB_DYN_REPLY )
			{
				topic = (InfoTopic)alInfoReply.get( position );
				id = topic.idpub;
			}
			else if( Func.curTab == Const.TAB_DYN_MAIL )
			{
				mail = (InfoMail)alInfoMail.get( position );
				id = mail.idsend;
			}
		}
		catch( ClassCastException e )
		{
			Log.e( TAG, "ClassCastException:" + e.getMessage() );
			return false;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		Intent it = new Intent( myContext, UserPage.class );
		Bundle bundle = new Bundle();
		bundle.putInt( "id", id );
		it.putExtras( bundle );
		myContext.startActivity( it );
		
		return true;
	}
	
	/**
	 * Opens the Topic screen with "id" set to the row's own id when initial is 1, or to idtopic
	 * otherwise; it returns false if the lookup fails.
	 */
	public boolean Change2Topic( int position )
	{
		InfoTopic topic = new InfoTopic();
		try
		{
			if( Func.curTab == Const.TAB_DYN_CONCERN )
				topic = (InfoTopic)alInfoConcern.get( position );
			else if( Func.curTab == Const.TAB_DYN_REPLY )
				topic = (InfoTopic)alInfoReply.get( position );
		}
		catch( ClassCastException e )
		{
			Log.e( TAG, "ClassCastException:" + e.getMessage() );
			return false;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		Intent it = new Intent( myContext, Topic.class );
		Bundle bundle = new Bundle();
		bundle.putInt( "id", topic.initial == 1 ? topic.id : topic.idtopic );
		it.putExtras( bundle );
		myContext.startActivity( it );
		
		return true;
	}
	
	/**
	 * Opens SendMail for the conversation with the row's sender, then marks the in-memory mail as
	 * read and redraws so its red text goes away.
	 */
	public void DispMsgList( int position )
	{
		Bundle bundle = new Bundle();
		InfoMail mail = (InfoMail)alInfoMail.get( position );
		
		bundle.putInt( "id", mail.idrec );
		bundle.putInt( "friendid", mail.idsend );
		bundle.putString( "friendname", mail.namesend );
		
		Intent it = new Intent( myContext, SendMail.class );
    	it.putExtras( bundle );
    	myContext.startActivity( it );
    	
    	mail.checked = 1;
    	alInfoMail.set( position, mail );
    	myAdapterMail.notifyDataSetChanged();
	}
	
	/**
	 * Opens NewTopic to reply to a row. The position is clamped to the list bounds, and
	 * "firsttopicid" is the row's id when initial is 1 or idtopic otherwise, while "topicid" is
	 * always the row's own id.
	 */
	public void DispNewTopic( int position )
    {
		if( position < 0 )
			position = 0;
		
		InfoTopic topic = new InfoTopic();
		if( Func.curTab == Const.TAB_DYN_CONCERN )
		{
			if( position >= alInfoConcern.size() )
				position = alInfoConcern.size() - 1;
			topic = (InfoTopic)alInfoConcern.get( position );
		}
		else if( Func.curTab == Const.TAB_DYN_REPLY )
		{
			if( position >= alInfoReply.size() )
				position = alInfoReply.size() - 1;
			topic = (InfoTopic)alInfoReply.get( position );
		}
		
		Intent it = new Intent( myContext, NewTopic.class );
		Bundle bundle = new Bundle();
		bundle.putInt( "idshow", topic.idshow );
		bundle.putInt( "iditem", topic.iditem );	
		if( topic.initial == 1 )
			bundle.putInt( "firsttopicid", topic.id );
		else
			bundle.putInt( "firsttopicid", topic.idtopic );
		bundle.putInt( "topicid", topic.id );
		bundle.putInt( "type", Const.TYPE_REPLY_TOPIC );
		it.putExtras( bundle );
		myContext.startActivity( it );
    }
	
	/**
	 * Click listener for one view of one row. It holds the row position and dispatches on the
	 * clicked view's id, so one class serves the mail layout and the topic layout.
	 */
	class lvButtonListener implements View.OnClickListener
	{
		private int position;
		
		lvButtonListener( int pos )
		{
			position = pos;
		}
		
		@Override
		public void onClick( View v )
		{
			int vid = v.getId();
			switch( vid )
			{
				case R.id.ImageView_auth_msg:
					Change2User( position );
					break;
				case R.id.textView_text_msg:
					DispMsgList( position );
					break;
				case R.id.LinearLayout_voice_msg:
					PlayVoice( position );
					break;
				case R.id.ImageView_author_topic2:
					Change2User( position );
					break;
				case R.id.textView_author_topic2:
					Change2User( position );
					break;
				case R.id.LinearLayout_voice_topic2:
					PlayVoice( position );
					break;
				case R.id.ImageView_pic1_topic2:
					DispWinPic( position, Const.TYPE_PIC_TOPIC );
					break;
				case R.id.LinearLayout_replyvoice_topic2:
					PlayReplyVoice( position );
					break;
				case R.id.ImageView_replypic_topic2:
					DispWinPic( position, Const.TYPE_PIC_REPLY );
					break;
				case R.id.LinearLayout_replybtn_topic2:
					DispNewTopic( position );
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * ArrayAdapter subclass whose count, items and rows come from the alInfo field of the current
	 * tab, not from the array snapshot given to super. Reassigning that field and calling
	 * notifyDataSetChanged is therefore enough to show new data.
	 */
	class IconicAdapter extends ArrayAdapter
	{
		public IconicAdapter( Context context, ArrayList alInfo )
		{
			// The context argument is not used; the outer myContext and myLayoutID go to super
			// instead.
			super( myContext, myLayoutID, alInfo.toArray() );
		}
		
		public int getCount()
		{
			// Returns 0 for a missing or empty list, so getView is never asked for rows in that
			// case.
			int ret = 0;
			if( Func.curTab == Const.TAB_DYN_CONCERN )
			{
				if( ( alInfoConcern != null ) && ( alInfoConcern.size() > 0 ) )
					ret = alInfoConcern.size();
			}
			else if( Func.curTab == Const.TAB_DYN_REPLY )
			{
				if( ( alInfoReply != null ) && ( alInfoReply.size() > 0 ) )
					ret = alInfoReply.size();
			}
			else if( Func.curTab == Const.TAB_DYN_MAIL )
			{
				if( ( alInfoMail != null ) && ( alInfoMail.size() > 0 ) )
					ret = alInfoMail.size();
			}
	        return( ret );
	    }
		
		public Object getItem( int position )
		{
			Object obj = null;
			if( Func.curTab == Const.TAB_DYN_CONCERN )
				obj = alInfoConcern.get( position );
			else if( Func.curTab == Const.TAB_DYN_REPLY )
				obj = alInfoReply.get( position );
			else if( Func.curTab == Const.TAB_DYN_MAIL )
				obj = alInfoMail.get( position );
			return obj;
		}

		public long getItemId( int position )
		{
			// Row positions double as ids.
			return position;
		}
		
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
		
		public View getView( int position, View convertView, ViewGroup parent )
		{
			// Rows are drawn by DispDynamic or DispMail according to Func.curTab; any tab value
			// outside the three inflates the nothing layout.
			View row = null;
			if( Func.curTab == Const.TAB_DYN_CONCERN )
			{
				if( ( alInfoConcern != null ) && ( alInfoConcern.size() > 0 ) )
					row = DispDynamic( position, convertView, parent );
			}
			else if( Func.curTab == Const.TAB_DYN_REPLY )
			{
				if( ( alInfoReply != null ) && ( alInfoReply.size() > 0 ) )
					row = DispDynamic( position, convertView, parent );
			}
			else if( Func.curTab == Const.TAB_DYN_MAIL )
			{
				if( ( alInfoMail != null ) && ( alInfoMail.size() > 0 ) )
					row = DispMail( position, convertView, parent );
			}
			else
			{
				row = myInflater.inflate( R.layout.nothing, parent, false );
			}
			return( row );
		}
	}
}
