package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: a position (degrees), its address and the
 * number of satellites seen. A failed fix has no address and no satellite.
 */
public class BDLocation {
	private double myLatitude;
	private double myLongitude;
	private String myAddrStr;
	private int mySatelliteNumber;

	public BDLocation(double latitude, double longitude, String addrStr, int satelliteNumber) {
		myLatitude = latitude;
		myLongitude = longitude;
		myAddrStr = addrStr;
		mySatelliteNumber = satelliteNumber;
	}

	public double getLatitude() {
		return myLatitude;
	}

	public double getLongitude() {
		return myLongitude;
	}

	// null when there is none
	public String getAddrStr() {
		return myAddrStr;
	}

	public int getSatelliteNumber() {
		return mySatelliteNumber;
	}
}
