package com.dl.lefinancial.zixun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 正文里的图片：先给一个空图占位，后台下载好后填进去，再重排 TextView
 */
public class URLImageGetter implements Html.ImageGetter {
	/** 相对地址所在的新闻服务器 */
	private static final String NEWS_HOST = "http://news.example";

	private final Context context;
	private final TextView textView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(source);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						urlDrawable.drawable = drawable;
						urlDrawable.setBounds(drawable.getBounds());
						// 重新设一次文字，图片按新的大小排版
						textView.setText(textView.getText());
					}
				});
			}
		}.start();
		return urlDrawable;
	}

	private Bitmap loadBitmap(String source) {
		HttpURLConnection conn = null;
		try {
			String url = source.startsWith("http") ? source : NEWS_HOST + source;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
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

	/**
	 * 占位的图，下载好后画里面的图片
	 */
	private static class URLDrawable extends BitmapDrawable {
		Drawable drawable;

		@SuppressWarnings("deprecation")
		URLDrawable() {
			super();
			setBounds(0, 0, 0, 0);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
