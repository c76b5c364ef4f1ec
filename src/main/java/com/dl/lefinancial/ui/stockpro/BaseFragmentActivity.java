/*
 * Gives FragmentActivity pages the same title-bar helpers as BaseActivity. After setContentView
 * with a layout that holds image_back and title, setBack makes the back image finish the page and
 * setTitle sets the bar text.
 */
package com.dl.lefinancial.ui.stockpro;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dl.lefinancial.ui.R;

/**
 * 带标题栏（le_title）的 FragmentActivity 页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 标题栏的返回图片关闭本页
	 */
	public void setBack() {
		// If called before setContentView, the lookup returns null and this line throws.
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
}
