/*
 * Hosts the main screen as three tabs switched by radio buttons. onCreate starts an update check,
 * wires the buttons, then adds one activity per tab. onResume reselects the tab whose index is
 * kept in the static Config.whichActivity, and each checked button switches the tab and writes its
 * index back there, so the choice outlasts pauses of this screen. initradios must run before
 * onResume, which dereferences the button fields.
 */
package com.dl.lefinancial.ui.wxapi;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.dl.lefinance.base.Config;
import com.dl.lefinancial.ui.HomePageActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.ZiXunActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 主界面，包含资讯、理财、个人中心三个选项卡
 * 
 */
public class WXEntryActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	Resources res;
	public static String userId = null;
	public static String loginName = null;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	TabHost tabHost;
	LocalActivityManager manager;
	FrameLayout frameLayout;
	Drawable drawable;
	private Button btn_history;
	RelativeLayout layout_info = null;
	/**
	 * Tab tags; onResume and onCheckedChanged select tabs by these strings, so renaming one means
	 * changing them too.
	 */
	String[] strings = { "zixun", "homepage", "mine" };
	String[] texts = { "资讯", "理财", "个人中心" };
	private IWXAPI api;
	private static boolean sIsWXAppInstalledAndSupported;
	ViewPager mvp;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private boolean havaNew = false;
	private Handler mHandler = new Handler();

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.le_fragment_main);
		// 每次启动时进行一次更新检测
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Automatic popup is turned off, so this listener decides what to show: status 0 opens the
		// update dialog, 3 shows a network alert, and other statuses are ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(WXEntryActivity.this,
							updateInfo);
					break;
				case 3: // time out
					UserCenterActivity
							.showAlert(WXEntryActivity.this, "",
									"检测版本失败，网络有些问题，请检查您的网络后再点击", "确定");
					break;
				}
			}
		});

		// Needs setContentView above, because the buttons are looked up in that layout.
		initradios();
		Intent mAdv = new Intent(this, ZiXunActivity.class);
		Intent mFun = new Intent(this, HomePageActivity.class);
		Intent mCareful = new Intent(this, UserCenterActivity.class);

		Intent[] tabIntent = new Intent[] { mAdv, mFun, mCareful };
		// 获取TabHost对象
		tabHost = getTabHost();
		// 减小TabHost底部内边距
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
				tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
		// 向TabHost中添加多个标签选项卡
		tabHost.setup(this.getLocalActivityManager());
		// Reads strings, texts and tabIntent at the same index, so the three arrays must keep the
		// same length and order.
		for (int i = 0; i < texts.length; i++) {
			tabHost.addTab(tabHost
					.newTabSpec(strings[i])
					.setIndicator(texts[i])
					.setContent(tabIntent[i].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking a button also fires onCheckedChanged, which repeats the switch and stores the
		// same index; values other than 0 to 2 leave the tab unchanged.
		switch (Config.whichActivity) {
		case 0:
			radioButton1.setChecked(true);
			radioButton1.setFocusable(true);

			tabHost.setCurrentTabByTag("zixun");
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
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored, so only the button being turned on switches the tab and
		// stores its index.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radiobutton1:
				tabHost.setCurrentTabByTag("zixun");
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

	/**
	 * Makes this activity the listener for all three buttons, so onCheckedChanged receives their
	 * changes.
	 */
	public void initradios() {
		radioButton1 = (RadioButton) findViewById(R.id.radiobutton1);
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2 = (RadioButton) findViewById(R.id.radiobutton2);
		radioButton2.setOnCheckedChangeListener(this);
		radioButton3 = (RadioButton) findViewById(R.id.radiobutton3);
		radioButton3.setOnCheckedChangeListener(this);
	}
}
