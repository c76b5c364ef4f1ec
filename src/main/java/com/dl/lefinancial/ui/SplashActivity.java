/*
 * Launch screen that waits one second, then forwards to one of several screens based on saved
 * preferences, and finishes itself. onCreate enables push, warns when offline, makes
 * WXEntryActivity1's intent the activity's intent, then calls init. init compares the stored
 * version name with the installed one and reads gesture and login flags from the "share"
 * preferences to pick a message code. The handler turns that code into a go* call that starts the
 * target activity. onDestroy clears any pending message, so a closed splash launches nothing.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.gesture.GestureVerifyActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SplashActivity extends Activity {
    /**
     * Message codes for the handler; each one maps to a single go* navigation method.
     */
    private static final int GO_HOME = 1000;
    private static final int Go_Gesture = 1001;
    private static final int Go_Login = 1002;
    private static final int Go_StartAgin = 1003;
    private static final int GO_Start = 1004;
    /**
     * 延迟1秒
     */
    private static final long SPLASH_DELAY_MILLIS = 1000;

    private com.dl.base.json.JSONObject splashJson = null;

    /**
     * Handler:跳转到不同界面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread after the delay; codes not listed reach the base handler
            // without navigating.
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case Go_Gesture:
                    goGesTure();
                    break;
                case Go_Login:
                    goLogin();
                    break;
                case Go_StartAgin:
                    goAgin();
                    break;
                case GO_Start:
                    goStart();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_activity_financial_splash);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        if (!Config.isConnect(this)) {
            Toast.makeText(SplashActivity.this, "网络连接失败，请确认网络连接", 1000).show();
        }
        /**微信**/
        getApplicationContext();
        // Handing this intent to onNewIntent makes getIntent() return it from here on instead of
        // the launching intent.
        Intent aIntent = new Intent(this, WXEntryActivity1.class);
        onNewIntent(aIntent);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent() calls would still return the original intent.
        setIntent(intent);
    }

    private void init() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences startp = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAMESTART, Context.MODE_PRIVATE);
        String isFirst = startp.getString("isFirst", "");
        String versionNameOld = startp.getString("versionName", "");
        String versionNameNew = packageInfo.versionName;
        //首先判断是否是第一次安装，如果是第一次安装则进入广告页
        SharedPreferences p = getSharedPreferences("share", Context.MODE_PRIVATE);
        String open = p.getString("open", "");
        String password = p.getString("password", "");
        String gesturelogin = p.getString("gesturelogin", "");
        // An empty stored version counts as a first install and goes to PublicitytActivity.
        // Example: stored "1.2" and installed "1.2", with gesturelogin empty but open and password
        // both set, sends Go_Gesture; installed "1.3" sends GO_Start instead.
        if (versionNameOld != null && !versionNameOld.equals("")) {
            if (versionNameNew.equals(versionNameOld)) {//如果版本号相同，则判断是否登录
                // A non-empty gesturelogin takes priority over the gesture and home checks.
                if (!gesturelogin.equals("")) {//判断第一个页面是否登录页
                    // Every branch posts exactly one delayed message, so one navigation happens
                    // unless the activity is destroyed first.
                    handler.sendEmptyMessageDelayed(Go_Login, SPLASH_DELAY_MILLIS);
                } else {
                    if (!open.equals("") && !password.equals("")) {      //判断该手机是否设置了手势登录
                        handler.sendEmptyMessageDelayed(Go_Gesture, SPLASH_DELAY_MILLIS);
                    } else {
                        handler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    }
                }
            } else {
                //版本号不同则停留广告页
                handler.sendEmptyMessageDelayed(GO_Start, SPLASH_DELAY_MILLIS);
            }
        } else {
            //第一次安装则停留广告页
            handler.sendEmptyMessageDelayed(GO_Start, SPLASH_DELAY_MILLIS);
        }
    }

    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, WXEntryActivity1.class);
        startActivity(intent);
        // finish() removes the splash, so Back from the next screen does not return here; every
        // go* method does the same.
        finish();
    }

    private void goStart() {
        Intent intent = new Intent(SplashActivity.this, PublicitytActivity.class);
        startActivity(intent);
        finish();
    }

    private void goAgin() {
        Intent intent = new Intent(SplashActivity.this, PublicityAginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goGesTure() {
        Intent intent = new Intent(SplashActivity.this, GestureVerifyActivity.class);
        startActivity(intent);
        finish();
    }

    private void goLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        // This is the only path here that adds a gesturelogin extra to the login intent.
        bundle.putString("gesturelogin", "gestureologin");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to Umeng analytics, paired with onPause.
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
        // Dropping queued messages stops a pending delayed navigation from starting a screen after
        // this activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

}
