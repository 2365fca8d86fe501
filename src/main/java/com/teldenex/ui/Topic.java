/*
 * Shows one discussion thread, made of the opening post with id myTopicID and its replies, in a
 * pull-to-refresh list read from the local topic table. Taps on a row play voice clips, enlarge
 * pictures, open the author's page or open a reply screen, and long presses send a report. Worker
 * threads build alInfoThread and post to myHandler, whose LOAD_NEW_INFO and LOAD_MORE_SUCCESS
 * cases deep-copy it into alInfo, the list that the adapter and the row handlers read on the UI
 * thread. After showing local rows, RefreshTopic asks the server for newer rows and stores them;
 * if any were stored, LOAD_NEW_TOPIC rebuilds the page and the myNewTopic flag keeps that rebuild
 * local. Voice playback uses myItemNum, two timers and the shared Func.myVoice, and
 * StopRecPicTimer cancels and releases the last three together.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class Topic extends GestureHandler{
	private Context myContext;
	private OperDB operDB;

    /**
     * Zero-based page of locally read rows. RefreshTopic resets it to 0 and LoadMore advances it,
     * so the SQL offset is page*Const.NUMPERPAGE; LoadMore steps it back when a page comes back
     * empty.
     */
    private int myCurPageTopic=0;
    private Drawable myVoiceDr;
    /**
     * alInfo is what the list shows and is only replaced on the UI thread; alInfoThread is filled
     * by worker threads and copied into alInfo when the handler receives a load message.
     */
    private ArrayList alInfo,alInfoThread;
    private RemoteXML myRemoteXML;
    private HttpGetPost myHttp;
    private NetUtil myNetUtil;
    private RTPullListView myPullListView;
    private ProgressBar myProgressBar,myWinProgress;
    private RelativeLayout myHeaderLayout,myFooterView;
    private ScrollView myMainLayoutScroll;
    private LinearLayout myMainLayoutLinear,myTitleLayoutLinear,mySubLayout;
    private LayoutInflater myInflater;
    /**
     * Guards addFooterView so the "load more" footer is added at most once per list built by
     * InitPageViewList.
     */
    private boolean myFootViewSet;
    private IconicAdapter myAdapter;
    private TouchImageView myBigImageView;
    private int myReportIDTopic,myReportIDPub,myReportTime;
    private String myReportText;
    private InfoUser myUserInfo;
	private String TAG="topic";
	private Func myFunc;
    public int myPicSize=0;
    private String myPicPath="",myLocalDir="";
 	//必须要输入的参数
	public int myTopicID=0;

    /**
     * myItemNum is the alInfo index of the row whose clip is playing, or -1 for none. The two
     * positions let a clip play after its download finishes, through the LOAD_UPDATE_VOICE and
     * LOAD_UPDATE_REPLYVOICE cases.
     */
    private int myItemNum=-1,myVoicePosition,myVoiceReplyPosition;
    /**
     * Saved by DispWinPic so the LOAD_UPDATE_WINPIC case can show the same picture again once it
     * has been downloaded.
     */
    private int myWinPicPosition,mywinPicType;
    private Timer myTimerVoice,myKillTimer;
    /**
     * Animation frame of the playing speaker icon. The voice timer cycles it 0,1,2,3,0 and
     * DispTopic maps it to a volume drawable.
     */
    private int myVoicePicNum=0;
    /**
     * Number of rows returned by the last local page query; a count of at least Const.NUMPERPAGE
     * adds the footer if it is missing.
     */
    private int myNewRecords;
    private int myVoicePlayType=Const.TYPE_VOICE_PLAY_TOPIC;
    
    /**
     * Set when a server fetch stored new rows. The rebuild that follows then skips both the
     * pull-to-refresh animation and the next server call, and RefreshTopic clears the flag.
     */
    private boolean myNewTopic=false;

     
	// Define a handler for android.os.Message objects.
		private Handler myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
            case Const.LOAD_UPDATE_PIC:
                myAdapter.notifyDataSetChanged();
                 break;
                
            case Const.LOAD_MORE_SUCCESS:
            	try {
                    // The copy gives the UI a list the worker can no longer change. If the copy
                    // throws, alInfo stays as it was and the list just redraws old data.
                    alInfo = Func.deepCopy(alInfoThread);    
                    if(alInfo == null)alInfo=new ArrayList();
				} catch (IOException e) {
					 e.printStackTrace();
				} catch (ClassNotFoundException e) {
					 e.printStackTrace();
				} catch (Exception e){		//有null不能做强制转换的错误
					 e.printStackTrace();
				}
            	
            	myPullListView.setVisibility(View.INVISIBLE);
            	myAdapter.notifyDataSetChanged();
            	myPullListView.setVisibility(View.VISIBLE);
            	myProgressBar.setVisibility(View.GONE);
                // Adds the footer only when the page just read was full (for example, 40 rows
                // against a page size of 40), since a shorter page means there is nothing more to
                // load.
                if(myNewRecords>=Const.NUMPERPAGE &&(!myFootViewSet)){
                    myPullListView.addFooterView(myFooterView);
                    myFootViewSet=true;
                }

                 break;   

            case Const.LOAD_NEW_INFO:
            	try {
                    alInfo = Func.deepCopy(alInfoThread);    
            		if(alInfo == null)alInfo=new ArrayList();
				} catch (IOException e) {
					 e.printStackTrace();
				} catch (ClassNotFoundException e) {
					 e.printStackTrace();
				} catch (Exception e){		//有null不能做强制转换的错误
					 e.printStackTrace();
				}
            	
            	myPullListView.setVisibility(View.INVISIBLE);
            	myAdapter.notifyDataSetChanged();
  	    	    myPullListView.setVisibility(View.VISIBLE);

                if(myNewRecords>=Const.NUMPERPAGE &&	(myFootViewSet==false)){
                    myPullListView.addFooterView(myFooterView);
                    myFootViewSet=true;
                }
                 break;
                 
            case Const.LOAD_UPDATE_WINPIC:
                DispWinPic(myWinPicPosition,mywinPicType);
                break;
                
            case Const.PLAY_VOICE_PIC_START:
                myPullListView.setVisibility(View.INVISIBLE);
                myAdapter.notifyDataSetChanged();
                myPullListView.setVisibility(View.VISIBLE);
                break;
                
            case Const.PLAY_VOICE_PIC_STOP:
                // The clip has ended: as after a tap that stops it, no row is playing.
                StopRecPicTimer();                
                myItemNum=-1;
 				break;           
            case Const.LOAD_UPDATE_VOICE:
                // Reached after CheckOrDownload finishes a download; PlayVoice runs again for the
                // saved row.
                PlayVoice(myVoicePosition);
                 break;
                 
            case Const.LOAD_UPDATE_REPLYVOICE:
                PlayReplyVoice(myVoiceReplyPosition);
                break;

            case Const.SEND_SUCCESS:
                Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
                break;
                
            case Const.SEND_FAIL:
                Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
               break;
                
            case Const.HIDE_REFRESH_HINT:
               myPullListView.onRefreshComplete();
               break;
            
            case Const.LOAD_NEW_TOPIC:
            	// New rows were stored by RefreshTopic's server fetch. Rebuilding the page
            	// re-reads them from the database, and because myNewTopic is now true, this
            	// rebuild does not call the server again.
            	InitPageViewList();
            	break;
           case Const.HANDLE_FLING:
        	    // Only a right fling leaves the screen; other fling states are ignored here.
        	    if(flingState==Const.FLING_RIGHT){
        	    	finish();
       			}
            	break;
				}
			}
		};
		
        @Override
		protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.home2);
            // Gives the gesture base class this handler before any view work starts.
            InitGestureHandler(myHandler);
            myFunc=new Func();
            myFunc.InitFunc(Topic.this);
            myHttp = new HttpGetPost();
            myRemoteXML=new RemoteXML();
            myNetUtil=new NetUtil();
            // The database helper belongs to the application object, which must be a LocationBaidu
            // for both casts in this method to succeed.
            operDB=((LocationBaidu)this.getApplication()).operDB;
			// The launching intent must carry extras with an int "id". If it has no extras bundle
			// at all, this line throws.
			myTopicID=this.getIntent().getExtras().getInt("id");
            
            myInflater=getLayoutInflater();
            myHeaderLayout = (RelativeLayout) this.findViewById(R.id.RelativeLayout_head_home2);
            myMainLayoutScroll = (ScrollView) this.findViewById(R.id.ScrollView_main_home2);           
            myMainLayoutLinear = (LinearLayout) this.findViewById(R.id.LinearLayout_main_home2);           

            // myContext has to be set before InitPageViewList, because row drawing, dialogs and
            // toasts all use it.
            myContext=Topic.this;
            
            myUserInfo=((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
			InitPageViewList();
     }
        
    @Override
	protected void onDestroy() {
			super.onDestroy();
			// Stops both animation timers and releases the player, so no timer posts to a finished
			// activity.
			StopRecPicTimer();
	}
	
	@Override
	protected void onPause() {
          super.onPause();
          // Leaving the screen stops the clip. Clearing myItemNum means no row still shows the
          // playing icon when the screen returns.
          StopRecPicTimer();
          myItemNum=-1;
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean blreturn;
    	
	    switch (keyCode){
	     case KeyEvent.KEYCODE_BACK:
	    	   // While an enlarged picture is shown, Back only closes it; a second Back goes to
	    	   // the default behaviour.
	    	   if(Func.myWinPicDisp==true){
	    		   Func.myWinPicDisp=false;
	   		       myBigImageView.clearMatrix();
	   		       myBigImageView.setVisibility(View.INVISIBLE);
	               myWinProgress.setVisibility(View.INVISIBLE);
	               blreturn=true;
	    	   }else{
	    	          blreturn=super.onKeyDown(keyCode, event);
	    	  }
	          break;
	    	  
	     default:
	    	 blreturn=super.onKeyDown(keyCode, event);
           break;
	    }
	    return blreturn;
	}

    /**
     * Builds a fresh list view, adapter, header buttons and footer inside the main layout, then
     * starts RefreshTopic. It runs on create and again after every server fetch that stored rows,
     * so each call discards the previous list view and data.
     */
    public void InitPageViewList(){
        myItemNum=-1;
        myMainLayoutLinear.removeAllViews();
        
        // Any clip from the old list is released before the rows it belonged to are discarded.
        if (Func.myVoice != null) {
            Func.myVoice.ReleaseMediaPlayer();
            Func.myVoice=null;
        }        
        
        alInfo = new ArrayList();
        alInfoThread = new ArrayList();
        // The adapter ignores the array it is given and reads the alInfo field through getCount
        // and getItem, so later reassignments of alInfo show up after notifyDataSetChanged.
        myAdapter = new IconicAdapter(this,alInfo);
        ViewGroup.LayoutParams lp_ViewList = new
                 ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        myPullListView = new RTPullListView(this);
        myMainLayoutLinear.addView(myPullListView,lp_ViewList);
        myPullListView.setDividerHeight(0);
        myPullListView.setAdapter(myAdapter);
 
        TextView newPubTV=(TextView)myHeaderLayout.findViewById(R.id.textView_confirm_home2);
        newPubTV.setText("回复");
        newPubTV.setVisibility(View.VISIBLE);
        newPubTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	// The header's reply button answers the first row, the opening post when it is
            	// present, and does nothing while the list is empty.
            	if(alInfo.size()>0){
            	     DispNewTopic(0);
            	}
            }
        });
		
        TextView titleTV=(TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
        titleTV.setText("侃吧");
        titleTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	finish();
            }
        });
        
        ImageView backIV=(ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
        backIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	finish();
            }
        });
        

        myBigImageView=(TouchImageView)findViewById(R.id.imageView_winpic_home2);
        myWinProgress=(ProgressBar)this.findViewById(R.id.progressBar_winpic_home2);
        myBigImageView.setVisibility(View.INVISIBLE);
        myWinProgress.setVisibility(View.INVISIBLE);
 
        myFootViewSet=false;
        View view = myInflater.inflate(R.layout.list_footview, null);
		myFooterView=(RelativeLayout)view.findViewById(R.id.list_footview);
		myProgressBar = (ProgressBar)view.findViewById(R.id.footer_progress);
        
        //上拉更多
        if (myFootViewSet == false) {
             myPullListView.addFooterView(myFooterView);
             myFootViewSet = true;
        }
        myFooterView.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   //加载更多记录
        	  LoadMore();
           }
        });
 
       //下拉刷新
        myPullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            public void onRefresh() {
                myPullListView.clickToRefresh();
                RefreshTopic();
            }
        });
        
       myPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3){
             // The code treats the list position as one past the alInfo index, so it subtracts one
             // and clamps at 0.
             DispNewTopic(Math.max(0, arg2-1));
		  }
	   });
       
       myPullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
   			public boolean onItemLongClick(AdapterView arg0, View arg1, int arg2,long arg3) {
   	   			Report(Math.max(0, arg2-1));
   			    return true;
   		    }
   	   });
 
        // Shows the refreshing state only when the server will be called; after a rebuild caused
        // by stored rows, RefreshTopic stays local.
        if(myNewTopic==false){
           myPullListView.clickToRefresh();
        }
       //刷新主题，myNewTopic为true时不再去服务器取
        RefreshTopic();
	}
    
    /**
     * Opens the reply editor for the row at position, passing its ids, and closes this screen, so
     * the thread is rebuilt when it is opened again.
     */
    public void DispNewTopic(int position){
   	    InfoTopic topic =(InfoTopic)alInfo.get(position);
        Intent it = new Intent(myContext, NewTopic.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idshow",topic.idshow);
        bundle.putInt("iditem",topic.iditem);
        // For the opening post (initial==1) the thread id is its own id; a reply carries the
        // thread id in idtopic.
        if(topic.initial==1){
            bundle.putInt("firsttopicid",topic.id);
        }else{
            bundle.putInt("firsttopicid",topic.idtopic);
        }
        bundle.putInt("topicid",topic.id);
        bundle.putInt("type",Const.TYPE_REPLY_TOPIC);
        bundle.putString("backtype","topic");
        it.putExtras(bundle); 
        myContext.startActivity(it);
        finish();         		   
    }

	/**
	 * Runs on a worker thread. It reads the opening post, then the first local page of replies,
	 * and posts LOAD_NEW_INFO so local data shows at once. Unless myNewTopic is set, it then calls
	 * the server for rows newer than the newest local timestamp and stores them. It ends by
	 * posting HIDE_REFRESH_HINT on every path.
	 */
	public void RefreshTopic(){
		
	    new Thread(new Runnable(){
			@Override
			public void run() {
				int index = 0;
				Cursor curDB;
				ArrayList listTemp;

                myNewRecords=0;
            
                //第一步，取数据库中的首条话题
                curDB = operDB.Select("select * from topic where id="+myTopicID+" limit 1 ");
                listTemp =myFunc.FmtArrayList_Topic(curDB);
            	if (curDB!=null)curDB.close();
				// alInfoThread is replaced only when the opening post was found; otherwise it
				// keeps its previous contents.
				if(listTemp!=null && listTemp.size()>0){
	            	try {
	                    alInfoThread = Func.deepCopy(listTemp);    
					} catch (IOException e) {
						 e.printStackTrace();
					} catch (ClassNotFoundException e) {
						 e.printStackTrace();
					} catch (Exception e){		//有null不能做强制转换的错误
						 e.printStackTrace();
					}
				}
					
                //第二步，取数据库中该话题的第一页回复
                myCurPageTopic=0;
                // Always the first page: the offset is 0 here.
                index=myCurPageTopic*Const.NUMPERPAGE;
            	// Replies only (initial=0), newest first, up to 40 rows.
            	curDB = operDB.Select("select * from topic where (idtopic="+myTopicID+" and initial=0)  order by timeupdate desc  limit 40 offset "+ index);
				listTemp =myFunc.FmtArrayList_Topic(curDB);
                 
				if(listTemp!=null){ myNewRecords=listTemp.size(); }
	            if(listTemp.size()>0){
	            	 alInfoThread.addAll(listTemp);
				}
				if (curDB!=null)curDB.close();
							
				// Local rows are shown before the network call, so a slow or failed fetch does not
				// delay the display.
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
 
				//首次创建topic，就不去服务器刷新；非首次创建，就去网络取最新
                if(myNewTopic==true){
                	myNewTopic=false;
                }else{
                    if((alInfoThread!=null)&&(alInfoThread.size()>0)){
                        if((listTemp!=null)&&(listTemp.size()>0)){
                            InfoTopic infoTemp = (InfoTopic)listTemp.get(0);
                        	int timeupdate1=infoTemp.timeupdate;
                            infoTemp = (InfoTopic)alInfoThread.get(0);
                            int timeupdate2=infoTemp.timeupdate;
                            // The later of the newest reply's time and the opening post's time is
                            // sent. Example: post at 1000 and newest reply at 1500 send 1500; with
                            // no replies, the else branch sends the post's own time.
                            if(timeupdate2>timeupdate1){timeupdate1=timeupdate2;}

                            myRemoteXML.setTopicSelectPath("select",0,0,myTopicID,0, 0,0, timeupdate1,Func.myToken);
                        }else{
                        	InfoTopic infoTemp = (InfoTopic)alInfoThread.get(0);
                            myRemoteXML.setTopicSelectPath("select",0,0,myTopicID,0, 0,0, infoTemp.timeupdate,Func.myToken);            
                        }
                    	ArrayList alTemp = myRemoteXML.GetTopicInfo();
                    	// InsertTopicData's result becomes myNewTopic. When it is true, the page
                    	// is rebuilt from the database and that rebuild stays local.
                    	myNewTopic=operDB.InsertTopicData(alTemp);
                    	if(myNewTopic){
                            myHandler.sendEmptyMessage(Const.LOAD_NEW_TOPIC);
                    	}
                    }else{
                       //本地无数据，从服务器取全部
                        myRemoteXML.setTopicSelectPath("select",0,0,myTopicID,0, 0,0, 0,Func.myToken);            
                    	ArrayList alTemp = myRemoteXML.GetTopicInfo();
                    	// As above: the rows now stored are shown by a reload that stays local.
                    	myNewTopic=operDB.InsertTopicData(alTemp);
                    	if(myNewTopic){
                            myHandler.sendEmptyMessage(Const.LOAD_NEW_TOPIC);
                    	}
                    }

                }
				// Sent at the end of every path, so the pull-to-refresh hint is always cleared.
				myHandler.sendEmptyMessage (Const.HIDE_REFRESH_HINT);
		    }
		}
		).start();
	}
    
	/**
	 * Shows the footer spinner, then on a worker thread reads the next local page, appends it to a
	 * copy of what is shown and posts LOAD_MORE_SUCCESS. Afterwards it asks the server for rows
	 * relative to the last shown row and only stores them; they appear when a later local read
	 * includes them.
	 */
	private void LoadMore() {
		myProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable(){
		@Override
		public void run() {
			ArrayList listTemp = null;

			myNewRecords=0;
        	Cursor curDB;
			int index = 0;
			// Advanced before the query, so the first call reads page 1 after RefreshTopic's page
			// 0.
			myCurPageTopic ++;
			index=myCurPageTopic*Const.NUMPERPAGE;
			// Unlike RefreshTopic's reply query, this one has no initial=0 condition; it takes
			// every row with this idtopic, newest first, 40 at a time.
			curDB = operDB.Select("select * from topic where idtopic="+myTopicID+" order by timeupdate desc  limit 40 offset "+ index);
			listTemp =myFunc.FmtArrayList_Topic(curDB);
    		if(listTemp!=null){ myNewRecords=listTemp.size(); }
    		if (curDB!=null)curDB.close();
    		
			try {
                    // The worker starts from a copy of the shown list, so appending never changes
                    // alInfo while the UI is reading it.
                    alInfoThread = Func.deepCopy(alInfo);    
			} catch (IOException e) {
				 e.printStackTrace();
			} catch (ClassNotFoundException e) {
				 e.printStackTrace();
			} catch (Exception e){		//有null不能做强制转换的错误
				 e.printStackTrace();
			}
    		
    		if(listTemp.size()>0) {
    			alInfoThread.addAll(listTemp);
			}else{
				// An empty page rolls the counter back, so the next tap asks for the same offset
				// again, which may now hold rows stored by the server fetch below.
				myCurPageTopic --;
			}
			myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);

			//去网络取剩余数据
			InfoTopic topic= new InfoTopic();
			
			if(alInfoThread!=null && alInfoThread.size()>0){
              	topic=(InfoTopic)alInfoThread.get(alInfoThread.size()-1);
     		    // The same request as in RefreshTopic, but with the last row's timestamp and 1 in
     		    // the argument where RefreshTopic passes 0.
     		    myRemoteXML.setTopicSelectPath("select",0,0,myTopicID,0,    0, 1,topic.timeupdate,Func.myToken);            
        		ArrayList alTemp = myRemoteXML.GetTopicInfo();
        		operDB.InsertTopicData(alTemp);
			}
		}
		}
        ).start();
	}

	/**
	 * Fills one recycled or new topic2 row for alInfo[position]. It resets every optional part,
	 * wires click and long-click listeners, then hides the voice, picture and reply parts the item
	 * lacks. Pictures come from BitMapUtil, which posts LOAD_UPDATE_PIC to redraw once a missing
	 * file is fetched.
	 */
	public View DispTopic(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=getLayoutInflater();
	    View row=null;
	    
	    if(convertView!=null) {
	    	row=convertView;
	    }
	    else {
		   row=inflater.inflate(R.layout.topic2, parent, false);
	    }

	    LinearLayout borderLayout=(LinearLayout)row.findViewById(R.id.LinearLayout_border_topic2);
	    ImageView authorIV=(ImageView)row.findViewById(R.id.ImageView_author_topic2);
        TextView authorTV=(TextView)row.findViewById(R.id.textView_author_topic2);
        TextView titleTV=(TextView)row.findViewById(R.id.textView_title_topic2);
        TextView textTV=(TextView)row.findViewById(R.id.textView_text_topic2);
                
        LinearLayout voiceLayout=(LinearLayout)row.findViewById(R.id.LinearLayout_voice_topic2);
        TextView voiceTV=(TextView)row.findViewById(R.id.textView_voice_topic2);
        ImageView voiceIV=(ImageView)row.findViewById(R.id.imageView_voice_topic2);
        ImageView  pic1IV= (ImageView)row.findViewById(R.id.ImageView_pic1_topic2);
        
        //reply info
        LinearLayout replyLayout=(LinearLayout)row.findViewById(R.id.LinearLayout_reply_topic2);
        TextView timeTV=(TextView)row.findViewById(R.id.textView_time_topic2);
        TextView replyTV=(TextView)row.findViewById(R.id.TextView_reply_topic2);
        
        //reply voice
        LinearLayout replyVoiceLayout=(LinearLayout)row.findViewById(R.id.LinearLayout_replyvoice_topic2);
        TextView replyAuthorTV=(TextView)row.findViewById(R.id.textView_replyauthor_topic2);
        TextView replyTextTV=(TextView)row.findViewById(R.id.TextView_replytext_topic2);
        TextView replyVoiceTV=(TextView)row.findViewById(R.id.TextView_replyvoicetime_topic2);
        ImageView replyVoiceIV=(ImageView)row.findViewById(R.id.ImageView_replyvoice_topic2);
        ImageView  replyPic1IV= (ImageView)row.findViewById(R.id.ImageView_replypic_topic2);
      
        String strTime;  
     	// Rows are recycled through convertView, so the avatar, title, voice, reply block and pictures are reset
     	// to visible defaults before this item's data is applied.
     	Drawable dr = myContext.getResources().getDrawable(R.drawable.head);
     	authorIV.setImageDrawable(dr);
    	voiceLayout.setVisibility(View.VISIBLE);
    	dr = myContext.getResources().getDrawable(R.drawable.volume3);
    	voiceIV.setImageDrawable(dr);
    	pic1IV.setVisibility(View.VISIBLE);
 		dr = myContext.getResources().getDrawable(R.drawable.default_img);
     	pic1IV.setImageDrawable(dr);
      
     	titleTV.setVisibility(View.VISIBLE);
     	replyLayout.setVisibility(View.VISIBLE);
     	replyVoiceLayout.setVisibility(View.VISIBLE);
     	dr = myContext.getResources().getDrawable(R.drawable.volume3);
     	replyVoiceIV.setImageDrawable(dr);
     	replyPic1IV.setVisibility(View.VISIBLE);
 		dr = myContext.getResources().getDrawable(R.drawable.default_img);
     	replyPic1IV.setImageDrawable(dr);

		//注册监听器
		if(position>=alInfo.size())position=alInfo.size()-1;
        authorIV.setOnClickListener(new lvButtonListener(position));
        authorTV.setOnClickListener(new lvButtonListener(position));
        textTV.setOnClickListener(new lvButtonListener(position));			
        voiceLayout.setOnClickListener(new lvButtonListener(position));
        pic1IV.setOnClickListener(new lvButtonListener(position));
        
        replyVoiceLayout.setOnClickListener(new lvButtonListener(position));
        replyPic1IV.setOnClickListener(new lvButtonListener(position));
        
        authorIV.setOnLongClickListener(new lvButtonLongListener(position));		
        authorTV.setOnLongClickListener(new lvButtonLongListener(position));
        textTV.setOnLongClickListener(new lvButtonLongListener(position));
        voiceLayout.setOnLongClickListener(new lvButtonLongListener(position));
        pic1IV.setOnLongClickListener(new lvButtonLongListener(position));
        
        replyVoiceLayout.setOnLongClickListener(new lvButtonLongListener(position));
        replyPic1IV.setOnLongClickListener(new lvButtonLongListener(position));

        
        //real info
    	InfoTopic topic =(InfoTopic)alInfo.get(position);
             	
    	Drawable drGray = myContext.getResources().getDrawable(R.drawable.shape_corner_border_gray_e);
    	borderLayout.setBackgroundDrawable(drGray);
    	// Only the opening post, when it sits in row 0, gets the darker border; every other row
    	// keeps the lighter one set just before.
    	if(position==0 && topic.initial==1){
        	drGray = myContext.getResources().getDrawable(R.drawable.shape_corner_border_gray);
        	borderLayout.setBackgroundDrawable(drGray);    		
    	}

        //fmt time
        strTime = myFunc.FmtTime(topic.timeupdate);

        //show author
	    authorTV.setText(topic.namepub);
		textTV.setText(topic.text);
		
        //first talk
        if(topic.initial==1){
    	   titleTV.setText(topic.titlepub);
        } else{
        	   // INVISIBLE rather than GONE, so reply rows keep the title's space.
        	   titleTV.setVisibility(View.INVISIBLE);
        }
        //处理语音
    	if(topic.voicelength>0 && topic.voicepath!=null && topic.voicepath.length()>4){ 
    		voiceTV.setText(String.valueOf(topic.voicelength));
    	}else{
    		voiceLayout.setVisibility(View.GONE);
    	}
 
       //处理时间
        timeTV.setText(strTime);
        replyTV.setText(String.valueOf(topic.reply));
        Bitmap bm;
        BitMapUtil bmu=new BitMapUtil();
          
        //get pic of initial
        if((topic.picpub!=null && topic.picpub.length()>4)){
     	    // A successful load replaces the default avatar. A null result keeps the default, and
     	    // the LOAD_UPDATE_PIC redraw tries again.
     	    bm=bmu.GetBitmapOrDownload(topic.picpub,Const.myPicDir,Const.PICDISPHWSMALL,myHandler,Const.LOAD_UPDATE_PIC,true);
		    if(bm!=null) {
		    	authorIV.setImageBitmap(bm);
      	    }
    	}
       

     	//get pic of other floors
       if((topic.pic!=null && topic.pic.length() >=4)){
     	    bm=bmu.GetBitmapOrDownload(topic.pic,Const.myPicDir,Const.PICDISPHWSMALL,myHandler,Const.LOAD_UPDATE_PIC,true);
            if(bm!=null) {
            	ViewGroup.LayoutParams para=pic1IV.getLayoutParams();
            	int height=bm.getHeight();
            	int width=bm.getWidth();
            	int newWidth=Const.TOPIC_PIC_SIZE,newHeight=Const.TOPIC_PIC_SIZE;
                // Scales so the shorter side equals TOPIC_PIC_SIZE and keeps the aspect ratio,
                // multiplying before dividing. With a size of 100, a 300x150 (width x height)
                // bitmap gets height 100 and width 300*100/150=200.
                if(height>width){
            	   newHeight=height*newWidth/width;
                }else{
            	   newWidth=width*newHeight/height;
               }
            	
                para.height=newHeight;
                para.width=newWidth;
                pic1IV.setLayoutParams(para);
            	pic1IV.setImageBitmap(bm);
            }else{
            	// Here a missing bitmap hides the picture until the LOAD_UPDATE_PIC redraw finds
            	// it.
            	pic1IV.setVisibility(View.GONE); 
            }
    	}else{
      	   pic1IV.setVisibility(View.GONE); 
        }
    	

  	    //处理reply主题、时间、回复者
    	//话题reply，用户reply，首楼说话
        if(topic.initial==1 ||  topic.idreplytopic==myTopicID){
        	replyLayout.setVisibility(View.GONE);	//used for title, no need to display
        }else{
            replyAuthorTV.setText(topic.replyuser);
            replyTextTV.setText(topic.replytext);
            
            if(topic.replyvoicelength>0 && topic.replyvoicepath!=null && topic.replyvoicepath.length()>4){
            	replyVoiceTV.setText(String.valueOf(topic.replyvoicelength));
    		}else{
    			replyVoiceLayout.setVisibility(View.GONE);
    		}
            
           if((topic.replypic!=null && topic.replypic.length() >=4)){
    		    bm=bmu.GetBitmapOrDownload(topic.replypic,Const.myPicDir,Const.PICDISPHWSMALL,myHandler,Const.LOAD_UPDATE_PIC,true);
                if(bm!=null) {
                	ViewGroup.LayoutParams para=replyPic1IV.getLayoutParams();
                	int height=bm.getHeight();
                	int width=bm.getWidth();
                	int newWidth=Const.TOPIC_PIC_SIZE,newHeight=Const.TOPIC_PIC_SIZE;
                    if(height>width){
                	   newHeight=height*newWidth/width;
                    }else{
                	   newWidth=width*newHeight/height;
                   }
                	
                    para.height=newHeight;
                    para.width=newWidth;
                    replyPic1IV.setLayoutParams(para);
                    replyPic1IV.setImageBitmap(bm);
                }else{
                	replyPic1IV.setVisibility(View.GONE); 
                }
        	}else{
          	   replyPic1IV.setVisibility(View.GONE); 
            }
        	
        }
        
        //update point of play voice
       if(position == myItemNum && myItemNum>=0){
           switch (myVoicePicNum){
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
           
            ImageView voicePlayIV;
            // The same row index covers both clips, so myVoicePlayType decides whether the post's
            // own clip icon or the quoted reply's clip icon animates.
            if (myVoicePlayType == Const.TYPE_VOICE_PLAY_TOPIC) {
                voicePlayIV = voiceIV;
            } else {
                voicePlayIV = replyVoiceIV;
            }
            voicePlayIV.setImageDrawable(myVoiceDr);
        }
        
	    return(row);
	}

	private int myPosition=0;
    /**
     * Shows the choices in Const.MYTOPIC_TOPIC as a list dialog; only choice 0 does something,
     * opening the reply screen for the saved row.
     */
    private void AlertReport(int position){
		
    	if(alInfo==null || alInfo.size() == 0){
 		   return;
 	    }
    	
    	myPosition=position;
 	 	String[] items =Const.MYTOPIC_TOPIC;

        ListAdapter itemlist = new ArrayAdapter<String>(myContext, 
    		       android.R.layout.select_dialog_item, items  );		 
    	
    	AlertDialog.Builder builder=new AlertDialog.Builder(myContext);
    	builder.setAdapter(itemlist, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {	
    			if(item==0){
    			    DispNewTopic(myPosition);
    			}
    		}
    	}); 
    	AlertDialog dialog=builder.create();
    	dialog.show();

    }

	/**
	 * Asks for confirmation, then sends a report for the row at position to the server on a worker
	 * thread. The result arrives as a SEND_SUCCESS or SEND_FAIL toast through the handler.
	 */
	private void Report(int position) {
		
		if(alInfo==null || alInfo.size() == 0){
		   return;
		}
		
		myPosition=position;
		Dialog alertDialog = new AlertDialog.Builder(myContext).
        setTitle("举报").  
        setMessage("为了维护良好的氛围，欢迎举报不良信息。话题被举报超过20次将被锁定，同一用户被举报超过100次将被取消发布权限！").  
        setNegativeButton("取消", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {
             }  
        }).  
        setPositiveButton("确定", new DialogInterface.OnClickListener() {  
         public void onClick(DialogInterface dialog, int which) {
        	 // Clamps the saved position to 0..size-1, since the list may have changed while the
        	 // dialog was open.
        	 myPosition=Math.max(0,myPosition);
		     if(myPosition>=alInfo.size()-1){
			    myPosition=alInfo.size()-1;
		     }
		     
			 InfoTopic topic =(InfoTopic)alInfo.get(myPosition);
			 // The report data is copied into fields on the UI thread so that the worker reads
			 // fixed values rather than alInfo.
			 myReportIDTopic=topic.id;
			 myReportIDPub=topic.idpub;
			 myReportText=topic.text;
			 Date date=new Date();
			 myReportTime=(int)(date.getTime()/1000);
			   
			 new Thread(new Runnable(){
				public void run(){
				   List<NameValuePair> params = new ArrayList<NameValuePair>();
                   params.add(new BasicNameValuePair("action", "insert"));    
                   params.add(new BasicNameValuePair("mytoken", Func.myToken));    
                   params.add(new BasicNameValuePair("type", Integer.toString(Const.REPORT_TYPE_TOPIC)));    
                   params.add(new BasicNameValuePair("idtarget", Integer.toString(myReportIDTopic)));    
                   params.add(new BasicNameValuePair("idtargetuser", Integer.toString(myReportIDPub)));    
                   params.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));                   
                   params.add(new BasicNameValuePair("text", myReportText));    
                   params.add(new BasicNameValuePair("time", Integer.toString(myReportTime)));    
                   params.add(new BasicNameValuePair("checked", Integer.toString(0)));    
				  		  
     		       String  strRet;
     		       boolean bSend=false;
	               // Posts up to Const.RESEND_TIMES times and stops at the first non-empty
	               // response; a null or empty reply on every try counts as failure.
	               for(int i=0;i<Const.RESEND_TIMES;i++){
	                   strRet=myHttp.postHttpData(myRemoteXML.myReportPathBase,params);
			           if(strRet!=null&&strRet.length()>0){
				    	   bSend=true;
		 	        	   break;
			           }
	               }

                   if(bSend){
                       myHandler.sendEmptyMessage (Const.SEND_SUCCESS);
        	        }else{
                        myHandler.sendEmptyMessage (Const.SEND_FAIL);
        	        }

		     }
		  }).start();
        }  
       }).create();  
		alertDialog.show();	    
	}
	
	/**
	 * Shows the large version of a row's post or quoted-reply picture over the list. It returns
	 * false only when the row cannot be read; it returns true even when the row has no large
	 * picture, in which case nothing is shown.
	 */
	public boolean DispWinPic(int position,int type){
		String strPic=null;
		
		//save position and type
		myWinPicPosition=position;
		mywinPicType=type;

		InfoTopic topic = new InfoTopic();
		try{ 
	     	topic =(InfoTopic)alInfo.get(position);

	     	if(type==Const.TYPE_PIC_TOPIC){
	   	      strPic=topic.picbig;
	     	}else if(type==Const.TYPE_PIC_REPLY){
	       	  strPic=topic.replypicbig;
	     	}
        }catch(ClassCastException e){
      	   Log.e(TAG, "ClassCastException:"+e.getMessage());
      	   return false;
        } catch (Exception e){		//有null不能做强制转换的错误
		   e.printStackTrace();
		   return false;
	    }

		// Func.myWinPicDisp marks the overlay as open for onKeyDown and for the click handler that
		// closes it.
		if(strPic!=null && strPic.length()>4){
   			myBigImageView.setImageBitmap(null);            //清掉以前显示的图片
   			myBigImageView.setVisibility(View.VISIBLE);
   			int color =  myContext.getResources().getColor(R.color.gray1);
   			myBigImageView.setBackgroundColor(color);
   			myWinProgress.setVisibility(View.VISIBLE);
   		
   		    Func.myWinPicDisp=true;
   		
   		    BitMapUtil bmu=new BitMapUtil();
   		    // If the file is not local yet, the spinner stays visible; the LOAD_UPDATE_WINPIC
   		    // message calls this method again with the saved position and type.
   		    Bitmap bm=bmu.GetBitmapOrDownload(strPic,Const.myPicDir,Const.PICDISPHW,myHandler,Const.LOAD_UPDATE_WINPIC,false);
   		    if(bm!=null){
   			    myBigImageView.setImageBitmap(bm);
   			    myBigImageView.setMaxZoom(3f);
   			    myWinProgress.setVisibility(View.INVISIBLE);

   		    }
   		    // A tap on the enlarged picture closes it the same way Back does: it resets the zoom
   		    // and hides the image and the spinner.
   		    myBigImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	Func.myWinPicDisp=false;
     		    myBigImageView.clearMatrix();
     		    paramView.setVisibility(View.INVISIBLE);
     		    myWinProgress.setVisibility(View.INVISIBLE);
            }
		    });
		}

		return(true);
	}
   
    /**
     * Tapping the clip of the row that is playing stops it; otherwise it stops any clip and plays
     * this row's clip once the file is local. It tracks the row in myItemNum, and
     * StartPlayPicTimer animates it for the clip's length.
     */
    private void PlayVoice(int position){
    	String voicePath,locVoicePath,filename;
    	int voiceLength;
    	
        // Runs first in both branches, so at most one clip plays and a second tap on the same row
        // only stops it.
        StopRecPicTimer();    	
    	if((myItemNum>=0)&&(myItemNum==position)){
            myItemNum=-1;
    	}else{
        	InfoTopic topic = new InfoTopic();
        	try{ 
            	topic =(InfoTopic)alInfo.get(position);
            	voicePath=topic.voicepath;
            	voiceLength=topic.voicelength;
            	
            	myVoicePosition=position;
            	
             	//fmt receiver voicepath
        		filename=voicePath.substring(voicePath.lastIndexOf("/")+1);
        		// The local copy is named after the last path segment of the remote path, inside
        		// Const.myVoiceDir.
        		locVoicePath=Const.myVoiceDir+filename;
        		       		
        		// A false result starts no playback now; LOAD_UPDATE_VOICE is the message given
        		// for this call, and its handler case replays myVoicePosition.
        		if((myNetUtil.CheckOrDownload(voicePath,Const.myVoiceDir,myHandler, Const.LOAD_UPDATE_VOICE)))
        		{
                    Func.myVoice = new Voice(myContext,locVoicePath);
                    Func.myVoice.PlaySound();
            		myItemNum=position;
            		myVoicePlayType=Const.TYPE_VOICE_PLAY_TOPIC;
            		StartPlayPicTimer(position,voiceLength);
        		}
			}catch(ClassCastException e){
        	   Log.e(TAG, "ClassCastException:"+e.getMessage());
            } catch (Exception e){		//有null不能做强制转换的错误
			   e.printStackTrace();
		    }
    	}		
    }
    
    /**
     * Same flow as PlayVoice for the quoted reply's clip, using replyvoicepath and
     * LOAD_UPDATE_REPLYVOICE. It marks the reply icon as the one to animate.
     */
    private void PlayReplyVoice(int position){
    	String voicePath,locVoicePath,filename;
    	int voiceLength;
    	
        StopRecPicTimer();    	
    	if((myItemNum>=0)&&(myItemNum==position)){
            myItemNum=-1;
    	}else{
        	InfoTopic topic = new InfoTopic();
        	try{ 
            	topic =(InfoTopic)alInfo.get(position);
            	voicePath=topic.replyvoicepath;
            	voiceLength=topic.replyvoicelength;
            	
            	myVoiceReplyPosition=position;
            	
             	//fmt receiver voicepath
        		filename=voicePath.substring(voicePath.lastIndexOf("/")+1);
        		locVoicePath=Const.myVoiceDir+filename;
        		       		
        		if((myNetUtil.CheckOrDownload(voicePath,Const.myVoiceDir,myHandler, Const.LOAD_UPDATE_REPLYVOICE)))
        		{
                    Func.myVoice = new Voice(myContext,locVoicePath);
                    Func.myVoice.PlaySound();
            		myItemNum=position;
            		myVoicePlayType=Const.TYPE_VOICE_PLAY_REPLY;
            		StartPlayPicTimer(position,voiceLength);
        		}
			}catch(ClassCastException e){
        	   Log.e(TAG, "ClassCastException:"+e.getMessage());
            } catch (Exception e){		//有null不能做强制转换的错误
			   e.printStackTrace();
		    }
    	}
    }

    /**
     * Starts two timers: a repeating one that advances the icon frame and redraws, and a one-shot
     * one that posts PLAY_VOICE_PIC_STOP when the clip should have ended.
     */
    private void StartPlayPicTimer(int position,int voiceLength){
    	myItemNum=position;

        // A daemon timer that fires at once and then every REFRESH_VOICEPIC_TIME ms; each tick
        // redraws the whole list through the handler.
        myTimerVoice = new Timer(true);
        TimerTask task = new TimerTask() { 
          public void run() { 
            myVoicePicNum++;
            if(myVoicePicNum>=4)    myVoicePicNum=0;
            myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
          }
        };
        myTimerVoice.schedule(task, 0,Const.REFRESH_VOICEPIC_TIME);
            
        myKillTimer = new Timer();
		myKillTimer.schedule(new TimerTask ()
	   	{
	           @Override  
	           public void run()  
	           {
	        	   myHandler.sendEmptyMessage (Const.PLAY_VOICE_PIC_STOP);	   
	           }  
	    },voiceLength*1000 );	      
    }
    
    /**
     * Cancels both timers, releases the shared player and queues a redraw. It leaves myItemNum
     * alone, so callers that want no row marked as playing set it to -1 themselves.
     */
    private void StopRecPicTimer(){
    	if(myTimerVoice!=null){
    		myTimerVoice.cancel();
    		myTimerVoice=null;
    	}
    	if(myKillTimer!=null){
    		myKillTimer.cancel();
    		myKillTimer=null;
    	}
    	
    	if (Func.myVoice != null ) {
            Func.myVoice.ReleaseMediaPlayer();
            Func.myVoice=null;
        }
        // redraws the rows, so the one that was playing drops its animation frame
        myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
    }
    
	/**
	 * Opens the profile of the row's author (idpub); it returns false without navigating when the
	 * row cannot be read.
	 */
	public boolean Change2User(int position){ 
		int id;

		//using id to switch to correspondence user
    	InfoTopic topic = new InfoTopic();
    	try{ 
         	topic =(InfoTopic)alInfo.get(position);
         	id=topic.idpub;
        }catch(ClassCastException e){
       	   Log.e(TAG, "ClassCastException:"+e.getMessage());
       	   return false;
        } catch (Exception e){		//有null不能做强制转换的错误
		   e.printStackTrace();
		   return false;
	    }

		Intent it = new Intent(this,UserPage.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
        it.putExtras(bundle); 
        startActivity(it);			 		
	    
	    return true;
	}
	
    /**
     * List adapter whose count and items come from the activity's alInfo field rather than the
     * array passed to super, so reassigning alInfo in the handler is enough before
     * notifyDataSetChanged.
     */
    class IconicAdapter extends ArrayAdapter {
    	public IconicAdapter(Context context,ArrayList arrayList) {
        super(Topic.this, R.layout.topic2, arrayList.toArray());
    	}

	@Override
		public int getCount() {
             int num=0;
		     if(alInfo!=null&&alInfo.size()>0) {
			    num=alInfo.size();
		     }
		     return num;
	}

   @Override
		public Object getItem(int position) {
		    return(alInfo.get(position));
	}

   @Override
		public long getItemId(int position) {
		    return(position);
	} 
   @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
    }

	    /**
	     * Rows are drawn by DispTopic; the nothing layout is used when alInfo is null or empty.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater=getLayoutInflater();
	    	View row=null;
		    
 		    if(alInfo!=null && alInfo.size()>0) {
    	       row=DispTopic(position, convertView,parent);
		    }else {
			   row=inflater.inflate(R.layout.nothing, parent, false);
		    }
	
		    return(row);
	    }
 	}

	
	/**
	 * Click handler bound to one alInfo index; it sends the tap to a profile, the reply screen, a
	 * voice clip or the enlarged picture, depending on which view in the row was tapped.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		
		lvButtonListener(int pos) {
	      position = pos;
	    }
		
		public void onClick(View v) {
			//屏蔽滑屏操作中触发的点击操作
			if(flingState==Const.FLING_CLICK){
			    int vid=v.getId();
				switch (vid){ 	
		            case R.id.ImageView_author_topic2:			
		            case R.id.textView_author_topic2: 
                         Change2User(position);		            	
		                 break;
	
	       	        case R.id.textView_text_topic2: 
                        DispNewTopic(position);
	                    break;
	
	                case R.id.LinearLayout_voice_topic2:
	                    PlayVoice(position);
	                    break;         

		            case R.id.ImageView_pic1_topic2: 
	                    DispWinPic(position,Const.TYPE_PIC_TOPIC);
		                break;
		                
	                case R.id.LinearLayout_replyvoice_topic2:
	                    PlayReplyVoice(position);
	                    break;         

		            case R.id.ImageView_replypic_topic2: 
	                    DispWinPic(position,Const.TYPE_PIC_REPLY);
		                break;
	  
				    default:        
				    	break;
	             }			
			}else{
				flingState=Const.FLING_CLICK;
			}
	    }
	    
	}
	    
    /**
     * Long press on any of the row's listed views opens the report dialog for that row, with the
     * same fling filter as the click handler; it always consumes the event.
     */
    class lvButtonLongListener implements View.OnLongClickListener {
		private int position;
		
		lvButtonLongListener(int pos) {
	      position = pos;
	    }
		
    	public  boolean onLongClick(View v) {
 			//屏蔽滑屏操作中触发的点击操作
			if(flingState==Const.FLING_CLICK){
				int vid=v.getId();
				switch (vid){ 	
		        case R.id.ImageView_author_topic2:			
		        case R.id.textView_author_topic2:
		        case R.id.textView_text_topic2: 
		        case R.id.LinearLayout_voice_topic2:
		        case R.id.ImageView_pic1_topic2: 
		        case R.id.LinearLayout_replyvoice_topic2:
		        case R.id.ImageView_replypic_topic2: 
		        	 Report(position); 
		            break;
		      
				default:        
			    	break;
		         }
			}else{
				flingState=Const.FLING_CLICK;
			}
	      return true;
	    }
    }
	
}
