/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * An insert-only script: OperFeedback.php keeps the users' feedback, OperReport.php reports of
 * topics (type 0) and mail (type 1), which lock their authors.
 */
public class OperInsert implements Php {
	private final String table;

	public OperInsert(String table) {
		this.table = table;
	}

	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("insert"))
			return "fail";
		s.insert(table, r);
		return "success";
	}
}
