/*
 * Shows a fixed about screen with a back control and a fixed title.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_abount);
		setBack();
		setTitle("关于米仓");
	}
}
