/*
 * Checks the app's local SQLite store, OperDB, on its own, under a plain Application instead of
 * the app's own Application class, and reads rows back through Func's cursor formatters. Each test
 * gets a fresh OperDB from InitDB. The tests fix how each Insert method treats an id that is
 * already stored: topics are replaced, mail and users keep the stored copy, and stations take only
 * the new display order. The last test checks how GetShowCons builds the filter text that Home
 * splices into its topic query.
 */
package com.teldenex.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoTV;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The local store alone, in a plain Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperDBTest {
	private OperDB db;
	private Func func;

	@Before
	public void setUp() {
		db = new OperDB();
		// InitDB must answer true, or every test below would run against an unopened store.
		assertTrue(db.InitDB(RuntimeEnvironment.getApplication()));
		func = new Func();
	}

	/**
	 * Formats the cursor as topics when topic is true, else as mail, and closes it before
	 * returning so no test leaves a cursor open.
	 */
	private ArrayList select(String sql, boolean topic) {
		Cursor cur = db.Select(sql);
		ArrayList al = topic ? func.FmtArrayList_Topic(cur) : func.FmtArrayList_Mail(cur);
		cur.close();
		return al;
	}

	/**
	 * initial is 1 so the topic matches the initial=1 filter of the queries below. nameshow is
	 * empty rather than null.
	 */
	private static InfoTopic topic(int id, int idshow, int timeupdate, String text) {
		InfoTopic t = new InfoTopic();
		t.id = id;
		t.idshow = idshow;
		t.nameshow = "";
		t.initial = 1;
		t.timeupdate = timeupdate;
		t.text = text;
		return t;
	}

	@Test
	public void topicsAreReplacedByIdAndListedNewestFirst() {
		// An empty list answers false and a non-empty one true.
		assertFalse(db.InsertTopicData(new ArrayList<InfoTopic>()));
		assertTrue(db.InsertTopicData(new ArrayList<>(Arrays.asList(topic(1, 7, 100, "old"), topic(2, 7, 200, "other")))));
		// Id 1 comes again with timeupdate 300 and text new. It replaces the stored row, so the
		// list holds 2 rows, and id 1 sorts first because 300 > 200.
		assertTrue(db.InsertTopicData(new ArrayList<>(Arrays.asList(topic(1, 7, 300, "new")))));

		ArrayList al = select("select * from topic where initial=1 order by timeupdate desc", true);
		assertEquals(2, al.size());
		InfoTopic first = (InfoTopic) al.get(0);
		assertEquals(1, first.id);
		assertEquals("new", first.text);
		// A null cursor formats to an empty list rather than throwing.
		assertEquals(0, func.FmtArrayList_Topic(null).size());
	}

	@Test
	public void mailAndUsersKeepTheStoredCopy() {
		InfoMail mail = new InfoMail();
		mail.id = 5;
		mail.idrec = 1;
		mail.idsend = 2;
		mail.text = "hi";
		assertTrue(db.InsertMailData(new ArrayList<>(Arrays.asList(mail))));
		ContentValues cv = new ContentValues();
		cv.put("checked", 1);
		// The row is marked read locally before the server copy, with checked still 0, is inserted
		// again.
		db.Update("mail", cv, "id=?", new String[] { "5" });
		// the server copy comes again unread; the local read flag stays
		db.InsertMailData(new ArrayList<>(Arrays.asList(mail)));
		InfoMail stored = (InfoMail) select("select * from mail where idrec=1", false).get(0);
		assertEquals(1, stored.checked);

		InfoUser user = new InfoUser();
		user.id = 3;
		user.name = "a@b.cn";
		user.pwd = Func.md5s("secret");
		user.nickname = "first";
		user.signature = "";
		db.InsertUserData(new ArrayList<>(Arrays.asList(user)));
		// Inserting the same user id again with a new nickname leaves the stored nickname first.
		// Only UpdateUserData, below, changes it.
		user.nickname = "second";
		db.InsertUserData(new ArrayList<>(Arrays.asList(user)));
		Cursor cur = db.Select("select * from user");
		assertEquals("first", ((InfoUser) func.FmtArrayList_User(cur).get(0)).nickname);
		cur.close();

		// an update without the password keeps the stored one
		user.pwd = "";
		// The update is made with an empty pwd and false. It answers true, takes the new nickname
		// and keeps the stored password hash.
		assertTrue(db.UpdateUserData(user, false));
		cur = db.Select("select * from user");
		InfoUser updated = (InfoUser) func.FmtArrayList_User(cur).get(0);
		cur.close();
		assertEquals("second", updated.nickname);
		assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", updated.pwd);
	}

	@Test
	public void knownStationsOnlyTakeANewOrder() {
		InfoTV tv = new InfoTV();
		tv.id = 9;
		tv.name = "one";
		tv.disporder = 100;
		assertTrue(db.InsertTVData(new ArrayList<>(Arrays.asList(tv))));
		tv.name = "renamed";
		tv.disporder = 200;
		// For a known station id, InsertTVData answers false, yet the stored row takes the new
		// disporder 200 while keeping the name one.
		assertFalse(db.InsertTVData(new ArrayList<>(Arrays.asList(tv))));

		Cursor cur = db.Select("select * from tv");
		InfoTV stored = (InfoTV) func.FmtArrayList_TV(cur).get(0);
		cur.close();
		assertEquals("one", stored.name);
		assertEquals(200, stored.disporder);
	}

	@Test
	public void concernListShowsTopicsOfFollowedShows() {
		// With no fans rows at all, GetShowCons answers false and leaves Func.myShowCons as an
		// empty string.
		assertFalse(func.GetShowCons(db, 1));
		assertEquals("", Func.myShowCons);

		// Only the type 10 row whose idfans is 1 should count, making show 7 followed. User 1's
		// type 40 row and user 2's type 10 row both point at 8, and neither may bring in the topic
		// of show 8.
		InfoFans show = new InfoFans();
		show.id = 1;
		show.type = 10;
		show.ididol = 7;
		show.idfans = 1;
		InfoFans user = new InfoFans();
		user.id = 2;
		user.type = 40;
		user.ididol = 8;
		user.idfans = 1;
		InfoFans other = new InfoFans();
		other.id = 3;
		other.type = 10;
		other.ididol = 8;
		other.idfans = 2;
		db.InsertFansData(new ArrayList<>(Arrays.asList(show, user, other)));
		db.InsertTopicData(new ArrayList<>(Arrays.asList(topic(1, 7, 100, "followed"), topic(2, 8, 200, "not followed"))));

		// myShowCons is spliced into the where clause as raw text inside parentheses, so it must
		// be a whole boolean expression. Here it keeps only topic 1 of show 7, leaving 1 row.
		assertTrue(func.GetShowCons(db, 1));
		// Home's concern query
		ArrayList al = select("select * from topic where (" + Func.myShowCons + " and initial=1) order by timeupdate desc  limit 40 offset 0", true);
		assertEquals(1, al.size());
		assertEquals("followed", ((InfoTopic) al.get(0)).text);
	}
}
