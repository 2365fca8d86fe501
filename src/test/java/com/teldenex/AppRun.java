/*
 * Test harness that boots the app under Robolectric and steps its threads and main looper from the
 * test thread. reset prepares the server and emulated storage, then puts the statics back to their
 * first snapshot. account and login create users through the server endpoint and optionally on the
 * device. run, until and settle alternate idling the paused main looper with short real sleeps so
 * worker threads can post. texts flattens what a screen shows into one string for assertions.
 */
package com.teldenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldenex.data.Const;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.Func;
import com.teldenex.func.LogcatHelper;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;
import com.teldenex.ui.Home;
import com.teldenex.ui.LocationBaidu;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app in its Robolectric host for job tests and the start command: a fresh replacement
 * server, mounted storage, the app's static state as it was at first start, and helpers that let
 * the app's threads and main looper run until a screen or a condition shows up.
 */
public class AppRun {
	/**
	 * Only these classes have their non-final statics saved and restored; other classes keep state
	 * across tests.
	 */
	private static final Class<?>[] STATIC_STATE = { Func.class, WeiboVar.class, LogcatHelper.class };
	/**
	 * Captured at the first firstStart call; later calls only write these values back.
	 */
	private static Map<Field, Object> firstState;

	/** A clean start: seed data on the server, the app pointed at it, statics reset. */
	public static void reset() {
		TestServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every sound the app opens plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		firstStart();
	}

	/** The app's static state as at its first start, as in a new process (the server stays). */
	public static void firstStart() {
		try {
			if (firstState == null) {
				firstState = new HashMap<Field, Object>();
				// Final fields are skipped because reflection cannot write them, and
				// getDeclaredFields lists no inherited fields.
				for (Class<?> c : STATIC_STATE)
					for (Field f : c.getDeclaredFields())
						if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
							f.setAccessible(true);
							firstState.put(f, f.get(null));
						}
			}
			// References are restored, not copies, so an object changed in place stays changed;
			// only reassigned fields return.
			for (Map.Entry<Field, Object> e : firstState.entrySet())
				e.getKey().set(null, e.getValue());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		TestServer.base();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * An account made as Register makes it on the server; onDevice also keeps it on this device as
	 * Register leaves it (in the local store, name and md5 password in Home's preferences).
	 * Answers the server's copy of it.
	 */
	public static InfoUser account(String mail, String pwd, boolean onDevice) {
		// The server stores the md5 of the password, as the app sends it, and the nickname is the
		// part before '@', e.g. name@host gives name.
		String md5 = Func.md5s(pwd);
		assertEquals("success", TestServer.post("OperUser.php", "action", "insert", "name", mail, "pwd", md5, "nickname",
				mail.substring(0, mail.indexOf('@'))));
		RemoteXML remote = new RemoteXML();
		// Reads the new user back by name and md5 password with the app's own client, so the
		// answer is the server's record.
		remote.setUserSelectPath("select", 0, "", mail, md5, "", 0, 0, 0, "", Func.myToken);
		ArrayList<InfoUser> users = remote.GetUserInfo();
		if (onDevice) {
			((LocationBaidu) app()).operDB.InsertUserData(users);
			// Home's activity preferences live in a file named by its local class name, ui.Home;
			// the guide flag is set so the guide does not open.
			app().getSharedPreferences("ui.Home", 0).edit().putString(Const.MAP_USER_NAME, mail)
					.putString(Const.MAP_USER_PWD, md5).putBoolean(Const.MAP_USER_GUIDE, true).commit();
		}
		// The first row is the new account; an empty result throws here.
		return users.get(0);
	}

	/** An account kept on this device as Register leaves it, then Home started: it logs in by itself. Answers Home. */
	public static Home login(String mail, String pwd) {
		account(mail, pwd, true);
		Home home = (Home) launch(new Intent(app(), Home.class));
		// Waits until Home's automatic login marks the user as updated.
		until(() -> Func.bUpdateUser);
		return home;
	}

	/** The first number a query of the app's local store answers (0 when no row); args fill its ?s. */
	public static int local(String sql, Object... args) {
		String[] values = new String[args.length];
		// Each argument is bound as its string form, e.g. 5 becomes "5", since rawQuery takes only
		// strings.
		for (int i = 0; i < args.length; i++)
			values[i] = "" + args[i];
		try {
			Field f = OperDB.class.getDeclaredField("mSQLiteDatabase");
			f.setAccessible(true);
			// The private database handle is read by reflection; try-with-resources closes the
			// cursor.
			try (Cursor c = ((SQLiteDatabase) f.get(((LocationBaidu) app()).operDB)).rawQuery(sql, values)) {
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Now in Unix seconds, as the app and the server keep times. */
	public static int now() {
		// Truncates milliseconds to whole seconds.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	public static Activity launch(Intent intent) {
		try {
			// The intent must name an explicit component whose class is an Activity, or asSubclass
			// throws ClassCastException.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup drives the activity through create, start, resume and visible in order.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets worker threads, timers and the main looper run for a little while. */
	public static void run(long ms) {
		// A do-while loop, so even 0 ms runs one round.
		long end = System.currentTimeMillis() + ms;
		do {
			// The main looper is paused under Robolectric, so queued and delayed posts run only
			// when idled here; the real sleep gives workers time to post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			// Each round advances the looper clock 100 ms but sleeps only 20 ms, so the ten-second
			// limit is wall time, not looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/**
	 * Runs the app until no worker of the app's is left running and the main looper has nothing
	 * due: the list loads, the periodic check's first run and the downloads are over.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		// Three quiet rounds in a row are required, each sleeping 30 ms, so a worker that posts
		// and exits between checks is not missed.
		while (quiet < 3) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not settle");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(30);
			// Any busy round resets the count to 0.
			quiet = !working() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}

	/**
	 * A thread counts as app work while any frame of its stack is in the ui or func packages;
	 * LogcatHelper frames do not count.
	 */
	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread())
				continue;
			for (StackTraceElement el : e.getValue()) {
				String c = el.getClassName();
				if ((c.startsWith("com.teldenex.ui.") || c.startsWith("com.teldenex.func.")) && !c.startsWith("com.teldenex.func.LogcatHelper"))
					return true;
			}
		}
		return false;
	}

	/** Runs the app until it starts another activity, and answers that intent. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it answers, so each call waits for the next
		// start.
		until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts the activity's window shows now, in layout order. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts the view and those in it show now, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees add
		// nothing.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
