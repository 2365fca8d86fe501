/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * OperTopic.php: topics and their replies.
 */
public class OperTopic implements Php {
	public String answer(Store s, Req r) throws Exception {
		switch (r.str("action")) {
		case "select":
			return select(s, r);
		case "insert":
			if (s.locked(r.num("idpub")))
				return "locked";
			s.insert("topic", r);
			// a reply counts on its opening post and brings it up to the reply's time
			if (r.num("idtopic") > 0)
				s.update("UPDATE topic SET reply = reply + 1, timeupdate = GREATEST(timeupdate, ?) WHERE id = ?",
						r.num("timeupdate"), r.num("idtopic"));
			// smart recommend: the weibo posts of others' topics on the show, for the client to
			// comment on ("success>>sinaweibo<<ID>>qqweibo<<ID...")
			if (r.num("comment") == 1)
				return "success" + weibo(s, "'>>sinaweibo<<' || CAST(idsina AS BIGINT)", "idsina > 0", r)
						+ weibo(s, "'>>qqweibo<<' || idqqweibo", "idqqweibo <> ''", r);
			return "success";
		case "delete":
			if (!s.owner(r, r.num("idpub")))
				return "fail";
			return s.update("DELETE FROM topic WHERE id = ? AND idpub = ?", r.num("id"), r.num("idpub")) > 0 ? "success" : "fail";
		}
		return "fail";
	}

	// the entries of the newest five such topics, newest first
	private String weibo(Store s, String entry, String has, Req r) throws Exception {
		String all = s.text("SELECT LISTAGG(e, '') WITHIN GROUP (ORDER BY id DESC) FROM (SELECT " + entry + " AS e, id FROM topic"
				+ " WHERE idshow = ? AND idpub <> ? AND " + has + " ORDER BY id DESC LIMIT 5)", r.num("idshow"), r.num("idpub"));
		return all == null ? "" : all;
	}

	// type is the client's list; paged on timeupdate
	private String select(Store s, Req r) throws Exception {
		int me = r.num("userid");
		int topic = r.num("topicid");
		String where = "FALSE";
		Object[] args = {};
		int type = r.num("type");
		int time = r.num("timeupdate");
		switch (type) {
		case 0:
		case 8:
			if (type == 0 && topic > 0) {
				// a thread: its replies, up to 40 a page as the client pages them; the newest page
				// is the newest replies whatever the time, with the opening post besides them
				// (a reply brings the opening post up to the reply's time)
				where = "idtopic = ?";
				args = new Object[] {topic};
				if (r.num("curpage") == 0)
					return s.xml("SELECT * FROM topic WHERE id = ? OR id IN (SELECT id FROM topic WHERE " + where
							+ " ORDER BY timeupdate DESC LIMIT 40) ORDER BY timeupdate DESC", topic, topic);
			}
			else {
				// mine
				where = "initial = 1 AND idpub = ?";
				args = new Object[] {me};
			}
			break;
		case 1:
			// the shows I follow
			where = "initial = 1 AND idshow IN (SELECT ididol FROM fans WHERE idfans = ? AND type = 10)";
			args = new Object[] {me};
			break;
		case 2:
			// recommended
			where = "initial = 1 AND (recommend > 10 OR reply > 10)";
			break;
		case 3:
			// the users I follow
			where = "initial = 1 AND idpub IN (SELECT ididol FROM fans WHERE idfans = ? AND type = 40)";
			args = new Object[] {me};
			break;
		case 11:
			// a show's, or one episode's
			where = "initial = 1 AND idshow = ? AND (? = 0 OR iditem = ?)";
			args = new Object[] {r.num("showid"), r.num("itemid"), r.num("itemid")};
			break;
		case 13:
			// replies to me and my replies
			where = "idreplyuser = ? OR initial = 0 AND idpub = ?";
			args = new Object[] {me, me};
			break;
		}
		return s.page("topic", where, "timeupdate", r.num("curpage"), time, args);
	}
}
