/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperBound.php: the weibo and QQ accounts bound to users.
 */
public class OperBound implements Php {
	public String answer(Store s, Req r) throws Exception {
		int type = r.num("type");
		switch (r.str("action")) {
		case "select":
			// by outside account or by user; type 0 stands for any
			int user = r.num("userid");
			String bound = r.str("boundid");
			if (user == 0 && bound.isEmpty())
				return Store.EMPTY;
			return s.xml("SELECT * FROM bound WHERE (? = 0 OR type = ?) AND (? = 0 OR iduser = ?) AND (? = '' OR idbound = ?)",
					type, type, user, user, bound, bound);
		case "insert":
			// one binding per outside account
			s.update("DELETE FROM bound WHERE type = ? AND idbound = ?", type, r.str("idbound"));
			s.insert("bound", r);
			return "success";
		case "delete":
			if (!s.owner(r, r.num("iduser")))
				return "fail";
			s.update("DELETE FROM bound WHERE iduser = ? AND type = ?", r.num("iduser"), type);
			return "success";
		}
		return "fail";
	}
}
