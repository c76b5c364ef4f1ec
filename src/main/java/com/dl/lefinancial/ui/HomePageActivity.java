/*
 * Builds the home screen from three kinds of network responses and turns its tiles, dialogs and
 * carousel images into navigation to other screens. At startup it reads login state and event
 * flags from shared preferences, shows a progress dialog, and starts a 9-second watchdog timer. It
 * also starts the product request, the lottery request and, if the draw flag is already set, the
 * countdown request. The product response fills the two promo tiles and adds a carousel view,
 * which fetches its own hot-product list. The lottery response's showtype decides whether to show
 * the draw dialog, open a web page, start the countdown, or mark the event ended. Those outcomes
 * are saved as preference flags, so later launches skip them.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.banner.tool.PageControlView;
import com.dl.lefinancial.banner.tool.ScrollLayout;
import com.dl.lefinancial.minsheng.WebViewActivity;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends Activity implements OnClickListener {
	
	/**
	 * Holds the response of the countdown or lottery request. It is written in doInBackground and
	 * read back in the same task's onPostExecute.
	 */
	private JSONObject mProductInfoJson;
	/**
	 * User type read from preferences on each draw-button tap. The value "0" is one of the two
	 * conditions for showing the subscribe dialog.
	 */
	private String mStatus;
	private ArrayList<HashMap<String, Object>> t_HomePageList;
	private LinearLayout  layoutrecommend   ;
	private RelativeLayout mFirstRelativeLay;
	private RelativeLayout mSecondRelativeLay;
	private RelativeLayout mThirdRelativeLay;
	private RelativeLayout mFourRelativeLay;
	private TextView mChoujiangTv;
	private Dialog mChoujiangDialog;
	private Dialog mAndWinDialog;
	private Dialog mOtherWinDialog;
	private Dialog mWebviewDialog;
	private Button mChoujiangBtn;
	private Button mSubscribeBtn;
	private ImageView mCancelImg;
	private ImageView mEventImg;
	private ProgressDialog  proDialog;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Watchdog started with a 9000 ms total. Its onFinish acts only if the progress dialog is
	 * still showing at that moment.
	 */
	private MyCount mc;
	private JSONArray mProductJson;
	/**
	 * Purchase countdown driving the label. It is replaced each time NetTask gets a response and
	 * is cancelled in onDestroy.
	 */
	private MyCountDownTimer mCountDown;
	private String userid;
	private String clientType;
	private String mMobile;
	/**
	 * The isChoujiang flag is saved once a logged-in user taps the draw button. After that,
	 * onCreate starts the countdown request directly.
	 */
	private boolean mIsChoujiang;
	/**
	 * The isXinQifu flag is saved after the showtype "2" page has been launched, so that page
	 * opens at most once per stored flag.
	 */
	private boolean mIsXinQifu;
	/**
	 * The isActiveEnd flag is saved whenever the lottery response has a showtype no other branch
	 * handles.
	 */
	private boolean mIsActiveEnd;
	/**
	 * Remaining quota as sent by the server. MyCountDownTimer.onFinish parses it as an int when
	 * the countdown ends.
	 */
	private String mResidueamount;
	private String mMobileZone;
	/**
	 * Product id from the countdown response, passed as a decimal string when the fourth tile is
	 * tapped. It stays 0 until a response arrives.
	 */
	private int mProId;
	/**
	 * First and second entries of the product array. They stay null until NetTaskHomePage
	 * succeeds, and until then taps on tiles two and three are ignored.
	 */
	private JSONObject product1=null;
	private JSONObject product2=null;
	private JSONObject product3=null;
	private String proid1="";
	private String proid2="";
	private String proid3="";
	private String proid4="";
	private String proid5="";
	private String proid6="";
	//webUrl
	private String weburl1="";
	private String weburl2="";
	private String weburl3="";
	private String weburl4="";
	private String weburl5="";
	private String weburl6="";
	/**
	 * Hot-product list written by the carousel request. Each carousel image's click listener reads
	 * its entry from this list by position at tap time.
	 */
	public  JSONArray hotFinancialList = null;
	/**
	 * Created at most once, guarded by a null check, so a reload does not add a second carousel to
	 * layoutrecommend.
	 */
	BannerView bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_homepage);
		getDeviceInfo(this);
		Config.whichActivity = 1;
		SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		userid = preferences.getString("userId", "");
		mMobile = preferences.getString ("mobile","");
		mIsChoujiang = preferences.getBoolean("isChoujiang",false);
		mIsXinQifu = preferences.getBoolean("isXinQifu", false);
		mIsActiveEnd = preferences.getBoolean("isActiveEnd", false);
		init();
		clientType = "0";
		// Dismissed by whichever of the product or lottery tasks finishes. While it still shows,
		// the watchdog treats the load as stalled.
		proDialog=ProgressDialog.show(HomePageActivity.this,"温馨提示","正在加载，请稍后...");
		
	    // A tap outside cancels the dialog, which also makes isShowing false, so the watchdog will
	    // not show its retry dialog afterwards.
	    proDialog.setCanceledOnTouchOutside(true);//无论dissmiss 还是cancle
	    
	    // 9000 ms total with 1000 ms ticks. onTick does nothing, so only onFinish matters.
	    mc=new MyCount(9000,1000);
	  
	    mc.start();
	    new NetTaskHomePage().execute("1");
	    new LotteryNetTask().execute("1");
	    // Without the saved flag, the countdown request is started later, either by lottery
	    // showtype "0" or by a logged-in draw tap.
	    if(mIsChoujiang){
	    	new NetTask().execute("1");
	    }
		// Placeholder text until a countdown tick or the lottery response overwrites the label.
		if(mIsXinQifu||mIsActiveEnd){
			mChoujiangTv.setText("正在加载中...");
		}
		 //禁ueDailog back键
		keylistener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};
	}
	
	OnKeyListener keylistener;
	
	private void init() {
		layoutrecommend = (LinearLayout)super.findViewById(R.id.layout_recommend);
		mFirstRelativeLay = (RelativeLayout) findViewById(R.id.relative_first);
		mSecondRelativeLay = (RelativeLayout) findViewById(R.id.relative_two);
		mThirdRelativeLay = (RelativeLayout) findViewById(R.id.relative_third);
		mFourRelativeLay = (RelativeLayout) findViewById(R.id.relative_four);
		mChoujiangTv= (TextView) findViewById(R.id.tv_choujiang);
		// The fourth tile is absent here. It gets its listener only in MyCountDownTimer.onFinish,
		// and only when quota remains.
		mFirstRelativeLay.setOnClickListener(this);
		mSecondRelativeLay.setOnClickListener(this);
		mThirdRelativeLay.setOnClickListener(this);
		//实例化dialog，设置背景
		mChoujiangDialog = new Dialog(this,R.style.ChoujiangDialog);
		mWebviewDialog = new Dialog(this,R.style.ChoujiangDialog);
	}
	
	
	@Override
	public void onClick(View v) {
		// Preferences are reread on every tap because login may have happened in LoginActivity
		// since onCreate.
		SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		
		Intent webIntent;
		Bundle bundle;
		// Built on every tap but started only by the tile two and tile three branches.
		webIntent = new Intent(HomePageActivity.this,WebDialogActivity.class);
		bundle = new Bundle();
		 
		 switch (v.getId()) {
		 
		case R.id.img_cancel:
			mChoujiangDialog.dismiss();
			break;
		// Not logged in opens the login screen. Logged in saves isChoujiang, starts the countdown
		// request and shows a result dialog chosen by the mobile zone and user type.
		case R.id.btn_choujiang:
			userid = preferences.getString("userId", "");
			mMobile = preferences.getString ("mobile","");
			mStatus = preferences.getString("userType", "");
			if(userid.equals("")||userid == null){
				Toast.makeText(HomePageActivity.this, "暂未登录，请登录", 1000).show();
				Intent choujiangIntent= new Intent(HomePageActivity.this,LoginActivity.class);
				Bundle bundleTemp= new Bundle();
				bundleTemp.putString("financial", "financial");
				choujiangIntent.putExtras(bundleTemp);
				startActivity(choujiangIntent);
				mChoujiangDialog.dismiss();
			} else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isChoujiang", true);
				editor.commit();
				mChoujiangDialog.dismiss();
				new NetTask().execute("1");
				try {
					// Copies the static zone set by LoginActivity. If that value is null, getBytes
					// throws, and the catch falls back to "".
					mMobileZone = new String(LoginActivity.mMobileZone.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					mMobileZone = "";
				}
				// An empty, null or literal "null" zone shows the generic dialog. Only one exact
				// zone string together with user type "0" gets the subscribe dialog, and every
				// other value also gets the generic dialog.
				if(("").equals(mMobileZone) || null == mMobileZone || ("null").equals(mMobileZone)){
					mOtherWinDialog = new Dialog(HomePageActivity.this,R.style.OtherWinDialog);
					mOtherWinDialog.show();
					// setContentView runs after show, and findViewById only works once content is
					// set. The cancel image then routes back to onClick by its own id.
					mOtherWinDialog.setContentView(R.layout.dialog_otherwin);
					mCancelImg = (ImageView) mOtherWinDialog.findViewById(R.id.img_cancel_other);
					mCancelImg.setOnClickListener(this);
				}else if((mMobileZone).equals("河北移动")&("0").equals(mStatus)){
					mAndWinDialog = new Dialog(HomePageActivity.this,R.style.AndWinDialog);
					mAndWinDialog.show();
					mAndWinDialog.setContentView(R.layout.dialog_andwin);
					mCancelImg = (ImageView) mAndWinDialog.findViewById(R.id.img_cancel_and);
					mSubscribeBtn = (Button) mAndWinDialog.findViewById(R.id.btn_subscribe);
					mCancelImg.setOnClickListener(this);
					mSubscribeBtn.setOnClickListener(this);
				}else {
					mOtherWinDialog = new Dialog(HomePageActivity.this,R.style.OtherWinDialog);
					mOtherWinDialog.show();
					mOtherWinDialog.setContentView(R.layout.dialog_otherwin);
					mCancelImg = (ImageView) mOtherWinDialog.findViewById(R.id.img_cancel_other);
					mCancelImg.setOnClickListener(this);
				}
			}
			break;
		case R.id.img_cancel_and:
			mAndWinDialog.dismiss();
			break;
		case R.id.btn_subscribe:
			// ACTION_SENDTO with an smsto URI opens the messaging app with the body prefilled. The
			// user still has to send it.
			sendSmsWithBody(this, "10657099", "hr000");
			break;
			
		case R.id.img_cancel_other:
			mOtherWinDialog.dismiss();
			break;
		case R.id.relative_first:
			// The first tile does not depend on loaded data. It always opens WXEntryActivity2 with
			// whichactivity "1".
			Intent intentFinancial=new Intent(HomePageActivity.this,WXEntryActivity2.class);
			intentFinancial.putExtra("whichactivity", "1");
			startActivity(intentFinancial);

			break;
		case R.id.relative_two:
			// Null means the product array has not loaded, so the tap is silently ignored.
			if (product1 == null) {
				break;
			}
			try {
				// An empty weburl shows the not-started toast. A missing weburl key throws
				// JSONException, which is caught, so the tap does nothing.
				if(!product1.get("weburl").toString().equals("")){
				
					bundle.putString("weburl",product1.get("weburl").toString());
					bundle.putString("mainpage", "");
					bundle.putString("titlecontent", "预 约");
					webIntent.putExtras(bundle);
					startActivity(webIntent);
				}
				else{
					Toast.makeText(HomePageActivity.this, "活动尚未开始~", 1000).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.relative_third:
			if (product2 == null) {
				break;
			}
			try {
				if(!product2.get("weburl").toString().equals("")){
					
					bundle.putString("weburl",product2.get("weburl").toString());
					bundle.putString("mainpage", "");
					bundle.putString("titlecontent", "专享活动");
					webIntent.putExtras(bundle);
					startActivity(webIntent);
				}
				else{
					Toast.makeText(HomePageActivity.this, "活动尚未开始~", 1000).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If the draw flag is unset, this reopens the draw dialog. Once it is set, the label
			// is made unclickable so later taps no longer reach onClick.
			break;		case R.id.tv_choujiang:
				mIsChoujiang=preferences.getBoolean("isChoujiang", false);
				if(!mIsChoujiang){
					mChoujiangDialog.show();
				}else{
					mChoujiangTv.setClickable(false);
				}
				break;
		case R.id.relative_four:
			if(String.valueOf(mProId).equals("")){
				Toast.makeText(HomePageActivity.this, "暂无此款产品", 1000).show();
			}else{
				// The id is sent as its decimal string, for example 0 becomes "0" before any
				// countdown response.
				Intent intent = new Intent(HomePageActivity.this,FinancialProDetActivity.class);
				intent.putExtra("proid", String.valueOf(mProId));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		 
	}
	
	
	/**
	 * Builds an smsto URI from the number and passes the text as the sms_body extra. It starts the
	 * intent from the given context.
	 */
	private void sendSmsWithBody(Context context, String number, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:" + number));

		sendIntent.putExtra("sms_body", body);

		context.startActivity(sendIntent);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// With no network, this shows a dialog that cannot be dismissed. Its only button kills the
		// process.
		if (!Config.isConnect(HomePageActivity.this)) {
			AlertDialog mDialog = new AlertDialog.Builder(HomePageActivity.this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							int pid =  android.os.Process.myPid(); 
							android.os.Process.killProcess(pid);
							System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
						}
					}).show();
			mDialog.setCanceledOnTouchOutside(false); 
			mDialog.setCancelable(false);
		} else {
			 // The analytics resume call is made only when connected, while onPause always reports
			 // a pause.
			 MobclickAgent.onResume(this);
		}
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops their callbacks from touching views after destruction. mc
		// is set in onCreate, so it needs no null check.
		mc.cancel();
		if (mCountDown != null) {
			mCountDown.cancel();
		}
	}
	

	//退出程序
	// 点击返回键提醒关闭程序
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back shows a confirmation dialog. Confirming finishes the activity and cancelling
			// just closes the dialog.
			if (keyCode == event.KEYCODE_BACK) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(HomePageActivity.this);
				dialog.setTitle("温馨提示");
				dialog.setMessage("确认退出吗？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {		
						Config.whichActivity = 1;
						finish();
						
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				dialog.show();
			}
			return false;
		}

	// 异步线程来处理数据加载
	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@TargetApi(9)
		@Override
		protected String doInBackground(String... params) {
			// Requests the countdown data with clientType "0". A null result becomes the "nonet"
			// marker that onPostExecute checks.
			financial aoNet = new financial();
			mProductInfoJson = aoNet.GetHomePage(clientType);
			if (mProductInfoJson == null) {
				 return "nonet";
			}
			return mProductInfoJson.toString();
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			if (res.equals("nonet")) {
				proDialog.dismiss();
				Toast.makeText(HomePageActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
			} else { // 显示搜索出来的数据
				// The response must carry time (ms left), residueamount and proid. If time is
				// missing, getLong throws before the cancel, so any running countdown keeps going.
				long time;
				try {
					time = mProductInfoJson.getLong("time");
					mResidueamount = mProductInfoJson.getString("residueamount");
					mProId = mProductInfoJson.getInt("proid");
					// Only one countdown writes the label at a time, because the previous one is
					// cancelled before the new timer starts.
					if (mCountDown != null) {
						mCountDown.cancel();
					}
					// A 60000 ms interval means the label changes once per minute.
					mCountDown = new MyCountDownTimer(time,60000);
					mCountDown.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			super.onPostExecute(res);
		}

	}
	
	public class LotteryNetTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			financial aoNet = new financial();
			mProductInfoJson = aoNet.GetLotteryDialog(clientType);
			if (mProductInfoJson == null) {
				 return "nonet";
			}
			return mProductInfoJson.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed on both success and failure, so the watchdog's retry dialog appears only
			// if this task and the product task both stall.
			proDialog.dismiss();

			if (result.equals("nonet")) {
				Toast.makeText(HomePageActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
			} else { // 显示搜索出来的数据
				String showType = "", webUrl = "";
				try {
					// If showtype is missing, showType stays "" and falls through to the else
					// branch, which marks the event ended.
					JSONObject lottery = new JSONObject(result);
					showType = lottery.getString("showtype");
					webUrl = lottery.getString("weburl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// showtype "1" shows the draw dialog only when the draw flag is unset. showtype
				// "2" opens the web page only once. "0" starts the countdown request. Anything
				// else, including "1" after drawing or "2" after viewing, marks the event ended.
				if(!mIsChoujiang&&"1".equals(showType)){
					mChoujiangDialog.show();
					 // The label's click listener is attached only in this branch, so tapping the
					 // label reopens a dialog that already has content.
					 mChoujiangDialog.setContentView(R.layout.choujiang_dialog);
					 mCancelImg = (ImageView) mChoujiangDialog.findViewById(R.id.img_cancel);
					 mChoujiangBtn = (Button) mChoujiangDialog.findViewById(R.id.btn_choujiang);
					 mEventImg = (ImageView) mChoujiangDialog.findViewById(R.id.img_event);
					 mCancelImg.setOnClickListener(HomePageActivity.this);
					 mChoujiangBtn.setOnClickListener(HomePageActivity.this);
					 mChoujiangTv.setOnClickListener(HomePageActivity.this);
				}else if(!mIsXinQifu&&"2".equals(showType)){
					//webdialogActivity展示
					SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					mChoujiangTv.setText("活动已结束!");
					Intent intent = new Intent(HomePageActivity.this,WebDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("weburl",webUrl);
					bundle.putString("mainpage", "");
					bundle.putString("titlecontent", "新年祈福!");
				
					intent.putExtras(bundle);
					
					startActivity(intent);

					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isXinQifu", true);
					editor.commit();
				}else if("0".equals(showType)){
					new NetTask().execute("1");
				}else{
					mChoujiangTv.setText("活动已结束~");
					SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isActiveEnd", true);
					editor.commit();
				}
			} 
		}

	}
	
	/**
	 * 本地广告条
	 */
	public class NetTaskBanner extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@TargetApi(9)
		@Override
		protected String doInBackground(String... params) {
			// Writes the same hotFinancialList field that the carousel request and its click
			// listeners use.
			financial aoNet = new financial();
			hotFinancialList = aoNet.GetHotFinancial("");
			if (hotFinancialList == null) {
				 return "nonet";
			}
			return hotFinancialList.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			if (result.equals("nonet")) {
				proDialog.dismiss();
				Toast.makeText(HomePageActivity.this, "请求超时", Toast.LENGTH_LONG).show();
			} else { // 显示请求到的数据
				final Dialog dialog = new Dialog(HomePageActivity.this,R.style.MyDialog);
				dialog.setContentView(R.layout.dialog);
				final ImageView imagebanner = (ImageView) dialog
						.findViewById(R.id.image_banner);
				Button btn = (Button) dialog.findViewById(R.id.btn);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				/* 异步加载图片 */
				asyncImageLoader = new AsyncImageLoader();
				// loadDrawable returns a cached drawable or null, and later calls the callback to
				// set the background once loading finishes.
				Drawable cachedImage = asyncImageLoader
						.loadDrawable("http://images.example"+t_HomePageList.get(3).get("image")
								, imagebanner ,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											ImageView imageView, String imageUrl) {
										imageView
												.setBackgroundDrawable(imageDrawable);
									}
								});
				if (cachedImage == null) {
					imagebanner.setBackgroundDrawable(cachedImage);
				} else {
					imagebanner.setBackgroundDrawable(cachedImage);
				}

				dialog.show();
				// Outside taps do not close this dialog. The button inside it dismisses it.
				dialog.setCanceledOnTouchOutside(false); 
				super.onPostExecute(result);
			}
		}

	}
	
	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Worked example: 90,061,000 ms gives 1 day (86,400,000), then 3,661,000 gives 1 hour,
			// then 61,000 gives 1 minute. Leftover seconds are dropped.
			long days = millisUntilFinished/(60 * 60 * 24 * 1000);
			long hours = (millisUntilFinished%(60 * 60 * 24 * 1000))/(60 * 60 * 1000);
			long minutes = (millisUntilFinished%(60 * 60 * 24 * 1000)%(60 * 60 * 1000)/(60 * 1000));
			mChoujiangTv.setText("购买倒计时:\n"+days+"天"+hours+"小时"+minutes+"分钟");
		}

		@Override
		public void onFinish() {
			// A positive quota shows the amount and enables the fourth tile. Zero or less shows
			// sold out and leaves the tile without a listener.
			int residueamount = Integer.parseInt(mResidueamount);
			if(residueamount>0){
				mChoujiangTv.setText("本期已发售:\n本期还有"+mResidueamount+"元额度可购买");
				mFourRelativeLay.setOnClickListener(HomePageActivity.this);
			}else{
				mChoujiangTv.setText("本期已售完,敬请期待下期!");
			}
		}
	}


	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Acts only if neither the product nor the lottery response dismissed the progress
			// dialog, and it was not cancelled, within 9 seconds.
			if(proDialog.isShowing()){
				final Dialog LogoffDialog = new Dialog(HomePageActivity.this);
				LogoffDialog.show();
				// The transparent background leaves only the inflated layout visible.
				LogoffDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				 //禁ueDailog back键
				LogoffDialog.setOnKeyListener(keylistener);
				// Setting the content on the window replaces the dialog's content. Both buttons
				// are then looked up through the window.
				LogoffDialog.setCancelable(false);
				// 获得window窗口的属性
				Window mlogodialogwindow = LogoffDialog.getWindow();
				// 窗口的内容部分修改
				mlogodialogwindow.setContentView(R.layout.webdialog);
				View btnExit = mlogodialogwindow.findViewById(R.id.btn_logooff_cancle);
				btnExit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Exit finishes the activity directly.
						finish();
					}
				});
				View btnReload = mlogodialogwindow.findViewById(R.id.btn_logoff_center);
				btnReload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reload repeats the startup sequence from onCreate: a new progress
						// dialog, a new watchdog replacing the finished one, and the same
						// requests.
						proDialog=ProgressDialog.show(HomePageActivity.this,"温馨提示","正在加载，请稍后...");
					    proDialog.setCanceledOnTouchOutside(true);//无论dissmiss 还是cancle
					    
					    mc=new MyCount(9000,1000);
					  
					    mc.start();
					    // On reload, the null check on bannerView keeps a successful product
					    // response from adding another carousel.
					    new NetTaskHomePage().execute("1");
					    new LotteryNetTask().execute("1");
					    if(mIsChoujiang){
					    	new NetTask().execute("1");
					    }
					    if(mIsXinQifu||mIsActiveEnd){
							mChoujiangTv.setText("正在加载中...");
						}
					    LogoffDialog.cancel();
					}
				});
			}
		}

		@Override
		public void onTick(final long millisUntilFinished) {
		

		}
	}

	/**
	 * 首页产品数据
	 */
	public class NetTaskHomePage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@TargetApi(9)
		@Override
		protected String doInBackground(String... params) {
			financial aoNet = new financial();
			// Returns an array whose first two entries become product1 and product2.
			mProductJson = aoNet.GetHomePage1(clientType);
			if (mProductJson == null) {
				 return "nonet";
			}
			return mProductJson.toString();
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			if (res.equals("nonet")) {
				Toast.makeText(HomePageActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
			} else { // 显示搜索出来的数据
				try {
					// Dismissing before parsing means the dialog closes even for a short array.
					// With one entry, getJSONObject(1) throws, product2 keeps its old value and no
					// carousel is created.
					proDialog.dismiss();
				
					 product1 = mProductJson.getJSONObject(0);
					 product2 = mProductJson.getJSONObject(1);
					 // The carousel is created only once. Its constructor starts the hot-product
					 // request.
					 if (bannerView == null) {
						 bannerView =  new BannerView(HomePageActivity.this);
						 layoutrecommend.addView(bannerView);
					 }
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(res);
		}
	}
	 
	/**
	 * 首页轮播
	 */
	@TargetApi(9)
	public class BannerView extends LinearLayout{
		
		
		/**
		 * Inside BannerView, NetTask resolves to BannerView's own inner task rather than the
		 * activity's countdown task, so constructing the view starts the carousel fetch.
		 */
		public BannerView(Context context) {
			super(context);
			
			 new NetTask().execute("1");
			 
		}
		public BannerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			 new NetTask().execute("1");
		}
		public BannerView(Context context, String[] titles, int[] images) {
			super(context);
			imageViews.clear();
			this.titles.clear();
			 new NetTask().execute("1");
		}
		
		List<Map<String,Object>> ImageItems = new ArrayList<Map<String,Object>>();
		private List<ImageView> imageViews = new ArrayList<ImageView>();
		private List<String> titles = new ArrayList<String>();
		private TextView image_text = null;
		private TextView text_page = null;
		private PageControlView pageControl;
		/**
		 * Inflates the carousel layout into this view and finds the ScrollLayout. It runs in
		 * onPostExecute before any image is added, so mScrollLayout is set when used.
		 */
		public void initView() {
			

			LayoutInflater.from(getContext()).inflate(R.layout.le_home_banner, this);
			mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
			
		}
		
		
	public class NetTask extends AsyncTask<String, Void, String> {
			
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@TargetApi(9)
			@Override
			protected String doInBackground(String... params) {
				financial aoNet = new financial();
				// Assigns the activity's hotFinancialList, which the per-image click listeners
				// read later.
				hotFinancialList = aoNet.GetHotFinancial("");
				if (hotFinancialList == null) {
					 return "nonet";
				}
				return hotFinancialList.toString();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d("result", result);
				if (result.equals("nonet")) {
					// This refers to BannerView's own proDialog field, not the activity's, which
					// is why it is null-checked.
					if (proDialog != null) {
						proDialog.dismiss();
					}
					Toast.makeText(HomePageActivity.this, "请求超时", Toast.LENGTH_LONG).show();
				} else { // 显示请求到的数据
					
					//加入img标签
					initView();
					for (int i = 0; i < hotFinancialList.length(); i++) {
						
						try {
							// If imageaddress is missing for an entry, the JSONException is caught
							// and sImagePath keeps the previous entry's path. For example, entry 2
							// without the key reuses entry 1's image.
							sImagePath = "http://images.example"+((JSONObject) hotFinancialList.get(i)).getString("imageaddress").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ImageView image = (ImageView)View.inflate(getContext(), R.layout.le_home_banner_imageview, null);
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								sImagePath,image, 
								new AsyncImageLoader.ImageCallback() {
					         public void imageLoaded(Drawable imageDrawable, 
					                 ImageView imageView, 
					                 String imageUrl) {
					        	 
					          imageView.setImageDrawable(imageDrawable);
					         }
					        });
				        // A placeholder is shown until the callback supplies the image. Both
				        // branches add the view, so child index i always matches list position i.
				        if (cachedImage == null) {
				        	 image.setImageResource(R.drawable.home_loading);
				        	 mScrollLayout.addView(image);
				        }else {
				        	image.setImageDrawable(cachedImage);
				        	
				        	mScrollLayout.addView(image);
						}
				        // Captured per iteration so each listener reads its own list entry at tap
				        // time.
				        final int position = i;
				        image.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									Bundle bundle;
									// If any of the three keys is missing, getString throws. The
									// catch then makes the tap do nothing.
									String proid = ((JSONObject) hotFinancialList.get(position)).getString("proid");
									String weburl = ((JSONObject) hotFinancialList.get(position)).getString("weburl");
									String showType = ((JSONObject) hotFinancialList.get(position)).getString("showtype");
									// weburl takes precedence over proid. showtype "1" opens
									// WebViewActivity without the URL; other values pass the URL
									// to WebDialogActivity. If both are empty, the tap does
									// nothing.
									if(!weburl.equals("")){
								
										if(showType.equals("1")){
											Intent intent = new Intent(HomePageActivity.this, WebViewActivity.class);
											intent.putExtra("mainpage", "");
											startActivity(intent);
										}else{
											Intent intent = new Intent(HomePageActivity.this, WebDialogActivity.class);
											 bundle = new Bundle();
											bundle.putString("weburl",weburl);
											bundle.putString("mainpage", "");
											intent.putExtras(bundle);
											startActivity(intent);
										}
										
									}else if(!proid.equals("")){
										Intent intent = new Intent(HomePageActivity.this, FinancialDetailActivity.class);
										 bundle = new Bundle();
										bundle.putString("proid",proid);
										bundle.putString("mainpage", "");
										intent.putExtras(bundle);
										startActivity(intent);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				        
				        // Runs inside the loop, so it rebinds after each added image. After the
				        // last pass the bound child count equals the list length.
				        pageControl = (PageControlView) findViewById(R.id.pageControl);
						
						pageControl.bindScrollViewGroup(mScrollLayout);
						
						DataLoading dataLoad = new DataLoading();
						dataLoad.bindScrollViewGroup(mScrollLayout);
					}
					
					super.onPostExecute(result);
					
				}
			}

		}
		/**
		 * Assigned in initView. The fields are declared after the inner task that uses them.
		 */
		private  ScrollLayout mScrollLayout;
		private String sImagePath;
		private ProgressDialog proDialog;
		
		
	}
	
	
	class DataLoading{
		private int count;
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup){
			// Records the ScrollLayout's child count at bind time and registers a screen-change
			// listener whose callback has no body.
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup.setOnScreenChangeListenerDataLoad( new ScrollLayout.OnScreenChangeListenerDataLoad() {
				@Override
				public void onScreenChange(int currentIndex) {
				}
			});
		}
	}
	/**
    * 获取用户设备信息
    *
    * @param cxt Context
    * @return 用户设备信息
    */
   public  static String getDeviceInfo(Context cxt) {
       // Builds a JSON string with mac and device_id. device_id falls back from the telephony
       // device id to the MAC, then to ANDROID_ID, whenever the previous value is empty.
       String json = null;
       try {
           org.json.JSONObject obj = new org.json.JSONObject();
           TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
           String device_id = tm.getDeviceId();//获取当前设备手机的IMEI号
           WifiManager wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
           String mac = wifi.getConnectionInfo().getMacAddress();// 获取当前手机WIFI无线网卡MAC地址。
           obj.put("mac", mac);
           if (TextUtils.isEmpty(device_id)) {
               device_id = mac;
           }
           if (TextUtils.isEmpty(device_id)) {
               device_id = Settings.Secure.getString(cxt.getContentResolver(),
                       Settings.Secure.ANDROID_ID);
           }
           obj.put("device_id", device_id);
           json = obj.toString();// 将JSONObject类型转为标准的JSONString

       } catch (Exception e) {
           // Any exception from the system services leaves json null, so the method returns null
           // instead of throwing.
           e.printStackTrace();
       }

       return json;
       
		}
	
	}
