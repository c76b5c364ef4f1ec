/*
 * Drives the user-centre tab of WXEntryActivity1 and the screens it opens under Robolectric
 * against the StubServer backend, checking the header, the stock investment lists with their
 * paging and failures, orders, cached messages and the answers of the update check. Each test
 * stores a user with login(), opens a screen through centre(), Screens.open or
 * Robolectric.buildActivity, then polls with until() until the background answer has reached the
 * views. Some tests point the JVM's http or https proxy port at a port that was just freed so
 * requests fail, and restore it in a finally block so later requests reach the server again.
 */
package com.dl.lefinancial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dl.base.DBHelper.DBHelper;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.AboutActivity;
import com.dl.lefinancial.ui.BillActivity;
import com.dl.lefinancial.ui.MyMessageActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.stockpro.StockInvestActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;
import com.umeng.update.UmengUpdateAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** User centre (third tab of WXEntryActivity1) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * ARGB colours that color() compares against: DARK for messages newly fetched from the server,
	 * GREY for those coming from the database cache.
	 */
	private static final int DARK = 0xFF434343, GREY = 0xFFC2C2C2;
	private Context context;

	@Before
	public void setUp() {
		// Only the first call in the JVM launches the server; later calls just read the port from
		// the system property, so calling it before every test costs nothing.
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// These statics outlive a single test, so they are reset here to start every test on the
		// first tab with no pending change flag.
		Config.whichActivity = 0;
		Config.isChange = false;
		// each test is a fresh process with fresh files: the shared database handle starts unopened
		DBHelper.dbInstance = null;
	}

	// Header logged out / logged in (masked mobile), version label, About screen.
	@Test
	public void headerVersionAndAbout() throws Exception {
		// No login() has run yet in this test, so the header is expected in its logged-out state.
		UserCenterActivity centre = centre();
		assertEquals("您尚未登录", text(centre, R.id.text_user));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.text_online).getVisibility());
		assertEquals("V1.0", text(centre, R.id.tv_version_name));
		centre.findViewById(R.id.layout_abount).performClick();
		Activity about = Screens.open(Screens.nextStarted());
		assertTrue(about instanceof AboutActivity);
		assertEquals("关于米仓", text(about, R.id.title));

		// login() only writes preferences; a fresh centre() is built so the header reads them
		// again.
		login("13800000001", "10001");
		centre = centre();
		// The expected mask keeps the first three and last four of the 11 digits, with four stars
		// between.
		assertEquals("138****0001", text(centre, R.id.text_user));
		assertEquals(View.GONE, centre.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.text_online).getVisibility());
	}

	// Running list, a rise chosen for an open period and sent to the server; finished list (https).
	@Test
	public void stockInvestments() throws Exception {
		login("13800000001", "10001");
		centre().findViewById(R.id.layout_stock_invest).performClick();
		final Activity invest = Screens.open(Screens.nextStarted());
		assertTrue(invest instanceof StockInvestActivity);
		final ListView running = (ListView) invest.findViewById(R.id.listview_proceed);
		// The list fills from a background request; until() gives up after 200 rounds of 50 ms
		// settles, about 10 s, and the next assertion then fails.
		until(() -> rows(running) > 0);
		int row = -1, period = -1;
		// Finds the first row and period whose rise button still has a click listener, that is, a
		// period still open to choose; periods are indexed from 1, as in the finished-list checks
		// below.
		for (int i = 0; i < rows(running) && row < 0; i++) {
			ViewGroup table = table(running, i);
			for (int k = 1; k < table.getChildCount() && row < 0; k++) {
				if (table.getChildAt(k).findViewById(R.id.btn_rise).hasOnClickListeners()) {
					row = i;
					period = k;
				}
			}
		}
		assertTrue("an open period to choose", row >= 0);
		table(running, row).getChildAt(period).findViewById(R.id.btn_rise).performClick();
		// Final copies, because the lambda can only capture effectively final locals and row and
		// period are reassigned in the loop.
		final int r = row, k = period;
		// Waits until the list has been rebuilt and that period's rise button has lost its
		// listener, which only happens once the server's answer has come back.
		until(() -> rows(running) > r && !table(running, r).getChildAt(k).findViewById(R.id.btn_rise).hasOnClickListeners());
		// read back from the server: the period now shows the chosen rise, no longer open
		View chosen = table(running, row).getChildAt(period);
		assertEquals("涨", text(chosen, R.id.btn_rise));
		assertEquals("", text(chosen, R.id.btn_down));
		assertFalse(chosen.findViewById(R.id.btn_rise).isClickable());

		invest.findViewById(R.id.tv_stock_completed).performClick();
		final ListView finished = (ListView) invest.findViewById(R.id.listview_completed);
		until(() -> rows(finished) > 0);
		View done = null;
		for (int i = 0; i < rows(finished); i++) {
			// getView with a null convertView inflates a new row each call, so rows beyond the
			// visible ones can be read without scrolling.
			View v = finished.getAdapter().getView(i, null, finished);
			if (text(v, R.id.tv_pro_name).equals("沪深300看涨宝第0期")) {
				done = v;
			}
		}
		assertNotNull("the finished investment", done);
		assertEquals("2000元", text(done, R.id.tv_dealamount));
		ViewGroup table = (ViewGroup) done.findViewById(R.id.layout_table);
		assertEquals("涨", text(table.getChildAt(1), R.id.btn_rise));
		assertEquals("跌", text(table.getChildAt(2), R.id.btn_down));
		assertEquals("", text(table.getChildAt(2), R.id.btn_rise));
	}

	// The running list comes 5 a page; an idle scroll after a full page fetches the next.
	@Test
	public void investmentsPaging() throws Exception {
		// Places six investments for a second user straight through financial, so that user holds
		// more than one page of 5; each call must answer code "00".
		for (int i = 0; i < 6; i++) {
			assertEquals("00", new financial().GetStockPro("107", "创业板看涨宝第1期", "13900000002", "0", "1", "2", "1000",
					"0", "李四", "110101199001011234", "13900000002", "6222020200112233445", "10002").getString("code"));
		}
		login("13900000002", "10002");
		Activity invest = Robolectric.buildActivity(StockInvestActivity.class).setup().get();
		final ListView running = (ListView) invest.findViewById(R.id.listview_proceed);
		until(() -> rows(running) > 0);
		// The extra settle lets any follow-up load finish, so the count of 5 is not read in the
		// middle of a load.
		Screens.settle(200);
		assertEquals(5, rows(running));
		// The 2000 ms idle lets the fling reach the end and the list come to rest, which starts
		// the next page load; at most 10 rows means only one more page was fetched.
		running.fling(3000); // the user flings to the end; the list comes to rest (idle)
		Screens.idle(2000);
		until(() -> rows(running) > 5);
		assertTrue(rows(running) > 5 && rows(running) <= 10);
	}

	// A failed page load or refresh of the running list, and a failed refresh of the
	// finished list, says so and can be tried again.
	@Test
	public void investmentsFailures() throws Exception {
		for (int i = 0; i < 6; i++) {
			new financial().GetStockPro("107", "创业板看涨宝第1期", "13900000002", "0", "1", "2", "1000",
					"0", "李四", "110101199001011234", "13900000002", "6222020200112233445", "10002");
		}
		login("13900000002", "10002");
		// Created before the try so the finally block closes it whatever fails.
		Front front = new Front();
		String port = System.getProperty("https.proxyPort");
		try {
			Activity invest = Robolectric.buildActivity(StockInvestActivity.class).setup().get();
			final ListView running = (ListView) invest.findViewById(R.id.listview_proceed);
			until(() -> rows(running) > 0);
			ProductTest.failuresRetried(running, front, "gamblefront/stockInvest", 5);
			invest.findViewById(R.id.tv_stock_completed).performClick();
			Screens.settle(1000);
			ShadowToast.reset();
			// Binding port 0 yields a free port; closing it at once leaves nothing listening
			// there, so https requests sent through the proxy fail.
			ServerSocket free = new ServerSocket(0);
			System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
			free.close();
			ProductTest.pullDown((ListView) invest.findViewById(R.id.listview_completed));
			assertEquals("系统错误,请稍后再试!", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("https.proxyPort", port);
			front.close();
		}
	}

	// My orders from the server; a user without orders gets "暂无购买记录".
	@Test
	public void orders() throws Exception {
		login("13800000001", "10001");
		centre().findViewById(R.id.layout_myorder).performClick();
		Activity bill = Screens.open(Screens.nextStarted());
		assertTrue(bill instanceof BillActivity);
		final ListView list = (ListView) bill.findViewById(R.id.list_bill);
		until(() -> list.getAdapter() != null);
		// The expected count is asked from the server directly for the same user id, so the test
		// follows whatever orders the server holds.
		assertEquals(new financial().GetFinancialBill("10001").length(), rows(list));
		View redeemed = null;
		for (int i = 0; i < rows(list); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text(v, R.id.text_bankid).equals("LC00000001")) {
				redeemed = v;
			}
		}
		assertNotNull(redeemed);
		assertEquals("工银稳利182天", text(redeemed, R.id.text_proname));
		assertEquals("已赎回", text(redeemed, R.id.text_dealstatus));
		assertEquals("3000元", text(redeemed, R.id.text_amount));
		assertEquals(View.VISIBLE, redeemed.findViewById(R.id.layout_realincome).getVisibility());

		login("13700000009", "10099");
		Activity none = Screens.open(new Intent(context, BillActivity.class).putExtra("which", "usercenter"));
		// The user has no orders, so the test waits for the toast instead of an adapter.
		until(() -> "暂无购买记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无购买记录", ShadowToast.getTextOfLatestToast());
		// For an empty answer no adapter is set at all.
		assertEquals(null, ((ListView) none.findViewById(R.id.list_bill)).getAdapter());
	}

	// My messages: new ones from the server are stored and shown dark.
	@Test
	public void messages() throws Exception {
		login("13800000001", "10001");
		// Set before opening the screen, as in the other message tests.
		Config.isChange = true;
		centre().findViewById(R.id.layout_mymessage).performClick();
		Activity screen = Screens.open(Screens.nextStarted());
		assertTrue(screen instanceof MyMessageActivity);
		ListView list = shownMessages(screen);
		assertEquals(3, rows(list));
		View first = list.getAdapter().getView(1, null, list);
		assertTrue(text(first, R.id.text_content).startsWith("您购买的工银稳利182天已到期赎回"));
		assertEquals(DARK, color(first, R.id.text_content));
		// The three fetched messages were also written to the database, which getAllUser counts.
		assertEquals(3, new DBHelper(context).getAllUser().size());
	}

	// Message cache: reopened, nothing new -> the cached ones grey; a changed user clears the cache.
	@Test
	public void messageCache() throws Exception {
		login("13800000001", "10001");
		Config.isChange = true;
		// The first open fetches and stores the messages; the second finds nothing new, shows the
		// cached rows in grey and toasts.
		shownMessages(Screens.open(new Intent(context, MyMessageActivity.class)));
		ListView list = shownMessages(Screens.open(new Intent(context, MyMessageActivity.class)));
		assertEquals("暂无新消息", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(list));
		assertEquals(GREY, color(list.getAdapter().getView(0, null, list), R.id.text_content));

		login("13900000002", "10002");
		Config.isChange = true;
		// After the user changes, two rows are expected, none holding the first user's product
		// text and all dark, so the first user's cache is not shown.
		list = shownMessages(Screens.open(new Intent(context, MyMessageActivity.class)));
		assertEquals(2, rows(list));
		for (int i = 0; i < 2; i++) {
			View v = list.getAdapter().getView(i, null, list);
			assertFalse(text(v, R.id.text_content).contains("工银稳利"));
			assertEquals(DARK, color(v, R.id.text_content));
		}
	}

	// New messages come on top in dark, the cached ones stay below in grey.
	@Test
	public void newMessagesAboveCachedOnes() throws Exception {
		login("13800000001", "10001");
		DBHelper db = new DBHelper(context);
		// The row is inserted before the screen opens, so its fetch puts 3 new rows above it: 3 +
		// 1 = 4, new ones from position 0 and the cached one at position 3.
		db.openDatabase();
		com.dl.lefinance.base.User cached = new com.dl.lefinance.base.User();
		cached.content = "旧消息";
		cached.createdate = "2015-01-01";
		cached.maxId = "0";
		db.insert(cached);
		ListView list = shownMessages(Screens.open(new Intent(context, MyMessageActivity.class)));
		assertEquals(4, rows(list));
		assertEquals(DARK, color(list.getAdapter().getView(0, null, list), R.id.text_content));
		View last = list.getAdapter().getView(3, null, list);
		assertEquals("旧消息", text(last, R.id.text_content));
		assertEquals(GREY, color(last, R.id.text_content));
	}

	// Check for updates: a newer version on the server -> the update dialog.
	@Test
	public void updateFound() throws Exception {
		UserCenterActivity centre = centre();
		// The dialog from the start's own update check is kept so that until() waits for a
		// different one raised by the click.
		final AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		centre.findViewById(R.id.layout_detection).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 2.0", Shadows.shadowOf(dialog).getTitle().toString());
	}

	// No newer version -> toast; only-wifi off wifi and no answer -> alerts.
	@Test
	public void updateOtherAnswers() throws Exception {
		// the installed version is the server's newest (2)
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		// Set before centre() so that both the start's check and the clicked one see version 2.
		UserCenterActivity centre = centre();
		View check = centre.findViewById(R.id.layout_detection);
		check.performClick();
		until(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前已是最新版本!", ShadowToast.getTextOfLatestToast());

		// Restored in the finally block so later checks in this test and other tests do not get
		// the wifi alert.
		UmengUpdateAgent.setUpdateOnlyWifi(true); // the SDK's default; the device is on a mobile network
		try {
			check.performClick();
			// This alert comes without any network request, so a short settle is enough.
			Screens.settle(100);
			assertEquals("没有wifi连接， 只在wifi下更新", alertMessage());
		} finally {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		}

		String port = System.getProperty("http.proxyPort");
		// The same free-port trick as for https, this time on the http proxy the update check
		// uses.
		ServerSocket free = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		free.close();
		try {
			check.performClick();
			until(() -> alertMessage().startsWith("网络有些问题"));
		} finally {
			// Restored before the final assertion so a failure there still leaves the proxy
			// pointing at the server.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("网络有些问题，请检查您的网络后再点击", alertMessage());
	}

	/** Opens the main tabs, lets the start's update check answer and switches to 个人中心. */
	private UserCenterActivity centre() throws Exception {
		WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
		// Lets the start's update check answer before switching, so its dialog does not arrive in
		// the middle of a test's own checks.
		Screens.settle(500);
		tabs.findViewById(R.id.radiobutton3).performClick();
		return (UserCenterActivity) tabs.getLocalActivityManager().getActivity("mine");
	}

	/** Stores the user as LoginActivity does. */
	private void login(String mobile, String userId) {
		context.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0).edit().putString("userId", userId)
				.putString("mobile", mobile).putString("password", "x").putString("userType", "0").commit();
	}

	private ListView shownMessages(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.list_mymessage);
		until(() -> list.getAdapter() != null);
		return list;
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Stops silently at the limit; the assertion that follows each call reports the timeout.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Screens.settle(50);
		}
	}

	private static int rows(ListView list) {
		// Footer views are subtracted so only data rows count; a list without an adapter counts as
		// 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static ViewGroup table(ListView list, int row) {
		return (ViewGroup) list.getAdapter().getView(row, null, list).findViewById(R.id.layout_table);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int color(View view, int id) {
		Spanned shown = (Spanned) ((TextView) view.findViewById(id)).getText();
		// Reads the first foreground span; it throws if the text is not Spanned or carries no such
		// span.
		return shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no dialog was shown, so startsWith in until() never throws.
		return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}
}
