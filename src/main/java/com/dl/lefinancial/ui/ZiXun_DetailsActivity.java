/*
 * Shows one news article: the title and time arrive as intent extras and are shown at once, while
 * the article id drives a background NetTask that fetches the article JSON through
 * financial.GetNewsList1. A progress dialog is shown in onCreate before the task starts and is
 * dismissed in each branch of onPostExecute. The fetched JSONObject lives in newsList, which the
 * worker thread writes and the UI thread then reads for its content and copyfrom fields. The HTML
 * content is rendered into text_content with a URLImageGetter that loads inline images.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.zixun.URLImageGetter;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ZiXun_DetailsActivity extends Activity {
	private TextView text_title;
	private TextView text_time;
	private TextView text_content;
	private TextView text_form;
	/**
	 * Null until doInBackground stores the fetched article; read on the UI thread in onPostExecute
	 * and getItem1.
	 */
	private JSONObject newsList = null;
	Map<String, Object> ImageItems = new HashMap<String, Object>();
	private ProgressDialog proDialog = null;
	private ImageView imageback;
	/**
	 * Article id taken from the "id" extra and passed to GetNewsList1 on the worker thread.
	 */
	String id;
	Drawable drawble = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_details);
		imageback = (ImageView) super.findViewById(R.id.image_back);
		imageback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZiXun_DetailsActivity.this.finish();
			}
		});

		text_title = (TextView) super.findViewById(R.id.text_title);
		text_time = (TextView) super.findViewById(R.id.text_time);
		text_content = (TextView) super.findViewById(R.id.text_content);
		text_form = (TextView) super.findViewById(R.id.text_form);

		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, so the caller must supply
		// news_title, news_time and id.
		Bundle bundle = intent.getExtras();
		String new_title = bundle.getString("news_title");
		text_title.setText(new_title);
		String new_time = bundle.getString("news_time");
		text_time.setText(new_time);
		id = bundle.getString("id");
		proDialog = new ProgressDialog(this);
		proDialog.setTitle("正在加载数据...");
		proDialog.setMessage("请稍后...");
		// Cancel only closes the dialog; NetTask keeps running and still reaches onPostExecute.
		proDialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				proDialog.cancel();
			}

		});
		proDialog.show();

		// The argument "1" selects the fetch branch in doInBackground.
		new NetTask().execute("1");
	}

	/**
	 * Copies the content and copyfrom values into a new map; newsList must be non-null, and a
	 * non-string value fails the cast.
	 */
	public Map<String, Object> getItem1() throws JSONException {

		Map<String, Object> list1 = new HashMap<String, Object>();
		Log.d("newsList=========", "newsList=========" + newsList);

		String content = (String) newsList.get("content");
		list1.put("content", content);
		String copyFrom = (String) newsList.get("copyfrom");

		list1.put("copyfrom", copyFrom);
		Log.d("jo.get(i)=========", content + "1111111" + (String) newsList.get("content"));

		return list1;
	}

	/**
	 * Returns false for every key, so the event is reported as unhandled even after the back key
	 * has finished the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Each img source is fetched over HTTP inside getDrawable; a source without "http", such as
	 * "/a.jpg", is appended to a fixed host. The drawable is sized to the bitmap's intrinsic width
	 * and height and is also kept in the drawble field.
	 */
	public Html.ImageGetter getImageGetterInstance() {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				URL myFileUrl = null;
				try {
					if (source.contains("http")) {
						myFileUrl = new URL(source);
					} else {
						String url = "http://news.example" + source;
						myFileUrl = new URL(url);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				drawble = new BitmapDrawable(bitmap);

				drawble.setBounds(0, 0, drawble.getIntrinsicWidth(), drawble.getIntrinsicHeight());// 设置图片宽高
				return drawble;
			}
		};
		return imgGetter;
	}

	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			financial financial1 = new financial();
			if (params[0] == "1") {
				newsList = financial1.GetNewsList1(id);
			}

			return newsList == null ? "nonet" : newsList.toString();
		}

		/**
		 * Runs on the UI thread after the fetch. On success copyfrom is rendered as HTML into
		 * text_form, and content is rendered with a URLImageGetter bound to text_content so its
		 * images load into that view; LinkMovementMethod makes its links clickable. A
		 * JSONException is only logged, leaving both fields empty.
		 */
		protected void onPostExecute(String result) {
			Log.d("result", result);
			if (result == null || result.equals("nonet") || result.equals("")) {
				Toast.makeText(ZiXun_DetailsActivity.this, "联网出错，请检查网络配置", Toast.LENGTH_LONG).show();
				proDialog.dismiss();
			} else if (newsList == null) {
				Toast.makeText(ZiXun_DetailsActivity.this, "服务器出错", Toast.LENGTH_LONG).show();
				proDialog.dismiss();
			} else {
				proDialog.dismiss();
				try {
					ImageItems = getItem1();

					String content = (String) newsList.get("content");
					String copyFrom = newsList.getString("copyfrom");
					text_form.setText(Html.fromHtml(copyFrom));
					text_content.setMovementMethod(LinkMovementMethod.getInstance());
					URLImageGetter ReviewImgGetter = new URLImageGetter(ZiXun_DetailsActivity.this, text_content);
					text_content.setText(Html.fromHtml(content, ReviewImgGetter, null));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			super.onPostExecute(result);
		}

	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
