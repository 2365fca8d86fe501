package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDNotifyListener: to be told when the user comes near a
 * place. Nothing registers one, so it is never told here.
 */
public class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
