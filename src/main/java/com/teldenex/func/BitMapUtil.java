/*
 * Loads pictures from local files, decoding each one down-sampled to about the requested size.
 * Missing pictures are fetched through NetUtil.DownloadFile on a background thread. A shared LRU
 * cache of decoded bitmaps, keyed by path and size, serves repeated list thumbnails. A shared set
 * of the URLs in flight stops the same picture from being downloaded twice at the same time.
 * Callers get null while a picture is missing and redraw when the handler message arrives.
 */
package com.teldenex.func;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import com.teldenex.data.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * Pictures kept in a local folder under the last segment of their URL.
 */
public class BitMapUtil {
	// decoded thumbnails, 4 MB
	private static LruCache<String, Bitmap> myCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		// Each entry is weighed by its pixel bytes, so the 4 MB limit counts memory rather than
		// the number of entries.
		protected int sizeOf(String key, Bitmap bmp) {
			return bmp.getByteCount();
		}
	};
	// URLs being downloaded now
	private static HashSet<String> myLoading = new HashSet<String>();

	/**
	 * Returns the local copy of url in dir, decoded near size; else null, and downloads it in the
	 * background, then sends what to handler (only when the download worked).
	 * @param bCache: keep the decoded bitmap in memory (list thumbnails)
	 */
	public Bitmap GetBitmapOrDownload(final String url, final String dir, int size, final Handler handler, final int what, boolean bCache) {
		// The file name is the text after the last '/'. The dir is joined directly, so it must end
		// with a separator.
		final String name = url.substring(url.lastIndexOf('/') + 1);
		if (new File(dir + name).exists()) {
			if (bCache) return getBitmap(dir + name, size, size);
			return getBitmapNoCache(dir + name, size, size);
		}
		synchronized (myLoading) {
			// add returns false when another call has already started this URL, so a second caller
			// just gets null and no message.
			if (!myLoading.add(url)) return null;
		}
		new Thread(new Runnable() {
			public void run() {
				boolean ok = NetUtil.DownloadFile(url, new File(dir + name));
				// The URL is removed whether or not the download worked, so a failed picture is
				// tried again on the next call.
				synchronized (myLoading) {
					myLoading.remove(url);
				}
				if (ok && handler != null) handler.sendEmptyMessage(what);
			}
		}).start();
		return null;
	}

	/**
	 * Decodes a local file, or the downloaded copy of a remote URL (Const.myPicDir), through the
	 * memory cache.
	 */
	public static Bitmap getBitmap(String path, int w, int h) {
		// A path that does not exist, such as a remote URL, is mapped by its last segment to the
		// copy in Const.myPicDir.
		if (!new File(path).exists())
			path = Const.myPicDir + path.substring(path.lastIndexOf('/') + 1);
		// The size is part of the key, so the same file at two sizes is cached twice.
		String key = path + "_" + w + "_" + h;
		Bitmap bmp = myCache.get(key);
		if (bmp == null) {
			bmp = getBitmapNoCache(path, w, h);
			if (bmp != null) myCache.put(key, bmp);
		}
		return bmp;
	}

	/**
	 * Decodes a local file, down-sampled while both sides stay at least w and h; null if unreadable.
	 */
	public static Bitmap getBitmapNoCache(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sizes stay non-positive when the bounds could not be read, for example for a missing
		// or non-image file.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		// Example: a 1000x800 picture requested at 200x200. Sample 2 gives 500x400 and sample 4
		// gives 250x200. Sample 8 would give 125 < 200, so 4 is used.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes bmp to path; type "png" or else JPEG.
	 */
	public void SaveBitmap(Bitmap bmp, String path, String type, int quality) throws IOException {
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(path);
		bmp.compress(format, quality, out);
		out.flush();
		out.close();
	}
}
