/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperFans.php: who follows which show (type 10) or user (type 40).
 */
public class OperFans implements Php {
	public String answer(Store s, Req r) throws Exception {
		int type = r.num("type");
		int idol = r.num("ididol");
		int fan = r.num("idfans");
		switch (r.str("action")) {
		case "select":
			// 0 stands for any
			int idolid = r.num("idolid");
			int fansid = r.num("fansid");
			return s.page("fans", "(? = 0 OR ididol = ?) AND (? = 0 OR idfans = ?) AND (? = 0 OR type = ?)", "time",
					r.num("curpage"), r.num("time"), idolid, idolid, fansid, fansid, type, type);
		case "insert":
			if (s.locked(fan))
				return "locked";
			if (s.count("SELECT COUNT(*) FROM fans WHERE type = ? AND ididol = ? AND idfans = ?", type, idol, fan) > 0)
				return "exist";
			s.insert("fans", r);
			counters(s, type, idol, fan, 1);
			return "success";
		case "delete":
			if (!s.owner(r, fan))
				return "fail";
			if (s.update("DELETE FROM fans WHERE type = ? AND ididol = ? AND idfans = ?", type, idol, fan) == 0)
				return "fail";
			counters(s, type, idol, fan, -1);
			return "success";
		case "recfans":
			return "success<<" + recommend(s, r.num("id"));
		}
		return "fail";
	}

	// the followed show or user, and the follower
	private static void counters(Store s, int type, int idol, int fan, int by) throws Exception {
		s.update("UPDATE " + (type == 10 ? "shows" : "users") + " SET numberfans = numberfans + ? WHERE id = ?", by, idol);
		s.update("UPDATE users SET numberidol = numberidol + ? WHERE id = ?", by, fan);
	}

	// makes the user follow the three hottest shows he does not follow yet; answers how many
	private static int recommend(Store s, int me) throws Exception {
		int n = 0;
		for (int show : s.ids("SELECT id FROM shows WHERE status = 2 AND id NOT IN (SELECT ididol FROM fans WHERE idfans = ? AND type = 10)"
				+ " ORDER BY numberfans DESC LIMIT 3", me)) {
			int added = s.update("INSERT INTO fans (type, ididol, nameidol, picidol, picidolbig, idfans, namefans, picfans, picfansbig, time, status)"
					+ " SELECT 10, sh.id, sh.name, sh.poster, sh.posterbig, u.id, u.nickname, u.pichead, u.picheadbig, ?, 0"
					+ " FROM shows sh, users u WHERE sh.id = ? AND u.id = ?", Store.now(), show, me);
			if (added > 0)
				counters(s, 10, show, me, 1);
			n += added;
		}
		return n;
	}
}
