/*
 * Shows the earnings rule for one product. On creation it reads the product id from the intent,
 * posts it with flag "interestrule" to the service, and renders the returned HTML in a WebView. A
 * loading dialog is shown for the request and dismissed on every outcome. The request is cancelled
 * and the queue stopped in onDestroy.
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

/**
 * @ClassName: EarnRuleActivity
 * @Description: 收益规则
 */
public class EarnRuleActivity extends BaseActivity{
	
	private Context mContext;
	
	private MessageLoadDialog mMessageLoadDialog;
	
	// 股票ID
	private String mStockProId;

	// 收益规则信息请求
	private StringRequest mEarnRuleRequest;
	
	// 网络请求队列
	private RequestQueue mQueue;
	
	// 收益规则详细信息
	private WebView mEarnRuleInfoWeb;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_rule);
		
		mContext = this;
		
		// Offline state only triggers a warning; the request is still sent.
		if (!Config.isConnect(EarnRuleActivity.this)) {

			Toast.makeText(EarnRuleActivity.this, "网络连接失败，请确认网络连接",
					1000).show();
		}
		
		//获取Intent传递过来的股票ID
		mStockProId = getIntent().getStringExtra("proid");
		
		// init must run before getEarnRuleInfo, which uses the queue, dialog and WebView that init
		// creates.
		init();
		
		getEarnRuleInfo();
	}
	
	private void init () {
		setBack();
		setTitle("收益规则");
		
		// 创建请求队列对象
		mQueue = Volley.newRequestQueue(mContext);
		
		mMessageLoadDialog = new MessageLoadDialog(
				mContext);
		// Touching outside dismisses the dialog but leaves the request running.
		mMessageLoadDialog.setCanceledOnTouchOutside(true);
		
		mEarnRuleInfoWeb = (WebView) findViewById(R.id.webview_earnrule_info);
		
	}
	
	/**
	 * @Title: getEarnRuleInfo
	 * @Description: 请求收益规则信息
	 * @return void
	 */
	private void getEarnRuleInfo() {
		
		mMessageLoadDialog.show();
		
		mEarnRuleRequest = new StringRequest(Request.Method.POST,
				"http://finance-backend.example/LeLiCai/gamblefront/stockExplain",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							JSONObject jsonObject = new JSONObject(response);

							String returnCode = jsonObject.getString("code");
							String returnMsg = jsonObject.getString("returnMessages");

							if ("00".equals(returnCode)) {
								
								JSONObject dataJson = jsonObject.getJSONObject("data");
								
								String interestrule = dataJson.getString("interestrule");
								
								// The base URL lets relative links and images in the rule HTML
								// resolve against the service host.
								mEarnRuleInfoWeb.loadDataWithBaseURL("http://finance-backend.example", interestrule,"text/html", "utf-8", null);
								
							} else {

								Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
							}

							// Reached for both success and an error code, so the dialog closes
							// either way.
							mMessageLoadDialog.dismiss();

						} catch (Exception e) {

							mMessageLoadDialog.dismiss();
							Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						mMessageLoadDialog.dismiss();
						Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// The body becomes JSON such as {"flag":"interestrule","proid":"12"}, with proid
				// taken from the intent.
				map.put("flag", "interestrule");

				map.put("proid", mStockProId);

				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		};

		mEarnRuleRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mQueue.add(mEarnRuleRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records this screen's sessions.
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
		// Cancelling first means Volley delivers no late response to the listeners, which would
		// touch the dialog and WebView of a destroyed activity.
		mEarnRuleRequest.cancel();
		mQueue.stop();
	}
}
