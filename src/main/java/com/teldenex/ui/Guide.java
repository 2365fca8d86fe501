/*
 * Runs two tabs of one list screen: a TV-channel guide, and a search page that lists hot shows or
 * the results of a show or user search. Each load runs on one worker thread kept in Func.myThread.
 * The worker reads a page from the local database through operDB into a thread-side list, then
 * posts to myHandler, which deep-copies that list into the list IconicAdapter reads. After that
 * post, the worker fetches fresh rows through RemoteXML and stores them with operDB; if any were
 * new, it posts a message that triggers a second, local-only reload. InitClass must run before
 * InitPageView, and Func.curTab decides which tab every method and handler case acts on.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoTV;
import com.teldenex.data.InfoUser;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Guide {

/**
 * The show chosen in AddFav; its worker thread reads this field after AddFav returns.
 */
private InfoShow myShow;

	public Context myContext;
	private RelativeLayout myHomeLayout;
	public RelativeLayout myHeaderLayout;
	public LinearLayout myTitleLayoutLinear;		
	public ScrollView myMainLayoutScroll;	
	public LinearLayout myMainLayoutLinear;		
	public LinearLayout mySubLayout;		
	public RelativeLayout mySearchLayout;	
	public LayoutInflater myInflater;
	public OperDB operDB;	
	public Func myFunc;	
	private RemoteXML myRemoteXML;
	private HttpGetPost myHttp;
	
	/**
	 * Lists the adapter reads on the UI thread. In the code here they are only assigned in
	 * InitClass, InitPageView and myHandler, never by a worker thread.
	 */
	public ArrayList alInfoGuide;	
	public ArrayList alInfoSearch;	
	public  IconicAdapter myAdapterGuide;
	public  IconicAdapter myAdapterSearch;	

	/**
	 * Lists built by worker threads. myHandler deep-copies them into alInfoGuide/alInfoSearch, so
	 * a worker never hands the adapter a list it is still filling.
	 */
	public ArrayList alInfoThreadGuide;	
	public ArrayList alInfoThreadSearch;	
	public  RTPullListView myPullListView;		
	/**
	 * While this is not FLING_CLICK, lvButtonListener drops the next click and sets it back to
	 * FLING_CLICK.
	 */
	public char flingState = Const.FLING_CLICK;		
	
	/**
	 * Zero-based page indexes. A query's offset is page * Const.NUMPERPAGE.
	 */
	public int myCurPageGuide;
	public int myCurPageSearch;

	public String TAG = "concern";
	public int myPicSize = 0;
	public String myKeyword;
	private TextView myHotTV;
	private String myPicPath ="";
	private String myLocalDir ="";
	/**
	 * Tells what kind of object alInfoSearch holds. DispConcern, Change2User and AddFav cast
	 * elements by this value, and RefreshHotShow sets it to SEARCH_SHOW because hot rows are
	 * shows.
	 */
	private int mySearchSource =Const.SEARCH_USER; //（0--搜索节目，1--搜索用户)
	/**
	 * Each flag is set when a remote fetch inserted new rows. The reload that follows sees it
	 * true, clears it and skips the fetch, so one refresh makes at most one extra round.
	 */
	private boolean myNewGuide = false;
	private boolean myNewUser = false;
	private boolean myNewShow = false;
	private int myGuideID = 0;
	private String myGuideName = "";
	private InfoUser myUserInfo;

	/**
	 * The user chosen in AddFav, read later by that method's worker thread.
	 */
	private InfoUser myFriend;
	private InfoFans myFansInfo;

	/**
	 * Whether myFooterView is attached to the current list; it guards against adding the footer
	 * twice.
	 */
	private boolean myFootViewSet;
	private RelativeLayout myFooterView;
	private ProgressBar myProgressBar;
	/**
	 * Row count from the latest local query. The handler re-adds the footer only when this reaches
	 * Const.NUMPERPAGE, a full page.
	 */
	private int myNewRecords;	


/**
 * Stores the shared helpers and creates empty lists. ctx must be an Activity, because the current
 * user is read from its application object. InitPageView relies on the inflater and layouts set
 * here.
 */
public void InitClass(Context ctx, LayoutInflater inflater, RelativeLayout homelayout, RelativeLayout headerLayout, LinearLayout titleLinear, ScrollView MainScroll, LinearLayout MainLinear, 
OperDB odb, Func func,  RemoteXML remoteXML, HttpGetPost http
)
{
	myContext = ctx;
	myInflater = inflater;
	myHomeLayout = homelayout;
	myHeaderLayout=headerLayout;
	myTitleLayoutLinear=titleLinear;
	myMainLayoutScroll = MainScroll;
	myMainLayoutLinear = MainLinear;
	operDB = odb;
	myFunc = func;
	myRemoteXML = remoteXML;
	myHttp = http;
	
	// InitPageView reads this again, so each rebuild uses the application's current user object.
	myUserInfo = ((LocationBaidu)((Activity) myContext).getApplication()).myUserInfo;

	alInfoGuide = new ArrayList();
	alInfoSearch = new ArrayList();
	alInfoThreadGuide = new ArrayList();
	alInfoThreadSearch = new ArrayList();

}

/**
 * Rebuilds the whole page for Func.curTab. It clears the main layout, adds the sub-tab bar, adds
 * the search box on the search tab, then the pull list and its footer and listeners, and starts
 * the first load. The tab clicks and handler message 17 call it again.
 */
