package com.tencent.open;

/**
 * Stand-in for the Tencent Open SDK's NetworkUnavailableException: no network for an api call.
 * Never raised here.
 */
public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;
}
