/*
 * Keeps the app-wide state that the screens share and drives location lookup through the Baidu
 * location SDK. onCreate builds the LocationClient, registers MyLocationListener and opens the
 * local database; user info is only created when the database opens. StartLocate must run to start
 * the client and request a fix. The listener then writes the coordinates and address into Func's
 * static fields and toasts the result. Screens also store their own Context, a Handler and user
 * info here so that other screens can reach them.
 */
package com.teldenex.ui;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;
import com.teldenex.func.OperDB;

public class LocationBaidu extends Application{
	
	/**
	 * Created in onCreate and used by StartLocate and onTerminate, so neither may run before
	 * onCreate.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Only declared here; any code that registers it must first set mVibrator, which onNotify
	 * uses.
	 */
	public NotifyListener mNotifier = null;
	public Vibrator mVibrator;
    private String mData;
    public TextView mTv;
    public OperDB operDB;
    public InfoUser myUserInfo;
	public double myLongi;
	public double myLati;
	public Func myFunc;
	/**
	 * A screen stores its Handler here so that other screens can post messages to it.
	 */
	public Handler myHomeHandler;
	/**
	 * Each screen sets its own context here when it is created; Login reads these to finish older
	 * screens after a login.
	 */
	public Context myHomeContext = null;
	public Context myMoreContext = null;
	public Context myLoginContext = null;
	public RelativeLayout myinfoLay = null;
	
    //接口类，和位置监听相关
	public class NotifyListener extends BDNotifyListener{
		/**
		 * Vibrates for 1000 ms on every notification and ignores the location and the distance.
		 */
		public void onNotify(BDLocation mlocation, float distance){
			mVibrator.vibrate(1000);	
		}
	}
	
    /*
     *  注册位置信息监听者,当位置信息更新时，会回调该监听者的如下接口
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Sets the shared Func.resetLoc flag to true only for a usable fix. A null location or a
         * fix with neither an address nor more than one satellite sets it to false and clears
         * Func.self_LocaStr.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				Func.resetLoc = false;
				Func.self_LocaStr = null;
				Toast.makeText(getApplicationContext(),
						"无法获取您的位置，请打开网络连接或GPS，点击更多，选择重新定位", Toast.LENGTH_SHORT).show();
				return;
			} else if(!(location.getLongitude() > -200 && location.getLongitude() < 200
					&& location.getLatitude() > -200 && location.getLatitude() < 200)) {
				// A fix with any coordinate outside the open range -200..200 (for example a
				// longitude of 250) is dropped without a toast and leaves the earlier coordinates
				// and flags as they were.
				return;
			} else {
				// The coordinates are stored before the address checks, so a fix that later counts
				// as failed still updates Func.self_Longi and Func.self_Lati.
				myLongi = location.getLongitude();
				myLati = location.getLatitude();
				Func.self_Longi = myLongi;
				Func.self_Lati = myLati;
			}
			String locStr = location.getAddrStr();
			int iSat = location.getSatelliteNumber();
            // An address of three or more characters is preferred. Without one, a fix seen by two
            // or more satellites is still accepted, and the raw coordinates and satellite count
            // are shown instead.
            if (locStr != null && locStr.length() > 2) {
            	Func.resetLoc = true;
				Func.self_LocaStr = locStr;
				Toast.makeText(getApplicationContext(),
						"您的当前位置:\r\n" + location.getAddrStr(), Toast.LENGTH_SHORT).show();
            } else if (iSat > 1) {
            	Func.resetLoc = true;
				Func.self_LocaStr = null;
				Toast.makeText(getApplicationContext(),
						"您的当前位置:\r\n经度：" + myLongi + "\r\n纬度：" + myLati + "\r\n卫星：" + iSat + "颗", Toast.LENGTH_SHORT).show();
            } else {
            	Func.resetLoc = false;
				Func.self_LocaStr = null;
				Toast.makeText(getApplicationContext(),
						"无法获取您的位置，请打开网络连接或GPS，点击更多，选择重新定位", Toast.LENGTH_SHORT).show();
            }
        }
        
        /**
         * For a POI result, updates only the coordinates, and only when they fall inside the same
         * -200..200 range; the flags and the address string are not touched.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation != null && poiLocation.getLongitude() > -200 && poiLocation.getLongitude() < 200
					&& poiLocation.getLatitude() > -200 && poiLocation.getLatitude() < 200) {
            	myLongi = poiLocation.getLongitude();
				myLati = poiLocation.getLatitude();
				Func.self_Longi = myLongi;
				Func.self_Lati = myLati;
       		    Toast.makeText(getApplicationContext(), "Longi:"+String.valueOf(myLongi)+" Lati:"+String.valueOf(myLati), Toast.LENGTH_SHORT).show();
            }
	
        }
    }
    
    @Override
	public void onCreate(){
    	mLocationClient = new LocationClient( getApplicationContext() );
		mLocationClient.registerLocationListener( myListener );
		boolean bRet = false;
		operDB = new OperDB();
		// The database must be open before InfoUser is created. If InitDB fails, myUserInfo stays
		// null, so screens that read it must handle null.
		bRet = operDB.InitDB(this);
    	if(bRet){
    		myUserInfo = new InfoUser();
    		super.onCreate();
            Log.d("locSDK_Demo1", "... Application onCreate... pid="+android.os.Process.myPid());
		}
	}
	
    @Override
	public void onTerminate(){
    	// 退出时销毁定位
		mLocationClient.stop();
    	// The null check lets a second call skip the close; mLocationClient is stopped with no
    	// such check because onCreate always sets it.
    	if (operDB != null) {
    		operDB.CloseDB();
    		operDB = null;
    	}
    	super.onTerminate();
	}

	/**
	 * 显示字符串
	 * @param str 
	 */
	public void logMsg(String str) {
		try {
			mData = str;
			if ( mTv != null )
				mTv.setText(mData);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 *  开始定位技术，包括设置定位参数 
	 *  该方法主要涉及设置采集点时间间隔、是否开启GPS、是否设置缓存、定位的坐标系类型、地址类型等。
	 */
	public boolean StartLocate()
	{
		// Starts the client only if it is not already running, so repeated calls do not restart
		// it. The options are then replaced on every call.
		LocationClient mLocClient = mLocationClient;

		if(mLocClient.isStarted()){}
		else{
			mLocClient.start();
		}
		
		LocationClientOption option = new LocationClientOption();
		boolean gpsFlag =false;
		
		LocationManager myLocManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	    // GPS is enabled in the options only when the system GPS provider is on at the moment of
	    // the call; a later change needs another StartLocate call.
	    gpsFlag=myLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    option.disableCache(true);//禁止启用缓存定位
		option.setOpenGps(gpsFlag);// enable gps
	   
		option.setCoorType("bd09ll");// 返回国测局经纬度坐标系：gcj02	返回百度墨卡托坐标系 ：bd09	返回百度经纬度坐标系 ：bd09ll
		
		
		option.setAddrType("all");//返回的定位结果包含地址信息
		// With a non-zero scan span the client keeps sending fixes to MyLocationListener
		// repeatedly, not only once.
		option.setScanSpan(100);//设置发起定位请求的间隔时间为100ms
		
		option.setPriority(1);//设置GPS优先
        
		mLocClient.setLocOption(option);
		// Sends a request at once instead of waiting for the first scan interval. The method
		// always returns true.
		mLocClient.requestLocation();
		return true;
	}
	
}
