/*
 * Shows a masked summary of the buyer details passed in the launching intent, then on a button
 * press submits a purchase request in the background and hands the returned transaction number to
 * the UnionPay plugin. onCreate reads the extras and masks them, the click handler starts NetTask,
 * and NetTask stores the server JSON in a field that its onPostExecute reads back on the UI
 * thread. The payment outcome returns through onActivityResult as a "pay_result" extra, which
 * opens a success or failure screen or closes on cancel. onDestroy cancels a pending task and
 * dismisses the progress dialog.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinancial.pro.net.financial;
import com.unionpay.UPPayAssistEx;

public class FinancialBuyActivity extends BaseActivity {
	/**
	 * Return codes of UPPayAssistEx.startPay that trigger the install-or-upgrade dialog.
	 */
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private static final int PLUGIN_NOT_INSTALLED = -1;
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread.
	 */
	private JSONObject FinanciaSveBuyJson;
	
	private ProgressDialog proDialog;
	private Button btnbuy;
	private TextView editbuyname;
	private TextView editbuymobile;
	private TextView editbuynumber;
	private TextView editbuymoney;
	private TextView  editbuybank;
	private String mobile;
	private String financialmobile;
	private String status;

	
	private String amount;
	private String realname;
	private String idnumber;
	private String bankcard;
	private String userid;
	private String proname;
	private String proid;
	/**
	 * Filled from the server's "tn" field and the fixed mode "00" just before startPay is called.
	 */
	private String upmpTn = "";
    private String upmpPlugMode = "";
	private NetTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_buy);
		init();
		
		setBack();
		setTitle("资金返还通道信息");
		isConnect();
		Intent intent=getIntent();
	    Bundle bundle=intent.getExtras();
	    amount=bundle.getString("amount");
	    mobile=bundle.getString("mobile");
	    idnumber=bundle.getString("idnumber");
	    realname=bundle.getString("realname");
	    bankcard=bundle.getString("bankcard");
	    userid=bundle.getString("userid");
	    proid=bundle.getString("proid");
	    proname=bundle.getString("proname");
	    // Keeps the first three and last two characters, e.g. "13812345678" gives "138" + "****" +
	    // "78"; mobile must be non-null with at least three characters or substring throws.
	    String almobile=mobile.substring(0, 3)+"****"+mobile.substring(mobile.length()-2,mobile.length());
	    editbuymobile.setText(almobile);
	    editbuyname.setText(realname);
	    editbuymoney.setText(amount+"元");
	    // Keeps the first and last four characters, e.g. "110101199001011234" gives
	    // "1101****1234".
	    String alidnumber=idnumber.substring(0, 4)+"****"+idnumber.substring(idnumber.length()-4,idnumber.length());
	    editbuynumber.setText(alidnumber);
	    String albankcard=String.valueOf(bankcard).substring(0, 4)+"****"+String.valueOf(bankcard).substring(String.valueOf(bankcard).length()-4,String.valueOf(bankcard).length());
	    editbuybank.setText(albankcard);
	btnbuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				proDialog=ProgressDialog.show(FinancialBuyActivity.this, "联网",
			                "正在加载，请稍后...");
			      
			        // Touching outside only closes the dialog; the task keeps running and
			        // onPostExecute still dismisses it.
			        proDialog.setCanceledOnTouchOutside(true);
					
					String data = "1";
					// Blocks a second submission while a request is in flight; onPostExecute
					// enables it again.
					btnbuy.setEnabled(false);
					// Kept in a field so onDestroy can cancel it.
					task = (NetTask) new NetTask().execute(data);
				
				
			}
		});


	}
	//银联支付监听

			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			    // requestCode and resultCode are ignored; a result with no intent is dropped.
			    if (data == null) {
			        return;
			    }
			    // Compared case-insensitively; any value other than success, fail or cancel leaves
			    // this screen open.
			    String strPayRes = data.getExtras().getString("pay_result");
			    if (strPayRes.equalsIgnoreCase("success")) {
			    	Intent intent=new Intent(FinancialBuyActivity.this,PaySuccessdActivity.class);
					startActivity(intent);
					finish();
			     // 显示支付成功界面
			    } else if (strPayRes.equalsIgnoreCase("fail")) {
			    	Intent intent=new Intent(FinancialBuyActivity.this,PayFailActivity.class);
					startActivity(intent);
					finish();
			     // 显示支付失败界面
			    } else if (strPayRes.equalsIgnoreCase("cancel")) {
			    	Toast.makeText(FinancialBuyActivity.this, "交易取消", 1000).show();
					finish();
			     // 显示用户取消界面
			    }
			}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so no UI is touched after the activity is
			// gone.
			task.cancel(true);
		}
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}
	/**
	 * Must run after setContentView, and before onCreate writes into these views.
	 */
	private void init(){
		editbuyname=(TextView)super.findViewById(R.id.edit_buyname);
		editbuymobile=(TextView)super.findViewById(R.id.edit_buymobile);
		editbuynumber=(TextView)super.findViewById(R.id.edit_buynumber);
		editbuymoney=(TextView)super.findViewById(R.id.edit_buymoney);
		editbuybank=(TextView)super.findViewById(R.id.edit_buybank);
		btnbuy=(Button)super.findViewById(R.id.btn_buy);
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
		// Type "0" marks a purchase; FinancialOrderActivity calls the same method with "1" and
		// form input.
		FinanciaSveBuyJson = aoNet.GetFinancialSaveBuy(proid, proname,mobile, amount, "0", realname, "", String.valueOf(bankcard),userid);
		// A null response becomes the sentinel "nonet", which onPostExecute checks.
		if(FinanciaSveBuyJson == null){
			return "nonet";
		}
		return FinanciaSveBuyJson.toString();
		
		
	}

	@Override
	protected void onPostExecute(String res) {
		Log.d("res",res);
		proDialog.dismiss();
		// Enabled again on every outcome so the user can retry.
		btnbuy.setEnabled(true);
		
		if (res.equals("nonet")) {
			Toast.makeText(FinancialBuyActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
		}else {
			// If "tn" is missing, the user is told and startPay does not run.
			try {
				upmpTn=FinanciaSveBuyJson.getString("tn");
				Toast.makeText(FinancialBuyActivity.this, "测试"+upmpTn, 1000).show();
				upmpPlugMode="00";
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(FinancialBuyActivity.this, "联网出错", Toast.LENGTH_SHORT).show();
				return;
			}
			int ret = UPPayAssistEx.startPay(FinancialBuyActivity.this, null, null, upmpTn, upmpPlugMode);      
			// The plugin is missing or outdated, so the payment cannot start until it is
			// installed.
			if (ret == PLUGIN_NEED_UPGRADE
			        || ret == PLUGIN_NOT_INSTALLED) {
			    Log.e("OrderPayOkActivity", " plugin not found or need upgrade!!!");
			    // 插件未安装或需更新，显示插件安装对话框
			    AlertDialog.Builder builder = new AlertDialog.Builder(FinancialBuyActivity.this);
	            builder.setTitle("温馨提示");
	            builder.setMessage("完成购买,需要安装银联支付控件或更新支付控件，是否安装？");
	            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    UPPayAssistEx.installUPPayPlugin(FinancialBuyActivity.this);

	                    // Stores the activity, transaction number and mode in static Config
	                    // fields, so they outlive this callback.
	                    Config.upmpPlugActivity = FinancialBuyActivity.this;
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
}