public void InitPageView()
{
	myUserInfo = ((LocationBaidu)((Activity) myContext).getApplication()).myUserInfo;
	// Clearing the keyword here means the search-tab branch at the end always loads the hot-show
	// list.
	myKeyword = null;
	
	myMainLayoutLinear.removeAllViews();
	View subLayout = myInflater.inflate(R.layout.subtitle, null);	
	mySubLayout = (LinearLayout) subLayout.findViewById(R.id.LinearLayout_sub);		
	myMainLayoutLinear.addView(mySubLayout);	
	// Stored in a static field so Func can reach the current sub-tab bar.
	Func.mySubLayout = mySubLayout;		

	// The guide tab clears the new-friend/fans flag before Func.InitNewHint redraws the hint.
	if (Func.curTab == Const.TAB_GUIDE_TV)
	Func.bNewFriendFans = false;
	Func.InitNewHint();

	
	// The search box and the "hot shows" label exist only on the search tab. SearchUserDialog
	// later relabels myHotTV.
	if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
	View searchView = (View) myInflater.inflate(R.layout.search, null);	
	mySearchLayout = (RelativeLayout) searchView.findViewById(R.id.RelativeLayout_search);	
	myMainLayoutLinear.addView(mySearchLayout);	

	myHotTV = new TextView(myContext);		
	myHotTV.setPadding(20, 10, 0, 10);	
    myHotTV.setText("热门节目:"); 
	int color=myContext.getResources().getColor(R.color.gray8);	   
    myHotTV.setTextColor(color); 
	
    myMainLayoutLinear.addView(myHotTV);
	
	ImageView searchbtnIV = (ImageView) mySearchLayout.findViewById(R.id.imageView_search_search); 
	searchbtnIV.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) { 
			EditText keywordET = (EditText) mySearchLayout.findViewById(R.id.editText_input_search); 
			myKeyword = keywordET.getText().toString();
			// An empty keyword does nothing; otherwise the user picks whether to search shows or
			// users.
			if (myKeyword.length()>0)
			SearchUserDialog(myKeyword);
	    } 
	} ); 
	}

	ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	myPullListView = new RTPullListView(myContext);   	
	myMainLayoutLinear.addView(myPullListView, lp_ViewList);

	
	// Each rebuild makes new lists and a new adapter. IconicAdapter gets only an array copy of the
	// list, and its getCount/getItem read alInfoGuide/alInfoSearch directly, so replacing those
	// fields and calling notifyDataSetChanged updates the rows.
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{
		alInfoSearch = new ArrayList();		
		alInfoGuide = new ArrayList();
		myAdapterGuide = new IconicAdapter(myContext, alInfoGuide);
		myPullListView.setAdapter(myAdapterGuide);
	}
	else 
	if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
		alInfoSearch = new ArrayList();
		myAdapterSearch = new IconicAdapter(myContext, alInfoSearch); 
		myPullListView.setAdapter(myAdapterSearch);					
	}
	

	myFunc.InitPageTurnColor(3); 
	
	// Only two sub tabs are used, so the third is hidden.
	LinearLayout subView3 = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_3_sub);	
	subView3.setVisibility(View.GONE);
	TextView subTitle1 = (TextView) mySubLayout.findViewById(R.id.TextView_title1_sub);
	TextView subTitle2 = (TextView) mySubLayout.findViewById(R.id.TextView_title2_sub);
	subTitle1.setText(myContext.getResources().getString(R.string.submenu_guide));
	subTitle2.setText(myContext.getResources().getString(R.string.submenu_search));

	TextView subline1 = (TextView) mySubLayout.findViewById(R.id.textView_line1_sub);
	TextView subline2 = (TextView) mySubLayout.findViewById(R.id.TextView_line2_sub);
	// The underline under a title marks the active sub tab.
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{
	subline1.setVisibility(View.VISIBLE);
	subline2.setVisibility(View.INVISIBLE);
	}
	else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
	subline1.setVisibility(View.INVISIBLE);
	subline2.setVisibility(View.VISIBLE);
	}
	
	LinearLayout subClick1 = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_1_sub);
	// Tapping the active guide tab refreshes in place; from the search tab it switches to the
	// guide tab and rebuilds the page. Either way curTab is the guide tab afterwards, so the flag
	// below is cleared.
	subClick1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if (Func.curTab == Const.TAB_GUIDE_TV)
			{
			myPullListView.clickToRefresh();			
			RefreshGuide();
			}
			else
			{
			Func.curTab = Const.TAB_GUIDE_TV;
			InitPageView();
			}

			if (Func.curTab == Const.TAB_GUIDE_TV)
			Func.bNewFriendFans = false;
			Func.InitNewHint();
			
		}
	});	

	LinearLayout subClick2 = (LinearLayout) mySubLayout.findViewById(R.id.LinearLayout_2_sub);
	subClick2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Func.curTab = Const.TAB_GUIDE_SEARCH;
			InitPageView();
		}
	});	

	// The flag is reset just before the check, so every rebuild attaches the footer to the new
	// list once.
	myFootViewSet = false;
	View v = myInflater.inflate(R.layout.list_footview, null);
	myFooterView = (RelativeLayout) v.findViewById(R.id.list_footview);
	myProgressBar = (ProgressBar) v.findViewById(R.id.footer_progress);		
	if (!myFootViewSet)
	{
	myPullListView.addFooterView(myFooterView);
	myFootViewSet = true;
	}
	// Tapping the footer loads the next page of whichever tab is active.
	myFooterView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			LoadMore();	
		}
	});

	// Pull-to-refresh is wired only on the guide tab.
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{
		myPullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				RefreshGuide();
				
				if (Func.curTab == Const.TAB_GUIDE_TV)
				Func.bNewFriendFans = false;
				Func.InitNewHint();
			}
		});
	}
	
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{

		// myNewGuide is true when handler message 17 triggered this rebuild after new rows
		// arrived. The refresh animation is then skipped, and RefreshGuide clears the flag without
		// fetching again.
		if (!myNewGuide)
		myPullListView.clickToRefresh();			
		RefreshGuide();
	}
	else
	if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
		if ((myKeyword==null)||(myKeyword.length()==0))
		RefreshHotShow();
	}

}

/**
 * Loads the first guide page from the local database and shows it. It then fetches channels from
 * the server unless this run is the reload after new data. Both steps run on a new Func.myThread,
 * after Func.KillThread is called.
 */
