/*
 * Robolectric tests for the 动态 tab, topic threads, the topic and reply editor, sharing to weibo
 * and QQ, and private mail. Each test writes rows straight to the test server, as other users'
 * clients would, through topic, reply and mail, then drives the app's screens and checks what the
 * lists hold (items reads the adapter) and what reached the server (SQL counts). Four shadows
 * intercept SDK calls and note them in sdkCalls; three of them go on to run the real method
 * through @Direct reflectors. setUp clears sdkCalls, resets the app and signs in as ming, so me
 * and home always refer to that account.
 */
package com.teldenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teldenex.AppRun;
import com.teldenex.R;
import com.teldenex.TestServer;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.Func;
import com.teldenex.func.LoginTencent;
import com.teldenex.func.NetUtil;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Issue 8: the 动态 tab (replies to me, mail inbox), topic threads, writing topics and replies,
 * sharing, and private mail, run in the app against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.weibo.sdk.android.api", "com.tencent.weibo.sdk.android.api", "com.tencent.tauth"},
		shadows = {TopicMailJobsTest.ShadowCommentsAPI.class, TopicMailJobsTest.ShadowStatusesAPI.class,
				TopicMailJobsTest.ShadowQQWeiboAPI.class, TopicMailJobsTest.ShadowTencent.class})
public class TopicMailJobsTest {
	// Home of the account signed in by setUp; a test that starts the app again puts its new Home
	// here.
	private Home home;
	private int me;

	@Before
	public void setUp() throws Exception {
		// this class's sandbox (it instruments the SDK stand-ins) loads its own copy of the
		// server's database driver, which must register itself there
		Class.forName("org.h2.Driver");
		// sdkCalls is static, so it is emptied before each test or earlier calls would count.
		sdkCalls.clear();
		AppRun.reset();
		home = AppRun.login("ming@example.com", "secret");
		// me is ming's user id; the server assertions compare idpub, idsend and iduser against it.
		me = ((LocationBaidu) AppRun.app()).myUserInfo.id;
		// the periodic check's first run is over before a test writes to the server, so what the
		// test writes reaches the device through the list it opens
		AppRun.settle();
	}

	// ---- the server's side, as other users' clients would make it ----

	// an opening post on show 1 at the given time (extra pairs override); answers its id
	private static int topic(int idpub, String namepub, String text, int time, String... extra) {
		// Default fields of an opening post; any extra pairs are appended after them.
		List<String> pairs = new ArrayList<String>(List.of("action", "insert", "idsina", "0.0", "idshow", "1", "nameshow", "山城往事",
				"iditem", "101", "idtopic", "0", "idpub", "" + idpub, "namepub", namepub, "typetopic", "26", "text", text,
				"time", "" + time, "timeupdate", "" + time, "voicelength", "0", "initial", "1", "longi", "0.0", "lati", "0.0"));
		pairs.addAll(List.of(extra));
		// The server must answer "success"; the new id is then read as the table's highest id.
		assertEquals("success", TestServer.post("OperTopic.php", pairs.toArray(new String[0])));
		return lastId("topic");
	}

	// a reply in thread root to post quoted (written by quotedUser with quotedText)
	private static int reply(int root, int quoted, int quotedUser, String quotedName, String quotedText, int idpub, String namepub,
			String text, int time, String... extra) {
		// A reply is an ordinary post whose extras set initial 0, the thread root and the quoted
		// post and user; appended after the defaults, initial "0" follows initial "1" and idtopic
		// root follows idtopic "0".
		List<String> pairs = new ArrayList<String>(List.of("idtopic", "" + root, "initial", "0", "idreplytopic", "" + quoted,
				"idreplyuser", "" + quotedUser, "replyuser", quotedName, "replytext", quotedText));
		pairs.addAll(List.of(extra));
		return topic(idpub, namepub, text, time, pairs.toArray(new String[0]));
	}

	private static int mail(int from, int to, String text, int time, String... extra) {
		// namesend is "s" followed by the sender's id, e.g. "s7" for user 7, which is the name the
		// conversation title and the friendname extra then carry.
		List<String> pairs = new ArrayList<String>(List.of("action", "insert", "idrec", "" + to, "namerec", "r", "idsend", "" + from,
				"namesend", "s" + from, "time", "" + time, "voicelength", "0", "text", text, "checked", "0", "status", "0"));
		pairs.addAll(List.of(extra));
		assertEquals("success", TestServer.post("OperMail.php", pairs.toArray(new String[0])));
		return lastId("mail");
	}

	private static int lastId(String table) {
		// The highest id stands for the last insert, which holds as long as ids only grow and no
		// other insert happens in between.
		return TestServer.count("SELECT MAX(id) FROM " + table);
	}

	// ---- the app's side ----

