/*
 * Registers the app with WeChat each time this receiver gets a broadcast, using an API object
 * built from the receiving context.
 */
package com.dl.lefinancial.ui.weixinbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 将app注册到微信
 */

public class AppRegister extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		final String APP_ID = "YOUR_WECHAT_APP_ID";
		// Registration runs again on every broadcast received.
		api.registerApp(APP_ID);
	}

}
