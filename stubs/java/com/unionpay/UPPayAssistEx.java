// Stand-in for the UnionPay payment plugin SDK (UPPayAssistEx). The payment service can't be had,
// so the stand-in answers unpaid: startPay always reports the plugin as not installed (-1), and
// installUPPayPlugin installs nothing (there is no market to send the user to).
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {

	/** startPay's answer when the payment plugin is missing. */
	private static final int PLUGIN_NOT_INSTALLED = -1;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		return PLUGIN_NOT_INSTALLED;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
