/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperShow.php: programmes; status 2 marks the hot ones.
 */
public class OperShow implements Php {
	public String answer(Store s, Req r) throws Exception {
		switch (r.str("action")) {
		case "select":
			if (r.num("showid") > 0)
				return s.xml("SELECT * FROM shows WHERE id = ?", r.num("showid"));
			if (!r.str("keyword").isEmpty())
				return s.xml("SELECT * FROM shows WHERE name LIKE ? ORDER BY numberfans DESC LIMIT 20", "%" + r.str("keyword") + "%");
			return Store.EMPTY;
		case "hotshow":
			return s.page("shows", "status = 2", "numberfans", r.num("curpage"), r.num("numberfans"));
		}
		return "fail";
	}
}