public void RefreshGuide()
{
	Func.KillThread(); 
	Func.myThread =new Thread(new Runnable(){ 
    public void run(){ 
    	Cursor cur = null;
    	myNewRecords = 0;
		if (Func.curTab == Const.TAB_GUIDE_TV)
		{

			// A refresh always restarts at page 0, so the offset here is 0.
			myCurPageGuide = 0;
	    	int offset = myCurPageGuide * Const.NUMPERPAGE;
	    	cur = operDB.Select("select * from tv where status=0  order by disporder asc  limit 40 offset " + offset);
	    	// FmtArrayList_TV's result replaces the empty list and may be null, which is why the
	    	// size is read behind a null check.
	    	alInfoThreadGuide = new ArrayList();	    
			alInfoThreadGuide = myFunc.FmtArrayList_TV(cur);
			if (alInfoThreadGuide != null)
			myNewRecords = alInfoThreadGuide.size();
		}
		if (cur != null)
		cur.close();

		// Local rows are shown before the network call, so the list fills without waiting on the
		// server.
		myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);			
		// When myNewGuide is set, this is the reload after new data: the flag is cleared and no
		// fetch runs, which ends the cycle.
		if (myNewGuide)
		myNewGuide = false;
		else
		if (Func.curTab == Const.TAB_GUIDE_TV)
		{	
			// The first fetch starts at disporder 0. When local rows exist, a second fetch starts
			// after the last row's disporder, and its result overwrites bNew. The first fetch's
			// result decides bNew only when the local list was empty.
			myRemoteXML.setTVSelectPath("select", 0, 0,Func.myToken);			
			ArrayList alTemp = myRemoteXML.GetTVInfo();	
			boolean bNew = operDB.InsertTVData(alTemp);			
			if ((alInfoThreadGuide != null) && (alInfoThreadGuide.size() > 0))
			{
			InfoTV lastTV = (InfoTV) alInfoThreadGuide.get(alInfoThreadGuide.size()-1);
			myRemoteXML.setTVSelectPath("select", 0, lastTV.disporder,Func.myToken);							
			alTemp = myRemoteXML.GetTVInfo();	
			bNew = operDB.InsertTVData(alTemp);			
			if (Func.curTab == Const.TAB_GUIDE_TV)
			myNewGuide = bNew;
			}
			
			// Message 17 lets the handler rebuild the page if the guide list is empty, or else
			// clear myNewGuide. HIDE_REFRESH_HINT ends the pull animation.
			if (bNew)
			myHandler.sendEmptyMessage(17);			
			myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
		}
    }
	});

    Func.myThread.start();
    
}

/**
 * Same two-phase pattern as RefreshGuide, for the hot-show list. It reads rows with status=2
 * sorted by fan count, highest first, and acts only on the search tab with no keyword.
 */
public void RefreshHotShow()
{
	Func.KillThread(); 
	Func.myThread =new Thread(new Runnable(){ 
    public void run(){ 
    	Cursor cur = null;
    	myNewRecords = 0;
		if (Func.curTab == Const.TAB_GUIDE_SEARCH)
		if ((myKeyword==null)||(myKeyword.length()==0))
		{
			myCurPageSearch = 0;
	    	int offset = myCurPageSearch * Const.NUMPERPAGE;
	    	cur = operDB.Select("select * from show where status=2  order by numberfans desc  limit 40 offset " + offset);
	    	alInfoThreadSearch = new ArrayList();
	    	alInfoThreadSearch = myFunc.FmtArrayList_Show(cur);
			if (alInfoThreadSearch != null)
			myNewRecords = alInfoThreadSearch.size();
		}
		if (cur != null)
		cur.close();

		// Set before the handler copies the list, so DispConcern casts rows to InfoShow.
		mySearchSource = Const.SEARCH_SHOW;		
		myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);			
		if (myNewShow)
		myNewShow = false;
		else
		if (Func.curTab == Const.TAB_GUIDE_SEARCH)
		if ((myKeyword==null)||(myKeyword.length()==0))
		{
			
			boolean bNew = false;
			ArrayList alTemp = null;			
			// The list is sorted by numberfans descending, so element 0 holds the highest count.
			// That count is sent to the server, and 0 is sent when the local list is empty.
			if (alInfoThreadSearch != null&&(alInfoThreadSearch.size() > 0))
			{
				InfoShow topShow = (InfoShow) alInfoThreadSearch.get(0);
				myRemoteXML.setShowSelectPath("hotshow", 0, topShow.numberfans,"",0, Func.myToken);							
			}
			else
			myRemoteXML.setShowSelectPath("hotshow", 0, 0,"",0, Func.myToken);			

			alTemp = myRemoteXML.GetShowInfo();	
			bNew = operDB.InsertShowData(alTemp);			
			myNewShow = bNew;
			
			// New rows cause LOAD_NEW_HOTSHOW, whose handler calls RefreshHotShow again. That call
			// sees myNewShow true, reloads from the database only and clears the flag.
			if (bNew)
			myHandler.sendEmptyMessage(Const.LOAD_NEW_HOTSHOW);			
			myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
		}
    }
	});

    Func.myThread.start();
    
}


/**
 * Appends the next page to the active tab's list, then asks the server for rows after the last one
 * and stores them. The stored rows appear on a later load; the progress bar shows until
 * LOAD_MORE_SUCCESS arrives.
 */
