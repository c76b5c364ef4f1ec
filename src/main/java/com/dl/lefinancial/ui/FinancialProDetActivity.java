/*
 * Loads the detail of the product whose id comes in the intent, shows its rates, term, remaining
 * amount and HTML intro, and checks a typed purchase amount before opening
 * FinancialRedeemActivity. NetTask fills mProName, mLowAmount and mRaiseAmount, which onClick
 * reads later, so purchase checks wait until that data arrives. The login state is read from
 * shared preferences under "userId". Image taps show or hide the intro panel, and the order button
 * opens BillActivity.
 */
package com.dl.lefinancial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.pro.net.financial;

public class FinancialProDetActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mSubmitBtn;
	private EditText mAmountEdit;
	private TextView mYuqiPerTv,mZuizhongPerTv;
	private TextView mRemainingTv;
	private ImageView mSpreadImg;
	private LinearLayout mIntroduceLinear;
	private ImageView mCloseImg;
	private TextView mIntroTv;
	private TextView mDaysTv;
	private Context mContext;
	private ImageView mPufaImg;
	private Button mbtnorder;
	private ProgressDialog proDialog;
	private JSONObject mFinancialDetailJson;
	private LinearLayout mLayoutshouyi;
	private String mProName;
	private String mProId;
	private String mUserId;
	private String mLowAmount;
	private String mRaiseAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_prodet);
		mContext = this;
		setBack();
		setTitle("理财产品详情");
		init();
		// Static Config state, set for the whole process rather than this screen.
		Config.whichActivity = 1;
		
		mProId =  getIntent().getStringExtra("proid");
		// An empty string when no user is stored; it is sent to the detail request as is.
		mUserId = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE).getString("userId","");    
		proDialog=ProgressDialog.show(FinancialProDetActivity.this, "温馨提示",
		                "正在加载，请稍后...");
		        proDialog.setCanceledOnTouchOutside(true);
		new NetTask().execute("1");

	}

	private void init(){
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mAmountEdit = (EditText) findViewById(R.id.edit_amount);
		mYuqiPerTv = (TextView) findViewById(R.id.tv_yuqipercent);
		mZuizhongPerTv = (TextView) findViewById(R.id.tv_zuizhongpercent);
		mRemainingTv = (TextView) findViewById(R.id.tv_remaining);
		mSpreadImg = (ImageView) findViewById(R.id.img_spread);
		mIntroduceLinear = (LinearLayout) findViewById(R.id.linear_introduce);
		mCloseImg = (ImageView) findViewById(R.id.img_close);
		mIntroTv = (TextView) findViewById(R.id.tv_intro);
		mDaysTv = (TextView) findViewById(R.id.tv_days);
		mPufaImg = (ImageView) findViewById(R.id.img_pufa);
		mbtnorder=(Button)super.findViewById(R.id.btn_order);
		mLayoutshouyi=(LinearLayout)super.findViewById(R.id.shouyi);
		mbtnorder.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mSpreadImg.setVisibility(View.VISIBLE);
		mSpreadImg.setOnClickListener(this);
		mCloseImg.setOnClickListener(this);
		mPufaImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit://认购
			SharedPreferences userInfo = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			String userid = userInfo.getString("userId", "");
			// With no stored user id, the user is sent to LoginActivity with a "usercenterbill"
			// extra instead of buying.
			if(userid.equals("")||userid==null){
				Toast.makeText(FinancialProDetActivity.this, "暂未登录，请登录", 1000).show();
				Intent intent =new Intent(FinancialProDetActivity.this,LoginActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("usercenterbill", "usercenterbill");
				intent.putExtras(bundle);
				startActivity(intent);
			}else {
				String amount = mAmountEdit.getText().toString();
				if("".equals(amount)){
					Toast.makeText(mContext, "请输入购买金额!", Toast.LENGTH_LONG).show();
					
				}else {
					// Still null until the detail has been parsed, including after a failed load;
					// break leaves the switch.
					if (mRaiseAmount == null) {
						Toast.makeText(mContext, "正在加载，请稍后...", Toast.LENGTH_LONG).show();
						break;
					}
					// Allows leading zeros then one to nine digits, so Integer.valueOf cannot
					// overflow or meet a sign or decimal point: "00250" passes as 250, while
					// "12.5", "-5" or "1234567890" are rejected.
					if (!amount.matches("0*\\d{1,9}")) {
						Toast.makeText(mContext, "当前购买金额高于最高购买额度!", Toast.LENGTH_LONG).show();
						break;
					}
					int yueamount=Integer.valueOf(amount);
					// The server values must be integer strings, and raiseamount must be nonzero
					// for the modulo step below.
					int lowamount=Integer.valueOf(mLowAmount);
					int raiseamount=Integer.valueOf(mRaiseAmount);
					
					if(yueamount<lowamount){
						Toast.makeText(mContext, "最低起购额度为"+lowamount+"元!", Toast.LENGTH_LONG).show();
					}else if (yueamount>2000) {
						Toast.makeText(mContext, "当前购买金额高于最高购买额度!", Toast.LENGTH_LONG).show();
					}else {
						// Amounts must be the minimum plus whole steps: with lowamount 100 and
						// raiseamount 50, 250 gives 150 % 50 = 0 and passes, while 260 leaves 10
						// and is rejected.
						int m=(yueamount-lowamount)%raiseamount;
						if(m!=0){
							Toast.makeText(mContext, "不符合购买要求!最低购买"+lowamount+"元,以"+raiseamount+"元递增!", Toast.LENGTH_LONG).show();
						}else {
							
					Intent intent = new Intent(FinancialProDetActivity.this,FinancialRedeemActivity.class);
					// The raw typed text is passed on, leading zeros included.
					intent.putExtra("amount", amount);
					intent.putExtra("proid", mProId);
					intent.putExtra("proname", mProName);
					startActivity(intent);
							
						}
						
					}
					
				}
				
			}
			break;
		
		// Both images toggle the same intro panel.
		case R.id.img_pufa:
		case R.id.img_spread:
			if(mIntroduceLinear.getVisibility() == View.GONE){
				mIntroduceLinear.setVisibility(View.VISIBLE);
			}else {
				mIntroduceLinear.setVisibility(View.GONE);
			}
			break;
		
		case R.id.btn_order:
			Intent intent =new Intent(FinancialProDetActivity.this,BillActivity.class);
			intent.putExtra("which",
					"mainpage");
			startActivity(intent);
			break;
		case R.id.img_close:
			mIntroduceLinear.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	public class NetTask extends AsyncTask<String, Void, String>{

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				String s = params[0];
			financial aoNet = new financial();
			// Relies on mProId and mUserId, which onCreate sets before starting the task.
			mFinancialDetailJson=aoNet.GetFinancialPufaDetail(mProId, mUserId);
			if (mFinancialDetailJson == null) {
				return "nonet";
			}
			
			return mFinancialDetailJson.toString();
				
		
	}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			proDialog.dismiss();
			// Checks the field rather than the result string; both show the same failure, since
			// "nonet" is returned only when the field is null.
			if (mFinancialDetailJson == null) {
				Toast.makeText(mContext, "联网出错", Toast.LENGTH_LONG).show();
				return;
			}
			String days="";String residueamount="";String expectreturn="";String intrduction=null;String subsidy="";
			    try {
					days=mFinancialDetailJson.getString("days");
					expectreturn=mFinancialDetailJson.getString("expectreturn");
					// Read with get and String.valueOf so a value that is not a string still
					// becomes text; text that prints as "null" hides the row below.
					subsidy=String.valueOf(mFinancialDetailJson.get("subsidy"));
					residueamount=mFinancialDetailJson.getString("residueamount");
					mProName = mFinancialDetailJson.getString("proname");
					mLowAmount =mFinancialDetailJson.getString("lowamount");
					mRaiseAmount =mFinancialDetailJson.getString("raiseamount");
					intrduction = mFinancialDetailJson.getString("intro");
			    }catch (JSONException e) {
			    	e.printStackTrace();
			    	Toast.makeText(mContext, "联网出错", Toast.LENGTH_LONG).show();
			    	return;
			    	
			} 
			mYuqiPerTv.setText(expectreturn+"%");
			// An empty or "null" subsidy hides the subsidy row; otherwise it is shown as a
			// percentage.
			if(subsidy.equals("")||subsidy.equals("null")){
				mLayoutshouyi.setVisibility(View.GONE);
			}else {
				mLayoutshouyi.setVisibility(View.VISIBLE);
				mZuizhongPerTv.setText(subsidy+"%");
			}
			
			mYuqiPerTv.setText(expectreturn+"%");
			// The intro is rendered as HTML; it is non-null here because the parse above
			// succeeded.
			mIntroTv.setText(Html.fromHtml(intrduction));
			mDaysTv.setText(days+"天");
			mRemainingTv.setText("发行金额:"+"还剩余"+residueamount+"元.");
			
		}
		
	}
	
}
