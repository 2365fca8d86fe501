/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperReport.php: keeps reports of topics (type 0) and mail (type 1); they lock their authors.
 */
public class OperReport implements Php {
	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("insert"))
			return "fail";
		s.insert("report", r);
		return "success";
	}
}
