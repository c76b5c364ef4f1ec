/*
 * Collects a name, mobile number and bank field to reserve the product named in the intent extras.
 * The click handler checks that all three fields are filled, then NetTask sends them in the
 * background with type "1" and stores the JSON reply in a field. onPostExecute maps the reply's
 * "code" to a message and finishes the activity.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.dl.lefinancial.pro.net.financial;

public class FinancialOrderActivity extends BaseActivity {

	private JSONObject FinanciaSveOrderJson;
	
	private ProgressDialog proDialog;
	private Button btnorder;
	private EditText editordername;
	private EditText editordermobile;
	private EditText editorderbank;
	private String mobile;
	private String financialmobile;
	private String status;

	private String amount;
	private String name;
	private String bankcard;
	private String userid;
	private String proname;
	private String proid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_order);
		init();
		setBack();
		setTitle("预约");
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		proid=bundle.getString("proid");
		proname=bundle.getString("proname");
		mobile=bundle.getString("mobile");
		amount=bundle.getString("amount");
		userid=bundle.getString("userid");
		// Prefilled from the extras but still editable; the edited value is what gets sent.
		editordermobile.setText(mobile);
		
		
		btnorder.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Each field must be non-empty; whitespace alone counts as filled.
				if(editordername.getText().toString().equals("")||editordermobile.getText().toString().equals("")||editorderbank.getText().toString().equals("")){
					Toast.makeText(FinancialOrderActivity.this, "对不起，填入内容不能为空", 1000).show();
					
				}else {
					proDialog = ProgressDialog.show(FinancialOrderActivity.this, "温馨提示",
					                "正在加载，请稍后...");
					      
					        proDialog.setCanceledOnTouchOutside(true);
							
							String data = "1";
							new NetTask().execute(data);
				}
					
			}
		});
	}
	private void init(){
		btnorder=(Button)super.findViewById(R.id.btn_order);
		editordername=(EditText)super.findViewById(R.id.edit_ordername);
		editordermobile=(EditText)super.findViewById(R.id.edit_ordermobile);
		editorderbank=(EditText)super.findViewById(R.id.edit_orderbank);
	}
	
	public class NetTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
		protected String doInBackground(String... params) {
		String s=params[0];
		financial aoNet = new financial();
		// Same request as a purchase, but with type "1" and the three form values in place of the
		// passed-in details.
		FinanciaSveOrderJson = aoNet.GetFinancialSaveBuy(proid, proname,mobile, amount, "1", editordername.getText().toString(), editordermobile.getText().toString(), editorderbank.getText().toString(),userid);
		if(FinanciaSveOrderJson == null){
			return "nonet";
		}
		return FinanciaSveOrderJson.toString();
		
		
	}

	@Override
	protected void onPostExecute(String res) {
		Log.d("res",res);
		proDialog.dismiss();
		
		if (res.equals("nonet")) {
			Toast.makeText(FinancialOrderActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
		}else {
			try {
				// "10" means success, "11" an existing reservation, "12" wrong details, and any
				// other code a parameter error; every branch finishes the activity.
				if(FinanciaSveOrderJson.getString("code").equals("10")){
					Toast.makeText(FinancialOrderActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if(FinanciaSveOrderJson.getString("code").equals("11")){
					Toast.makeText(FinancialOrderActivity.this, "您已预约，不能重复预约", Toast.LENGTH_SHORT).show();
					finish();
				}else if(FinanciaSveOrderJson.getString("code").equals("12")){
					Toast.makeText(FinancialOrderActivity.this, "预约信息填写错误", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(FinancialOrderActivity.this, "必要参数填写错误", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		super.onPostExecute(res);
	}}
	
}
