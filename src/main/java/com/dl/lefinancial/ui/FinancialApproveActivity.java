/*
 * Collects the user's name, ID number and bank card, has the server verify them, then places a
 * purchase paid through the UnionPay plugin. A click validates the fields and runs NetTask; only a
 * reply code of 0 starts NetTask1, which saves the purchase and passes the returned tn value to
 * UPPayAssistEx.startPay. If the plugin is missing or outdated, the user is offered an install.
 * onActivityResult reads the plugin's pay_result. The tasks share the form values, progress dialog
 * and replies through fields, so they must run in this order.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class FinancialApproveActivity extends BaseActivity {

	private EditText editapprovename, editapprovemobile, editapprovenumber,
			editapprovebank, editamount;
	private Button btnapprove;
	private ProgressDialog proDialog;
	private String mobile, realname, idnumber, bankcard, proid, proname, amount,
			userid;
	/**
	 * Each reply is set in its task's background step and read in the same task's onPostExecute.
	 */
	private JSONObject FinanciaApproveJson, FinanciaSveBuyJson;
	private String upmpTn = "";
	private String upmpPlugMode = "";
	// 这个是在投资理财发起插件的时候返回的错误码，只有在这里是-1 或者 2 的时候才有效
	private static final int PLUGIN_NOT_INSTALLED = -1;// 没安装银联支付控件。
	private static final int PLUGIN_NEED_UPGRADE = 2; // 需要更新银联支付控件。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_approve);
		// The saved name and ID number fill the form in advance; both default to an empty string.
		SharedPreferences preferences = getSharedPreferences(
				UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		realname=preferences.getString("realname", "");
		idnumber=preferences.getString("idnumber", "");
		init();
		setBack();
		setTitle("资金返还通道");
		isConnect();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mobile = bundle.getString("mobile");
		userid = bundle.getString("userid");
		proid = bundle.getString("proid");
		proname = bundle.getString("proname");
		amount = bundle.getString("amount");
		editapprovemobile.setText(mobile);
		// The amount is shown with a label appended, e.g. "5000(申购金额)". This text is never read
		// back: NetTask1 sends the amount from the extras.
		editamount.setText(amount+"(申购金额)");
		if (!realname.equals("")&&realname!=null) {
			editapprovename.setText(realname);
		}
		if(!idnumber.equals("")||idnumber!=null){
			editapprovenumber.setText(idnumber);
		}
		btnapprove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field text replaces the values from preferences and extras, so these are the
				// values both tasks send.
				mobile = editapprovemobile.getText().toString();
				realname = editapprovename.getText().toString();
				idnumber = editapprovenumber.getText().toString();
				bankcard = editapprovebank.getText().toString();
				// Any empty field stops here with a toast and no request is sent.
				if (mobile.equals("") || mobile == null || realname.equals("")
						|| realname == null || idnumber.equals("")
						|| idnumber == null || bankcard.equals("")
						|| bankcard == null) {
					Toast.makeText(FinancialApproveActivity.this,
							"对不起，填入内容不能为空", 1000).show();
				} else {
					// Only length is checked: an ID number needs 15 or 18 characters and a bank
					// card at least 16, so "1234567890123456" passes as a card.
					if (idnumber.length() == 15 || idnumber.length() == 18) {
						if (bankcard.length() >= 16) {
							// NetTask.onPostExecute dismisses this dialog, so it must be assigned
							// before the task runs.
							proDialog = ProgressDialog
									.show(FinancialApproveActivity.this,
											"温馨提示", "正在加载，请稍后...");
							proDialog.setCanceledOnTouchOutside(true);
							new NetTask().execute("1");
						} else {
							Toast.makeText(FinancialApproveActivity.this,
									"对不起，请填写正确的银行卡号", 1000).show();
						}
					} else {
						Toast.makeText(FinancialApproveActivity.this,
								"对不起，请填写正确的身份证号", 1000).show();
					}
				}
			}
		});
	}

	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			String s = params[0];
			financial aoNet = new financial();
			FinanciaApproveJson = aoNet.GetFinancialApprove(mobile, realname,
					idnumber, bankcard);
			if (FinanciaApproveJson == null) {
				return "nonet";
			} else {
				return FinanciaApproveJson.toString();
			}
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			proDialog.dismiss();
			if (res.equals("nonet")) {
				Toast.makeText(FinancialApproveActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Code 0 opens a new dialog, because the previous one was just dismissed, and
					// chains into NetTask1. Any other code shows a failure toast and closes the
					// screen.
					if (FinanciaApproveJson.getString("code").equals("0")) {
						proDialog = ProgressDialog.show(
								FinancialApproveActivity.this, "温馨提示",
								"正在加载，请稍后...");
						proDialog.setCanceledOnTouchOutside(true);
						new NetTask1().execute("1");
					} else {
						Toast.makeText(FinancialApproveActivity.this,
								"对不起，您认证失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FinancialApproveActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(res);
		}
	}

	/**
	 * Sends the form values together with the order extras; the literal "0" is passed in the fifth
	 * position.
	 */
	public class NetTask1 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			String s = params[0];
			financial aoNet = new financial();
			FinanciaSveBuyJson = aoNet.GetFinancialSaveBuy(proid, proname,
					mobile, amount, "0", realname, idnumber,String.valueOf(bankcard), userid);
			if (FinanciaSveBuyJson == null) {
				return "nonet";
			} else {
				return FinanciaSveBuyJson.toString();
			}
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			proDialog.dismiss();
			if (res.equals("nonet")) {
				Toast.makeText(FinancialApproveActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// If "tn" is missing, the user is told and the payment does not start.
					upmpTn = FinanciaSveBuyJson.getString("tn");
					upmpPlugMode = "00";
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(FinancialApproveActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
					return;
				}
				// The payment's own outcome arrives later in onActivityResult; here only the
				// launch return code is checked.
				int ret = UPPayAssistEx.startPay(
						FinancialApproveActivity.this, null, null, upmpTn,
						upmpPlugMode);
				if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					Log.e("OrderPayOkActivity", " plugin not found or need upgrade!!!");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							FinancialApproveActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("完成购买,需要安装银联支付控件或更新支付控件，是否安装？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the plugin installer and keeps this screen, tn and
									// mode in static Config fields, which outlive this task.
									// Cancel just closes the dialog.
									UPPayAssistEx.installUPPayPlugin(FinancialApproveActivity.this);
									Config.upmpPlugActivity = FinancialApproveActivity.this;
									Config.upmpTn = upmpTn;
									Config.upmpPlugMode = upmpPlugMode;
								}

							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}
			super.onPostExecute(res);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data nothing happens; request and result codes are never inspected.
		if (data == null) {
			return;
		}
		String strPayRes = data.getExtras().getString("pay_result");// 支付结果在这里返回，需要做不同的处理
		// Success and fail each open their own screen and close this one. Cancel shows a toast and
		// closes it. Any other value leaves the screen open.
		if (strPayRes.equalsIgnoreCase("success")) { // 成功
			Intent intent = new Intent(this, PaySuccessdActivity.class);
			startActivity(intent);
			finish();
		} else if (strPayRes.equalsIgnoreCase("fail")) {
			Intent intent = new Intent(this, PayFailActivity.class);
			startActivity(intent);
			finish();
		} else if (strPayRes.equalsIgnoreCase("cancel")) {
			Toast.makeText(this, "交易取消", 1000).show();
			finish();
		}
	}

	/**
	 * onCreate calls this before writing any field, so the views exist when the preferences and
	 * extras fill them.
	 */
	private void init() {
		editapprovename = (EditText) super.findViewById(R.id.edit_approvename);
		editapprovemobile = (EditText) super
				.findViewById(R.id.edit_approvemobile);
		editapprovenumber = (EditText) super
				.findViewById(R.id.edit_approvenumber);
		editapprovebank = (EditText) super.findViewById(R.id.edit_approvebank);
		editamount = (EditText) super.findViewById(R.id.edit_amount);
		btnapprove = (Button) super.findViewById(R.id.btn_approve);
	}

}
