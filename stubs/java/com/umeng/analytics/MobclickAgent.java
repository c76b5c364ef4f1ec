// Stand-in for the Umeng analytics SDK (MobclickAgent). A plain stand-in: the analytics service
// can't be had, so the session calls the screens make are accepted and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
