/*
 * Shows the purchase agreement text under a title, and its single button finishes the activity,
 * returning to the screen that opened it.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FinancialDetailReadAgreementActivity extends BaseActivity{

	private Button btn_enter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_detail_agreement);
		setBack();
		setTitle("理财产品委托购买协议");
		btn_enter = (Button) super.findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FinancialDetailReadAgreementActivity.this.finish();
			}
		});

	}
	
}
