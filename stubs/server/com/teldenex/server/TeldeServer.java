/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The app's server on 127.0.0.1: the .php scripts at base(), the uploaded files and the files of
 * www/ (the update package, the seed's pictures) as static content under the same base.
 * Its schema, seed and www/ are read from stubs/server/ under the working directory.
 */
public class TeldeServer {
	private static final Path DIR = Path.of("stubs", "server");
	private static final String ROOT = "/teldenex/";

	private final Map<String, Php> scripts = new HashMap<>();
	private final Store store;
	private final Path files;
	private final HttpServer http;

	/** Starts a server with a store made from the seed; port 0 takes a free one. */
	public TeldeServer(int port) throws Exception {
		store = new Store(DIR);
		files = Files.createTempDirectory("teldenex");
		scripts.put("index.php", new Index());
		scripts.put("UploadFile.php", new UploadFile(files));
		scripts.put("OperUser.php", new OperUser());
		scripts.put("OperTopic.php", new OperTopic());
		scripts.put("OperMail.php", new OperMail());
		scripts.put("OperFans.php", new OperFans());
		scripts.put("OperShow.php", new OperShow());
		scripts.put("OperItem.php", new OperItem());
		scripts.put("OperBound.php", new OperBound());
		scripts.put("OperTV.php", new OperTV());
		scripts.put("OperTVItem.php", new OperTVItem());
		scripts.put("OperFeedback.php", new OperInsert("feedback"));
		scripts.put("OperReport.php", new OperInsert("report"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext(ROOT, this::handle);
		http.start();
		// the uploaded files go with the JVM
		Runtime.getRuntime().addShutdownHook(new Thread(this::deleteFiles));
	}

	/** The base URL, ending with "/". */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
	}

	public Store store() {
		return store;
	}

	public Path files() {
		return files;
	}

	/** Puts the records back to the seed. */
	public void reset() throws Exception {
		store.reset();
	}

	/** Stops serving and removes the uploaded files. */
	public void stop() {
		http.stop(0);
		deleteFiles();
	}

	private void deleteFiles() {
		try (Stream<Path> all = Files.walk(files)) {
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// gone already
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(ROOT.length());
		Php php = scripts.get(name);
		int code = 200;
		byte[] body = new byte[0];
		String type = "text/plain; charset=utf-8";
		try {
			if (php != null) {
				Req r = new Req(ex);
				String answer;
				synchronized (store) {
					answer = php.answer(store, r);
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
				if (answer.startsWith("<?xml"))
					type = "text/xml; charset=utf-8";
			}
			else {
				Path file = find(name);
				if (file == null)
					code = 404;
				else {
					body = Files.readAllBytes(file);
					type = URLConnection.guessContentTypeFromName(name);
					if (type == null)
						type = "application/octet-stream";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// an uploaded file, else one of www/
	private Path find(String name) {
		for (Path root : new Path[] {files, DIR.resolve("www")}) {
			Path file = root.resolve(name).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file))
				return file;
		}
		return null;
	}

	/** Runs a server alone: TeldeServer [port], 8080 when none is given. */
	public static void main(String[] args) throws Exception {
		TeldeServer server = new TeldeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Teldenex server at " + server.base());
	}
}
