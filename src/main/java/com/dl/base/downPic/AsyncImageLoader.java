/*
 * Loads drawables from URLs into one static map of soft references that every loader instance
 * shares. loadDrawable returns a live cached drawable at once and does not call the callback in
 * that case. Otherwise it returns null, and a new thread downloads with loadImageFromUrl, stores
 * the result and posts imageCallback through the main-looper handler. A failed download changes
 * nothing and never reaches the callback.
 */
package com.dl.base.downPic;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片：先查共用缓存，没有就在后台线程下载，下载完在主线程回调
 */
public class AsyncImageLoader {
	/** 所有加载器共用的缓存 */
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so the posted callbacks run on the UI thread whichever thread
	 * posts them.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 返回缓存的图片；没有缓存时返回 null，后台加载好后调用 imageCallback
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback) {
		// HashMap is not synchronized, so both the read here and the write after the download lock
		// on the map itself; the download runs outside the lock.
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The garbage collector may clear a soft reference under memory pressure; a cleared
			// entry counts as missing and the image is downloaded again.
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// On failure nothing is cached and the callback is not called, so the view keeps
				// whatever it showed before.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Returns null for any status other than 200 and for any exception. Both timeouts are 10
	 * seconds, and the finally block disconnects on every path.
	 */
	private static Drawable loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