	private static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	private static ListView list(View root) {
		// Depth-first search that returns the first ListView under root, or null when none exists.
		if (root instanceof ListView)
			return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	// The text views that hold a row's own text: topic rows, inbox rows, and sent and received
	// conversation rows.
	private static final int[] TEXT_IDS = {R.id.textView_text_topic2, R.id.textView_text_msg, R.id.TextView_text_msg_send,
			R.id.TextView_text_msg_rec};

	// the laid out row of the list whose own text (not a quote) is text, or null
	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found; isShown
		// also skips hidden text views.
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : TEXT_IDS) {
				TextView tv = list.getChildAt(i).findViewById(id);
				if (tv != null && tv.isShown() && text.equals(tv.getText().toString()))
					return list.getChildAt(i);
			}
		return null;
	}

	// the texts of the rows the list holds, in order
	private static List<String> items(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Reads the adapter rather than the child views, so rows not laid out count too; items
		// that are neither topics nor mails are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof InfoTopic)
				texts.add(((InfoTopic) o).text);
			else if (o instanceof InfoMail)
				texts.add(((InfoMail) o).text);
		}
		return texts;
	}

	// lets the 动态 tab's loader finish (a list it reloads skips the server once)
	private static void loaded() {
		// The loader runs on Func.myThread; once it is gone or dead, 100 ms more lets its results
		// reach the list.
		AppRun.until(() -> Func.myThread == null || !Func.myThread.isAlive());
		AppRun.run(100);
	}

	private static View waitRow(Activity root, String text) {
		// A one-element array holds the found row because the lambda cannot assign a local; the
		// list is searched again on each try since it may be rebuilt.
		final View[] found = new View[1];
		AppRun.until(() -> (found[0] = row(list(root), text)) != null);
		return found[0];
	}

	private static void tapRow(ListView list, View row) {
		// The position is taken from the view and the id from the adapter, so the item click goes
		// through the list's listener as a real tap would.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	// a finger drawn from (x1, y1) to (x2, y2) in a tenth of a second
	private static void drag(View target, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// Down, two moves at the thirds, a move at the end and up; e.g. from (100, 5) to (100,
		// 600) the middle moves pass y ≈ 203 and y ≈ 402.
		MotionEvent[] events = {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
				MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (2 * x1 + x2) / 3, (2 * y1 + y2) / 3, 0),
				MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, (x1 + 2 * x2) / 3, (y1 + 2 * y2) / 3, 0),
				MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_MOVE, x2, y2, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0)};
		for (MotionEvent e : events)
			target.dispatchTouchEvent(e);
	}

	// ---- job 1: the 动态 lists ----

	@Test
	public void dynamicListsRepliesAndInboxAndOpensWhatATapNames() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int wang = AppRun.account("wang@example.com", "pw", false).id;
		// Posts ten minutes back, ten seconds apart, so their order is fixed.
		int t = AppRun.now() - 600;
		int root = topic(me, "ming", "我的帖子", t);
		reply(root, root, me, "ming", "我的帖子", li, "li", "李的回复", t + 10);
		mail(li, me, "你好", t + 20);
		mail(wang, me, "在吗", t + 30);
		mail(wang, me, "人呢", t + 40);

		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		View replyRow = waitRow(home, "李的回复");
		loaded();
		// The reply row also shows the text it quotes.
		assertTrue(AppRun.texts(replyRow).contains("我的帖子"));
		tapRow(list(home), replyRow);
		Intent thread = AppRun.nextStarted();
		assertEquals(Topic.class.getName(), thread.getComponent().getClassName());
		assertEquals(root, thread.getIntExtra("id", 0));
		// Tapping the author's name opens a screen whose id extra is that author's id.
		replyRow.findViewById(R.id.textView_author_topic2).performClick();
		assertEquals(li, AppRun.nextStarted().getIntExtra("id", 0));

		// pulled down, the list asks the server again
		reply(root, root, me, "ming", "我的帖子", wang, "wang", "王的回复", AppRun.now());
		ListView replies = list(home);
		// A drag from the top downwards is the pull that makes the list reload.
		drag(replies, 100, 5, 100, 600);
		waitRow(home, "王的回复");
		loaded();

		// a swipe from right to left goes on to the mail inbox: one row per sender
		drag(home.getWindow().getDecorView(), 400, 300, 150, 310);
		View liRow = waitRow(home, "你好");
		// Three mails from two senders give two inbox rows.
		AppRun.until(() -> items(list(home)).size() == 2);
		TextView liText = liRow.findViewById(R.id.textView_text_msg);
		// Red marks the sender's unread mail; after the conversation is opened the reloaded row is
		// no longer red.
		assertEquals(Color.RED, liText.getCurrentTextColor());
		liText.performClick();
		Intent talk = AppRun.nextStarted();
		assertEquals(SendMail.class.getName(), talk.getComponent().getClassName());
		assertEquals(me, talk.getIntExtra("id", 0));
		assertEquals(li, talk.getIntExtra("friendid", 0));
		assertEquals("s" + li, talk.getStringExtra("friendname"));
		AppRun.run(200);
		assertTrue(Color.RED != ((TextView) row(list(home), "你好").findViewById(R.id.textView_text_msg)).getCurrentTextColor());
	}

	// a voice mail played to its end plays again at the next tap, its icon still meanwhile
	@Test
	public void inboxVoicePlayedToItsEndPlaysAgainAtTheNextTap() throws Exception {
		int li = AppRun.account("li@example.com", "pw", false).id;
		// A voice mail of length 1 whose voicepath is a clip uploaded to the server.
		mail(li, me, "听听", AppRun.now() - 60, "voicelength", "1", "voicepath", uploadVoice());
		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		// The inbox is opened through the sub-layout's third entry.
		Func.mySubLayout.findViewById(R.id.LinearLayout_3_sub).performClick();
		waitRow(home, "听听");
		loaded();

		row(list(home), "听听").findViewById(R.id.LinearLayout_voice_msg).performClick();
		AppRun.until(() -> Func.myVoice != null);
		// myVoice is set while the clip plays and cleared when it ends; the icon is then the
		// volume3 drawable at rest.
		AppRun.until(() -> Func.myVoice == null);
		AppRun.run(200);
		ImageView icon = row(list(home), "听听").findViewById(R.id.imageView_voice_msg);
		assertEquals(R.drawable.volume3, shadowOf(icon.getDrawable()).getCreatedFromResId());
		row(list(home), "听听").findViewById(R.id.LinearLayout_voice_msg).performClick();
		AppRun.until(() -> Func.myVoice != null);
	}

	@Test
	public void inboxMailPictureIsKeptAndShownOnARowScrolledIntoView() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		String[] pic = uploadPicture();
		// pic[2] goes in pic and pic[1] in picbig, as uploadPicture's answer splits them.
		mail(li, me, "看图", AppRun.now() - 600, "pic", pic[2], "picbig", pic[1]);
		// the inbox lists one row a sender
		for (int i = 1; i <= 6; i++)
			mail(li + i, me, "信" + i, AppRun.now() - 500 + i);
		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		Func.mySubLayout.findViewById(R.id.LinearLayout_3_sub).performClick();
		AppRun.until(() -> items(list(home)).size() == 7);
		loaded();
		// the bottom row takes a view that showed a mail without a picture
		scrollDown(list(home), 7);
		// The picture row's view must show its picture even when that view was reused from a row
		// without one.
		AppRun.until(() -> waitRow(home, "看图").findViewById(R.id.ImageView_pic_msg).getVisibility() == View.VISIBLE);
	}

	// ---- job 2: a thread ----

	// the show page of show 1, left again once it lists the opening post with text (so the app
	// keeps that post, as after any visit there)
	private static void visitShow(String text) {
		// Opens the show page of show 1 by its showid extra.
		Item show = (Item) AppRun.launch(new Intent(AppRun.app(), Item.class).putExtra("showid", 1));
		waitRow(show, text);
		show.finish();
	}

	// opens the thread of the first reply to me that the 动态 tab lists, as the user does
	private Topic openThreadFromDynamic(String replyText) {
		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		tapRow(list(home), waitRow(home, replyText));
		Topic thread = (Topic) AppRun.launch(AppRun.nextStarted());
		// the server's answer rebuilds the list; the test acts on the rebuilt one
		AppRun.settle();
		return thread;
	}

	private static void confirmDialog(String title) {
		// Asserts that the latest dialog has the given title, presses its positive button, then
		// idles the main looper so the work that button posts runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void threadShowsPostAndRepliesAndIsReportedAndAnswered() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int wang = AppRun.account("wang@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		// The opening post carries the author's title, which the thread shows in its first row.
		int root = topic(li, "li", "开场白", t, "titlepub", "评论家");
		int mine = reply(root, root, li, "li", "开场白", me, "ming", "我的看法", t + 10);
		// Wang answers my reply, so his row quotes my text.
		int wangs = reply(root, mine, me, "ming", "我的看法", wang, "wang", "王的反驳", t + 20);

		// Visiting the show page first makes the device hold the opening post before the thread
		// opens.
		visitShow("开场白");
		Topic thread = openThreadFromDynamic("王的反驳");
		View first = waitRow(thread, "开场白");
		assertTrue(AppRun.texts(first).contains("评论家"));
		ListView rows = list(thread);
		// The opening post is at list position 1, while items starts with it, so the list has one
		// header view before it.
		assertEquals(1, rows.getPositionForView(first));
		View wangRow = waitRow(thread, "王的反驳");
		assertTrue(AppRun.texts(wangRow).contains("我的看法"));
		// Opening post first, then replies newest first: wang's reply is ten seconds newer than
		// mine.
		assertEquals(List.of("开场白", "王的反驳", "我的看法"), items(rows));

		// a long press reports that post
		wangRow.findViewById(R.id.textView_text_topic2).performLongClick();
		confirmDialog("举报");
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Type 0 marks a topic report; the row names the post, its author and me as reporter.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM report WHERE type = 0 AND idtarget = ? AND idtargetuser = ? AND iduser = ?",
				wangs, wang, me));

		first.findViewById(R.id.ImageView_author_topic2).performClick();
		assertEquals(li, AppRun.nextStarted().getIntExtra("id", 0));

		// 回复 in the header answers the opening post, and the thread makes way for the editor
		thread.findViewById(R.id.textView_confirm_home2).performClick();
		Intent edit = AppRun.nextStarted();
		assertEquals(NewTopic.class.getName(), edit.getComponent().getClassName());
		// The editor is asked for a reply (type 16) to the opening post, which is both the first
		// topic and the one answered, and it returns to the thread.
		assertEquals(16, edit.getIntExtra("type", 0));
		assertEquals(root, edit.getIntExtra("firsttopicid", 0));
		assertEquals(root, edit.getIntExtra("topicid", 0));
		assertEquals("topic", edit.getStringExtra("backtype"));
		assertTrue(thread.isFinishing());
	}

	// the opening post not on the device: the thread fetches it, and a pull repeats no row
	@Test
	public void threadOfAReplyFetchesItsOpeningPostAndAPullRepeatsNothing() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int wang = AppRun.account("wang@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		// No show page visit here, so the device holds no opening post and the thread has to fetch
		// it.
		int root = topic(li, "li", "开场白", t);
		int mine = reply(root, root, li, "li", "开场白", me, "ming", "我的看法", t + 10);
		reply(root, mine, me, "ming", "我的看法", wang, "wang", "王的反驳", t + 20);

		Topic thread = openThreadFromDynamic("王的反驳");
		ListView rows = list(thread);
		AppRun.until(() -> items(rows).equals(List.of("开场白", "王的反驳", "我的看法")));
		drag(rows, 100, 5, 100, 600);
		// After the pull and a second and a half of work, the same three items show that nothing
		// was added twice.
		AppRun.run(1500);
		assertEquals(List.of("开场白", "王的反驳", "我的看法"), items(rows));
	}

	// a thread the device holds no row of: the rows the server sends are shown
	@Test
	public void threadTheDeviceHoldsNothingOfShowsTheServersRows() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int wang = AppRun.account("wang@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		int root = topic(li, "li", "开场白", t);
		reply(root, root, li, "li", "开场白", wang, "wang", "王的回复", t + 10);

		// Opens the thread straight from its id, without the 动态 tab.
		Topic thread = (Topic) AppRun.launch(new Intent(AppRun.app(), Topic.class).putExtra("id", root));
		AppRun.until(() -> items(list(thread)).equals(List.of("开场白", "王的回复")));
		thread.finish();
	}

	// more than a page of replies: the older-replies taps show each of them once
	@Test
	public void threadOfMoreThanFortyRepliesShowsEveryReplyOnceAfterLoadMore() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		// Posts an hour back; reply i is at t + i, so 回复45 is the newest.
		int t = AppRun.now() - 3600;
		int root = topic(me, "ming", "开场白", t);
		List<String> all = new ArrayList<String>(List.of("开场白"));
		// the device holds the newest reply alone: 动态 lists it before the older ones are sent
		for (int i = 45; i >= 1; i--) {
			reply(root, root, me, "ming", "开场白", li, "li", String.format("回复%02d", i), t + i);
			all.add(String.format("回复%02d", i));
			// The 动态 tab is opened right after the first insert, so the device stores only reply
			// 45.
			if (i == 45) {
				home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
				waitRow(home, "回复45");
				loaded();
			}
		}

		Topic thread = openThreadFromDynamic("回复45");
		ListView rows = list(thread);
		// a tap shows the device's next older page, or fetches it for the next tap
		for (int still = 0; still < 2;) {
			List<String> shown = items(rows);
			thread.findViewById(R.id.list_footview).performClick();
			AppRun.settle();
			still = shown.equals(items(rows)) ? still + 1 : 0;
		}
		// all was built in display order: the opening post, then replies from 45 down to 1.
		assertEquals(all, items(rows));
	}

	// ---- job 3: publishing and replying ----

	private static final Path PICTURE = Path.of("stubs/server/www/upload/show/show1_b.jpg");

	// the editor for a new 热辣评论 topic, as the show page's 发布 opens it
	private NewTopic publishFromShowPage() {
		Item show = (Item) AppRun.launch(new Intent(AppRun.app(), Item.class).putExtra("showid", 1));
		// The 发布 button opens a type dialog; its first item gives a type 15 editor.
		show.findViewById(R.id.textView_confirm_home2).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(0);
		Intent edit = AppRun.nextStarted();
		assertEquals(15, edit.getIntExtra("type", 0));
		return (NewTopic) AppRun.launch(edit);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// the camera takes a picture for the editor
	private static void takePhoto(NewTopic edit) throws Exception {
		// The chooser's second item is the camera; the picture is copied to the EXTRA_OUTPUT path
		// and the result is handed back as RESULT_OK.
		edit.findViewById(R.id.ImageView_addpic_newtopic).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择图片", shadowOf(choose).getTitle().toString());
		shadowOf(choose).clickOnItem(1);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(PICTURE, Path.of(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	// holds the record button for a clip of one second (the microphone's file made by hand)
	private static void recordVoice(Activity screen, int buttonId) throws Exception {
		View button = screen.findViewById(buttonId);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("正在录音，抬起结束", ((TextView) button).getText().toString());
		// The recorder's output path is read from the screen's private field myLocVoicePath; the
		// file must exist there before ACTION_UP, and the events one second apart give a clip of
		// length 1.
		Field f = screen.getClass().getDeclaredField("myLocVoicePath");
		f.setAccessible(true);
		Files.write(Path.of((String) f.get(screen)), "#!AMR\n".getBytes("UTF-8"));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("按下 录音", ((TextView) button).getText().toString());
	}

	@Test
	public void publishesATopicWithPictureAndVoiceFromTheShowPage() throws Exception {
		NewTopic edit = publishFromShowPage();
		EditText text = edit.findViewById(R.id.editText_newtext_newtopic);
		// The editor starts with the 热辣评论 tag, and the typed text is appended after it.
		assertEquals("【热辣评论】", text.getText().toString());
		text.append("今晚真好看");

		takePhoto(edit);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.FrameLayout_pic_newtopic).getVisibility());
		// The picture is uploaded as soon as it is taken, which shows as the success toast.
		AppRun.until(() -> "发送成功".equals(toast()));

		edit.findViewById(R.id.ImageView_addvoice_newtopic).performClick();
		recordVoice(edit, R.id.Button_voice_newtopic);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.FrameLayout_voice_newtopic).getVisibility());
		assertEquals("1", ((TextView) edit.findViewById(R.id.textView_voicetime_newtopic)).getText().toString());
		// Reset so the picture's toast does not satisfy the wait for the voice clip's upload.
		ShadowToast.reset();
		AppRun.until(() -> "发送成功".equals(toast()));
		// the clip plays back
		edit.findViewById(R.id.LinearLayout_newvoice_newtopic).performClick();
		assertTrue(Func.myVoice != null);
		AppRun.run(1500);

		ShadowToast.reset();
		edit.findViewById(R.id.textView_confirm_home2).performClick();
		// Sending asks about smart recommend first; confirming it publishes and returns to show 1.
		confirmDialog("智能推荐");
		AppRun.until(() -> "发送成功".equals(toast()));
		Intent back = AppRun.nextStarted();
		assertEquals(Item.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("showid", 0));
		assertTrue(edit.isFinishing());

		int id = lastId("topic");
		assertEquals("【热辣评论】今晚真好看", TestServer.text("SELECT text FROM topic WHERE id = ?", id));
		// One server row holds all the parts: my post, an opening post on show 1 of type 26, a
		// one-second voice and both picture paths under upload.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM topic WHERE id = ? AND idpub = ? AND idshow = 1 AND initial = 1 AND typetopic = 26"
				+ " AND voicelength = 1 AND voicepath LIKE 'upload/voice/%' AND pic LIKE 'upload/pic/%' AND picbig LIKE 'upload/pic/%'",
				id, me));
	}

	// ---- job 4: sharing and smart recommend ----

	/** What the app hands the weibo and QQ SDK stand-ins, one line per call. */
	static final List<String> sdkCalls = Collections.synchronizedList(new ArrayList<String>());

	// Notes each Sina comment with the post id, then runs the real create through the reflector so
	// the request still goes out.
	@Implements(value = CommentsAPI.class, isInAndroidSdk = false)
	public static class ShadowCommentsAPI {
		@RealObject
		CommentsAPI real;

		@Implementation
		protected void create(String comment, long id, boolean commentOri, RequestListener listener) {
			sdkCalls.add("sina comment " + id + ": " + comment);
			reflector(CommentsReflector.class, real).create(comment, id, commentOri, listener);
		}
	}

	// @Direct calls reach the real method past the shadow, so forwarding from the shadow does not
	// call itself again.
	@ForType(CommentsAPI.class)
	interface CommentsReflector {
		@Direct
		void create(String comment, long id, boolean commentOri, RequestListener listener);
	}

	@Implements(value = StatusesAPI.class, isInAndroidSdk = false)
	public static class ShadowStatusesAPI {
		@RealObject
		StatusesAPI real;

		@Implementation
		protected void update(String content, String lat, String lon, RequestListener listener) {
			sdkCalls.add("sina status: " + content);
			reflector(StatusesReflector.class, real).update(content, lat, lon, listener);
		}
	}

	@ForType(StatusesAPI.class)
	interface StatusesReflector {
		@Direct
		void update(String content, String lat, String lon, RequestListener listener);
	}

	// Only notes the call: there is no RealObject and no forward, so the real addWeibo never runs.
	@Implements(value = com.tencent.weibo.sdk.android.api.WeiboAPI.class, isInAndroidSdk = false)
	public static class ShadowQQWeiboAPI {
		@Implementation
		protected void addWeibo(Context context, String content, String format, double longitude, double latitude, int syncflag,
				int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
			sdkCalls.add("qq weibo: " + content);
		}
	}

	@Implements(value = Tencent.class, isInAndroidSdk = false)
	public static class ShadowTencent {
		@RealObject
		Tencent real;

		@Implementation
		protected void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
			// Only share/add_share requests are noted, with the summary; every request is
			// forwarded to the real method.
			if (graphPath.equals("share/add_share"))
				sdkCalls.add("qzone: " + params.getString("summary"));
			reflector(TencentReflector.class, real).requestAsync(graphPath, params, httpMethod, listener, state);
		}
	}

	@ForType(Tencent.class)
	interface TencentReflector {
		@Direct
		void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state);
	}

	// signed in to Sina, Tencent weibo and QQ (tokens as their sign-ins leave them)
	private static void signedInEverywhere() {
		// Sets the tokens as the sign-ins leave them, so the app shares without starting a
		// sign-in.
		WeiboVar.sinaAccessToken = "sina-token";
		WeiboVar.sinaExpiresIn = "3600";
		WeiboVar.qqAccessToken = "qqweibo-token";
		WeiboVar.qqExpiresIn = "3600";
		WeiboVar.tencentAccessToken = "qq-token";
		WeiboVar.tencentExpiresIn = "3600";
		LoginTencent.mTencent.setOpenId("qq-openid-1");
		LoginTencent.mTencent.setAccessToken("qq-token", "3600");
		// nothing leaves the machine
		WeiboVar.QQWEIBO_REPLY_URL = TestServer.base() + "t/reply";
		WeiboVar.QQWEIBO_COMMENT_URL = TestServer.base() + "t/comment";
	}

	private static SharedPreferences homePrefs() {
		return AppRun.app().getSharedPreferences("ui.Home", 0);
	}

	private static void send(NewTopic edit) {
		// Reset so that only a toast from this send ends the wait.
		ShadowToast.reset();
		edit.findViewById(R.id.textView_confirm_home2).performClick();
		// The smart recommend dialog is confirmed only when one is showing.
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			confirmDialog("智能推荐");
		AppRun.until(() -> "发送成功".equals(toast()));
	}

	@Test
	public void sharesWhereToggledAndCommentsOnRecommendedPosts() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		// li's post carries a Sina id, which makes it one the app can comment on.
		topic(li, "li", "好剧", AppRun.now() - 100, "idsina", "3611111111");
		signedInEverywhere();
		// Sharing to Sina starts off, so its icon is the black one until the click turns it on.
		homePrefs().edit().putString("share_sina", "0").commit();

		NewTopic edit = publishFromShowPage();
		ImageView sina = edit.findViewById(R.id.ImageView_sharesina_newtopic);
		assertEquals(R.drawable.sina_black, shadowOf(sina.getDrawable()).getCreatedFromResId());
		sina.performClick();
		assertEquals(R.drawable.sina, shadowOf(sina.getDrawable()).getCreatedFromResId());
		assertEquals("1", homePrefs().getString("share_sina", null));
		edit.findViewById(R.id.ImageView_shareqq_newtopic).performClick();
		// After its one click the Tencent Weibo toggle reads "0", so no Tencent Weibo share is
		// expected.
		assertEquals("0", homePrefs().getString("share_qqweibo", null));

		((EditText) edit.findViewById(R.id.editText_newtext_newtopic)).append("好看");
		send(edit);
		// Three calls: a Sina status and a Qzone share of the topic, and a Sina comment on li's
		// post.
		AppRun.until(() -> sdkCalls.size() == 3);
		assertTrue(sdkCalls.contains("sina status: 【热辣评论】好看 来自App侃电视"));
		assertTrue(sdkCalls.contains("qzone: 【热辣评论】好看"));
		assertTrue(sdkCalls.contains("sina comment 3611111111: 【热辣评论】好看 来自App侃电视http://app-share.example"));
	}

	// ---- job 5: private mail ----

	// a voice clip on the server, as another client uploads it; answers its path
	private static String uploadVoice() throws Exception {
		// A small temporary file with an AMR header is uploaded as a voice; the answer is split
		// once on ">>" and the part after it is the path.
		Path clip = Files.createTempFile("clip", ".3gp");
		Files.write(clip, "#!AMR\n".getBytes("UTF-8"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "voice");
		params.put("mytoken", "");
		return new NetUtil().doPost(TestServer.base() + "UploadFile.php", params, clip.toFile()).split(">>", 2)[1];
	}

	// the conversation with the one sender in the inbox of the 动态 tab, opened from there
	private SendMail openConversation() {
		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		Func.mySubLayout.findViewById(R.id.LinearLayout_3_sub).performClick();
		// One item and more than one child view, since child 0 is not the sender's row.
		AppRun.until(() -> items(list(home)).size() == 1 && list(home).getChildCount() > 1);
		// the inbox's loads have stored all they fetched
		AppRun.settle();
		// Child 1 is the sender's row; tapping its text opens the conversation.
		list(home).getChildAt(1).findViewById(R.id.textView_text_msg).performClick();
		return (SendMail) AppRun.launch(AppRun.nextStarted());
	}

	@Test
	public void mailConversationIsReadAnsweredByTextAndVoiceAndReported() throws Exception {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		int first = mail(li, me, "第一封", t);
		mail(me, li, "我的回信", t + 10);
		int second = mail(li, me, "听听这个", t + 20, "voicelength", "1", "voicepath", uploadVoice());

		SendMail talk = openConversation();
		ListView rows = list(talk);
		// The conversation lists mail oldest first, mine in between.
		AppRun.until(() -> items(rows).equals(List.of("第一封", "我的回信", "听听这个")));
		assertEquals("与s" + li + "的私信", ((TextView) talk.findViewById(R.id.textView_title_home2)).getText().toString());
		// Opening the conversation marks my received mail as read in the local table.
		AppRun.until(() -> AppRun.local("select count(*) from mail where idrec=? and checked=0", me) == 0);

		// a received voice mail plays once fetched
		View voiceRow = waitRow(talk, "听听这个");
		voiceRow.findViewById(R.id.LinearLayout_voice_msg_rec).performClick();
		AppRun.until(() -> Func.myVoice != null);
		AppRun.until(() -> Func.myVoice == null);
		// played to its end, it plays again at the next tap
		waitRow(talk, "听听这个").findViewById(R.id.LinearLayout_voice_msg_rec).performClick();
		AppRun.until(() -> Func.myVoice != null);
		AppRun.run(1200);

		// text goes out at once and is kept by the server
		((EditText) talk.findViewById(R.id.editText_detailmsg_sendmsg)).setText("收到");
		talk.findViewById(R.id.Button_send_sendmsg).performClick();
		// The text is in the list at once, before the server confirms it.
		assertEquals("收到", items(rows).get(3));
		AppRun.until(() -> TestServer.count("SELECT COUNT(*) FROM mail WHERE idsend = ? AND idrec = ? AND text = '收到'", me, li) == 1);

		// so does a voice clip
		talk.findViewById(R.id.imageButton_type_sendmsg).performClick();
		// The type button switches to voice mode: the record button shows and the send button
		// goes.
		assertEquals(View.VISIBLE, talk.findViewById(R.id.Button_voice_sendmsg).getVisibility());
		assertEquals(View.GONE, talk.findViewById(R.id.Button_send_sendmsg).getVisibility());
		recordVoice(talk, R.id.Button_voice_sendmsg);
		AppRun.until(() -> TestServer.count("SELECT COUNT(*) FROM mail WHERE idsend = ? AND voicelength = 1 AND voicepath LIKE 'upload/voice/%'",
				me) == 1);
		// Five items: the three mails, the text and the voice clip.
		assertEquals(5, items(rows).size());
		// back in text mode, an empty box sends nothing, not the clip once more
		talk.findViewById(R.id.imageButton_type_sendmsg).performClick();
		ShadowToast.reset();
		talk.findViewById(R.id.Button_send_sendmsg).performClick();
		// An empty box in text mode is refused with a toast, and no row is added.
		assertEquals("请正确输入内容", toast());
		assertEquals(5, items(rows).size());

		// a long press on a received mail reports that mail
		waitRow(talk, "听听这个").findViewById(R.id.LinearLayout_rec_msgrecsend).performLongClick();
		confirmDialog("举报");
		AppRun.until(() -> "操作成功".equals(toast()));
		// Type 1 marks a mail report; the row names the voice mail, li and me.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM report WHERE type = 1 AND idtarget = ? AND idtargetuser = ? AND iduser = ?",
				second, li, me));
		// and so does a long press the list itself takes
		View firstRow = waitRow(talk, "第一封");
		int pos = rows.getPositionForView(firstRow);
		// Calls the list's own long-click listener with the row's position and id, as a long press
		// the list takes would.
		rows.getOnItemLongClickListener().onItemLongClick(rows, firstRow, pos, rows.getItemIdAtPosition(pos));
		confirmDialog("举报");
		AppRun.until(() -> TestServer.count("SELECT COUNT(*) FROM report WHERE type = 1 AND idtarget = ?", first) == 1);
		talk.finish();
	}

	// ---- rules the jobs rest on ----

	// brings a row of the list into view and lets it lay out
	private static void scrollTo(ListView list, int position) {
		// Brings the position into view; the 150 ms let the list lay out its rows.
		list.setSelection(position);
		AppRun.run(150);
	}

	// scrolls down row by row to position, as a finger does, so rows that leave hand their
	// views to the rows that come
	private static void scrollDown(ListView list, int position) {
		// Steps through every position from 0, so rows that leave hand their views to the rows
		// that come, as a real scroll would.
		for (int p = 0; p <= position; p++)
			scrollTo(list, p);
	}

	@Test
	public void followedUsersTabOpensAnOpeningPostsOwnThreadAndKeepsQuotesOnScrolledRows() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		// Makes me follow li on the server.
		assertEquals("success", TestServer.post("OperFans.php", "action", "insert", "type", "40", "ididol", "" + li, "nameidol", "li", "idfans",
				"" + me, "namefans", "ming", "time", "" + AppRun.now(), "status", "0"));
		int t = AppRun.now() - 3600;
		int mine = topic(me, "ming", "我的帖子", t);
		reply(mine, mine, me, "ming", "我的帖子", li, "li", "李回我", t + 10);
		int newest = 0;
		for (int i = 1; i <= 6; i++)
			newest = topic(li, "li", "李的第" + i + "帖", t + 100 * i);
		// the app starts again (a new process) and takes the follow
		Func.bUpdateUser = false;
		home = (Home) AppRun.launch(new Intent(AppRun.app(), Home.class));
		// The relaunched app has stored the follow locally.
		AppRun.until(() -> AppRun.local("select count(*) from fans where idfans=?", me) == 1);
		home.findViewById(R.id.RelativeLayout_dynamic_home).performClick();
		waitRow(home, "李回我");
		loaded();

		// the followed users' topics, newest first: the reply comes last
		Func.mySubLayout.findViewById(R.id.LinearLayout_1_sub).performClick();
		ListView topics = list(home);
		// the server's topics come in behind the list; a pull shows them
		AppRun.until(() -> AppRun.local("select count(*) from topic where idpub=?", li) == 7);
		loaded();
		drag(topics, 100, 5, 100, 600);
		AppRun.until(() -> items(topics).size() == 7);
		// The reply is the oldest, so it is the last of the seven.
		assertEquals("李回我", items(topics).get(6));
		scrollDown(topics, 7);
		View replyRow = waitRow(home, "李回我");
		// Reached by scrolling, the reply row still shows its quote section.
		assertEquals(View.VISIBLE, replyRow.findViewById(R.id.LinearLayout_reply_topic2).getVisibility());

		scrollTo(topics, 0);
		tapRow(topics, waitRow(home, "李的第6帖"));
		// Tapping the newest post opens the thread of that post's own id.
		assertEquals(newest, AppRun.nextStarted().getIntExtra("id", 0));
	}

	@Test
	public void threadRowsScrolledIntoViewKeepTheirQuoteAndTitle() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int t = AppRun.now() - 3600;
		int root = topic(me, "ming", "我的帖子", t, "titlepub", "评论家");
		int first = reply(root, root, me, "ming", "我的帖子", li, "li", "第一条", t + 10);
		reply(root, first, li, "li", "第一条", me, "ming", "回第一条", t + 20);
		for (int i = 1; i <= 6; i++)
			reply(root, root, me, "ming", "我的帖子", li, "li", "直接回" + i, t + 100 * i);
		visitShow("我的帖子");
		Topic thread = openThreadFromDynamic("直接回6");
		ListView rows = list(thread);
		AppRun.until(() -> items(rows).size() == 9);

		// an old reply answers a reply, so it quotes it
		scrollDown(rows, 9);
		View quoting = waitRow(thread, "回第一条");
		assertEquals("第一条", ((TextView) quoting.findViewById(R.id.TextView_replytext_topic2)).getText().toString());
		assertEquals(View.VISIBLE, quoting.findViewById(R.id.LinearLayout_reply_topic2).getVisibility());
		// the opening post shows its author's title
		scrollTo(rows, 0);
		View opening = waitRow(thread, "我的帖子");
		assertEquals(View.VISIBLE, opening.findViewById(R.id.textView_title_topic2).getVisibility());
	}

	// a stand-in for Tencent weibo's comment api on the loopback: notes each comment in sdkCalls
	private static HttpServer qqWeiboApi() throws Exception {
		// Port 0 picks a free loopback port; the handler parses the URL-encoded form, notes reid
		// and content in sdkCalls and answers a JSON body with errcode 0.
		HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		api.createContext("/", ex -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
			}
			sdkCalls.add("qq comment " + form.get("reid") + ": " + form.get("content"));
			byte[] ok = "{\"errcode\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		api.start();
		// The context "/" takes every path, so this URL reaches the handler; it overrides the
		// comment URL for the app.
		WeiboVar.QQWEIBO_COMMENT_URL = "http://127.0.0.1:" + api.getAddress().getPort() + "/api/t/comment";
		return api;
	}

	@Test
	public void autoCommentFollowsSmartRecommendAndCarriesTheTopicsText() throws Exception {
		int li = AppRun.account("li@example.com", "pw", false).id;
		topic(li, "li", "好剧", AppRun.now() - 100, "idsina", "3611111111");
		topic(li, "li", "也好", AppRun.now() - 50, "idqqweibo", "qq-post-1");
		// signed in to both weibos, sharing off
		WeiboVar.sinaAccessToken = "sina-token";
		WeiboVar.sinaExpiresIn = "3600";
		WeiboVar.qqAccessToken = "qqweibo-token";
		WeiboVar.qqExpiresIn = "3600";
		HttpServer api = qqWeiboApi();
		// Both shares off, and map_comment "0" turns the automatic comment off.
		homePrefs().edit().putString("share_sina", "0").putString("share_qqweibo", "0").putString("map_comment", "0").commit();
		try {
			NewTopic edit = publishFromShowPage();
			((EditText) edit.findViewById(R.id.editText_newtext_newtopic)).append("一般");
			send(edit);
			AppRun.run(500);
			// Nothing is noted for the first topic, since comments are off.
			assertEquals(List.of(), sdkCalls);

			homePrefs().edit().putString("map_comment", "1").commit();
			edit = publishFromShowPage();
			((EditText) edit.findViewById(R.id.editText_newtext_newtopic)).append("好看");
			send(edit);
			// With map_comment "1", both recommended posts get a comment carrying the topic's
			// text.
			AppRun.until(() -> sdkCalls.size() == 2);
			assertTrue(sdkCalls.contains("sina comment 3611111111: 【热辣评论】好看 来自App侃电视http://app-share.example"));
			assertTrue(sdkCalls.contains("qq comment qq-post-1: 【热辣评论】好看 来自App侃电视http://app-share.example"));
		} finally {
			// The comment server is stopped in finally, so a failing test does not leave it
			// running.
			api.stop(0);
		}
	}

	@Test
	public void emptyTopicsAndMailsAreRefused() {
		NewTopic edit = publishFromShowPage();
		((EditText) edit.findViewById(R.id.editText_newtext_newtopic)).setText("");
		// a picture chooser left without a picture adds none
		edit.findViewById(R.id.ImageView_addpic_newtopic).performClick();
		// The chooser's first item is the gallery; cancelling it leaves the topic without a
		// picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		edit.findViewById(R.id.textView_confirm_home2).performClick();
		confirmDialog("智能推荐");
		// With no text and no picture, sending is refused with a toast.
		assertEquals("请正确输入内容", toast());
		edit.finish();

		int li = AppRun.account("li@example.com", "pw", false).id;
		mail(li, me, "在吗", AppRun.now() - 60);
		SendMail talk = openConversation();
		AppRun.until(() -> items(list(talk)).size() == 1);
		ShadowToast.reset();
		talk.findViewById(R.id.Button_send_sendmsg).performClick();
		assertEquals("请正确输入内容", toast());
		assertEquals(1, items(list(talk)).size());
		// so is the mail of an account locked by reports, and the sender is told
		TestServer.update("INSERT INTO report (type, idtarget, idtargetuser, iduser) SELECT 1, X, ?, ? FROM SYSTEM_RANGE(1, 101)", me, li);
		((EditText) talk.findViewById(R.id.editText_detailmsg_sendmsg)).setText("在吗");
		talk.findViewById(R.id.Button_send_sendmsg).performClick();
		AppRun.until(() -> "账号被锁定，请点击更多并反馈".equals(toast()));
		talk.finish();
		AppRun.run(500);
		// Neither a topic nor a mail from me reached the server.
		assertEquals(0, TestServer.count("SELECT COUNT(*) FROM topic WHERE idpub = ?", me) + TestServer.count("SELECT COUNT(*) FROM mail WHERE idsend = ?", me));
	}

	/** The gallery: one picture, whose file is at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before a pick; every query returns it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A one-row cursor with only the DATA column, whatever the query asks for.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void pickFromGallery(NewTopic edit) {
		edit.findViewById(R.id.ImageView_addpic_newtopic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The result's URI uses the test.gallery authority, so the app's query reaches the Gallery
		// provider the test registers.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
	}

	@Test
	public void replyWithAGalleryPictureGoesBackToTheThread() throws Exception {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		int root = topic(li, "li", "开场白", t);
		reply(root, root, li, "li", "开场白", me, "ming", "我的看法", t + 10);
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		Path picture = Files.createTempFile("gallery", ".jpg");
		Files.copy(PICTURE, picture, StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.toString();
		// the smart recommend note was seen before
		homePrefs().edit().putString("map_comment_hint", "1").commit();
		visitShow("开场白");

		Topic thread = openThreadFromDynamic("我的看法");
		waitRow(thread, "开场白");
		thread.findViewById(R.id.textView_confirm_home2).performClick();
		NewTopic edit = (NewTopic) AppRun.launch(AppRun.nextStarted());
		// The reply editor shows the quoted opening post and its author.
		assertEquals("回复话题", ((TextView) edit.findViewById(R.id.textView_title_home2)).getText().toString());
		AppRun.until(() -> "开场白".equals(((TextView) edit.findViewById(R.id.EditText_replytext_newtopic)).getText().toString()));
		assertEquals("li", ((TextView) edit.findViewById(R.id.textView_replyauthor_newtopic)).getText().toString());

		// a picture picked, taken away, and another picked
		pickFromGallery(edit);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.FrameLayout_pic_newtopic).getVisibility());
		AppRun.until(() -> "发送成功".equals(toast()));
		// The delete button hides the picture frame; a second pick uploads again.
		edit.findViewById(R.id.imageview_delpic_newtopic).performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.FrameLayout_pic_newtopic).getVisibility());
		ShadowToast.reset();
		pickFromGallery(edit);
		AppRun.until(() -> "发送成功".equals(toast()));

		((EditText) edit.findViewById(R.id.editText_newtext_newtopic)).setText("同意");
		ShadowAlertDialog.reset();
		send(edit);
		// No dialog, because the smart recommend note was marked as seen.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		Intent back = AppRun.nextStarted();
		assertEquals(Topic.class.getName(), back.getComponent().getClassName());
		assertEquals(root, back.getIntExtra("id", 0));
		int id = lastId("topic");
		assertEquals("同意", TestServer.text("SELECT text FROM topic WHERE id = ?", id));
		// My reply to the opening post is stored with the quote fields, a picture and no voice.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM topic WHERE id = ? AND idpub = ? AND initial = 0 AND idtopic = ? AND idreplytopic = ?"
				+ " AND idreplyuser = ? AND replytext = '开场白' AND pic LIKE 'upload/pic/%' AND voicelength = 0", id, me, root, root, li));
	}

	@Test
	public void mailConversationPollsForNewMailAndShowsOlderMailAtTheTop() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int t = AppRun.now() - 3600;
		for (int i = 0; i < 5; i++)
			mail(li, me, "旧" + i, t + i);
		SendMail talk = openConversation();
		ListView rows = list(talk);
		AppRun.until(() -> items(rows).size() == 5);

		// forty more come in while the conversation is open
		for (int i = 0; i < 40; i++)
			mail(li, me, "新" + i, t + 100 + i);
		// Nine seconds give the conversation's poll time to run; the list then shows forty mails,
		// ending with the newest.
		AppRun.run(9000);
		AppRun.until(() -> items(rows).size() == 40);
		assertEquals("新39", items(rows).get(39));

		scrollTo(rows, 0);
		// A footer tap adds the older five, so the list holds all 45, oldest first.
		talk.findViewById(R.id.list_footview).performClick();
		AppRun.until(() -> items(rows).size() == 45);
		assertEquals("旧0", items(rows).get(0));
		assertEquals("新39", items(rows).get(44));
		talk.finish();
	}

	@Test
	public void olderMailComesWhenTheDeviceHoldsOnlyTheNewestForty() {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int t = AppRun.now() - 3600;
		// the device fetches the newest 40 only
		for (int i = 46; i >= 0; i--)
			mail(li, me, "信" + i, t + i);
		SendMail talk = openConversation();
		ListView rows = list(talk);
		AppRun.until(() -> items(rows).size() == 40);

		// the first tap finds no older page on the device and fetches it; the next shows it
		scrollTo(rows, 0);
		talk.findViewById(R.id.list_footview).performClick();
		// The first tap stores the older mails locally; the second shows them.
		AppRun.until(() -> AppRun.local("select count(*) from mail where idsend=? and idrec=?", li, me) == 47);
		talk.findViewById(R.id.list_footview).performClick();
		AppRun.until(() -> items(rows).size() == 47);
		assertEquals("信0", items(rows).get(0));
		talk.finish();
	}

	// a picture on the server, as another client uploads it; answers its big and small paths
	private static String[] uploadPicture() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "image");
		params.put("mytoken", "");
		String ret = new NetUtil().doPost(TestServer.base() + "UploadFile.php", params, PICTURE.toFile());
		// The answer is split on ">>" into at most three parts; callers use [1] as the big picture
		// and [2] as the small one.
		return ret.split(">>", 3);
	}

	@Test
	public void threadPlaysVoiceShowsPicturesAndTakesNewRepliesOnAPull() throws Exception {
		int li = AppRun.account("li@example.com", "pw", false).id;
		int wang = AppRun.account("wang@example.com", "pw", false).id;
		int t = AppRun.now() - 600;
		int root = topic(li, "li", "开场白", t);
		String[] pic = uploadPicture();
		reply(root, root, li, "li", "开场白", me, "ming", "我的看法", t + 10, "voicelength", "1", "voicepath", uploadVoice(), "pic", pic[2],
				"picbig", pic[1]);
		visitShow("开场白");
		Topic thread = openThreadFromDynamic("我的看法");
		View mine = waitRow(thread, "我的看法");

		mine.findViewById(R.id.LinearLayout_voice_topic2).performClick();
		AppRun.until(() -> Func.myVoice != null);
		mine.findViewById(R.id.ImageView_pic1_topic2).performClick();
		View big = thread.findViewById(R.id.imageView_winpic_home2);
		assertEquals(View.VISIBLE, big.getVisibility());
		AppRun.until(() -> ((ImageView) big).getDrawable() != null);
		// With the big picture shown, the back key hides it and leaves the thread open.
		thread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, big.getVisibility());
		assertTrue(!thread.isFinishing());

		reply(root, root, li, "li", "开场白", wang, "wang", "王也来了", AppRun.now());
		// A pull fetches the reply posted after the thread opened.
		drag(list(thread), 100, 5, 100, 600);
		waitRow(thread, "王也来了");
		thread.finish();
	}
}
