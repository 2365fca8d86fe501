/*
 * Shows one channel's program guide for a chosen day in a pull-to-refresh list. The intent extras
 * choose the channel id, the title name and the day index. RefreshTVItem works out that day's
 * start and end in seconds on a worker thread and loads matching local tvitem rows into
 * alInfoThread. It then posts LOAD_NEW_INFO, and the main thread deep-copies those rows into
 * alInfo, which the adapter reads. The worker next fetches the same range from the server and
 * stores it. If new rows were stored, it posts LOAD_NEW_ITEM, which runs the refresh once more,
 * and myNewItem makes that second run skip the remote fetch.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.teldenex.data.InfoTVItem;
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * myHandler is passed to the GestureHandler base, which supplies the flingState used by the list
 * listeners and by the HANDLE_FLING case.
 */
public class GuideList extends GestureHandler {
	private String TAG = "GuideList";
	private Context myContext;
	private RemoteXML myRemoteXML;
	private HttpGetPost myHttp;
	private Func myFunc;
	private OperDB operDB;

	public int myPicSize = 0;
	private ProgressBar myProgressBar;
	private String myPicPath = "";
	private String myLocalDir = "";
	private int myUserID = 0;
	/**
	 * Set by the worker after a remote insert added rows, so the refresh that follows reads only
	 * the local data; that run resets it.
	 */
	private boolean myNewItem = false;
	private int myGuideID = 0;
	private String myGuideName = "";
	private int myDay = 0;
	/**
	 * Number of rows the last local query returned.
	 */
	private int myNewRecords;
	private LayoutInflater myInflater;

	private LinearLayout myTitleLayoutLinear;
	private LinearLayout myUserLayout;
	private RelativeLayout myFooterView;
	private RelativeLayout myHeaderLayout;
	private ScrollView myMainLayoutScroll;
	private LinearLayout myMainLayoutLinear;

	private RTPullListView myPullListView;
	private IconicAdapter myAdapter;
	/**
	 * alInfo is read by the adapter on the main thread, and alInfoThread is filled by the worker;
	 * LOAD_NEW_INFO copies the second into the first.
	 */
	private ArrayList alInfo;
	private ArrayList alInfoThread;
	private InfoUser myUserInfo;
	private String myUserName;
	private boolean myFootViewSet;
	private List<NameValuePair> myParams = new ArrayList<NameValuePair>();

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
		operDB = ((LocationBaidu)getApplication()).operDB;
		
