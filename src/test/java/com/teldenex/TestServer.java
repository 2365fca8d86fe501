package com.teldenex;

import com.teldenex.func.Func;
import com.teldenex.server.Store;
import com.teldenex.server.TeldeServer;

import java.nio.file.Path;

/**
 * The replacement server for tests: one per test JVM (per Robolectric sandbox), started on a free
 * loopback port the first time it is asked for.
 */
public class TestServer {
	private static TeldeServer server;

	/** Starts the server if needed, points the app at it and answers its base URL. */
	public static synchronized String base() {
		try {
			if (server == null)
				server = new TeldeServer(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("teldenex.server", server.base());
		Func.myServerPath = server.base();
		return server.base();
	}

	/** The server's records; callers hold its lock while they use it. */
	public static Store store() {
		base();
		return server.store();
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
