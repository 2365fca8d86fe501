/*
 * Fetches a package over HTTP into the app folder on external storage while a dialog shows
 * progress, then opens the installer on it. ShowDownloadDialog builds the dialog on the caller's
 * thread and starts a worker thread that does the download. The worker reports only through
 * myHandler, which runs on the main looper and is the one place that touches the dialog and the
 * bar. myApkFile is set before the thread starts and is read later by InstallApk.
 */
package com.teldenex.func;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new package with a progress dialog, then opens the installer for it.
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context myContext;
	private Dialog myDownloadDialog;
	private ProgressBar myProgress;
	private File myApkFile;

	/**
	 * Bound to the main looper so the worker's messages update views on the UI thread; DOWNLOAD
	 * carries a percentage in arg1.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				myProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				myDownloadDialog.dismiss();
				InstallApk();
				break;
			case DOWNLOAD_FAIL:
				myDownloadDialog.dismiss();
				Toast.makeText(myContext, "下载失败，网络不给力哦~", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		myContext = context;
	}

	/**
	 * Shows the progress dialog and downloads url to external storage in a thread.
	 */
	public void ShowDownloadDialog(final String url) {
		View v = LayoutInflater.from(myContext).inflate(R.layout.softupdate_progress, null);
		myProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		myDownloadDialog = new AlertDialog.Builder(myContext)
				.setTitle("正在下载更新")
				.setView(v)
				.create();
		// The dialog cannot be cancelled, so it stays until the worker reports success or failure.
		myDownloadDialog.setCancelable(false);
		myDownloadDialog.show();

		File dir = new File(Environment.getExternalStorageDirectory(), Const.APPDIR);
		// The file takes the URL's last path segment as its name, e.g. a URL ending in
		// /files/app.apk saves as app.apk.
		myApkFile = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		new Thread(new Runnable() {
			public void run() {
				try {
					// Creates the app folder and any missing parents; a folder that already exists
					// is fine.
					myApkFile.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; then no progress messages go out
					// and the bar does not move.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(myApkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0)
							myHandler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
					}
					out.close();
					in.close();
					conn.disconnect();
					// Sent only after the streams are closed, so the installer opens the whole
					// file.
					myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
	}

	// hand the file to the package installer
	private void InstallApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type lets the system's installer take the
		// download.
		i.setDataAndType(Uri.fromFile(myApkFile), "application/vnd.android.package-archive");
		myContext.startActivity(i);
	}
}
