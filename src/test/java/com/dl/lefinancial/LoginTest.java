/*
 * Robolectric tests of login and logout that drive the real screens. They tap rows of the user
 * centre, type into LoginActivity, and read toasts, SharedPreferences and the Intent each step
 * starts through Screens.nextStarted. Server answers come asynchronously, so until() polls with
 * Screens.settle between checks. The assertions show that 13800000001/123456 logs in as 10001 and
 * that 13900000002/654321 logs in. Every test reads or writes the user stored under
 * UserConf.SHAREDPREFERENCES_NAME.
 */
package com.dl.lefinancial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.BillActivity;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.MyMessageActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.SettingActivity;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Context context;

	@Before
	public void setUp() {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// Config fields are static and outlive a test. Resetting isChange to false is what lets
		// logout() prove that the logout set it.
		Config.whichActivity = 0;
		Config.isChange = false;
	}

	// Logged out, the orders row asks for a login; an empty password and a wrong one are refused,
	// the right one stores the user and goes on to the orders.
	@Test
	public void loginFromOrders() throws Exception {
		centre().findViewById(R.id.layout_myorder).performClick();
		assertEquals("暂未登录，请登录", ShadowToast.getTextOfLatestToast());
		Activity login = Screens.open(Screens.nextStarted());
		assertTrue(login instanceof LoginActivity);
		// The empty-password toast is read right after the click with no waiting, unlike the
		// wrong-password toast below.
		type(login, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "12345");
		until(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// until() ends quietly after its last try, so the condition is asserted again to make the
		// test fail.
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A refused login starts no screen and stores no userId.
		assertNull(Screens.nextStarted());
		assertEquals("", user().getString("userId", ""));

		type(login, "13800000001", "123456");
		until(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10001", user().getString("userId", ""));
		assertEquals("13800000001", user().getString("mobile", ""));
		Intent next = Screens.nextStarted();
		assertEquals(BillActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("usercenter", next.getStringExtra("which"));
	}

	// Login routing by extra: the product detail comes back with its product, the messages
	// row goes on to the messages, the gesture path to the tabs (clearing "gesturelogin"), "financial"
	// back to the screen that asked.
	@Test
	public void loginRoutingByExtra() throws Exception {
		// The proid, start, stop and time extras go along to the detail screen, where proid 3,
		// stop "b" and time 5000 are checked.
		Intent detail = login(new Intent().putExtra("financialDetail", "detail").putExtra("proid", "3")
				.putExtra("start", "a").putExtra("stop", "b").putExtra("time", 5000L));
		assertEquals(FinancialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("proid"));
		assertEquals("b", detail.getStringExtra("stop"));
		assertEquals(5000L, detail.getLongExtra("time", 0));

		Intent messages = login(new Intent().putExtra("usercentermymessage", "usercentermymessage"));
		assertEquals(MyMessageActivity.class.getName(), messages.getComponent().getClassName());

		// The "gesturelogin" flag in the "share" preferences is set first, so the later check
		// shows that the login cleared it.
		context.getSharedPreferences("share", 0).edit().putString("gesturelogin", "gesturelogin").commit();
		Intent tabs = login(new Intent().putExtra("gesturelogin", "gesturelogin"));
		assertEquals(WXEntryActivity1.class.getName(), tabs.getComponent().getClassName());
		assertEquals("", context.getSharedPreferences("share", 0).getString("gesturelogin", ""));

		// With "financial" the login only finishes, going back to the screen that opened it, so
		// nothing new is started.
		assertNull(login(new Intent().putExtra("financial", "financial")));
	}

	// Log out in Settings; the user centre then asks for a login again.
	@Test
	public void logout() throws Exception {
		// Stores the user directly, as a finished login would, and skips the login screen.
		user().edit().putString("userId", "10002").putString("mobile", "13900000002").putString("password", "654321")
				.putString("userType", "1").commit();
		UserCenterActivity centre = centre();
		centre.findViewById(R.id.layout_set).performClick();
		Activity settings = Screens.open(Screens.nextStarted());
		assertTrue(settings instanceof SettingActivity);
		settings.findViewById(R.id.btn_logout).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(user().contains("userId") || user().contains("mobile") || user().contains("password"));
		assertTrue(Config.isChange);

		// This is the same user centre as before: with the stored user gone, it now starts
		// LoginActivity.
		centre.findViewById(R.id.layout_set).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	/** Logs 13900000002 in on a login screen started with the given extras; returns where it went on to. */
	private Intent login(Intent extras) throws Exception {
		final Activity login = Screens.open(extras.setClass(context, LoginActivity.class));
		type(login, "13900000002", "654321");
		until(() -> login.isFinishing());
		// This is asserted because until() does not fail by itself when the screen never finishes.
		assertTrue(login.isFinishing());
		return Screens.nextStarted();
	}

	/** Opens the main tabs and switches to 个人中心. */
	private UserCenterActivity centre() {
		// setup() takes the tabs through create, start and resume. radiobutton3 selects the tab
		// whose activity is stored under the tag "mine".
		WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
		tabs.findViewById(R.id.radiobutton3).performClick();
		return (UserCenterActivity) tabs.getLocalActivityManager().getActivity("mine");
	}

	private static void type(Activity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.edit_login_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
		login.findViewById(R.id.btn_login_submit).performClick();
	}

	private SharedPreferences user() {
		return context.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0);
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, so one that is already true costs no
		// settling. Otherwise there are up to 200 rounds of Screens.settle(50), and the method
		// returns whatever the outcome.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Screens.settle(50);
		}
	}
}
