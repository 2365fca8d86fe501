/*
 * Keeps one TeldeServer per JVM and gives tests their view of it. base starts the server on port 0
 * the first time it is called, then points both the teldenex.server system property and
 * Func.myServerPath at it. Every other method calls base first, so any of them can be the first
 * call. post sends form pairs through the app's own HttpGetPost. count, text and update run SQL on
 * the server's Store while holding that Store's lock, and any checked failure comes back as a
 * RuntimeException.
 */
package com.teldenex;

import com.teldenex.func.Func;
import com.teldenex.func.HttpGetPost;
import com.teldenex.server.Store;
import com.teldenex.server.TeldeServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The replacement server for tests: one per test JVM (per Robolectric sandbox), started on a free
 * loopback port the first time it is asked for.
 */
public class TestServer {
	/**
	 * Null until the first base call; it is created at most once, because base is synchronized.
	 */
	private static TeldeServer server;

	/** Starts the server if needed, points the app at it and answers its base URL. */
	public static synchronized String base() {
		try {
			if (server == null)
				server = new TeldeServer(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// These are set on every call, not only at start. A test that pointed the app at a closed
		// port puts it back by calling base in its finally block.
		System.setProperty("teldenex.server", server.base());
		Func.myServerPath = server.base();
		return server.base();
	}

	/** The server's records; callers hold its lock while they use it. */
	public static Store store() {
		base();
		return server.store();
	}

	/** A form POST of the name, value pairs to the php, through the app's own HttpGetPost; answers the reply. */
	public static String post(String php, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs are read two at a time as name then value, so post("a.php", "action", "insert")
		// sends action=insert; an odd count runs past the end of the array.
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return new HttpGetPost().postHttpData(base() + php, params);
	}

	/** The first number a query of the server's records answers (0 when no row), under their lock. */
	public static int count(String sql, Object... args) {
		return locked(s -> s.count(sql, args));
	}

	/** The first text a query of the server's records answers (null when no row), under their lock. */
	public static String text(String sql, Object... args) {
		return locked(s -> s.text(sql, args));
	}

	/** Changes the server's records under their lock; answers the rows changed. */
	public static int update(String sql, Object... args) {
		return locked(s -> s.update(sql, args));
	}

	/**
	 * A lambda over the Store that may throw a checked exception; locked wraps that exception.
	 */
	private interface Use<T> {
		T on(Store s) throws Exception;
	}

	/**
	 * Synchronizing on the Store object keeps the rule that callers hold its lock. A test query
	 * and a request the server is serving never run over the records at the same time.
	 */
	private static <T> T locked(Use<T> use) {
		Store s = store();
		synchronized (s) {
			try {
				return use.on(s);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The folder of the files uploaded to the server. */
	public static Path files() {
		base();
		return server.files();
	}

	/** Puts the server's records back to the seed. */
	public static void reset() {
		base();
		try {
			server.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
