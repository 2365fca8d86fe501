/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperTVItem.php: a station's programmes between two times, in seconds.
 */
public class OperTVItem implements Php {
	public String answer(Store s, Req r) throws Exception {
		if (!r.str("action").equals("select"))
			return "fail";
		return s.xml("SELECT * FROM tvitem WHERE idtv = ? AND time BETWEEN ? AND ? ORDER BY time",
				r.num("id"), r.num("start"), r.num("end"));
	}
}
