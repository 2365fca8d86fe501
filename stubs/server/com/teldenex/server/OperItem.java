/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperItem.php: the episodes of a show, or one episode.
 */
public class OperItem implements Php {
	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("select"))
			return "fail";
		if (r.num("showid") > 0)
			return s.xml("SELECT * FROM item WHERE idshow = ? ORDER BY number DESC", r.num("showid"));
		return s.xml("SELECT * FROM item WHERE id = ?", r.num("itemid"));
	}
}
