/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * One server script: answers a request from the store, as the text or XML the client reads.
 */
public interface Php {
	String answer(Store s, Req r) throws Exception;
}
