/*
 * Collects the payer's name, ID number, phone and bank card for a financial product purchase or
 * redemption, checks their lengths, and submits them off the UI thread through NetTask. onCreate
 * reads the user id and registered mobile from shared preferences, and the amount, product id and
 * name from the launching intent. The click handler copies the form into fields that
 * doInBackground then sends. When the reply has code 00 and a non-empty tn, the UnionPay plugin is
 * started with it, and onActivityResult routes its pay_result to a success page or a failure page,
 * or closes on cancel.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.pro.net.financial;
import com.unionpay.UPPayAssistEx;

/**
 * 购买/赎回信息填写Activity
 *
 */
public class FinancialRedeemActivity extends BaseActivity {

	private String mRealname;//支付人姓名
	private String mIdentity;//支付人身份证
	private String mRelatedMobile;//支付人手机
	private String mBankcard;//银行卡号
	private String mRegistMobile;//用户注册手机号
	private String mProid;//理财产品ID 
	private String mUserid;//用户ID
	private String mProname;//理财产品名称
	private String mAmount;//金额
	
	private EditText mAmountEdit;
	private EditText mCustormerEdit;//支付人
	private EditText mBankCardEdit;//银行卡
	private EditText mIdCardEdit;
	private EditText mPhoneEdit;
	private EditText mRegistPhoneEdit;
	private Button mSubmitBtn;
	
