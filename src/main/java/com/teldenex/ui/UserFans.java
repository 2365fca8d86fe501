/*
 * Shows a paged list of the people who follow a user, or of the users and shows that user follows,
 * read from the local "fans" table. It also lets the viewer open, follow or unfollow the people in
 * the list. Worker threads build the next list in alInfoThread and post a message to myHandler,
 * which moves the result onto the UI thread as alInfoIdol or alInfoFans. IconicAdapter reads those
 * two fields directly, so swapping them and notifying the adapter redraws the list. A refresh
 * reads the first page locally, then asks the server for changes and, if rows were inserted,
 * refreshes once more.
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
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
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

/**
 * 用户粉丝、关注列表
 */

public class UserFans extends GestureHandler {
	private String TAG = "UserFans";
	private OperDB operDB;
	private HttpGetPost myHttp;
	private LayoutInflater myInflater;

	private Context myContext;
	private InfoUser myUserInfo;
	private InfoFans myFansInfo;

	public int myPicSize = 0;
	private String myPicPath = "", myLocalDir = "";
	/**
	 * Zero-based page index; each local query skips myCurPage * Const.NUMPERPAGE rows.
	 */
	private int myUserID = 0, myCurPage = 0;
	public int myFansType = Const.TYPE_USER_FANS, myUserType = Const.TYPE_USER_USER;
	/**
	 * Row count of the last local page query, used by the handler to decide whether a full page
	 * came back.
	 */
	private int myNewRecords;
	/**
	 * Index of the row DelFav is removing, kept for the handler's DELETE_FANS case.
	 */
	private int myPosition = 0;
	/**
	 * Set when a server check inserted rows, so the refresh it triggers skips the server and
	 * clears the flag instead of looping.
	 */
	private boolean myNewFans = false, myNewIdol = false;
	/**
	 * alInfoThread holds what a worker thread built; alInfoIdol and alInfoFans are the lists the
	 * adapter shows, replaced only on the UI thread.
	 */
	private ArrayList alInfoThread, alInfoIdol, alInfoFans;
	/**
	 * Request body for AddFav's worker thread, handed over through this field.
	 */
	private List<NameValuePair> myParams = new ArrayList<NameValuePair>();
	private IconicAdapter myAdapter;
    private RelativeLayout myFooterView, myHeaderLayout;
    private LinearLayout myUserLayout, myMainLayoutLinear, myTitleLayoutLinear;
    private RTPullListView myPullListView;
    private ScrollView myMainLayoutScroll;
    private ProgressBar myProgressBar;
    /**
     * Tracks whether the footer row is attached, so it is added at most once per list.
     */
    private boolean myFootViewSet;
    private String myUserName;

	private Func myFunc;
	private RemoteXML myRemoteXML;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		
		InitGestureHandler(myHandler);
		myContext = this;

		myFunc = new Func();
		myFunc.InitFunc(this);
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();

		// The database helper is shared through the application object, which must be a
		// LocationBaidu.
		operDB = ((LocationBaidu) getApplication()).operDB;

		// The starting intent must carry "id", "name", "type" and "usertype"; with no extras at
		// all, getInt on the null bundle throws.
		Bundle bundle = this.getIntent().getExtras();
		myUserID = bundle.getInt("id");
		myUserName = bundle.getString("name");
		myFansType = bundle.getInt("type");
		myUserType = bundle.getInt("usertype");
		// Any user type other than TYPE_USER_SHOW becomes TYPE_USER_USER, so the fans query
		// filters on one of only those two values.
		if(myUserType != Const.TYPE_USER_SHOW) 
			myUserType = Const.TYPE_USER_USER;
		
