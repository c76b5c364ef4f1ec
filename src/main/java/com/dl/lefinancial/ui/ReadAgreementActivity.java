/*
 * Shows the fixed user agreement page with a back control and a title.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ReadAgreementActivity extends BaseActivity {
	private Button btn_enter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_agreement);
		setBack();
		setTitle("用户协议");
		btn_enter = (Button) super.findViewById(R.id.btn_enter);
		// The enter button only closes this screen and returns to the one that started it.
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
