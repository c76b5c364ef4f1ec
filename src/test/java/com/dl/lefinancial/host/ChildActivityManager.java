package com.dl.lefinancial.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host adjustment: on SDK 35 the real LocalActivityManager cannot start an activity under Robolectric,
 * so the tab's activity is built once by Robolectric and its window handed to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class ChildActivityManager {
	private final Map<String, Activity> children = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			child = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			children.put(id, child);
		}
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.get(id);
	}
}
