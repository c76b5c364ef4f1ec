/*
 * Checks that the mobile number and password are filled in, then runs the login request in an
 * AsyncTask and handles the reply on the main thread. On success, loginDone saves the user to the
 * user preferences and clears the gesture-login flag. It then either starts the page chosen by the
 * launching intent's extras or just finishes, returning to the caller. loginJson is shared between
 * the task's background step and its main-thread step. The button stays disabled while a request
 * runs, so only one login runs at a time.
 */
package com.dl.lefinancial.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

/**
 * 登录。登录成功后按启动时带的 extra 去向：financialDetail 回产品详情，usercenterbill 我的订单，
 * usercentermymessage 我的消息，gesturelogin 主页，financial 回到来的页面
 */
public class LoginActivity extends BaseActivity {
	/** 手机号归属地，HomePageActivity 抽奖结果用 */
	public static String mMobileZone = "";
	private EditText editmobile, editpassword;
	private Button btnlogin;
	private String mobile, password;
	/**
	 * Written in doInBackground and read in onPostExecute and loginDone. AsyncTask makes the write
	 * visible before onPostExecute runs.
	 */
	private JSONObject loginJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_login);
		setBack();
		setTitle("登录");
		editmobile = (EditText) findViewById(R.id.edit_login_mobile);
		editpassword = (EditText) findViewById(R.id.edit_login_password);
		btnlogin = (Button) findViewById(R.id.btn_login_submit);
		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the mobile number is trimmed; the password is used exactly as typed, spaces
				// included.
				mobile = editmobile.getText().toString().trim();
				password = editpassword.getText().toString();
				if (mobile.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入手机号", 1000).show();
				} else if (password.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码", 1000).show();
				} else if (isConnect()) {
					// The button stays disabled until onPostExecute re-enables it, so a double tap
					// cannot start a second request.
					btnlogin.setEnabled(false);
					new NetTask().execute(mobile, password);
				}
			}
		});
	}

	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			loginJson = new financial().GetLogin(params[0], params[1]);
			// A null reply becomes the marker "nonet", because the result string is only used for
			// that check; the actual reply is read back from loginJson.
			return loginJson == null ? "nonet" : loginJson.toString();
		}

		@Override
		protected void onPostExecute(String res) {
			// Re-enabled on every outcome, errors included, so the user can try again.
			btnlogin.setEnabled(true);
			if (res.equals("nonet")) {
				Toast.makeText(LoginActivity.this, "联网出错，请检查网络配置", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// A missing "success" key throws and is reported as a server error. Any value
				// other than "true" shows the server's message.
				if (!loginJson.getString("success").equals("true")) {
					Toast.makeText(LoginActivity.this, loginJson.getString("message"), 1000).show();
					return;
				}
				loginDone();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "服务器出错", 1000).show();
			}
		}
	}

	/**
	 * 保存用户，然后按 extra 去向
	 */
	private void loginDone() throws JSONException {
		String userId = loginJson.getString("userId");
		SharedPreferences preferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// The stored id is compared before it is overwritten. A different user sets
		// Config.isChange, and so does a first login, where the stored default is "".
		if (!userId.equals(preferences.getString("userId", ""))) {
			Config.isChange = true;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.putString("mobile", mobile);
		editor.putString("password", password);
		// If userType is missing, the throw comes before commit, so nothing is saved. If zone is
		// missing, the throw comes after commit: the user is saved, but there is no success toast
		// and no navigation.
		editor.putString("userType", loginJson.getString("userType"));
		editor.commit();
		mMobileZone = loginJson.getString("zone");
		SharedPreferences.Editor shareEditor = getSharedPreferences("share", MODE_PRIVATE).edit();
		shareEditor.remove("gesturelogin");
		shareEditor.commit();
		Toast.makeText(LoginActivity.this, "登录成功", 1000).show();

		Bundle extras = getIntent().getExtras();
		// An intent started without extras gives null here. An empty Bundle lets every check below
		// fall through to a plain finish.
		if (extras == null) {
			extras = new Bundle();
		}
		Intent intent = null;
		// The checks run in this order, so if several keys are present the first match wins. For
		// the detail page the product keys are copied across, and time defaults to 0 when it is
		// absent.
		if (extras.getString("financialDetail") != null) {
			intent = new Intent(LoginActivity.this, FinancialDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("proid", extras.getString("proid"));
			bundle.putString("start", extras.getString("start"));
			bundle.putString("stop", extras.getString("stop"));
			bundle.putLong("time", extras.getLong("time"));
			intent.putExtras(bundle);
		} else if (extras.getString("usercenterbill") != null) {
			intent = new Intent(LoginActivity.this, BillActivity.class);
			intent.putExtra("which", "usercenter");
		} else if (extras.getString("usercentermymessage") != null) {
			intent = new Intent(LoginActivity.this, MyMessageActivity.class);
		} else if (extras.getString("gesturelogin") != null) {
			intent = new Intent(LoginActivity.this, WXEntryActivity1.class);
		}
		// "financial"：回到来的页面
		if (intent != null) {
			startActivity(intent);
		}
		// finish runs on every success path, so the login page never stays on the back stack after
		// logging in.
		finish();
	}
}
