/*
 * Robolectric tests that run each sign-in-related job from the screen where a user starts it:
 * signing in with the Sina, Tencent Weibo and QQ buttons, binding and unbinding from More, the
 * share toggles in the topic editor, the crash-log upload at start, and locating. Every test
 * begins from AppRun.reset and starts activities through AppRun, and signIn drives any sign-in
 * activity to its end. Each test then checks both sides: the server's bound and user rows through
 * RemoteXML, and the device's bound table through AppRun.local. Several behaviours are switched by
 * system properties, and each test clears these in a finally block so later tests see the
 * defaults.
 */
package com.teldenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldenex.AppRun;
import com.teldenex.R;
import com.teldenex.TestServer;
import com.teldenex.data.Const;
import com.teldenex.data.InfoBound;
import com.teldenex.data.InfoUser;
import com.teldenex.func.LoginQQWeibo;
import com.teldenex.func.RemoteXML;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in and binding through the SDK stand-ins, sharing toggles, the crash-log upload and
 * locating, each from where the user starts it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
	/**
	 * Text of the toast that a first sign-in ends with once Home is reached; waiting for it keeps
	 * the checks from running before that follow-up work is done.
	 */
	private static final String RECFANS = "自动为您推荐了热门关注，可在我的关注中进行选择";
	// per provider: Login button, bound type, outside id and nickname the stand-ins give
	private static final int[] LOGIN_BUTTONS = { R.id.button_sina_login, R.id.Button_qqweibo_login, R.id.Button_qq_login };
	/**
	 * Bound type codes, in the same order as LOGIN_BUTTONS, so index 0 is the Sina button's type
	 * 1, index 1 the Tencent Weibo button's type 2 and index 2 the QQ button's type 5.
	 */
	private static final int[] TYPES = { 1, 2, 5 };
	/**
	 * The outside ids and nicknames that each provider's sign-in produces, also indexed like
	 * LOGIN_BUTTONS; the server assertions look rows up by them, so reordering one array without
	 * the others breaks every provider loop.
	 */
	private static final String[] OUTSIDE_IDS = { "1000000001", "qqweibo_user", "qq-openid-1" };
	private static final String[] NICKNAMES = { "sina_user", "qqweibo_user", "qq_user" };

	/**
	 * Every test starts from a reset app, so server and device rows from other tests cannot
	 * satisfy its checks.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.reset();
	}

	/** As if the process ended and the app starts again; wipe also clears the app's data. */
	private void restart(boolean wipe) throws Exception {
		// Clearing myUserInfo after firstStart drops the in-memory signed-in user, as a new
		// process would have none.
		AppRun.firstStart();
		app().myUserInfo = new InfoUser();
		// Toasts from before the restart would otherwise satisfy the toast checks that come after
		// it.
		ShadowToast.reset();
		// Drains the started-activity queue so that the next AppRun.nextStarted returns only
		// intents started after the restart.
		while (shadowOf(AppRun.app()).getNextStartedActivity() != null)
			;
		// The wipe empties the ui.Home preferences and the local bound and user tables; assertTrue
		// stops the test if a delete fails rather than letting old rows pass a later check.
		if (wipe) {
			home().edit().clear().commit();
			assertTrue(app().operDB.DeleteData("delete from bound"));
			assertTrue(app().operDB.DeleteData("delete from user"));
		}
	}

	/**
	 * The application object is cast to LocationBaidu because myUserInfo, operDB and StartLocate
	 * are reached through it.
	 */
	private static LocationBaidu app() {
		return (LocationBaidu) AppRun.app();
	}

	/**
	 * The ui.Home preferences hold the guide flag, share toggles, sign-in keys and log flags that
	 * these tests set and read.
	 */
	private static SharedPreferences home() {
		return AppRun.app().getSharedPreferences("ui.Home", 0);
	}

	/** iduser of each local bound row of the type. */
	private static List<Integer> localBound(int type) {
		List<Integer> users = new ArrayList<Integer>();
		// Counts the rows first, then reads one iduser per offset; with no ORDER BY the order is
		// the database's own, which only matters here because the callers compare against
		// one-element or empty lists.
		for (int i = 0, n = AppRun.local("select count(*) from bound where type = ?", type); i < n; i++)
			users.add(AppRun.local("select iduser from bound where type = ? limit 1 offset ?", type, i));
		return users;
	}

	/** The server's bound rows of the outside account. */
	private static ArrayList serverBound(int type, String outsideId) {
		RemoteXML remote = new RemoteXML();
		// Only the type and outside id are filled in; the other fields are left at 0 or empty.
		remote.setBoundSelectPath("select", type, 0, outsideId, "");
		return remote.GetBoundInfo();
	}

	private static InfoUser serverUser(int id) {
		RemoteXML remote = new RemoteXML();
		remote.setUserSelectPath("select", id, "", "", "", "", 0, 0, 0, "", "");
		// get(0) throws when the server has no user with that id, which fails the test instead of
		// returning null.
		return (InfoUser) remote.GetUserInfo().get(0);
	}

	/** Runs the sign-in activity the app started through its stand-in until it is done. */
	private static Activity signIn(Intent started) {
		Activity a = AppRun.launch(started);
		if (a instanceof LoginQQWeibo) {
			// no Tencent Weibo app: the SDK's sign-in page is started for a result
			Intent page = AppRun.nextStarted();
			AppRun.launch(page);
			shadowOf(a).receiveResult(page, Activity.RESULT_OK, null);
		}
		// The sign-in activity finishing marks the end of the flow; callers then read the intent
		// it started next.
		AppRun.until(a::isFinishing);
		return a;
	}

	/** Starts the app with nobody signed in (the guide seen) and answers the Login screen it goes to. */
	private static Login startAtLogin() {
		// With the guide marked as seen and nobody signed in, Home finishes at once and starts
		// Login, which the assertion on first and the cast below confirm.
		home().edit().putBoolean(Const.MAP_USER_GUIDE, true).commit();
		Activity first = AppRun.launch(new Intent(AppRun.app(), Home.class));
		assertTrue(first.isFinishing());
		return (Login) AppRun.launch(AppRun.nextStarted());
	}

	// Job 1: sign in from Login with each provider, then start again.
	@Test
	public void signInFromLoginMakesABoundAccountAndTheNextStartUsesIt() throws Exception {
		for (int i = 0; i < TYPES.length; i++) {
			// Wiped on every pass, so a bound row left by the previous provider cannot pass this
			// provider's checks.
			restart(true);
			Login login = startAtLogin();
			login.findViewById(LOGIN_BUTTONS[i]).performClick();
			signIn(AppRun.nextStarted());
			// A finished sign-in goes on to Home; the toast wait that follows makes sure its
			// follow-up work is done before the server is queried.
			assertEquals(Home.class.getName(), AppRun.nextStarted().getComponent().getClassName());
			AppRun.until(() -> RECFANS.equals(ShadowToast.getTextOfLatestToast()));

			ArrayList bound = serverBound(TYPES[i], OUTSIDE_IDS[i]);
			// Exactly one bound row on the server shows that the sign-in bound the outside account
			// once, and the bound user carries the provider's nickname.
			assertEquals(1, bound.size());
			int me = ((InfoBound) bound.get(0)).iduser;
			assertEquals(NICKNAMES[i], serverUser(me).nickname);
			assertEquals(List.of(me), localBound(TYPES[i]));
			assertEquals(me, app().myUserInfo.id);

			// Restarting without a wipe keeps the stored account; Home staying open, instead of
			// finishing towards Login, shows it signed that account in again.
			restart(false);
			Activity next = AppRun.launch(new Intent(AppRun.app(), Home.class));
			assertFalse("provider " + TYPES[i], next.isFinishing());
			assertEquals(me, app().myUserInfo.id);
		}
	}

	// Job 1, a Tencent Weibo profile the app can't read: the sign-in fails and goes no further.
	@Test
	public void anUnreadableTencentWeiboProfileFailsTheSignInAndBindsNothing() {
		// The property makes the Tencent Weibo profile unreadable; it is cleared in finally even
		// when the click or the sign-in throws.
		System.setProperty("teldenex.qqweibo.isvip", "yes");
		try {
			startAtLogin().findViewById(R.id.Button_qqweibo_login).performClick();
			signIn(AppRun.nextStarted());
			// Lets pending work finish, so the toast and the empty checks see the final state
			// rather than one still in progress.
			AppRun.settle();
		} finally {
			System.clearProperty("teldenex.qqweibo.isvip");
		}
		assertEquals("登陆失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), localBound(2));
		// No activity started after the failed sign-in shows the flow stopped before Home.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	// Job 1, the QQ profile request times out: the sign-in says it failed and ends.
	@Test
	public void aQQProfileRequestThatTimesOutEndsTheSignIn() {
		// The property makes the QQ profile request time out; like the others it is cleared in
		// finally.
		System.setProperty("teldenex.qq.timeout", "true");
		try {
			startAtLogin().findViewById(R.id.Button_qq_login).performClick();
			signIn(AppRun.nextStarted());
		} finally {
			System.clearProperty("teldenex.qq.timeout");
		}
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	// Job 1 through the Tencent Weibo app: the new account gets the nick, the sign-in's open key
	// and client id are kept, and the toast of the passed sign-in shows no token.
	@Test
	public void signInThroughTheTencentWeiboAppMakesTheAccountAndKeepsTheSignIn() {
		// With the app present no SDK sign-in page is started, so the activity is launched and
		// awaited directly instead of through signIn.
		System.setProperty("teldenex.qqweibo.app", "true");
		System.setProperty("teldenex.qqweibo.openkey", "qqweibo-openkey-1");
		try {
			startAtLogin().findViewById(R.id.Button_qqweibo_login).performClick();
			Activity a = AppRun.launch(AppRun.nextStarted());
			AppRun.until(a::isFinishing);
		} finally {
			System.clearProperty("teldenex.qqweibo.app");
			System.clearProperty("teldenex.qqweibo.openkey");
		}
		assertEquals(Home.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		int me = ((InfoBound) serverBound(2, OUTSIDE_IDS[1]).get(0)).iduser;
		assertEquals(NICKNAMES[1], serverUser(me).nickname);
		// The open key and client id are kept in the ui.Home preferences, and the toast carries
		// only the expiry, with no token.
		assertEquals("qqweibo-openkey-1", home().getString("OPEN_KEY", null));
		assertEquals("1000001", home().getString("CLIENT_ID", null));
		assertTrue(ShadowToast.showedToast("success, expiresIn:2592000"));
	}

	// Job 1, an outside account already bound on the server: signing in on another device
	// reaches the same account, and makes no new one.
	@Test
	public void anOutsideAccountSignsInToTheAccountItIsBoundTo() throws Exception {
		// For each provider the first sign-in creates the account; the wipe then clears local data
		// as a second device would have it, and the second sign-in must reach the same account id.
		for (int i = 0; i < TYPES.length; i++) {
			restart(true);
			startAtLogin().findViewById(LOGIN_BUTTONS[i]).performClick();
			signIn(AppRun.nextStarted());
			// Consumes the Home intent of the first sign-in so that the second one's assertion
			// reads its own intent.
			AppRun.nextStarted();
			int first = app().myUserInfo.id;

			restart(true);
			startAtLogin().findViewById(LOGIN_BUTTONS[i]).performClick();
			signIn(AppRun.nextStarted());
			assertEquals(Home.class.getName(), AppRun.nextStarted().getComponent().getClassName());
			assertEquals("provider " + TYPES[i], first, app().myUserInfo.id);
			ArrayList bound = serverBound(TYPES[i], OUTSIDE_IDS[i]);
			// Still one bound row on the server and one local row for the same user, so the second
			// sign-in created no account.
			assertEquals(1, bound.size());
			assertEquals(first, ((InfoBound) bound.get(0)).iduser);
			assertEquals(List.of(first), localBound(TYPES[i]));
		}
	}

	// Job 2: bind each provider to a logged-in account from More, then unbind it.
	@Test
	public void bindFromMoreShowsTheBoundNameAndUnbindDropsTheBinding() {
		// Signs in with an email account, which has a name and password, so unbinding needs no
		// registration.
		Home home = AppRun.login("bind@example.com", "secret1");
		int me = app().myUserInfo.id;
		home.findViewById(R.id.imageView_more_home).performClick();
		More more = (More) AppRun.launch(AppRun.nextStarted());
		int[] rows = { R.id.LinearLayout_sina_more, R.id.LinearLayout_qq_more, R.id.LinearLayout_tencent_more };
		int[] labels = { R.id.TextView_sina_more, R.id.TextView_qqweibo_more, R.id.TextView_tencent_more };
		String[] bound = { "解绑新浪微博 (sina_user)", "解绑腾讯微博 (qqweibo_user)", "解绑QQ账号 (qq_user)" };
		String[] unbound = { "绑定新浪微博", "绑定腾讯微博", "绑定QQ账号" };
		for (int i = 0; i < TYPES.length; i++) {
			// n is a copy of i because the lambdas below need an effectively final index.
			int n = i;
			more.findViewById(rows[i]).performClick();
			signIn(AppRun.nextStarted());
			// The row's label switching to the bound text with the nickname marks the binding as
			// done on the device.
			AppRun.until(() -> bound[n].equals(text(more, labels[n])));
			assertEquals(me, ((InfoBound) serverBound(TYPES[i], OUTSIDE_IDS[i]).get(0)).iduser);
			assertEquals(List.of(me), localBound(TYPES[i]));

			// A second click on the same row, now bound, unbinds; the server and local rows for
			// the type are then gone.
			more.findViewById(rows[i]).performClick();
			AppRun.until(() -> unbound[n].equals(text(more, labels[n])));
			assertEquals(0, serverBound(TYPES[i], OUTSIDE_IDS[i]).size());
			assertEquals(List.of(), localBound(TYPES[i]));
		}
	}

	/**
	 * Reads a TextView's current text as a String for comparison.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Job 2, an account made by a sign-in has no name and password: it registers first.
	@Test
	public void unbindingAnAccountWithoutPasswordAsksToRegisterAndThenUnbinds() throws Exception {
		// An account made by a Sina sign-in has no name or password, so unbinding it first prompts
		// to register.
		startAtLogin().findViewById(R.id.button_sina_login).performClick();
		signIn(AppRun.nextStarted());
		Home home = (Home) AppRun.launch(AppRun.nextStarted());
		int me = app().myUserInfo.id;
		home.findViewById(R.id.imageView_more_home).performClick();
		More more = (More) AppRun.launch(AppRun.nextStarted());

		more.findViewById(R.id.LinearLayout_sina_more).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent started = AppRun.nextStarted();
		assertEquals(40, started.getIntExtra("type", 0));
		Register register = (Register) AppRun.launch(started);
		((EditText) register.findViewById(R.id.editText_mail_register)).setText("weibo@example.com");
		((EditText) register.findViewById(R.id.editText_pwd_register)).setText("secret1");
		// Confirming the registration gives the account a name and password, and the unbinding
		// then goes ahead.
		register.findViewById(R.id.textView_confirm_home2).performClick();

		AppRun.until(() -> "绑定新浪微博".equals(text(more, R.id.TextView_sina_more)));
		// The registered email becomes the user's name on the server, and the Sina binding is gone
		// on both sides.
		assertEquals("weibo@example.com", serverUser(me).name);
		assertEquals(0, serverBound(1, OUTSIDE_IDS[0]).size());
		assertEquals(List.of(), localBound(1));
	}

	// Job 3: a share toggle with no token signs in, then is on, and stays on.
	@Test
	public void shareTogglesSignInWhenThereIsNoTokenAndThenStayOn() {
		AppRun.login("share@example.com", "secret1");
		// The extras describe a new topic on show 1; the editor reads them to build its screen.
		Intent it = new Intent(AppRun.app(), NewTopic.class).putExtra("idshow", 1).putExtra("iditem", 0)
				.putExtra("type", 15).putExtra("typenew", 26).putExtra("backtype", "item");
		NewTopic topic = (NewTopic) AppRun.launch(it);
		int[] toggles = { R.id.ImageView_sharesina_newtopic, R.id.ImageView_shareqq_newtopic, R.id.ImageView_sharetencent_newtopic };
		String[] keys = { "share_sina", "share_qqweibo", "share_tencent" };
		// Drawables each toggle shows once it is on, checked by resource id through icon.
		int[] on = { R.drawable.sina, R.drawable.qq, R.drawable.qzone };
		for (int i = 0; i < toggles.length; i++) {
			int n = i;
			// With no token the toggle's click starts a sign-in; once that ends the toggle's
			// preference reads "1" and its icon is the on drawable.
			topic.findViewById(toggles[i]).performClick();
			signIn(AppRun.nextStarted());
			AppRun.until(() -> "1".equals(home().getString(keys[n], null)));
			assertEquals(on[i], icon(topic, toggles[i]));
		}
		// A new editor reads the toggles from the preferences, so all three still show as on.
		NewTopic again = (NewTopic) AppRun.launch(it);
		for (int i = 0; i < toggles.length; i++)
			assertEquals(on[i], icon(again, toggles[i]));
	}

	private static int icon(Activity a, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, which lets the
		// icon be compared with R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Job 4: the log of a run that never stopped is uploaded at the next start, then removed.
	@Test
	public void aLogLeftByARunThatNeverStoppedIsUploadedAtTheNextStartAndRemoved() throws Exception {
		File log = new File(Const.myAppDir, "teldenex2013-11-01-083000.log");
		log.getParentFile().mkdirs();
		// nanoTime makes the text unique, so the contains check cannot be satisfied by a log
		// uploaded by another test.
		String text = "2013-11-01 08:30:00  E/AndroidRuntime( 4242): FATAL EXCEPTION: main " + System.nanoTime();
		Files.writeString(log.toPath(), text);
		// LOG_START "1" with LOG_END "0" marks a run that began and never ended, which is the case
		// where the next start uploads the log.
		home().edit().putString("LOG_CUR_FILE", log.getName()).putString("LOG_START", "1").putString("LOG_END", "0").commit();

		AppRun.launch(new Intent(AppRun.app(), Home.class));
		// LOG_NEED_UPLOAD turning "0" marks the upload as done; the log is on the server and its
		// file is gone.
		AppRun.until(() -> "0".equals(home().getString("LOG_NEED_UPLOAD", null)));
		assertTrue(serverLogs().contains(text));
		assertFalse(log.exists());
	}

	// Job 4, the other branch: the log of a run that stopped cleanly is not sent, only removed.
	@Test
	public void aLogOfACleanRunIsNotUploadedButRemovedAtTheNextStart() throws Exception {
		File log = new File(Const.myAppDir, "teldenex2013-11-02-083000.log");
		log.getParentFile().mkdirs();
		String text = "clean run " + System.nanoTime();
		Files.writeString(log.toPath(), text);
		// LOG_END "1" marks a run that ended cleanly, so the log is only removed.
		home().edit().putString("LOG_CUR_FILE", log.getName()).putString("LOG_START", "1").putString("LOG_END", "1").commit();

		AppRun.launch(new Intent(AppRun.app(), Home.class));
		// Half a second gives any upload time to happen, so its absence below is meaningful;
		// LOG_NEED_UPLOAD also stays unset.
		AppRun.run(500);
		assertFalse(log.exists());
		assertFalse(serverLogs().contains(text));
		assertEquals(null, home().getString("LOG_NEED_UPLOAD", null));
	}

	// Job 4 with no external storage: the logs are kept in the app's own files, and a clean run's
	// log is removed from there.
	@Test
	public void withoutExternalStorageALogOfACleanRunIsRemovedFromTheAppsFiles() throws Exception {
		// With external storage unmounted the log lives under the app's files directory, in a
		// teldenex folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File log = new File(AppRun.app().getFilesDir(), "teldenex/teldenex2013-11-03-083000.log");
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "clean run");
		home().edit().putString("LOG_CUR_FILE", log.getName()).putString("LOG_START", "1").putString("LOG_END", "1").commit();

		AppRun.launch(new Intent(AppRun.app(), Home.class));
		// Checked without waiting: the file is already gone when the launch returns.
		assertFalse(log.exists());
	}

	// Job 4, signing in again from More: the new Home starts while the old one still logs, and the
	// run goes on logging into its log.
	@Test
	public void signingInAgainFromMoreKeepsLogging() {
		Home home = AppRun.login("relog@example.com", "secret1");
		home.findViewById(R.id.imageView_more_home).performClick();
		More more = (More) AppRun.launch(AppRun.nextStarted());
		more.findViewById(R.id.LinearLayout_login_more).performClick();
		Login login = (Login) AppRun.launch(AppRun.nextStarted());
		login.findViewById(R.id.button_sina_login).performClick();
		signIn(AppRun.nextStarted());
		// Launches the new Home while the one from before the sign-in still exists.
		AppRun.launch(AppRun.nextStarted());
		AppRun.until(() -> "0".equals(home().getString("LOG_NEED_UPLOAD", null)));
		// LOG_CUR_FILE still names a file that exists, so the run keeps logging after the second
		// sign-in.
		assertTrue(new File(Const.myAppDir, home().getString("LOG_CUR_FILE", null)).exists());
	}

	/** The texts of the logs the server was sent. */
	private static List<String> serverLogs() throws Exception {
		Path dir = TestServer.files().resolve("upload/log");
		List<String> logs = new ArrayList<String>();
		// No upload directory yet means no log was sent, so an empty list is returned.
		if (!Files.isDirectory(dir))
			return logs;
		// The stream from Files.list is closed by try-with-resources; each file is read whole as
		// one entry.
		try (Stream<Path> all = Files.list(dir)) {
			for (Path p : (Iterable<Path>) all::iterator)
				logs.add(Files.readString(p));
		}
		return logs;
	}

	// Job 5: locating shows the address, or says there is no fix.
	@Test
	public void locateShowsTheAddressOrThatThereIsNoPosition() {
		// The three properties give a fixed position and an address; they are cleared in finally.
		System.setProperty("teldenex.location.lat", "39.9");
		System.setProperty("teldenex.location.lon", "116.4");
		System.setProperty("teldenex.location.addr", "北京市东城区东长安街");
		try {
			app().StartLocate();
			// With an address, the toast shows the address after the fixed prefix and a CRLF.
			AppRun.until(() -> "您的当前位置:\r\n北京市东城区东长安街".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("teldenex.location.lat");
			System.clearProperty("teldenex.location.lon");
			System.clearProperty("teldenex.location.addr");
		}
		// The properties are already cleared here, so this run has no fix; reset makes sure the
		// toast checked is the new one.
		ShadowToast.reset();
		app().StartLocate();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// Only the start of the no-position message is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取您的位置"));
	}

	// Job 5, a fix without an address: the position and the satellites seen are shown.
	@Test
	public void locateWithoutAnAddressShowsThePosition() {
		// A fix with no address but a satellite count.
		System.setProperty("teldenex.location.lat", "39.9");
		System.setProperty("teldenex.location.lon", "116.4");
		System.setProperty("teldenex.location.satellites", "5");
		try {
			app().StartLocate();
			// The toast shows longitude, then latitude, then the satellite count, each on its own
			// CRLF-separated line after the prefix.
			AppRun.until(() -> "您的当前位置:\r\n经度：116.4\r\n纬度：39.9\r\n卫星：5颗".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("teldenex.location.lat");
			System.clearProperty("teldenex.location.lon");
			System.clearProperty("teldenex.location.satellites");
		}
	}
}
