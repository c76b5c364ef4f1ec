/*
 * Account hub screen that shows the signed-in state and app version and routes taps to stock
 * investing, orders, messages, settings, about and an update check. onCreate sets the shared
 * Config.whichActivity flag to 2 and binds views through init, then attaches click listeners. The
 * gated listeners read userId from preferences at tap time and open LoginActivity with a tag extra
 * when it is empty. onResume rereads the stored mobile each time the screen returns, so the header
 * follows the current login. Two Back presses within two seconds close the screen.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.stockpro.StockInvestActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UserCenterActivity extends Activity {

    private LinearLayout mStockInvestLayout;
    private LinearLayout layoutmyorder, layoutmymessage, layoutabount, layoutdetection, layoutset;
    private Button btnlogin;
    private Context mContext;
    private String mVersionName;
    private TextView mVersionNameTv;
    private TextView textusername, textuseronline;
    private String mobile;
    private Handler mHandler = new Handler();
    private boolean havaNew = false;
    private String userid;
    ProgressDialog dialogq;
    private Dialog myDialog = null;
    /**
     * Shows a "no update" toast for message code 99; other codes only reach the base handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    Toast.makeText(UserCenterActivity.this, "无版本更新", 1000).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a simple alert whose only button has an empty listener, so pressing it just dismisses
     * the dialog; the update-check failure cases use it.
     */
    public static void showAlert(Context context, String title, String content, String btn) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_acitivity_financial_usercenter);
        // mContext must be set before init, which passes it to getVersionName.
        mContext = this;
        //网络是否连接
        if (!Config.isConnect(UserCenterActivity.this)) {
            Toast.makeText(UserCenterActivity.this, "网络连接失败，请确认网络连接", 1000).show();
        }
        init();
        // Shared static marker; WebDialogActivity sets it to 0 or 1, and this screen records 2.
        Config.whichActivity = 2;
        //股票智投
        mStockInvestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading userId on each tap instead of once in onCreate picks up a login that
                // happened after this screen was created.
                SharedPreferences useridp = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                userid = useridp.getString("userId", "");
                //判断是否登录
                if (userid.equals("") || userid == null) {
                    Toast.makeText(UserCenterActivity.this, "暂未登录，请登录", 1000).show();
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    // Each gated entry adds a tag extra. The stock, settings and header-button
                    // paths all send "financial", while orders and messages send their own keys.
                    bundle.putString("financial", "financial");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, StockInvestActivity.class);
                    startActivity(intent);
                }
            }
        });
        //订单
        layoutmyorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences useridp = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                userid = useridp.getString("userId", "");
                if (userid.equals("") || userid == null) {
                    Toast.makeText(UserCenterActivity.this, "暂未登录，请登录", 1000).show();
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("usercenterbill", "usercenterbill");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, BillActivity.class);
                    intent.putExtra("which", "usercenter");
                    startActivity(intent);
                }
            }
        });
        //通知消息
        layoutmymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences useridp = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                userid = useridp.getString("userId", "");
                if (userid.equals("") || userid == null) {
                    Toast.makeText(UserCenterActivity.this, "暂未登录，请登录", 1000).show();
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("usercentermymessage", "usercentermymessage");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, MyMessageActivity.class);
                    startActivity(intent);
                }
            }
        });
        //检测更新
        layoutdetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an Umeng update check; the listener below handles statuses 0 to 3, and
                // any other status shows nothing.
                UmengUpdateAgent.update(UserCenterActivity.this);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                //检测到有新的版本
                                UmengUpdateAgent.showUpdateDialog(UserCenterActivity.this, updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(UserCenterActivity.this, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
                                break;
                            case 2: // none wifi
                                // Statuses 2 and 3 use a modal alert, while status 1 uses a short
                                // toast.
                                showAlert(UserCenterActivity.this, "", "没有wifi连接， 只在wifi下更新", "确定");
                                break;
                            case 3: // time out, retry after delay
                                showAlert(UserCenterActivity.this, "", "网络有些问题，请检查您的网络后再点击", "确定");
                                break;
                        }
                    }
                });
            }
        });
        //设置
        layoutset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences useridp = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                userid = useridp.getString("userId", "");
                if (userid.equals("") || userid == null) {
                    Toast.makeText(UserCenterActivity.this, "暂未登录，请登录", 1000).show();
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("financial", "financial");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        //关于
        layoutabount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About and the update check are the two entries that open without a login check.
                Intent intent = new Intent(UserCenterActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * <p>Title: init</p>
     * <p>Description:布局初始化</p>
     *
     */
    private void init() {
        // Binds the layout rows; this must run after setContentView and before onCreate attaches
        // click listeners, or the fields would still be null.
        mStockInvestLayout = (LinearLayout) super.findViewById(R.id.layout_stock_invest);
        layoutmyorder = (LinearLayout) super.findViewById(R.id.layout_myorder);
        layoutmymessage = (LinearLayout) super.findViewById(R.id.layout_mymessage);
        layoutabount = (LinearLayout) super.findViewById(R.id.layout_abount);
        layoutdetection = (LinearLayout) super.findViewById(R.id.layout_detection);
        layoutset = (LinearLayout) super.findViewById(R.id.layout_set);
        mVersionNameTv = (TextView) super.findViewById(R.id.tv_version_name);
        mVersionName = getVersionName(mContext);
        // Only a non-empty version name is shown, prefixed with V, e.g. "2.1" becomes "V2.1";
        // otherwise the label keeps its layout text.
        if (!"".equals(mVersionName) && mVersionName != null) {
            mVersionNameTv.setText("V" + mVersionName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Time of the last Back press that did not close the screen; it starts at 0, so the first
     * press always just records the time.
     */
    long firstPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            long secondPressTime = System.currentTimeMillis();
            // Example: presses at 10,000 ms and 11,500 ms differ by 1,500, which is not above
            // 2,000, so the second press calls finish(); presses 2,500 ms apart only reset the
            // timer.
            if (secondPressTime - firstPressTime > 2000) {
                firstPressTime = secondPressTime;
                // Returning false without calling super skips the default Back handling for this
                // press, so the screen stays open.
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Views are looked up and the login button listener is set again on every resume, and the
        // header is rebuilt from the stored mobile each time.
        textusername = (TextView) super.findViewById(R.id.text_user);
        btnlogin = (Button) super.findViewById(R.id.btn_login);
        textuseronline = (TextView) super.findViewById(R.id.text_online);
        SharedPreferences p = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        mobile = p.getString("mobile", "");
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("financial", "financial");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //判断使用者是否登录
        if (mobile.equals("") || mobile == null) {
            // Signed out shows the login button and hides the online label; signed in shows the
            // masked number and swaps their visibility.
            textusername.setText("您尚未登录");
            btnlogin.setVisibility(View.VISIBLE);
            textuseronline.setVisibility(View.GONE);
        } else {
            // Masks the middle by keeping the first 3 and last 4 characters, e.g. the 11-character
            // value "abcdefghijk" shows as "abc****hijk". The value needs at least 4 characters or
            // substring throws.
            String almobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
            textusername.setText(almobile);
            btnlogin.setVisibility(View.GONE);
            textuseronline.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    private String getVersionName(Context context) {
        // Reads versionName from getPackageInfo's result, which is null when the lookup failed.
        return getPackageInfo(context).versionName;
    }

    /**
     * <p>Title: getPackageInfo</p>
     * <p>Description: 获取包信息</p>
     * @return PackageInfo
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception is logged and null is returned. The GET_CONFIGURATIONS flag only asks
            // for extra configuration data; versionName comes with the basic record.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
