/*
 * Shows the securedesc text for one product as HTML in a WebView. onCreate reads the proid extra,
 * sets up the queue, loading dialog and WebView in init, and posts a request with flag securedesc
 * and that id. The callbacks load data.securedesc into the WebView or show the server's message,
 * closing the dialog either way. onDestroy cancels the request and stops the queue, and onResume
 * and onPause report the screen to the Umeng analytics agent.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.ui.BaseActivity;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SafeGuardActivity extends BaseActivity{
	private RequestQueue mQueue;
	private Context mContext;
	private StringRequest mSafeGuardRequest;
	private String mStockProId;
	private WebView mSafeGuardInfoWeb;
	private MessageLoadDialog mMessageLoadDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_guard);
		mContext = this;
		// A missing connection only raises a toast; the request is still sent.
		if (!Config.isConnect(this)) {
			Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
		}
		// Read before the request is built, since getStrParams puts it beside the flag in the
		// parameters.
		mStockProId = getIntent().getStringExtra("proid");
		init();
		getSafeGuardInfo();
	}

	private void init(){
		setBack();
		setTitle("安全保障");
		mQueue = Volley.newRequestQueue(mContext);
		mMessageLoadDialog = new MessageLoadDialog(mContext);
		mMessageLoadDialog.setCanceledOnTouchOutside(true);
		mSafeGuardInfoWeb = (WebView) findViewById(R.id.webview_safeguard_info);
	}

	private void getSafeGuardInfo(){
		mMessageLoadDialog.show();
		mSafeGuardRequest = new StringRequest(Request.Method.POST, "http://api.example/LeLiCai/gamblefront/stockExplain", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String returnCode = jsonObject.getString("code");
					String returnMsg = jsonObject.getString("returnMessages");
					// Only code 00 loads the HTML; any other code shows returnMessages and leaves
					// the WebView as it was.
					if ("00".equals(returnCode)){
						String data = jsonObject.getJSONObject("data").getString("securedesc");
						// Relative links and resources in the HTML resolve against this base URL.
						mSafeGuardInfoWeb.loadDataWithBaseURL("http://api.example", data, "text/html", "utf-8", null);
					} else {
						Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
					}
					mMessageLoadDialog.dismiss();
				} catch (Exception e){
					mMessageLoadDialog.dismiss();
					// Unreadable responses and transport errors both close the dialog and show the
					// connection message.
					Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mMessageLoadDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("flag","securedesc");
				map.put("proid",mStockProId);
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		};
		mSafeGuardRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mSafeGuardRequest);
	}
	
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled before the queue stops, so a late response is not delivered to this destroyed
		// activity; onCreate always sets the field.
		mSafeGuardRequest.cancel();
		mQueue.stop();
	}


}