private void LoadMore()
{
	myProgressBar.setVisibility(View.VISIBLE);	
	Func.KillThread();			
    Func.myThread =new Thread(new Runnable(){ 

    public void run(){
    	Cursor cur = null;
    	myNewRecords = 0;
    	ArrayList alTemp = new ArrayList();;
    	
		if (Func.curTab == Const.TAB_GUIDE_TV)
		{

			// The page index goes up before the query. If the page comes back empty it goes down
			// again, so the next tap retries the same offset. Example: page 0 is shown, a tap
			// tries page 1 at offset NUMPERPAGE, it is empty, and the index returns to 0.
			myCurPageGuide++;
	    	int offset = myCurPageGuide * Const.NUMPERPAGE;
	    	cur = operDB.Select("select * from tv where status=0  order by disporder asc  limit 40 offset " + offset);
	    	alTemp = new ArrayList();
			alTemp = myFunc.FmtArrayList_TV(cur);
			if (alTemp != null)
			myNewRecords = alTemp.size();
			if (cur != null)
			cur.close();

			try {
				// Appending to a deep copy of the shown list leaves the adapter's list untouched
				// until the handler swaps it. If copying throws, the error is printed and the
				// thread-side list keeps its earlier contents.
				alInfoThreadGuide = Func.deepCopy(alInfoGuide);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (alTemp != null && alTemp.size() > 0)
			alInfoThreadGuide.addAll(alTemp);
			else
			myCurPageGuide--;
		}
		else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
		if ((myKeyword==null)||(myKeyword.length()==0))
		{
			myCurPageSearch++;
	    	int offset = myCurPageSearch * Const.NUMPERPAGE;
	    	cur = operDB.Select("select * from show where status=2  order by numberfans desc  limit 40 offset " + offset);
	    	alTemp = new ArrayList();
			alTemp = myFunc.FmtArrayList_Show(cur);
			if (alTemp != null)
			myNewRecords = alTemp.size();
			if (cur != null)
			cur.close();
			
			try {
				alInfoThreadSearch = Func.deepCopy(alInfoSearch);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (alTemp != null && alTemp.size() > 0)
			alInfoThreadSearch.addAll(alTemp);
			else			
			myCurPageSearch--;

		}

		// The handler copies the extended list into the UI list and hides the footer's progress
		// bar.
		myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);
		// The follow-up fetch starts after the last row: disporder for channels, numberfans for
		// shows. It sends no message, so these rows are shown only by a later load.
		if ((Func.curTab == Const.TAB_GUIDE_TV)&&(alInfoThreadGuide != null)&&(alInfoThreadGuide.size() > 0))
		{
			InfoTV information =(InfoTV)alInfoThreadGuide.get(alInfoThreadGuide.size()-1);
			myRemoteXML.setTVSelectPath("select", 0, information.disporder,Func.myToken);			
			ArrayList tempTV = myRemoteXML.GetTVInfo();
			operDB.InsertTVData(tempTV);			
		}	
		else		
		if ((Func.curTab == Const.TAB_GUIDE_SEARCH)&&((myKeyword==null)||(myKeyword.length()==0))
				&&(alInfoThreadSearch != null)&&(alInfoThreadSearch.size() > 0))
		{
			InfoShow information =(InfoShow)alInfoThreadSearch.get(alInfoThreadSearch.size()-1);
			myRemoteXML.setShowSelectPath("hotshow", 0, information.numberfans,"",1, Func.myToken);			
			ArrayList tempShow = myRemoteXML.GetShowInfo();
			operDB.InsertShowData(tempShow);			
		}

    }
	});
    Func.myThread.start();
    
}


/**
 * Saves the keyword, relabels the header, and asks whether to search shows or users. Row 0 means
 * shows and any other row means users, then SearchUser runs.
 */
public void SearchUserDialog(String keyword)
{
	myKeyword = keyword;
	myHotTV.setText("搜索结果:");
	
    final String[] items = Const.SEARCH_ITEMS;
    ListAdapter itemlist = new ArrayAdapter(myContext, android.R.layout.select_dialog_item, items); 
    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
    builder.setTitle("请选择搜索类型");      
    builder.setAdapter
    (
			itemlist, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0)
					mySearchSource = Const.SEARCH_SHOW;
					else
					mySearchSource = Const.SEARCH_USER;
					SearchUser();
		}
	}
	);	

	    AlertDialog dialog = builder.create(); 
	    dialog.show();
}

/**
 * Hides the keyboard and empties the search list, then runs the search on a new Func.myThread. It
 * reads local matches first and then, unless this is the second pass, asks the server and stores
 * the reply.
 */
private void SearchUser()
{
	EditText keywordET = (EditText) mySearchLayout.findViewById(R.id.editText_input_search); 
	InputMethodManager imm = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(keywordET.getWindowToken(),0); //强制隐藏键盘

	// The "sending" toast appears only on the first pass; the second pass, triggered by
	// LOAD_NEW_SEARCH, stays silent.
	if (!myNewUser && !myNewShow) 
	Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
	// handleMessage is called directly, not posted, so the list is emptied on this thread before
	// the worker starts. This needs curTab to be the search tab, which it is when this method
	// runs.
	myHandler.handleMessage(Message.obtain(myHandler, Const.CLEAN_HOTSHOW));

	Func.KillThread();
	Func.myThread =new Thread(new Runnable(){ 
	public void run(){
    	// A search always reads page 0, so offset is 0.
    	myCurPageSearch = 0;
    	int offset = myCurPageSearch * Const.NUMPERSEARCH;
    	
		alInfoThreadSearch = new ArrayList();	
		//转义单引号，防止关键字破坏SQL语句
		String keyword = (myKeyword == null) ? null : myKeyword.replace("'", "''");
		Cursor cur;
		if (mySearchSource == Const.SEARCH_SHOW)
		{
		// Show search matches the keyword anywhere in the name. User search below matches
		// nickname prefixes only, ordered by fan count.
		cur = operDB.Select("select * from show where name like '%"+keyword+"%' limit 20 offset " + offset);
		alInfoThreadSearch = myFunc.FmtArrayList_Show(cur);
		}
		else
		{
		cur = operDB.Select("select * from user where nickname like '"+keyword+"%' order by numberfans desc  limit 20 offset " + offset);
		alInfoThreadSearch = myFunc.FmtArrayList_User(cur);
		}
		
		if (cur != null)
		cur.close();
		
		myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
		
		// Either flag means this is the second pass after new rows were stored, so both flags are
		// cleared and no server call is made.
		if (myNewUser||myNewShow)
		{
			myNewUser = false;
			myNewShow = false;
		}
		else
		{	
			boolean bNew = false;
			ArrayList alTemp = null;			
			if (mySearchSource ==Const.SEARCH_USER)
			{
				// The server calls take the raw keyword; the quote escaping above applies only to
				// the SQL text.
				myRemoteXML.setUserSelectPath("select", 0,myKeyword,"","","",0,0,0,"", Func.myToken);			
				alTemp = myRemoteXML.GetUserInfo();	
				bNew = operDB.InsertUserData(alTemp);			
				myNewUser = bNew;
			}
			else
			if (mySearchSource ==Const.SEARCH_SHOW)
			{
				myRemoteXML.setShowSelectPath("select", 0,0,myKeyword,0, Func.myToken);			
				alTemp = myRemoteXML.GetShowInfo();	
				bNew = operDB.InsertShowData(alTemp);			
				myNewShow = bNew;
			}
				
			// New rows send LOAD_NEW_SEARCH, which reruns SearchUser to read them from the
			// database. If the server returned nothing, the no-result toast is shown. A non-empty
			// reply with no new rows sends no message.
			if (bNew)
			myHandler.sendEmptyMessage(Const.LOAD_NEW_SEARCH);			
			else
			if ((alTemp == null)||(alTemp.size()==0))
			myHandler.sendEmptyMessage(Const.LOAD_NEW_SEARCH_NORESULT);

		}
		
    }
	});
    Func.myThread.start();
	
}


