/*
 * Wraps HttpURLConnection for the app's server traffic. Open sets the timeouts and, for a POST,
 * the body type. Answer reads the reply only on status 200. doGet and doPost return the reply text
 * or null, and each disconnects in a finally block. Downloads go through DownloadFile, which
 * writes a temporary file beside the target and renames it when complete. CheckOrDownload and
 * BitMapUtil both call it from background threads.
 */
package com.teldenex.func;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * GET of a page, multipart upload of one file and download of a file into a folder.
 */
public class NetUtil {
	private static final String TAG = "NetUtil";
	/**
	 * Timeouts are in milliseconds, so a slow server makes a call fail with null instead of
	 * holding a thread for long.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 5000;
	/**
	 * Separates the parts of the multipart body. doPost puts the same value into the Content-Type
	 * header, so the two always match.
	 */
	private static final String BOUNDARY = "----teldenex7d4a6d158c9";

	public NetUtil() {

	}

	/**
	 * GET, returns the body or null.
	 */
	public String doGet(String url) {
		String strRet = null;
		HttpURLConnection conn = null;
		try {
			conn = Open(url, null);
			strRet = Answer(conn);
		} catch (Exception e) {
			Log.e(TAG, "doGet:" + e.getMessage());
			strRet = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return strRet;
	}

	/**
	 * multipart/form-data POST of the text fields and the file (part "file"), returns the body
	 * or null.
	 */
	public String doPost(String url, Map<String, String> params, File file) {
		String strRet = null;
		HttpURLConnection conn = null;
		try {
			conn = Open(url, "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each text field becomes its own part with a UTF-8 text type. A null value throws
			// inside the try, so the whole call returns null.
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(entry.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}

			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			Copy(in, out);
			in.close();
			// The closing boundary starts on a new line after the file bytes and ends with two
			// dashes.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Answer runs after the body stream is closed, and reading the response code sends the
			// request.
			strRet = Answer(conn);
		} catch (Exception e) {
			Log.e(TAG, "doPost:" + e.getMessage());
			strRet = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return strRet;
	}

	/**
	 * True when the file named by the url's last segment is in dir already. Otherwise the file is
	 * downloaded there in a background thread, and `what` is sent to the handler when it is
	 * complete; nothing is sent when the download fails.
	 */
	public boolean CheckOrDownload(final String url, String dir, final Handler handler, final int what) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		final File file = new File(dir + fileName);
		// An existing file counts as complete, because DownloadFile gives the file its name only
		// at the end.
		if (file.exists())
			return true;

		new Thread(new Runnable()
		{
			public void run()
			{
				if (DownloadFile(url, file))
					handler.sendEmptyMessage(what);
			}
		}).start();
		return false;
	}

	// The file gets its name only once it is complete, so a broken download is never found.
	static boolean DownloadFile(String url, File file) {
		boolean bReturn = false;
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			// The temporary file is created in the target's own folder, so the final rename stays
			// within one folder.
			file.getParentFile().mkdirs();
			tmp = File.createTempFile("dl_" + file.getName(), ".tmp", file.getParentFile());

			conn = Open(url, null);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				Copy(in, out);
				out.close();
				in.close();
				// The result is the rename's outcome. A non-200 reply leaves it false and creates
				// no target file.
				bReturn = tmp.renameTo(file);
			}
		} catch (Exception e) {
			Log.e(TAG, "download:" + e.getMessage());
			bReturn = false;
		} finally {
			if (conn != null)
				conn.disconnect();
			// After a successful rename the temporary file no longer exists, so only failed or
			// partial downloads are deleted here.
			if (tmp != null && tmp.exists())
				tmp.delete();
		}
		return bReturn;
	}

	// A connection with short timeouts; with a content type, set up to POST a body of that type.
	static HttpURLConnection Open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Without a content type the connection stays a plain GET.
		if (contentType != null)
		{
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	// The body of a 200 answer, else null.
	static String Answer(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		return ReadBody(conn.getInputStream());
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException {
		// read returns -1 only at the end of the stream; each chunk of up to 8 KB is written as it
		// arrives.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
		}
	}

	private static String ReadBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Copy(in, out);
		in.close();
		// The body is always decoded as UTF-8, whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