		myInflater = getLayoutInflater();
		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout) findViewById(R.id.LinearLayout_main_home2);
		
		// Holds the application's user object itself, so count changes made here show through it
		// before REFRESH_MYINFO writes it back.
		myUserInfo = ((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo;
		alInfoFans = new ArrayList();
		alInfoIdol = new ArrayList();
		alInfoThread = new ArrayList();
		InitPageViewList();
	}

	/**
	 * Rebuilds the list view for the current myFansType, wires the header, footer and row clicks,
	 * then starts a refresh; any other myFansType leaves myAdapter unset.
	 */
	public void InitPageViewList() {
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();

		if(myFansType == Const.TYPE_USER_FANS){
			alInfoFans = new ArrayList();
			myAdapter = new IconicAdapter(this, alInfoFans);
		}else if(myFansType == Const.TYPE_USER_IDOL){
			alInfoIdol = new ArrayList();
			myAdapter = new IconicAdapter(this, alInfoIdol);
		}
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
		myPullListView.setDividerHeight(0);

		myPullListView.setAdapter(myAdapter);

		TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
		if(myFansType == Const.TYPE_USER_FANS){
			titleTV.setText(myUserName + "的粉丝");
		}else if(myFansType == Const.TYPE_USER_IDOL){
			titleTV.setText(myUserName + "的关注");
		}
		// Posting REFRESH_MYINFO before finish lets the home screen pick up follow counts changed
		// on this screen.
		titleTV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				myHandler.sendEmptyMessage(Const.REFRESH_MYINFO);
				finish();
			}
		});
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new View.OnClickListener(){  
			public void onClick(View v){
				myHandler.sendEmptyMessage(Const.REFRESH_MYINFO);
				finish();
			}
		});

		// add footer
		myFootViewSet = false;
		View view = myInflater.inflate(R.layout.list_footview, null);
		myFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		myProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		if (myFootViewSet == false) {
			myPullListView.addFooterView(myFooterView);
			myFootViewSet = true;
		}
		myFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadMore();
			}
		});
		myPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The list position is shifted down by one and clamped at zero, so positions 0 and
				// 1 both open row 0 and position 5 opens row 4.
				Change2User( Math.max(0, arg2-1) );
			}
		});

		// Shows the pull-to-refresh state; the HIDE_REFRESH_HINT message from RefreshFans ends it.
		myPullListView.clickToRefresh();
		RefreshFans();
	}

	/**
	 * Runs on a worker thread: reloads page 0 from the database, posts LOAD_NEW_INFO, then may
	 * query the server and post LOAD_NEW_FANS, and always ends with HIDE_REFRESH_HINT.
	 */
	public void RefreshFans() {
		new Thread(new Runnable() {
			public void run() {
				// A refresh always restarts paging, so the offset below is always 0.
				myNewRecords = 0; myCurPage = 0;
				int offset = myCurPage * Const.NUMPERPAGE;
				if(myFansType == Const.TYPE_USER_IDOL ){
					// The followed list matches every row whose fan is this user, of any type; the
					// fans list also filters on myUserType.
					Cursor curDB = operDB.Select("select * from fans where idfans=" + myUserID +
							" order by time desc " +
							" limit " + Const.NUMPERPAGE + " offset " + offset);
					alInfoThread = myFunc.FmtArrayList_Fans(curDB); 
					if ( alInfoThread != null)
						myNewRecords = alInfoThread.size();
					if( curDB != null) curDB.close();
				}else if(myFansType == Const.TYPE_USER_FANS ){
					String sqlCmd = " and type=" + myUserType + " ";
					Cursor curDB = operDB.Select("select * from fans where ididol=" + myUserID + sqlCmd +
							" order by time desc " +
							" limit " + Const.NUMPERPAGE + " offset " + offset);
					alInfoThread = myFunc.FmtArrayList_Fans(curDB); 
					if ( alInfoThread != null)
						myNewRecords = alInfoThread.size();
					if( curDB != null) curDB.close();
				}
				// The local rows are posted before the slower server call, so the list fills
				// without waiting on the network.
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);

				//Check for New Records on Remote Server
				if ( !myNewFans && !myNewIdol ) {
					boolean bNew = false;
					InfoFans fansTemp = new InfoFans();
					if(myFansType == Const.TYPE_USER_IDOL ){
						// The time of the newest local row, or 0 when the list is empty, goes to
						// the server as its time argument with 0 as the fifth argument.
						if( alInfoThread != null && alInfoThread.size() >0){
							fansTemp = (InfoFans) alInfoThread.get(0);
							myRemoteXML.setFansSelectPath("select", 0, myUserID, 0, 0,
									fansTemp.time, Func.myToken);
						}else{
							myRemoteXML.setFansSelectPath("select", 0, myUserID, 0, 0, 0,
									Func.myToken);
						}
						ArrayList alTemp = myRemoteXML.GetFansInfo();
						bNew = operDB.InsertFansData(alTemp);
						myNewIdol = bNew;
					}else if(myFansType == Const.TYPE_USER_FANS ){
						if( alInfoThread != null && alInfoThread.size() >0){
							fansTemp = (InfoFans) alInfoThread.get(0);
							myRemoteXML.setFansSelectPath("select", myUserID, 0, myUserType, 0,
									fansTemp.time, Func.myToken);
						}else{
							myRemoteXML.setFansSelectPath("select", myUserID, 0, myUserType, 0, 0,
									Func.myToken);
						}
						ArrayList alTemp = myRemoteXML.GetFansInfo();
						bNew = operDB.InsertFansData(alTemp);
						myNewFans = bNew;
					}
					// InsertFansData reports whether anything was inserted; only then is the list
					// reloaded.
					if(bNew){
						myHandler.sendEmptyMessage(Const.LOAD_NEW_FANS);
					}
				} else {
					myNewFans = false; myNewIdol = false;
				}
				myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
			}
		}).start();
	}

	/**
	 * Appends the next local page on a worker thread and posts LOAD_MORE_SUCCESS, then asks the
	 * server for entries beyond the oldest loaded time.
	 */
	private void LoadMore() {
		// The footer spinner shows until the handler's LOAD_MORE_SUCCESS case hides it.
		myProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				myNewRecords = 0;
				if(myFansType == Const.TYPE_USER_IDOL ){
					// For a page size of 20, moving from page 1 to page 2 reads rows 40 to 59.
					myCurPage++;
					int offset = myCurPage * Const.NUMPERPAGE;
					Cursor curDB = operDB.Select("select * from fans where idfans=" + myUserID +
							" order by time desc " +
							" limit " + Const.NUMPERPAGE + " offset " + offset);
					ArrayList listTemp = myFunc.FmtArrayList_Fans(curDB); 
					if ( listTemp != null)
						myNewRecords = listTemp.size();
					if( curDB != null) curDB.close();
					try {
						// The current display list is passed through Func.deepCopy as the base,
						// and the new page is appended to it, so the handler can swap in the whole
						// list.
						alInfoThread = Func.deepCopy(alInfoIdol);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listTemp.size() > 0) {
						alInfoThread.addAll(listTemp);
					} else {
						// An empty page undoes the increment, so the next tap asks for the same
						// offset again.
						myCurPage--;
					}
				}else if(myFansType == Const.TYPE_USER_FANS ){
					myCurPage++;
					int offset = myCurPage * Const.NUMPERPAGE;
					Cursor curDB = operDB.Select("select * from fans where ididol=" + myUserID +
							" and type=" + myUserType +
							" order by time desc " +
							" limit " + Const.NUMPERPAGE + " offset " + offset);
					ArrayList listTemp = myFunc.FmtArrayList_Fans(curDB); 
					if ( listTemp != null)
						myNewRecords = listTemp.size();
					if( curDB != null) curDB.close();
					try {
						alInfoThread = Func.deepCopy(alInfoFans);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listTemp.size() > 0) {
						alInfoThread.addAll(listTemp);
					} else {
						myCurPage--;
					}
				}
				// Posted whether or not rows were found, so the spinner is always hidden.
				myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);

				// This remote request passes 1 as the fifth argument with the oldest loaded time.
				// Rows it inserts are not posted to the UI here and appear only on a later refresh
				// or load.
				InfoFans oldestFans = new InfoFans();
				// The last element is the oldest row because every query orders by time
				// descending.
				if(myFansType == Const.TYPE_USER_IDOL && alInfoThread != null && alInfoThread.size() >0 ){
					oldestFans = (InfoFans) alInfoThread.get(alInfoThread.size() - 1);
					myRemoteXML.setFansSelectPath("select", 0, myUserID, 0, 1, oldestFans.time, Func.myToken);
					ArrayList alTemp = myRemoteXML.GetFansInfo();
					operDB.InsertFansData(alTemp);
				}else if(myFansType == Const.TYPE_USER_FANS && alInfoThread != null && alInfoThread.size() >0 ){
					oldestFans = (InfoFans) alInfoThread.get(alInfoThread.size() - 1);
					myRemoteXML.setFansSelectPath("select", myUserID, 0, myUserType, 1, oldestFans.time, Func.myToken);
					ArrayList alTemp = myRemoteXML.GetFansInfo();
					operDB.InsertFansData(alTemp);
				}
			}
		}).start();
	}

	/**
	 * Binds one row: resets the default head picture and click listeners, picks the entry at the
	 * clamped position, then sets the name, the add or delete button and the picture.
	 */
	public View DispConcern(int position, View convertView, ViewGroup parent) {
		View row;
		// Recycled rows are reused, so every view state that varies is set again below; the head
		// picture is reset to the default first.
		if (convertView != null) {
			row = convertView;
		} else {
			row = myInflater.inflate(R.layout.favlist, parent, false);
		}
		ImageView headIV = (ImageView) row.findViewById(R.id.ImageView_head_favlist);
		TextView nameTV = (TextView) row.findViewById(R.id.TextView_name_favlist);
		ImageView addIV = (ImageView) row.findViewById(R.id.imageView_add_favlist);
		ImageView deleteIV = (ImageView) row.findViewById(R.id.imageView_delete_favlist);

        Drawable	dr = myContext.getResources().getDrawable(R.drawable.head);
        headIV.setImageDrawable(dr);
        // Each listener captures this row's position, so the head, name, add and delete views all
        // act on the same entry.
        headIV.setOnClickListener(new lvButtonListener( position ));
        nameTV.setOnClickListener(new lvButtonListener( position ));
        addIV.setOnClickListener(new lvButtonListener( position ));
        deleteIV.setOnClickListener(new lvButtonListener( position ));

        InfoFans fansTemp = new InfoFans();

		try{
			if(myFansType == Const.TYPE_USER_IDOL){
				// A position past the end is clamped to the last entry; on an empty list the index
				// becomes -1, get throws, and the row is returned with only its defaults.
				if( position >= alInfoIdol.size()) 
					position = alInfoIdol.size()-1;
				fansTemp = (InfoFans) alInfoIdol.get(position);
			}else if(myFansType == Const.TYPE_USER_FANS){
				if( position >= alInfoFans.size()) 
					position = alInfoFans.size()-1;
				fansTemp = (InfoFans) alInfoFans.get(position);
			}
		}catch (ClassCastException ex) {
			Log.w(TAG, "ClassCastException:" + ex.getMessage());return row;
		}catch (Exception ex) {
			ex.printStackTrace();
			return row;
		}

		BitMapUtil bmu = new BitMapUtil();

		if(myFansType == Const.TYPE_USER_IDOL){
			String name = fansTemp.nameidol;
			// Show entries get a prefix before the name so they stand apart from users.
			if(fansTemp.type == Const.TYPE_USER_SHOW){
				name = "(剧) " + name;
			}
			nameTV.setText(name);

			// An entry whose fan is the logged-in user keeps the delete button and hides add; any
			// other entry hides delete instead.
			if(fansTemp.idfans == myUserInfo.id){
				addIV.setVisibility(View.GONE);
			}else{
				deleteIV.setVisibility(View.GONE);
			}

			// Only picture paths longer than four characters are looked up.
			if (fansTemp.picidol != null && fansTemp.picidol.length() > 4) {
				// The loader is given myHandler and LOAD_UPDATE_PIC, the message whose handler
				// case redraws the list; when no bitmap is returned the default head stays.
				Bitmap bm = bmu.GetBitmapOrDownload(fansTemp.picidol, Const.myPicDir, Const.PICDISPHWSMALL, 
						myHandler, Const.LOAD_UPDATE_PIC, true);
				if (bm != null) {
					headIV.setImageBitmap(bm);
				}
			}
		}else if(myFansType == Const.TYPE_USER_FANS){
			String name = fansTemp.namefans;
			nameTV.setText(name);
			// In the fans list there is never a delete button, only add.
			deleteIV.setVisibility(View.GONE);

			if (fansTemp.picfans != null && fansTemp.picfans.length() > 4) {
				Bitmap bm = bmu.GetBitmapOrDownload(fansTemp.picfans, Const.myPicDir, Const.PICDISPHWSMALL, 
						myHandler, Const.LOAD_UPDATE_PIC, true);
				if (bm != null) {
					headIV.setImageBitmap(bm);
				}
			}
		}

		return (row);
	}

	/**
	 * Opens the page of the tapped entry: a show opens Item with "showid", anyone else opens
	 * UserPage with "id". It returns false if no entry could be read.
	 */
	public boolean Change2User(int position) {
        int id = 0,type = 0;
		InfoFans fansTemp = new InfoFans();

		try{
			// In the followed list the target is the idol and keeps the entry's type; in the fans
			// list the target is the fan and is always treated as a user.
			if(myFansType == Const.TYPE_USER_IDOL){
				if( position >= alInfoIdol.size()) 
					position = alInfoIdol.size()-1;
				fansTemp = (InfoFans) alInfoIdol.get(position);
				id = fansTemp.ididol;
				type = fansTemp.type;
			}else if(myFansType == Const.TYPE_USER_FANS){
				if( position >= alInfoFans.size()) 
					position = alInfoFans.size()-1;
				fansTemp = (InfoFans) alInfoFans.get(position);
				id = fansTemp.idfans;
				type = Const.TYPE_USER_USER;
			}
		}catch (ClassCastException ex) {
			Log.e(TAG, "ClassCastException:" + ex.getMessage());return false;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		Bundle bundle = new Bundle();

		Intent it;
		if(myFansType == Const.TYPE_USER_IDOL && type == Const.TYPE_USER_SHOW){
			it = new Intent(myContext, Item.class);
			bundle.putInt("showid", id);
		}else{
			it = new Intent(myContext, UserPage.class);
			bundle.putInt("id", id);
		}
		it.putExtras(bundle);
		myContext.startActivity(it);
		return true;
	}

	/**
	 * Posts a follow request for the tapped entry, with the logged-in user as the fan. It returns
	 * false for the user's own entry or a lookup failure, and otherwise returns true as soon as
	 * the request thread starts.
	 */
	public boolean AddFav(int position) {
		InfoFans fansTemp = new InfoFans();

		try{
			if(myFansType == Const.TYPE_USER_IDOL){
				if( position >= alInfoIdol.size()) 
					position = alInfoIdol.size()-1;
				fansTemp = (InfoFans) alInfoIdol.get(position);
				// Following yourself is refused: a user-type idol equal to the logged-in user, or
				// a fan equal to them, returns false before any request.
				if(fansTemp.type == Const.TYPE_USER_USER && fansTemp.ididol ==myUserInfo.id){
					return false;
				}
			}else if(myFansType == Const.TYPE_USER_FANS){
				if( position >= alInfoFans.size()) 
					position = alInfoFans.size()-1;
				fansTemp = (InfoFans) alInfoFans.get(position);
				if(fansTemp.idfans ==myUserInfo.id){
					return false;
				}
			}
		}catch (ClassCastException ex) {
			Log.e(TAG, "ClassCastException:" + ex.getMessage());return false;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		Date d = new Date();
		// The record time is Unix seconds; for example 1,700,000,000,123 ms becomes 1,700,000,000.
		int tm = (int) (d.getTime() / 1000L);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "insert"));
		params.add(new BasicNameValuePair("mytoken", Func.myToken));
		if(myFansType == Const.TYPE_USER_IDOL){
			params.add(new BasicNameValuePair("type", Integer.toString(fansTemp.type)));
			params.add(new BasicNameValuePair("ididol", Integer.toString(fansTemp.ididol)));
			params.add(new BasicNameValuePair("nameidol", fansTemp.nameidol));
			params.add(new BasicNameValuePair("picidol", fansTemp.picidol));
			params.add(new BasicNameValuePair("picidolbig", fansTemp.picidolbig));
		}else if(myFansType == Const.TYPE_USER_FANS){
			// In the 27 list the fan, always a user (40), becomes the idol of the new record, with
			// the logged-in user as the fan.
			params.add(new BasicNameValuePair("type", "40"));
			params.add(new BasicNameValuePair("ididol", Integer.toString(fansTemp.idfans)));
			params.add(new BasicNameValuePair("nameidol", fansTemp.namefans));
			params.add(new BasicNameValuePair("picidol", fansTemp.picfans));
			params.add(new BasicNameValuePair("picidolbig", fansTemp.picfansbig));
		}
		params.add(new BasicNameValuePair("idfans", Integer.toString(myUserInfo.id)));
		params.add(new BasicNameValuePair("namefans", myUserInfo.nickname));
		params.add(new BasicNameValuePair("picfans", myUserInfo.pichead));
		params.add(new BasicNameValuePair("picfansbig", myUserInfo.picheadbig));
		params.add(new BasicNameValuePair("time", Integer.toString(tm)));
		params.add(new BasicNameValuePair("status", Integer.toString(0)));

		// The list goes through the field because the worker thread reads myParams when it runs.
		myParams = params;
		Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			public void run() {
				String strRet = null;
				// Retries up to Const.RESEND_TIMES times, stopping at the first non-empty reply; a
				// non-empty error reply is not retried.
				for (int i = 0; i < Const.RESEND_TIMES; i++) {
					strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, myParams);
					if (strRet != null && strRet.length() > 0)
						break;
				}
				// The reply prefix picks the message: "success" gives 18, "locked" gives 23, any other
				// reply gives 19, and none gives 20.
				if (strRet != null && strRet.startsWith("success")) {
					// The follow count is only changed when this screen shows the logged-in user's
					// own lists.
					if(myUserInfo != null && myUserID == myUserInfo.id ){
						myUserInfo.numberidol = myUserInfo.numberidol + 1;
					}
					myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
				} else {
					if (strRet != null && strRet.startsWith("locked")) {
						myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
					} else if (strRet != null && strRet.length() > 0) {
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					} else {
						myHandler.sendEmptyMessage(20);
					}
				}
			}
		}).start();
		return true;
	}

	/**
	 * Sends an unfollow for the tapped entry on Func's single shared thread; on success it deletes
	 * the matching local rows and posts DELETE_FANS.
	 */
	public boolean DelFav(int position) {
		myFansInfo = new InfoFans();

		try{
			if(myFansType == Const.TYPE_USER_IDOL){
				if( position >= alInfoIdol.size()) 
					position = alInfoIdol.size()-1;
				myFansInfo = (InfoFans) alInfoIdol.get(position);
			}else if(myFansType == Const.TYPE_USER_FANS){
				if( position >= alInfoFans.size()) 
					position = alInfoFans.size()-1;
				myFansInfo = (InfoFans) alInfoFans.get(position);
			}
		}catch (ClassCastException ex) {
			Log.w(TAG, "ClassCastException:" + ex.getMessage());return false;
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		// Saved with myFansInfo so the handler removes the same row the request was for.
		myPosition = position;
		Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();

		// Any thread already held in Func.myThread is passed to Func.KillThread before this one is
		// stored there.
		Func.KillThread();
		Func.myThread = new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "delete"));
				params.add(new BasicNameValuePair("mytoken", Func.myToken));
				params.add(new BasicNameValuePair("ididol", Integer.toString(myFansInfo.ididol)));
				params.add(new BasicNameValuePair("idfans", Integer.toString(myFansInfo.idfans)));
				params.add(new BasicNameValuePair("type", Integer.toString(myFansInfo.type)));
				// Name and password are sent when both are set; otherwise the first non-empty
				// token is sent, tried in the order shown.
				if ( !TextUtils.isEmpty(myUserInfo.name) && 
						!TextUtils.isEmpty(myUserInfo.pwd) ) {
					params.add(new BasicNameValuePair("name", myUserInfo.name));
					params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
				} else if ( !TextUtils.isEmpty(WeiboVar.sinaAccessToken)) {
					params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
				} else if ( !TextUtils.isEmpty(WeiboVar.qqAccessToken)) {
					params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
				} else if ( !TextUtils.isEmpty(WeiboVar.tencentAccessToken)) {
					params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
				}
				String strRet = myHttp.postHttpData(myRemoteXML.myFansPathBase, params);
				if (strRet != null && strRet.startsWith("success")) {
					if(myUserInfo != null && myUserID == myUserInfo.id ){
						myUserInfo.numberidol = myUserInfo.numberidol - 1;
					}
					String query;
					// Show entries delete only rows of type 10 and any other entry deletes the
					// rows not of type 10. Both match the logged-in user as fan and the entry's
					// idol.
					if(myFansInfo.type == Const.TYPE_USER_SHOW ){
						query = "delete from fans where ( type =10" + 
								" and idfans=" + myUserInfo.id + 
								" and ididol=" + myFansInfo.ididol + ")";
					}else{
						query = "delete from fans where ( type<>10" + 
								" and idfans=" + myUserInfo.id + 
								" and ididol=" + myFansInfo.ididol + ")";
					}
					operDB.DeleteData(query);
					// Posted only after the local delete, so a reload from the table would not
					// bring the row back.
					myHandler.sendEmptyMessage(Const.DELETE_FANS);
				}else{
					myHandler.sendEmptyMessage(20);
				}
			}
		});
		Func.myThread.start();
		return true;
	}

	/**
	 * List adapter whose count, items and rows come from the live alInfoIdol or alInfoFans field
	 * chosen by myFansType, not from the array passed to its constructor.
	 */
	class IconicAdapter extends ArrayAdapter {
		public IconicAdapter(Context context, ArrayList arrayList) {
			// The array given to the superclass is only a starting copy; the overrides below read
			// the current field, so replacing that field and calling notifyDataSetChanged shows
			// the new list.
			super(UserFans.this, R.layout.favlist, arrayList.toArray());
		}

		/**
		 * An empty or null list for the current mode gives a count of 0.
		 */
		public int getCount() {
			int count = 0;
			if(myFansType == Const.TYPE_USER_IDOL ){
				if (alInfoIdol != null && alInfoIdol.size() > 0) {
					count = alInfoIdol.size();
				}
			}else if(myFansType == Const.TYPE_USER_FANS ){
				if (alInfoFans != null && alInfoFans.size() > 0) {
					count = alInfoFans.size();
				}
			}
			return (count);
		}

		public Object getItem(int position) {
			Object obj = null;
			if(myFansType == Const.TYPE_USER_IDOL && alInfoIdol != null && alInfoIdol.size() > 0 ){
				obj = alInfoIdol.get(position);
			}else if(myFansType == Const.TYPE_USER_FANS && alInfoFans != null && alInfoFans.size() > 0 ){
				obj = alInfoFans.get(position);
			}
			return (obj);
		}

		public long getItemId(int position) {
			return (position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Rows with data are bound by DispConcern; when the current list is empty the "nothing"
		 * layout is inflated instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			if(myFansType == Const.TYPE_USER_IDOL && alInfoIdol != null && alInfoIdol.size() > 0 ){
				row = DispConcern(position, convertView, parent);
			}else if(myFansType == Const.TYPE_USER_FANS && alInfoFans != null && alInfoFans.size() > 0 ){
				row = DispConcern(position, convertView, parent);
			}else{
				row = myInflater.inflate(R.layout.nothing, parent, false);
			}
			return (row);
		}
	}

	/**
	 * List Button Listener 内部类
	 */
	class lvButtonListener implements View.OnClickListener{
		/**
		 * Position of the row this listener was created for, fixed when the row is bound.
		 */
		private int position;
		lvButtonListener(int pos) {
			position = pos;
		}
		public void onClick(View v) {
			// A swallowed click resets flingState, so the next tap is handled normally.
			if (flingState != Const.FLING_CLICK) { // the user is flinging, don't process click
				flingState = Const.FLING_CLICK;
				return;
			}

			int vid = v.getId();
			switch (vid) {
			case R.id.TextView_name_favlist:
			case R.id.ImageView_head_favlist:
				Change2User( position );
				break;
			case R.id.imageView_add_favlist:
				AddFav(position);
				break;
			case R.id.imageView_delete_favlist:
				DelFav(position);
				break;
			}
		}
	}

    /**
     * Runs on the UI thread; it is the only place the displayed lists are replaced from worker
     * results, and it also shows the request toasts.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
			case Const.LOAD_UPDATE_PIC:
				myAdapter.notifyDataSetChanged();
				break;
			case Const.LOAD_MORE_SUCCESS:
				try {
					if(myFansType == Const.TYPE_USER_IDOL ){
						// The worker's alInfoThread is passed through Func.deepCopy and becomes
						// the displayed list; a null result becomes an empty list so the adapter's
						// count stays valid.
						alInfoIdol = Func.deepCopy(alInfoThread);
						if(alInfoIdol == null ) alInfoIdol = new ArrayList();
					}else if(myFansType == Const.TYPE_USER_FANS ){
						alInfoFans = Func.deepCopy(alInfoThread);
						if(alInfoFans == null ) alInfoFans = new ArrayList();
					}
				} catch (IOException e) {e.printStackTrace();
				} catch (ClassNotFoundException e) {e.printStackTrace();
				} catch (Exception e) {e.printStackTrace();}
				// The list is hidden around the notify and then shown again.
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				myProgressBar.setVisibility(View.GONE);
				// The footer is only attached after a full page, since a shorter page means no
				// more local rows.
				if (myNewRecords >= Const.NUMPERPAGE && !myFootViewSet) {
					myPullListView.addFooterView(myFooterView);
					myFootViewSet = true;
				}
				break;
			case Const.LOAD_NEW_INFO:
				try {
					if(myFansType == Const.TYPE_USER_IDOL ){
						alInfoIdol = Func.deepCopy(alInfoThread);
						if(alInfoIdol == null ) alInfoIdol = new ArrayList();
					}else if(myFansType == Const.TYPE_USER_FANS ){
						alInfoFans = Func.deepCopy(alInfoThread);
						if(alInfoFans == null ) alInfoFans = new ArrayList();
					}
				} catch (IOException e) {e.printStackTrace();
				} catch (ClassNotFoundException e) {e.printStackTrace();
				} catch (Exception e) {e.printStackTrace();}
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				if (myNewRecords >= Const.NUMPERPAGE && !myFootViewSet) {
					myPullListView.addFooterView(myFooterView);
					myFootViewSet = true;
				}
				break;
			case Const.HIDE_REFRESH_HINT:
				myPullListView.onRefreshComplete();
				break;
			case Const.LOAD_NEW_FANS:
				// Reloads after a server check inserted rows; the flag set by that check makes
				// this run skip the server.
				RefreshFans();
				break;
			case Const.SEND_SUCCESS:
				Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case Const.SEND_FAIL:
				Toast.makeText(myContext, "已经添加关注，无需重复操作", Toast.LENGTH_SHORT).show();
				break;
			case 20:
				Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case Const.FAIL_LOCKED:
				Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();
				break;
			case Const.HANDLE_FLING:
				if (flingState == Const.FLING_RIGHT) {
					finish();
				}
				break;
			case Const.REFRESH_MYINFO:
				// When the screen shows the logged-in user's lists, the user object is stored back
				// on the application and the home screen is told to refresh its counts.
				if ( myUserInfo != null && myUserID == myUserInfo.id ) {
					((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo = myUserInfo;
					((LocationBaidu) ((Activity) myContext).getApplication()).myHomeHandler.sendEmptyMessage(Const.REFRESH_MYINFO);
				}
				break;
			case Const.DELETE_FANS:
				// Removes the row saved by DelFav from the followed list and redraws.
				alInfoIdol.remove(myPosition);
				myAdapter.notifyDataSetChanged();
				break;
			}
        }
    };
}
