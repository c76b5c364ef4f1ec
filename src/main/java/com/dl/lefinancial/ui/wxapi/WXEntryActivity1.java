/*
 * Hosts the app's three main screens as tabs, which three radio buttons switch between. Each tab's
 * tag, title and activity share one index across strings, texts and the intents array. The
 * selected index is kept in the static Config.whichActivity so onResume can restore it. onCreate
 * also starts an update check through UmengUpdateAgent and records a first-launch flag in shared
 * preferences. Horizontal swipes flip Config.mViewFlipper01, and the back key exits only when
 * pressed twice within two seconds.
 */
package com.dl.lefinancial.ui.wxapi;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.banner.tool.InstallPlugin;
import com.dl.lefinancial.gesture.widget.AnimationHelper;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.RecomendActivity;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.stockpro.FinancialProSummaryActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@SuppressWarnings("deprecation")
public class WXEntryActivity1 extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {
    private static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    private static boolean sIsWXAppInstalledAndSupported = false;

    public static String userId = null;
    public static String loginName = null;

    LocalActivityManager manager;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    Drawable drawable;
    Resources res;
    TabHost tabHost;
    private AlertDialog.Builder dialog;
    private float oldTouchValue;
    ViewPager mvp;
    private Button btn_history;
    RelativeLayout layout_info = null;
    String[] strings = { "rementuijian", "homepage", "mine" };
    String[] texts = { "热门推荐", "理财", "个人中心" };

    private boolean havaNew = false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_fragment_main);
        // Checks over any network type and turns off the automatic popup, so the listener below
        // decides what to show.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Reacts to two statuses only: 0 opens the library's update dialog with the returned info,
        // 3 shows a network error alert, and other statuses are ignored.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0:
                    UmengUpdateAgent.showUpdateDialog(WXEntryActivity1.this,
                            updateInfo);
                    break;
                case 3:
                    UserCenterActivity.showAlert(
                            WXEntryActivity1.this,
                            "",
                            "检测版本失败，网络有些问题，请检查您的网络后再点击",
                            "确定");
                    break;
                }
            }
        });
        // Radio listeners are wired before tabHost is set; the first programmatic check happens in
        // onResume, after the tabs exist.
        initradios();
        Intent[] intents = new Intent[] {
                new Intent(this, RecomendActivity.class),
                new Intent(this, FinancialProSummaryActivity.class),
                new Intent(this, UserCenterActivity.class) };

        tabHost = getTabHost();
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
                tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
        tabHost.setup(this.getLocalActivityManager());
        // The loop is bounded by texts, so strings and intents need at least as many entries; the
        // tags set here are the ones onResume and onCheckedChanged select by. Each tab's intent
        // gets FLAG_ACTIVITY_CLEAR_TOP before it is embedded.
        for (int i = 0; i < texts.length; i++) {
            tabHost.addTab(tabHost
                    .newTabSpec(strings[i])
                    .setIndicator(texts[i])
                    .setContent(
                            intents[i]
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        }
        SharedPreferences userPreferences = getSharedPreferences(
                UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        String isHave = userPreferences.getString("isDialog", "");
        // An empty value means the flag was never stored; dialog() then stores it, so this branch
        // runs on the first launch only.
        if (isHave.equals("")) {
            dialog();
        }
    }

    // 侧滑功能
    public boolean onTouchEvent(MotionEvent event) {
        // Records x on press and compares it on release: down at 100 and up at 300 is a rightward
        // swipe, which animates in from the left and shows the next view. The reverse shows the
        // previous view, equal x does nothing, and the event always reaches the superclass.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            oldTouchValue = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            float currentX = event.getX();
            if (oldTouchValue < currentX) {
                Config.mViewFlipper01.setInAnimation(AnimationHelper
                        .inFromLeftAnimation());
                Config.mViewFlipper01.setOutAnimation(AnimationHelper
                        .outToRightAnimation());
                Config.mViewFlipper01.showNext();
            }
            if (oldTouchValue > currentX) {
                Config.mViewFlipper01.setInAnimation(AnimationHelper
                        .inFromRightAnimation());
                Config.mViewFlipper01.setOutAnimation(AnimationHelper
                        .outToLeftAnimation());
                Config.mViewFlipper01.showPrevious();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the tab saved by onCheckedChanged; values outside 0 to 2 keep the current tab.
        // setChecked also fires onCheckedChanged, which selects the same tab and stores the same
        // index again.
        switch (Config.whichActivity) {
        case 0:
            radioButton1.setChecked(true);
            radioButton1.setFocusable(true);
            tabHost.setCurrentTabByTag("rementuijian");
            break;
        case 1:
            radioButton2.setFocusable(true);
            radioButton2.setChecked(true);
            tabHost.setCurrentTabByTag("homepage");
            break;
        case 2:
            radioButton3.setFocusable(true);
            radioButton3.setChecked(true);
            tabHost.setCurrentTabByTag("mine");
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the previous button also calls this, so only the newly checked button
        // switches the tab and updates Config.whichActivity.
        if (isChecked == true) {
            switch (buttonView.getId()) {
            case R.id.radiobutton1:
                tabHost.setCurrentTabByTag("rementuijian");
                Config.whichActivity = 0;
                break;
            case R.id.radiobutton2:
                tabHost.setCurrentTabByTag("homepage");
                Config.whichActivity = 1;
                break;
            case R.id.radiobutton3:
                tabHost.setCurrentTabByTag("mine");
                Config.whichActivity = 2;
                break;
            }
        }
    }

    public void initradios() {
        radioButton1 = ((RadioButton) findViewById(R.id.radiobutton1));
        radioButton1.setOnCheckedChangeListener(this);

        radioButton2 = ((RadioButton) findViewById(R.id.radiobutton2));
        radioButton2.setOnCheckedChangeListener(this);

        radioButton3 = ((RadioButton) findViewById(R.id.radiobutton3));
        radioButton3.setOnCheckedChangeListener(this);
    }

    /**
     * Writes the isDialog flag that onCreate tests; commit writes synchronously, so the flag is
     * stored before onCreate returns.
     */
    private void dialog() {
        SharedPreferences userPreferences = getSharedPreferences(
                UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor userPreferencesEd = userPreferences.edit();
        userPreferencesEd.putString("isDialog", "isDialog");
        userPreferencesEd.commit();
    }

    private void dialogShow() {
        // Builds the install prompt in the dialog field: the positive button calls
        // InstallPlugin.start with this activity, and the negative one cancels.
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle("调用浦发现金宝异常");
        dialog.setMessage("现金宝未安装，是否安装？");
        dialog.setPositiveButton("马上安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InstallPlugin.start(WXEntryActivity1.this);
            }
        });
        dialog.setNegativeButton("稍后安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always prompt.
     */
    long firstPressTime = 0; // 退出
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondPressTime = System.currentTimeMillis();
            // For example, a press followed by another 1500 ms later finishes the activity, while
            // one 2500 ms later prompts again and resets the time. Returning false after the
            // prompt skips the superclass call, so the first press does not close the screen. Keys
            // other than back go straight to the superclass.
            if (secondPressTime - firstPressTime > 2000) {
                Toast.makeText(this, "再按一次退出米仓理财!",Toast.LENGTH_SHORT).show();
                firstPressTime = secondPressTime;
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
