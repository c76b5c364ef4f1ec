/*
 * Shows a static rules page: it lays out the text, wires the title-bar back image and sets the
 * title. The confirm button closes the page the same way the back image does.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 浦发现金宝活动规则，静态文字页。确定按钮关闭本页。
 */
public class RuleActivity extends BaseActivity {
	private Button btn_enter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_rule);
		setBack();
		setTitle("活动规则");
		// super.findViewById does the same lookup as findViewById here, because this class does
		// not override it.
		btn_enter = (Button) super.findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
