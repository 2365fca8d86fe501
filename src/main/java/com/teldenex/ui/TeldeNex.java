/*
 * Splash screen: it waits Const.LOAD_DISPLAY_TIME and then, on a worker thread, tries each server
 * path in turn. It reads the version line from the first server that answers and sets that server
 * as Func.myServerPath. It then opens Home, or shows a new-version notice. All results come back
 * to myHandler as messages, so UI work stays on the main thread.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.func.Func;
import com.teldenex.func.NetUtil;
import com.teldenex.func.RemoteXML;

public class TeldeNex extends Activity {
    private Context myContext = null;
    private int myVersion;				        // 当前最高版本 版本号
    private int myVersionNum;				    // 当前最高版本 升级幅度
    private boolean myNewVersion;			    // 是否有新的版本 
    private String myNewFeature;				// 最新版本的更新要点
    private String myUpdateUrl;				    // 最新版本下载地址
    private String mySlogan;                    // 标语
    private NetUtil myNetUtil;
    private RemoteXML myRemoteXML;
    private Handler myDelayHandler = new Handler();	// the splash delay, cancelled if the screen is left
    


    /**
     * The delayed post is the only thing that starts the network check; myNewVersion is reset here
     * for every new instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        
        myContext = this;
        myNewVersion = false;
        
        // 设置展示界面停留1000毫秒
        myDelayHandler.postDelayed(new Runnable() {
            public void run() {
            	// 发送消息,开始访问网络,检查更新,并转入应用主界面
                myHandler.sendEmptyMessage(Const.LOAD_FIRST_PAGE);
        	}
        },Const.LOAD_DISPLAY_TIME);

    } 
    
@Override
    public void onStop() {
        super.onStop();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left within the first second: the network check and Home are not started.
        myDelayHandler.removeCallbacksAndMessages(null);
    }
    
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// The check starts only after the splash delay.
			case Const.LOAD_FIRST_PAGE:
				Toast.makeText(TeldeNex.this, "开始为您检查网络，请稍等~", Toast.LENGTH_SHORT).show();
				LoadFirstPage();
	        	break;
	        	
			// Both the "no server answered" and the exception paths end here, so the user always
			// reaches Home even without a network.
			case Const.INTERNET_FAILURE:	// 无网络的情况下 或者获取最高版本信息出错的情况下
				{
			    	Toast toast = Toast.makeText(getApplicationContext(),
			                "网络不给力哦，请联网后再试~", Toast.LENGTH_SHORT);
			        toast.show();
			        
			        // 转入应用主界面
					Intent mainIntent = new Intent(TeldeNex.this,Home.class); 
			        TeldeNex.this.startActivity(mainIntent); 
			        TeldeNex.this.finish(); 
			        break;
				}
			case Const.LOAD_SUCCESS: // 获取版本信息完成
				{
					// 转入应用主界面
					Intent mainIntent = new Intent(TeldeNex.this,Home.class); 
			        TeldeNex.this.startActivity(mainIntent); 
			        TeldeNex.this.finish(); 
				}
				break;
			// Closes the splash screen. A LOAD_SUCCESS sent right after this one then starts Home,
			// so the user still reaches Home.
			case Const.FIND_NEW_VERSION:
				Toast.makeText(TeldeNex.this, "发现新版本，您可点击首页设置按钮，并选择检查更新", Toast.LENGTH_SHORT).show();
				TeldeNex.this.finish();
				break;
			default:
				break;
			}
		}
	};

	
	// 首页登陆服务器后,获取服务器上的最新版本号,直接返回主界面
	private void LoadFirstPage() {
		new Thread(new Runnable() {
			
			@Override
            public void run() {
				try {
					int i = 0;
					boolean bFind = false;
					// Tries the paths in Const.SERVERPATHS order and stops at the first one that
					// gives a valid reply.
					int sum = Const.SERVERPATHS.length;
					for (i=0;i<sum;i++) {
						// When the system property "teldenex.server" is set, every pass uses that
						// same path, so the loop just retries it.
						Func.myServerPath = System.getProperty("teldenex.server", Const.SERVERPATHS[i]);
						String firstPage = Func.myServerPath + "index.php";
						myNetUtil = new NetUtil();
						myRemoteXML = new RemoteXML();
					    String strRet = myNetUtil.doGet(firstPage);
					    if (strRet != null && strRet.startsWith("success",0))
					    {
					    	// 解析出版本号和更新URL
							String [] strArr = null;
							// Expects at least six ">>"-separated fields: the marker, version,
							// update URL, feature notes, slogan and version count. With fewer
							// fields, the index error falls into the catch below and is reported
							// as INTERNET_FAILURE.
							strArr = strRet.split(">>",20);
							myVersion = Integer.parseInt(strArr[1]);
							myUpdateUrl = strArr[2];
							// A relative update URL is resolved against the server that answered.
							if (!myUpdateUrl.startsWith("http",0)) {
								myUpdateUrl = Func.myServerPath + myUpdateUrl;
							}
							myNewFeature = strArr[3];
							mySlogan = strArr[4];
							myVersionNum = Integer.parseInt(strArr[5]);
							
							// The slogan replaces the shared one only if it is longer than five
							// characters; shorter values leave Func.mySlogan as it was.
							if(mySlogan != null && mySlogan.length() > 5) { // 首页Logo处做标语
						        Func.mySlogan = mySlogan;
							}
							
							
					       // The notice appears only when the server's number is at least 10 above
					       // this client's. For example, 25 against 12 gives 13 and triggers it,
					       // while 20 against 12 gives 8 and does not.
					       if((myVersionNum - Const.CLIENT_VERSION_NUM) >= 10) {// 有新版本
					    	   myNewVersion = true;
								myHandler.sendEmptyMessage(Const.FIND_NEW_VERSION);
					       }

						    	bFind = true; // 正确的地址
					    	   break;
					       }
					    }
						// When no server answered, the first path in the list is restored as the
						// shared server path before the failure is reported.
						if (!bFind) {
							Func.myServerPath = System.getProperty("teldenex.server", Const.SERVERPATHS[0]);
							myHandler.sendEmptyMessage(Const.INTERNET_FAILURE); 
							return;
						}
					    // Also sent after FIND_NEW_VERSION. The two messages arrive in order, so
					    // the notice is shown first and Home is opened after it.
					    myHandler.sendEmptyMessage(Const.LOAD_SUCCESS);  
				} catch (Exception e) {
					// 异常处理：跳转至应用主界面
					myHandler.sendEmptyMessage(Const.INTERNET_FAILURE);
					return;
				}
		     }
      }).start();
	}

}
