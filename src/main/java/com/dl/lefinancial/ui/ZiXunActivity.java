/*
 * Shows a paged news list with an image carousel as its header, and loads both from the financial
 * service on background tasks. NetTask fetches page pageNo into newsList, and getMessageItem then
 * appends those rows to simpleItems, which Myadapter renders. onRefresh clears the rows and starts
 * again from page 1, while onLoadMore moves to the next page. BannerView starts its own NetTask1
 * when built, fills imageList, inflates the banner layout, and adds one ImageView per item to a
 * ScrollLayout whose page callbacks update the caption and counter. Tapping a row or a banner
 * image opens ZiXun_DetailsActivity with title, time and id extras.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.list.XListViewInformationTopLine;
import com.dl.lefinancial.pro.net.financial;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunActivity extends Activity implements XListViewInformationTopLine.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Position 0 of this list is the banner header added by addBanner, so data rows sit one
	 * position after their index in simpleItems.
	 */
	private XListViewInformationTopLine xlistview;
	private Myadapter simpleAdapter;
	/**
	 * Created on the UI thread in onCreate, so the delayed refresh and load-more runnables posted
	 * to it run on the main thread.
	 */
	private Handler mHandler;
	static final public String TAG = "MainActivity";
	/**
	 * Overwritten by the banner task for each image it builds; after that loop it holds the last
	 * banner image's URL.
	 */
	public static String url = null;
	private BannerView bannerView;
	/**
	 * Holds only the most recently fetched page; each NetTask replaces it before getMessageItem
	 * appends its rows.
	 */
	private JSONArray newsList = null;
	/**
	 * Written on NetTask1's background thread and read afterwards in its onPostExecute.
	 */
	private JSONArray imageList = null;
	/**
	 * Set back to true whenever a news or banner load finishes, whether it succeeded or failed.
	 */
	public static boolean refresh = true;
	private ProgressDialog proDialog = null;
	/**
	 * A 1-based page number sent to GetNewsList; onRefresh resets it to 1 and onLoadMore
	 * increments it before requesting.
	 */
	public int pageNo = 1;
	/**
	 * Pages are appended, so after pages 1 and 2 it holds both in order; each map has title,
	 * content, time, id, totalPages and image keys.
	 */
	List<Map<String, Object>> simpleItems = new ArrayList<Map<String, Object>>();
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_information);
		Config.whichActivity = 0;


		// Stays up until NetTask.onPostExecute dismisses it; a touch outside also cancels it.
		proDialog = ProgressDialog.show(ZiXunActivity.this, "温馨提示", "正在加载，请稍后...");
		proDialog.setCanceledOnTouchOutside(true);
		proDialog.show();

		// The argument "1" selects the news request in doInBackground, and pageNo is still 1 here.
		NetTask baner = new NetTask();
		baner.execute("1");

		mHandler = new Handler();
		xlistview = (XListViewInformationTopLine) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(true);
		// Pull-down gestures call onRefresh and pull-up gestures call onLoadMore through the
		// listener set below.
		xlistview.setPullRefreshEnable(true);

		xlistview.setXListViewListener(this);//判断列表状态
		simpleAdapter = new Myadapter();//内部自定义类
		xlistview.setAdapter(simpleAdapter);

		// Constructing the banner already starts its image-list download.
		bannerView = new BannerView(this);//BannerView类
		bannerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches reach the ScrollLayout inside the banner, so
				// swiping still works.
				return false;
			}
		});

		xlistview.addBanner(bannerView);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// 第 0 项是轮播头部
				if (position - 1 != -1) {
					// The header offset means tapping position 3 opens simpleItems index 2.
					bundle.putString("news_title", "" + simpleItems.get(position - 1).get("title"));
					bundle.putString("news_time", "" + simpleItems.get(position - 1).get("time"));
					bundle.putString("id", "" + simpleItems.get(position - 1).get("id"));
					Intent intent = new Intent(ZiXunActivity.this, ZiXun_DetailsActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});
	}

	//结束刷新和加载更多，并更新刷新时间
	private void onLoad() {
		// Stops both indicators and labels the list with the current HH:mm time, such as 14:05.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = sFormat.format(curDate);
		xlistview.setRefreshTime(str);
		refresh = true;
	}

	//监听刷新状态
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {//采用Handler的Runnable对象,在UI线程中执行刷新
			public void run() {
				// Clearing the rows and resetting the page before the fetch makes page 1 replace
				// the old rows instead of being appended after them.
				simpleItems.clear();
				pageNo = 1;
				NetTask news = new NetTask();
				news.execute("1");
				proDialog.show();
				xlistview.setAdapter(
						simpleAdapter);
				// A fresh BannerView downloads the banner list again on its own task.
				bannerView = new BannerView(
						ZiXunActivity.this);
				xlistview.addBanner(bannerView);
				// This runs right away, before NetTask returns, so the pull indicator stops while
				// the progress dialog covers the rest of the wait.
				onLoad();
			}
		}, 3000);
	}
	//加载更多
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The guard needs a loaded page; otherwise nothing is fetched and only the
				// indicator is stopped below.
				if (newsList != null && !simpleItems.isEmpty()) {
					// totalPages is read from the first loaded item, since every news object
					// carries it. The checks above mean at least one item has loaded, so
					// index 0 exists.
					int totolPage = Integer.parseInt(simpleItems.get(0).get("totalPages").toString());
					// With totalPages 3 and pageNo 3, pageNo becomes 4 and 4 > 3 shows the
					// last-page toast. pageNo keeps growing on later pulls until onRefresh resets
					// it.
					pageNo = pageNo + 1;
					if (pageNo > Integer.parseInt(simpleItems.get(0).get("totalPages").toString())) {
						Toast.makeText(ZiXunActivity.this, "已经为最后一页", 1000).show();
						xlistview.stopLoadMore();
					} else {
						xlistview.stopLoadMore();
						NetTask reload = new NetTask();
						reload.execute("1");
					}
				}
				// Runs on every path, so the load-more indicator always stops even when the guard
				// failed.
				xlistview.stopLoadMore();
			}
		}, 2000);
	}
	//点击新闻显示内容
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		// Position 0 is the banner header, so it has no entry in list.
		if (position >= 1) {
			Toast.makeText(getApplicationContext(), list.get(position - 1), Toast.LENGTH_SHORT)
					.show();
		}
	}

	//得到信息项
	public List<Map<String, Object>> getMessageItem() throws JSONException {
		// Requires newsList to be non-null, which onPostExecute checks before calling. The method
		// returns the shared simpleItems, not a new list.
		for (int i = 0; i < newsList.length(); i++) {//获取新闻列表信息
			try {
	         JSONObject newslist1 = (JSONObject) newsList.get(i);
	         
	         // A missing key throws here, and the catch below skips only that element, so the
	         // remaining items are still added.
	         String title = newslist1.getString("title");
	         String content = newslist1.getString("description");
	         String time = newslist1.getString("createDate");
	         int id = newslist1.getInt("id");
	         int totalPages = newslist1.getInt("totalPages");
	         String image = newslist1.getString("image");
	         Map<String, Object> map = new HashMap<String, Object>();

	         // Title and description are stored as Html.fromHtml output, so the adapter's toString
	         // shows text without markup.
	         map.put("title", Html.fromHtml(String.valueOf(title)));
	         map.put("content", Html.fromHtml(String.valueOf(content)));
	         map.put("time", time);
	         map.put("id", id);
	         map.put("totalPages", totalPages);
	         map.put("image", image);
	         simpleItems.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	     }
		return simpleItems;
	}

	//设置返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirm dialog. Every key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ZiXunActivity.this);
			dialog.setTitle("温馨提示");
			dialog.setMessage("确认退出吗？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Restores the same value onCreate set, before the activity closes.
							Config.whichActivity = 0;
							ZiXunActivity.this.finish();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
		return false;
	}

	//判断联网状态
	@Override
	public void onResume() {
		// With no connection, the dialog cannot be cancelled and its only button ends the process.
		if (Config.isConnect(this) == false) {
			AlertDialog d = new AlertDialog.Builder(this)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
													int which) {
									android.os.Process.killProcess(android.os.Process
											.myPid()); // 获取PID
									System.exit(0);
								}
							}).show();
			d.setCanceledOnTouchOutside(false);
			d.setCancelable(false);
			// super.onResume is still required on this path, but MobclickAgent.onResume is
			// skipped, while onPause always calls MobclickAgent.onPause.
			super.onResume();
			return;
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 *适配器类
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows simpleItems directly, so notifyDataSetChanged after
			// getMessageItem shows the appended rows.
			return simpleItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Click handlers read simpleItems themselves, so they never use getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.le_informantion_list_line, parent, false);
			TextView titleView = (TextView) v.findViewById(R.id.line_title);
			TextView timeView = (TextView) v.findViewById(R.id.line_time);
			ImageView imageView = (ImageView) v.findViewById(R.id.image);

			titleView.setText(simpleItems.get(position).get("title").toString());
			timeView.setText(simpleItems.get(position).get("time").toString());

			// An image value of "0" shows the placeholder; any other value is appended to the
			// server base URL.
			if (simpleItems.get(position).get("image").toString().equals("0")) {
				imageView.setImageResource(R.drawable.xin_image_load1);
			} else {
				String url = "http://news-server.example"
						+ simpleItems.get(position).get("image").toString();
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				Drawable cachedImage = asyncImageLoader.loadDrawable(url, imageView,
						new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Drawable imageDrawable,
													ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				// If loadDrawable returns null, the placeholder shows until the callback above
				// sets the downloaded drawable.
				if (cachedImage == null) {
					imageView.setImageResource(R.drawable.xin_image_load1);

				} else {
					imageView.setImageDrawable(cachedImage);
				}

			}
			return v;
		}
	}

	/**
	 * 获得数据
	 * 获得数据的类  得到新闻项
	 */
	public class NetTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			financial finan = new financial();
			// Only the argument "1" issues the request; otherwise newsList keeps its previous
			// value.
			if (params[0] == "1") {
				newsList = finan.GetNewsList(String.valueOf(pageNo), "1");
			}
			// A null result becomes the marker "nonet" so onPostExecute can tell a failed fetch
			// from data.
			return newsList == null ? "nonet" : newsList.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			if (result == null || result.equals("nonet") || result.equals("")) {
				Toast.makeText(ZiXunActivity.this, "服务器出错", Toast.LENGTH_LONG)
						.show();
				proDialog.dismiss();//取消加载动画
				refresh = true;
			} else {
				// Compares the whole returned JSON text against a fixed error string.
				if (result.equals("网络异常")) {
					Toast.makeText(ZiXunActivity.this, "联网出错，请检查网络配置",
							Toast.LENGTH_LONG).show();
					proDialog.dismiss();
					refresh = true;
				} else {
					proDialog.dismiss();
					try {
						// Returning here skips notifyDataSetChanged, so the list keeps its current
						// rows.
						if (newsList == null) {
							return;
						}
						getMessageItem();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even when getMessageItem threw, so any rows added before the exception
					// still appear.
					simpleAdapter.notifyDataSetChanged();//数据改变
				}
				refresh = true;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 轮播
	 *
	 *BannerView类
	 */
	public class BannerView extends LinearLayout {

		/**
		 * Set only by initView, so it stays null until a banner response has been handled.
		 */
		private ScrollLayout mScrollLayout;
		private PageControlView pageControl;
		/**
		 * Replaced by getItemBanner's new list, and read later by click handlers and the
		 * page-change listener by index.
		 */
		List<Map<String, Object>> ImageItems = new ArrayList<Map<String, Object>>();
		private List<ImageView> imageViews = new ArrayList<ImageView>();
		private List<String> titles = new ArrayList<String>();

		private TextView image_text = null;
		private TextView text_page = null;

		/**
		 * Each constructor starts NetTask1, so the banner content arrives some time after the view
		 * is added to the list.
		 */
		public BannerView(Context context) {
			super(context);
			NetTask1 banner = new NetTask1();
			banner.execute("1");
		}

		public BannerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			NetTask1 banner = new NetTask1();
			banner.execute("1");
		}

		public BannerView(Context context, String[] titles, int[] imageResId) {
			super(context);
			imageViews.clear();
			this.titles.clear();
			NetTask1 banner = new NetTask1();
			banner.execute("1");
		}

		// 加载轮播图片列表
		public class NetTask1 extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				financial base = new financial();
				if (params[0] == "1") {
					imageList = base.GetImageList();
				}
				// Like NetTask, a null array becomes "nonet" for onPostExecute.
				return imageList == null ? "nonet" : imageList.toString();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d("result", result);
				if (result == null || result.equals("nonet")
						|| result.equals("")) {//判断联网状态
					Toast.makeText(ZiXunActivity.this, "联网出错，请检查网络配置",
							Toast.LENGTH_LONG).show();
					refresh = true;
				} else
					if (imageList != null) {//得到图片数据
						// If parsing throws, ImageItems keeps its earlier value, which starts
						// empty, and the steps below still run.
						try {
							ImageItems = getItemBanner();//得到图片
						} catch (JSONException e1) {
							e1.printStackTrace();
							Toast.makeText(ZiXunActivity.this, "服务器出错", Toast.LENGTH_LONG).show();
						}
						// Must run before the loop because it sets mScrollLayout, image_text and
						// text_page, which are used below.
						initView();//填充页面
						for (int i = 0; i < ImageItems.size(); i++) {
							// Copied into a final local so each click listener opens the item it
							// was built for.
							final int position=i ;
							ZiXunActivity.url = "http://news-server.example"
									+ (String) ImageItems.get(i).get("image");
							ImageView image = (ImageView) View.inflate(getContext(),
									R.layout.le_information_imageview, null);
							AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
							Drawable cachedImage = asyncImageLoader.loadDrawable(ZiXunActivity.url, image,
									new AsyncImageLoader.ImageCallback() {

										public void imageLoaded(Drawable imageDrawable,
																ImageView imageView, String imageUrl) {
											imageView.setImageDrawable(imageDrawable);
										}
									});
							// Both branches add the image the same way; a null cached drawable
							// leaves it blank until the loader's callback fills it.
							if (cachedImage == null) {
								image.setImageDrawable(cachedImage);
								mScrollLayout.addView(image);
							} else {
								image.setImageDrawable(cachedImage);
								mScrollLayout.addView(image);
							}
							image.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("news_title", "" + ImageItems.get(position).get("title"));
									bundle.putString("news_time", "" + ImageItems.get(position).get("createDate"));
									bundle.putString("id", "" + ImageItems.get(position).get("id"));
									Intent intent = new Intent(ZiXunActivity.this, ZiXun_DetailsActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);

								}
							});
						}
						// Looked up inside the just-inflated banner layout and bound only after
						// every image has been added to the ScrollLayout.
						pageControl = (PageControlView) findViewById(R.id.pageControl);
						pageControl.bindScrollViewGroup(mScrollLayout);

						// These need at least one banner item, so an empty image list leaves the
						// caption and the page counter empty.
						if (!ImageItems.isEmpty()) {
							image_text.setText(Html.fromHtml(ImageItems.get(0).get("title").toString()));
							text_page.setText("1/" + ImageItems.size());
						}
						// DataLoading counts the ScrollLayout children when bound, so it must come
						// after the loop; with 4 images the counter runs from 1/4 to 4/4.
						DataLoading dataLoad = new DataLoading();
						dataLoad.bindScrollViewGroup(mScrollLayout);
						refresh = true;
					} else {
						Toast.makeText(ZiXunActivity.this, "服务器出错", Toast.LENGTH_LONG).show();
						refresh = true;
					}
				super.onPostExecute(result);

			}

		}

		/**
		 * Inflates the banner layout as children of this view and caches the views that NetTask1
		 * and DataLoading write to.
		 */
		public void initView() {
			LayoutInflater.from(getContext()).inflate(
					R.layout.le_information_banner, this);
			mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
			image_text = (TextView) findViewById(R.id.image_text);
			text_page = (TextView) findViewById(R.id.page);
		}


		// 把轮播图片列表转换成数据项
		public List<Map<String, Object>> getItemBanner() throws JSONException {
			// Builds a new list rather than appending, and a missing key in any element throws and
			// discards the whole list.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < imageList.length(); i++) {
				JSONObject imagelist = imageList.getJSONObject(i);
				String title = imagelist.getString("title");
				String url = imagelist.getString("image");
				String time = imagelist.getString("createDate");
				int id = imagelist.getInt("id");

				Map<String, Object> map = new HashMap<String, Object>();
				// Titles stay raw here; Html.fromHtml is applied when they are shown.
				map.put("title", title);
				map.put("image", url);
				map.put("createDate", time);
				map.put("id", id);
				list.add(map);
			}
			return list;
		}

		class DataLoading {
			/**
			 * The child count taken at bind time, used as the denominator of the page label.
			 */
			private int count;

			public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
				this.count = scrollViewGroup.getChildCount();
				//数据加载完成接口
				scrollViewGroup
						.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
							// Required by ScrollLayout's data-load interface but does nothing
							// here.
							public void onScreenChange(int currentIndex) {
							}
						});

				//滑动监听接口
				scrollViewGroup
						.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

							@Override
							public void onScreenChange(int currentIndex) {
								// currentIndex is zero-based, so index 2 of 5 shows "3/5" and the
								// caption from ImageItems index 2.
								text_page.setText(String.valueOf(currentIndex + 1) +"/"+ count);
								image_text.setText(Html.fromHtml(ImageItems.get(currentIndex).get("title").toString()));
							}
						});

			}
		}


	}


}
