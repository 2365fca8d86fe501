package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the options the app sets; they
 * change nothing here.
 */
public class LocationClientOption {
	private boolean myDisableCache;
	private boolean myOpenGps;
	private String myCoorType;
	private String myAddrType;
	// Milliseconds between two fixes
	private int myScanSpan;
	private int myPriority;

	public void disableCache(boolean disable) {
		myDisableCache = disable;
	}

	public void setOpenGps(boolean open) {
		myOpenGps = open;
	}

	public void setCoorType(String type) {
		myCoorType = type;
	}

	public void setAddrType(String type) {
		myAddrType = type;
	}

	public void setScanSpan(int span) {
		myScanSpan = span;
	}

	public void setPriority(int prio) {
		myPriority = prio;
	}
}
