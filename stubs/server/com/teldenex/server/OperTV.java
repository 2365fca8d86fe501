/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperTV.php: the TV stations, in display order.
 */
public class OperTV implements Php {
	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("select"))
			return "fail";
		if (r.num("id") > 0)
			return s.xml("SELECT * FROM tv WHERE id = ?", r.num("id"));
		return s.xml("SELECT * FROM tv WHERE disporder > ? ORDER BY disporder LIMIT 40", r.num("disporder"));
	}
}
