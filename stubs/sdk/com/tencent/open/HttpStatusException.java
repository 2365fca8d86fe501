package com.tencent.open;

/**
 * Stand-in for the Tencent Open SDK's HttpStatusException: an api call answered with a bad
 * HTTP status. Never raised here.
 */
public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;
}
