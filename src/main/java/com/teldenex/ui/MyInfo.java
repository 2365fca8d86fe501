/*
 * Runs the signed-in user's own profile page: a list whose header shows the user's profile and
 * whose rows show the topics this user published. InitClass must run first to hand over the
 * context, layouts, database and remote helpers. InitPageView then rebuilds the views and starts
 * RefreshUser and RefreshTopic on background threads, which fill alInfoThread or the user record
 * and post codes to myHandler. The handler moves the data into alInfo on the UI thread and redraws
 * through IconicAdapter, whose getView delegates to DispTopic. Clicks go through lvButtonListener
 * to voice playback, a full-size picture overlay, topic deletion, profile editing, and a pick,
 * crop, upload and update chain for the head and background pictures.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.TouchImageView;
import com.teldenex.func.Voice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyInfo {
	
	/**
	 * Created lazily in onActivityResult and used by SaveSendPic to write the cropped bitmap to
	 * disk.
	 */
	private BitMapUtil myBMPUtil;
	private HttpGetPost myHttp;							//生
	private RemoteXML myRemoteXML;						//生
	/**
	 * myUri, myFile, myMaxW and myMaxH are set by onActivityResult and read when myHandler handles
	 * CROP_IMAGE, which passes them to startPhotoZoom.
	 */
	private Uri myUri;
	private File myFile;
	private int myMaxW;
	private int myMaxH;
	private NetUtil myNetUtil;		
	private RelativeLayout myHomeLayout;
	private RTPullListView myPullListView;
	/**
	 * alInfo is the list the adapter reads on the UI thread; alInfoThread is filled by worker
	 * threads and only reaches alInfo when myHandler replaces it through Func.deepCopy.
	 */
	private ArrayList alInfo;							//生
	private ArrayList alInfoBasic;						//生
	private ArrayList alInfoThread;						//响应
	/**
	 * Page index used by LoadMore; RefreshTopic resets it to 0, and LoadMore raises it before each
	 * query and lowers it again when the page comes back empty.
	 */
	private int myCurPage=0;
	public int myPicSize=0;							//生
	/**
	 * myTopicID and myPosition are saved by AlertDelete so its dialog callback, which runs later,
	 * knows which topic and which alInfo index to act on.
	 */
	private int myTopicID=0;							//生
	private int myPosition=0;							//生
	public String TAG="my";							//生
	/**
	 * Set from the result of InsertTopicData; while true, the next RefreshTopic skips the server
	 * fetch and clears it, so the reload that LOAD_NEW_TOPIC triggers does not immediately fetch
	 * again.
	 */
	private boolean myNewTopic=false;							//响应
	/**
	 * Number of rows the last local query returned; myHandler compares it with Const.NUMPERPAGE to
	 * decide whether the footer for loading more is attached.
	 */
	private int myNewRecords;							//重置
	private String myLocalDir="";						//生
	public Context myContext;
	public LayoutInflater myInflater;					//生
	public RelativeLayout myHeaderLayout;				//生
	public LinearLayout myTitleLayoutLinear;			//生
	public ScrollView myMainLayoutScroll;				//生
	public LinearLayout myMainLayoutLinear;				//生
	public OperDB operDB;								//生
	public Func myFunc;									//生
	private InfoUser myUserInfo;	
	/**
	 * Taken once in InitClass and used in every topic query; InitPageView refreshes myUserInfo but
	 * does not change this id.
	 */
	private int myUserID=0;								//生
	private ImageView myPicHead;
	private ImageView myPicBg;
	private RelativeLayout myUserDescLayout;
	private Timer myKillTimer;
	/**
	 * Which picture is being replaced; TakePhoto sets it, and ChoosePic, onActivityResult and
	 * UpdateUserPic read it for the dialog title, crop size and fields to update.
	 */
	private int myPicType=Const.TYPE_PIC_HEAD;							//29头像，30背景
	private String myPicDir="";
	private String myPicPath="";
	/**
	 * Server paths of the uploaded small and big pictures, parsed from the upload reply in
	 * SaveSendPic and sent on by UpdateUserPic.
	 */
	private String myStrPicHead="";
	private String myStrPicBg="";
	private String myStrPicHeadBig="";
	private String myStrPicBgBig="";
	/**
	 * Request codes saved by ChoosePic so its dialog callback can start the camera or gallery with
	 * the right code.
	 */
	private int myCode_Camera;
	private int myCode_Context;
	private IconicAdapter myAdapter;
	/**
	 * Remembered so that the LOAD_UPDATE_WINPIC message can call DispWinPic again with the same
	 * row and type once the picture has downloaded.
	 */
	private int myWinPicPosition;
	private int mywinPicType;
	private TouchImageView myBigImageView;
	private ProgressBar myWinProgress;
	/**
	 * Repeating timer that advances the speaker animation; myKillTimer is the one-shot timer that
	 * ends it after the clip length.
	 */
	private Timer myTimerVoice;
	/**
	 * Rows whose clip was being fetched, so LOAD_UPDATE_VOICE and LOAD_UPDATE_REPLYVOICE can retry
	 * playback after the download.
	 */
	private int myVoicePosition;
	private int myVoiceReplyPosition;
	private Drawable myVoiceDr;
	/**
	 * alInfo index of the row whose clip is playing, or -1 when nothing plays; DispTopic animates
	 * only this row.
	 */
	private int myItemNum=-1;	
	/**
	 * Animation frame 0 to 3, cycled by the voice timer and mapped to a speaker drawable in
	 * DispTopic.
	 */
	private int myVoicePicNum=0;
	/**
	 * Path of the saved picture, read by the upload thread started in SaveSendPic.
	 */
	private String myTempPic="";
	/**
	 * Picture type being uploaded; the upload thread uses it to decide which path fields receive
	 * the server reply.
	 */
	private int myPicNum;
	/**
	 * Tracks whether myFooterView is attached to the list, so it is added at most once per page
	 * build.
	 */
	private boolean myFootViewSet;
	private ProgressBar myProgressBar;
	private RelativeLayout myFooterView;
	private int myVoicePlayType=Const.TYPE_VOICE_PLAY_TOPIC;				//37语音全部播放，38播放回复语音

	/**
	 * Must be called before InitPageView: it stores the views and helpers that every other method
	 * uses, and fixes the user id from the user record held on the application object.
	 */
	public void InitClass(Context con, LayoutInflater inflater, RelativeLayout homeLayout,RelativeLayout headerLayout, LinearLayout titleLayout,ScrollView mainLayoutScroll,LinearLayout mainLayout,OperDB operdb,Func func,RemoteXML remoteXML,HttpGetPost httpget) {
		myContext=con;
		myInflater=inflater;
		myHomeLayout=homeLayout;
		myHeaderLayout=headerLayout;
		myTitleLayoutLinear=titleLayout;
		myMainLayoutScroll=mainLayoutScroll;
		myMainLayoutLinear=mainLayout;
		operDB=operdb;
		myFunc=func;
		myHttp=httpget;
		myRemoteXML=remoteXML;
		myNetUtil=new NetUtil();
		myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
		myUserID=myUserInfo.id;
	}
	
	/**
	 * Rebuilds the whole page: it stops any clip held in the shared Func.myVoice, clears the
	 * containers, creates fresh lists, adapter, list view, header and footer, then starts loading.
	 */
	public void InitPageView() {
		if(Func.myVoice!=null){
			Func.myVoice.ReleaseMediaPlayer();		//停止语音播放
			Func.myVoice=null;
		}
		myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
		myItemNum=-1;
		myMainLayoutScroll.removeAllViews();
		myMainLayoutLinear.removeAllViews();
		alInfo = new ArrayList();
		alInfoBasic = new ArrayList();
		alInfoThread = new ArrayList();
		// The adapter is given alInfo now, but its count and items read the alInfo field on each
		// call, so later replacement of that field by myHandler is still seen.
		myAdapter = new IconicAdapter(myContext,alInfo);
		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		myPullListView = new RTPullListView(myContext);	
		myMainLayoutLinear.addView(myPullListView, lp_ViewList);
		myUserDescLayout = (RelativeLayout) (myInflater.inflate(R.layout.author, null)).findViewById(R.id.RelativeLayout_author);
		myPullListView.addHeaderView(myUserDescLayout);
		myPullListView.setDividerHeight(0);		
		myPullListView.setAdapter(myAdapter);	
		myFunc.InitPageTurnColor(4);
		// The full-size picture overlay and its progress bar belong to the home layout, not the
		// list, and start hidden.
		myBigImageView = (TouchImageView)myHomeLayout.findViewById(R.id.imageView_winpic_home);
		myWinProgress = (ProgressBar)myHomeLayout.findViewById(R.id.progressBar_winpic_home);							
		myBigImageView.setVisibility(View.INVISIBLE);
		myWinProgress.setVisibility(View.INVISIBLE);
		//------在PullList界面生成后，定义脚视图，用于点击加载---------------------------------------------------------------
		myFootViewSet=false;
		View view = myInflater.inflate(R.layout.list_footview, null);
		myFooterView  = (RelativeLayout) view.findViewById(R.id.list_footview);
		myProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		if(!myFootViewSet) {
			myPullListView.addFooterView(myFooterView);
			myFootViewSet=true;
		}
		myFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoadMore();
			}
		});
		//-----------点击弹出操作对话框-----------------------------------------------------------------------------
		myPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){					
			public void onItemClick(AdapterView<?> arg0,  View arg1, int arg2, long arg3){
				// Subtracts one from the list position for the header, and AlertDelete subtracts
				// one more: list position 3 becomes 2 here and 1 in AlertDelete.
				AlertDelete(Math.max(0, arg2-1));
			}
		});
		// Both refreshes only start threads and return; DispBasicInfo draws the user held now, and
		// LOAD_NEW_USER redraws it when the server record arrives.
		RefreshUser();
		RefreshTopic();
		DispBasicInfo();
	}
	
	//===刷新用户信息========================================
	private void RefreshUser(){
		// Fetches this user's record from the server on a new thread; when at least one record is
		// returned it is stored in the database, shared on the application object and announced
		// with LOAD_NEW_USER.
		Thread thread=new Thread(new Runnable() {
			public void run() {
				ArrayList alTemp;
				myRemoteXML.setUserSelectPath("select", myUserInfo.id, "", "","","", 0,0,0,"",Func.myToken);
				alTemp=myRemoteXML.GetUserInfo();
				if(alTemp!=null && alTemp.size()>0){
					// The password held locally is carried over onto the fetched record, so the
					// copy saved and shared below keeps it.
					String oriPwd=myUserInfo.pwd;
					myUserInfo=(InfoUser)alTemp.get(0);
					myUserInfo.pwd=oriPwd;
					boolean bNew=operDB.InsertUserData(alTemp);
					// When InsertUserData reports false, the existing row is updated instead.
					if(!bNew) operDB.UpdateUserData(myUserInfo,false);
					((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo=myUserInfo;	
					myHandler.sendEmptyMessage(Const.LOAD_NEW_USER);
				}
			}										   
		});
		thread.start();// 启动线程
	}
	//==================================================
	private void RefreshTopic() {
		// Func.KillThread runs before the shared Func.myThread slot is replaced, so the topic
		// loaders of this page all use that single slot.
		Func.KillThread();
		Func.myThread = new Thread(new Runnable() {
			public void run() {			
				Cursor curDB;	
				myNewRecords=0;
				myCurPage=0;
				// Local cache first: the newest 40 topics this user published with initial=1,
				// ordered by update time.
				String sql = "select * from topic where initial=1 and idpub=" + myUserID +" order by timeupdate desc  limit 40";
				curDB = operDB.Select(sql);
				alInfoThread = myFunc.FmtArrayList_Topic(curDB);
				if(alInfoThread!=null) myNewRecords=alInfoThread.size();
				if(curDB!=null) curDB.close();
				// The cached rows are posted before the server is asked, so the list fills without
				// waiting on the network.
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
				if(myNewTopic) {
					myNewTopic=false;
				}else {
					// The server is asked relative to the newest cached topic's update time, or
					// with 0 when the cache has no rows.
					if(alInfoThread!=null && alInfoThread.size()>0) {
						InfoTopic iTopic=(InfoTopic)alInfoThread.get(0);
						myRemoteXML.setTopicSelectPath("select",Func.curTab,myUserID,0,0,0,0,iTopic.timeupdate,Func.myToken);
					}else {
						myRemoteXML.setTopicSelectPath("select",Func.curTab,myUserID,0,0,0,0,0,Func.myToken);
					}
					ArrayList alTemp = myRemoteXML.GetTopicInfo();	//提取自己的信息	
					// New topics are only written to the database; LOAD_NEW_TOPIC then rebuilds
					// the page, which reads them back through the query above.
					myNewTopic=operDB.InsertTopicData(alTemp);
					if(myNewTopic) myHandler.sendEmptyMessage(Const.LOAD_NEW_TOPIC);
				}
				// Posted on every run, whether or not the server was asked, so the list's refresh
				// indicator always ends.
				myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);
			}
		});
		Func.myThread.start();
	}
	
	//=====载入新数据============================================================
	private void LoadMore() {
		// Shows the footer spinner; myHandler hides it again on LOAD_MORE_SUCCESS.
		myProgressBar.setVisibility(View.VISIBLE);		//正在加载
		Func.KillThread();
		Func.myThread = new Thread(new Runnable() {
			public void run() {			
				Cursor curDB;
				ArrayList listTemp;
				String sql="";
				myNewRecords=0;
				// Only the TAB_MY tab reads more local rows; on other tabs the message is still
				// posted with myNewRecords at 0.
				if(Func.curTab==Const.TAB_MY) {
					myCurPage=myCurPage+1;
					// Offset is page times Const.NUMPERPAGE, so page 2 reads from row
					// 2*NUMPERPAGE, with up to 40 rows per read.
					int iOffset=myCurPage*Const.NUMPERPAGE;
					sql = "select * from topic where initial=1 and  idpub=" + myUserID +" order by timeupdate desc  limit 40 offset "+iOffset;
					curDB = operDB.Select(sql);
					listTemp = myFunc.FmtArrayList_Topic(curDB);
					if(listTemp!=null) myNewRecords=listTemp.size();
					if(curDB!=null) curDB.close();
					try {
						// alInfoThread is rebuilt from alInfo through Func.deepCopy and the new
						// page is appended to that result, not to alInfo, which stays as the
						// adapter's list until myHandler replaces it.
						alInfoThread=Func.deepCopy(alInfo);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(listTemp.size()>0) {
						alInfoThread.addAll(listTemp);
					}else {
						// An empty page undoes the page increment, so the next tap asks for the
						// same offset again.
						myCurPage=myCurPage-1;
					}
				}
				myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);
				InfoTopic iTopic=new InfoTopic();
				// After the local page, the server is asked from the oldest loaded topic's update
				// time, with the sixth argument 1 where RefreshTopic passes 0; the rows are only
				// inserted into the database and shown by a later query, as no message is posted.
				if(Func.curTab==Const.TAB_MY) {
					if(alInfoThread!=null && alInfoThread.size()>0) {
						iTopic=(InfoTopic)alInfoThread.get(alInfoThread.size()-1);
						myRemoteXML.setTopicSelectPath("select",Func.curTab,myUserID,0,0,0,1,iTopic.timeupdate,Func.myToken);			
						ArrayList alTemp = myRemoteXML.GetTopicInfo();	//提取自己的信息	
						operDB.InsertTopicData(alTemp);
					}
				}
			}
		});
		Func.myThread.start();
	}
	
    //====转至用户fans============================================
	private void Change2UserFans(int type) {
		((LocationBaidu)((Activity)myContext).getApplication()).myHomeHandler=myHandler;
		Intent it = new Intent(myContext, UserFans.class);
		Bundle bundle = new Bundle();		
		bundle.putInt("id",myUserInfo.id);
		bundle.putInt("type",type);
		bundle.putInt("usertype",Const.TYPE_USER_USER);			//本页面显示为"我"的相关页面
		bundle.putString("name", myUserInfo.nickname);
		it.putExtras(bundle);
		myContext.startActivity(it);
	}
	
	//===显示我的基本信息=========================================================
	public void DispBasicInfo() {
		// The header views are looked up on every call, because this method is run again on
		// LOAD_NEW_USER, LOAD_UPDATE_PIC and REFRESH_MYINFO to redraw them.
		myPicHead=(ImageView)myUserDescLayout.findViewById(R.id.imageView_headpic_author);
		myPicBg=(ImageView)myUserDescLayout.findViewById(R.id.imageView_bg_author);
		Button addFavBtn=(Button)myUserDescLayout.findViewById(R.id.button_fav_author);
		Button sendMailBtn=(Button)myUserDescLayout.findViewById(R.id.Button_mail_author);
		Button concernBtn=(Button)myUserDescLayout.findViewById(R.id.Button_concern_author);
		Button fansBtn=(Button)myUserDescLayout.findViewById(R.id.Button_fans_author);
		TextView titleTV=(TextView)myUserDescLayout.findViewById(R.id.TextView_title_author);
		TextView descTV=(TextView)myUserDescLayout.findViewById(R.id.textView_desc_author);	
		TextView nameTV=(TextView)myUserDescLayout.findViewById(R.id.TextView_name_author);	
		TextView sexTV=(TextView)myUserDescLayout.findViewById(R.id.TextView_sex_author);	
		InfoUser userInfo=myUserInfo;
		//------显示各个信息-----------------------------------------------------------
		myPicBg.setOnClickListener(new lvButtonListener(userInfo));
		concernBtn.setOnClickListener(new lvButtonListener(userInfo));
		fansBtn.setOnClickListener(new lvButtonListener(userInfo));
		descTV.setOnClickListener(new lvButtonListener(userInfo));
		myPicHead.setOnClickListener(new lvButtonListener(userInfo));
		nameTV.setOnClickListener(new lvButtonListener(userInfo));	
		sexTV.setOnClickListener(new lvButtonListener(userInfo));	
		// Add-favourite and mail buttons are hidden because the page shows the user's own profile.
		addFavBtn.setVisibility(View.INVISIBLE);
		sendMailBtn.setVisibility(View.INVISIBLE);
		nameTV.setText(userInfo.nickname);			
		String numStr=String.valueOf(userInfo.numberidol);
		// Counts above 10000 are shown in units of 万 by integer division: 25300 gives 2万, while
		// exactly 10000 stays 10000.
		if(userInfo.numberidol>10000) numStr=String.valueOf(userInfo.numberidol/10000)+"万";
		concernBtn.setText("关注："+numStr);
		numStr=String.valueOf(userInfo.numberfans);
		if(userInfo.numberfans>10000) numStr=String.valueOf(userInfo.numberfans/10000)+"万";
		fansBtn.setText("粉丝："+numStr);
		// A signature of two characters or fewer leaves the text view as it is.
		if(userInfo.signature.length()>2) descTV.setText(userInfo.signature);
		if(userInfo.sex==Const.SEX_FEMALE)  sexTV.setText("女");
		else if(userInfo.sex==Const.SEX_MALE) sexTV.setText("男");
		else sexTV.setText("性别未知");
		String title=myFunc.FmtTitle(userInfo.writer, userInfo.director, userInfo.dabber, userInfo.critic);
		titleTV.setText(title);
		BitMapUtil bmu=new BitMapUtil();
		Bitmap bmp;
		// Picture names of four characters or fewer count as absent; GetBitmapOrDownload is given
		// the handler and LOAD_UPDATE_PIC, and that message calls this method again, so a null
		// result keeps the current image until then.
		if(userInfo.picheadbig !=null && userInfo.picheadbig.length()>4){
			bmp=bmu.GetBitmapOrDownload(userInfo.picheadbig ,Const.myPicDir,Const.PICDISPHW,myHandler,Const.LOAD_UPDATE_PIC,true);
			if(bmp!=null) myPicHead.setImageBitmap(bmp);
		}
		if(userInfo.picbgbig !=null && userInfo.picbgbig.length()>4){
			bmp=bmu.GetBitmapOrDownload(userInfo.picbgbig ,Const.myPicDir,Const.PICDISPHW,myHandler,Const.LOAD_UPDATE_PIC,true);
			if(bmp!=null) myPicBg.setImageBitmap(bmp);
		}
		
	}
	//=====显示主题tip====================
	public View DispTopic(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row view when there is one and inflates the topic layout otherwise.
		View row;
		if(convertView!=null) row=convertView;
		else {
			LayoutInflater inflater = myInflater;
			row = inflater.inflate(R.layout.topic, parent, false);
		}
		ImageView nameIV=(ImageView)row.findViewById(R.id.ImageView_name_topic);
		TextView nameTV=(TextView)row.findViewById(R.id.textView_name_topic);
		TextView showTV=(TextView)row.findViewById(R.id.textView_show_topic);
		TextView textTV=(TextView)row.findViewById(R.id.textView_text_topic);
		LinearLayout voiceLayout=(LinearLayout)row.findViewById(R.id.LinearLayout_voice_topic);
		TextView voiceTV=(TextView)row.findViewById(R.id.textView_voice_topic);
		ImageView voiceIV=(ImageView)row.findViewById(R.id.imageView_voice_topic);
		ImageView pic1IV=(ImageView)row.findViewById(R.id.ImageView_pic1_topic);
		TextView authorTV=(TextView)row.findViewById(R.id.TextView_author_topic);
		TextView timeTV=(TextView)row.findViewById(R.id.textView_time_topic);
		TextView replyTV=(TextView)row.findViewById(R.id.TextView_reply_topic);
		// Rows are recycled, so the head image, voice block and icon, and picture are reset to
		// defaults before this row's data is applied.
		Drawable dr=myContext.getResources().getDrawable(R.drawable.head);
		nameIV.setImageDrawable(dr);
		//--------处理控制是否显示语音等的问题---------------------------------------
		voiceLayout.setVisibility(View.VISIBLE);
		voiceIV.setImageDrawable(myContext.getResources().getDrawable(R.drawable.volume3));
		pic1IV.setVisibility(View.VISIBLE);
		dr=myContext.getResources().getDrawable(R.drawable.default_img);
		
		pic1IV.setImageDrawable(dr);
		//-------------------------------------------------
		if(position>=alInfo.size()) position=alInfo.size()-1;
		// Each listener holds this row's clamped position, which lvButtonListener passes to the
		// picture, voice, delete and item actions.
		showTV.setOnClickListener(new lvButtonListener(position));
		textTV.setOnClickListener(new lvButtonListener(position));
		voiceLayout.setOnClickListener(new lvButtonListener(position));
		pic1IV.setOnClickListener(new lvButtonListener(position));
		String strTime="";	
		InfoTopic iTopic=(InfoTopic)alInfo.get(position);
		strTime=myFunc.FmtTime(iTopic.timeupdate);
		nameTV.setText(iTopic.namepub);		//显示发表人
		showTV.setText(iTopic.nameshow);	//显示秀名称
		textTV.setText(iTopic.text);		//显示文字
		// The voice block is shown only when the topic has a positive length and a voice path
		// longer than four characters.
		if(iTopic.voicelength>0 && iTopic.voicepath!=null && iTopic.voicepath.length()>4) voiceTV.setText(String.valueOf(iTopic.voicelength));
		else {
			voiceLayout.setVisibility(View.GONE);
		}
		authorTV.setText(iTopic.namepub);
		timeTV.setText(strTime);
		replyTV.setText(String.valueOf(iTopic.reply));
		// Only the playing row animates: frames 0, 1, 2 and 3 map to volume, volume1, volume2 and
		// volume3, and any other value falls back to volume3.
		if(position==myItemNum && myItemNum>=0){
			switch (myVoicePicNum) {
			case 0:
				myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume);
				break;
			case 1:
				myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume1);
				break;
			case 2:
				myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume2);
				break;
			case 3:
				myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume3);
				break;
			default:
				myVoiceDr=myContext.getResources().getDrawable(R.drawable.volume3);
				break;
			}
			voiceIV.setImageDrawable(myVoiceDr);
		}
		//--------装入头像，并且缓存本地-------------------------------------------
		BitMapUtil bmu=new BitMapUtil();
		Bitmap bmp;
		// Publisher's head picture, loaded at the small display size; LOAD_UPDATE_PIC redraws the
		// list when a download finishes.
		if(iTopic.picpub !=null && iTopic.picpub.length()>4){
			bmp=bmu.GetBitmapOrDownload(iTopic.picpub ,Const.myPicDir,Const.PICDISPHWSMALL ,myHandler,Const.LOAD_UPDATE_PIC,true);
			if(bmp!=null) nameIV.setImageBitmap(bmp);
		}
		// Topic picture, hidden when the name is shorter than four characters or no bitmap is
		// available yet.
		if(iTopic.pic!=null && iTopic.pic.length()>=4){
			bmp=bmu.GetBitmapOrDownload(iTopic.pic,Const.myPicDir,Const.PICDISPHWSMALL ,myHandler,Const.LOAD_UPDATE_PIC,true);
			//-----------取得图的高度及新的高度----------
			if(bmp!=null) {
				ViewGroup.LayoutParams para;   
				para = pic1IV.getLayoutParams();
				int h=bmp.getHeight();
				int w=bmp.getWidth();
				// The shorter side is scaled to Const.TOPIC_PIC_SIZE, keeping the aspect ratio
				// with integer division: a 300 wide, 600 high bitmap gets width S and height
				// 600*S/300 = 2S.
				if(h>w) {
					para.height= h*Const.TOPIC_PIC_SIZE/w;
					para.width=Const.TOPIC_PIC_SIZE;
				}
				else{
					para.width=w*Const.TOPIC_PIC_SIZE/h;
					para.height=Const.TOPIC_PIC_SIZE;
				}
				pic1IV.setLayoutParams(para);  
				pic1IV.setImageBitmap(bmp);
			}else{
				pic1IV.setVisibility(View.GONE);
			}
		}else{
			pic1IV.setVisibility(View.GONE);
		}
		return (row);		
	}
		
	/**
	 * Opens the Item screen for the topic's show and item ids; the position is not clamped, so it
	 * must be a valid alInfo index.
	 */
	public boolean Change2Item(int position) {
		InfoTopic iTopic=(InfoTopic)alInfo.get(position);
		Intent it = new Intent(myContext, Item.class);
		Bundle bundle = new Bundle();
		bundle.putInt("showid",iTopic.idshow);
		bundle.putInt("itemid",iTopic.iditem);
		it.putExtras(bundle);
		myContext.startActivity(it);
		return true;
	}
	
	/**
	 * Fills the overlay with the topic's big picture or big reply picture; other types, or a name
	 * of four characters or fewer, leave the overlay untouched and still return true.
	 */
	public boolean DispWinPic(int position,int type) {		//position是第几个，type为31大图，39回复大图
		String strPic=null;
		// Saved so LOAD_UPDATE_WINPIC can call this method again with the same arguments after the
		// picture downloads.
		myWinPicPosition=position;
		mywinPicType=type;
		InfoTopic iTopic = new InfoTopic();
		try{
			iTopic=(InfoTopic)alInfo.get(position);
			if(type==Const.TYPE_PIC_TOPIC) strPic=iTopic.picbig;				//大图
			else if(type==Const.TYPE_PIC_REPLY) strPic=iTopic.replypicbig;		//大图回复
		}catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		}catch (Exception e) {
            e.printStackTrace();   
            return false;
        }
		if(strPic!=null && strPic.length()>4) {
			// The overlay is cleared, shown on a gray background with its spinner running, and
			// Func.myWinPicDisp is set to record that it is up.
			myBigImageView.setImageBitmap(null);
			myBigImageView.setVisibility(View.VISIBLE);
			int iColor=myContext.getResources().getColor(R.color.gray1);
			myBigImageView.setBackgroundColor(iColor);
			myWinProgress.setVisibility(View.VISIBLE);
			Func.myWinPicDisp=true;
			//--------------装入图------------------------------------------------	
			BitMapUtil bmu=new BitMapUtil();
			Bitmap bmp;
	        // Loaded at the maximum size; when it is not available yet, the spinner keeps running
	        // until LOAD_UPDATE_WINPIC calls this method again.
	        bmp=bmu.GetBitmapOrDownload(strPic,Const.myPicDir,Const.PICMAXHW,myHandler,Const.LOAD_UPDATE_WINPIC,false);
			if(bmp!=null) {
				myBigImageView.setImageBitmap(bmp);
				myBigImageView.setMaxZoom(3.f);
				myWinProgress.setVisibility(View.INVISIBLE);
			}
			myBigImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Func.myWinPicDisp=false;
					myBigImageView.clearMatrix();		//必须用它，不能是 myBigImageView.setImageBitmap(null);不然无法还原矩阵
					v.setVisibility(View.INVISIBLE);
					myWinProgress.setVisibility(View.INVISIBLE);
				}
			});
		}
		return true;
	 }
	
	/**
	 * Opens the Topic screen for the row's id; the position is clamped to the last index, and an
	 * empty list makes get(-1) throw, which is caught and returns false.
	 */
	public boolean Change2Topic(int position) {
		InfoTopic iTopic = new InfoTopic();
		try{
			if(position>=alInfo.size()) position=alInfo.size()-1;
			iTopic=(InfoTopic)alInfo.get(position);
		}catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException:" + e.getMessage());
			return false;
		}catch (Exception e) {
            e.printStackTrace();   
            return false;
        }
		Intent it = new Intent(myContext, Topic.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id",iTopic.id);
		it.putExtras(bundle);
		myContext.startActivity(it);
		return true;
	}

	/**
	 * Toggles playback: StopRecPicTimer first stops any clip and timers, then tapping the row that
	 * is already playing only clears myItemNum, while any other row starts its clip.
	 */
	private void PlayVoice(int position){
		StopRecPicTimer();							//把所有已有的定时器要先关闭
		if(myItemNum>=0 && myItemNum==position) {
			myItemNum=-1;					//结束播放
		}else {
			InfoTopic iTopic = new InfoTopic();
			try{
				iTopic=(InfoTopic)alInfo.get(position);
				String voicePath=iTopic.voicepath;
				int voiceLength=iTopic.voicelength;	
				// Saved so that LOAD_UPDATE_VOICE, posted when a missing file finishes
				// downloading, can call this method again for the same row.
				myVoicePosition=position;
				//==============装入语音路径==============================================
				String filename=voicePath.substring(voicePath.lastIndexOf("/")+1);
				String locVoicePath=Const.myVoiceDir+filename;
				// Plays only when the file is already local; otherwise nothing sounds now and the
				// retry comes through myHandler.
				if(myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE)) {
					Func.myVoice=new Voice(myContext,locVoicePath);
					Func.myVoice.PlaySound();		//只有在存在时才发声
					myItemNum=position;
					myVoicePlayType=Const.TYPE_VOICE_PLAY_TOPIC;
					StartPlayPicTimer(position, voiceLength);
				}	
			}catch (ClassCastException e) {
				Log.e(TAG, "ClassCastException:" + e.getMessage());
			}catch (Exception e) {
                e.printStackTrace();   
			}
		}	
	}
	
	/**
	 * Same toggle as PlayVoice, but with the topic's reply voice path and length, the saved reply
	 * position and LOAD_UPDATE_REPLYVOICE for the retry.
	 */
	private void PlayReplyVoice(int position){
		StopRecPicTimer();							//把所有已有的定时器要先关闭
		if(myItemNum>=0 && myItemNum==position) {
			myItemNum=-1;							//结束播放
		}else {
			InfoTopic iTopic = new InfoTopic();
			try{
				iTopic=(InfoTopic)alInfo.get(position);
                String voicePath=iTopic.replyvoicepath;
                int voiceLength=iTopic.replyvoicelength;	
                myVoiceReplyPosition=position;
				String filename=voicePath.substring(voicePath.lastIndexOf("/")+1);
				String locVoicePath=Const.myVoiceDir+filename;
				if(myNetUtil.CheckOrDownload(voicePath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_REPLYVOICE)) {
					Func.myVoice=new Voice(myContext,locVoicePath);
					Func.myVoice.PlaySound();		//只有在存在时才发声
					myItemNum=position;
					myVoicePlayType=Const.TYPE_VOICE_PLAY_REPLY;
					StartPlayPicTimer(position, voiceLength);			//启动新Timer
				}
            }catch (ClassCastException e) {
                Log.e(TAG, "ClassCastException:" + e.getMessage());
            }catch (Exception e) {
                e.printStackTrace();   
            }
		}
	}
	
	/**
	 * Two timers drive the animation: a daemon timer with no initial delay advances the frame
	 * every Const.REFRESH_VOICEPIC_TIME and posts a redraw, and a one-shot timer posts
	 * PLAY_VOICE_PIC_STOP after the clip length, 7 seconds giving 7000 ms.
	 */
	private void StartPlayPicTimer(int position, int voiceLength) {
		myItemNum=position;
		myTimerVoice=new Timer(true);
		myTimerVoice.schedule(new TimerTask(){
			public void run(){
				myVoicePicNum=myVoicePicNum+1;
				// Wraps the frame so it cycles 1, 2, 3, 0; it is not reset between clips, so a new
				// clip starts from wherever the last one stopped.
				if(myVoicePicNum>=4) myVoicePicNum=0;
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
			}
		},0,Const.REFRESH_VOICEPIC_TIME);
		myKillTimer=new Timer();
		myKillTimer.schedule(new TimerTask(){
			public void run(){
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_STOP);
			}
		},voiceLength*1000);
	}
	
	/**
	 * Cancels both timers and releases the shared player, each only when present, so it can be
	 * called when nothing is playing.
	 */
	private void StopRecPicTimer() {
		if(myTimerVoice!=null) {
			myTimerVoice.cancel();
			myTimerVoice=null;
		}
		if(myKillTimer!=null) {
			myKillTimer.cancel();
			myKillTimer=null;
		}
		if(Func.myVoice!=null) {
			Func.myVoice.ReleaseMediaPlayer();		//停止语音播放
			Func.myVoice=null;
		}
		// redraws the rows, so the one that was playing drops its animation frame
		myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
	}
	
	//=====删除tip=================================================
	private void AlertDelete(int position) {
		// Shows a menu for a topic with two actions: item 0 opens the topic, item 1 deletes it
		// locally and then on the server.
		if(alInfo==null || alInfo.size()==0) return;
		// The caller's position is one above the alInfo index, since both callers add one first;
		// after lowering it is clamped to the list's range.
		position=Math.max(0, position-1);
		if(position>=alInfo.size()) position=alInfo.size()-1;
		InfoTopic iTopic=(InfoTopic)alInfo.get(position);
		myTopicID=iTopic.id;
		myPosition=position;
		String[] items=Const.MYTOPIC_ITEMS;
		ListAdapter itemlist=new ArrayAdapter<String>(myContext, android.R.layout.select_dialog_item,items);	
		AlertDialog.Builder builder=new AlertDialog.Builder(myContext);
		builder.setAdapter(itemlist, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				if(item==0) {
					Change2Topic(myPosition);
				}else if(item==1){
					// The delete is applied to the database, alInfo and the list at once, then
					// reported to the server on a new thread; a failed reply shows a failure toast
					// but the local delete stays.
					String query = "delete from topic where id="+myTopicID;
					operDB.DeleteData(query);
					alInfo.remove(myPosition);
					myPullListView.setVisibility(View.INVISIBLE);
					myAdapter.notifyDataSetChanged();
					myPullListView.setVisibility(View.VISIBLE);
					Thread thread=new Thread(new Runnable() {
						public void run() {
							//--------通知服务器删除主题---------------------------------------------------------------																						   
							List<NameValuePair> params = new ArrayList<NameValuePair>(); 
							params.add(new BasicNameValuePair("action","delete"));
							params.add(new BasicNameValuePair("mytoken", Func.myToken));
							params.add(new BasicNameValuePair("id", Integer.toString(myTopicID)));
							params.add(new BasicNameValuePair("idpub", Integer.toString(myUserInfo.id)));
							// Credentials: name and password when both are non-empty; otherwise
							// the first non-empty access token in the order shown, or no
							// credential beyond mytoken when all are empty.
							if(!TextUtils.isEmpty(myUserInfo.name) && !TextUtils.isEmpty(myUserInfo.pwd)){
								params.add(new BasicNameValuePair("name", myUserInfo.name));
								params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
							}else{
								if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken)) {
									params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
								}else if(!TextUtils.isEmpty(WeiboVar.qqAccessToken)){
									params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
								}else if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken)){
									params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
								}
							}
							String strRet = myHttp.postHttpData(myRemoteXML.myTopicPathBase, params);
							if(strRet!=null && strRet.startsWith("success")) {
								
							}else{
								myHandler.sendEmptyMessage(Const.SEND_FAIL);
							}
						}										   
					});
					thread.start();
					
				}
			}
		});
		AlertDialog dialog =builder.create();
		dialog.show();
	}
	//====取照片============================================
	private void TakePhoto(int type) { 
		// Any type other than the head picture is handled as the background picture.
		if(type==Const.TYPE_PIC_HEAD) {
			myPicType=Const.TYPE_PIC_HEAD;
		}else {
			myPicType=Const.TYPE_PIC_BG;
		}
		Date date = new Date(); 
		long iSeconds = date.getTime();  
		// The file name is the current time in milliseconds, so a time value N gives N.jpg.
		myPicPath=String.valueOf(iSeconds)+".jpg";
		ChoosePic("pic",myPicPath,Const.REQ_CODE_PIC1,Const.REQ_CONTEXT_PIC1);
	}
	
	/**
	 * Stores its arguments in fields because the dialog callback that uses them runs later; item 1
	 * starts the camera and any other item opens the image picker.
	 */
	public void ChoosePic(String picDir,String picPath,int code_Camera,int code_Context) { 
	 	myCode_Camera=code_Camera;
		myCode_Context=code_Context;
		myPicDir=picDir;
		myPicPath=picPath;
		String[] items=Const.PIC_ITEMS;
		ListAdapter itemlist=new ArrayAdapter<String>(myContext, android.R.layout.select_dialog_item,items);	
		AlertDialog.Builder builder=new AlertDialog.Builder(myContext);
		if(myPicType==Const.TYPE_PIC_HEAD) builder.setTitle("请选择头像");
		else if(myPicType==Const.TYPE_PIC_BG) builder.setTitle("请选择背景");
		else builder.setTitle("请选择图片");
		builder.setAdapter(itemlist, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				if(item==1){
					doTakePhoto(myPicDir,myPicPath,myCode_Camera);
				}else{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					((Activity)myContext).startActivityForResult(intent,myCode_Context);
				}
			}
		});
		AlertDialog dialog =builder.create();
		dialog.show();
	}
	
	public void doTakePhoto(String dirName,String picName,int retCode) {
		// Only runs with external storage mounted; otherwise it logs and shows a toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Const.myAppDir+dirName+"/");					//定义用于保存拍照后新图片的路径	
				if(!dir.exists()){
					dir.mkdirs();
				}
				File pic = new File(Const.myAppDir+dirName+"/"+picName);			//如果图片存在，删除图片
				// Any earlier file with the same name is deleted so the camera writes a fresh file
				// at the URI passed in EXTRA_OUTPUT.
				if (pic.exists()) pic.delete();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(dir, picName);          
				Uri u = Uri.fromFile(f);          
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);          
				((Activity)myContext).startActivityForResult(intent,retCode); 
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "sdcard not found");
			} catch (Exception e) {
                e.printStackTrace();   
            }
		}else{
			Log.e(TAG, "no sdcard");
			Toast.makeText(myContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
		}
	}
	
    //-----修改头像或者背景成功，把图片上传-----------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(myBMPUtil==null) myBMPUtil=new BitMapUtil();
			if(requestCode==Const.REQ_CODE_PIC1){		        			   
				String picPathName=Const.myPicDir+myPicPath;			//原图路径
				Bitmap bm = BitMapUtil.getBitmapNoCache(picPathName,Const.PICMAXHW,Const.PICMAXHW);
				if(myPicType==Const.TYPE_PIC_HEAD){			//头像
					myFile = new File(picPathName);
					myUri = Uri.fromFile(myFile);
					// The head picture is cropped to 500 by 500 and the background to 600 by 300,
					// a 2:1 frame; the crop itself starts when myHandler handles CROP_IMAGE.
					myMaxW=500;
					myMaxH=500;
					myHandler.sendEmptyMessage(Const.CROP_IMAGE);
				}else{									//背景
					myFile = new File(picPathName);
					myUri = Uri.fromFile(myFile);
					myMaxW=600;
					myMaxH=300;
					myHandler.sendEmptyMessage(Const.CROP_IMAGE);
				}
			}else if(requestCode==Const.REQ_CONTEXT_PIC1){	
				// The gallery returns a content Uri, which is resolved to a file path through the
				// MediaStore DATA column; a null cursor stops the handling there.
				Uri selectedImage =data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = myContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if(cursor!=null){
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					Bitmap bm = BitMapUtil.getBitmapNoCache(picturePath,Const.PICMAXHW,Const.PICMAXHW);
					//------处理大小切片-----------------------------------------------
					if(myPicType==Const.TYPE_PIC_HEAD){
						myFile = new File(picturePath);
						myUri = Uri.fromFile(myFile);
						myMaxW=500;
						myMaxH=500;
						myHandler.sendEmptyMessage(Const.CROP_IMAGE);
					}
					else {
						myFile = new File(picturePath);
						myUri = Uri.fromFile(myFile);
						myMaxW=600;
						myMaxH=300;
						myHandler.sendEmptyMessage(Const.CROP_IMAGE);
					}
				}
			}
			else if(requestCode==Const.REQ_CUT_PIC1){
				// The crop was asked for return-data, so the cropped bitmap arrives in the "data"
				// extra; a null bundle leaves the header unchanged.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bmp = (Bitmap) bundle.getParcelable("data");
					if(myPicType==Const.TYPE_PIC_HEAD) {
						myPicHead.setImageBitmap(bmp);
						SaveSendPic(Const.TYPE_PIC_HEAD,bmp);		
					}
					else {
						myPicBg.setImageBitmap(bmp);
						SaveSendPic(Const.TYPE_PIC_BG,bmp);	
					}
				}
			}
		}	
	}
	
	/**
	 * Sets both the crop aspect and the output size to width and height, so a 500 by 500 request
	 * returns a 500 by 500 bitmap as data to the given request code.
	 */
	private void startPhotoZoom(Uri uri, int width,int height, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");	//设置文件类型  
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);		// 裁剪框比例  
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);		// 输出图片大小  
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);	//返回数据  
		((Activity)myContext).startActivityForResult(intent, code);
	}
	
	//==保存发送用图片====================================================================
	private void SaveSendPic(int type,Bitmap bmp) {			//类型，thumbnail
		// The type is kept in myPicNum for the upload thread; head and background both write to
		// myPicDir plus myPicPath, and any other type returns without saving.
		myPicNum=type;
		String picPathName="";
		switch (myPicNum) {
		case Const.TYPE_PIC_HEAD:
			myStrPicHead=null;
			picPathName=Const.myPicDir+myPicPath; 
			break;
		case Const.TYPE_PIC_BG:
			myStrPicBg=null;
			picPathName=Const.myPicDir+myPicPath; 
			break;
		default:
			return;
		}
		myTempPic=picPathName;
		try {
			// The upload thread is started only if saving the bitmap did not throw.
			myBMPUtil.SaveBitmap(bmp, picPathName, "jpg", Const.COMPRESSRATE);
			//-------正式开始传头像到服务器---------------------------------------------------------------------
			Thread thread=new Thread(new Runnable() {
				public void run() {
					try{
						//--------传本地图片到服务器---------------------------------------------------------------																						   
				    	Map<String, String> params = new HashMap<String, String>();
				    	params.put("type", "userpic");
				    	params.put("mytoken", Func.myToken);
				    	File imgFile=new File(myTempPic);
				    	String strRet=myNetUtil.doPost(myRemoteXML.myUploadFile, params, imgFile);
				    	if(strRet!=null && strRet.startsWith("success",0)){
				    		// A success reply is split on ">>" into at most three parts:
				    		// "success>>A>>B" stores A as the big path and B as the small one. A
				    		// reply with fewer parts throws, which is caught and reported as
				    		// SEND_FAIL.
				    		String[] strArr=strRet.split(">>",3);
				    		switch (myPicNum) {
							case Const.TYPE_PIC_HEAD:
								myStrPicHead=strArr[2];
								myStrPicHeadBig=strArr[1];
								break;
							case Const.TYPE_PIC_BG:
								myStrPicBg=strArr[2];
								myStrPicBgBig=strArr[1];
								break;
							default:
								break;
							}
				    		// Success leads to UpdateUserPic through myHandler, which records the
				    		// new paths locally and on the server.
				    		myHandler.sendEmptyMessage(Const.SEND_PIC_SUCCESS);
				    	}else{
				    		myHandler.sendEmptyMessage(Const.SEND_FAIL);
				    	}
					}catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					}
				}										   
			});
			thread.start();// 启动线程
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//=====更新uesr的pic=============================
	private void UpdateUserPic() {		//上传头像或者背景
		// On a new thread, writes the new picture paths to the local user row and the in-memory
		// user, posts them to the server, and reports success only when both the row update and
		// the server reply succeed.
		Thread thread=new Thread(new Runnable() {
			public void run() {
				ContentValues cv=new ContentValues();
				String where="id=?";
				String args[]={String.valueOf(myUserInfo.id)};
				int iRet;
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("action","update"));
				params.add(new BasicNameValuePair("mytoken", Func.myToken));
				params.add(new BasicNameValuePair("id", Integer.toString(myUserInfo.id)));
				params.add(new BasicNameValuePair("name", myUserInfo.name));
				params.add(new BasicNameValuePair("pwd", myUserInfo.pwd));

				// The first non-empty access token, in this fixed order, is sent with the name and
				// password.
				if(!TextUtils.isEmpty(WeiboVar.sinaAccessToken)) {
					params.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken));
				}else if(!TextUtils.isEmpty(WeiboVar.qqAccessToken)){
					params.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken));
				}else if(!TextUtils.isEmpty(WeiboVar.tencentAccessToken)){
					params.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
				}
				
				// Chooses the fields by myPicType, not by myPicNum, which the upload used.
				if(myPicType==Const.TYPE_PIC_HEAD) {
					cv.put("pichead", myStrPicHead);			//头像
					cv.put("picheadbig", myStrPicHeadBig);		//头像大图
					params.add(new BasicNameValuePair("pichead", myStrPicHead));
					params.add(new BasicNameValuePair("picheadbig", myStrPicHeadBig));
					myUserInfo.pichead=myStrPicHead;
					myUserInfo.picheadbig=myStrPicHeadBig;
				}else if(myPicType==Const.TYPE_PIC_BG) {
					cv.put("picbg", myStrPicBg);
					cv.put("picbgbig", myStrPicBgBig);
					params.add(new BasicNameValuePair("picbg", myStrPicBg));
					params.add(new BasicNameValuePair("picbgbig", myStrPicBgBig));
					myUserInfo.picbg=myStrPicBg;
					myUserInfo.picbgbig=myStrPicBgBig;
				}
				
				iRet=operDB.Update("user", cv, where, args);
				String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, params);
				if(iRet>=1 && strRet!=null && strRet.startsWith("success")){
					myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
					
					// After success, files in myPicDir named after the last segment of the new
					// small and big paths are deleted when present.
					if(myPicType==Const.TYPE_PIC_HEAD) {
						String filename=myUserInfo.pichead.substring(myUserInfo.pichead.lastIndexOf("/")+1);
						String filePath=Const.myPicDir+filename;
						File file=new File(filePath);
						if(file.exists()) file.delete();
						filename=myUserInfo.picheadbig.substring(myUserInfo.picheadbig.lastIndexOf("/")+1);
						filePath=Const.myPicDir+filename;
						file=new File(filePath);
						if(file.exists()) file.delete();
					}else if(myPicType==Const.TYPE_PIC_BG) {
						String filename=myUserInfo.picbg.substring(myUserInfo.picbg.lastIndexOf("/")+1);
						String filePath=Const.myPicDir+filename;
						File file=new File(filePath);
						if(file.exists()) file.delete();
						filename=myUserInfo.picbgbig.substring(myUserInfo.picbgbig.lastIndexOf("/")+1);
						filePath=Const.myPicDir+filename;
						file=new File(filePath);
						if(file.exists()) file.delete();
					}
				}else{
					myHandler.sendEmptyMessage(Const.SEND_FAIL);
				}
			}										   
		});
		thread.start();// 启动线程
	}
		
	//================================================================================
	private void ChangeUserInfo(int type) {
		Intent it = new Intent(myContext, SetUserInfo.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		it.putExtras(bundle);
		myContext.startActivity(it);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates MyInfo; worker threads and timers post codes here, and all view changes happen in
	 * these cases.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.LOAD_MORE_SUCCESS:			//载入更多主题后更新列表
		    	try {
					// alInfoThread replaces alInfo, and a null result becomes an empty list; the
					// adapter reads the alInfo field, so notifying it is enough to show the new
					// rows.
					alInfo=Func.deepCopy(alInfoThread);
					if(alInfo==null) alInfo = new ArrayList();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
		    	myPullListView.setVisibility(View.INVISIBLE);
		    	myAdapter.notifyDataSetChanged();
		    	myPullListView.setVisibility(View.VISIBLE);
		    	myProgressBar.setVisibility(View.GONE);	        			    
		      	// The footer is added only when the last query returned at least a full page and
		      	// it is not attached already.
		      	if(myNewRecords>=Const.NUMPERPAGE && !myFootViewSet) {
		      		myPullListView.addFooterView(myFooterView);
		      		myFootViewSet=true;
		        }
		    	break;
			case Const.LOAD_NEW_INFO:			//更新列表，在Fill中以保存到alInfo中
		    	try {
					alInfo=Func.deepCopy(alInfoThread);
					if(alInfo==null) alInfo = new ArrayList();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
		    	myPullListView.setVisibility(View.INVISIBLE);
		    	myAdapter.notifyDataSetChanged();
		    	myPullListView.setVisibility(View.VISIBLE);
		      	if(myNewRecords>=Const.NUMPERPAGE && !myFootViewSet) {
	        		myPullListView.addFooterView(myFooterView);
	        		myFootViewSet=true;
	        	}
		    	break;
			case Const.LOAD_UPDATE_PIC:			//图片下载完成
				// A downloaded picture may belong to the header or to any row, so both are
				// redrawn.
				DispBasicInfo();
				myAdapter.notifyDataSetChanged();
				break;
			case Const.LOAD_UPDATE_WINPIC:
				DispWinPic(myWinPicPosition,mywinPicType);
				break;
			case Const.SEND_SUCCESS:
				Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case Const.SEND_FAIL:
				Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case Const.SEND_PIC_SUCCESS:
				// Upload finished: record the new paths locally and on the server.
				UpdateUserPic();
				break;
			case Const.CROP_IMAGE:
				// Starts the crop for the file chosen in onActivityResult with the size set there.
				startPhotoZoom(myUri, myMaxW,myMaxH,Const.REQ_CUT_PIC1);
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
			case 38:
				InitPageView();
				break;
			case Const.LOAD_NEW_TOPIC:			//有新主题时刷新页面
				// Rebuilds the page only on TAB_MY and only when the list is empty or scrolled to
				// its first row, so a list scrolled down is left as it is.
				if(Func.curTab==Const.TAB_MY && (alInfo==null || alInfo.size()==0 || myPullListView.getFirstVisiblePosition()==0)) InitPageView();
				break;
			case Const.LOAD_NEW_USER:
				DispBasicInfo();
				break;
			case Const.LOAD_UPDATE_VOICE:
				// The clip has finished downloading, so playback for the saved row is tried again.
				PlayVoice(myVoicePosition);
				break;
			case Const.LOAD_UPDATE_REPLYVOICE:
				PlayReplyVoice(myVoiceReplyPosition);
				break;
			case Const.HIDE_REFRESH_HINT:
				myPullListView.onRefreshComplete();
				break;
			case Const.REFRESH_MYINFO:
				// Re-reads the user held on the application object and redraws the header.
				myUserInfo=((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;
				DispBasicInfo();
				break;
			default:
				break;
			}
		}
	};

    /**
     * Created with a row position for views in topic rows or with a user record for views in the
     * header, and dispatches each click by the view's id.
     */
    class lvButtonListener implements View.OnClickListener {
		private int position;
		private InfoUser userInfo;
		
		lvButtonListener(int pos) {position=pos;}
		lvButtonListener(InfoUser uInfo) {userInfo=uInfo;}
		
		public void onClick(View v) {
			int vid=v.getId();
			switch (vid) {
			case R.id.ImageView_pic1_topic:
				DispWinPic(position,Const.TYPE_PIC_TOPIC);
				break;
			case R.id.LinearLayout_voice_topic:
				PlayVoice(position);
				break;
			case R.id.textView_text_topic:
				AlertDelete(position+1);	//点击弹出对话框 (AlertDelete lowers its argument by one)
				break;
			case R.id.textView_show_topic:						//转到Item，一层
				Change2Item(position);
				break;
			case R.id.Button_fans_author:
				Change2UserFans(Const.TYPE_USER_FANS);				//点击粉丝
				break;
			case R.id.Button_concern_author:
				Change2UserFans(Const.TYPE_USER_IDOL);				//点击关注
				break;
			case R.id.TextView_sex_author:
				ChangeUserInfo(Const.TYPE_NEW_SEX);
				break;
			case R.id.TextView_name_author:
				ChangeUserInfo(Const.TYPE_NEW_NAME);
				break;
			case R.id.textView_desc_author:
				ChangeUserInfo(Const.TYPE_NEW_DESC);
				break;
			case R.id.imageView_headpic_author:
				TakePhoto(Const.TYPE_PIC_HEAD);
				break;
			case R.id.imageView_bg_author:
				TakePhoto(Const.TYPE_PIC_BG);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The array given to the superclass is a snapshot of the list, but the count and item methods
	 * read the outer alInfo field, so the rows always follow its current value.
	 */
	class IconicAdapter extends ArrayAdapter {
		public IconicAdapter(Context c, ArrayList lstItems) {
			super(myContext, R.layout.topic2, lstItems.toArray());
		}
		
        public int getCount() {
        	int iCount=0;
    		// Returns 0 when alInfo is null or empty.
    		if(alInfo!=null && alInfo.size()>0) iCount=alInfo.size();
        	return(iCount) ;
        };
		
        public Object getItem(int position) {
            return(alInfo.get(position));
        }
        
        public long getItemId(int position) {
            // Row ids are just positions.
            return(position);
        }
		
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        };
        
        public View getView(int position, View convertView,ViewGroup parent) {
        	LayoutInflater inflater = myInflater;
        	View row;
        	// Delegates to DispTopic when there are rows, and falls back to the empty-state layout
        	// when alInfo is null or empty.
        	if(alInfo!=null && alInfo.size()>0) row=DispTopic(position, convertView,parent);
        	else	row = inflater.inflate(R.layout.nothing, parent, false);
        	return (row);
        }
	}
}
