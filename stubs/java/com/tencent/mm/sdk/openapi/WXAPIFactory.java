// Stand-in for the WeChat open SDK (WXAPIFactory). The sign-in/share service can't be had: a plain
// stand-in whose IWXAPI only remembers the registered app id (registerApp answers true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(appId);
	}

	private static class Api implements IWXAPI {

		private String mAppId;

		Api(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return true;
		}
	}
}
