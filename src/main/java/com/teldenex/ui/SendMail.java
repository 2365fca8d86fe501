/*
 * Shows a private-message conversation between the current user and one friend, whose ids come
 * from the launching Intent, and lets the user send text or a recorded voice clip. Mails are read
 * from the local database up to 40 at a time, newest first, then reordered so the list runs oldest
 * to newest. A repeating timer asks the server for newer mails and triggers a refresh when any are
 * inserted. Background threads do the network work and most database reads, and report back
 * through myHandler, whose cases copy the thread-built list into alInfo and redraw on the UI
 * thread. Playback and recording share one animation timer and the static Func.myVoice player, and
 * StopRecPicTimer tears down both.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoUser;
import com.teldenex.func.BitMapUtil;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.NetUtil;
import com.teldenex.func.OperDB;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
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

/**
 * Activity built on GestureHandler; the flingState field it provides is read by the row listeners
 * and by the HANDLE_FLING case of myHandler.
 */
public class SendMail extends GestureHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		// Keeps the soft keyboard closed when the screen opens, even though the text box is
		// visible.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Hands myHandler to the gesture base class; the HANDLE_FLING case below finishes the
		// activity on a right fling.
		InitGestureHandler(myHandler);
		
		myFunc = new Func();
		myFunc.InitFunc(this);
		myHttp = new HttpGetPost();
		myRemoteXML = new RemoteXML();
		myNetUtil = new NetUtil();
		// The database helper is taken from the Application object rather than created here, and
		// is used from both UI and background threads.
		operDB = ((LocationBaidu) getApplication()).operDB;

		myContext = this;
		
		// The Intent must carry extras "id", "friendid" and "friendname"; without extras,
		// getExtras returns null and the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		myUserID = bundle.getInt("id");
		myFriendID = bundle.getInt("friendid");
		myFriendName = bundle.getString("friendname");
		
		myInflater = getLayoutInflater();
		myHomeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_home2);
		myHeaderLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView) findViewById(R.id.ScrollView_main_home2);
		myMainLayoutLinear = (LinearLayout) findViewById(R.id.LinearLayout_main_home2);
		myUserInfo = ((LocationBaidu)((Activity)myContext).getApplication()).myUserInfo;	

		// Must run last, because it starts background loads and the poll timer that read the ids,
		// helpers and layouts set above.
		InitPageViewList();
	}

	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
		// Stops any recording animation or clip playback before the activity goes away.
		StopRecPicTimer();
		// Cancelling the mail timer stops further server polls once the activity is destroyed.
		if(myTimerMail != null)
		{
			myTimerMail.cancel();
			myTimerMail = null;
		}		
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
		StopRecPicTimer();
		// With no row marked as playing, DispMail draws no animation frame when the screen comes
		// back.
		myItemNum = -1;
	}

	/**
	 * Rebuilds the conversation page from scratch: list, input bar, header row and listeners, then
	 * starts the friend fetch, the first refresh and the poll timer.
	 */
	public void InitPageViewList()
	{
		myItemNum = -1;
		myMainLayoutLinear.removeAllViews();
		// Func.myVoice is static, so a clip left playing from before would keep running unless
		// released here.
		if (Func.myVoice != null)
		{
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		alInfo = new ArrayList();
		alInfoThread = new ArrayList();
		// The adapter reads the field alInfo directly, not the list passed here, so later
		// replacing alInfo in myHandler is picked up without building a new adapter.
		myAdapter = new IconicAdapter(this, alInfo);

		ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mySendMsgLayout = (RelativeLayout) myInflater.inflate(R.layout.sendmsg, null).findViewById(R.id.LinearLayout_main_sendmsg);
		myMainLayoutLinear.addView(mySendMsgLayout, lp_ViewList);
		myPullListView = (RTPullListView) mySendMsgLayout.findViewById(R.id.RTPullListView_msglist_sendmsg);
		myPullListView.setDividerHeight(0);
		
		TextView titleTV = (TextView) myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setText("与" + myFriendName + "的私信");
		titleTV.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}			
		});
		
		ImageView backIV = (ImageView) myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}			
		});
		
		myInputTypeIV = (ImageView) mySendMsgLayout.findViewById(R.id.imageButton_type_sendmsg);
		
		myMsgET = (EditText) mySendMsgLayout.findViewById(R.id.editText_detailmsg_sendmsg);
		
		mySendBtn = (Button) mySendMsgLayout.findViewById(R.id.Button_send_sendmsg);
		mySendBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The send button sends text only; a recording went out already through message 18.
				myVoiceLength = 0;
				SendMsg();
			}			
		});
		
		myVoiceBtn = (Button) mySendMsgLayout.findViewById(R.id.Button_voice_sendmsg);
		myVoiceBtn.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Release stops the recorder and starts the upload; press starts a new recording
				// and shows the recording image. Returning true keeps this button receiving the
				// rest of the gesture.
				if(event.getAction() == MotionEvent.ACTION_UP )
				{
					myVoiceBtn.setText("按下 录音");
					// SendVoice runs before StopRecPicTimer, which then hides the recording image
					// and stops its animation timer.
					SendVoice();
					StopRecPicTimer();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN )
				{
					myVoiceBtn.setText("正在录音，抬起结束");
					RecordVoice();
					myVoicePicIV = (ImageView) myHomeLayout.findViewById(R.id.imageView_voice_home2);
					myVoicePicIV.setVisibility(View.VISIBLE);
					StartRecPicTimer();
				}
				return true;
			}			
		});
		
		// Looks up the same view id as myInputTypeIV; each tap toggles between text and voice
		// input, swapping the visible controls and the icon.
		myTypeIV = (ImageView) mySendMsgLayout.findViewById(R.id.imageButton_type_sendmsg);
		myTypeIV.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(myInputType == Const.TYPE_INPUT_TEXT)
				{
					myInputType = Const.TYPE_INPUT_VOICE;
					myMsgET.setVisibility(View.GONE);
					mySendBtn.setVisibility(View.GONE);
					myVoiceBtn.setVisibility(View.VISIBLE);	
					myVoiceBtn.setText("按下 录音");	
					Drawable dr = myContext.getResources().getDrawable(R.drawable.keyboard);
					myInputTypeIV.setBackgroundDrawable(dr);
				}
				else
				{
					myInputType = Const.TYPE_INPUT_TEXT;
					myMsgET.setVisibility(View.VISIBLE);
					mySendBtn.setVisibility(View.VISIBLE);
					myVoiceBtn.setVisibility(View.GONE);	
					Drawable dr = myContext.getResources().getDrawable(R.drawable.voice);
					myInputTypeIV.setBackgroundDrawable(dr);
				}
			}			
		});
		
		// The "footer" layout is added as a list header, so it sits above the oldest mail, and
		// tapping it loads older mail through LoadMore.
		myFootViewSet = false;
		View view = myInflater.inflate(R.layout.list_footview, null);
		myFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		myProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);

		// myFootViewSet was reset just above, so the header is added once on every call of this
		// method.
		if (!myFootViewSet)
		{
			myPullListView.addHeaderView(myFooterView);
			myFootViewSet = true;
		}

		myFooterView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				LoadMore();
			}
		});

		myPullListView.setAdapter(myAdapter);
		myPullListView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The pull header and the "load more" view added as a header come first, so the
				// adapter index is position - 2; Math.max keeps a press on a header at 0.
				Report(Math.max(0, position - 2));						 
				return true;
			}
		});

		// The friend profile is stored in the background for SendMsg to find later; RefreshInfo
		// shows local mail at once; StartTimer then polls the server.
		GetFriendInfo();
		RefreshInfo();
		StartTimer();
	}
	
	/**
	 * Fetches the friend's profile from the server and stores it in the local user table, where
	 * SendMsg looks it up before sending.
	 */
	private void GetFriendInfo()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				myRemoteXML.setUserSelectPath("select", myFriendID, "", "", "", "", 0, 0, 0, "", Func.myToken);
				ArrayList alTemp = myRemoteXML.GetUserInfo();
				if(alTemp != null && alTemp.size() > 0)
				{
					InfoUser friend = (InfoUser) alTemp.get(0);
					// When the insert reports no new row, the stored row is updated with the
					// fetched profile instead.
					boolean bNew = operDB.InsertUserData(alTemp);
					if(bNew == false)
					{
						operDB.UpdateUserData(friend, false);
					}
				}
				else
				{
					// An empty or null server answer shows the network-failure toast on the UI
					// thread.
					myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
				}
			}
		}).start();	
	}
	
	/**
	 * Starts a daemon timer whose first run is immediate and which then repeats every
	 * Const.REFRESH_MSG_TIME milliseconds; each tick spawns its own thread for the query and the
	 * network call. The return value is always true.
	 */
	private boolean StartTimer()
	{
		myTimerMail = new Timer(true); 
		myTimerMail.schedule(new TimerTask()
		{
			public void run()
			{
				new Thread(new Runnable()
				{
					public void run()
					{						
						// Reads only the single newest mail between the two users, in either
						// direction, to learn the latest time already stored.
						Cursor curDB = operDB.Select("select * from mail where ((idrec=" + myUserID + " and idsend=" + myFriendID + ") or" +
								"(idrec=" + myFriendID + " and idsend=" + myUserID + ")) order by time desc  limit 1");
						ArrayList alTemp = myFunc.FmtArrayList_Mail(curDB);
						if(curDB != null)
						{
							curDB.close();
						}
						if(alTemp != null && alTemp.size() > 0)
						{
							InfoMail mail = (InfoMail) alTemp.get(0);
							// The stored mail's time is passed as a bound so that only newer mail
							// is requested; 0 is passed when nothing is stored yet.
							myRemoteXML.setMailSelectPath("select", myUserID, myFriendID, 0, mail.time, Func.myToken);
						}
						else
						{
							myRemoteXML.setMailSelectPath("select", myUserID, myFriendID, 0, 0, Func.myToken);
						}
						alTemp = myRemoteXML.GetMailInfo();
						// 保存私信到数据库
						boolean bNew = operDB.InsertMailData(alTemp);
						// Only when the insert reports new rows is a refresh requested, so quiet
						// polls cause no redraw.
						if(bNew)
						{
							myHandler.sendEmptyMessage(Const.LOAD_NEW_MAIL);
						}
					}
				}).start();	
			}
		}, 0, Const.REFRESH_MSG_TIME);
		
		return true;
	}
	
	// 上传语音
	private void SendVoice()
	{
		// Ends the recording started by RecordVoice, reads the clip's length, then uploads the
		// file in the background; on success the SEND_SUCCESS case calls SendMsg to post the mail.
		try
		{
			myRecorder.stop();
		}
		catch (RuntimeException e)
		{
			// stop throws when nothing was recorded: a very short press, or a failed prepare or start
			Log.e(TAG, "stop() failed");
		}
		myRecorder.release();
		
		// 获取语音长度
		myPlayer = new MediaPlayer();
		// The player is used only to read the duration. getDuration is in milliseconds and integer
		// division drops the remainder, so a 2700 ms clip gives myVoiceLength 2, and a clip under
		// 1000 ms gives 0, which SendMsg rejects with the empty-content toast unless the hidden
		// text box holds text.
		try
		{
			myPlayer.setDataSource(myLocVoicePath);
            myPlayer.prepare();        
        	myVoiceLength = (int)Math.floor(myPlayer.getDuration()/1000);
        	myPlayer.release();
        } 
        catch (IOException e)
        {
            Log.e(TAG, "prepare() failed");
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// 上传语音文件
					Map<String, String> params = new HashMap<String, String>();
					// Posts the file as a "voice" upload with the session token.
					params.put("type", "voice");
					params.put("mytoken", Func.myToken);
					File voiceFile = new File(myLocVoicePath);
					String strRet = myNetUtil.doPost(myRemoteXML.myUploadFile, params, voiceFile);
					// A good answer has the form "success>>" followed by the remote path; split
					// with limit 2 keeps everything after the first ">>" as myVoicePath.
					if(strRet != null && (strRet.startsWith("success", 0) == true))
					{
						String[] strArr = strRet.split(">>", 2);
						myVoicePath = strArr[1];
						myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
					}
					else
					{
						myHandler.sendEmptyMessage(Const.SEND_FAIL);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	// 录制语音
	private void RecordVoice()
	{
		// Clears the previous clip's fields, so a failed recording cannot resend an old path.
		myVoiceLength = 0;
		myVoicePath = "";
		myLocVoicePath = "";
		
		// MediaRecorder needs this call order: audio source, output format, encoder, output file,
		// then prepare and start.
		myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
        Date date = new Date();
    	long time = date.getTime();
    	// The file name is the current time in milliseconds plus ".3gp", placed in
    	// Const.myVoiceDir.
    	myLocVoicePath = time + ".3gp";
    	myLocVoicePath = Const.myVoiceDir + myLocVoicePath;
        myRecorder.setOutputFile(myLocVoicePath);
        
        try
        {
            myRecorder.prepare();
            myRecorder.start();
        } 
        catch (IOException e)
        {
            Log.e(TAG, "prepare() failed");
        }
        catch (Exception e)
        {
			e.printStackTrace();
		}
	}
	
	// 刷新列表
	private void RefreshInfo()
	{
		// Reloads the newest 40 mails from the database into alInfoThread, marks unread ones as
		// read, and may ask the server once for new mail.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Resetting myCurPage to 0 makes the next LoadMore start from the second block
				// again.
				myNewRecords = 0;
				myCurPage = 0;
				// The inner query takes the 40 newest mails in either direction, and the outer one
				// reorders them oldest first, so the newest mail sits at the bottom.
				Cursor curDB = operDB.Select("select * from " +
						"(select * from mail where ((idrec=" + myUserID + " and idsend=" + myFriendID + ") or" +
						"(idrec=" + myFriendID + " and idsend=" + myUserID + ")) order by time desc  limit 40 offset 0) temp order by  time  asc");
				alInfoThread = myFunc.FmtArrayList_Mail(curDB);
				if(alInfoThread != null)
				{
					myNewRecords = alInfoThread.size();
				}
				if(curDB != null)
				{
					curDB.close();
				}
				// The LOAD_NEW_INFO case copies alInfoThread into alInfo on the UI thread; the
				// list is not touched here.
				myHandler.sendEmptyMessage(Const.LOAD_NEW_INFO);
				
				// 将未读私信标记为已读
				ContentValues cv = new ContentValues();
				// Each mail whose checked flag is 0 gets checked = 1 in the local table, matched
				// by its id.
				cv.put("checked", 1);
				String where = "id=?";
				InfoMail mail = new InfoMail();
				String[] whereValue = { "" };

				for(int i = 0; i < alInfoThread.size(); i++)
				{
					mail = (InfoMail) alInfoThread.get(i);
					if(mail.checked == 0)
					{
						whereValue[0] = Integer.toString(mail.id);
						operDB.Update("mail", cv, where, whereValue);
					}
				}

				// myNewMail stops a refresh loop: refresh A fetches, inserts new rows, sets the
				// flag and sends LOAD_NEW_MAIL; refresh B then sees the flag, clears it and skips
				// the fetch.
				if(myNewMail)
				{
					myNewMail = false;
				}
				else
				{
					// Time 0 asks the server without a time bound.
					myRemoteXML.setMailSelectPath("select", myUserID, myFriendID, 0, 0, Func.myToken);
					ArrayList alTemp = myRemoteXML.GetMailInfo();
					// 保存私信到数据库
					myNewMail = operDB.InsertMailData(alTemp);
					if(myNewMail)
					{
						myHandler.sendEmptyMessage(Const.LOAD_NEW_MAIL);
					}
				}
				// Ends the pull-to-refresh spinner and scrolls to the bottom.
				myHandler.sendEmptyMessage(Const.HIDE_REFRESH_HINT);				
			}
		}).start();	
	}
	
	/**
	 * Reads the next older block of mail from the database and puts it in front of the shown list,
	 * then asks the server for older mail to store for a later call.
	 */
	private void LoadMore()
	{
		myProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable()
		{
			public void run()
			{
				myNewRecords = 0;
				ArrayList listTemp = new ArrayList();
				myCurPage++;
				// The offset steps by Const.NUMPERPAGE while the query takes up to 40 rows; page 1
				// starts at row Const.NUMPERPAGE counted from the newest.
				int offset = myCurPage * Const.NUMPERPAGE;
				Cursor curDB = operDB.Select("select * from " +
						"(select * from mail where ((idrec=" + myUserID + " and idsend=" + myFriendID + ") or" +
						"(idrec=" + myFriendID + " and idsend=" + myUserID + ")) order by time desc  limit 40 offset " + offset + ") temp order by  time  asc");
				listTemp = myFunc.FmtArrayList_Mail(curDB);
				if(listTemp != null)
				{
					myNewRecords = listTemp.size();
				}
				if(curDB != null)
				{
					curDB.close();
				}

				if(listTemp.size() > 0)
				{
					// addAll puts the current list after the older rows, so the result stays
					// oldest first.
					listTemp.addAll(alInfo);
					alInfoThread = listTemp;
				}
				else
				{
					// An empty block undoes the page step, so the next tap tries the same offset
					// again.
					myCurPage--;
				}
				// Sent in every case so the progress bar is hidden even when nothing was found.
				myHandler.sendEmptyMessage(Const.LOAD_MORE_SUCCESS);


				// The server is asked with 1 as the fourth argument and the time of the oldest
				// mail in the list (or 0 when empty); the rows it returns are only stored, and
				// appear on a later LoadMore.
				if(listTemp != null && listTemp.size() > 0)
				{				
					InfoMail mail =(InfoMail) listTemp.get(0);
					myRemoteXML.setMailSelectPath("select", myUserID, myFriendID, 1, mail.time, Func.myToken);
				}
				else
				{
					myRemoteXML.setMailSelectPath("select", myUserID, myFriendID, 1, alInfo.size() > 0 ? ((InfoMail) alInfo.get(0)).time : 0, Func.myToken);
				}

				// 获取私信列表 
				ArrayList alTemp = myRemoteXML.GetMailInfo();
				// 保存私信到数据库
				operDB.InsertMailData(alTemp);			
			}
		}).start();	
	}
	
	// 发送文字
	private void SendMsg()
	{
		// Sends either the typed text or the uploaded voice clip as a new mail, then shows it at
		// once in the local list.
		myMsgSend = "";
		EditText msgET = (EditText) mySendMsgLayout.findViewById(R.id.editText_detailmsg_sendmsg);
		myMsgSend = msgET.getText().toString();
		
		// Rejects the call only when there is neither text nor a voice length, for example a
		// button press with an empty box.
		if(myMsgSend == null || myMsgSend.length() == 0)
		{
			if(myVoiceLength == 0)
			{
				Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
		}	
		// Text takes precedence: with text present, the voice fields are cleared and a text-only
		// mail is sent.
		if(myMsgSend != null && myMsgSend.length() > 0)
		{
			myVoiceLength = 0;
			myVoicePath = "";
			myLocVoicePath = "";
		}
		
		// 查询对方用户信息
		Cursor cursor = operDB.Select("select * from user where id=" + myFriendID);	
		// The friend must already be in the local user table, normally stored by GetFriendInfo;
		// otherwise the "user ID error" toast is shown and nothing is sent.
		ArrayList alTemp = myFunc.FmtArrayList_User(cursor);
		if(cursor != null)
		{
			cursor.close();
		}			
		InfoUser friendInfo = new InfoUser();
		if(alTemp == null || alTemp.size() <= 0)
		{
			Toast.makeText(this, "用户ID错误", Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			friendInfo = (InfoUser) alTemp.get(0);
		}		
		// Copied to a field because the background thread below reads it after this method
		// returns.
		myFriendInfo = friendInfo;
		
		new Thread(new Runnable()
		{
			public void run()
			{
				Date date = new Date();
				// The mail time is in seconds since the epoch, cut to int.
				int time = (int) (date.getTime() / 1000);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "insert"));
				params.add(new BasicNameValuePair("mytoken", Func.myToken));	
				params.add(new BasicNameValuePair("idrec", Integer.toString(myFriendInfo.id)));
				params.add(new BasicNameValuePair("namerec", myFriendInfo.nickname));
				params.add(new BasicNameValuePair("picrec", myFriendInfo.pichead));
				params.add(new BasicNameValuePair("picbigrec", myFriendInfo.picheadbig));
				params.add(new BasicNameValuePair("idsend", Integer.toString(myUserInfo.id)));
				params.add(new BasicNameValuePair("namesend", myUserInfo.nickname));
				params.add(new BasicNameValuePair("picsend", myUserInfo.pichead));
				params.add(new BasicNameValuePair("picbigsend", myUserInfo.picheadbig));
				params.add(new BasicNameValuePair("time", Integer.toString(time)));
				params.add(new BasicNameValuePair("voicelength", Integer.toString(myVoiceLength)));
				params.add(new BasicNameValuePair("voicepath", myVoicePath));
				params.add(new BasicNameValuePair("pic", ""));
				params.add(new BasicNameValuePair("picbig", ""));
				params.add(new BasicNameValuePair("text", myMsgSend));
				params.add(new BasicNameValuePair("checked", Integer.toString(0)));
				params.add(new BasicNameValuePair("status", Integer.toString(0)));

				String strRet = null;
				// Retries up to Const.RESEND_TIMES times, only while the answer is null or empty;
				// any non-empty answer ends the loop.
				for(int i = 0; i < Const.RESEND_TIMES; i++)
				{
					strRet = myHttp.postHttpData(myRemoteXML.myMailPathBase,  params);
					if(strRet == null || strRet.length() <= 0)
					{
						continue;
					}
					else
					{
						break;
					}
				}
				// A "success" prefix sends PUBLISH_SUCCESS, a "locked" prefix shows the
				// locked-account toast, and anything else, including no answer after all tries,
				// shows the send-failure toast.
				if(strRet != null && (strRet.startsWith("success")) == true)
				{
					myHandler.sendEmptyMessage(Const.PUBLISH_SUCCESS);
				}
				else if(strRet != null && (strRet.startsWith("locked")) == true)
				{
					myHandler.sendEmptyMessage(Const.FAIL_LOCKED);
				}
				else
				{
					myHandler.sendEmptyMessage(Const.SEND_FAIL);
				}
			}
		}).start();	
		
		Date date = new Date();
		int time = (int) (date.getTime() / 1000);
		// The local copy is built on the UI thread and shown before the server answers, whatever
		// the result.
		InfoMail mail = new InfoMail();
		mail.idrec = friendInfo.id;
		mail.namerec = friendInfo.nickname;
		mail.picrec = friendInfo.pichead;
		mail.picbigrec = friendInfo.picheadbig;
		mail.idsend = myUserInfo.id;
		mail.namesend = myUserInfo.nickname;
		mail.picsend = myUserInfo.pichead;
		mail.picbigsend = myUserInfo.picheadbig;
		mail.time = time;
		mail.voicelength = myVoiceLength;
		// The local path is stored, not the remote one, so PlayVoice plays the sender's own clip
		// from the file without a download.
		mail.voicepath = myLocVoicePath;
		mail.pic = null;
		mail.picbig = null;
		mail.text = myMsgSend;
		mail.checked = 0;
		// Status 1 here, while the server copy is posted with status 0.
		mail.status = 1;
		alInfo.add(mail);
		
		myAdapter.notifyDataSetChanged();
		// Clears the box and hides the keyboard after the mail is added.
		msgET.setText(null);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msgET.getWindowToken(), 0);
		myPullListView.setSelection(myPullListView.getBottom());
	}
	
	private void Report(int position)
	{
		// Position is an index into alInfo; with no mail, no dialog appears.
		if((alInfo == null) || (alInfo.size() == 0))
		{
			return;
		}
		
		// Stored in a field because the dialog's button handler runs later.
		myPosition = position;
		Dialog alertDialog = new AlertDialog.Builder(myContext)
			.setTitle("举报")
			.setMessage("为了维护良好的氛围，欢迎举报不良信息。话题被举报超过20次将被锁定，同一用户被举报超过100次将被取消发布权限！")
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{			
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{				
					// Report receives the mail's index in alInfo and clamps it to the last index.
					if(myPosition >= alInfo.size() - 1)
					{
						myPosition = alInfo.size() - 1;
					}

					InfoMail mail = (InfoMail) alInfo.get(myPosition);
					myReportIDMail = mail.id;
					myReportIDPub = mail.idsend;
					myReportText = mail.text;
					// Voice mail has no text, so its voice path is reported instead.
					if(myReportText == null || myReportText.length() == 0)
					{
						myReportText = mail.voicepath;
					}
					Date date = new Date();
					myReportTime = (int) (date.getTime() / 1000);

					new Thread(new Runnable()
					{
						public void run()
						{
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("action", "insert"));
							params.add(new BasicNameValuePair("mytoken", Func.myToken));						
							params.add(new BasicNameValuePair("type", Integer.toString(Const.REPORT_TYPE_MAIL)));
							params.add(new BasicNameValuePair("idtarget", Integer.toString(myReportIDMail)));
							params.add(new BasicNameValuePair("idtargetuser", Integer.toString(myReportIDPub)));
							params.add(new BasicNameValuePair("iduser", Integer.toString(myUserInfo.id)));
							params.add(new BasicNameValuePair("text", myReportText));
							params.add(new BasicNameValuePair("time", Integer.toString(myReportTime)));
							params.add(new BasicNameValuePair("checked", Integer.toString(0)));	
							// Unlike SendMsg, any non-empty answer counts as a successful report,
							// whatever its content.
							boolean bSend = false;
							for(int i = 0; i < Const.RESEND_TIMES; i++)
							{
								String strRet = myHttp.postHttpData(myRemoteXML.myReportPathBase,  params);
								if(strRet == null || strRet.length() <= 0)
								{
									continue;
								}
								else
								{
									bSend = true;
									break;
								}
							}
							if(bSend)
							{
								myHandler.sendEmptyMessage(Const.REPORT_SUCCESS);
							}
							else
							{
								myHandler.sendEmptyMessage(Const.REPORT_FAIL);
							}
						}
					}).start();						
				}
			})
			.create();
		alertDialog.show();	
	}
	
	/**
	 * Adapter for the conversation list; every count and item comes from the activity's alInfo
	 * field, so it always shows whichever list alInfo currently refers to.
	 */
	class IconicAdapter extends ArrayAdapter
	{
		public IconicAdapter(Context context, ArrayList arrayList)
		{
			// The array given to the superclass is a one-time copy; the overrides below make it
			// irrelevant to what is displayed.
			super(SendMail.this, R.layout.msg, arrayList.toArray());
		}
		
		/**
		 * A null or empty alInfo counts as 0 rows.
		 */
		public int getCount()
        {
			int count = 0;
        	if(alInfo != null)
    		{
    			if(alInfo.size() > 0)
    				count = alInfo.size();
    		}
  	    	return count;		
        }
		
		public Object getItem(int position)
        {
  	    	return alInfo.get(position);
        }  
		
		public long getItemId(int position)
        {
  	    	return position;
        }
	
		public void notifyDataSetChanged()
		{
	    	super.notifyDataSetChanged();
		}
		
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		/**
		 * Rows are not enabled as list items; interaction goes through the listeners DispMail puts
		 * on child views.
		 */
		public boolean isEnabled(int position)
		{
			return false;
		} 

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = SendMail.this.getLayoutInflater();
			View row;
			// The "nothing" layout is shown only when alInfo is empty.
			if(alInfo != null && alInfo.size() > 0)
			{
				row = DispMail(position, convertView, parent);
			}
			else
			{
				row = inflater.inflate(R.layout.nothing, parent, false);			
			}
			return(row);
		}	
	}
	
	/**
	 * Fills one row: picks the sent or received half by sender id, resets recycled state, then
	 * sets text, voice length, the playing animation frame, the sender's avatar and any picture.
	 */
	public View DispMail(int position, View convertView, ViewGroup parent)
	{
		View row;
		// Rows are recycled, so every visibility and image below is reset before the mail's data
		// is applied.
		if(convertView != null)
		{
			row = convertView;
		}
		else
		{
			row = myInflater.inflate(R.layout.msgrecsend, parent, false);			
		}
		
		// Clamps a position past the end to the last mail.
		if (position >= alInfo.size())
		{
			position = alInfo.size() - 1;
		}
		InfoMail mail = (InfoMail) alInfo.get(position);
		
		LinearLayout recLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_rec_msgrecsend); 
		LinearLayout sendLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_send_msgrecsend);
		ImageView authorIV;
		TextView textTV;
		LinearLayout voiceLayout;
		TextView voiceTV;
		ImageView voiceIV;
		ImageView picIV;
		TextView timeTV;
		// Mail sent by the current user uses the send half of the row; all other mail uses the
		// received half.
		if(mail.idsend == myUserID)
		{
			recLayout.setVisibility(View.GONE);
			sendLayout.setVisibility(View.VISIBLE);
			authorIV = (ImageView) row.findViewById(R.id.ImageView_auth_msg_send);
			textTV = (TextView) row.findViewById(R.id.TextView_text_msg_send);
			voiceLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_voice_msg_send); 
			voiceTV = (TextView) row.findViewById(R.id.textView_voicetime_msg_send);
			voiceIV = (ImageView) row.findViewById(R.id.imageView_voice_msg_send);
			picIV = (ImageView) row.findViewById(R.id.ImageView_pic_msg_send); 
			timeTV = (TextView) row.findViewById(R.id.textView_time_msg_send);
		}
		else
		{
			recLayout.setVisibility(View.VISIBLE);
			sendLayout.setVisibility(View.GONE);
			authorIV = (ImageView) row.findViewById(R.id.ImageView_auth_msg_rec);
			textTV = (TextView) row.findViewById(R.id.TextView_text_msg_rec);
			voiceLayout = (LinearLayout) row.findViewById(R.id.LinearLayout_voice_msg_rec); 
			voiceTV = (TextView) row.findViewById(R.id.textView_voicetime_msg_rec);
			voiceIV = (ImageView) row.findViewById(R.id.imageView_voice_msg_rec);
			picIV = (ImageView) row.findViewById(R.id.ImageView_pic_msg_rec); 
			timeTV = (TextView) row.findViewById(R.id.textView_time_msg_rec);
		}
		
		Drawable dr = myContext.getResources().getDrawable(R.drawable.head);
		authorIV.setImageDrawable(dr);		
		textTV.setVisibility(View.VISIBLE);
		voiceLayout.setVisibility(View.VISIBLE);
		picIV.setVisibility(View.VISIBLE);

		dr = myContext.getResources().getDrawable(R.drawable.default_img);
		picIV.setImageDrawable(dr);		

		// Only the voice area gets a click listener, and only the received half gets a long-click
		// listener, so long-press reporting works only on received mail.
		voiceLayout.setOnClickListener(new lvButtonListener(position));	
		recLayout.setOnLongClickListener(new lvButtonLongListener(position));
		
		String strTime = myFunc.FmtTime(mail.time);
		timeTV.setText(strTime);
		if(mail.text == null || mail.text.length() == 0)
		{
			textTV.setVisibility(View.GONE);
		}
		else
		{
			textTV.setText(mail.text);
		}
		// The voice area shows only with a positive length and a path longer than 4 characters,
		// otherwise it is hidden.
		if(mail.voicelength <= 0 || mail.voicepath == null || mail.voicepath.length() <= 4)
		{
			voiceLayout.setVisibility(View.GONE);
		}
		else
		{
			voiceTV.setText(String.valueOf(mail.voicelength));
		}
		
		// Only the row currently playing (myItemNum) shows an animation frame; myVoicePicNum 0 to
		// 3 picks one of four volume images.
		if(position == myItemNum && myItemNum >= 0)
		{
			switch(myVoicePicNum)
			{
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
		// 加载作者小图
		String authorPic = mail.picsend;
		// Both halves show the sender's avatar from picsend; when it is not yet cached, the
		// download reports LOAD_UPDATE_PIC and the list is redrawn.
		if(authorPic != null && authorPic.length() > 4)
		{
			Bitmap bm = bmu.GetBitmapOrDownload(authorPic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true); 
			if(bm != null)
				authorIV.setImageBitmap(bm);
		}		
		// 加载图片
		if(mail.pic != null && mail.pic.length() >= 4)
		{
			Bitmap bm = bmu.GetBitmapOrDownload(mail.pic, Const.myPicDir, Const.PICDISPHWSMALL, myHandler, Const.LOAD_UPDATE_PIC, true); 
			if(bm != null)
			{
				ViewGroup.LayoutParams para;
				para = picIV.getLayoutParams();
				int height = bm.getHeight();
				int width = bm.getWidth();
				// Scales the picture so its shorter side is 105 and keeps the aspect ratio: a 200
				// wide by 400 high bitmap gives newH = 105 * 400 / 200 = 210 and newW = 105.
				int newH = 105;
				int newW = 105;
				if(height > width)
				{
					newH = newW * height / width;
				}
				else
				{
					newW = newH * width / height;
				}
				para.height = newH;
				para.width = newW;
				picIV.setLayoutParams(para);

				picIV.setImageBitmap(bm);
			}
			else
			{
				picIV.setVisibility(View.GONE);
			}
		}
		else
		{
			picIV.setVisibility(View.GONE);
		}
		
		return row;
	}

	/**
	 * Click listener for one row's voice area; it remembers the row's position for PlayVoice.
	 */
	class lvButtonListener implements OnClickListener
    {
		private int position;		
		lvButtonListener(int pos)
		{
			position = pos;
		}
		
		public void onClick(View v)
		{
			// A click that ends a swipe is swallowed and the state reset to FLING_CLICK, so a
			// fling does not also start playback.
			if(flingState != Const.FLING_CLICK)
			{
				flingState = Const.FLING_CLICK;
				return;
			}

			int vid = v.getId();
			switch(vid)
			{
			case R.id.ImageView_author_topic2:
			case R.id.textView_author_topic2:
				Change2User(position);		
				break;			
			case R.id.LinearLayout_voice_msg_rec:// 播放语音
				PlayVoice(position);
				break;
			case R.id.LinearLayout_voice_msg_send:// 播放语音
				PlayVoice(position);
				break;
			default:
				break;	
			}			
		}		
    }
	
	/**
	 * Long-click listener on the received half of a row; it opens the report dialog for that row's
	 * mail.
	 */
	class lvButtonLongListener implements OnLongClickListener 
	{
		private int position;		
		lvButtonLongListener(int pos)
		{
			position = pos;
		}
		
		public boolean onLongClick(View v)
		{
			// As with clicks, a long press that ends a swipe is swallowed and the state is reset.
			if(flingState != Const.FLING_CLICK)
			{
				flingState = Const.FLING_CLICK;
				return true;
			}

			int vid = v.getId();
			switch(vid)
			{
			case R.id.LinearLayout_rec_msgrecsend:// 举报
				Report(position);
				break;
			default:
				break;				
			}			
			return true;
		}
	}
	
	private void PlayVoice(int position)
	{
		StopRecPicTimer();
		// Tapping the row that is playing again only clears myItemNum; the line above has already
		// stopped the clip, so the tap acts as a stop.
		if(myItemNum >= 0 && myItemNum == position)
		{
			myItemNum = -1;
		}
		else
		{
			try
			{
				InfoMail mail = (InfoMail) alInfo.get(position);

				// Paths not starting with "http" are local files, such as the sender's own clips
				// stored by SendMsg.
				if(mail.voicepath.startsWith("http") == false)
				{
					Func.myVoice = new Voice(myContext, mail.voicepath);
				}
				else
				{
					// Remembered so the LOAD_UPDATE_VOICE case can call PlayVoice again for this
					// row; when the file is not available yet, CheckOrDownload gets myHandler and
					// that message code, and this call returns without playing.
					myVoicePosition = position;
					String filename = mail.voicepath.substring(mail.voicepath.lastIndexOf("/") + 1);
					String locVoicePath = Const.myVoiceDir + filename;
					// 检查本地语音文件，必要时下载
					if(!myNetUtil.CheckOrDownload(mail.voicepath, Const.myVoiceDir, myHandler, Const.LOAD_UPDATE_VOICE))
					{
						return;
					}
					Func.myVoice = new Voice(myContext, locVoicePath);
				}

				Func.myVoice.PlaySound();
				// Marks this row as playing so DispMail draws its animation frames.
				myItemNum = position;
				StartPlayPicTimer(position, mail.voicelength);
			}
			catch(ClassCastException je)
			{
				Log.e(TAG, "ClassCastException:" + je.getMessage());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void StartPlayPicTimer(int position, int voiceLength)
	{
		// Starts the frame timer, which redraws the list every Const.REFRESH_VOICEPIC_TIME ms, and
		// a second timer that ends playback after the clip length.
		myItemNum = position;
		myTimerVoice = new Timer(true); 
		myTimerVoice.schedule(new TimerTask()
		{
			public void run()
			{
				myVoicePicNum++;
				// Cycles the frame counter 0, 1, 2, 3, 0 and so on; DispMail turns it into an
				// image.
				if(myVoicePicNum >= 4)
				{
					myVoicePicNum = 0;
				}
				myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
			}
		}, 0, Const.REFRESH_VOICEPIC_TIME);
		// Fires once after voiceLength seconds; a 5-second clip sends PLAY_VOICE_PIC_STOP after
		// 5000 ms.
		myKillTimer = new Timer();
		myKillTimer.schedule(new TimerTask()
		{

            @Override
            public void run()
            {
            	myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_STOP);
            }
		}, voiceLength * 1000);
	}
	
	// 录音中动画效果
	private void StartRecPicTimer()
	{
		// Animates the recording image: the timer thread picks the drawable and myHandler sets it
		// on myVoicePicIV on the UI thread.
		myTimerVoice = new Timer(true); 
		myTimerVoice.schedule(new TimerTask()
		{
			public void run()
			{
				myVoicePicNum++;
				if(myVoicePicNum >= 4)
				{
					myVoicePicNum = 0;
				}
				switch(myVoicePicNum)
				{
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
				myHandler.sendEmptyMessage(Const.RECORD_VOICE_PIC_START);
			}
		}, 0, Const.REFRESH_VOICEPIC_TIME);
	}
	
	private void StopRecPicTimer()
	{ 
		// With myVoiceType at TYPE_VOICE_RECORD the recording image is hidden; a TYPE_VOICE_PLAY
		// value is only switched back to RECORD.
		if(myVoiceType == Const.TYPE_VOICE_PLAY)
		{
			myVoiceType = Const.TYPE_VOICE_RECORD;
		}
		else
		{
			if(myVoicePicIV != null)
			{
				myVoicePicIV.setVisibility(View.GONE);
			}
		}
		// Both timers are cancelled and cleared, so later calls and a later StartPlayPicTimer
		// start from a clean state.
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
		// Releasing the shared static player also stops any clip, which is why this runs from
		// onPause and onDestroy.
		if(Func.myVoice != null)
		{
			Func.myVoice.ReleaseMediaPlayer();
			Func.myVoice = null;
		}
		// redraws the rows, so the one that was playing drops its animation frame
		myHandler.sendEmptyMessage(Const.PLAY_VOICE_PIC_START);
	} 
	
	public boolean Change2User(int position)
	{ 
		// Opens the profile of the other party in the given mail; it returns false, without
		// opening anything, when the lookup throws.
		int id = 0;
		try
		{
			InfoMail mail = (InfoMail) alInfo.get(position);
			// Whichever of sender and receiver is not the current user is the profile to open.
			if(mail.idrec == myUserID)
			{
				id = mail.idsend;
			}
			else
			{
				id = mail.idrec;
			}
		}
		catch(ClassCastException je)
		{
			Log.e(TAG, "ClassCastException:" + je.getMessage());
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		Intent it = new Intent(this, UserPage.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		it.putExtras(bundle);
		
		startActivity(it);

		return true;
	} 	
	
	private String TAG = "SendMail";
	private HttpGetPost myHttp;
	private Func myFunc;
	private RemoteXML myRemoteXML;
	private NetUtil myNetUtil;
	private LayoutInflater myInflater;
	
	// 主页全局
	private RelativeLayout myHomeLayout;
	// 页面头全局
	private RelativeLayout myHeaderLayout;
	// 主页主界面
	private ScrollView myMainLayoutScroll;
	private LinearLayout myMainLayoutLinear;
	
	private int myReportIDMail;
	private int myReportIDPub;
	private int myReportTime;
	private String myReportText;
	
	private LinearLayout myTitleLayoutLinear; // 顶部标题条
	private IconicAdapter myAdapter;
	/**
	 * Number of blocks LoadMore has stepped back from the newest mail; 0 means only the newest 40
	 * are shown.
	 */
	private int myCurPage = 0;
	private RTPullListView myPullListView;
	private RelativeLayout myFooterView;
	private ProgressBar myProgressBar;
	private boolean myFootViewSet;
	// 用户信息
	private InfoUser myUserInfo;	
	// 发送列表
	private ImageView myTypeIV;
	private RelativeLayout mySendMsgLayout;
	private int myPicSize = 0;
	private String myPicPath = "";
	private String myLocalDir = "";
	private int myUserID = 0;
	private int myFriendID = 0;
	private String myFriendName = null;
	private Context myContext;
	private String myMsgSend = "";
	/**
	 * myLocVoicePath is the recorded file on the device, myVoicePath the path the upload returned;
	 * both are cleared for text-only mail.
	 */
	private String myLocVoicePath = "";
	private String myVoicePath = "";
	/**
	 * Clip length in whole seconds; 0 marks a text-only mail.
	 */
	private int myVoiceLength = 0;
	private EditText myMsgET;
	private Button mySendBtn;
	private Button myVoiceBtn;
	private int myInputType = Const.TYPE_INPUT_TEXT;
	private ImageView myInputTypeIV;
	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;
	// 页首链表
	private ArrayList alInfo;
	// 缓冲链表
	private ArrayList alInfoThread;
	/**
	 * Rows read by the last database query, or 0 when it returned nothing.
	 */
	private int myNewRecords;
	private int myPosition = 0;
	// 好友信息
	private InfoUser myFriendInfo;
	private OperDB operDB;
	// 听录动画
	private ImageView myVoicePicIV;
	private Drawable myVoiceDr;
	/**
	 * Row index whose clip is playing, or -1 when none is.
	 */
	private int myItemNum = -1;
	/**
	 * Current animation frame, from 0 to 3.
	 */
	private int myVoicePicNum = 0;
	private Timer myTimerVoice;
	private Timer myKillTimer;
	/**
	 * Mail poll timer started by StartTimer and cancelled in onDestroy.
	 */
	private Timer myTimerMail;
	private int myVoiceType = Const.TYPE_VOICE_RECORD;
	/**
	 * Set when a server fetch inside RefreshInfo inserted mail, so the refresh it triggers skips
	 * fetching again.
	 */
	private boolean myNewMail = false;
	/**
	 * Row waiting for a voice download, replayed by the LOAD_UPDATE_VOICE case.
	 */
	private int myVoicePosition;
	
	/**
	 * Runs on the UI thread and receives every message from the background threads, timers and
	 * downloads; all list and widget changes happen here.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message m)
		{
			super.handleMessage(m);
			
			switch (m.what)
			{
			case Const.INTERNET_FAILURE:// 获取好友信息失败
				Toast.makeText(getApplicationContext(), "网络不给力哦，请联网后再试~", Toast.LENGTH_SHORT).show();
				break;
			case Const.LOAD_MORE_SUCCESS:// 加载更多消息完成
				try
				{
					// alInfo gets a deep copy of the thread's list, so later background work
					// cannot change the rows on screen; if the copy throws, the old alInfo stays.
					alInfo = Func.deepCopy(alInfoThread);
					if(alInfo == null)
					{
						alInfo = new ArrayList();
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
				// Unlike LOAD_NEW_INFO, this case does not scroll, so the view is not forced to
				// the bottom after loading older mail.
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);
				myProgressBar.setVisibility(View.GONE);
				break;				
			case Const.LOAD_NEW_INFO:// 刷新消息完成
				try
				{
					alInfo = Func.deepCopy(alInfoThread);
					if(alInfo == null)
					{
						alInfo = new ArrayList();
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
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				// After a refresh the list scrolls to the end, where the newest mail sits.
				myPullListView.setSelection(myPullListView.getBottom());
				myPullListView.setVisibility(View.VISIBLE);	
				break;
			case Const.LOAD_UPDATE_PIC:// 加载图片完成
				myAdapter.notifyDataSetChanged();
				break;
			case Const.SEND_SUCCESS:// 语音上传完成
				// Reached only after a voice upload, so SendMsg finds myVoiceLength and
				// myVoicePath already set by SendVoice.
				SendMsg();
				break;
			case Const.SEND_FAIL:// 发送失败
				Toast.makeText(myContext, "发送失败，网络不给力哦~", Toast.LENGTH_SHORT).show();
				break;
			case Const.FAIL_LOCKED:// 账号被锁定
				Toast.makeText(myContext, "账号被锁定，请点击更多并反馈", Toast.LENGTH_SHORT).show();
				break;
			case Const.RECORD_VOICE_PIC_START:// 更新听录动画
				// myVoicePicIV was found when the record button was pressed, before the animation
				// timer started.
				myVoicePicIV.setImageDrawable(myVoiceDr);
				break;
			case Const.PLAY_VOICE_PIC_START:// 更新正在播放语音动画
				myPullListView.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				myPullListView.setVisibility(View.VISIBLE);						
				break;
			case Const.PLAY_VOICE_PIC_STOP:// 停止播放
				// The clip has ended: as after a tap that stops it, no row is playing.
				StopRecPicTimer();
				myItemNum = -1;
				break;
			case Const.LOAD_NEW_MAIL:// 刷新私信
				// Reloads the list after new mail was stored by the poll timer or by RefreshInfo
				// itself.
				RefreshInfo();
				break;
			case Const.LOAD_UPDATE_VOICE:// 播放语音
				PlayVoice(myVoicePosition);
				break;		
			case Const.HIDE_REFRESH_HINT: // 刷新消息完成后
				myPullListView.onRefreshComplete(); 
				myPullListView.setSelection(myPullListView.getBottom());
				break;
			case Const.HANDLE_FLING:// 后退
				// Only a right fling closes the screen; other fling states are ignored here.
				if(flingState == Const.FLING_RIGHT)
				{
					finish();
				}
				break;
			
			case Const.REPORT_SUCCESS:
				Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case Const.REPORT_FAIL:
				Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
