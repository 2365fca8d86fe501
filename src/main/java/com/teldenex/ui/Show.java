/*
 * Shows one show's details in two tabs, an episode list and a description, for the show whose id
 * arrives in the starting intent's "id" extra. Each tab builder rebuilds its views, records the
 * tab in myCurTab and starts background threads. Those threads read the local database first, then
 * the remote XML service, store what the server returns, and post message codes to myHandler.
 * myHandler runs on the UI thread and redraws the header, swaps in the new episode list, or shows
 * a toast. The follow button posts a fans insert request with retries, and fling gestures arrive
 * as HANDLE_FLING messages that switch tabs or close the screen.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoItem;
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoUser;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Show extends GestureHandler {
	private String TAG = "show";
	
	private Func myFunc ;
	private HttpGetPost myHttp;
	private RemoteXML myRemoteXML;
	private LayoutInflater myInflater;
	private OperDB operDB;
	
	private Context mycontext;
	private RelativeLayout myHeaderLayout;
	private ScrollView myMainLayoutScroll;
	private LinearLayout myMainLayoutLinear;
	private InfoUser myUserInfo;
	private IconicAdapter myAdapter;
	private LinearLayout myTitleLayoutLinear;
	/**
	 * Which tab is currently built; DispBasicInfo fills the description only for TAB_SHOW_DESC,
	 * and fling handling branches on it.
	 */
	private int myCurTab;
	
	public int myPicSize=0;
	private String myPicPath="";
	private String myLocalDir="";
	
	/**
	 * Read from the intent in onCreate and put into both local queries and both remote request
	 * paths.
	 */
	public int myShowID=0;
	
	/**
	 * Shared by RefreshItem threads: set when a remote insert reports new rows, so that the next
	 * run reloads from the database only.
	 */
	private boolean bNewItem=false;
	
	private LinearLayout myShowLayout;
	private LinearLayout myShowDescLayout;
	
	private RTPullListView myPullListView;
	/**
	 * alInfo is read by the adapter on the UI thread, alInfoThread is filled by the item worker,
	 * and alInfoBasic holds the cached show rows.
	 */
	private ArrayList alInfo, alInfoBasic,alInfoThread;
	/**
	 * Replaced by the show worker, and read by DispBasicInfo on the UI thread and by AddFav's
	 * thread.
	 */
	private InfoShow myShowInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		// Hands myHandler to the gesture base class so that flings come back as HANDLE_FLING
		// messages.
		InitGestureHandler(myHandler);

		myFunc = new Func();
		myFunc.InitFunc(this);
		
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();
		// The application object must be a LocationBaidu, or this cast throws ClassCastException.
		operDB=((LocationBaidu)getApplication()).operDB;
		
		// getExtras() returns null when the intent carries no extras, which makes this line throw;
		// a bundle without "id" gives 0.
		myShowID=getIntent().getExtras().getInt("id");
		
		//取容器
		myInflater = getLayoutInflater();
		myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView)findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout)findViewById(R.id.LinearLayout_main_home2);
			
		mycontext=Show.this;
		myUserInfo =((LocationBaidu) ((Activity) mycontext).getApplication()).myUserInfo;
		// The list tab is built first, so opening the screen starts both the show fetch and the
		// episode fetch.
		InitPageViewList();
	}
	
	public void InitPageViewList()
	{
		myCurTab=Const.TAB_SHOW_LIST;
		// Both containers are cleared because the list tab lives in the linear layout and the
		// description tab in the scroll view.
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		
		alInfo= new ArrayList();
		alInfoBasic= new ArrayList();
		alInfoThread= new ArrayList();
		// The adapter reads the alInfo field rather than the list passed here, so later
		// reassignments by the handler are picked up.
		myAdapter = new IconicAdapter(this, alInfo);
		// The header starts from an empty InfoShow each time this tab is built, and the first
		// LOAD_SUCCESS replaces it.
		myShowInfo = new InfoShow();
		
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);

		// A fresh show layout becomes the list header, so it scrolls with the episodes, and
		// DispBasicInfo finds its views through myShowLayout.
		myShowLayout = (LinearLayout) myInflater.inflate(R.layout.show, null).findViewById(R.id.LinearLayout_show);
		myPullListView.addHeaderView(myShowLayout);
		myPullListView.setDividerHeight(0);
	    myPullListView.setAdapter(myAdapter);
		
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Show.this.finish();
			}
		});

		TextView confirmTV = (TextView) myHeaderLayout.findViewById(R.id.textView_confirm_home2);
		// The follow button is only made visible here; the description tab leaves it as this tab
		// set it.
		confirmTV.setVisibility(View.VISIBLE);
		confirmTV.setText("关注");
		confirmTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AddFav();
			}
		});
		 
		TextView sub1TV = (TextView) myShowLayout.findViewById(R.id.TextView_title1_sub);
		TextView sub2TV = (TextView) myShowLayout.findViewById(R.id.TextView_title2_sub);
		sub1TV.setText("精彩剧集");
		sub2TV.setText("节目简介");
		
		TextView subLine1TV = (TextView) myShowLayout.findViewById(R.id.textView_line1_sub);
		TextView subLine2TV = (TextView) myShowLayout.findViewById(R.id.TextView_line2_sub);
		// The visible underline marks the active tab.
		subLine1TV.setVisibility(View.VISIBLE);
		subLine2TV.setVisibility(View.INVISIBLE);
		
		LinearLayout sub1Layout= (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_1_sub);
		LinearLayout sub2Layout = (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_2_sub);
		LinearLayout sub3Layout = (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_3_sub);
		sub3Layout.setVisibility(View.GONE);
		
		// Tapping a tab rebuilds that tab from scratch, which starts new fetch threads each time.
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
		
		// Both threads run at once, so their messages may reach the handler in either order.
		RefreshShow();
		RefreshItem();
	}

	/**
	 * Two phases: first the cached row, then the server row. LOAD_SUCCESS is posted after each, so
	 * the header shows cached data first and is redrawn once the server answers.
	 */
	private void RefreshShow(){
		 new Thread(new Runnable(){
	         public void run(){
	        	 Cursor curDB = operDB.Select("select * from show where id=" + myShowID);
	        	 alInfoBasic = myFunc.FmtArrayList_Show(curDB);
	        	 InfoShow showInfo = new InfoShow();
	        	 if((alInfoBasic != null)&&(alInfoBasic.size() >0 )){
	        		 showInfo = (InfoShow) alInfoBasic.get(0);
	        	 }
	        	 // one assignment, so the UI thread never sees an emptied show in between
	        	 myShowInfo = showInfo;
	        	 // The cursor is closed only after FmtArrayList_Show has read it.
	        	 if(curDB != null) {curDB.close();}
	        	 myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);
	        	 
	        	 // Requests this show's record with the session token, on the worker thread
	        	 // because it blocks on the network.
	        	 myRemoteXML.setShowSelectPath("select",myShowID, 0, "",0,Func.myToken);
	        	 ArrayList alTemp = myRemoteXML.GetShowInfo();
	        	
	        	 if((alTemp != null)&&(alTemp.size() >0 )){
	        		 myShowInfo = (InfoShow) alTemp.get(0);
	        		 // When InsertShowData returns false, only the first returned record is
	        		 // written again through UpdateShowData.
	        		 boolean bNew = operDB.InsertShowData(alTemp);
	        		 if(!bNew){
	        			 operDB.UpdateShowData(myShowInfo);
	        		 }
	        		// Posted only when the server returned rows; otherwise the cached display
	        		// stays.
	        		myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);
	        	 }
	        	
	         }
		 }).start();
	 }
	 
	/**
	 * Loads episodes with status 0, highest number first, and posts LOAD_NEW_INFO so that the
	 * handler copies them into alInfo. Example: the cache holds 3 rows and the server insert
	 * reports new rows, so bNewItem becomes true and LOAD_NEW_ITEM starts a second run; that run
	 * posts the stored rows, clears the flag and skips the fetch, which ends the cycle.
	 */
	private void RefreshItem(){
		 new Thread(new Runnable(){
	         public void run(){
	        	 Cursor curDB = operDB.Select("select * from item where status=0 and idshow=" +  myShowID + " order by number desc ");
	        	 alInfoThread = myFunc.FmtArrayList_Item(curDB);
	        	 if(curDB != null) {curDB.close();}
	        	 myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
	        	 
	        	 // after new items were stored, reload once from the database without fetching again
	        	 if(bNewItem){
	        		 bNewItem = false;
	        	 }else{
	        		 myRemoteXML.setItemSelectPath("select",myShowID, 0, 0,Func.myToken);
	 	        	 ArrayList alTemp = myRemoteXML.GetItemInfo();
	 	        	if((alTemp != null)&&(alTemp.size() >0 )){
	 	        		InfoItem itemInfo = (InfoItem)alTemp.get(0);
	 	        		 boolean bNew = operDB.InsertItemData(alTemp);
	 	        		 if(!bNew){
	 	        			 // A false insert result updates only the first returned item.
	 	        			 operDB.UpdateItemData(itemInfo);
	 	        		 }else{
	 	        			bNewItem=bNew;
	 	        			 myHandler.sendEmptyMessage(Const.LOAD_NEW_ITEM);
	 	        		 }
	 	        	 }
	        	 }
	        	
	        	 // Posted at the end of every run, after any network step, so the pull-to-refresh
	        	 // indicator stops last.
	        	 myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
	         }
		 }).start();
	 }
	
	/**
	 * Sends the follow request for the current show and user on a worker thread, and only when
	 * myShowInfo is non-null.
	 */
	private void AddFav() {
		 new Thread(new Runnable(){
	         public void run(){
	        	 if(myShowInfo != null){
	        		 Date date=new Date();
                     // Seconds since the epoch, narrowed to int.
                     int time=(int)( date.getTime()/1000);
                     List<NameValuePair> params=new ArrayList<NameValuePair>();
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
                    
					String strRet=null;
                    // Makes up to RESEND_TIMES attempts and stops at the first non-empty reply; if
                    // RESEND_TIMES is 0 or less, strRet stays null and the no-reply branch runs.
                    for(int i=0;i<Const.RESEND_TIMES;i++){
                    	strRet=myHttp.postHttpData(myRemoteXML.myFansPathBase, params);
                    	if((strRet!=null)&&(strRet.length()>0)){break;}
                    }
                     // Reply prefixes map to messages: "success" to 25, "locked" to 23, any other
                     // reply to 19, and no reply to 20.
                     if((strRet!=null)&&(strRet.startsWith("success"))){
                    	 myHandler.sendEmptyMessage(25);
                     }else if((strRet!=null)&&(strRet.startsWith("locked"))){
            		 	 myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
                     }else if((strRet!=null)&&(strRet.length()>0)){
                    	 myHandler.sendEmptyMessage(Const.SEND_FAIL);
                     }else{
                    	 myHandler.sendEmptyMessage(20);
                     }
	        	 }
	         }
		 }).start();
	}
	
	/**
	 * Builds the description tab inside the scroll view. Unlike the list tab, it keeps the current
	 * myShowInfo, so DispBasicInfo can draw it at once while RefreshShow fetches again.
	 */
	public void InitPageViewDesc()
	{
		myCurTab=Const.TAB_SHOW_DESC;
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		myShowLayout = (LinearLayout) myInflater.inflate(R.layout.show, null).findViewById(R.id.LinearLayout_show);
		myShowDescLayout = (LinearLayout) myInflater.inflate(R.layout.showdesc, null).findViewById(R.id.LinearLayout_showdesc);
		// Item's poster block and its follow and fans buttons stay hidden: Show's own header holds them.
		((View) myShowDescLayout.findViewById(R.id.ImageView_pic_show).getParent()).setVisibility(View.GONE);
		((View) myShowDescLayout.findViewById(R.id.button_addfav_show).getParent()).setVisibility(View.GONE);
		
		// The description is nested in the show layout so that DispBasicInfo's lookups in
		// myShowLayout find both the header views and the description views.
		myShowLayout.addView(myShowDescLayout);
		myMainLayoutScroll.addView(myShowLayout, lp_ViewList);
	
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Show.this.finish();
			}
		});

		TextView sub1TV = (TextView) myShowLayout.findViewById(R.id.TextView_title1_sub);
		TextView sub2TV = (TextView) myShowLayout.findViewById(R.id.TextView_title2_sub);
		sub1TV.setText("精彩剧集");
		sub2TV.setText("节目简介");
		
		TextView subLine1TV = (TextView) myShowLayout.findViewById(R.id.textView_line1_sub);
		TextView subLine2TV = (TextView) myShowLayout.findViewById(R.id.TextView_line2_sub);
		// The underline now sits under the second tab.
		subLine1TV.setVisibility(View.INVISIBLE);
		subLine2TV.setVisibility(View.VISIBLE);
		
		LinearLayout sub1Layout= (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_1_sub);
		LinearLayout sub2Layout = (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_2_sub);
		LinearLayout sub3Layout = (LinearLayout) myShowLayout.findViewById(R.id.LinearLayout_3_sub);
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
		
		RefreshShow();
		DispBasicInfo();
	}
		
	/**
	 * Fills the header, and on the description tab also the abstract and up to five pictures, from
	 * myShowInfo. It is called on every LOAD_SUCCESS and LOAD_UPDATE_PIC and directly by
	 * InitPageViewDesc, so it must run on the UI thread.
	 */
	public void DispBasicInfo() {
		TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
		ImageView showPicIV = (ImageView) myShowLayout.findViewById(R.id.ImageView_pic_show);
		TextView nameTV = (TextView) myShowLayout.findViewById(R.id.textView_name_show);
		TextView guideTV = (TextView) myShowLayout.findViewById(R.id.TextView_guide_show);
		TextView roleTV = (TextView) myShowLayout.findViewById(R.id.TextView_role_show);
		TextView typeTV = (TextView) myShowLayout.findViewById(R.id.TextView_type_show);
		TextView fansTV = (TextView) myShowLayout.findViewById(R.id.TextView_fans_show);

		// Tapping the title also closes the screen.
		titleTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Show.this.finish();
			}
		});

		// A local copy, so a worker replacing the field during this method cannot mix two records.
		InfoShow showInfo = myShowInfo;
		// A non-zero typecode swaps the three hint labels for another set; zero leaves the
		// layout's own labels.
		if(showInfo.typecode!=0){
			TextView guidehintTV = (TextView)myShowLayout.findViewById(R.id.TextView_guidehint_show);
			TextView rolehintTV = (TextView)myShowLayout.findViewById(R.id.TextView_rolehint_show);
			TextView typehintTV = (TextView)myShowLayout.findViewById(R.id.TextView_typehint_show);
			guidehintTV.setText("频道：");
			rolehintTV.setText("主持：");
			typehintTV.setText("类别：");
		}
		titleTV.setText(showInfo.name);
		nameTV.setText(showInfo.name);
		guideTV.setText(showInfo.guide);
		roleTV.setText(showInfo.role);
		typeTV.setText(showInfo.type);
		fansTV.setText(String.valueOf(showInfo.numberfans));
		
		Bitmap bm;
		BitMapUtil bmu = new BitMapUtil();
		// The poster is loaded only when its path is longer than 4 characters, and a null bitmap
		// leaves the previous image.
		if((showInfo.posterbig !=null) && (showInfo.posterbig.length() > 4)){
			// LOAD_UPDATE_PIC is passed with myHandler, and the handler maps that code back to
			// this method.
			bm = bmu.GetBitmapOrDownload(showInfo.posterbig, Const.myPicDir,Const.PICDISPHW,myHandler,Const.LOAD_UPDATE_PIC,true);
			if (bm != null) {
				showPicIV.setImageBitmap(bm);
			}
		}
		
		if (myCurTab == Const.TAB_SHOW_DESC) {
			TextView descTV = (TextView) myShowLayout.findViewById(R.id.TextView_desc_showdesc);
			descTV.setText(showInfo.abstr);
			
			TextView picTV = (TextView) myShowLayout.findViewById(R.id.TextView_pictitle_showdesc);
			// The picture title stays hidden unless at least one picture bitmap is returned.
			picTV.setVisibility(View.INVISIBLE);
					
			ImageView picIV[] = new ImageView[5];
			picIV[0] = (ImageView) myShowLayout.findViewById(R.id.imageView_pic1_showdesc);
			picIV[1] = (ImageView) myShowLayout.findViewById(R.id.imageView_pic2_showdesc);
			picIV[2] = (ImageView) myShowLayout.findViewById(R.id.imageView_pic3_showdesc);
			picIV[3] = (ImageView) myShowLayout.findViewById(R.id.imageView_pic4_showdesc);
			picIV[4] = (ImageView) myShowLayout.findViewById(R.id.imageView_pic5_showdesc);
			
			String[] picPath = new String[5];
			picPath[0] = showInfo.pic1big;
			picPath[1] = showInfo.pic2big;
			picPath[2] = showInfo.pic3big;
			picPath[3] = showInfo.pic4big;
			picPath[4] = showInfo.pic5big;
			
			for (int i = 0; i < 5; i++) {
				// Picture paths need at least 4 characters here, one fewer than the poster check.
				if ((picPath[i] != null) && (picPath[i].length() >= 4)) {
					bm = bmu.GetBitmapOrDownload(picPath[i],Const.myPicDir, Const.PICDISPHWSMALL, myHandler,Const.LOAD_UPDATE_PIC, true);
					if (bm != null) {
						picTV.setVisibility(View.VISIBLE);
						// scale the view height to the bitmap's aspect ratio, keeping its width
						ViewGroup.LayoutParams para = picIV[i].getLayoutParams();
						int height = bm.getHeight();
						int width = bm.getWidth();
						int widthOld = para.width;
						int heightNew = (widthOld * height) / width;
						para.height = heightNew;
						para.width = widthOld;
						picIV[i].setLayoutParams(para);
						picIV[i].setImageBitmap(bm);
					} else {
						// A slot with no bitmap is hidden, and so is a slot whose path fails the
						// length check.
						picIV[i].setVisibility(View.GONE);
					}
				} else {
					picIV[i].setVisibility(View.GONE);
				}
			}
		}
	}

	 /**
	  * Binds one episode row, reusing convertView when the list supplies one.
	  */
	 public View DispShowItem(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row;
			if (convertView != null) {
				row = convertView;
			} else {
				row = inflater.inflate(R.layout.guidelist, parent, false);
			}

			TextView timeTV = (TextView) row.findViewById(R.id.TextView_time_guidelist);
			TextView numberTV = (TextView) row.findViewById(R.id.TextView_name_guidelist);
			TextView replyTV = (TextView) row.findViewById(R.id.TextView_number_guidelist);
			
			timeTV.setVisibility(View.GONE);
			
			//获取Bean数据
			if (position >= alInfo.size()) {
				position = alInfo.size() - 1;
			}
			
			// Both labels open the same episode, using the clamped position.
			numberTV.setOnClickListener(new lvButtonListener(position));
			replyTV.setOnClickListener(new lvButtonListener(position));
			
			InfoItem item = new InfoItem();
			try {
				item = (InfoItem) alInfo.get(position);
			} catch (ClassCastException e) {
				Log.e(TAG, "ClassCastException:" + e.getMessage());
				return row;
			} catch (Exception e) {
				e.printStackTrace();
				return row;
			}
			
			// 0 and 10000 mark prequel/sequel, larger numbers are dates in seconds
			if (item.number == Const.NUM_SHOW_BEFORE) {
				numberTV.setText("前  传");
			} else if (item.number == Const.NUM_SHOW_AFTER) {
				numberTV.setText("后  转");
			} else if(item.number>Const.NUM_SHOW_AFTER){
				  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
				  // Multiplying by 1000L makes the value a long in milliseconds, which
				  // SimpleDateFormat.format accepts as a Number and formats in the default time
				  // zone.
				  long timeL = item.number*1000L;
				  String strDate = sdf.format(timeL);
				  numberTV.setText(strDate+"期");			
			}else{
				// An ordinary episode number, such as 12 when it matches neither marker, is shown
				// as an episode count.
				numberTV.setText("第" + item.number + "集");
			}
			
			replyTV.setText(String.valueOf(item.reply)+" 个话题");
			
			return row;
			}
	
	/**
	 * Opens the Item activity with the episode's "showid" and "itemid" extras; it returns false
	 * when the position is outside alInfo or the element is not an InfoItem.
	 */
	public boolean Change2Item(int position){
		InfoItem item = new InfoItem();
		try {
			item = (InfoItem) alInfo.get(position);
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Intent it = new Intent(mycontext, Item.class);
		Bundle bundle = new Bundle();
		bundle.putInt("showid", item.idshow) ;
	    bundle.putInt("itemid", item.id) ;
	    it.putExtras(bundle);
		mycontext.startActivity(it);
		return true;
	}
	
	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * main thread; workers only post codes to it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.LOAD_SUCCESS:
				DispBasicInfo();
				break;
				
			case Const.LOAD_NEW_INFO:
				try {
					// The deep copy keeps the worker's list apart from the one the adapter reads;
					// if copying throws, alInfo keeps its previous contents.
					alInfo = Func.deepCopy(alInfoThread);
					if(alInfo==null){
						alInfo=new ArrayList();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is hidden while the adapter is notified and then shown again.
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				
				break;
				
			case Const.LOAD_NEW_ITEM:
				// Starts the reload cycle described at RefreshItem.
				RefreshItem();
				break;
				
			case Const.HIDE_REFRESH_HINT:
				myPullListView.onRefreshComplete();
				break;
				
			case Const.LOAD_UPDATE_PIC:
				DispBasicInfo();
				break;
			
			case 25:
				Toast.makeText(mycontext, "操作成功",Toast.LENGTH_SHORT).show();
				break;
			
			case Const.FAIL_LOCKED:
		         Toast.makeText(mycontext, "账号被锁定，请点击更多并反馈",Toast.LENGTH_SHORT).show(); 
		         break;
			
			case Const.SEND_FAIL:
		         Toast.makeText(mycontext, "已经添加关注，无需重复操作",Toast.LENGTH_SHORT).show(); 
		         break;
			
			case 20:
		         Toast.makeText(mycontext, "操作失败",Toast.LENGTH_SHORT).show(); 
		         break;
			
			// fling gesture: switch between the list and description tabs, or leave
			case Const.HANDLE_FLING:
				// flingState comes from the gesture base class. A left fling on the list opens the
				// description; any other fling on the description returns to the list, and on the
				// list closes the screen.
				if(flingState==Const.FLING_LEFT){
					if(myCurTab ==Const.TAB_SHOW_LIST) InitPageViewDesc();
				}else{
					if(myCurTab ==Const.TAB_SHOW_DESC){
						InitPageViewList();
					}else{
						if(myCurTab ==Const.TAB_SHOW_LIST)  finish();
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * The array passed to super is a snapshot, but getCount, getItem and getView read the outer
	 * alInfo field, so reassigning it and calling notifyDataSetChanged is enough to refresh.
	 */
	class IconicAdapter extends ArrayAdapter {

		public IconicAdapter(Context context, ArrayList arrayList) {
			super(Show.this, R.layout.guidelist,arrayList.toArray());
		}

		@Override
		public int getCount() {
			int iCount = 0;
			// Returns 0 when alInfo is null or empty.
			if ((alInfo != null) && (alInfo.size() > 0)) {
				iCount = alInfo.size();
			}
			return iCount;
		}
		
		@Override
		public Object getItem(int position) {
			return alInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row;
			// Rows come from DispShowItem only when there is data; otherwise the "nothing" layout
			// is inflated.
			if ((alInfo != null) && (alInfo.size() > 0)) {
				 row = DispShowItem(position, convertView, parent);
			} else {
				row = inflater.inflate(R.layout.nothing, parent,false);
			}
			return (row);
		}
	}

	/**
	 * Holds the row position captured when the row was bound and opens that episode on click.
	 */
	class lvButtonListener implements OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			// a click that ends a fling only resets the fling state
			if(flingState!=Const.FLING_CLICK) {flingState=Const.FLING_CLICK;  return;}
			
			int vid = v.getId();
			// Both row labels lead to Change2Item.
			switch (vid) {
			case R.id.TextView_name_guidelist:
			case R.id.TextView_number_guidelist:
				Change2Item(position);
				break;
				
			}
		}
	}
}
