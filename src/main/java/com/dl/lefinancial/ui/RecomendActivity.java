/*
 * Builds a home screen that shows a stock-fund product card, a timed sale product with a
 * countdown, an image banner of promoted products and a daily-cached fund yield panel. Loading
 * runs as a fixed chain: onCreate calls getStockInfo, whose Volley response or error starts
 * NetTaskKill. NetTaskKill always adds a BannerView, whose NetTask then calls getPufaData, which
 * reads cached figures or starts NetTaskPuFa. The loading dialog shown at the start of the chain
 * is dismissed at its end. The countdown fields minute, second and myTime, and the fields proid
 * and fundIncome, are written by the tasks and read later by the click handlers to decide where a
 * tap leads.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.banner.tool.InstallPlugin;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.gesture.widget.AnimationHelper;
import com.dl.lefinancial.minsheng.WebViewActivity;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.stockpro.StockProDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so every view registered in init is routed through the single
 * switch in onClick.
 */
public class RecomendActivity extends Activity implements View.OnClickListener{
	
	public static String TAG = "HIPPO_DEBUG";
	private ImageView image_killzuo, image_killyou, image_hotzuo,image_hotyou,image_sale,image_salenull;
	private TextView text_proname, text_subsidy, text_days, text_totalshare,text_minute,text_second;
	private LinearLayout Lfinancial_banner,layout_stop,layout_start;
	/**
	 * Written on the background thread in NetTaskKill.doInBackground and read in its
	 * onPostExecute, so the two steps share data through this field rather than through the result
	 * string.
	 */
	private JSONObject jsonKill;
	private BannerView bannerView;
	private RelativeLayout rela_buy,rela_nosale,rela_salenull;
	/**
	 * Id of the timed sale product; it stays null until NetTaskKill parses a reply, and the buy
	 * click refuses to open details while it is null or empty.
	 */
	private String proid;
	private Context mContext ;
	/**
	 * Mode flags passed to the detail screen: exactly one of the two holds a word ("start" or
	 * "stop") and the other is empty, depending on whether the countdown still has seconds left.
	 */
	private String start = "";
	private String stop = "";
	/**
	 * Milliseconds left on the countdown from the last tick, forwarded to the detail screen only
	 * in "start" mode.
	 */
	public long myTime;
	private MyCountDownTimer mCountDown;
	private ProgressDialog proDialog;

	/**
	 * Stays empty until yield data is loaded from the network or the cache; the fund panel click
	 * treats empty as a service error and refuses to continue.
	 */
	private String fundIncome="";
    private JSONObject jsonPuFa;
    private TextView mText_pufawanfenshouyi; //累计基金收益
    private RelativeLayout rela_pufa;
    private TextView mText_pufashouyi; //普发首页近1月年化收益率
    private TextView mText_pufashouyi1; //普发首页近7天年化收益率
    
    /**
     * Because the digits run year, month, day, a later day always gives a larger int, so
     * getPufaData can compare days with a plain greater-than.
     */
    private int mCurrentDate;  //当前日期(yyyyMMdd)
    private SimpleDateFormat mSimpleDate; //日期格式 
    private SharedPreferences mWorkedEarnPreferences;  //保存浦发利率数据
    private MessageLoadDialog mMessageLoadDialog; //等待对话框
    private AlertDialog.Builder dialog; //普发金宝未安装时的提示对话框
    private TextView txt_pufaquestion;  //普发活期宝相关问题
    private TextView txt_rule;  //普发活期活动规则
    /**
     * Time of the last back press that did not exit; 0 means that no press has been recorded yet.
     */
    long firstPressTime = 0;

