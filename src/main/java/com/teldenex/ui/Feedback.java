/*
 * Shows a feedback text form inside a shared scroll container and sends the text on a background
 * thread. The result is reported through myHandler. The header title, the back icon and a right
 * fling close the screen, and the confirm text in the header starts the send. SendFeedBack copies
 * the text and the current time into myMsg and myTime before starting the worker, and the worker
 * reads those fields. The worker posts SEND_SUCCESS or SEND_FAIL, and on success the handler shows
 * a toast and closes the activity.
 */
package com.teldenex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Passes myHandler to the GestureHandler base, and the HANDLE_FLING case below reads the base's
 * flingState.
 */
public class Feedback extends GestureHandler{
	private String TAG = "FeedBack";
	private LayoutInflater myInflater;
	private RemoteXML myRemoteXML;
	private HttpGetPost myHttp;
	private Func myFunc;
	private OperDB operDB;
	
	/**
	 * Holds the text being sent, written on the main thread just before the worker thread starts
	 * and read inside it.
	 */
	private String myMsg;
	/**
	 * Send time in whole seconds since the epoch, stored as an int.
	 */
	private int myTime;
	
	private RelativeLayout myHeaderLayout;
	private ScrollView myMainLayoutScroll;
	
	private TextView myTitleTV;
	private Button mySubmitBtn;
	
	private ImageView myBackIV;
	private ProgressBar myProgressBarHeader;
	private InfoUser myUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		// myHandler is a field initializer, so it already exists when onCreate runs and can be
		// passed here.
		InitGestureHandler(myHandler);
		
		myFunc = new Func();
		// The worker thread later takes the sender id, nickname and picture from this object.
		myUserInfo = ((LocationBaidu)getApplication()).myUserInfo;
		myRemoteXML = new RemoteXML();
		myHttp = new HttpGetPost();
		// return the default view for display
		InitPageView();
	}
	
	public void InitPageView()
	{
		myInflater = getLayoutInflater();
		myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home2);
		myMainLayoutScroll = (ScrollView)findViewById(R.id.ScrollView_main_home2);
		View newView = myInflater.inflate(R.layout.feedback, null);
		LinearLayout newMainLayout =(LinearLayout)newView.findViewById(R.id.LinearLayout_feedback);
		newMainLayout.setPadding(20, 0, 0, 0);
		// A ScrollView may hold only one direct child, so any earlier content is removed before
		// the feedback layout is added.
		myMainLayoutScroll.removeAllViews();
		myMainLayoutScroll.addView(newMainLayout);
		
		TextView titleTV = (TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
		titleTV.setText("感谢您的意见");
		titleTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
		ImageView backIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
		backIV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
		
		TextView confirmTV = (TextView)myHeaderLayout.findViewById(R.id.textView_confirm_home2);
		// The confirm action is made visible for this screen so that it can start the send.
		confirmTV.setVisibility(View.VISIBLE);
		confirmTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SendFeedBack();
			}
		});


	}	


	/**
	 * Returns true once a send has been started and false when the text is empty; the click
	 * listener ignores the result.
	 */
	private boolean SendFeedBack()
	{
		boolean sent = false;
		EditText textET = (EditText)findViewById(R.id.EditText_text_feedback);
		
		String strText = textET.getText().toString();
		// Only a zero-length string is rejected, so text made only of spaces is still sent.
		if (strText.length() == 0)
		{
			Toast toast = Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT);
    		toast.show();
    		
		}
		else
		{
			Date date = new Date();
			// Milliseconds are divided down to seconds, so 1,234,567 ms becomes 1,234.
			int time = (int) (date.getTime() / 1000);
			myTime = time;
			myMsg = strText;
			// Network I/O runs off the main thread, and the outcome comes back as a message.
			new Thread(new Runnable(){
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "insert"));
					params.add(new BasicNameValuePair("mytoken", Func.myToken));
					params.add(new BasicNameValuePair("sendid", Integer.toString(myUserInfo.id)));
					params.add(new BasicNameValuePair("sendname", myUserInfo.nickname));
					params.add(new BasicNameValuePair("sendpic", myUserInfo.pichead));
					params.add(new BasicNameValuePair("sendtime", Integer.toString(myTime)));
					params.add(new BasicNameValuePair("text", myMsg));
					params.add(new BasicNameValuePair("checked", Integer.toString(0)));
                    
					boolean bSend = false;
					// Makes up to Const.RESEND_TIMES attempts. Any non-null, non-empty response
					// counts as success whatever its content. If RESEND_TIMES is zero or less, no
					// request is made and SEND_FAIL is posted.
					for (int i = 0; i<Const.RESEND_TIMES ; i++)
					{
						String strRet = myHttp.postHttpData(myRemoteXML.myFeedbackPathBase, params);
	                   
	                    if (strRet == null || strRet.length() <= 0)
	                    {
	                    }
	                    else
	                    {
	                    	bSend = true;
	                    	break;
	                    }
	                }
	                    
	               // The result is sent as a message so that the toast and finish() run on the
	               // thread that owns myHandler, not on the worker.
	               if (bSend) 
	               {
	            	   myHandler.sendEmptyMessage(Const.SEND_SUCCESS);
	               }
	               else
	               {
	            	   myHandler.sendEmptyMessage(Const.SEND_FAIL);
	               }
				}
			}).start();
			// This toast appears at once, and the success or failure toast follows when the worker
			// posts its result.
			Toast toast = Toast.makeText(this, "正在发送，请稍候", Toast.LENGTH_SHORT);
    		toast.show();
    		sent = true;
		}
		
    	return sent;
	}
	
	//进程处理函数
	private Handler	myHandler	= new Handler() {
		// The handler was created on the main thread, so these cases run there.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case Const.SEND_SUCCESS:
					Toast toast = Toast.makeText(Feedback.this, "发送成功", Toast.LENGTH_SHORT);
		    		toast.show();
					// The screen closes only on success, so after a failure the typed text stays
					// and the user can try again.
					Feedback.this.finish();
				break;
				case Const.SEND_FAIL:
					Toast toast1 = Toast.makeText(Feedback.this, "发送失败，网络不给力哦~", Toast.LENGTH_SHORT);
					toast1.show();
				break;
				// A fling closes the screen only when the base class has recorded a right fling.
				case Const.HANDLE_FLING:
					if (flingState == Const.FLING_RIGHT)
						Feedback.this.finish();
				break;
				default:
				break;
			}
		}
	};	// end of define handler
	
}
