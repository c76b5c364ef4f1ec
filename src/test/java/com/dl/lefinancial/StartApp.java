package com.dl.lefinancial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import com.dl.lefinancial.ui.PublicitytActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

import static org.junit.Assert.assertTrue;

/**
 * The start: runs the app as the Android launcher starts it, under Robolectric, with the stand-in
 * server running (README: mvn -B test -Dtest=StartApp). It follows every screen the app opens until the
 * main tabs, taps through the intro as a new user does, and saves a PNG of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		Intent intent = launcher.setClassName(context, found.get(0).activityInfo.name);
		Activity screen = null;
		for (int step = 0; intent != null && step < 10; step++) {
			screen = Screens.open(intent);
			Screens.settle(1500);
			String name = step + "-" + screen.getClass().getSimpleName();
			System.out.println("reached " + name + " -> " + Screens.save(screen, name));
			if (screen instanceof WXEntryActivity1) {
				break;
			}
			if (screen instanceof PublicitytActivity) {
				ViewGroup pages = (ViewGroup) screen.findViewById(R.id.ScrollLayout);
				pages.getChildAt(pages.getChildCount() - 1).performClick();
			}
			Screens.idle(1100);
			intent = Screens.nextStarted();
		}
		assertTrue("the start reaches the main tabs", screen instanceof WXEntryActivity1);
	}
}