    private RelativeLayout mStockOnSaleRelative;  //在售股票基金
    private RelativeLayout mStockUnSaleRelative;  //即将开售股票基金
    private RelativeLayout mStockSaleNullRelative;  //不在购买时间股票基金
    private RelativeLayout mStockOffSaleRelative;  //已售罄股票基金
    private ImageView mStockLeftImg;
    private ImageView mStokRightImg;
    private TextView mStockNameTv;
    private TextView mHitRateTv;
    private TextView mNonHitRateTv;
    private TextView mProductDaysTv;
    private TextView mRemainAmontTv;
    private TextView mOnsaleStartAmountTv;
    private TextView mUnsaleStartAmountTv;
    /**
     * Filled by getStockInfo and passed to the stock detail screen when the on-sale card is
     * tapped; it stays null if the request failed.
     */
    private String mStockProId;
    private RequestQueue mQueue;
    private String mProductName = "";
    private StringRequest mStockRequest;
    /**
     * The window flags are set before setContentView because requestWindowFeature only works
     * before the content is added. The flipper and the loading dialog must exist before
     * getStockInfo, since the chain it starts uses both.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // 隐藏标题栏  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.le_activity_financial_recomend);
		mContext = this;
		Config.whichActivity = 0 ;
		init();
		bannerHeight();


		// Stored in a static field shared through Config; the arrow clicks and NetTaskKill reach
		// the flipper only through this reference.
		Config.mViewFlipper01 = (ViewFlipper) this.findViewById(R.id.myViewFlipper1); 
		mMessageLoadDialog = new MessageLoadDialog(mContext);
		mMessageLoadDialog.setCanceledOnTouchOutside(true);
		// Starts the loading chain; every later network step is triggered from the callback of the
		// step before it.
		getStockInfo();

	}
	/**
	 * Looks up and wires the views and creates the request queue and date state. It must run
	 * before bannerHeight and getStockInfo, which use Lfinancial_banner, mQueue and
	 * mMessageLoadDialog.
	 */
	private void init() {
		mQueue = Volley.newRequestQueue(mContext);
		image_killzuo = (ImageView) super.findViewById(R.id.image_killzuo);
		image_killzuo.setOnClickListener(this);
		image_killyou = (ImageView) super.findViewById(R.id.image_killyou);
		

		image_killyou.setOnClickListener(this);
		image_hotyou = (ImageView) super.findViewById(R.id.image_hotyou);
		image_hotyou.setOnClickListener(this);
		image_hotzuo = (ImageView) super.findViewById(R.id.image_hotzuo);
		image_hotzuo.setOnClickListener(this);
		image_hotyou = (ImageView) super.findViewById(R.id.image_hotyou);
		image_hotyou.setOnClickListener(this);
		mStockLeftImg = (ImageView) super.findViewById(R.id.image_stock_left);
		mStockLeftImg.setOnClickListener(this);
		mStokRightImg = (ImageView) super.findViewById(R.id.image_stock_right);
		mStokRightImg.setOnClickListener(this);
		Lfinancial_banner = (LinearLayout) super
				.findViewById(R.id.layout_financial_banner);
		text_proname = (TextView) super.findViewById(R.id.text_proname);
		text_subsidy = (TextView) super.findViewById(R.id.txt_subsidy);
		text_days = (TextView) super.findViewById(R.id.text_days);
		text_totalshare = (TextView) super.findViewById(R.id.text_totalshare);
		text_minute = (TextView) super.findViewById(R.id.text_minute);
		text_second = (TextView) super.findViewById(R.id.text_second);
		layout_stop = (LinearLayout) super.findViewById(R.id.layout_stop);
		layout_start = (LinearLayout) super.findViewById(R.id.layout_start);
		rela_buy = (RelativeLayout) super.findViewById(R.id.rela_buy);
		rela_buy.setOnClickListener(this);
		rela_salenull = (RelativeLayout) super.findViewById(R.id.rela_salenull);
		rela_salenull.setOnClickListener(this);
		rela_nosale = (RelativeLayout) super.findViewById(R.id.rela_nosale);
		rela_nosale.setOnClickListener(this);
		image_sale = (ImageView) super.findViewById(R.id.image_sale);
		image_salenull = (ImageView) super.findViewById(R.id.image_salenull);
		rela_pufa = (RelativeLayout) super.findViewById(R.id.rela_pufa);
		rela_pufa.setOnClickListener(this);
		txt_pufaquestion = (TextView) super.findViewById(R.id.txt_pufaquestion);
		txt_pufaquestion.setOnClickListener(this);
		txt_rule = (TextView) super.findViewById(R.id.txt_rule);
		txt_rule.setOnClickListener(this);


		mStockNameTv = (TextView) findViewById(R.id.tv_stockname);
		mHitRateTv = (TextView) findViewById(R.id.tv_hit_rate);
		mNonHitRateTv = (TextView) findViewById(R.id.tv_nonhit_rate);
		mProductDaysTv = (TextView) findViewById(R.id.tv_product_days);
		mRemainAmontTv = (TextView) findViewById(R.id.tv_remain_amount);

		mOnsaleStartAmountTv = (TextView) super
						.findViewById(R.id.tv_onsale_startamount);

		mUnsaleStartAmountTv = (TextView) super
						.findViewById(R.id.tv_unsale_startamount);

		mStockOnSaleRelative = (RelativeLayout) super.findViewById(R.id.rela_stock_buy);
		mStockUnSaleRelative = (RelativeLayout) super.findViewById(R.id.rela_stock_nosale);
		mStockSaleNullRelative = (RelativeLayout) super.findViewById(R.id.rela_stock_salenull);
		mStockOffSaleRelative = (RelativeLayout) super.findViewById(R.id.rela_stock_saleoff);

		mStockOnSaleRelative.setOnClickListener(this);
		mStockUnSaleRelative.setOnClickListener(this);
		mStockSaleNullRelative.setOnClickListener(this);
		mStockOffSaleRelative.setOnClickListener(this);

		// pufa 
		mText_pufawanfenshouyi = (TextView) super.findViewById(R.id.text_pufawanfenshouyi);
		mText_pufashouyi = (TextView) super.findViewById(R.id.txt_pufashouyi);
		mText_pufashouyi1 = (TextView) super.findViewById(R.id.text_pufashouyi1);
		mSimpleDate = new SimpleDateFormat("yyyyMMdd");
		// Turns today's date into an int such as yyyyMMdd for the once-per-day cache check in
		// getPufaData.
		mCurrentDate = Integer.parseInt(mSimpleDate.format(new Date()));
		mWorkedEarnPreferences = mContext.getSharedPreferences(UserConf.SHAREDPREFERENCES_WORKED_EARN, Context.MODE_PRIVATE);
		

	}

