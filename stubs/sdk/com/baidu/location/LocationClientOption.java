package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the options the app sets; they
 * change nothing here, so none is kept.
 */
public class LocationClientOption {

	public void disableCache(boolean disable) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setAddrType(String type) {
	}

	// span: milliseconds between two fixes
	public void setScanSpan(int span) {
	}

	public void setPriority(int prio) {
	}
}
