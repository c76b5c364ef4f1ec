/*
 * Shows one financial product's details, fetched from the server by product id, and checks a
 * purchase amount before opening FinancialRedeemActivity. onCreate reads login data from shared
 * preferences and the id and countdown state from the launching intent, then runs NetTask, whose
 * onPostExecute fills the views and sets up the buy button from protype and permissions. The buy
 * button checks the typed amount against lowamount1, raiseamount1, topamount and a 5000 cap, then
 * runs NetTask1 to fetch the user's approval data and pass it on. A MyCountDownTimer, started only
 * when a "start" extra is present, updates the minute and second views and reloads the details
 * when it finishes. Config.whichActivity is set from the homepage and mainpage extras on entry and
 * again on each way back.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.downPic.AsyncImageLoader;
import com.dl.base.downPic.AsyncImageLoader.ImageCallback;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.base.url.le_DlUrl;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.pro.net.financial;
import com.umeng.analytics.MobclickAgent;

/**
 * 理财产品详情
 * 
 */
public class FinancialDetailActivity extends Activity  {
	/**
	 * Product id from the "proid" extra; it is sent with the detail request, shown as the product
	 * number, and passed on to the login and redeem screens.
	 */
	private String proid;
	private TextView txtproname, txtannualrevenue, txtdays, txtnumber,
			txtsaleamount, txtcurrency, txtincreaseamount, txtfinancialtype,
			txtsaledate, txtbreakeven, txtdateofvalue, txtriskgrade,
			txtremindamount, txtintroduct, txtexpectreturn, txtmysubsidy,
			txtsubsidy;
	private EditText editmoney;
	private Button btnbuy;
	private CheckBox check_read;
	private TextView text_read;
	private TextView text_reccomend;
	private ImageView iback, ilogo;
	private RelativeLayout rela_myraise, rela_start, rela_stop;
	private TextView text_minute, text_second;
	private MyCountDownTimer mCountDown;
	/**
	 * secondTime holds the milliseconds left at the latest tick and stays null until the first
	 * tick; myTime is the countdown length from the "time" extra.
	 */
	private Long secondTime, myTime;
	private Context mContext;
	private MessageLoadDialog mMessageLoadDialog;
	/**
	 * NetTask.onPostExecute fills these from the detail JSON. They start as "" so the buy check
	 * "".equals(topamount) can tell that no details have loaded yet. Only lowamount1, raiseamount1
	 * and topamount are parsed as numbers; lowamount and raiseamount are only displayed.
	 */
	private String expectreturn = "", days = "", lowamount = "",
			protype = "", starttime = "", isbreak = "", valuetime = "",
			risklevel = "", lowamount1 = "", raiseamount1 = "",
			introduct = "", topamount = "", proname = "", permissions = "",
			subsidy = "", raiseamount = "", mysubsidy = "", logo="",mobile="",userid="",start="",stop="",idnumber="",realname="",homepage="",mainpage="";
	private String bankcard;
	private int remindamount;
	/**
	 * Each is assigned on a background thread in doInBackground and read in onPostExecute on the
	 * UI thread, after the task's background work has finished.
	 */
	private JSONObject FinancialDetailJson, FinanciaIsApproveJson;
	private static int low;
	private static int raise;
	private static int num;
	private ProgressDialog proDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.le_activity_financial_detail);
		mContext = this;
		// With no connection only a toast is shown: init() and all listeners are skipped, so the
		// view fields stay null.
		boolean connect = Config.isConnect(this);
		if (!connect) {
			Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
		} else {
			SharedPreferences preferences = getSharedPreferences(
					UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			mobile = preferences.getString("mobile", "");
			userid = preferences.getString("userId", "");
			init();
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// getExtras() is dereferenced directly, so the launching intent must carry a bundle.
			proid = bundle.getString("proid");
			homepage = bundle.getString("homepage");
			mainpage = bundle.getString("mainpage");
			start=bundle.getString("start", "");
			stop=bundle.getString("stop", "");
			myTime = bundle.getLong("time");
			// A non-empty "start" extra shows the countdown panel and ticks every 1000 ms for
			// myTime ms. A non-empty "stop" extra shows the stop panel. Otherwise both panels are
			// hidden.
			if(!start.equals("")){
				rela_start.setVisibility(View.VISIBLE);
				rela_stop.setVisibility(View.GONE);
				mCountDown =new MyCountDownTimer(myTime, 1000);
				mCountDown.start();
			}else if (!stop.equals("")){
				rela_start.setVisibility(View.GONE);
				rela_stop.setVisibility(View.VISIBLE);
			} else {
				rela_start.setVisibility(View.GONE);
				rela_stop.setVisibility(View.GONE);
			}
			// homepage wins over mainpage; if neither is set, Config.whichActivity keeps its
			// previous value.
			if(homepage!=null&&!homepage.equals("")){
				Config.whichActivity=1;
			}else if(mainpage!=null&&!mainpage.equals("")){
				Config.whichActivity=0;
			}
			new NetTask().execute("1");
			text_read.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(
							FinancialDetailActivity.this,
							FinancialDetailReadAgreementActivity.class);
					startActivity(intent);
				}
			});
			btnbuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty stored mobile counts as not logged in and sends the user to the
					// login branch below.
					if(!mobile.equals("")&&mobile!=null){
					if (editmoney.getText().toString().equals("")) {
						Toast.makeText(FinancialDetailActivity.this, "请填写金额",
								1000).show();
					} 
					 else if (!editmoney.getText().toString()
							.equals(""))
					{
						if ("".equals(topamount)) {
							Toast.makeText(FinancialDetailActivity.this, "暂无此款产品", Toast.LENGTH_SHORT).show();
						} else if (!editmoney.getText().toString().matches("0*\\d{1,9}")) {
							Toast.makeText(FinancialDetailActivity.this, "您的会员等级限额为单笔5000元，请重新填写购买金额", Toast.LENGTH_SHORT).show();
						} else if(Integer.parseInt(editmoney.getText().toString())<Integer.parseInt(lowamount1)){
							Toast.makeText(FinancialDetailActivity.this, "不能小于最低起售金额，请重新填写", 2000).show();
						}else if(Integer.parseInt(editmoney.getText().toString())>5000){
							Toast.makeText(FinancialDetailActivity.this, "您的会员等级限额为单笔5000元，请重新填写购买金额", 2000).show();
						}else if(Integer.parseInt(editmoney.getText().toString())>Integer.parseInt(topamount)){
							Toast.makeText(FinancialDetailActivity.this, "超过最高上限金额"+Integer.parseInt(topamount)+"元，请重新填写", 2000).show();
						}else if(((Integer.parseInt(editmoney.getText().toString())
								- Integer.parseInt(lowamount1)) % Integer.parseInt(raiseamount1)) != 0){
							Toast.makeText(FinancialDetailActivity.this, "输入金额不符，请输入递增金额的整数倍", 2000).show();
						}	
					else {
						// The agreement box must be ticked before the approval request is sent.
						if(!check_read.isChecked()){
							Toast.makeText(FinancialDetailActivity.this, "请阅读并勾选理财产品委托购买协议", 1000).show();
						}else{
						new NetTask1().execute("1");
						}
						}
					}}
					else {
						Toast.makeText(FinancialDetailActivity.this, "尚未登录，请登录", 1000).show();
						// The login screen receives enough state to reopen this product: id,
						// start/stop flags and the time left. This instance is then finished.
						Intent intent = new Intent(
								FinancialDetailActivity.this, LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("financialDetail", "detail");
						bundle.putString("proid",proid);
						bundle.putString("start",start);
						bundle.putString("stop",stop);
						// Before the first tick secondTime is null, so the original countdown
						// length is sent instead.
						bundle.putLong("time", secondTime == null ? myTime : secondTime);
						intent.putExtras(bundle);
						startActivity(intent);
						FinancialDetailActivity.this.finish();
						}
				}
			});
			// The back image applies the same whichActivity choice as the hardware back key before
			// finishing.
			iback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(homepage!=null&&!homepage.equals("")){
						Config.whichActivity=1;
					}else if(mainpage!=null&&!mainpage.equals("")){
						Config.whichActivity=0;
					}
					FinancialDetailActivity.this.finish();
				}
			});
		}
	}

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
			// Back sets whichActivity and finishes. The method returns false for every key, so no
			// key event is reported as consumed here.
			if ( keyCode == KeyEvent.KEYCODE_BACK )
	        {
				if(homepage!=null&&!homepage.equals("")){
					Config.whichActivity=1;
				}else if(mainpage!=null&&!mainpage.equals("")){
					Config.whichActivity=0;
				}
	            finish();
	        }
	        return false;
	    }
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session that onPause below closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks and the onFinish reload, so they never touch the views of
		// a destroyed activity.
		if (mCountDown != null) {
			mCountDown.cancel();
		}
	}

	/**
	 * Binds every view field and creates the loading dialog that NetTask and NetTask1 show and
	 * dismiss. It must run before onCreate changes panel visibility or attaches listeners.
	 */
	private void init() {
		text_reccomend = (TextView) super.findViewById(R.id.recommend);
		editmoney = (EditText) super.findViewById(R.id.edit_money);
		btnbuy = (Button) super.findViewById(R.id.btn_buy);
		txtannualrevenue = (TextView) super
				.findViewById(R.id.dtxt_annualrevenue);
		txtdays = (TextView) super.findViewById(R.id.dtxt_days);
		txtnumber = (TextView) super.findViewById(R.id.dtxt_number);
		txtsaleamount = (TextView) super.findViewById(R.id.dtxt_saleamount);
		txtcurrency = (TextView) super.findViewById(R.id.dtxt_currency);
		txtincreaseamount = (TextView) super
				.findViewById(R.id.dtxt_increaseamount);
		txtfinancialtype = (TextView) super
				.findViewById(R.id.dtxt_financialtype);
		txtsaledate = (TextView) super.findViewById(R.id.dtxt_saledate);
		txtbreakeven = (TextView) super.findViewById(R.id.dtxt_breakeven);
		txtdateofvalue = (TextView) super.findViewById(R.id.dtxt_dateofvalue);
		txtriskgrade = (TextView) super.findViewById(R.id.dtxt_riskgrade);
		txtremindamount = (TextView) super.findViewById(R.id.dtxt_remindamount);
		txtintroduct = (TextView) super.findViewById(R.id.text_introduct);
		txtexpectreturn = (TextView) super.findViewById(R.id.txt_expectreturn);
		txtmysubsidy = (TextView) super.findViewById(R.id.txt_mysubsidy);
		txtsubsidy = (TextView) super.findViewById(R.id.txt_subsidy);
		txtproname = (TextView) super.findViewById(R.id.text_proname);
		iback = (ImageView) super.findViewById(R.id.image_back);
		ilogo = (ImageView) super.findViewById(R.id.image_logo);
		rela_myraise = (RelativeLayout) super.findViewById(R.id.rela_myriase);
		rela_start = (RelativeLayout) super.findViewById(R.id.rela_start);
		rela_stop = (RelativeLayout) super.findViewById(R.id.rela_stop);
		text_minute = (TextView) super.findViewById(R.id.text_minutedetail);
		text_second = (TextView) super.findViewById(R.id.text_seconddetail);
		text_read = (TextView) super.findViewById(R.id.text_read);
		check_read = (CheckBox) super.findViewById(R.id.check_read);
		mMessageLoadDialog=new MessageLoadDialog(mContext);
		mMessageLoadDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Counts down the time carried by the intent, showing minutes and seconds until it runs out,
	 * then switches to the stop panel.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into parts. For 3,725,000 ms that gives days 0, hours 1,
			// minutes 2, seconds 5. Only minutes and seconds are displayed, so this example shows
			// 2 and 5.
			long days = millisUntilFinished / (1000 * 60 * 60 * 24);
	        long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
	        long minutes = (millisUntilFinished % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000* 60);
	        long second= ((millisUntilFinished % (1000 * 60 * 60 * 24)%(1000 * 60 * 60))%(1000*60))/1000;
	        // Saved so the login handoff can resume the countdown from where it is now.
	        secondTime=millisUntilFinished;
	        text_minute.setText(new StringBuilder().append(minutes).toString());
			text_second.setText(new StringBuilder().append(second).toString());

		}

		@Override
		public void onFinish() {
			// When time runs out the stop panel replaces the countdown and the details are fetched
			// again, so the button reflects the server's current permissions.
			rela_start.setVisibility(View.GONE);
			rela_stop.setVisibility(View.VISIBLE);
			new NetTask().execute("1");
		
		}
	}

	/**
	 * Fetches approval data for the stored mobile number, then opens FinancialRedeemActivity with
	 * the amount and product details.
	 */
	public class NetTask1 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMessageLoadDialog.show();

		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			String test = params[0];
			financial aoNet = new financial();
			// The network call runs off the UI thread; a null result is turned into the "nonet"
			// marker that onPostExecute checks for.
			FinanciaIsApproveJson = aoNet
					.GetFinancialIsApprove( mobile);
			return FinanciaIsApproveJson == null ? "nonet"
					: FinanciaIsApproveJson.toString();
		}

		@Override
		protected void onPostExecute(String res) {
			// Logs the response code when a response arrived, otherwise the "nonet" marker.
			Log.d("res", FinanciaIsApproveJson == null ? res : FinanciaIsApproveJson.optString("code"));
			mMessageLoadDialog.dismiss();
			if (res.equals("nonet")) {
				Toast.makeText(FinancialDetailActivity.this, "联网出错", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					// When the button label is the reservation text, which NetTask sets for
					// protype "0", the approval fields are ignored and only the basic extras are
					// sent.
					if(btnbuy.getText().toString().equals("预约")){
						Intent intent = new Intent(
								FinancialDetailActivity.this,
								FinancialRedeemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("amount", editmoney.getText().toString());
						bundle.putString("mobile", mobile);
						bundle.putString("userid",userid);
						bundle.putString("proname",proname);
						bundle.putString("proid",proid);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
					// Code "0" adds idnumber, realname and bankcard to the extras. Any other code
					// opens the same screen without them. A missing key throws and falls into the
					// catch below, so nothing is opened.
					if (FinanciaIsApproveJson.getString("code").equals("0")) {
						idnumber=FinanciaIsApproveJson.getString("idnumber");
						realname=FinanciaIsApproveJson.getString("realname");
						bankcard=FinanciaIsApproveJson.getString("bankcard");
						Intent intent = new Intent(
								FinancialDetailActivity.this,
								FinancialRedeemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("amount", editmoney.getText().toString());
						bundle.putString("mobile", mobile);
						bundle.putString("idnumber", idnumber);
						bundle.putString("realname", realname);
						bundle.putString("bankcard",bankcard);
						bundle.putString("userid",userid);
						bundle.putString("proname",proname);
						bundle.putString("proid",proid);
						intent.putExtras(bundle);
						startActivity(intent);

					} else {
						Intent intent = new Intent(
								FinancialDetailActivity.this,
								FinancialRedeemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("mobile", mobile);
						bundle.putString("amount", editmoney.getText().toString());
						bundle.putString("userid",userid);
						bundle.putString("proname",proname);
						bundle.putString("proid",proid);
						intent.putExtras(bundle);
						startActivity(intent);
					}}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FinancialDetailActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
				}

			}
			super.onPostExecute(res);
		}

	}

	/**
	 * Loads the product details for proid and userid, fills the views, and sets up the buy button.
	 */
	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMessageLoadDialog.show();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			String test = params[0];
			financial aoNet = new financial();
			FinancialDetailJson = aoNet
					.GetFinancialDetail(proid,userid);
			return FinancialDetailJson == null ? "nonet"
					: FinancialDetailJson.toString();
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			mMessageLoadDialog.dismiss();
			// With no response the button gets the grey background and is made non-clickable.
			if (res.equals("nonet")) {
				Toast.makeText(FinancialDetailActivity.this, "暂无此款产品", Toast.LENGTH_SHORT)
						.show();
				btnbuy.setBackgroundResource(R.drawable.button_buy1);
				btnbuy.setClickable(false);
			} else {
				try {
					@SuppressWarnings("deprecation")
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					logo=FinancialDetailJson.getString("logourl");
					@SuppressWarnings("deprecation")
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							"http://app.example" + logo, ilogo,
							new ImageCallback() {
								@SuppressWarnings("deprecation")
								@Override
								public void imageLoaded(Drawable imageDrawable,
										ImageView imageView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
					if (cachedImage == null) {
						ilogo.setImageDrawable(cachedImage);
					}else{
						ilogo.setImageDrawable(cachedImage);
					}
					expectreturn = FinancialDetailJson.getString("expectreturn");
					// days and residueamount are read with getInt; a missing or non-numeric value
					// throws and goes to the catch path.
					days = String.valueOf(FinancialDetailJson.getInt("days"));
					lowamount = FinancialDetailJson.getString("lowamount");
					raiseamount = FinancialDetailJson.getString("raiseamount");
					protype = FinancialDetailJson.getString("protype");
					if (protype.equals("0")) {
						txtfinancialtype.setText("预约");
					} else {
						txtfinancialtype.setText("购买");
					}
					starttime = FinancialDetailJson.getString("starttime");
					isbreak = FinancialDetailJson.getString("isbreak");
					valuetime = FinancialDetailJson.getString("valuetime");
					risklevel = FinancialDetailJson.getString("risklevel");
					lowamount1 = FinancialDetailJson.getString("lowamount1");
					raiseamount1 = FinancialDetailJson.getString("raiseamount1");
					introduct = FinancialDetailJson.getString("detail");
					topamount = FinancialDetailJson.getString("topamount");
					proname = FinancialDetailJson.getString("proname");
					permissions = FinancialDetailJson.getString("permissions");
					subsidy = FinancialDetailJson.getString("subsidy");
					// The server's "residueamount" value becomes the remaining-amount display.
					remindamount=FinancialDetailJson.getInt("residueamount");
					mysubsidy=FinancialDetailJson.getString("mysubsidy");

					txtproname.setText(Html.fromHtml(proname));
					txtannualrevenue.setText(expectreturn);
					txtdays.setText(days);
					txtnumber.setText(proid);
					txtsaleamount.setText(lowamount);

					txtincreaseamount.setText(raiseamount);
					txtsaledate.setText(starttime);
					txtbreakeven.setText(isbreak);
					txtdateofvalue.setText(valuetime);
					txtriskgrade.setText(risklevel);
					// The amount field is prefilled with lowamount1, so the default amount meets
					// the minimum and has a zero increment remainder.
					editmoney.setText(lowamount1);
					txtintroduct.setText(Html.fromHtml(introduct));
					txtremindamount.setText(String.valueOf(remindamount));
					txtexpectreturn.setText(expectreturn+"%");
					txtmysubsidy.setText(mysubsidy+"%");
					txtsubsidy.setText(subsidy+"%");
					// An empty subsidy hides the row holding the subsidy views.
					if(subsidy.equals("")||subsidy==null){
						rela_myraise.setVisibility(View.GONE);
					}else{
						rela_myraise.setVisibility(View.VISIBLE);
					}
					// 预约类产品只改按钮文字，其余按购买权限启用或禁用按钮
					if (protype.equals("0")) {
						btnbuy.setText("预约");
					} else {

						// Permission codes: "0" enables the button; "1" no purchase right, "2"
						// outside purchase time and "3" sold out grey it out with a toast. Any
						// other code leaves the button as it is.
						if (permissions.equals("0")) {
							btnbuy.setBackgroundResource(R.drawable.button_buy);
							btnbuy.setEnabled(true);

						} else if (permissions.equals("1")) {
							btnbuy.setBackgroundResource(R.drawable.button_buy1);
							Toast.makeText(FinancialDetailActivity.this,
									"对不起，您暂无购买权限", 1000).show();
							btnbuy.setEnabled(false);
						} else if (permissions.equals("2")) {
							btnbuy.setBackgroundResource(R.drawable.button_buy1);
							Toast.makeText(FinancialDetailActivity.this,
									"对不起，该产品不在购买时间内", 1000).show();
							btnbuy.setEnabled(false);
						} else if (permissions.equals("3")) {
							btnbuy.setBackgroundResource(R.drawable.button_buy1);
							Toast.makeText(FinancialDetailActivity.this,
									"对不起，该产品已售完", 1000).show();
							btnbuy.setEnabled(false);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FinancialDetailActivity.this, "暂无此款产品", Toast.LENGTH_SHORT).show();
					btnbuy.setBackgroundResource(R.drawable.button_buy1);
					btnbuy.setClickable(false);
				}
			}
			super.onPostExecute(res);
		}

	}

	/**
	 * Asks the server whether to show the recommendation text. This task never shows the loading
	 * dialog but dismisses it when it finishes.
	 */
	public class NetTaskIsShow extends AsyncTask<String, Void, String> {
		private static final String TAG = "RegisterActivity";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return le_DlUrl
					.TransferDataNoDesNoParameter("http://app.example/LeLiCai/Recommendinfo/isShow");
		}

		@Override
		protected void onPostExecute(String res) {
			mMessageLoadDialog.dismiss();
			JSONObject respJson = null;
			try {
				// A parse failure leaves respJson null, so code becomes "" and neither branch
				// below runs.
				respJson = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String code = respJson == null ? "" : respJson.optString("code");
			// An empty response body is treated as a connection failure.
			if ("".equals(res)) {
				Toast.makeText(FinancialDetailActivity.this,
						"连接网络失败，请确认网络连接", Toast.LENGTH_LONG).show();
			} else {
				// Code "0" hides the view but still attaches a click handler; code "1" only hides
				// it.
				if (code.equals("0")) {
					text_reccomend.setVisibility(View.GONE);
					text_reccomend.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences preferences = getSharedPreferences(
									UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
							// userId is read again at click time, so a login made after onCreate
							// is picked up.
							userid = preferences.getString("userId", "");
							if(userid.equals("")||userid==null){
								Toast.makeText(FinancialDetailActivity.this, "暂未登录，请登录", 1000).show();
								Intent intent = new Intent(FinancialDetailActivity.this, LoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("financial", "financial");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				} else if (code.equals("1")) {
					text_reccomend.setVisibility(View.GONE);
				}

			}
		}

	}

}
