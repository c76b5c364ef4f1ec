package com.dl.lefinancial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.gesture.GestureEditActivity;
import com.dl.lefinancial.gesture.GestureVerifyActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.PublicitytActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.SettingActivity;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context context;

	@Before
	public void setUp() {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		Config.whichActivity = 0;
	}

	// First run: the splash waits 1 s, then the four intro pages; the last one opens the tabs and stores the version.
	@Test
	public void firstRun() throws Exception {
		Intent next = launch();
		assertEquals(PublicitytActivity.class.getName(), next.getComponent().getClassName());
		Activity intro = Screens.open(next);
		ViewGroup pages = (ViewGroup) intro.findViewById(R.id.ScrollLayout);
		assertEquals(4, pages.getChildCount());
		pages.getChildAt(0).performClick();
		assertNull(Screens.nextStarted());
		pages.getChildAt(3).performClick();
		assertEquals(WXEntryActivity1.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		assertEquals(installed(), start().getString("versionName", ""));
	}

	// Later runs, routed by what is stored: same version -> tabs; gesture set -> verify;
	// "gesturelogin" (wins over the gesture) -> login; another version -> intro again.
	@Test
	public void laterRuns() throws Exception {
		String installed = installed();
		start().edit().putString("versionName", installed).commit();
		assertEquals(WXEntryActivity1.class.getName(), launch().getComponent().getClassName());

		share().edit().putString("open", "true").commit(); // a switch without a pattern is no lock
		assertEquals(WXEntryActivity1.class.getName(), launch().getComponent().getClassName());
		share().edit().putString("password", "0124").commit();
		assertEquals(GestureVerifyActivity.class.getName(), launch().getComponent().getClassName());

		share().edit().putString("gesturelogin", "gesturelogin").commit();
		Intent login = launch();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getExtras().getString("gesturelogin") != null);

		start().edit().putString("versionName", installed + ".old").commit();
		assertEquals(PublicitytActivity.class.getName(), launch().getComponent().getClassName());
	}

	// Main tabs: the update check at start, the radio buttons switch tabs, the chosen tab comes back on return.
	@Test
	public void mainTabs() throws Exception {
		ActivityController<WXEntryActivity1> controller = Robolectric.buildActivity(WXEntryActivity1.class).setup();
		final WXEntryActivity1 tabs = controller.get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("发现新版本 2.0", Shadows.shadowOf(update).getTitle().toString());

		tabs.findViewById(R.id.radiobutton3).performClick();
		assertEquals("mine", tabs.getTabHost().getCurrentTabTag());
		assertTrue(tabs.getLocalActivityManager().getActivity("mine") instanceof UserCenterActivity);
		assertEquals(2, Config.whichActivity);
		tabs.findViewById(R.id.radiobutton2).performClick();
		assertEquals("homepage", tabs.getTabHost().getCurrentTabTag());
		assertEquals(1, Config.whichActivity);
		tabs.findViewById(R.id.radiobutton1).performClick();
		assertEquals("rementuijian", tabs.getTabHost().getCurrentTabTag());
		assertEquals(0, Config.whichActivity);

		controller.pause();
		Config.whichActivity = 1; // as a web page opened from the tabs leaves it
		controller.resume();
		assertEquals("homepage", tabs.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.radiobutton2)).isChecked());
	}

	// On each tab a back shows the hint, a second one within 2 s exits; a back more than
	// 2 s after the last one only shows the hint again.
	@Test
	public void backTwiceExits() throws Exception {
		for (int radio : new int[] {R.id.radiobutton2, R.id.radiobutton3, R.id.radiobutton1}) {
			WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
			tap(tabs.findViewById(radio));
			assertTrue(((RadioButton) tabs.findViewById(radio)).isChecked());
			// the key goes to the shown tab's activity first, then to the tabs; on a device that tab activity's
			// finish() finishes the tabs, its parent (Robolectric's finish() only marks the one activity)
			Activity shown = tabs.getLocalActivityManager().getActivity(tabs.getTabHost().getCurrentTabTag());
			ShadowToast.reset();
			back(tabs);
			assertEquals("再按一次退出米仓理财!", ShadowToast.getTextOfLatestToast());
			assertFalse(shown.isFinishing() || tabs.isFinishing());
			if (radio == R.id.radiobutton1) {
				Thread.sleep(2100); // the screens read the wall clock
				ShadowToast.reset();
				back(tabs);
				assertEquals("再按一次退出米仓理财!", ShadowToast.getTextOfLatestToast());
				assertFalse(shown.isFinishing() || tabs.isFinishing());
			}
			back(tabs);
			assertTrue(shown.isFinishing() || tabs.isFinishing());
		}
	}

	// Gesture lock set in Settings (a too short pattern refused, then drawn twice), then at launch the right pattern opens the tabs.
	@Test
	public void gestureLock() throws Exception {
		context.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0).edit().putString("userId", "10001")
				.putString("mobile", "13800000001").putString("password", "123456").putString("userType", "0").commit();
		WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
		tabs.findViewById(R.id.radiobutton3).performClick();
		tabs.getLocalActivityManager().getActivity("mine").findViewById(R.id.layout_set).performClick();
		Activity settings = Screens.open(Screens.nextStarted());
		assertTrue(settings instanceof SettingActivity);
		settings.findViewById(R.id.check_gesture).performClick();
		Activity edit = Screens.open(Screens.nextStarted());
		assertTrue(edit instanceof GestureEditActivity);
		View lock = edit.findViewById(R.id.gesture_lock_edit);
		draw(lock, "012");
		assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.txt_gesture_tip));
		draw(lock, "0124");
		assertEquals("请再次绘制手势密码", text(edit, R.id.txt_gesture_tip));
		draw(lock, "0124");
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		start().edit().putString("versionName", installed()).commit();
		Activity verify = Screens.open(launch());
		assertTrue(verify instanceof GestureVerifyActivity);
		draw(verify.findViewById(R.id.gesture_lock_verify), "0124");
		assertEquals(WXEntryActivity1.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	// A second drawing that differs starts over; at launch each wrong pattern counts down
	// the 5 tries, the last one or "forgot" clears the lock and goes to login.
	@Test
	public void gestureTries() throws Exception {
		Activity edit = Screens.open(new Intent(context, GestureEditActivity.class));
		View lock = edit.findViewById(R.id.gesture_lock_edit);
		draw(lock, "0124");
		draw(lock, "0125");
		assertEquals("与上次绘制不一致，请重新设置", text(edit, R.id.txt_gesture_tip));
		assertEquals("", share().getString("password", ""));
		draw(lock, "3678");
		draw(lock, "3678");
		assertEquals("3678", share().getString("password", ""));

		Activity verify = Screens.open(new Intent(context, GestureVerifyActivity.class));
		for (int left = 4; left > 0; left--) {
			draw(verify.findViewById(R.id.gesture_lock_verify), "0124");
			assertEquals("密码错误，还可以再输入" + left + "次", text(verify, R.id.txt_gesture_tip));
			assertNull(Screens.nextStarted());
		}
		draw(verify.findViewById(R.id.gesture_lock_verify), "0124");
		assertEquals("手势密码已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertGoesToLogin(verify);

		share().edit().putString("open", "true").putString("password", "3678").remove("gesturelogin").commit();
		verify = Screens.open(new Intent(context, GestureVerifyActivity.class));
		verify.findViewById(R.id.btn_gesture_forget).performClick();
		assertGoesToLogin(verify);
	}

	private void assertGoesToLogin(Activity verify) {
		Intent login = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("gesturelogin", login.getStringExtra("gesturelogin"));
		assertTrue(verify.isFinishing());
		assertEquals("", share().getString("password", ""));
		assertEquals("gesturelogin", share().getString("gesturelogin", ""));
	}

	/** Starts the app as the launcher does; the splash opens its next screen after 1 s, which is returned. */
	private Intent launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		String splash = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		Activity screen = Screens.open(launcher.setClassName(context, splash));
		Screens.idle(900); // (showing the screen took some 15 ms of the clock)
		assertNull("the splash stays 1 s", Screens.nextStarted());
		Screens.idle(100);
		assertTrue(screen.isFinishing());
		return Screens.nextStarted();
	}

	/** Draws a pattern (cell numbers 0..8) with one finger on a GestureLockView. */
	private static void draw(View lock, String pattern) {
		assertTrue(lock.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int k = 0; k < pattern.length(); k++) {
			int cell = pattern.charAt(k) - '0';
			x = (cell % 3 * 2 + 1) * lock.getWidth() / 6f;
			y = (cell / 3 * 2 + 1) * lock.getHeight() / 6f;
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's tap on the view, through its window as the touch screen delivers it (so the window is in touch mode). */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "dispatchInputEvent", ClassParameter.from(InputEvent.class, event));
		}
		Screens.idle(100);
	}

	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String installed() throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	private SharedPreferences start() {
		return context.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAMESTART, 0);
	}

	private SharedPreferences share() {
		return context.getSharedPreferences("share", 0);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Screens.settle(50);
		}
	}
}
