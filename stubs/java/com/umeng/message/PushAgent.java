// Stand-in for the Umeng push SDK (PushAgent). A plain stand-in: the push service can't be had,
// so getInstance gives the one agent and enable() only marks it enabled; no messages arrive.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private boolean mEnabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
		mEnabled = true;
	}
}
