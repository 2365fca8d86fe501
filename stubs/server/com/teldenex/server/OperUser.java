/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

import java.util.UUID;

/**
 * OperUser.php: accounts, profile changes and the session token.
 */
public class OperUser implements Php {
	// pwd is answered only to a request that proved who it is
	private static final String SELECT = "SELECT * EXCEPT (pwd), CASE WHEN ? THEN pwd ELSE '' END AS pwd FROM users WHERE ";
	private static final String[] PROFILE = {"nickname", "signature", "sex", "pichead", "picheadbig", "picbg", "picbgbig"};

	public String answer(Store s, Req r) throws Exception {
		int id = r.num("id");
		switch (r.str("action")) {
		case "select":
			return select(s, r);
		case "insert":
			if (!r.str("name").isEmpty() && s.count("SELECT COUNT(*) FROM users WHERE name = ?", r.str("name")) > 0)
				return "exist";
			s.insert("users", r);
			return "success";
		case "update":
			if (r.has("resetpwd"))
				// no mail goes out from here, so the password stays as it is
				return s.count("SELECT COUNT(*) FROM users WHERE name = ?", r.str("resetpwd")) > 0 ? "success" : "fail";
			if (!s.owner(r, id))
				return "fail";
			if (r.has("newpwd"))
				s.update("UPDATE users SET pwd = ? WHERE id = ?", r.str("newpwd"), id);
			for (String col : PROFILE)
				if (r.has(col))
					s.update("UPDATE users SET " + col + " = ? WHERE id = ?", r.str(col), id);
			return "success";
		case "setnamepwd":
			if (!s.owner(r, id) || r.str("name").isEmpty())
				return "fail";
			if (s.count("SELECT COUNT(*) FROM users WHERE name = ? AND id <> ?", r.str("name"), id) > 0)
				return "exist";
			s.update("UPDATE users SET name = ?, pwd = ? WHERE id = ?", r.str("name"), r.str("pwd"), id);
			return "success";
		case "loginupdate":
			if (!s.owner(r, id))
				return "fail";
			String token = UUID.randomUUID().toString().replace("-", "");
			s.update("UPDATE users SET timelogin = ? WHERE id = ?", r.num("timelogin"), id);
			s.update("INSERT INTO session (token, iduser) VALUES (?, ?)", token, id);
			return "success>>" + token;
		}
		return "fail";
	}

	// by id, by login name and pwd, by the nickname and timereg of a new account, or a search
	private String select(Store s, Req r) throws Exception {
		int id = r.num("userid");
		if (id > 0) {
			boolean bound = s.count("SELECT COUNT(*) FROM bound WHERE iduser = ? AND type = ? AND idbound = ?",
					id, r.num("type"), r.str("boundid")) > 0;
			return s.xml(SELECT + "id = ?", bound, id);
		}
		if (!r.str("name").isEmpty())
			return s.xml(SELECT + "name = ? AND LOWER(pwd) = LOWER(?)", true, r.str("name"), r.str("pwd"));
		if (!r.str("nickname").isEmpty())
			return s.xml(SELECT + "nickname = ? AND timereg = ?", false, r.str("nickname"), r.num("time"));
		if (!r.str("keyword").isEmpty())
			return s.xml(SELECT + "nickname LIKE ? ORDER BY numberfans DESC LIMIT 20", false, r.str("keyword") + "%");
		return Store.EMPTY;
	}
}
