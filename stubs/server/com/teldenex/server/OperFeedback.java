/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperFeedback.php: keeps the users' feedback.
 */
public class OperFeedback implements Php {
	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("insert"))
			return "fail";
		s.insert("feedback", r);
		return "success";
	}
}
