/*
 * Shows a paged list of financial products, with a banner of featured products above it, all
 * loaded on background tasks. onCreate reads the calling screen's id and the stored user id, adds
 * a BannerView that fetches its own featured list, and starts a NetTask for page 1 of type 1.
 * Category rows, pull-to-refresh and load-more change the shared pageNo and type fields and start
 * another NetTask. Its reply is turned into row maps by InitData and shown through
 * FinancialAdapter. Each successful list load then starts NetTaskIsShow, which shows or hides the
 * recommend text by the server's code.
 */
package com.dl.lefinancial.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinance.base.Config;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.base.url.le_DlUrl;
import com.dl.lefinancial.list.XListView;
import com.dl.lefinancial.pro.net.financial;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the product list and the banner, and receives clicks on the category rows and the list's
 * refresh and load-more gestures.
 */
public class FinancialActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private LinearLayout Lfinancial_banner;
	private RelativeLayout Rbankfinancial,Rfound,Rmetal,Rhotorder,Rbigincome,Rsmallrisk;
	BannerView bannerView;
	private TextView txtfund,txtmetal,txtbankfinacial,txthotorder,txtbigincome,txtsmallrisk;
	private TextView text_reccomend;//是否推荐
	/**
	 * Raw page from the latest list request; null after a failed request, and that null stops
	 * onLoadMore from asking for the next page.
	 */
	private JSONArray FinancialListJson;
	/**
	 * Rows the adapter and item click read; InitData builds them from FinancialListJson, and a
	 * later page is appended while page 1 replaces them.
	 */
	private ArrayList<HashMap<String, Object>> t_financialList;
	private FinancialAdapter adapter;
	private ImageView imageback;
	private ProgressDialog proDialog;
	private XListView listfinancial;
	private Handler mHandler;
	/**
	 * Page to request next: category clicks and refresh reset it to 1, load-more raises it by one,
	 * and NetTask copies it when it runs.
	 */
	private int pageNo = 1;
	/**
	 * Product category sent with each list request; the handled category rows set it to 1, 4, 5 or
	 * 6.
	 */
	private int type = 1;
	private String userid = "";
	private String whichactivity = "";//存放主页面传过来的windowsId的值
	/**
	 * Static flag set to true after every list reply, whether it failed or not.
	 */
	public static boolean isrefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial);
		// Without a connection only a toast is shown, and no views, listeners or tasks are set up.
		if (!Config.isConnect(this)) {
			Toast.makeText(FinancialActivity.this, "网络连接失败，请确认网络连接",1000)
					.show();
		}else{
			// The value 1 is overwritten at once by the caller's extra; Integer.parseInt throws
			// NumberFormatException if that extra is missing or not a number.
			Config.whichActivity = 1;	
			whichactivity = this.getIntent().getStringExtra("whichactivity");
	        Config.whichActivity = (Integer.parseInt(whichactivity));
	        // init must run first, because the banner container and the list it looks up are used
	        // just below.
	        init();
	    	SharedPreferences preferences = this.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE); 
	        userid = preferences.getString("userId", "");        	
	    	// The banner starts its own request and progress dialog from its constructor.
	    	bannerView = new BannerView(this);
	    	Lfinancial_banner.addView(bannerView);
			// Main-thread handler used to delay the refresh and load-more work by two seconds.
			mHandler = new Handler();
			// This dialog is dismissed by NetTask and NetTaskIsShow and shown again for each
			// category change or refresh.
			proDialog= ProgressDialog.show(FinancialActivity.this, "温馨提示", "正在加载，请稍后...");
			new NetTask().execute("1");
			listfinancial.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//点击跳转至理财详情页面
					Bundle bundle = new Bundle();
					// The position counts the list's header row, so position 1 maps to row 0 of
					// t_financialList.
					bundle.putString("proid", t_financialList.get(position-1).get("proid").toString());
					Intent intent = new Intent(FinancialActivity.this,FinancialDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);					
				}				
			});
			imageback.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//点击返回主页面
					FinancialActivity.this.finish();
				}			
			});
		}	
	}
	/**
	 * ui初始化事件
	 */
	private void init() {
		// Looks up every view this screen uses and registers this activity as the click listener
		// for the banner container and the category rows.
		text_reccomend = (TextView) super.findViewById(R.id.recommend);
		Lfinancial_banner = (LinearLayout) super.findViewById(R.id.layout_financial_banner);
		Lfinancial_banner.setOnClickListener(this);
		
		Rbankfinancial = (RelativeLayout) super.findViewById(R.id.rela_bankfinancial);
		Rbankfinancial.setOnClickListener(this);
		Rfound = (RelativeLayout) super.findViewById(R.id.rela_fund);
		Rfound.setOnClickListener(this);
		Rmetal = (RelativeLayout) super.findViewById(R.id.rela_metal);
		Rmetal.setOnClickListener(this);
		Rhotorder = (RelativeLayout) super.findViewById(R.id.rela_hotorder);
		Rhotorder.setOnClickListener(this);
		Rbigincome = (RelativeLayout) super.findViewById(R.id.rela_bigincome);
		Rbigincome.setOnClickListener(this);
		Rsmallrisk = (RelativeLayout) super.findViewById(R.id.rela_smallrisk);
		Rsmallrisk.setOnClickListener(this);
		//------------------------------------------------------
		//滚动显示
		listfinancial=(XListView) findViewById(R.id.list_financial);		
	    //设置可以加载更多
	    listfinancial.setPullLoadEnable(true);	    
	    //设置可以刷新
	    listfinancial.setPullRefreshEnable(true);
		// The activity itself receives onRefresh and onLoadMore.
		listfinancial.setXListViewListener(this);
		//-------------------------------------------------------
		imageback = (ImageView) super.findViewById(R.id.image_back);
		txtfund = (TextView) super.findViewById(R.id.txt_fund);
		txtbankfinacial = (TextView) super.findViewById(R.id.txt_bankfinacial);
		txtmetal = (TextView) super.findViewById(R.id.txt_metal);
		txthotorder = (TextView) super.findViewById(R.id.txt_hotorder);
		txtbigincome = (TextView) super.findViewById(R.id.txt_bigincome);
		txtsmallrisk = (TextView) super.findViewById(R.id.txt_smallrisk);
	}
	@Override
	public void onClick(View v) {
		// Each handled row highlights its own label, sets the other five to the normal colour,
		// resets to page 1 and reloads with its own type. The banner, fund and metal rows fall to
		// default and change nothing here.
		switch (v.getId()) {
		// Bank products use type 1, the same type as the first load in onCreate.
		case R.id.rela_bankfinancial:			
			txtbankfinacial.setTextColor(getResources().getColor(R.color.FINANCIAL_SHALLOW_BLUE_TEXT));
			txtfund.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtmetal.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txthotorder.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbigincome.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtsmallrisk.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			proDialog.show();
			pageNo = 1;
			type = 1;
			new NetTask().execute("1");
			break;
		case R.id.rela_hotorder:
			txthotorder.setTextColor(getResources().getColor(R.color.FINANCIAL_SHALLOW_BLUE_TEXT));
			txtfund.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtmetal.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbankfinacial.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbigincome.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtsmallrisk.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			proDialog.show();
			pageNo = 1;
			type = 4;
			new NetTask().execute("1");
			break;
		case R.id.rela_bigincome:
			txtbigincome.setTextColor(getResources().getColor(R.color.FINANCIAL_SHALLOW_BLUE_TEXT));
			txtfund.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtmetal.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txthotorder.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbankfinacial.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtsmallrisk.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			proDialog.show();
			pageNo = 1;
			type = 5;
			new NetTask().execute("1");
			break;
		case R.id.rela_smallrisk:
			txtsmallrisk.setTextColor(getResources().getColor(R.color.FINANCIAL_SHALLOW_BLUE_TEXT));
			txtfund.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtmetal.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txthotorder.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbigincome.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			txtbankfinacial.setTextColor(getResources().getColor(R.color.FINANCIAL_TEXT));
			proDialog.show();
			pageNo = 1;
			type = 6;
			new NetTask().execute("1");
			break;
		default:
			break;
		}
		
	}
	//此方法用于刷新该页面
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// After two seconds the rows are cleared, page 1 of the current type is requested again
		// and both pull indicators close. The refresh time is set at once, before the new page
		// arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {				
				// t_financialList is null until the first list reply, so the clear is skipped
				// then.
				if (t_financialList != null) {
					t_financialList.clear();
					adapter.notifyDataSetChanged();
				}
				proDialog.show();
				pageNo = 1;
				new NetTask().execute("1");
				listfinancial.stopRefresh();
				listfinancial.stopLoadMore();
				//刷新成功后，显示当前的刷新时间
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Date date = new Date(System.currentTimeMillis());
				String time = format.format(date);
				listfinancial.setRefreshTime(time);	
			}
		}, 2000);		
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// Only moves on when the last reply held data. For example, after page 2 loaded,
				// pageNo becomes 3 and NetTask fetches page 3 and appends it.
				if(FinancialListJson != null){
					pageNo = pageNo+ 1;
					listfinancial.stopLoadMore();
					new NetTask().execute("1");
				}
				// Closes the load-more indicator in both cases, so it also closes when nothing was
				// requested.
				listfinancial.stopLoadMore();

			}
		}, 2000);
	}	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private ArrayList<HashMap<String, Object>> InitData() {
		ArrayList<HashMap<String, Object>> dlist = null;
		if (FinancialListJson == null) {
			dlist = null;
		} else {
			dlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < FinancialListJson.length(); i++) {
				JSONObject tMovieInfo = new JSONObject();
				try {
					tMovieInfo = (JSONObject) FinancialListJson.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// proid and days are stored as Integer and the rest as String; every reader
					// calls toString on them.
					map.put("proid", tMovieInfo.getInt("proid"));
					map.put("proname", tMovieInfo.getString("proname"));
					map.put("expectreturn", tMovieInfo.getString("expectreturn"));
					map.put("subsidy",tMovieInfo.getString("subsidy"));
					map.put("lowamount", tMovieInfo.getString("lowamount"));
					map.put("days", tMovieInfo.getInt("days"));
					dlist.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dlist;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; returning false still reports every key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinancialActivity.this.finish();
		}
		return false;
	}	

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause so each visible period is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Loads one page of the product list for the current type and user, then updates the list on
	 * the main thread.
	 */
	public class NetTask extends AsyncTask<String, Void, String> {
		private JSONArray json;
		private int no;
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			financial aoNet = new financial();
			
			no = pageNo;
			// The task keeps its page here; onPostExecute puts it in FinancialListJson. A failed
			// request leaves that null, which later blocks load-more.
			json = aoNet.GetFinancial(String.valueOf(no), String.valueOf(type),userid);
			
			// A null array becomes the marker string nonet, so onPostExecute can tell a failure
			// from data.
			if (json == null) {				
				return "nonet";
			} else {				
				return json.toString();
			}
		}

		protected void onPostExecute(String res) {
			Log.d("res", res);	
			// Stored even on failure, so a failed request sets FinancialListJson to null.
			FinancialListJson = json;
			proDialog.dismiss();
			if(res.equals("nonet")){
				isrefresh = true;
				Toast.makeText(FinancialActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
			}else
			{
				isrefresh = true;
				// A load-more response adds its page to the rows shown; any other response
				// replaces them with page 1.
				if (no > 1 && t_financialList != null) {
					// InitData reads FinancialListJson, which now holds this task's page, so only
					// the new page is appended.
					t_financialList.addAll(InitData());
					adapter.notifyDataSetChanged();
				} else {
					t_financialList = InitData();

					// A new adapter is made for every page-1 load; it and the item click share the
					// t_financialList field.
					listfinancial.setAdapter(adapter = new FinancialAdapter());
				}
				//是否推荐
				new NetTaskIsShow().execute("1");
			}		
			super.onPostExecute(res);
		}
	}
	/**
	 * Binds t_financialList rows to row layouts; getItem and getItemId both return the position
	 * itself.
	 */
	class FinancialAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Only asked after NetTask has set t_financialList and created this adapter.
			return t_financialList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// A fresh row is inflated on every call and convertView is not reused.
			layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.le_financial_list_line,
					parent, false);
			TextView tannualrevenue,tpurchaseamount,tdate,tname;
			ImageView imagekill;
			LinearLayout back;
			tannualrevenue= (TextView) layout.findViewById(R.id.txt_annualrevenue);
			tpurchaseamount= (TextView) layout.findViewById(R.id.txt_purchaseamount);
			tdate= (TextView) layout.findViewById(R.id.txt_date);
			tname = (TextView) layout.findViewById(R.id.text_financialname);
			imagekill = (ImageView) layout.findViewById(R.id.image_kill);
			back = (LinearLayout) layout.findViewById(R.id.layout);
			// A row whose subsidy text is not empty shows the image_kill marker on a light blue
			// background; other rows keep the row layout's own look.
			if(t_financialList.get(position).get("subsidy").toString() != null && !t_financialList.get(position).get("subsidy").toString().equals("")){
				imagekill.setVisibility(View.VISIBLE);
				back.setBackgroundColor(Color.parseColor("#bde9f4"));
			}else if(t_financialList.get(position).get("subsidy").toString() == null && t_financialList.get(position).get("subsidy").toString().equals("")){
				imagekill.setVisibility(View.GONE);
				back.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			tannualrevenue.setText(t_financialList.get(position).get("expectreturn").toString());
			tpurchaseamount.setText(t_financialList.get(position).get("lowamount").toString());
			tdate.setText(t_financialList.get(position).get("days").toString());
			// Product names are rendered as HTML, so markup in them is formatted, not shown as raw
			// tags.
			tname.setText(Html.fromHtml(t_financialList.get(position).get("proname").toString()));
			return layout;
		}
	}
	/**
	 * 获取推荐订单
	 */
	public class BannerView extends LinearLayout {
		/**
		 * Banner of featured products. It holds one image per item and is null until initView runs
		 * after a successful reply.
		 */
		private ScrollLayout mScrollLayout;	
		private PageControlView pageControl;
		/**
		 * Featured list from the last reply; each image's click listener reads it again by that
		 * image's index.
		 */
		private JSONArray hotFinancialList = null;
	    List<Map<String, Object>> ImageItems = new ArrayList<Map<String, Object>>();
	    /**
	     * Image address for the item being loaded, rebuilt on each loop pass.
	     */
	    private String sImagePath;
	    private List<ImageView> imageViews = new ArrayList<ImageView>();//存放图片
	    private List<String> titles = new ArrayList<String>();//存放标题
	    private TextView image_text= null;//滚动显示图片下方文字
	    private TextView text_page = null;//页数
	    /**
	     * The banner's own dialog, separate from the activity's dialog of the same name.
	     */
	    private ProgressDialog proDialog;
		/**
		 * Each constructor shows the banner's dialog and starts its request; onCreate uses this
		 * one-argument form.
		 */
		public BannerView(Context context) {
			super(context);
			proDialog= ProgressDialog.show(FinancialActivity.this, "温馨提示", "正在加载，请稍后...");
			new NetTask().execute("1");
		}
		public BannerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			proDialog= ProgressDialog.show(FinancialActivity.this, "温馨提示", "正在加载，请稍后...");
			new NetTask().execute("1");
		}
		public BannerView(Context context, String[] titles, int[] images) {
			super(context);
			// Clears the image and title lists, then starts the same request as the other
			// constructors.
			imageViews.clear();
			// 信息数组
			this.titles.clear();
			proDialog= ProgressDialog.show(FinancialActivity.this, "温馨提示", "正在加载，请稍后...");
			new NetTask().execute("1");
		}
		//初始化操作
		public void initView() {
			// Inflates the banner layout into this view; it must run before mScrollLayout or the
			// page control is used.
			LayoutInflater.from(getContext()).inflate(R.layout.le_home_banner, this);
			mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		}
		//异步任务
		public class NetTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			protected String doInBackground(String... params) {		
				financial aoNet = new financial();
				// Written on the background thread; onPostExecute and the click listeners read it
				// after the task ends.
				hotFinancialList =aoNet.GetHotFinancial("");
				
				if(hotFinancialList == null){
					return "nonet";
				}else{
					return hotFinancialList.toString();
				}					
			}
			@Override
			protected void onPostExecute(String result) {
				Log.d("result", result);
				// On success the layout is inflated once, and each featured item gets an image
				// added to the scroll layout.
				if (!result.equals("nonet")) {	
					proDialog.dismiss();		
					//实例化对象			
					BannerView.this.initView();			
					for (int i = 0; i < hotFinancialList.length(); i++) {
						System.out.println("长度" + ImageItems.size());
						try {
							// The address is a fixed host followed by the item's imageaddress. If
							// reading it fails, sImagePath keeps the previous item's value, or
							// null for the first item.
							sImagePath = "http://finance.example"
									+ ((JSONObject) hotFinancialList.get(i)).getString("imageaddress").toString();
						} catch (JSONException e1) {
							
							e1.printStackTrace();
						}
						final ImageView image = (ImageView) View.inflate(BannerView.this.getContext(), R.layout.le_home_banner_imageview, null);
						//异步加载图片
						final int k = i;
						AsyncImageLoader asyncImageLoader2 = new AsyncImageLoader();
						// A non-null return is shown at once; a null return leaves the loading
						// placeholder until the callback sets the drawable.
						Drawable drawableCached = asyncImageLoader2.loadDrawable(
								sImagePath, image, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											ImageView imageView,
											String imageUrl) {
										imageView.setImageDrawable(imageDrawable);
									}
								});

						if (drawableCached == null) {
							image.setImageResource(R.drawable.home_loading);
							mScrollLayout.addView(image);
						} else
							{
							image.setImageDrawable(drawableCached);
							mScrollLayout.addView(image);
							}
						//绑定监听器						
						image.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {								
								try {
									//点击跳转至理财详情页面
									Bundle bundle = new Bundle();
									String proid = ((JSONObject) hotFinancialList.get(k)).getString("proid");
									String weburl = ((JSONObject) hotFinancialList.get(k)).getString("weburl");
									// A non-empty proid opens the detail screen even when weburl
									// is also set. An empty proid with a weburl opens the web
									// dialog, and anything else shows a no-details toast.
									if(!proid.equals("") && proid != null){
										Intent intent = new Intent(FinancialActivity.this,FinancialDetailActivity.class);
										bundle.putString("proid", proid);
										bundle.putString("mainpage", "");
										intent.putExtras(bundle);
										startActivity(intent);
									}else if(proid.equals("") && !weburl.equals("")){
										Intent intent = new Intent(FinancialActivity.this,WebDialogActivity.class);
										bundle.putString("weburl",weburl);
										bundle.putString("mainpage", "");
										intent.putExtras(bundle);
										startActivity(intent);
									}else if(!proid.equals("") && !weburl.equals("")){
										Intent intent = new Intent(FinancialActivity.this,WebDialogActivity.class);
										bundle.putString("weburl",weburl);
										bundle.putString("mainpage", "");
										intent.putExtras(bundle);
										startActivity(intent);
									}
									else{
										Toast.makeText(FinancialActivity.this,"对不起，暂无详情",1000).show();
									}															
								} catch (JSONException e) {
									e.printStackTrace();
								}			
							}			
						});
						// The page control and a new DataLoading are bound again on each pass; the
						// last pass binds them after every image is added.
						pageControl = (PageControlView) findViewById(R.id.pageControl);
						pageControl.bindScrollViewGroup(mScrollLayout);
						//数据加载
						DataLoading dataLoad = new DataLoading();
						dataLoad.bindScrollViewGroup(mScrollLayout);	
					}
					super.onPostExecute(result);
				}else{
					// On failure nothing is inflated, so the banner stays empty apart from the
					// toast.
					proDialog.dismiss();
					Toast.makeText(FinancialActivity.this,"请求超时",Toast.LENGTH_LONG).show();
				}
				
			}			
		}
	}
	
	/**
	 * Records the scroll layout's child count at bind time and registers a screen-change listener
	 * with it.
	 */
	class DataLoading {
		private int count;	
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
				public void onScreenChange(int currentIndex) {
				}
			});
		}
		
	}
	/**
	 * Asks the server whether the recommend entry should appear and sets text_reccomend from the
	 * returned code.
	 */
	public class NetTaskIsShow extends AsyncTask<String, Void, String> {
		private static final String TAG = "FinancialActivity";
			protected void onPreExecute() {
			super.onPreExecute();
		} 
		@Override
		protected String doInBackground(String... params) {
			System.out.println("===========客户端发送数据========="+params[0]);
			// The request sends no parameters; params[0] is only logged.
			String ss = le_DlUrl.TransferDataNoDesNoParameter("http://finance.example/LeLiCai/Recommendinfo/isShow");
			System.out.println("===========服务器返回数据=========1"+ss);		
			return ss;
		}
		protected void onPostExecute(String res) {
			// Dismisses the activity's dialog, which the list task has already dismissed.
			proDialog.dismiss();
			
			JSONObject respJson = null;

			try {
				respJson = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 返回内容无法解析时视为无返回码
			String code = respJson == null ? "" : respJson.optString("code");
			// An empty reply is treated as a network failure. Code 0 shows the recommend text,
			// code 1 hides it, and any other code or unparsable reply leaves it unchanged.
			if ("".equals(res)) {
				Toast.makeText(FinancialActivity.this,
						"连接网络失败，请确认网络连接",Toast.LENGTH_LONG)
						.show();
			}else if(code.equals("0")){
				text_reccomend.setVisibility(View.VISIBLE);
				text_reccomend.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						//判断在本地文件中是否有id，如果有取出id
						SharedPreferences preferences = FinancialActivity.this.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE); 
						// The user id is read again on each click, so a login made after the
						// screen opened is seen. With no id, a toast asks the user to log in and
						// the login screen opens with a financial extra; with an id, the click
						// does nothing here.
						userid = preferences.getString("userId", "");
						if(userid.equals("") || userid == null){
							Toast.makeText(FinancialActivity.this,"暂未登录，请登录",1000).show();	
					        //转到登录界面
					        Intent intent = new Intent(FinancialActivity.this,LoginActivity.class);
					        Bundle bundle = new Bundle();
		                    bundle.putString("financial", "financial");               
		                    intent.putExtras(bundle);
		                    startActivity(intent);
						}
					}					
				});
			}else if(code.equals("1")){
				text_reccomend.setVisibility(View.GONE);		
			}
		}
	}
}