/**
 * Builds one row for an entry of the active tab's list. On the search tab the row shows a show or
 * a user with an add icon, and on the guide tab it shows a followed item. IconicAdapter.getView
 * calls it only on the search tab.
 */
public View DispConcern(int mypos, View convertView, ViewGroup parent)
{ 
	View row=convertView; 
	if (row==null) 
	row = myInflater.inflate(R.layout.favlist, parent, false); 
	
	ImageView pic=(ImageView)row.findViewById(R.id.ImageView_head_favlist);
	TextView name=(TextView)row.findViewById(R.id.TextView_name_favlist);
	ImageView addIV = (ImageView) row.findViewById(R.id.imageView_add_favlist);
	ImageView deleteIV = (ImageView) row.findViewById(R.id.imageView_delete_favlist);
	// Rows are recycled, so the default head picture is set first; otherwise an earlier row's
	// bitmap would stay.
	Drawable drawable = myContext.getResources().getDrawable(R.drawable.head);	
	pic.setImageDrawable(drawable);
	
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{
		// A position past the end is clamped to the last index. On an empty list this gives -1,
		// get throws, and the catch below returns the bare row.
		if (mypos >= alInfoGuide.size())	
		mypos = alInfoGuide.size()-1;
	}
	else
	if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
		if (mypos >= alInfoSearch.size())	
		mypos = alInfoSearch.size()-1;
	}

	// Each clickable view gets its own listener holding this position; lvButtonListener chooses
	// the action from the view's id.
	pic.setOnClickListener(new lvButtonListener(mypos)); 
	name.setOnClickListener(new lvButtonListener(mypos));
	addIV.setOnClickListener(new lvButtonListener(mypos)); 
	deleteIV.setOnClickListener(new lvButtonListener(mypos)); 
	
	InfoFans fans =new InfoFans();
	InfoUser iu =new InfoUser();
	InfoShow is =new InfoShow();		

	// If the element's type does not match the tab and mySearchSource, the cast fails and the row
	// is returned with only the default picture and the listeners.
	try {
		if (Func.curTab == Const.TAB_GUIDE_TV)
		fans=(InfoFans)alInfoGuide.get(mypos);
		else
		if (Func.curTab == Const.TAB_GUIDE_SEARCH)
		{
			if (mySearchSource == Const.SEARCH_SHOW)
			is=(InfoShow)alInfoSearch.get(mypos);	
			else
			if (mySearchSource == Const.SEARCH_USER)
			iu=(InfoUser)alInfoSearch.get(mypos);	
		}
	} 
	catch (java.lang.ClassCastException e){
		Log.w(TAG, "ClassCastException:" + e.getMessage());	
		return row;
	}catch (Exception e) {
		e.printStackTrace();
		return row;
	}

	BitMapUtil bmu = new BitMapUtil();
	Bitmap bm=null;
	if (Func.curTab == Const.TAB_GUIDE_TV)
	{
	String n =fans.nameidol;
	// Show entries get a fixed prefix so they are told apart from users.
	if (fans.type == Const.TYPE_USER_SHOW)
	n = "(剧) " + n;
	name.setText( n );
	addIV.setVisibility(View.GONE);	

	String headPicPath = fans.picidol;				
	// A path of four characters or fewer counts as no picture. myHandler and LOAD_UPDATE_PIC are
	// passed so that case can refresh the adapter and let rows redraw.
	if (headPicPath != null && headPicPath.length() > 4)
	{
	bm =bmu.GetBitmapOrDownload(headPicPath, Const.myPicDir,Const.PICDISPHWSMALL, myHandler,Const.LOAD_UPDATE_PIC,true);
	if (bm != null)
	pic.setImageBitmap(bm);
		
	}				
	}
	else
	if (Func.curTab == Const.TAB_GUIDE_SEARCH)
	{
	if (mySearchSource == Const.SEARCH_SHOW)
	{
	// Search results can only be added, so the delete icon is hidden and the add icon shown.
	name.setText("(剧) " + is.name);
	deleteIV.setVisibility(View.GONE);	
	addIV.setVisibility(View.VISIBLE);	

	String headPicPath = is.poster;				
	if (headPicPath != null && headPicPath.length() > 4)
	{
	bm =bmu.GetBitmapOrDownload(headPicPath, Const.myPicDir,Const.PICDISPHWSMALL, myHandler,Const.LOAD_UPDATE_PIC,true);
	if (bm != null)
	pic.setImageBitmap(bm);
	}					
	}
	else if (mySearchSource == Const.SEARCH_USER)
	{
	name.setText(iu.nickname);
	deleteIV.setVisibility(View.GONE);	
	addIV.setVisibility(View.VISIBLE);	

	String headPicPath = iu.pichead;				
	if (headPicPath != null && headPicPath.length() > 4)
	{
	bm =bmu.GetBitmapOrDownload(headPicPath, Const.myPicDir,Const.PICDISPHWSMALL, myHandler,Const.LOAD_UPDATE_PIC,true);
	if (bm != null)
	pic.setImageBitmap(bm);
	}				
	}
	
	}

	return(row);
}