	private Context mContext;
	private JSONObject mFinanciaSveBuyJson;
	
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
    private String mUpmpTn = "";// 交易流水号
    private String mUpmpPlugMode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_redeem);
		mContext = this;
		
		// Empty strings are the fallback when the user id or mobile was never saved, and they are
		// sent to the server as they are.
		SharedPreferences share = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		mUserid = share.getString("userId", "");
		mRegistMobile = share.getString("mobile", "");
		
		setBack();
		setTitle("购买/赎回信息填写");
		
		// init must run before the intent values are written into the views, because it is what
		// assigns the EditText and Button fields.
		init();
		Intent intent = getIntent();
		mAmount = intent.getStringExtra("amount");
		mProid = intent.getStringExtra("proid");
		mProname = intent.getStringExtra("proname");
		mAmountEdit.setText(mAmount);
		mRegistPhoneEdit.setText(mRegistMobile);
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are copied into fields here because NetTask reads them from its
				// background thread rather than taking them as parameters.
				mRealname = mCustormerEdit.getText().toString();
				mBankcard = mBankCardEdit.getText().toString();
				mIdentity = mIdCardEdit.getText().toString();
				mRelatedMobile = mPhoneEdit.getText().toString();
				// Checks run in order and only the first failure is shown, so a 15-digit card
				// stops at the card check even if the ID is also wrong. Cards of 16 to 19
				// characters pass, the ID must be 18 characters and the phone 11, counted by
				// length only.
				if ("".equals(mBankcard) || "".equals(mRealname) || "".equals(mIdentity) || "".equals(mRelatedMobile)) {
					Toast.makeText(mContext, "请您将购买信息填写完整!", Toast.LENGTH_SHORT).show();
				} else if (mBankcard.length() < 16 || mBankcard.length() > 19) {
					Toast.makeText(mContext, "请输入正确的银行卡号!", Toast.LENGTH_SHORT).show();
				} else if (mIdentity.length() != 18) {
					Toast.makeText(mContext, "请输入正确的身份证号!", Toast.LENGTH_SHORT).show();
				} else if (mRelatedMobile.length() != 11) {
					Toast.makeText(mContext, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
				} else {
					// The button stays disabled until onPostExecute re-enables it, so a second tap
					// cannot start a parallel submission.
					mSubmitBtn.setEnabled(false);
					new NetTask().execute("1");
				}
			}
		});
		
	}
	
	private void init() {
		
		mAmountEdit = (EditText) findViewById(R.id.edit_amount);
		mCustormerEdit = (EditText) findViewById(R.id.edit_customer);
		mBankCardEdit = (EditText) findViewById(R.id.edit_bankcard);
		mIdCardEdit = (EditText) findViewById(R.id.edit_idcard);
		mPhoneEdit = (EditText) findViewById(R.id.edit_phone);
		mRegistPhoneEdit = (EditText) findViewById(R.id.edit_registphone);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent is ignored and the activity stays open, and a pay_result other than the
		// three handled values also leaves it open.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String strPayRes = bundle.getString("pay_result");
			if (strPayRes.equalsIgnoreCase("success")) {// 当支付成功时
				Intent mIntent = new Intent(this, PaySuccessdActivity.class);
				startActivity(mIntent);
				finish();
			} else if (strPayRes.equalsIgnoreCase("fail")) {// 当支付失败时
				Intent mIntent = new Intent(this, PayFailActivity.class);
				startActivity(mIntent);
				finish();
			} else if (strPayRes.equalsIgnoreCase("cancel")) {
				Toast.makeText(this, "交易取消", 1000).show();
				finish();
			}
		}
	}
	
	/**
	 * Runs the save-buy request on a worker thread and handles the JSON reply on the UI thread.
	 */
	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			
			String key = params[0];
			financial financial = new financial();
			// The response object is kept in a field so that onPostExecute can read code, tn and
			// msg from it.
			mFinanciaSveBuyJson = financial.GetFinancialSaveBuy1(mProid, mProname, mRegistMobile, mAmount, "0", mRealname, mIdentity, mRelatedMobile, mBankcard, mUserid);
			// A null response is turned into the marker string nonet so that onPostExecute can
			// tell a network failure from a reply.
			if(mFinanciaSveBuyJson == null){
				return"nonet";
			}else {
				return mFinanciaSveBuyJson.toString();
			}
		}

		@Override
		protected void onPostExecute(String results) {
			// Re-enabled for every outcome, failures included, so the user can correct the form
			// and resubmit.
			mSubmitBtn.setEnabled(true);
		
			if (results.equals("nonet")) {
				Toast.makeText(FinancialRedeemActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
			} else {
				try {
					String returnCode = mFinanciaSveBuyJson.getString("code");
					if ("00".equals(returnCode)) {
						/*************************************************
						 * 通过银联工具类启动支付插件
						 *************************************************/
						mUpmpTn = mFinanciaSveBuyJson.getString("tn");
						// With code 00 but an empty tn no payment can start, so the user is asked
						// to check their details instead.
						if ("".equals(mUpmpTn)) {
							Toast.makeText(FinancialRedeemActivity.this, "您填写的信息可能有误，请核对修改并确认无误后再次提交！", 1000).show();
							return;
						} else {
							mUpmpPlugMode = "00";
							int ret = UPPayAssistEx.startPay(FinancialRedeemActivity.this, null, null, mUpmpTn, mUpmpPlugMode);
							// startPay reports a missing or outdated plugin through its return
							// value, and only those two values bring up the install prompt.
							if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
								Log.e("OrderPayOkActivity", " plugin not found or need upgrade!!!");

								// 弹出对话框，告知用户需要安装或升级支付控件
								AlertDialog.Builder builder = new AlertDialog.Builder(FinancialRedeemActivity.this);
								builder.setTitle("温馨提示");
								builder.setMessage("完成购买,需要安装银联支付控件或更新支付控件，是否安装？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										UPPayAssistEx.installUPPayPlugin(FinancialRedeemActivity.this);
										// 将当前Activity及交易信息保存为全局变量
										Config.upmpPlugActivity = FinancialRedeemActivity.this;
										Config.upmpTn = mUpmpTn;
										Config.upmpPlugMode = mUpmpPlugMode;
									}
								});

								builder.setNegativeButton("取消", null);
								builder.show();
							}
						}

					} else if ("01".equals(returnCode)) {
						// Code 01 carries a server message that is shown as it is, and any other
						// code produces no message.
						String returnMsg = mFinanciaSveBuyJson.getString("msg");
						Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply missing code, tn or msg ends here with only a stack trace, and the
					// already re-enabled button allows another try.
					e.printStackTrace();
				}

			}
			
			super.onPostExecute(results);
		}
	}
	
	
	

}
