package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient: each requestLocation on a started
 * client tells every registered listener, on the main looper, the position the settings give;
 * only one fix per request (the scan span is not followed).
 *
 * Settings (Java system properties):
 *   teldenex.location.lat         latitude in degrees
 *   teldenex.location.lon         longitude in degrees
 *   teldenex.location.addr        address (default none)
 *   teldenex.location.satellites  satellites seen (default 0)
 * With lat or lon not set there is no fix: the listeners get a BDLocation at 0,0 with no address
 * and no satellite, which the app takes as failure.
 */
public class LocationClient {
	private Handler myHandler = new Handler(Looper.getMainLooper());
	private ArrayList<BDLocationListener> myListeners = new ArrayList<BDLocationListener>();
	private boolean myStarted = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		myListeners.add(listener);
	}

	// The options change nothing here
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		myStarted = true;
	}

	public void stop() {
		myStarted = false;
	}

	public boolean isStarted() {
		return myStarted;
	}

	public void requestLocation() {
		if (!myStarted) {
			return;
		}
		String lat = System.getProperty("teldenex.location.lat");
		String lon = System.getProperty("teldenex.location.lon");
		final BDLocation location;
		if (lat == null || lon == null) {
			location = new BDLocation(0, 0, null, 0);
		} else {
			location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon),
					System.getProperty("teldenex.location.addr"),
					Integer.parseInt(System.getProperty("teldenex.location.satellites", "0")));
		}
		final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>(myListeners);
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