//电视单条信息显示
public View DispTV(int mypos, View convertView, ViewGroup parent)
{ 
	// Builds one guide-tab channel row from alInfoGuide. The add icon becomes a right arrow, the
	// delete icon is hidden, and the channel logo is loaded like the pictures in DispConcern.
	View row=convertView; 
	if (row==null) 

	row = myInflater.inflate(R.layout.favlist, parent, false); 
	
	ImageView pic=(ImageView)row.findViewById(R.id.ImageView_head_favlist);
	TextView name=(TextView)row.findViewById(R.id.TextView_name_favlist);
	ImageView addIV = (ImageView) row.findViewById(R.id.imageView_add_favlist);
	ImageView deleteIV = (ImageView) row.findViewById(R.id.imageView_delete_favlist);
	Drawable drawable = myContext.getResources().getDrawable(R.drawable.head);	
	pic.setImageDrawable(drawable);
	
	// Same clamp as DispConcern; on an empty list the catch below returns the bare row.
	if (mypos >= alInfoGuide.size())	
	mypos = alInfoGuide.size()-1;

	pic.setOnClickListener(new lvButtonListener(mypos)); 
	name.setOnClickListener(new lvButtonListener(mypos));
	addIV.setOnClickListener(new lvButtonListener(mypos)); 
	deleteIV.setOnClickListener(new lvButtonListener(mypos)); 
	
	InfoTV tv =new InfoTV();

	try {
		tv=(InfoTV)alInfoGuide.get(mypos);
	} 
	catch (java.lang.ClassCastException e){
		Log.w(TAG, "ClassCastException:" + e.getMessage());	
		return row;
	}catch (Exception e) {
		e.printStackTrace();
		return row;
	}

	BitMapUtil bmu = new BitMapUtil();
	Bitmap bm=null;
	String TempString =tv.name;
	name.setText(TempString);
	deleteIV.setVisibility(View.GONE);
	Drawable arrowright = myContext.getResources().getDrawable(R.drawable.arrowright);
	ViewGroup.LayoutParams para;
	para = addIV.getLayoutParams();    
	// The add icon is resized to 70 by 70 pixels on every bind, since a recycled view may come
	// from any row.
	para.height = 70;    
	para.width = 70;  
	addIV.setLayoutParams(para); 
	addIV.setImageDrawable(arrowright);
	
	String headPicPath = tv.logo;				
	if (headPicPath != null && headPicPath.length() > 4)
	{
	bm =bmu.GetBitmapOrDownload(headPicPath, Const.myPicDir,Const.PICDISPHWSMALL, myHandler,Const.LOAD_UPDATE_PIC,true);
	if (bm != null)
	pic.setImageBitmap(bm);
		
	}			

	return(row);
}

//跳转到用户搜索
public boolean Change2User(int position)
{

	// Opens the detail page for a search result: Item with "showid" for a show, UserPage with "id"
	// for a user. It returns false when the element cannot be read or cast.
	int id = 0;
	int type = 0;
	InfoUser iu = new InfoUser();
	InfoShow is = new InfoShow();
	
	try 
	{
		if(Func.curTab == Const.TAB_GUIDE_SEARCH)
		{
			
			if (position>= alInfoSearch.size())	
			position = alInfoSearch.size()-1;
			if (mySearchSource == Const.SEARCH_SHOW)
			{
				is = (InfoShow) alInfoSearch.get(position);
				id = is.id;
				type = Const.TYPE_USER_SHOW;
			}
			else if (mySearchSource == Const.SEARCH_USER)
			{
				iu = (InfoUser) alInfoSearch.get(position);
				id = iu.id;
				type = Const.TYPE_USER_USER;
			}
		}


	}
	catch (ClassCastException e){
		Log.e(TAG, "ClassCastException:" + e.getMessage());	
		return false;
	}catch (Exception e) {
		e.printStackTrace();
		return false;
	}

	Intent it;
	Bundle bundle = new Bundle();
	
	// Off the search tab, id and type stay 0, so mySearchSource alone picks the target, and it is
	// opened with id 0.
	if (type == Const.TYPE_USER_SHOW)
	{
		it= new Intent(myContext,Item.class); 
		bundle.putInt("showid", id);
	}
	else if (mySearchSource == Const.SEARCH_SHOW)
	{
		it= new Intent(myContext,Item.class); 
		bundle.putInt("showid", id);
	}
	else
	{
		it= new Intent(myContext,UserPage.class); 
		bundle.putInt("id", id);
	}

	it.putExtras(bundle);
	myContext.startActivity(it);
	return true;

}

//选择预告日期并跳转到节目预告
public boolean Change2Guide(int position)
{

	// Saves the chosen channel's id and name in fields, because the day dialog's listener runs
	// after this method returns. It then opens GuideList for the picked day.
	InfoTV tv = new InfoTV();
	
	try 
	{
		if(Func.curTab == Const.TAB_GUIDE_TV)
		{
			
			if (position>= alInfoGuide.size())	
			position = alInfoGuide.size()-1;
			tv = (InfoTV) alInfoGuide.get(position);
			myGuideID = tv.id;		
			myGuideName = tv.name;
		}
	}
	catch (ClassCastException e){
		Log.e(TAG, "ClassCastException:" + e.getMessage());	
		return false;
	}catch (Exception e) {
		e.printStackTrace();
		return false;
	}

	final String[] items = Const.GUIDE_DAY;
	ListAdapter itemlist = new ArrayAdapter(myContext, android.R.layout.select_dialog_item, items); 
	AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
	builder.setTitle("请选择预告日期");      
	builder.setAdapter
	(
			itemlist, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item) {
	Bundle b = new Bundle();
	Intent itGuideList= new Intent(myContext,GuideList.class); 
	b.putInt("id", myGuideID);
	b.putString("name", myGuideName);
	// The day sent is the tapped row's index in Const.GUIDE_DAY.
	b.putInt("day", item);
	itGuideList.putExtras(b);
	myContext.startActivity(itGuideList);		
				}
			}
	);	

	AlertDialog dialog = builder.create(); 
	dialog.show();

	return true;
}


