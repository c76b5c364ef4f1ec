/*
 * Shows a fixed "payment failed" screen with a back control and a title, and has no other logic.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;

public class PayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_activity_financial_payfail);
        setBack();
        setTitle("支付失败");
    }
    
}
