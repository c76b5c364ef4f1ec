/*
 * Full-screen web page opened with a URL and title from the launching intent; the close icon and
 * the Back key both finish it. onCreate sets the shared Config.whichActivity flag to 0 when a
 * non-empty mainpage extra is present and to 1 otherwise. It then enables JavaScript and loads the
 * URL while a progress bar tracks loading.
 */
package com.dl.lefinancial.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dl.lefinance.base.Config;
import com.umeng.analytics.MobclickAgent;

public class WebDialogActivity extends BaseActivity {

    /**
     * Static, so the value is shared by all instances; each onCreate overwrites it with the weburl
     * extra.
     */
    private static String URL = "";
    private WebView webView;
    private ImageView imageCancel;
    private String mTitleContent;
    private ProgressDialog proDialog ;
    private static String mainpage="";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_activity_financial_webviewactivity);
        // init must run before imageCancel gets its listener below.
        init();
        Intent intent = getIntent();
        URL = intent.getStringExtra("weburl");

        mainpage = intent.getStringExtra("mainpage");
        mTitleContent = intent.getStringExtra("titlecontent");
        setTitle(mTitleContent);
        if(mainpage!=null&&!mainpage.equals("")){
            Config.whichActivity=0;
        }else{
            Config.whichActivity=1;
        }
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv_oauth);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                // newProgress runs from 0 to 100 while the window progress scale runs to 10000,
                // hence the factor: 50 becomes 5000.
                WebDialogActivity.this.setProgress(newProgress* 100);
                ProgressBar loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
                loadingProgress.setProgress(newProgress);
                // The bar is hidden once loading reaches 100, and no code here shows it again for
                // later pages.
                if (newProgress == 100) {
                    loadingProgress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.loadUrl(URL);
    }

    /**
     * <p>Title: init</p>
     * <p>Description: 初始化布局</p>
     */
    private void init() {
        imageCancel = (ImageView) super.findViewById(R.id.img_guanbi);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity instead of stepping back through web history, and every key
        // returns false without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK){                    //监控/拦截/屏蔽返回键
            finish();
        }
        return false;
    }
}