//添加关注
public boolean AddFav(int position)
{

	// Follows the chosen search result, show or user, by posting to the server on a new
	// Func.myThread. It returns true once the thread starts, and the result arrives later as a
	// toast through myHandler.
	if (position >= alInfoSearch.size())	
	position = alInfoSearch.size()-1;
	
	myFriend = new InfoUser();
	myShow = new InfoShow();		
	try 
	{
		if (mySearchSource==Const.SEARCH_SHOW)
		{	
			myShow = (InfoShow) alInfoSearch.get(position);
		}
		else
		if (mySearchSource==Const.SEARCH_USER)
		{	
			myFriend = (InfoUser) alInfoSearch.get(position);
			// Following one's own account is refused: it returns false with no toast and no
			// request.
			if (myFriend.id == myUserInfo.id)
			return false;
		}
		
	} catch (ClassCastException e){
		Log.e(TAG, "ClassCastException:" + e.getMessage());	
		return false;
	}catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();		

	Func.KillThread();
	Func.myThread =new Thread(new Runnable(){ 
	public void run(){
		Date date = new Date();
		// Seconds since the epoch, cast to int for the "time" field.
		int currenttime =(int)(date.getTime()/1000);

		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("action", "insert")); 		
		params.add(new BasicNameValuePair("mytoken", Func.myToken)); 
		if (mySearchSource==Const.SEARCH_SHOW)
		{
			params.add(new BasicNameValuePair("type", Integer.toString(Const.TYPE_USER_SHOW)));
			params.add(new BasicNameValuePair("ididol", Integer.toString(myShow.id)));
			params.add(new BasicNameValuePair("nameidol", myShow.name)); 
			params.add(new BasicNameValuePair("picidol", myShow.poster)); 
			params.add(new BasicNameValuePair("picidolbig", myShow.posterbig)); 
		}
		else
		{
			params.add(new BasicNameValuePair("type", Integer.toString(Const.TYPE_USER_USER)));
			params.add(new BasicNameValuePair("ididol", Integer.toString(myFriend.id)));
			params.add(new BasicNameValuePair("nameidol", myFriend.nickname)); 
			params.add(new BasicNameValuePair("picidol", myFriend.pichead)); 
			params.add(new BasicNameValuePair("picidolbig", myFriend.picheadbig)); 
		}
		params.add(new BasicNameValuePair("idfans", Integer.toString(myUserInfo.id)));
		params.add(new BasicNameValuePair("namefans", myUserInfo.nickname)); 
		params.add(new BasicNameValuePair("picfans", myUserInfo.pichead)); 
		params.add(new BasicNameValuePair("picfansbig", myUserInfo.picheadbig)); 
		params.add(new BasicNameValuePair("time", Integer.toString(currenttime))); 
		params.add(new BasicNameValuePair("status", Integer.toString(0))); 
		
		String strRet = null;
		// The post is tried up to Const.RESEND_TIMES times and stops at the first non-empty reply.
		for (int nCount = 0; nCount < Const.RESEND_TIMES; nCount++)
		{
		strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, params);
		if(strRet==null||strRet.length()<=0)
		continue;
		else
		{
		break;
		}	
		}


		// Replies starting with "success" or "locked" get their own toast, and no reply at all
		// (the network failed) gets -1. Any other reply means already followed: message 19.
		if (strRet !=null && strRet.startsWith("success"))
		myHandler.sendEmptyMessage(25);
		else if (strRet !=null && strRet.startsWith("locked"))
		myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
		else if (strRet == null || strRet.length() <= 0)
		myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
		else
		myHandler.sendEmptyMessage(Const.SEND_FAIL);		

    }
	});
    Func.myThread.start();

	
	return true;
}

//适配器包含数据列表和点击按钮
class IconicAdapter extends ArrayAdapter{
	public IconicAdapter(Context context, ArrayList alTemp) {
		super(myContext, R.layout.favlist, alTemp.toArray());
	}
	
	/**
	 * Returns 0 when the active tab's list is null or empty, or when no guide tab is active.
	 */
	public int getCount() {
		int count = 0;
		if ((Func.curTab == Const.TAB_GUIDE_TV)&&(alInfoGuide != null)&&(alInfoGuide.size() > 0))
		count = alInfoGuide.size();
		else if ((Func.curTab == Const.TAB_GUIDE_SEARCH)&&(alInfoSearch != null)&&(alInfoSearch.size() > 0))
		count = alInfoSearch.size();
		
		return count;
	}
	
	/**
	 * Throws if position is out of range for the active list; it returns null off both tabs.
	 */
	public Object getItem(int position) {
			Object obj = null;
			if (Func.curTab == Const.TAB_GUIDE_TV)
			obj = alInfoGuide.get(position);
			else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
			obj = alInfoSearch.get(position);
			
			return obj;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * When the active list is empty, row stays null, but getCount is then 0. Any other tab gets
	 * the "nothing" layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row=null;
		if (Func.curTab == Const.TAB_GUIDE_TV)
		{
		if (alInfoGuide!=null && alInfoGuide.size() > 0)
		{
		row=DispTV(position, convertView, parent);
		}
		}
		else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
		{
		if (alInfoSearch!=null && alInfoSearch.size() > 0)
		{
		row=DispConcern(position, convertView, parent);
		}
		}
		else
		{
		row=myInflater.inflate(R.layout.nothing, parent, false);
		}
		
		return(row);
	}
}

/**
 * Click handler for one row's views, fixed to the position the row was bound with.
 */