		//从父Activity进来的
		Bundle bundle = getIntent().getExtras();
		// The day value indexes Const.GUIDE_DAY for the title and sets the date offset in
		// RefreshTVItem, so it must lie within that array.
		myGuideID = bundle.getInt("id");
		myGuideName = bundle.getString("name");
		myDay = bundle.getInt("day");
		

		
		myInflater = this.getLayoutInflater();

		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout) findViewById(R.id.LinearLayout_main_home2);

		myUserInfo = ((LocationBaidu) ((Activity) myContext).getApplication()).myUserInfo;
		
		alInfo = new ArrayList();
		alInfoThread = new ArrayList();
		
		InitPageViewList();

	}

	public void InitPageViewList() {
		
		// Both containers are cleared, and the list is then added to the linear layout.
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		
		//异步读数据库,在RefreshTVItem()中
		alInfo = new ArrayList();
		// The adapter's overridden methods read the field alInfo directly, so the array handed to
		// its constructor is not what the rows display.
		myAdapter = new IconicAdapter(this, alInfo);

		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		myPullListView = new RTPullListView(this);
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
		myPullListView.setDividerHeight(0);
		myPullListView.setAdapter(myAdapter);
		String[] items = Const.GUIDE_DAY;
		TextView titleTV = (TextView) myHeaderLayout
				.findViewById(R.id.textView_title_home2);
		// Example: with a name "News" and day index 2 the title becomes "News(" + GUIDE_DAY[2] +
		// ")".
		titleTV.setText(myGuideName + "(" + items[myDay] + ")");
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideList.this.finish();
			}
		});

		ImageView backIV = (ImageView) myHeaderLayout
				.findViewById(R.id.imageView_back_home2);

		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideList.this.finish();
			}
		});

		 myPullListView
         .setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// A tap on the header row (position 0) is clamped to the first item; "show" opens
				// Show only when that item's idshow is positive.
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// list positions are shifted by one header row
					Change2Show(Math.max(0, arg2 - 1), "show");
					
				}
		 });
		 
		RefreshTVItem();


	}


	public void RefreshTVItem() {

		new Thread(new Runnable(){
			@Override
			public void run() {
		
		long dayStart = 0;
		long dayEnd = 0;
		myNewRecords = 0;
		int dayDist = 0;
		Calendar objCalendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek becomes 0 for Sunday
		// through 6 for Saturday.
		int dayOfWeek = objCalendar.get(Calendar.DAY_OF_WEEK)-1; 
		
		// Day index 0 means today. Other indexes count as weekdays from 1. Example: on Wednesday
		// (3), index 5 gives +2 days. On Sunday (0), index 1 gives 1 − 7 = −6, so Sunday is
		// treated as the end of the week.
		if (myDay == 0){
			dayDist = 0;
		}
		else
		{
			if (dayOfWeek == 0)
				dayDist = myDay - 7;
			else
				dayDist = myDay - dayOfWeek;
		}
		
		//+-7天，考虑周天显示下周
		try
		{
   		 	// The shifted date is formatted as a day string and parsed back at 00:00:00 and
   		 	// 23:59:59 in the default time zone, which gives the day's bounds in seconds. If
   		 	// parsing fails, both bounds stay 0.
   		 	Calendar now = Calendar.getInstance();
   		 	now.add(Calendar.DAY_OF_YEAR, dayDist);
   		 	
   		 	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
   		 	String dateString = formatter.format(now.getTime()); 
   		 	
   		 	String strStart = dateString + " 00:00:00";
   		 	String strEnd   = dateString + " 23:59:59";
   		 	
   		 	SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateStart = formatter1.parse(strStart);
            Date dateEnd = formatter1.parse(strEnd);
       
            dayStart = dateStart.getTime() / 1000;
            dayEnd = dateEnd.getTime() / 1000;
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both bounds are inclusive, so an item stamped exactly 23:59:59 is included.
		Cursor curDB = operDB.Select("select * from tvitem where idtv="+myGuideID+
				                      " and time>="+dayStart+" and time<="+dayEnd+" order by time asc ");
		// If the converter returns null, myNewRecords stays 0.
		alInfoThread = myFunc.FmtArrayList_TVItem(curDB);
		
		//update myNewRecords
		if (alInfoThread != null)
			myNewRecords = alInfoThread.size();
		//close cursor
		if (curDB != null)
			curDB.close();
		// The local rows are shown before the remote fetch, so the list fills without waiting on
		// the network.
		myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
		
		// A true flag means this run came from LOAD_NEW_ITEM. Skipping the fetch here stops one
		// refresh from starting another without end.
		if (myNewItem == true)
		{
        	//reset
			myNewItem = false;
        }
		else
		{
			if (myNewRecords == 0)
			{
				myPullListView.clickToRefresh();
				
			}
			
			// Asks the server for the same channel and second bounds as the local query.
			myRemoteXML.setTVItemSelectPath("select", myGuideID, dayStart, dayEnd, Func.myToken);
			ArrayList alTemp = myRemoteXML.GetTVItemInfo();
			// A true result is taken to mean new rows were stored, which causes one more local
			// reload.
			boolean bNew = operDB.InsertTVItemData(alTemp);
        	if (bNew == true)
        	{
        		//refresh
        		myNewItem = true;
        		myHandler.sendEmptyMessage(Const.LOAD_NEW_ITEM);
        		
        	}

		}
		
		//pull button text, refresh completion
		myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
			}
		}).start();
	}
	
	/**
	 * Recycled rows are refilled each time, and a new click listener carrying this position is
	 * attached to the name.
	 */
	public View DispItem(int position, View convertView, ViewGroup parent) {
		View row = null;
		if (convertView != null)
			row = convertView;
		else
			row = myInflater.inflate(R.layout.guidelist, parent, false);
		
		
		TextView timeTV = (TextView) row.findViewById(R.id.TextView_time_guidelist);
		TextView nameTV = (TextView) row.findViewById(R.id.TextView_name_guidelist);
		TextView numberTV = (TextView) row.findViewById(R.id.TextView_number_guidelist);

		// Set visible again on every call because a recycled row may have been hidden for an item
		// without a number.
		numberTV.setVisibility(View.VISIBLE);
		
		nameTV.setOnClickListener(new lvButtonListener(position));
			
		InfoTVItem tvItem = new InfoTVItem();
		try
		{
			// Positions beyond the end are clamped to the last item; with 3 items, position 5
			// reads index 2.
			int i = (position >= alInfo.size())?(alInfo.size()-1):position;
			tvItem = (InfoTVItem)alInfo.get(i);
		} catch (final ClassCastException e) {
			Log.w(TAG, "ClassCastException:" + e.getMessage());
			return row;
		} catch (Exception e) {
			e.printStackTrace();
			return row;
		}
			
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		// The long literal makes the product a long, so a time above 2,147,483 seconds does not
		// pass Integer.MAX_VALUE (2,147,483,647) when converted to milliseconds.
		long timeMs = tvItem.time * 1000L; 
		String strTime = timeFormat.format(timeMs);
		
		timeTV.setText(strTime);
		nameTV.setText(tvItem.name);
		int color = myContext.getResources().getColor(
				R.color.gray8);
		
		// Items linked to a show (non-zero idshow) are drawn in red, and all others in gray.
		if (tvItem.idshow != 0)
			color = myContext.getResources().getColor(
					R.color.red);
		
		nameTV.setTextColor(color);
		
		// Numbers 1 to 999 show as an episode label, 1000 and above leave the label blank but
		// visible, and 0 or less hide it.
		if (tvItem.number > 0)
		{
			if (tvItem.number < 1000)
				numberTV.setText("第"+tvItem.number+"集");
			else
				numberTV.setText("");
			
			color = myContext.getResources().getColor(
					R.color.gray8);
			
			numberTV.setTextColor(color);
		}
		else
		{
			numberTV.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * With idshow > 0, "item" opens Item and "show" opens the episode list (Show). False is
	 * returned only when the lookup throws.
	 */
	public boolean Change2Show(int position, String showItem) {
		int idShow = 0;
		InfoTVItem tvItem = new InfoTVItem();
		try
		{
			// With an empty list the index becomes −1, get throws, and the method returns false.
			int i = (position >= alInfo.size())?(alInfo.size()-1):position;
			tvItem = (InfoTVItem)alInfo.get(i);
			idShow = tvItem.idshow;
			
		}  catch (final ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
		Intent it;
		Bundle bundle = new Bundle();
		
		// With "item" and an idshow of 0 or less, nothing opens, but true is still returned.
		if (showItem.equalsIgnoreCase("item"))
		{
			if (idShow > 0)
			{
			    it = new Intent(myContext, Item.class);
				bundle.putInt("showid", idShow);
			    it.putExtras(bundle);
			    myContext.startActivity(it);
			}

		}
		else if (showItem.equalsIgnoreCase("show") && idShow > 0)
		{
		    it = new Intent(myContext, Show.class);
			bundle.putInt("id", idShow);
		    it.putExtras(bundle);
		    myContext.startActivity(it);
		}
		return true;
	}

	/**
	 * Every count, item and view comes from the outer alInfo, so notifyDataSetChanged after alInfo
	 * is replaced is enough to show the new rows.
	 */
	class IconicAdapter extends ArrayAdapter {

		public IconicAdapter(Context context, ArrayList item) {
			super(GuideList.this, R.layout.guidelist, item.toArray());
		}

		@Override
		public int getCount() {
			return ((alInfo == null || alInfo.size() <= 0) ? 0 : alInfo.size());

		}

		@Override
		public Object getItem(int position) {
			return ((alInfo == null || alInfo.size() <= 0) ? null : alInfo
					.get(position));

		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			if (alInfo != null && alInfo.size() > 0) {
				row = DispItem(position, convertView, parent);

			} else {
				row = myInflater.inflate(R.layout.nothing, parent, false);
			}

			return row;

		}

	}
	
	/**
	 * The first tap only sets flingState to FLING_CLICK; Item opens only when flingState already
	 * equals FLING_CLICK. Both view ids lead to "item".
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			if (flingState != Const.FLING_CLICK)
				flingState = Const.FLING_CLICK;
			else
			{
                
    			int vid = v.getId();
    			switch (vid) {
    			
    			case R.id.TextView_name_guidelist:
    				Change2Show(position, "item");
    				break;
    			case R.id.TextView_number_guidelist:
    				Change2Show(position, "item");
    				break;
    			}
    			
			}

		}
	}

	//进程处理函数
	private Handler	myHandler	= new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what)
	        {
		        case Const.LOAD_NEW_INFO:
					try {
						// The deep copy keeps the adapter's list separate from the worker's list.
						// If copying throws, alInfo keeps its earlier contents.
						alInfo = Func.deepCopy(alInfoThread);
						if (alInfo == null)
							alInfo = new ArrayList();
						
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					//redraw the vertical scroll bar
					myPullListView.setVisibility(View.INVISIBLE);
					myAdapter.notifyDataSetChanged();
					myPullListView.setVisibility(View.VISIBLE);
					
		        break;
		        case Const.LOAD_UPDATE_PIC:
		        	myAdapter.notifyDataSetChanged();
		        break;
		        case Const.LOAD_NEW_ITEM:
		        	// Runs the whole refresh again with myNewItem set, so only the local query
		        	// runs.
		        	RefreshTVItem();
					
	    		break;
		        case Const.HIDE_REFRESH_HINT:
		        	// Posted at the end of each refresh run to end the list's refresh state.
		        	myPullListView.onRefreshComplete();
		        	
	    		break;
	            

	            // Closes the screen only when the base class has recorded a right fling.
	            case Const.HANDLE_FLING:
					if (flingState == Const.FLING_RIGHT)
						GuideList.this.finish();
				break;
			    
	            default:
	            break;
	        }
		}
	};	// end of define handler


}
