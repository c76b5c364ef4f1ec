/*
 * Loads a fixed bank web page into a WebView under the shared title bar. Before the page opens it
 * sets Config.whichActivity, which decides the tab the main page shows when the user comes back.
 * Analytics sessions are opened in onResume and closed in onPause.
 */
package com.dl.lefinancial.minsheng;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dl.lefinance.base.Config;
import com.dl.lefinancial.base.url.le_DlUrl;
import com.dl.lefinancial.ui.BaseActivity;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 民生银行页面（showtype 为 "1" 的广告）。"mainpage" 非空时回主页停在推荐页签，否则停在理财页签，同 WebDialogActivity。
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_minsheng_webview);
		setBack();
		setTitle("民生银行");
		Intent intent = getIntent();
		String mainpage = intent.getStringExtra("mainpage");
		// A missing extra (null) and an empty string are handled the same way: both give tab 1.
		if (mainpage != null && !mainpage.equals("")) {
			Config.whichActivity = 0;
		} else {
			Config.whichActivity = 1;
		}
		webView = (WebView) findViewById(R.id.wv_minsheng);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 页面里的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(le_DlUrl.MINSHENG_URL);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with onPause so analytics can time the period when the page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