class lvButtonListener implements View.OnClickListener { 
	private int position; 
	lvButtonListener(int pos) { 
		position = pos; 
	} 
	public void onClick(View v) {
		// One click is swallowed while flingState differs from FLING_CLICK, and the state is reset
		// so the next click counts.
		if (flingState != Const.FLING_CLICK) {
			flingState = Const.FLING_CLICK;
		} else {
			 int vid=v.getId();
			 // On the guide tab the picture, name and arrow all open the day picker. On the search
			 // tab the picture and name open the detail page, and the add icon follows. The delete
			 // icon does nothing on either tab.
			 if (Func.curTab == Const.TAB_GUIDE_TV)
			 switch (vid){
			 
			 case R.id.ImageView_head_favlist :
				Change2Guide(position); 
				break;
			 case R.id.TextView_name_favlist :
				Change2Guide(position); 
				break;
			 case R.id.imageView_add_favlist :
				Change2Guide(position); 
				break;
			 default :
				break;
			 }				
			 else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
			 switch (vid){
			 case R.id.ImageView_head_favlist :
				Change2User(position); 
				break;
			 case R.id.TextView_name_favlist :
				Change2User(position); 
				break;
			 case R.id.imageView_add_favlist :
				 AddFav(position);
				break;
			 default :
				break;
			 }				
		}
	}
	
}

/**
 * Applies results from worker threads to the views: it swaps in copied lists, refreshes adapters,
 * shows toasts and chains second-pass reloads.
 */
private Handler myHandler = new Handler(){ 

public void handleMessage(Message msg) { 
	super.handleMessage(msg);

	// Messages that arrive when neither tab is active are dropped.
	if (Func.curTab == Const.TAB_GUIDE_TV || Func.curTab == Const.TAB_GUIDE_SEARCH)
	switch(msg.what)
	{
		case Const.LOAD_MORE_SUCCESS:
				// The list is hidden while its data is swapped and shown again afterwards.
				myPullListView.setVisibility(View.INVISIBLE);
				try
				{
					if (Func.curTab == Const.TAB_GUIDE_TV)
					{
					// The shown list is a deep copy, so later worker changes to the thread-side
					// list do not reach the adapter. A null copy becomes an empty list so getCount
					// stays safe.
					alInfoGuide = Func.deepCopy(alInfoThreadGuide);	
					if (alInfoGuide == null)
					alInfoGuide = new ArrayList();
					myAdapterGuide.notifyDataSetChanged();
					}
					else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
					{
					alInfoSearch = Func.deepCopy(alInfoThreadSearch);	
					if (alInfoSearch == null)
					alInfoSearch = new ArrayList();
					myAdapterSearch.notifyDataSetChanged();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				myPullListView.setVisibility(View.VISIBLE);				
				
				myProgressBar.setVisibility(View.GONE);
				// The footer is re-attached only after a full page, when it is not already
				// attached.
				if (myNewRecords >= Const.NUMPERPAGE&&!myFootViewSet)
				{
				myPullListView.addFooterView(myFooterView);
				myFootViewSet = true;
				}
			break;		
		case Const.LOAD_NEW_INFO:
				myPullListView.setVisibility(View.INVISIBLE);
				try
				{
					if (Func.curTab == Const.TAB_GUIDE_TV)
					{
					alInfoGuide = Func.deepCopy(alInfoThreadGuide);	
					if (alInfoGuide == null)
					alInfoGuide = new ArrayList();
					myAdapterGuide.notifyDataSetChanged();
					}
					else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
					{
					alInfoSearch = Func.deepCopy(alInfoThreadSearch);	
					if (alInfoSearch == null)
					alInfoSearch = new ArrayList();
					myAdapterSearch.notifyDataSetChanged();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				myPullListView.setVisibility(View.VISIBLE);				
				
				if (myNewRecords >= Const.NUMPERPAGE&&!myFootViewSet)
				{
				myPullListView.addFooterView(myFooterView);
				myFootViewSet = true;
				}
			break;		
		// Sent by picture loading in DispTV/DispConcern; notifying the adapter rebinds rows so the
		// new bitmaps show.
		case Const.LOAD_UPDATE_PIC:				
				myPullListView.setVisibility(View.INVISIBLE);
				if (Func.curTab == Const.TAB_GUIDE_TV)
				myAdapterGuide.notifyDataSetChanged();
				else if (Func.curTab == Const.TAB_GUIDE_SEARCH)
				myAdapterSearch.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				
			break;		
		case 17:
				// New guide rows rebuild the page only when nothing is on screen yet. myNewGuide
				// stops the rebuild from fetching again; without a rebuild it is cleared here, so
				// the next refresh fetches again.
				if (Func.curTab == Const.TAB_GUIDE_TV && (alInfoGuide == null||(alInfoGuide.size()==0)))
				InitPageView();
				else
				myNewGuide = false;
			break;		
		case Const.INTERNET_FAILURE:
				Toast.makeText(myContext, "网络不给力哦，请联网后再试~", Toast.LENGTH_SHORT).show();
			break;
		case Const.SEND_FAIL:
				Toast.makeText(myContext, "已经添加关注，无需重复操作", Toast.LENGTH_SHORT).show();	
			break;
		case Const.FAIL_LOCKED:
				Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();		
			break;		
		case 25:
				Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();		
			break;		
		// Runs the local search again; myNewUser or myNewShow makes that run skip the server.
		case Const.LOAD_NEW_SEARCH:
				SearchUser();
			break;		
		case Const.HIDE_REFRESH_HINT:
				myPullListView.onRefreshComplete();
			break;		
		case Const.LOAD_NEW_SEARCH_NORESULT:
				Toast.makeText(myContext, "没有更多搜索结果", Toast.LENGTH_SHORT).show();	
			break;		
		// Reloads hot shows; myNewShow makes that run read the database only.
		case Const.LOAD_NEW_HOTSHOW:
				RefreshHotShow();
			break;		
		// Replaces both search lists with empty ones, so no old results show while a new search
		// runs.
		case Const.CLEAN_HOTSHOW:
				alInfoSearch = new ArrayList();	
				alInfoThreadSearch = new ArrayList();	
				myAdapterSearch.notifyDataSetChanged();
			break;		
	}

}

};

}
