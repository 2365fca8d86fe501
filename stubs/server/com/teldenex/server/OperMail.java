/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperMail.php: private mail.
 */
public class OperMail implements Php {
	public String answer(Store s, Req r) throws Exception {
		switch (r.str("action")) {
		case "select":
			int rec = r.num("recid");
			int send = r.num("sendid");
			// the inbox, or with sendid the conversation both ways
			if (send == 0)
				return s.page("mail", "idrec = ?", "time", r.num("curpage"), r.num("time"), rec);
			return s.page("mail", "idrec = ? AND idsend = ? OR idrec = ? AND idsend = ?", "time", r.num("curpage"), r.num("time"),
					rec, send, send, rec);
		case "insert":
			if (s.locked(r.num("idsend")))
				return "locked";
			s.insert("mail", r);
			return "success";
		}
		return "fail";
	}
}
