/*
 * Drives the Home screen under Robolectric against the test server to check its topic lists, row
 * actions, tab and swipe navigation, QR scanning, the periodic check for new content and the
 * background polling service. Each test first seeds the server the way other clients would,
 * through helpers that post the same fields the app's own screens send (follow, topic, reply,
 * mail, upload). It then starts Home and acts on it through view clicks and synthesized touch
 * events. State shared across a test lives in Func's static flags, which setUp clears through
 * AppRun.reset, and in the players list that a ShadowMediaPlayer create listener fills. Most
 * actions end with settle so that posted work and loads finish before the assertions run.
 */
package com.teldenex.ui;

import static com.teldenex.AppRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldenex.AppRun;
import com.teldenex.R;
import com.teldenex.TestServer;
import com.teldenex.data.Const;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;
import com.teldenex.func.NetUtil;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;
import com.teldenex.func.ServiceDynamic;
import com.teldenex.func.TouchImageView;
import com.teldenex.qrcode.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 7: Home's topic lists, row actions, tabs and swipes, QR scan, the periodic check and the
 * background service, run in the app against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Show names indexed by show id; index 0 is empty so ids 1 to 4 map straight in. follow and
	 * topicFields read SHOWS[show], so a show id above 4 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] SHOWS = { "", "山城往事", "周末大家唱", "晚间新闻", "乡村医生" };

	/**
	 * hong is created in setUp as the author of seeded content; me is only set by the tests that
	 * seed for the signed-in account, while the others sign in through AppRun.login.
	 */
	private InfoUser me, hong;
	/**
	 * JUnit makes a new instance per test method, so this list starts empty in every test;
	 * hintPlayed scans it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		AppRun.reset();
		// Records every MediaPlayer shadow created from here on, including the one that plays the
		// hint sound, so a test can later ask whether it was started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		hong = AppRun.account("hong@example.com", "secret", false);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void concernListRefreshesLoadsOlderRowsAtTheFooterAndPullsNewerOnes() {
		// 45 topics timed from now-1000 up to now-956, so 话题44 is the newest and 话题0 the oldest.
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		int now = AppRun.now();
		for (int i = 0; i < 45; i++)
			topic(hong, 1, "话题" + i, now - 1000 + i);
		Home home = start();

		// a tap on the shown sub-tab reloads it: a page of 40, newest first
		tab(home, R.id.LinearLayout_1_sub);
		// A page holds 40 rows, newest first: 话题44 down to 话题5, leaving 话题4 to 话题0 for the footer.
		assertEquals(40, rows(home).size());
		assertEquals("话题44", rows(home).get(0).text);
		assertEquals("话题5", rows(home).get(39).text);

		// the first page past the local rows is empty, so the older rows are fetched into the
		// local store; the next tap shows them
		footer(home);
		// The first footer tap still shows 40 rows; only the second tap adds the five older ones,
		// with the oldest at the bottom.
		assertEquals(40, rows(home).size());
		footer(home);
		assertEquals(45, rows(home).size());
		assertEquals("话题0", rows(home).get(44).text);

		// Timed at now, newer than every seeded row, so a pull must put it on top.
		topic(hong, 1, "话题45", now);
		pull(home);
		assertEquals("话题45", rows(home).get(0).text);
	}

	@Test
	public void rowOpensItsTopicAuthorShowAndReply() {
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		topic(hong, 1, "老街的新邻居真有意思", AppRun.now());
		Home home = start();
		pull(home);
		InfoTopic t = rows(home).get(0);

		// Each part of the row starts its own activity; nextStarted is read after each click, so
		// the intents are checked in the order they were started.
		row(home, 0).findViewById(R.id.textView_text_topic).performClick();
		Intent topic = AppRun.nextStarted();
		assertEquals(Topic.class.getName(), topic.getComponent().getClassName());
		assertEquals(t.id, topic.getIntExtra("id", 0));
		// Launching the intent and waiting for the text proves the id in it resolves to the stored
		// topic.
		Activity page = AppRun.launch(topic);
		AppRun.until(() -> AppRun.texts(page).contains("老街的新邻居真有意思"));

		row(home, 0).findViewById(R.id.textView_name_topic).performClick();
		Intent user = AppRun.nextStarted();
		assertEquals(UserPage.class.getName(), user.getComponent().getClassName());
		assertEquals(hong.id, user.getIntExtra("id", 0));

		row(home, 0).findViewById(R.id.textView_show_topic).performClick();
		Intent item = AppRun.nextStarted();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals(1, item.getIntExtra("showid", 0));

		row(home, 0).findViewById(R.id.LinearLayout_reply_topic).performClick();
		Intent reply = AppRun.nextStarted();
		assertEquals(NewTopic.class.getName(), reply.getComponent().getClassName());
		// The row is an opening post, so both firsttopicid and topicid carry the row's own id.
		assertEquals(16, reply.getIntExtra("type", 0));
		assertEquals(1, reply.getIntExtra("idshow", 0));
		assertEquals(t.id, reply.getIntExtra("firsttopicid", 0));
		assertEquals(t.id, reply.getIntExtra("topicid", 0));
	}

	@Test
	public void rowPlaysItsVoiceWithAnimatedIconUntilItsLength() {
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		// upload answers the server reply split on ">>"; element 1 is the stored path used as
		// voicepath.
		String voice = upload("voice", new File("src/main/res/raw/pv.wav"))[1];
		topic(hong, 1, "听我说", AppRun.now(), "voicelength", "1", "voicepath", voice);
		Home home = start();
		pull(home);
		// The voice area is shown only because the topic has a voice path and length.
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.LinearLayout_voice_topic).getVisibility());

		row(home, 0).findViewById(R.id.LinearLayout_voice_topic).performClick();
		AppRun.until(() -> Func.myVoice != null);
		long started = System.currentTimeMillis();
		// The voice is expected as a local copy under Const.myVoiceDir, named after the part of
		// the path past its last slash.
		String file = Const.myVoiceDir + voice.substring(voice.lastIndexOf('/') + 1);
		assertTrue(new File(file).exists());
		assertEquals(DataSource.toDataSource(file), shadowOf(Func.myVoice.mMediaPlayer).getDataSource());
		// While it plays, the row's icon must come from one of the three volume drawables,
		// compared by the resource id it was created from.
		AppRun.until(() -> Arrays.asList(R.drawable.volume1, R.drawable.volume2, R.drawable.volume3).contains(
				shadowOf(((ImageView) row(home, 0).findViewById(R.id.imageView_voice_topic)).getDrawable()).getCreatedFromResId()));

		// Func.myVoice returns to null when playback ends; with voicelength "1", at least 800 ms
		// must pass, which leaves slack under a full second.
		AppRun.until(() -> Func.myVoice == null);
		assertTrue(System.currentTimeMillis() - started >= 800);
	}

	@Test
	public void rowPictureEnlargesZoomsAndClosesByTapOrBack() {
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		// For images, element 1 of the upload reply is the big picture and element 2 the small
		// one.
		String[] pic = upload("image", new File("src/main/res/drawable/default_img.png"));
		topic(hong, 1, "看图", AppRun.now(), "pic", pic[2], "picbig", pic[1]);
		Home home = start();
		pull(home);
		TouchImageView big = (TouchImageView) home.findViewById(R.id.imageView_winpic_home);

		enlarge(home);
		// The scale after fitting is the baseline; the pinch grows the finger span tenfold, from
		// 200 to 2000, yet the ratio asserted is 3, so the zoom is expected to stop at three times
		// the fitted scale.
		float fitted = scale(big);
		pinch(big, 200, 2000);
		assertEquals(3f, scale(big) / fitted, 0.01f);
		// no tab swipe while the picture is shown
		fling(home, 300, 60);
		assertEquals(1, Func.curTab);
		tap(big);
		assertEquals(View.INVISIBLE, big.getVisibility());
		assertFalse(Func.myWinPicDisp);

		enlarge(home);
		// Back down and up while the picture is shown must close the picture and must not finish
		// Home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, big.getVisibility());
		assertFalse(home.isFinishing());
	}

	@Test
	public void tabsAndSwipesSwitchPagesAndASwipeClosesOtherScreens() {
		Home home = AppRun.login("ming@example.com", "secret");
		settle();
		// Each bottom tab sets Func.curTab to its own value: 13, 5, 8 and 1, and the second
		// sub-tab sets 2.
		tab(home, R.id.RelativeLayout_dynamic_home);
		assertEquals(13, Func.curTab);
		assertTrue(AppRun.texts(home).contains("私信"));
		tab(home, R.id.RelativeLayout_concern_home);
		assertEquals(5, Func.curTab);
		assertTrue(AppRun.texts(home).contains("电视台"));
		tab(home, R.id.RelativeLayout_my_home);
		assertEquals(8, Func.curTab);
		assertTrue(AppRun.texts(home).contains("ming"));
		tab(home, R.id.RelativeLayout_tv_home);
		assertEquals(1, Func.curTab);
		tab(home, R.id.LinearLayout_2_sub);
		assertEquals(2, Func.curTab);
		assertEquals(View.VISIBLE, home.findViewById(R.id.TextView_line2_sub).getVisibility());

		// right to left goes on in ChangeTab's order, left to right goes back
		fling(home, 300, 60);
		assertEquals(5, Func.curTab);
		fling(home, 60, 300);
		assertEquals(2, Func.curTab);

		home.findViewById(R.id.imageView_more_home).performClick();
		Activity more = AppRun.launch(AppRun.nextStarted());
		assertEquals(More.class, more.getClass());
		// On More, a left-to-right swipe finishes the screen.
		fling(more, 60, 300);
		assertTrue(more.isFinishing());
	}

	@Test
	public void scannedAppLinkOpensTheShow() {
		Home home = AppRun.login("ming@example.com", "secret");
		settle();
		// scan returns the scanner so the test can check that it finished after handing over its
		// result.
		CaptureActivity scanner = scan(home, "http://app.example/show.php?idshow=2");
		assertTrue(scanner.isFinishing());
		Intent item = AppRun.nextStarted();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals(2, item.getIntExtra("showid", 0));
		Activity show = AppRun.launch(item);
		AppRun.until(() -> AppRun.texts(show).contains("周末大家唱"));

		// the show id's digits count when more follows them
		scan(home, "http://app.example/show.php?idshow=3&from=qr");
		assertEquals(3, AppRun.nextStarted().getIntExtra("showid", 0));
	}

	@Test
	public void periodicCheckMarksNewFollowsTopicsRepliesAndMailWithASound() {
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		int now = AppRun.now();
		// Everything is timed before Home starts, from 50 down to 10 seconds ago, so all of it is
		// on the server when Home runs its first check.
		topic(hong, 1, "山城今晚大结局", now - 50);
		recommended(now - 40);
		int mine = topic(me, 3, "新闻说得对", now - 30);
		reply(hong, mine, me, "新闻说得对", "我也这么觉得", now - 20);
		mail(hong, me, "你好", now - 10);
		Home home = start();

		// Each flag has its marker in the header or sub-tab; the sound plays because this
		// account's setting was never turned off.
		assertTrue(Func.bNewFriendFans && Func.bNewTVRec && Func.bNewDynReply && Func.bNewDynMail);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageView_newfriend_home).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageView_newtv_home).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageView_newdyn_home).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageView_new2_sub).getVisibility());
		assertTrue(hintPlayed());
	}

	@Test
	public void leavingHomeStartsTheServiceThatNotifiesOfNewMail() {
		me = AppRun.account("ming@example.com", "secret", true);
		mail(hong, me, "早上好", AppRun.now() - 100);
		// Built through a controller rather than AppRun.launch so the test can later drive pause,
		// stop and destroy itself.
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, new Intent(AppRun.app(), Home.class)).setup();
		AppRun.until(() -> Func.bUpdateUser);
		settle();
		assertTrue(Func.bNewDynMail);
		// The flag is cleared by hand, so when it comes back it can only have been set by the
		// service's poll.
		Func.bNewDynMail = false;
		mail(hong, me, "晚上好", AppRun.now());

		// Leaving Home must start the polling service, with the user id and the voice hint setting
		// as extras.
		home.pause().stop().destroy();
		Intent service = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals("com.teldenex.func.ServiceDynamic", service.getAction());
		assertEquals(me.id, service.getIntExtra("map_user_id", 0));
		assertEquals(1, service.getIntExtra("map_voice_hint", 0));

		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service is started with the intent Home sent; startCommand passes flags 0 and start
		// id 1, and the test waits until exactly one notification is posted.
		ServiceController<ServiceDynamic> poll = Robolectric.buildService(ServiceDynamic.class, service).create().startCommand(0, 1);
		AppRun.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("侃电视", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("收到新消息，点击查看", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(Func.bNewDynMail);
		// The service is destroyed before the test ends.
		poll.destroy();
	}

	// ---------------------------------------------------------------- rules and branches

	// a reply brings its opening post up to its own time: the thread a row opens still shows it
	@Test
	public void rowsThreadShowsTheReplyThatBroughtItUp() {
		me = AppRun.account("ming@example.com", "secret", true);
		follow(me, 1);
		InfoUser wang = AppRun.account("wang@example.com", "pw", false);
		int root = topic(hong, 1, "开场白", AppRun.now() - 100);
		// The reply comes 50 seconds after the opening post and sets its reply count to 1.
		reply(wang, root, hong, "开场白", "王的回复", AppRun.now() - 50);
		Home home = start();
		pull(home);
		assertEquals(1, rows(home).get(0).reply);

		row(home, 0).findViewById(R.id.textView_text_topic).performClick();
		Activity page = AppRun.launch(AppRun.nextStarted());
		AppRun.until(() -> AppRun.texts(page).contains("王的回复"));
		assertTrue(AppRun.texts(page).contains("开场白"));
	}

	// 后台运行 turned off in More: leaving Home starts no service
	@Test
	public void leavingHomeWithBackgroundRunOffStartsNoService() {
		me = AppRun.account("ming@example.com", "secret", true);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, new Intent(AppRun.app(), Home.class)).setup();
		AppRun.until(() -> Func.bUpdateUser);
		// One click on the background-run row in More switches the setting off before Home is
		// left.
		home.get().findViewById(R.id.imageView_more_home).performClick();
		More more = (More) AppRun.launch(AppRun.nextStarted());
		more.findViewById(R.id.LinearLayout_bgrun_more).performClick();

		home.pause().stop().destroy();
		assertNull(shadowOf(AppRun.app()).getNextStartedService());
	}

	/**
	 * A user who follows a person but no show, at a later check (here the next start of the app,
	 * with the follow already in the local store): the check must still look for recommended
	 * topics, replies and mail; it used to read the closed fans cursor as topics and stop there.
	 * The sound stays off when the setting is off; opening 推荐 clears its marker and shows the
	 * local rows.
	 */
	@Test
	public void periodicCheckWithoutFollowedShowsStillChecksTheRest() {
		me = AppRun.account("ming@example.com", "secret", true);
		// Follows a user rather than a show, so the first start only sets the fans flag.
		follow(me, hong);
		start();
		assertTrue(Func.bNewFriendFans);

		// Writes the sound setting as "0" into Home's preference file so the next start reads the
		// sound as off.
		AppRun.app().getSharedPreferences("ui.Home", 0).edit().putString("map_voice_hint", "0").commit();
		int now = AppRun.now();
		recommended(now - 40);
		int mine = topic(me, 3, "新闻说得对", now - 30);
		reply(hong, mine, me, "新闻说得对", "我也这么觉得", now - 20);
		mail(hong, me, "你好", now - 10);
		// Clears the flags as a new process would, keeping the local store, so the follow is
		// already known at the next start.
		restart();
		Home home = start();

		assertTrue(Func.bNewTVRec && Func.bNewDynReply && Func.bNewDynMail);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageView_new2_sub).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageView_newdyn_home).getVisibility());
		assertFalse(hintPlayed());

		// Opening the second sub-tab must hide both its own marker and the header's tv marker, and
		// list the recommended topic first.
		tab(home, R.id.LinearLayout_2_sub);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ImageView_new2_sub).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.imageView_newtv_home).getVisibility());
		assertEquals("热门话题", rows(home).get(0).text);
	}

	@Test
	public void scannedLinksAndTextsAskBeforeOpening() throws Exception {
		Home home = AppRun.login("ming@example.com", "secret");
		settle();

		// A link outside the app opens a dialog showing it; the positive button starts ACTION_VIEW
		// with the link unchanged.
		scan(home, "https://example.org/page?x=1");
		AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("识别结果", shadowOf(link).getTitle().toString());
		assertEquals("https://example.org/page?x=1", shadowOf(link).getMessage().toString());
		assertEquals("查看", link.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/page?x=1", view.getDataString());

		scan(home, "山城往事 第3集");
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog must appear for plain text, with a search button instead of the view
		// button.
		assertNotSame(link, text);
		assertEquals("搜索", text.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The text goes into the search address URL-encoded as UTF-8, spaces included.
		assertEquals("http://www.google.com.hk/#hl=zh-CN&q=" + URLEncoder.encode("山城往事 第3集", "UTF-8"),
				AppRun.nextStarted().getDataString());

		// the app's own link without a show opens nothing
		scan(home, "http://app.example/about");
		// The latest dialog is still the text one and no activity was started, so the app's link
		// without idshow is dropped silently.
		assertSame(text, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- the app, driven

	// Home started for the account in the preferences; logs in and finishes its first loads
	private static Home start() {
		// Waits for Func.bUpdateUser before settling, so the account's sign-in and the first loads
		// are done by the time it returns.
		Home home = (Home) AppRun.launch(new Intent(AppRun.app(), Home.class));
		AppRun.until(() -> Func.bUpdateUser);
		settle();
		return home;
	}

	// the app's process starts again: what a new process starts from, the local store kept
	private static void restart() {
		// Only the static flags are cleared; the local store and the preferences carry over into
		// the next start.
		Func.bUpdateUser = false;
		Func.bNewFriendFans = Func.bNewTVConcern = Func.bNewTVRec = Func.bNewDynReply = Func.bNewDynMail = false;
	}

	private static void tab(Home home, int id) {
		home.findViewById(id).performClick();
		settle();
	}

	/**
	 * The topic list is looked for among the main layout's direct children; if none is a
	 * RTPullListView the test fails.
	 */
	private static RTPullListView list(Home home) {
		ViewGroup main = (ViewGroup) home.findViewById(R.id.LinearLayout_main_home);
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof RTPullListView)
				return (RTPullListView) main.getChildAt(i);
		throw new AssertionError("no topic list shown");
	}

	// the rows the list shows, top first
	private static List<InfoTopic> rows(Home home) {
		// The header-wrapping adapter is unwrapped so that header and footer views are not
		// counted; each item is cast to InfoTopic.
		ListAdapter a = list(home).getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<InfoTopic> rows = new ArrayList<InfoTopic>();
		for (int i = 0; i < a.getCount(); i++)
			rows.add((InfoTopic) a.getItem(i));
		return rows;
	}

	// the view of row i as the list lays it out (position 0 is the pull header)
	private static View row(Home home, int i) {
		ListView list = list(home);
		// The child index adds 1 for the pull header and subtracts the first visible position; a
		// row scrolled out of view fails the assertion.
		View v = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
		assertNotNull("row " + i + " not laid out", v);
		return v;
	}

	// drags the list down past its header and lets go
	private static void pull(Home home) {
		ListView list = list(home);
		// Touch mode comes first, or the folded pull header would be laid out away and the drag
		// could not reveal it.
		touchMode(list);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then ten moves of 100 px in 30 ms steps to y 1010, then up at 330 ms: far
		// past the header's height.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, 10 + i * 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, 1010, 0));
		settle();
	}

	/**
	 * A finger on the screen puts its window in touch mode, as the system's input stage does;
	 * events handed to views directly skip that stage. Out of touch mode a list keeps its first
	 * selectable row selected and lays out the folded pull header away.
	 */
	private static void touchMode(View v) {
		try {
			// getViewRootImpl and ensureTouchModeLocally are reached through reflection; if either
			// is not found the test fails with a RuntimeException.
			Object root = View.class.getMethod("getViewRootImpl").invoke(v);
			java.lang.reflect.Method m = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
			m.setAccessible(true);
			m.invoke(root, true);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		assertTrue(v.isInTouchMode());
	}

	private static void footer(Home home) {
		home.findViewById(R.id.list_footview).performClick();
		settle();
	}

	// a quick horizontal swipe across the screen
	private static void fling(Activity a, float x1, float x2) {
		// Down at x1, five moves in 10 ms steps, up at 60 ms, at a fixed y of 300; for 300 to 60
		// the moves go through 252, 204, 156, 108 and 60.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, 300, 0));
		settle();
	}

	/**
	 * A down and up at the same point, 50 ms apart, reads as a tap.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		settle();
	}

	// two fingers moving apart along x, from span to span
	private static void pinch(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Both fingers stay symmetric about x 200; at the end span of 2000 the left finger is at
		// -800, off the view.
		float c = 200;
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, c - from / 2));
		// The pointer index shift marks the second finger, index 1, as the one going down or up.
		v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - from / 2, c + from / 2));
		for (int i = 1; i <= 10; i++) {
			// The span grows in ten even steps of 180 for 200 to 2000: 380, 560 and so on up to
			// 2000.
			float span = from + (to - from) * i / 10;
			v.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2));
		}
		v.dispatchTouchEvent(touch(t, t + 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - to / 2, c + to / 2));
		v.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_UP, c - to / 2));
	}

	/**
	 * Builds one event with a finger per x, pointer ids 0 to n-1, all at y 200; a POINTER_UP event
	 * still lists both fingers, as the platform expects.
	 */
	private static MotionEvent touch(long down, long at, int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, at, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Element MSCALE_X of the image matrix is the horizontal scale the view draws at.
	 */
	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	// taps the first row's picture and waits for the big one
	private static void enlarge(Home home) {
		// Waits for the row's small picture to be shown before clicking it; afterwards the big
		// view must have a drawable and the progress bar must be hidden.
		AppRun.until(() -> row(home, 0).findViewById(R.id.ImageView_pic1_topic).getVisibility() == View.VISIBLE);
		row(home, 0).findViewById(R.id.ImageView_pic1_topic).performClick();
		settle();
		TouchImageView big = (TouchImageView) home.findViewById(R.id.imageView_winpic_home);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertNotNull(big.getDrawable());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar_winpic_home).getVisibility());
		assertTrue(Func.myWinPicDisp);
	}

	/**
	 * Taps the header's scan icon, opens the scanner it starts and shows its camera a QR code
	 * of the text; the scanner decodes the preview frame and hands the text to Home.
	 */
	private static CaptureActivity scan(Home home, String text) {
		home.findViewById(R.id.imageView_code_home).performClick();
		Intent it = AppRun.nextStarted();
		assertEquals(CaptureActivity.class.getName(), it.getComponent().getClassName());
		CaptureActivity scanner = (CaptureActivity) AppRun.launch(it);
		// The scanner's camera is read from its private field, and the frame is made to the size
		// the camera says it previews.
		Camera camera = (Camera) field(scanner, "myCamera");
		shadowOf(camera).invokePreviewCallback(frame(text, camera.getParameters().getPreviewSize()));
		settle();
		return scanner;
	}

	// an NV21 preview frame showing the QR code of text in the middle
	private static byte[] frame(String text, Camera.Size size) {
		// The QR code's side is three quarters of the shorter side; for a 640 by 480 preview that
		// is 360, placed at x 140 and y 60.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
		// NV21 holds w*h luminance bytes followed by w*h/2 bytes of interleaved chroma.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Luminance 255 makes the frame white and chroma 128 keeps it colourless; only dark
		// modules are then drawn, with luminance 0.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		try {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
			// Offsets use the matrix's own size, since the writer can return a matrix larger than
			// asked for.
			int ox = (w - code.getWidth()) / 2, oy = (h - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y))
						nv21[(oy + y) * w + ox + x] = 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return nv21;
	}

	// the hint sound (R.raw.pv) was started
	private boolean hintPlayed() {
		// Started or already completed both count as played, since a short sound may end before
		// the check.
		for (ShadowMediaPlayer p : players)
			if (p.getSourceResId() == R.raw.pv && (p.getState() == ShadowMediaPlayer.State.STARTED
					|| p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- the server, as other clients fill it

	// follows a show, with the fields Item sends
	private static void follow(InfoUser u, int show) {
		// A show follow sends type 10 with the show's name and both posters.
		follow(u, 10, show, SHOWS[show], poster(show, "s"), poster(show, "b"));
	}

	// follows another user, with the fields UserPage sends
	private static void follow(InfoUser u, InfoUser idol) {
		// A user follow sends type 40 with the user's nickname and empty pictures.
		follow(u, 40, idol.id, idol.nickname, "", "");
	}

	private static void follow(InfoUser u, int type, int idol, String name, String pic, String picbig) {
		// The server must answer "success", or the test fails here before any screen runs.
		assertEquals("success", TestServer.post("OperFans.php", "action", "insert", "mytoken", "", "type", "" + type, "ididol", "" + idol,
				"nameidol", name, "picidol", pic, "picidolbig", picbig, "idfans", "" + u.id, "namefans", u.nickname, "picfans", "",
				"picfansbig", "", "time", "" + AppRun.now(), "status", "0"));
	}

	/** An opening post on a show with the fields NewTopic sends (extra pairs replace them); answers its id. */
	private static int topic(InfoUser by, int show, String text, int time, String... extra) {
		// Opening posts send initial 1; each extra pair then overwrites or adds one field, so
		// extra must hold an even number of strings.
		Map<String, String> p = topicFields(by, show, text, time);
		p.put("initial", "1");
		for (int i = 0; i < extra.length; i += 2)
			p.put(extra[i], extra[i + 1]);
		send(p);
		// The id is found by listing the author's topics and matching the text, so the first match
		// wins when an author has two topics with the same text.
		RemoteXML remote = new RemoteXML();
		remote.setTopicSelectPath("select", 0, by.id, 0, 0, 0, 0, 0, "");
		for (Object o : remote.GetTopicInfo())
			if (((InfoTopic) o).text.equals(text))
				return ((InfoTopic) o).id;
		throw new AssertionError("topic not stored: " + text);
	}

	// a reply to the opening post root of author to, as NewTopic sends it
	private static void reply(InfoUser by, int root, InfoUser to, String rootText, String text, int time) {
		// Replies are sent on show 3 with typetopic 26, pointing both idtopic and idreplytopic at
		// the opening post.
		Map<String, String> p = topicFields(by, 3, text, time);
		p.put("typetopic", "26");
		p.put("idtopic", "" + root);
		p.put("initial", "0");
		p.put("idreplytopic", "" + root);
		p.put("idreplyuser", "" + to.id);
		p.put("replyread", "0");
		p.put("calculate", "0");
		p.put("status", "0");
		p.put("replyuser", to.nickname);
		p.put("replytext", rootText);
		p.put("replyvoicelength", "0");
		p.put("replyvoicepath", "");
		p.put("replypic", "");
		p.put("replypicbig", "");
		send(p);
	}

	// a topic with more than ten replies, which makes it recommended
	private void recommended(int time) {
		int hot = topic(hong, 2, "热门话题", time);
		// Eleven replies, one more than the ten the recommendation needs; hong replies to her own
		// topic.
		for (int i = 0; i < 11; i++)
			reply(hong, hot, hong, "热门话题", "顶" + i, time);
	}

	private static Map<String, String> topicFields(InfoUser by, int show, String text, int time) {
		// A LinkedHashMap keeps the fields in this order; a later put on an existing key replaces
		// the value in its original position.
		Map<String, String> p = new java.util.LinkedHashMap<String, String>();
		String[] pairs = { "action", "insert", "mytoken", "", "idsina", "0.0", "idqqweibo", "", "idshow", "" + show,
				"nameshow", SHOWS[show], "picshow", poster(show, "s"), "picshowbig", poster(show, "b"), "iditem", "0",
				"numberitem", "0", "idtopic", "0", "idpub", "" + by.id, "namepub", by.nickname, "titlepub", "", "picpub", "",
				"picpubbig", "", "typetopic", "22", "text", text, "time", "" + time, "pic", "", "picbig", "", "voicelength", "0",
				"voicepath", "", "reply", "0", "timeupdate", "" + time, "longi", "0.0", "lati", "0.0", "comment", "0" };
		for (int i = 0; i < pairs.length; i += 2)
			p.put(pairs[i], pairs[i + 1]);
		return p;
	}

	private static void send(Map<String, String> p) {
		// Flattens the map into alternating key and value strings, as TestServer.post takes them.
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			pairs.add(e.getKey());
			pairs.add(e.getValue());
		}
		assertEquals("success", TestServer.post("OperTopic.php", pairs.toArray(new String[0])));
	}

	// a private mail with the fields SendMail sends
	private static void mail(InfoUser from, InfoUser to, String text, int time) {
		// Mail is sent unchecked with status 0, so the receiver's check can find it.
		assertEquals("success", TestServer.post("OperMail.php", "action", "insert", "mytoken", "", "idrec", "" + to.id, "namerec", to.nickname,
				"picrec", "", "picbigrec", "", "idsend", "" + from.id, "namesend", from.nickname, "picsend", "", "picbigsend", "",
				"time", "" + time, "voicelength", "0", "voicepath", "", "pic", "", "picbig", "", "text", text, "checked", "0",
				"status", "0"));
	}

	// uploads a file as NewTopic does; answers the reply split on ">>"
	private static String[] upload(String type, File file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("mytoken", "");
		// Posts the file with the type and token to the app's own upload address; a failure shows
		// the server reply in the assertion message.
		String ret = new NetUtil().doPost(new RemoteXML().myUploadFile, params, file);
		assertTrue(ret, ret != null && ret.startsWith("success"));
		return ret.split(">>");
	}

	private static String poster(int show, String size) {
		// Poster addresses are built under the server base as show<id>_s.jpg and show<id>_b.jpg.
		return TestServer.base() + "upload/show/show" + show + "_" + size + ".jpg";
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass is not found.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
