package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: told each position LocationClient finds.
 */
public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
