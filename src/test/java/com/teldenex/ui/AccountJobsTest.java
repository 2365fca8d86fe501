/*
 * Drives the app's start and account screens as a user would, under Robolectric against the
 * replacement server. Results are checked in three places: the server's tables through TestServer,
 * the app's local database through AppRun.local, and the ui.Home preferences plus the myUserInfo
 * held by the LocationBaidu application. When the app starts a screen, the test takes that intent
 * with started and launches it itself through AppRun, so each step of the screen order is
 * asserted. setUp resets all state with AppRun.reset. Tests that point the app at a closed
 * loopback port call TestServer.base in a finally block, so later steps reach the server again.
 */
package com.teldenex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.teldenex.AppRun;
import com.teldenex.R;
import com.teldenex.TestServer;
import com.teldenex.data.Const;
import com.teldenex.data.InfoUser;
import com.teldenex.func.Func;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and account jobs (splash, register, log in, passwords, log out, More's settings,
 * feedback, update, user guide) run through the app's screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Seven characters, above the six-character minimum that the register and change-password
	 * screens enforce.
	 */
	private static final String MAIL = "ming@example.com";
	private static final String PWD = "secret1";

	@Before
	public void setUp() {
		AppRun.reset();
	}

	// 1. splash: server probed, on to Home, and Home hands over to Login when nobody is logged in
	@Test
	public void startProbesTheServerAndGoesOnToLogin() {
		// Port 1 on loopback has no listener, so the app starts out pointing at a server that
		// cannot answer.
		Func.myServerPath = "http://127.0.0.1:1/teldenex/";
		Activity splash = AppRun.launch(launcher());
		// Built through a controller rather than AppRun.launch, so the test can drive Home's
		// pause, stop and destroy by hand.
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, started(Home.class)).setup();
		assertEquals(TestServer.base(), Func.myServerPath);
		assertTrue(splash.isFinishing());
		assertTrue(ShadowToast.showedToast("开始为您检查网络，请稍等~"));
		assertFalse(ShadowToast.showedToast("网络不给力哦，请联网后再试~"));
		Activity login = AppRun.launch(started(Login.class));
		assertTrue(home.get().isFinishing());
		// the system destroys the finished Home, and the app runs on at Login
		home.pause().stop().destroy();
		// Login must still be running after Home has been destroyed and the looper has run on.
		AppRun.run(300);
		assertFalse(login.isFinishing());
	}

	// 1. splash with no server answering: the toast, then Home all the same
	@Test
	public void startWithoutServerSaysSoAndGoesOn() throws Exception {
		// A loopback port with no listener, set both as the system property and as the app's path,
		// so the start probe fails.
		String closed = closedServer();
		try {
			System.setProperty("teldenex.server", closed);
			Func.myServerPath = closed;
			AppRun.launch(launcher());
			started(Home.class);
			assertTrue(ShadowToast.showedToast("网络不给力哦，请联网后再试~"));
		} finally {
			TestServer.base();
		}
	}

	// 1. a version ten or more above the app's is announced at start; nine above is not
	@Test
	public void startAnnouncesOnlyABigNewVersion() throws Exception {
		String hint = "发现新版本，您可点击首页设置按钮，并选择检查更新";
		// With the same launch, versionnum 99 must bring no hint and 100 must, matching the
		// ten-or-more rule.
		TestServer.update("UPDATE setting SET versionnum = 99");
		AppRun.launch(launcher());
		started(Home.class);
		assertFalse(ShadowToast.showedToast(hint));

		TestServer.update("UPDATE setting SET versionnum = 100");
		Activity splash = AppRun.launch(launcher());
		// The hint can come after the launch returns, so the test waits for the toast with until
		// rather than checking at once.
		AppRun.until(() -> ShadowToast.showedToast(hint));
		assertTrue(splash.isFinishing());
		started(Home.class);
	}

	// 2. register: account on the server, stored locally, logged in, Home
	@Test
	public void registerMakesAnAccountAndLogsIn() throws Exception {
		Login login = atLogin();
		tap(login.findViewById(R.id.textView_register_login));
		Register reg = (Register) AppRun.launch(started(Register.class));
		type(reg, R.id.editText_mail_register, MAIL);
		type(reg, R.id.editText_pwd_register, PWD);
		tap(reg.findViewById(R.id.textView_confirm_home2));
		Intent next = started(Home.class);

		// The server stores md5s of the typed password, and the local user table, the preferences
		// and myUserInfo all hold the new account.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ? AND pwd = ?", MAIL, Func.md5s(PWD)));
		InfoUser me = app().myUserInfo;
		assertTrue(me.id > 0);
		assertEquals(MAIL, me.name);
		assertEquals(1, AppRun.local("SELECT COUNT(*) FROM user WHERE id = ? AND name = ?", "" + me.id, MAIL));
		assertEquals(MAIL, prefs().getString("map_user_name", null));
		assertEquals(Func.md5s(PWD), prefs().getString("map_user_pwd", null));
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());

		Home home = (Home) AppRun.launch(next);
		// Home is only checked once Func.bUpdateUser has turned true.
		AppRun.until(() -> Func.bUpdateUser);
		assertFalse(home.isFinishing());
	}

	// 2. mistake: a malformed e-mail is refused before anything is sent
	@Test
	public void registerRefusesAMalformedMail() throws Exception {
		// Register is opened directly because the mail check happens before any request. The 300
		// run gives any stray request time to arrive before the server count.
		Register reg = (Register) AppRun.launch(new Intent(AppRun.app(), Register.class));
		type(reg, R.id.editText_mail_register, "ming.example.com");
		type(reg, R.id.editText_pwd_register, PWD);
		tap(reg.findViewById(R.id.textView_confirm_home2));
		assertEquals("邮箱格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		AppRun.run(300);
		assertEquals(0, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ?", "ming.example.com"));
		assertFalse(reg.isFinishing());
	}

	// 2. rules: a short password is refused; a name the server already has fails there
	@Test
	public void registerRefusesShortPasswordsAndTakenNames() throws Exception {
		// The name is already on the server. The first tap uses a five-character password, which
		// is refused on the screen with no request made.
		AppRun.account(MAIL, PWD, false);
		Register reg = (Register) AppRun.launch(new Intent(AppRun.app(), Register.class));
		type(reg, R.id.editText_mail_register, MAIL);
		type(reg, R.id.editText_pwd_register, "12345");
		tap(reg.findViewById(R.id.textView_confirm_home2));
		assertEquals("请正确输入内容", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editText_pwd_register, "other99");
		tap(reg.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("注册失败，请修改后再试。"));
		assertFalse(reg.isFinishing());
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ?", MAIL));
		// No screen was started after the failed registration.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	// 3. log in with name and password (bound accounts come along); the next start logs in by itself
	@Test
	public void loginWithPasswordThenNextStartLogsInByItself() throws Exception {
		int id = AppRun.account(MAIL, PWD, false).id;
		// A server-side binding for the account, which logging in must copy into the local bound
		// table.
		TestServer.post("OperBound.php", "action", "insert", "iduser", "" + id, "type", "1", "idbound", "sina42",
				"token", "tok42", "name", "ming", "signature", "", "pic", "", "picbig", "");
		Login login = atLogin();
		type(login, R.id.editText_login_Name, MAIL);
		type(login, R.id.editText_login_pwd, PWD);
		tap(login.findViewById(R.id.textView_confirm_home2));
		Intent next = started(Home.class);

		assertEquals(id, app().myUserInfo.id);
		assertTrue(login.isFinishing());
		assertEquals(Func.md5s(PWD), prefs().getString("map_user_pwd", null));
		assertEquals(1, AppRun.local("SELECT COUNT(*) FROM user WHERE id = ?", "" + id));
		assertEquals(1, AppRun.local("SELECT COUNT(*) FROM bound WHERE iduser = ? AND idbound = ?", "" + id, "sina42"));

		// a new process: nothing in memory, only what was stored
		app().myUserInfo = new InfoUser();
		Func.bUpdateUser = false;
		Func.myToken = "";
		Home home = (Home) AppRun.launch(next);
		AppRun.until(() -> Func.bUpdateUser);
		assertFalse(home.isFinishing());
		assertEquals(id, app().myUserInfo.id);
		// The automatic login stores a session token in the preferences and in Func.myToken, and
		// the server's session table has that token for this user.
		String token = prefs().getString("map_mytoken", "");
		assertEquals(Func.myToken, token);
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM session WHERE token = ? AND iduser = ?", token, id));
		assertEquals(id, prefs().getInt("map_user_id", 0));
	}

	// 3. mistake: a wrong password
	@Test
	public void loginWithWrongPasswordIsRefused() throws Exception {
		AppRun.account(MAIL, PWD, false);
		Login login = atLogin();
		type(login, R.id.editText_login_Name, MAIL);
		type(login, R.id.editText_login_pwd, "wrong99");
		tap(login.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertFalse(login.isFinishing());
		// A failed login saves nothing: no name in the preferences, and myUserInfo keeps id 0.
		assertNull(prefs().getString("map_user_name", null));
		assertEquals(0, app().myUserInfo.id);
	}

	// 4. forgotten password: the request goes out and the "reset" dialog closes the screen
	@Test
	public void resetForgottenPassword() throws Exception {
		AppRun.account(MAIL, PWD, false);
		SetUserInfo reset = openReset();
		type(reset, R.id.EditText_mail_reset, MAIL);
		tap(reset.findViewById(R.id.textView_confirm_home2));
		AlertDialog dialog = dialog("密码重置");
		assertEquals("重置成功，请检查邮件并及时修改密码。", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog closes SetUserInfo; the reset never logs anyone in.
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		AppRun.until(reset::isFinishing);
		assertEquals(0, app().myUserInfo.id);
	}

	// 4. after 注销 the app is as at a fresh start: a reset from Login runs to its dialog
	@Test
	public void resetForgottenPasswordAfterLogOut() throws Exception {
		AppRun.account("li@example.com", PWD, false);
		tap(openMore(AppRun.login(MAIL, PWD)).findViewById(R.id.LinearLayout_logout_more));
		Login login = (Login) AppRun.launch(started(Login.class));
		tap(login.findViewById(R.id.TextView_reset_login));
		SetUserInfo reset = (SetUserInfo) AppRun.launch(started(SetUserInfo.class));
		type(reset, R.id.EditText_mail_reset, "li@example.com");
		tap(reset.findViewById(R.id.textView_confirm_home2));
		assertEquals("重置成功，请检查邮件并及时修改密码。", shadowOf(dialog("密码重置")).getMessage().toString());
	}

	// 4. rule: a mail the server does not know fails
	@Test
	public void resetForAnUnknownMailFails() throws Exception {
		SetUserInfo reset = openReset();
		type(reset, R.id.EditText_mail_reset, "nobody@example.com");
		tap(reset.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("操作失败"));
		assertFalse(reset.isFinishing());
		// A failed reset shows only the toast; no dialog was ever created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// 5. change password from More
	@Test
	public void changePassword() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		SetUserInfo set = openChangePassword(openMore(home));
		type(set, R.id.EditText_oripwd_reset, PWD);
		type(set, R.id.EditText_newpwd_reset, "secret2");
		tap(set.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("操作成功"));
		assertTrue(set.isFinishing());
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ? AND pwd = ?", MAIL, Func.md5s("secret2")));
		assertEquals(1, AppRun.local("SELECT COUNT(*) FROM user WHERE name = ? AND pwd = ?", MAIL, Func.md5s("secret2")));
		assertEquals(Func.md5s("secret2"), app().myUserInfo.pwd);
	}

	// 5. rule: with no server answering the change fails and the old password stays, so a later try goes through
	@Test
	public void changePasswordWithoutServerKeepsTheOldOne() throws Exception {
		More more = openMore(AppRun.login(MAIL, PWD));
		// The path is switched only after More is open, so the login itself reached the server.
		// The failed change must leave myUserInfo.pwd at the old hash, or the retry below, which
		// types PWD as the old password, would be refused.
		Func.myServerPath = closedServer();
		try {
			SetUserInfo set = openChangePassword(more);
			type(set, R.id.EditText_oripwd_reset, PWD);
			type(set, R.id.EditText_newpwd_reset, "secret2");
			tap(set.findViewById(R.id.textView_confirm_home2));
			AppRun.until(() -> ShadowToast.showedToast("操作失败"));
		} finally {
			TestServer.base();
		}
		assertEquals(Func.md5s(PWD), app().myUserInfo.pwd);

		SetUserInfo set = openChangePassword(more);
		type(set, R.id.EditText_oripwd_reset, PWD);
		type(set, R.id.EditText_newpwd_reset, "secret2");
		tap(set.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("操作成功"));
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ? AND pwd = ?", MAIL, Func.md5s("secret2")));
	}

	// 5. mistake: a wrong old password; rule: a new one under six characters
	@Test
	public void changePasswordRefusesWrongOldOrShortNew() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		SetUserInfo set = openChangePassword(openMore(home));
		type(set, R.id.EditText_oripwd_reset, "notmine");
		type(set, R.id.EditText_newpwd_reset, "secret2");
		tap(set.findViewById(R.id.textView_confirm_home2));
		// The wrong-old-password toast is there at once without waiting, so the old password is
		// checked on the screen before any request.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

		type(set, R.id.EditText_oripwd_reset, PWD);
		type(set, R.id.EditText_newpwd_reset, "short");
		tap(set.findViewById(R.id.textView_confirm_home2));
		assertEquals("请正确输入内容", ShadowToast.getTextOfLatestToast());
		AppRun.run(300);
		assertFalse(set.isFinishing());
		// After both refusals the server still holds the original password.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM users WHERE name = ? AND pwd = ?", MAIL, Func.md5s(PWD)));
	}

	// 6. log out: back at Login, the saved name and password gone, and Home no longer logs in
	@Test
	public void logOut() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		More more = openMore(home);
		tap(more.findViewById(R.id.LinearLayout_logout_more));
		assertEquals("您已注销登陆", ShadowToast.getTextOfLatestToast());
		started(Login.class);
		assertTrue(more.isFinishing());
		assertTrue(home.isFinishing());
		// The keys must be removed, not just blanked, so contains is checked rather than the
		// value.
		assertFalse(prefs().contains("map_user_name"));
		assertFalse(prefs().contains("map_user_pwd"));
		assertEquals(0, app().myUserInfo.id);

		// With the saved name gone, Home no longer logs in by itself and hands over to Login
		// again.
		AppRun.launch(new Intent(AppRun.app(), Home.class));
		started(Login.class);
	}

	// 7. More's toggles are stored in Home's preferences; the about dialog
	@Test
	public void moreTogglesAndAbout() throws Exception {
		More more = openMore(AppRun.login(MAIL, PWD));
		CheckBox voice = (CheckBox) more.findViewById(R.id.checkBox_voicehint_more);
		assertTrue(voice.isChecked());
		tap(more.findViewById(R.id.LinearLayout_voicehint_more));
		// Each toggle flips its checkbox and writes "0" or "1", as a string, to Home's
		// preferences. The voice hint starts on.
		assertEquals("0", prefs().getString("map_voice_hint", null));
		assertFalse(voice.isChecked());
		tap(more.findViewById(R.id.LinearLayout_voicehint_more));
		assertEquals("1", prefs().getString("map_voice_hint", null));
		assertTrue(voice.isChecked());

		tap(more.findViewById(R.id.LinearLayout_bgrun_more));
		assertEquals("0", prefs().getString("map_bg_run", null));
		assertFalse(((CheckBox) more.findViewById(R.id.CheckBox_bgrun_more)).isChecked());
		tap(more.findViewById(R.id.LinearLayout_comment_more));
		assertEquals("0", prefs().getString("map_comment", null));
		assertFalse(((CheckBox) more.findViewById(R.id.CheckBox_comment_more)).isChecked());

		tap(more.findViewById(R.id.LinearLayout_about_more));
		AlertDialog about = dialog("关于");
		// The message begins with the app's name and the version V0.90.
		assertTrue(shadowOf(about).getMessage().toString().startsWith("侃电视  V0.90"));
	}

	// 7. clear cache empties the picture and voice folders; exit closes More and Home
	@Test
	public void moreClearsCacheAndExits() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		More more = openMore(home);
		// One file goes in each cache folder. After the clear both files are gone, while the
		// picture folder itself stays.
		File pic = new File(Const.myPicDir, "a.jpg");
		File voice = new File(Const.myVoiceDir, "b.amr");
		Files.write(pic.toPath(), new byte[] {1});
		Files.write(voice.toPath(), new byte[] {2});
		tap(more.findViewById(R.id.LinearLayout_clearcache_more));
		tap(dialog("清除缓存").getButton(AlertDialog.BUTTON_POSITIVE));
		AppRun.until(() -> ShadowToast.showedToast("开始为您清除缓存，请稍候..."));
		assertFalse(pic.exists());
		assertFalse(voice.exists());
		assertTrue(new File(Const.myPicDir).isDirectory());

		// Exit finishes both More and the Home below it.
		tap(more.findViewById(R.id.LinearLayout_exit_more));
		assertTrue(more.isFinishing());
		assertTrue(home.isFinishing());
	}

	// 8. feedback from More is kept by the server
	@Test
	public void sendFeedback() throws Exception {
		More more = openMore(AppRun.login(MAIL, PWD));
		Feedback fb = openFeedback(more);
		type(fb, R.id.EditText_text_feedback, "更多剧集吧");
		tap(fb.findViewById(R.id.textView_confirm_home2));
		AppRun.until(() -> ShadowToast.showedToast("发送成功"));
		assertTrue(fb.isFinishing());
		// The server's feedback row keeps the text together with the sender's user id.
		assertEquals(1, TestServer.count("SELECT COUNT(*) FROM feedback WHERE text = ? AND sendid = ?", "更多剧集吧", app().myUserInfo.id));
	}

	// 8. mistake: empty text
	@Test
	public void feedbackRefusesEmptyText() throws Exception {
		Feedback fb = openFeedback(openMore(AppRun.login(MAIL, PWD)));
		tap(fb.findViewById(R.id.textView_confirm_home2));
		assertEquals("请正确输入内容", ShadowToast.getTextOfLatestToast());
		AppRun.run(300);
		assertFalse(fb.isFinishing());
		// Nothing reached the server's feedback table.
		assertEquals(0, TestServer.count("SELECT COUNT(*) FROM feedback"));
	}

	// 9. update check: up to date, then a newer version whose package is fetched and installed
	@Test
	public void checkForUpdateAndInstall() throws Exception {
		More more = openMore(AppRun.login(MAIL, PWD));
		tap(more.findViewById(R.id.LinearLayout_update_more));
		dialog("已经是最新版本");

		// 91 is one above the seed's 90, which is enough for the check from More to offer an
		// update.
		TestServer.update("UPDATE setting SET versionnum = 91");
		tap(more.findViewById(R.id.LinearLayout_update_more));
		AlertDialog offer = dialog("有更新版本了哦");
		tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		// The install intent names no app class, so started(null) takes the next intent of any
		// kind. Its data path points at the downloaded file, whose bytes must equal the server's
		// package.
		Intent install = started(null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Path.of("stubs", "server", "www", "teldenex.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	// 9, 8. rule: with no server answering, the update check and feedback say so
	@Test
	public void updateAndFeedbackWithoutServer() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		Func.myServerPath = closedServer();
		try {
			More more = openMore(home);
			tap(more.findViewById(R.id.LinearLayout_update_more));
			AppRun.until(() -> ShadowToast.showedToast("更新失败，请检查网络连接"));
			Feedback fb = openFeedback(more);
			type(fb, R.id.EditText_text_feedback, "hello");
			tap(fb.findViewById(R.id.textView_confirm_home2));
			AppRun.until(() -> ShadowToast.showedToast("发送失败，网络不给力哦~"));
			assertFalse(fb.isFinishing());
			// The failed send keeps the screen open with the typed text still in place.
			assertEquals("hello", ((EditText) fb.findViewById(R.id.EditText_text_feedback)).getText().toString());
		} finally {
			TestServer.base();
		}
	}

	// 10. the user guide: on the first Home start and from More; its button ends it for good
	@Test
	public void userGuideShownOnceAndFromMore() throws Exception {
		Home home = AppRun.login(MAIL, PWD);
		// Removing the flag makes the next Home start show UserGuide again.
		prefs().edit().remove(Const.MAP_USER_GUIDE).commit();
		AppRun.launch(new Intent(AppRun.app(), Home.class));
		UserGuide guide = (UserGuide) AppRun.launch(started(UserGuide.class));
		ViewFlipper pager = (ViewFlipper) guide.findViewById(R.id.pager);
		// Steps through the flipper page by page, tapping each page's imageView2, until the last
		// child is shown. The start button is tapped only after that, and tap requires it to be
		// shown.
		while (pager.getDisplayedChild() < pager.getChildCount() - 1)
			tap(pager.getCurrentView().findViewById(R.id.imageView2));
		tap(guide.findViewById(R.id.button_start_userguide));
		assertTrue(guide.isFinishing());
		assertTrue(prefs().getBoolean(Const.MAP_USER_GUIDE, false));

		AppRun.launch(new Intent(AppRun.app(), Home.class));
		AppRun.run(300);
		// Drains every intent started since the launch; none may be UserGuide now that the flag is
		// set.
		for (Intent i; (i = shadowOf(AppRun.app()).getNextStartedActivity()) != null;)
			assertFalse(UserGuide.class.getName().equals(i.getComponent().getClassName()));

		// From More, the guide opens whatever the flag says.
		tap(openMore(home).findViewById(R.id.LinearLayout_guide_more));
		started(UserGuide.class);
	}

	// ---- helpers

	private static LocationBaidu app() {
		// The app's application object is a LocationBaidu, which holds myUserInfo.
		return (LocationBaidu) AppRun.app();
	}

	private static SharedPreferences prefs() {
		// Home's preferences file, opened with mode 0, which is Context.MODE_PRIVATE.
		return AppRun.app().getSharedPreferences("ui.Home", 0);
	}

	private static Intent launcher() {
		return AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
	}

	// a tap as the user makes it: only on a view that is shown
	private static void tap(View v) {
		assertNotNull(v);
		assertTrue("not shown: " + v, v.isShown());
		// performClick answers true only when a click listener ran, so a view with no handler
		// fails the tap.
		assertTrue(v.performClick());
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// runs the app until it starts the named activity (any activity when null), skipping others
	private static Intent started(Class<?> c) {
		while (true) {
			Intent i = AppRun.nextStarted();
			// An intent with no component, such as the package install view, matches only when c
			// is null. Intents for other screens are dropped without being launched.
			if (c == null || i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
				return i;
		}
	}

	private static AlertDialog dialog(String title) {
		// Waits until the newest dialog carries the given title. String.valueOf turns a missing
		// title into "null", so the comparison never throws.
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Home with nobody logged in hands over to Login
	private static Login atLogin() {
		AppRun.launch(new Intent(AppRun.app(), Home.class));
		return (Login) AppRun.launch(started(Login.class));
	}

	private static SetUserInfo openReset() {
		Login login = atLogin();
		tap(login.findViewById(R.id.TextView_reset_login));
		Intent i = started(SetUserInfo.class);
		// The reset link must open SetUserInfo with type 20; the change-password entry below uses
		// 21.
		assertEquals(20, i.getIntExtra("type", 0));
		return (SetUserInfo) AppRun.launch(i);
	}

	private static More openMore(Home home) {
		tap(home.findViewById(R.id.imageView_more_home));
		return (More) AppRun.launch(started(More.class));
	}

	private static SetUserInfo openChangePassword(More more) {
		tap(more.findViewById(R.id.LinearLayout_pwd_more));
		Intent i = started(SetUserInfo.class);
		assertEquals(21, i.getIntExtra("type", 0));
		return (SetUserInfo) AppRun.launch(i);
	}

	private static Feedback openFeedback(More more) {
		tap(more.findViewById(R.id.LinearLayout_feedback_more));
		return (Feedback) AppRun.launch(started(Feedback.class));
	}

	// a base URL on a loopback port nobody listens on
	private static String closedServer() throws Exception {
		// Port 0 makes the system pick a free loopback port. Closing the socket at the end of the
		// try leaves that port with no listener, so connections to the URL are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/teldenex/";
		}
	}
}
