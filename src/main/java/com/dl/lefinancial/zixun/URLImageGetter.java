/*
 * Supplies pictures for Html text. getDrawable returns an empty zero-size URLDrawable at once and
 * asks AsyncImageLoader for the picture. A non-null return from loadDrawable fills the placeholder
 * right away. Otherwise the callback fills it later and sets the TextView's text again, so the
 * spans are laid out with the new bounds.
 */
package com.dl.lefinancial.zixun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.base.downPic.AsyncImageLoader;

/**
 * 正文里的图片：先给一个空图占位，后台下载好后填进去，再重排 TextView
 */
public class URLImageGetter implements Html.ImageGetter {
	/** 相对地址所在的新闻服务器 */
	private static final String NEWS_HOST = "http://news.example";

	private final TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// A source like "/a.jpg" becomes NEWS_HOST + "/a.jpg". Anything starting with "http",
		// https included, is used as it is.
		String url = source.startsWith("http") ? source : NEWS_HOST + source;
		Drawable cached = new AsyncImageLoader().loadDrawable(url, null, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				urlDrawable.show(imageDrawable);
				// 重新设一次文字，图片按新的大小排版
				textView.setText(textView.getText());
			}
		});
		if (cached != null) {
			urlDrawable.show(cached);
		}
		return urlDrawable;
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

		void show(Drawable picture) {
			picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
			drawable = picture;
			// Layout reads the placeholder's bounds, not the inner picture's, so copying them is
			// what gives the reflow its size.
			setBounds(picture.getBounds());
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
