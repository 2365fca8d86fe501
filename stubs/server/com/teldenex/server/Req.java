/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request's parameters, from the query string and the body alike (the body wins), and the
 * first file of a multipart body.
 */
public class Req {
	/**
	 * The leading "; " or space before name= keeps the pattern from matching inside
	 * filename="...", where the character before "name" is "e".
	 */
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/**
	 * A later put replaces an earlier one, so the last pair wins for a repeated name.
	 */
	private final Map<String, String> params = new HashMap<>();
	public String fileName;
	/**
	 * Stays null, like fileName, when the body has no part with a file name.
	 */
	public byte[] file;

	public Req(HttpExchange ex) throws IOException {
		// The query is read first, so a body parameter of the same name overwrites it.
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		else
			form(new String(body, StandardCharsets.UTF_8));
	}

	// name=value pairs joined by &, url-encoded in UTF-8
	private void form(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// A pair without '=' becomes a name with an empty value: "a=1&b" gives a="1" and b="".
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// text parts become parameters; the first part with a file name is the file
	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = find(body, delim, 0);
		while (pos >= 0) {
			// The + 2 skips the CRLF after the delimiter. The closing "--boundary--" has no
			// delimiter after it, so next is -1 there and the loop ends.
			int start = pos + delim.length + 2;
			int next = find(body, delim, start);
			int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			// A blank line found after the next delimiter belongs to a later part, so this part
			// has no head.
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			// Ends 2 bytes before the next delimiter, dropping the CRLF that precedes it.
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher name = NAME.matcher(head);
			Matcher fname = FILENAME.matcher(head);
			if (fname.find()) {
				// Only the first file part is kept. Later parts with a file name are dropped and
				// do not become parameters.
				if (file == null) {
					fileName = fname.group(1);
					file = data;
				}
			}
			else if (name.find())
				params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static int find(byte[] data, byte[] what, int from) {
		// Tries each start position in turn and gives -1 when what is longer than the bytes left
		// after from.
		for (int i = from; i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j])
				j++;
			if (j == what.length)
				return i;
		}
		return -1;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public String str(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	// a missing or unreadable number counts as 0
	public int num(String name) {
		try {
			// Leading and trailing spaces are trimmed, so " 12" gives 12. "12.5", "abc" and a
			// value beyond int range all throw and give 0.
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double dbl(String name) {
		try {
			return Double.parseDouble(str(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
