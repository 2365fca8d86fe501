/*
 * Runs in the background to poll the server for new topic replies and mail addressed to one user.
 * onStart reads the user id and a voice-hint flag from the intent, then starts a single daemon
 * timer. On each tick the timer spawns a thread that takes the newest local timestamp as a cursor,
 * fetches newer records through RemoteXML, and stores them via OperDB. When either store reports
 * new data, the thread sets the Func flags, optionally plays a sound and posts a notification.
 * onDestroy cancels the timer and closes the database.
 */
package com.teldenex.func;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.teldenex.data.Const;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoTopic;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceDynamic extends Service {
	private static final String TAG = "MyService";
	private Func myFunc;
	private RemoteXML myRemoteXML;
	private Timer myTimerInfo;
	private Context myContext;
	private int  myVoiceHint;
	private Voice myVoice; 
	private int myUserID;
	private OperDB operDB;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		
		myFunc = new Func();
		myRemoteXML = new RemoteXML();
		myContext = this;
		myVoice = new Voice(this);
		operDB = new OperDB();
		operDB.InitDB(this);
	}//onCreate

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		if(myTimerInfo!=null){
			myTimerInfo.cancel(); 
			myTimerInfo = null;
		}
		if(operDB!=null){
			operDB.CloseDB();
			operDB = null;
		}
		if(myVoice!=null){
			myVoice.ReleaseMediaPlayer();
		}
	}//onDestroy
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG,"onStart");
		if(intent!=null){
			Bundle myBundle=intent.getExtras();
			if(myBundle!=null){
				// Bundle.getInt returns 0 for a missing key, so an intent without these extras
				// polls for user 0 with the voice hint off.
				this.myVoiceHint = myBundle.getInt("map_voice_hint");
				this.myUserID = myBundle.getInt("map_user_id");
			}
		}
		RefreshAllInfo();
	}	

	public boolean RefreshAllInfo(){
		// Later onStart calls only refresh the two fields above; the existing timer keeps running
		// and picks up the new values on its next tick.
		if( myTimerInfo==null ){
			// A daemon timer, so its thread does not keep the process alive on its own.
			myTimerInfo = new Timer(true);
			// The first run is immediate (delay 0); later runs repeat every
			// Const.REFRESH_INFO_TIME milliseconds.
			myTimerInfo.schedule(new TimerTask() {					
				public void run() {
					// The network and database work runs on a new thread each tick, so the timer
					// thread returns at once.
					new Thread(new Runnable(){
						public void run() {
							boolean bNewDyn = false;
							// operDB is null after onDestroy, so it is reopened here; if opening
							// fails, this tick does nothing.
							if(operDB==null){
								operDB = new OperDB();
								boolean bRet = operDB.InitDB(myContext);
								if(bRet==false){
									return;
								}
							}
							if(operDB!=null){
								Cursor curDB = null;
								ArrayList alTemp = null;

								// Finds the newest local topic involving this user. Its timeupdate
								// becomes the cursor, so the server sends only newer rows. For
								// example, a newest value of 1700 sends timeupdate=1700, and an
								// empty table sends 0.
								curDB = operDB.Select("select * from topic where idreplyuser="+myUserID+" or (initial=0 and idpub="+myUserID+") order by timeupdate desc  limit 1");
								alTemp = myFunc.FmtArrayList_Topic(curDB);
								if(curDB !=null){
									curDB.close();
								}

								if(alTemp != null && alTemp.size()>0){
									InfoTopic myInfo = (InfoTopic)alTemp.get(0);			 
									myRemoteXML.setTopicSelectPath("select",Const.TAB_DYN_REPLY, myUserID,0,0,0,0,myInfo.timeupdate,Func.myToken);
								}else{
									myRemoteXML.setTopicSelectPath("select",Const.TAB_DYN_REPLY, myUserID,0,0,0,0,0,Func.myToken);
								}
								alTemp = myRemoteXML.GetTopicInfo();
								
								if(operDB!=null){
									// The repeated operDB null checks exist because onDestroy can
									// clear the field while this thread is running.
									// Func.bNewDynReply is set here but never cleared in this
									// class.
									if(operDB.InsertTopicData(alTemp)){
										bNewDyn = true;
										Func.bNewDynReply = true;
									}

									if(operDB!=null){
										// Mail uses the same cursor scheme, keyed on the newest
										// time among mail received by this user.
										curDB = operDB.Select("select * from mail where idrec="+myUserID+" order by time desc  limit 1");
										alTemp = myFunc.FmtArrayList_Mail(curDB);
										if(curDB !=null){
											curDB.close();
										}

										if(alTemp != null && alTemp.size()>0){
											InfoMail myInfo = (InfoMail)alTemp.get(0);			 
											myRemoteXML.setMailSelectPath("select", myUserID,0,0,myInfo.time,Func.myToken);
										}else{
											myRemoteXML.setMailSelectPath("select", myUserID,0,0,0,Func.myToken);
										}
										alTemp = myRemoteXML.GetMailInfo();
										
										if(operDB!=null){
											if(operDB.InsertMailData(alTemp)){
												bNewDyn = true;
												Func.bNewDynMail = true;
											}

											// Sound depends on the voice hint, but the
											// notification is posted whenever either insert
											// reported new data.
											if(bNewDyn==true){
												if(myVoiceHint > 0){
													myVoice.PlaySound();
												}
												//get the latest info for new message notification
												Func.AddNotification(myContext, "侃电视","收到新消息，点击查看");
											}
										}
									}
								}
							}
						}//run
					}).start();//RefreshBaseInfo
				}	//run
			}, 0, Const.REFRESH_INFO_TIME);  //1min * 10
		}//if(myTimerInfo==null)
		return true; 
	}	//RefreshAllInfo	
}//ServiceDynamic
