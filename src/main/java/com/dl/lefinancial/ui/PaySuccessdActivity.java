/*
 * Shows a fixed "payment succeeded" screen with a back control and a title, and has no other
 * logic.
 */
package com.dl.lefinancial.ui;

import android.os.Bundle;

public class PaySuccessdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_activity_financial_paysuccessd);
        setBack();
        setTitle("支付成功");
    }
    
}
