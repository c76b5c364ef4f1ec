/*
 * Base for pages whose layout includes the title bar. A subclass calls setContentView first, then
 * setBack and setTitle, which look up image_back and title in that layout. isConnect checks
 * connectivity through Config and shows a toast when offline, returning false so the caller can
 * stop.
 */
package com.dl.lefinancial.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinance.base.Config;

/**
 * 带标题栏（le_title）的页面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 标题栏的返回图片关闭本页
	 */
	public void setBack() {
		// If this runs before setContentView, or the layout lacks image_back, findViewById returns
		// null and this line throws.
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 标题栏的文字
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/**
	 * 没有网络时提示
	 */
	public boolean isConnect() {
		// Only the failure case shows a toast; a connected device returns true silently.
		if (!Config.isConnect(this)) {
			Toast.makeText(this, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