	/**
	 * Each left arrow shows the previous flipper page with the new page sliding in from the right,
	 * and each right arrow does the opposite. Product panels either open a detail screen or only
	 * show a toast, depending on which sale-state panel is visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_killzuo:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromRightAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToLeftAnimation());
	        Config.mViewFlipper01.showPrevious();
			break;
		case R.id.image_killyou:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromLeftAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToRightAnimation());
	        Config.mViewFlipper01.showNext();
			break;
		case R.id.rela_salenull:
			Toast.makeText(RecomendActivity.this, "产品已经售罄，敬请期待下期",
					1000).show();
			break;
		case R.id.rela_buy:
			Bundle bundle = new Bundle();
			// proid is only set after NetTaskKill parses its reply, so a tap before that or after
			// a failed load ends here.
			if (proid == null || proid.equals("")) {
				Toast.makeText(RecomendActivity.this, "必要参数为空，请重新加载",
						1000).show();
				break;
			} else {
				// second holds only the seconds part of the last tick (0–59), not the total time
				// left; it stays 0 until the timer has ticked at least once, and in that case the
				// detail screen opens in "stop" mode without a time.
				if (second > 0) {
					start = "start";
					stop = "";
					bundle.putString("proid", proid);
					bundle.putString("start", start);
					bundle.putString("stop", stop);
					bundle.putLong("time", myTime);
					Intent intent = new Intent(RecomendActivity.this,FinancialDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					start = "";
					stop = "stop";
					bundle.putString("proid", proid);
					bundle.putString("start", start);
					bundle.putString("stop", stop);
					Intent intent = new Intent(RecomendActivity.this,FinancialDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
			break;
		case R.id.rela_nosale:
			Toast.makeText(RecomendActivity.this, "对不起，活动尚未开始",
					1000).show();
			break;
		case R.id.image_hotzuo:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromRightAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToLeftAnimation());
	        Config.mViewFlipper01.showPrevious();
			break;
		case R.id.image_hotyou:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromLeftAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToRightAnimation());
	        Config.mViewFlipper01.showNext();
			break;
		case R.id.txt_pufaquestion:
			Intent intent = new Intent(RecomendActivity.this,PuFaQuestion.class);
			startActivity(intent);
			break;
		case R.id.txt_rule:
			Intent intentRule = new Intent(RecomendActivity.this,RuleActivity.class);
			startActivity(intentRule);
			break;
		case R.id.rela_pufa:
			// fundIncome is non-empty only after yield data was parsed or read from the cache, so
			// it is used as a sign that the service answered.
			if(fundIncome!=null&&!"".equals(fundIncome)){
				SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	    	    String userid = preferences.getString("userId", "");
	    	    String loginName = preferences.getString("mobile", "");
	    		String loginPassword = preferences.getString("password", "");
           	 
				// A missing stored user id sends the user to login; the "financial" extra is
				// passed along to LoginActivity.
				if(userid.equals("") || userid == null){
					Intent intent2 = new Intent(RecomendActivity.this,LoginActivity.class);
					Bundle bundleLogin = new Bundle();
					bundleLogin.putString("financial", "financial");
					intent2.putExtras(bundleLogin);
					startActivity(intent2);
					break;
				}
				else{

					// If the external app package is installed, its launcher activity is started
					// directly with the stored mobile number and password as extras; otherwise an
					// install prompt is shown.
					boolean r = InstallPlugin.isInstalled("com.hr.pufafinancial", this);
					if(r==true){
						Intent mIntent = new Intent(Intent.ACTION_MAIN);
		                
		                ComponentName comp = new ComponentName("com.hr.pufafinancial","com.hr.pufafinancial.SplashActivity");
		                mIntent.setComponent(comp);
		                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		                mIntent.putExtra("loginName", loginName);
		                mIntent.putExtra("loginPassword", loginPassword);
		                startActivity(mIntent);
		                break;
					}else{
					
						// dialogShow only builds the dialog, so show must follow it; a new builder
						// is made on every tap.
						dialogShow();
						dialog.show();
						break;
					
					}
				
				}
         }else{
        	 Toast.makeText(RecomendActivity.this, "服务出错，暂时不能购买",
						1000).show();
             break;
         }
			
			 
		     
		case R.id.image_stock_left:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromRightAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToLeftAnimation());
	        Config.mViewFlipper01.showPrevious();
			break;
		case R.id.image_stock_right:
			Config.mViewFlipper01.setInAnimation(AnimationHelper.inFromLeftAnimation());
	        Config.mViewFlipper01.setOutAnimation(AnimationHelper.outToRightAnimation());
	        Config.mViewFlipper01.showNext();
			break;
		case R.id.rela_stock_saleoff:
			Toast.makeText(RecomendActivity.this, "产品已经售罄，敬请期待下期",
					1000).show();
			break;
		case R.id.rela_stock_salenull:
			Toast.makeText(RecomendActivity.this, "不在购买时间，下次早些来",
					1000).show();
			break;
		// Passes whatever mStockProId and mProductName getStockInfo last stored; both keep their
		// defaults if that request failed.
		case R.id.rela_stock_buy:
			Intent stockIntent = new Intent(RecomendActivity.this,StockProDetailActivity.class);
			stockIntent.putExtra("stockProId", mStockProId);
			stockIntent.putExtra("productname", mProductName);
			startActivity(stockIntent);
			break;
		case R.id.rela_stock_nosale:
			Toast.makeText(RecomendActivity.this, "对不起，活动尚未开始",
					1000).show();

		default:
			 break;
		}

	}

	/**
	 * Builds, but does not show, the install prompt: the positive button hands off to
	 * InstallPlugin.start and the negative button only closes the dialog.
	 */
	private void dialogShow() {
		 dialog = new AlertDialog.Builder(this);
         dialog.setTitle("调用浦发现金宝异常");
         dialog.setMessage("现金宝未安装，是否安装？");
         dialog.setPositiveButton("马上安装", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 InstallPlugin.start(RecomendActivity.this);
             }
         });
         dialog.setNegativeButton("稍后安装", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 dialog.cancel();
             }
         });
		
	}
	/**
	 * Banner of promoted products; each constructor starts its own NetTask, so the banner fills
	 * itself after it is added to the layout.
	 */
	public class BannerView extends LinearLayout {

		private PageControlView pageControl;
		private ScrollLayout mScrollLayout;
		private String sImagePath;
		private JSONArray hotFinancialList = null;
		List<Map<String, Object>> ImageItems = new ArrayList<Map<String, Object>>();
		private List<ImageView> imageViews = new ArrayList<ImageView>();
		private List<String> titles = new ArrayList<String>();
		private TextView image_text = null;  	
        private TextView text_page = null;
		
		/**
		 * Only this constructor is used in this file; NetTaskKill calls it with the activity as
		 * context.
		 */
		public BannerView(Context context) {
			super(context);
			new NetTask().execute("1");
			
		}

		public BannerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			new NetTask().execute("1");
		}

		/**
		 * The titles and imageId arguments are not stored; the lists are only cleared before the
		 * same network load as the other constructors.
		 */
		public BannerView(Context context, String[] titles, int[] imageId) {
			super(context);
			imageViews.clear();
			this.titles.clear();
			new NetTask().execute("1");
		}
		/**
		 * Inflates the banner layout into this view and finds the ScrollLayout. It must run before
		 * images are added, so onPostExecute calls it only after a successful fetch.
		 */
		public void initView() {
			LayoutInflater.from(getContext()).inflate(R.layout.le_home_banner,
					this);
			this.mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);

		}

		/**
		 * 网络处理异步函数
		 * AsyncTask<doInBackground的参数，onProgressUpdate的参数，doInBackground函数的返回值>
		 */
		public class NetTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			/**
			 * The result string only signals success; onPostExecute reads the parsed list back
			 * from hotFinancialList, which this method sets.
			 */
			@Override
			@TargetApi(9)
			protected String doInBackground(String... params) {
				financial aoNet = new financial();
				hotFinancialList = aoNet.GetHotFinancial("");
				Log.d("feng", "hotFinancialList==================" + hotFinancialList);
				return (hotFinancialList == null) ? "nonet" : hotFinancialList.toString();
			}


			/**
			 * 当doInBackground函数返回结果时在ui线程中执行，返回结果作为此函数参数传入
			 */
			@Override
			protected void onPostExecute(String result) {
				Log.d("result", result);
				// On success, one ImageView per list item is built and added to the scroll layout;
				// on "nonet" only a toast is shown. In both cases getPufaData runs at the end, so
				// the next step of the chain is never skipped.
				if (!result.equals("nonet")) {
					
					initView();
					for (int i = 0; i < hotFinancialList.length(); i++) {
						try {
							// The image URL is a fixed host prefix joined with the item's relative
							// imageaddress.
							sImagePath = "http://finance-host.example" + ((JSONObject) hotFinancialList.get(i)).getString("imageaddress").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ImageView image = (ImageView) View.inflate(getContext(),
								R.layout.le_home_banner_imageview, null);
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						// loadDrawable returns a cached drawable at once, or null; in the null
						// case the placeholder is shown until the callback sets the downloaded
						// image on the same view.
						Drawable cachedImage = asyncImageLoader.loadDrawable(sImagePath, image,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable,
											ImageView imageView, String imageUrl) {
										imageView.setImageDrawable(imageDrawable);
									}
								});
						if (cachedImage == null) {
							image.setImageResource(R.drawable.home_loading);
							mScrollLayout.addView(image);
						} else {
							image.setImageDrawable(cachedImage);
							mScrollLayout.addView(image);
						}
						// Copied into a final local so each click listener keeps its own item
						// index.
						final int position = i;
						image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Bundle bundle = new Bundle();
									String proid = ((JSONObject) hotFinancialList.get(position)).getString("proid");
									String weburl = ((JSONObject) hotFinancialList.get(position)).getString("weburl");
									String showType = ((JSONObject) hotFinancialList.get(position)).getString("showtype");
									int productType = ((JSONObject) hotFinancialList.get(position)).getInt("producttype");
									String title = ((JSONObject) hotFinancialList.get(position)).getString("title");
									// A non-empty weburl takes priority over proid. showtype "1"
									// opens WebViewActivity with an empty mainpage and no URL, and
									// any other showtype opens WebDialogActivity with the URL. For
									// a product, producttype 1 uses the same start/stop logic as
									// the buy button, 2 opens the stock detail screen, and any
									// other type does nothing.
									if(!weburl.equals("")){
										if (showType.equals("1")) {
										    Intent intent = new Intent(RecomendActivity.this,WebViewActivity.class);
									        intent.putExtra("mainpage",  "");
									        startActivity(intent);
										} else {
											Intent intent = new Intent(RecomendActivity.this,WebDialogActivity.class);
											bundle.putString("weburl", weburl);
											bundle.putString("mainpage",  "");
									        intent.putExtras(bundle);
									        startActivity(intent);
										}
									}else if(!proid.equals("")){
										if (productType==1) {
											if (second > 0) {
												start = "start";
												stop = "";
												bundle.putString("proid", proid);
												bundle.putString("start", start);
												bundle.putString("stop", stop);
												bundle.putLong("time", myTime);
												Intent intent = new Intent(RecomendActivity.this,FinancialDetailActivity.class);
												intent.putExtras(bundle);
												startActivity(intent);

											} else {
												start = "";
												stop = "stop";
												bundle.putString("proid", proid);
												bundle.putString("start", start);
												bundle.putString("stop", stop);
												Intent intent = new Intent(RecomendActivity.this,FinancialDetailActivity.class);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}else if(productType==2){
											Intent stockIntent = new Intent(mContext,StockProDetailActivity.class);
											stockIntent.putExtra("stockProId", proid);
											stockIntent.putExtra("productname", title);
											startActivity(stockIntent);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// Runs again after each added image, so the last pass binds the page
						// indicator and DataLoading to the full set of children.
						pageControl = (PageControlView) findViewById(R.id.pageControl);
						pageControl.bindScrollViewGroup(mScrollLayout);
						DataLoading dataLoad = new DataLoading();
						dataLoad.bindScrollViewGroup(mScrollLayout);
					}
					super.onPostExecute(result);
				} else {
					Toast.makeText(RecomendActivity.this, "请求超时", Toast.LENGTH_LONG)
					.show();
                
				}
				// Runs after both success and failure, so the yield panel loads, and the loading
				// dialog can be dismissed, even when the banner fetch fails.
				getPufaData();
			}
		}
	}

	/**
	 * Records the page count and installs a page-change listener whose callback does nothing.
	 */
	class DataLoading { // banner翻页回调处理部分
		private int count;

		public DataLoading() {

		}

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {

			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

						public void onScreenChange(int currentIndex) {

						}

					});
		}
	}
	/**
	 * The stored date defaults to 0, so the first run always fetches. After that, the network is
	 * used at most once per calendar day, and the cached strings are shown at other times. The
	 * cached branch dismisses the loading dialog itself, while the network branch leaves that to
	 * NetTaskPuFa.
	 */
	private void getPufaData(){
		int date = mWorkedEarnPreferences.getInt("date", 0);
		if(mCurrentDate > date){//每天只获取一次，节省流量
		  new NetTaskPuFa().execute("");
	    }else{  //已经获取数据的情况，节省流量
	    	fundIncome= mWorkedEarnPreferences.getString("fundIncome", "");
	    	String annualizedProfit = mWorkedEarnPreferences.getString("annualizedProfit", "");
	    	String annualizedProfit1 = mWorkedEarnPreferences.getString("annualizedProfit1", "");
	    	mText_pufawanfenshouyi.setText(fundIncome);// 累计参考基金收益值
		    mText_pufashouyi.setText(annualizedProfit); // 近1月年化收益值
		    mText_pufashouyi1.setText(annualizedProfit1);// 近7天年化收益值
			mMessageLoadDialog.dismiss(); 
	    }
	}
    /**
     * Makes the banner container half the screen width, for example 1080 px wide gives 540 px
     * high. The existing LayoutParams object is changed in place before the first layout pass, so
     * no new params are set.
     */
    private void bannerHeight() {  
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;  
		int height = width/2;
        ViewGroup.LayoutParams lp = this.Lfinancial_banner.getLayoutParams();
        lp.height = height;

    }
    /**
     * Loads the timed sale product, fills its card, picks the flipper page, starts the countdown
     * and finally adds the BannerView, which keeps the loading chain going.
     */
    public class NetTaskKill extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * 此函数在后台线程中执行
		 */
		@Override
		@TargetApi(9)
		protected String doInBackground(String... params) {
		
			// Blocking network call run on the worker thread; a null reply becomes the "nonet"
			// marker.
			financial aoNet = new financial();
			jsonKill = aoNet.GetProductKill();
			return (jsonKill == null) ? "nonet" : jsonKill.toString();
		}

	
		/**
		 * 当doInBackground函数返回结果时在ui线程中执行，返回结果作为此函数参数传入
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.d("feng", "111111111111111111");
			Log.d("feng", result);
			Log.d("feng", "000000000000000000");
			
			// Every branch, including JSON failure and "nonet", ends by adding a BannerView, so
			// the banner and yield steps always run.
			if (!result.equals("nonet")) {
                try {
	            proid = String.valueOf(jsonKill.getInt("proid"));
				String proname = jsonKill.getString("proname");
				text_proname.setText(Html.fromHtml(proname));
				String subsidy = jsonKill.getString("subsidy");
				text_subsidy.setText(subsidy);
				String days = jsonKill.getString("days");
				text_days.setText("期限" + days + "天");
				String residueamount = jsonKill.getString("residueamount");
				text_totalshare.setText("剩余额度" + "  ¥" + residueamount + "元");
				String sequence = jsonKill.getString("sequence");
				// A sequence of "1" shows flipper page 0, and any other value shows page 2.
				if (sequence.equals("1")) {
					Config.mViewFlipper01.setDisplayedChild(0);
				}else{
					Config.mViewFlipper01.setDisplayedChild(2);
				}
						
		        Date date = new Date();
		        long nowtime = date.getTime();
		        // The start and end times arrive as nested objects whose "time" entry is read as a
		        // Long of epoch milliseconds, comparable with Date.getTime.
		        long endtime = (Long) jsonKill.getJSONObject("endtime").get("time");
		        long starttime = (Long) jsonKill.getJSONObject("starttime").get("time");
		        // Sale is open only when start is already past and end is still ahead; before
		        // start or after end the "not started" panel is shown and no countdown runs.
		        if ((starttime - nowtime) < 0 && (endtime - nowtime) > 0) {

					if ((starttime - nowtime) < 0&& (endtime - nowtime) > 0) {
						// A remaining amount of exactly "0" (string comparison) switches to the
						// sold-out image and panel; any other string keeps the buy panel.
						if (residueamount.equals("0")) {
							image_salenull.setVisibility(View.VISIBLE);
							image_sale.setVisibility(View.GONE);
							rela_nosale.setVisibility(View.GONE);
							rela_buy.setVisibility(View.GONE);
							rela_salenull.setVisibility(View.VISIBLE);
						}else{
							image_salenull.setVisibility(View.GONE);
							image_sale.setVisibility(View.VISIBLE);
							rela_nosale.setVisibility(View.GONE);
							rela_salenull.setVisibility(View.GONE);
							rela_buy.setVisibility(View.VISIBLE);
						}
						layout_start.setVisibility(View.VISIBLE);
						layout_stop.setVisibility(View.GONE);
						// Counts down the time left until endtime, ticking every 1000 ms;
						// onDestroy cancels it through mCountDown.
						mCountDown = new MyCountDownTimer(endtime - nowtime, 1000) ;
						mCountDown.start();
					}
				} else {
					layout_start.setVisibility(View.GONE);
					layout_stop.setVisibility(View.VISIBLE);
					image_salenull.setVisibility(View.GONE);
					image_sale.setVisibility(View.VISIBLE);
					rela_nosale.setVisibility(View.VISIBLE);
					rela_salenull.setVisibility(View.GONE);
					rela_buy.setVisibility(View.GONE);
				}

				bannerView = new BannerView(RecomendActivity.this);
				Lfinancial_banner.addView(bannerView);
               
                 }
                 catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RecomendActivity.this, "服务器出错,未获取到相关数据!", Toast.LENGTH_SHORT).show();
					bannerView = new BannerView(RecomendActivity.this);
					Lfinancial_banner.addView(bannerView);
				}
				} else {
					Toast.makeText(RecomendActivity.this, "请求超时", Toast.LENGTH_LONG).show();
					bannerView = new BannerView(RecomendActivity.this);
					Lfinancial_banner.addView(bannerView);
				}
		}
	}
    /**
     * Splits the remaining time into parts on each tick and writes only minutes and seconds to the
     * screen. It also updates the fields that the buy clicks read.
     */
    class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Example: 3,723,000 ms left gives day 0, hour 1, minute 123,000 / 60,000 = 2 and
			// second 3,000 / 1,000 = 3. Hours and days are computed but not shown, so the minute
			// text wraps at 60.
			long day = millisUntilFinished / (24 * 60 * 60 * 1000);
	        long hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
	        minute = (millisUntilFinished % (24 * 60 * 60 * 1000) % (60 * 60 * 1000))
					/ (60 * 1000);
			second = (millisUntilFinished % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)% (60 * 1000))
					/ 1000;
			// Saved so that a buy click can pass the exact remaining time to the detail screen.
			myTime = millisUntilFinished;
			text_minute.setText(minute + "");
			text_second.setText(second + "");
		}

		/**
		 * Switches the card back to the "stop" layout. second keeps its last tick value, since
		 * this method does not reset it.
		 */
		@Override
		public void onFinish() {
			layout_start.setVisibility(View.GONE);
			layout_stop.setVisibility(View.VISIBLE);

		}
	}
    /**
     * Written only by MyCountDownTimer.onTick; both start at 0.
     */
    long minute ;
    long second ;
    /**
     * Fetches the fund figures, rounds them, caches them with today's date and shows them. Each
     * handled outcome dismisses the loading dialog that getStockInfo opened.
     */
    public class NetTaskPuFa extends AsyncTask<String, Void, String> {
    	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
  
		/**
		 * 此函数在后台线程中执行
		 */
		@Override
		@TargetApi(9)
		protected String doInBackground(String... params) {
		
			financial aoNet = new financial();
			jsonPuFa = aoNet.GetProductPuFa();
			return (jsonPuFa == null) ? "nonet" : jsonPuFa.toString();
		}

		/**
		 * 当doInBackground函数返回结果时在ui线程中执行，返回结果作为此函数参数传入
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			// "nonet" means the network call returned null.
			if (result.equals("nonet")) {
				mMessageLoadDialog.dismiss();
				Toast.makeText(RecomendActivity.this, "请求超时", Toast.LENGTH_LONG)
						.show();
				
			} else {
				try {
					String returnCode = jsonPuFa.getString("returnCode");
					// Only a returnCode of "00" counts as success; any other code shows a
					// server-error toast and leaves the previous text on screen.
					if("00".equals(returnCode)){
		                JSONObject d = jsonPuFa.getJSONObject("data");
		                fundIncome = d.getString("FundIncome1");
		                // FundIncome is truncated, not rounded, to 3 decimals: "1.23456" becomes
		                // 1.234.
		                BigDecimal big = new BigDecimal(fundIncome);
		                big = big.setScale(3,BigDecimal.ROUND_DOWN);
		    	        fundIncome = big.toString();
		    	        String annualizedProfit = d.getString("AnnualizedProfit");
		                // The yields are fractions scaled to percent and then truncated:
		                // "0.045678" × 100 = 4.5678, shown as 4.567.
		                BigDecimal big1 = new BigDecimal(annualizedProfit);
		                big1 = big1.multiply(new BigDecimal(100) );
		    	        big1 = big1.setScale(3,BigDecimal.ROUND_DOWN);
		    	        annualizedProfit = big1.toString();
		    	        String annualizedProfit1 = d.getString("AnnualizedProfit1");
		                BigDecimal big2 = new BigDecimal(annualizedProfit1);
	    	            big2 = big2.multiply(new BigDecimal(100));
	    	            big2 = big2.setScale(3,BigDecimal.ROUND_DOWN);
	    	            annualizedProfit1 = big2.toString();
	    	           
	    	            // The date is saved together with the values, so getPufaData uses this
	    	            // cache until the next day.
	    	            SharedPreferences.Editor editor = mWorkedEarnPreferences.edit();
	    	            editor.putInt("date", mCurrentDate);
	    	            editor.putString("fundIncome", fundIncome);
	    	            editor.putString("annualizedProfit", annualizedProfit);
	    	            editor.putString("annualizedProfit1", annualizedProfit1);
	    	            editor.commit();
	    	            
	    	            mText_pufawanfenshouyi.setText(fundIncome);//累计参考基金收益值
	    	            mText_pufashouyi.setText(annualizedProfit); //近1月年化收益值
	    	            mText_pufashouyi1.setText(annualizedProfit1); //近7天年化收益值
	    	            mMessageLoadDialog.dismiss();  
					}
					else{
						 Toast.makeText(RecomendActivity.this, "服务器出错,未获取到相关数据!", Toast.LENGTH_SHORT).show();
						 mMessageLoadDialog.dismiss();
					}
                 }
                 catch (JSONException e) {
					e.printStackTrace();
					mMessageLoadDialog.dismiss();
				}
				}
		

		}
	}
	
	
    /**
     * First step of the loading chain. It shows the loading dialog, posts the stock product
     * request and starts NetTaskKill from every outcome: success, a non-"00" code, any parse
     * exception, and a network error.
     */
    private void getStockInfo(){
    	if(mMessageLoadDialog != null){
			mMessageLoadDialog .show();
		}
    	mStockRequest = new StringRequest(Request.Method.POST, "http://finance-host.example/LeLiCai/gamblefront/homeStockProduct", new Response.Listener<String> (){

			@Override
			public void onResponse(String response) {
				 try {
					 JSONObject jsonObject = new JSONObject(response);
					 String returnCode = jsonObject.getString("code");
					 String returnMessage = jsonObject.getString("returnMessages");
					 // A code other than "00" shows the server's returnMessages text as a toast
					 // and leaves the stock card unfilled.
					 if("00".equals(returnCode)){
						 JSONObject dataJson = jsonObject.getJSONObject("data");
						 mStockProId = String.valueOf(dataJson.getLong("proid"));
						 mProductName = dataJson.getString("productname");
						 String hitRate = dataJson.getString("hitrate");
						 String nonHitRate = dataJson.getString("nonhitrate");
						 int productDays = dataJson.getInt("productdays");
						 int remianAmount = dataJson.getInt("remainamount");
						 String saleFlag = dataJson.getString("saleflag");
						 int startAmount = dataJson.getInt("startamount");
						 mStockNameTv.setText(mProductName);
						 mHitRateTv.setText(hitRate);
						 mNonHitRateTv.setText(nonHitRate);
						 mProductDaysTv.setText("期限"+productDays+"天");
						 mRemainAmontTv.setText("剩余额度" + "  ¥" + remianAmount + "元");

						 // saleflag "0" shows the not-yet-open panel, "1" the buy panel and "2"
						 // the outside-buying-time panel. Any other value leaves the visibility as
						 // it was.
						 if("0".equals(saleFlag)){
							 mStockUnSaleRelative.setVisibility(View.VISIBLE);
							 mUnsaleStartAmountTv.setText("我要赚钱("+startAmount+"元起购)");
							 mStockOnSaleRelative.setVisibility(View.GONE);
							 mStockSaleNullRelative.setVisibility(View.GONE);
							 mStockOffSaleRelative.setVisibility(View.GONE);
						 }else if("1".equals(saleFlag)){
							 mStockUnSaleRelative.setVisibility(View.GONE);
							 mStockOnSaleRelative.setVisibility(View.VISIBLE);
							 mOnsaleStartAmountTv.setText("我要赚钱("+startAmount+"元起购)");
							 mStockSaleNullRelative.setVisibility(View.GONE);
							 mStockOffSaleRelative.setVisibility(View.GONE);
						 }else if("2".equals(saleFlag)){
							 mStockUnSaleRelative.setVisibility(View.GONE);
							 mStockOnSaleRelative.setVisibility(View.GONE);
							 mStockSaleNullRelative.setVisibility(View.VISIBLE);
							 mStockOffSaleRelative.setVisibility(View.GONE);
						 }
						 // Runs after the saleflag choice and overrides it: a remaining amount of
						 // 0 or less always shows the sold-out panel, even when saleflag is "1".
						 if(remianAmount <= 0){
							 mStockUnSaleRelative.setVisibility(View.GONE);
							 mStockOnSaleRelative.setVisibility(View.GONE);
							 mStockSaleNullRelative.setVisibility(View.GONE);
							 mStockOffSaleRelative.setVisibility(View.VISIBLE);
						 }
						 // Only called after the stock card is filled, so both requests never
						 // update the screen at the same moment.
						 new NetTaskKill().execute("");
					 }else{
						 Toast.makeText(mContext, returnMessage, Toast.LENGTH_SHORT).show();
						 new NetTaskKill().execute("");
					 }
				} catch (Exception e) {
					new NetTaskKill().execute("");
				}
			}
    		
    	
    	}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Toast.makeText(mContext, "请求超时", Toast.LENGTH_LONG).show();
				new NetTaskKill().execute("");
			}
    		
    	});
    	// Allows 30,000 ms per attempt, with Volley's default retry count and backoff multiplier.
    	mStockRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mStockRequest);
    }
	/**
	 * Reports to MobclickAgent when the screen resumes; the matching onPause call follows below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops the countdown so that its ticks do not keep updating views after the screen is
	 * destroyed; the timer is null if the sale window was never open.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDown != null) {
			mCountDown.cancel();
		}
	}
	
	 /**
	  * Back must be pressed twice within 2000 ms to exit. For example, presses 1500 ms apart close
	  * the screen, while presses 2500 ms apart only restart the wait. Other keys go straight to
	  * the default handling.
	  */
	 @Override  
 
     public boolean onKeyDown ( int  keyCode, KeyEvent event)  {  
     if  (keyCode == KeyEvent. KEYCODE_BACK)  {  
          long  secondPressTime = System. currentTimeMillis();
        // Returning false without calling super keeps the back press from closing the screen.
        if  (secondPressTime - firstPressTime > 2000)  { // 如果两次按键时间间隔大于2000毫秒，则不退出
        	firstPressTime = secondPressTime; // 更新firstPressTime
    			return  false  ;
         }  else  { // 两次按键小于2秒时，退出应用
              finish();
         }
       }

         return super.onKeyDown(keyCode, event); 
    }
	 

}
