package com.dl.lefinancial;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.FinancialDetailReadAgreementActivity;
import com.dl.lefinancial.ui.FinancialRedeemActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.stockpro.FinancialProSummaryActivity;
import com.dl.lefinancial.ui.stockpro.StockProDetailActivity;
import com.dl.lefinancial.ui.stockpro.StockPurchaseActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 理财 tab (bank and innovative products), the product detail and the stock product detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	// The 理财 tab lists bank products, loads the next page when the list comes to rest,
	// reloads page 1 on a pull, and a tap opens the product's detail.
	@Test
	public void bankProducts() throws Exception {
		Config.whichActivity = 0;
		WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
		tabs.findViewById(R.id.radiobutton2).performClick();
		FragmentActivity summary = (FragmentActivity) tabs.getLocalActivityManager().getActivity("homepage");
		Screens.settle(1000);
		ListView list = list(summary, 0);
		assertEquals(10, rows(list));
		assertEquals("招银月月盈第126期", text(list, 2, R.id.text_financialname));
		assertEquals("4.90%", text(list, 2, R.id.txt_annualrevenue));
		assertEquals("期限35天", text(list, 2, R.id.txt_date));
		scrollToRest(list);
		assertEquals(12, rows(list));
		assertEquals("浦发现金宝活期", text(list, 11, R.id.text_financialname));
		pull(summary.findViewById(R.id.refreshable_view));
		Screens.settle(1000);
		assertEquals(10, rows(list));
		list.performItemClick(null, 2, 2);
		Intent detail = Screens.nextStarted();
		assertEquals(FinancialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("proid"));
	}

	// Leaving the tab ends the flash sale's countdown.
	@Test
	public void bankCountdownEndsWithScreen() {
		ActivityController<FinancialProSummaryActivity> tab = Robolectric.buildActivity(FinancialProSummaryActivity.class).setup();
		Screens.settle(1000);
		tab.pause().stop().destroy();
		Screens.idle(10000);
		assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	// A failed page load or refresh says so and can be tried again; a page load keeps
	// the list's place; two flash sales count down each from its own end, and a tap while the
	// seconds show 0 opens the running sale.
	@Test
	public void bankProductsFailuresAndSales() throws Exception {
		Front front = new Front();
		try {
			failuresRetried(list(openFinancialTab(), 0), front, "product/getProducts", 10);
			front.answers.put("product/getProducts", twoSales());
			ListView list = list(openFinancialTab(), 0);
			assertEquals(5, Integer.parseInt(text(list, 0, R.id.text_minute)) - Integer.parseInt(text(list, 1, R.id.text_minute)));
			for (int i = 0; i < 750 && !"0".equals(text(list, 0, R.id.text_second)); i++) {
				Thread.sleep(100);
				Screens.idle(100);
			}
			list.performItemClick(null, 0, 0);
			Intent detail = Screens.nextStarted();
			assertEquals("start", detail.getStringExtra("start"));
			assertTrue(detail.getLongExtra("time", 0) > 400000);
		} finally {
			front.close();
		}
	}

	/** A page with two running flash sales, ending in 10 min 8.5 s and 5 min 8.5 s. */
	static String twoSales() {
		long now = System.currentTimeMillis();
		String rows = "";
		for (int i = 1; i <= 2; i++) {
			rows += (i == 1 ? "" : ",") + "{\"proid\":" + i + ",\"proname\":\"秒杀" + i + "\",\"expectreturn\":\"5.00\",\"subsidy\":\"\","
					+ "\"lowamount\":\"1000\",\"days\":30,\"homepagefeatured\":\"2\",\"presixtime\":\"\",\"starttime\":{\"time\":"
					+ (now - 3600000) + "},\"endtime\":{\"time\":" + (now + 8500 + 300000 * (3 - i)) + "}}";
		}
		return "{\"code\":\"00\",\"returnMessages\":\"成功\",\"totalPages\":1,\"data\":[" + rows + "]}";
	}

	/**
	 * With the path failing, a page load by scrolling and a pull each show the error and can be tried
	 * again: the next page comes after the rows (the list keeps its place) and a pull gives page 1.
	 */
	static void failuresRetried(ListView list, Front front, String path, int first) {
		list.setSelection(4);
		front.answers.put(path, Front.FAIL);
		scrollToRest(list);
		assertEquals("系统错误,请稍后再试!", ShadowToast.getTextOfLatestToast());
		front.answers.remove(path);
		scrollToRest(list);
		assertTrue(rows(list) > first);
		assertTrue(list.getFirstVisiblePosition() > 0);
		list.setSelection(0);
		ShadowToast.reset();
		front.answers.put(path, Front.FAIL);
		pullDown(list);
		assertEquals("系统错误,请稍后再试!", ShadowToast.getTextOfLatestToast());
		front.answers.remove(path);
		pullDown(list);
		assertEquals(first, rows(list));
	}

	static void pullDown(ListView list) {
		Screens.settle(200);
		pull((View) list.getParent());
		Screens.settle(1000);
	}

	// The innovative page lists stock products page by page; a tap opens the stock product detail.
	@Test
	public void innovativeProducts() throws Exception {
		FragmentActivity summary = openFinancialTab();
		summary.findViewById(R.id.tv_innovate_pro).performClick();
		assertEquals(1, ((ViewPager) summary.findViewById(R.id.viewpager_financial_pro)).getCurrentItem());
		ListView list = list(summary, 1);
		assertEquals(10, rows(list));
		assertEquals("中证500涨跌宝第1期", text(list, 4, R.id.tv_stock_name));
		assertEquals("10.00%", text(list, 4, R.id.tv_hitrate));
		assertEquals("1000元起购", text(list, 4, R.id.tv_start_amount));
		scrollToRest(list);
		assertEquals(11, rows(list));
		list.performItemClick(null, 10, 10);
		Intent detail = Screens.nextStarted();
		assertEquals(StockProDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("111", detail.getStringExtra("stockProId"));
		assertEquals("沪深300看涨宝第0期", detail.getStringExtra("productname"));
	}

	// A failed page load or refresh says so and can be tried again.
	@Test
	public void innovativeProductsFailures() throws Exception {
		Front front = new Front();
		try {
			failuresRetried(list(openFinancialTab(), 1), front, "gamblefront/stockList", 10);
		} finally {
			front.close();
		}
	}

	// A running flash sale's detail shows its fields, counts down and shows its logo; a right
	// amount with the agreement ticked goes through the identity check to the purchase form.
	@Test
	public void productDetail() throws Exception {
		logIn();
		Activity detail = openDetail(0);
		assertEquals("乐享秒杀第18期", text(detail, R.id.text_proname));
		assertEquals("5.80", text(detail, R.id.dtxt_annualrevenue));
		assertEquals("30", text(detail, R.id.dtxt_days));
		assertEquals("1000", text(detail, R.id.edit_money));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rela_start).getVisibility());
		int left = seconds(detail);
		Screens.idle(3000);
		assertTrue(seconds(detail) <= left - 2);
		assertNotNull(((ImageView) detail.findViewById(R.id.image_logo)).getDrawable());
		((EditText) detail.findViewById(R.id.edit_money)).setText("2000");
		((CheckBox) detail.findViewById(R.id.check_read)).setChecked(true);
		detail.findViewById(R.id.btn_buy).performClick();
		Screens.settle(800);
		Intent form = Screens.nextStarted();
		assertEquals(FinancialRedeemActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("2000", form.getStringExtra("amount"));
		assertEquals("1", form.getStringExtra("proid"));
	}

	// The identity the approval check returns on buying stays out of the system log.
	@Test
	public void productDetailLogsNoIdentity() throws Exception {
		Front front = new Front();
		try {
			front.answers.put("user/isApprove", "{\"code\":\"0\",\"realname\":\"张三\",\"idnumber\":\"110101199001011234\",\"bankcard\":\"6222020200112233445\"}");
			logIn();
			Activity detail = openDetail(2);
			((CheckBox) detail.findViewById(R.id.check_read)).setChecked(true);
			detail.findViewById(R.id.btn_buy).performClick();
			Screens.settle(800);
			assertEquals(FinancialRedeemActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				assertFalse(item.msg, item.msg.contains("110101199001011234") || item.msg.contains("6222020200112233445"));
			}
		} finally {
			front.close();
		}
	}

	// Leaving a flash sale's detail before its countdown ends stops the countdown.
	@Test
	public void productDetailCountdownEndsWithScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancialDetailActivity.class).putExtra("proid", "1")
				.putExtra("start", "start").putExtra("stop", "").putExtra("time", 5000L);
		ActivityController<FinancialDetailActivity> detail = Robolectric.buildActivity(FinancialDetailActivity.class, intent).setup();
		Screens.settle(800);
		detail.pause().stop().destroy();
		Screens.idle(6000);
		assertEquals(View.GONE, detail.get().findViewById(R.id.rela_stop).getVisibility());
	}

	// Buying refuses an empty amount, one below the lowest, one over the member limit of
	// 5000, one off the raise step, and an unticked agreement, whose link opens the agreement screen.
	@Test
	public void productDetailRefusals() throws Exception {
		logIn();
		Activity detail = openDetail(2);
		String[][] cases = {{"", "请填写金额"}, {"900", "不能小于最低起售金额，请重新填写"},
				{"5100", "您的会员等级限额为单笔5000元，请重新填写购买金额"},
				{"1050", "输入金额不符，请输入递增金额的整数倍"}, {"1000", "请阅读并勾选理财产品委托购买协议"}};
		for (String[] c : cases) {
			((EditText) detail.findViewById(R.id.edit_money)).setText(c[0]);
			detail.findViewById(R.id.btn_buy).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertNull(Screens.nextStarted());
		detail.findViewById(R.id.text_read).performClick();
		Activity agreement = Screens.open(Screens.nextStarted());
		assertTrue(agreement instanceof FinancialDetailReadAgreementActivity);
		agreement.findViewById(R.id.btn_enter).performClick();
		assertTrue(agreement.isFinishing());
	}

	// An amount too long for a number is over the limit, and buying before the
	// product's detail came is refused.
	@Test
	public void productDetailLongAmountAndNotLoaded() throws Exception {
		logIn();
		Activity detail = openDetail(2);
		((EditText) detail.findViewById(R.id.edit_money)).setText("100000000000");
		detail.findViewById(R.id.btn_buy).performClick();
		assertEquals("您的会员等级限额为单笔5000元，请重新填写购买金额", ShadowToast.getTextOfLatestToast());
		Front front = new Front();
		try {
			front.held = "financial/detail";
			Activity loading = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FinancialDetailActivity.class)
					.putExtra("proid", "3").putExtra("start", "").putExtra("stop", ""));
			((EditText) loading.findViewById(R.id.edit_money)).setText("1000");
			loading.findViewById(R.id.btn_buy).performClick();
			assertEquals("暂无此款产品", ShadowToast.getTextOfLatestToast());
			assertNull(Screens.nextStarted());
		} finally {
			front.release.countDown();
			Screens.settle(500);
			front.close();
		}
	}

	// With nobody logged in, buying goes to login, which is told the product to return to.
	@Test
	public void productDetailNeedsLogin() throws Exception {
		Activity detail = openDetail(2);
		detail.findViewById(R.id.btn_buy).performClick();
		assertEquals("尚未登录，请登录", ShadowToast.getTextOfLatestToast());
		Intent login = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("3", login.getStringExtra("proid"));
		assertTrue(detail.isFinishing());
	}

	// A stock product's detail shows its terms, opens its four pages and, on sale, buys rise or
	// fall (the checkbox carries the choice on to later periods).
	@Test
	public void stockProductDetail() throws Exception {
		logIn();
		Activity detail = openStockDetail(4);
		assertEquals("中证500涨跌宝第1期", text(detail, R.id.title));
		assertEquals("10.00%", text(detail, R.id.tv_hitrate));
		assertEquals("期限30天", text(detail, R.id.tv_productdays));
		assertEquals("1000元", text(detail, R.id.tv_start_amount));
		int[] rows = {R.id.relative_safe_guard, R.id.relative_fund_purpose, R.id.relative_earn_rule, R.id.relative_product_detail};
		int[] webs = {R.id.webview_safeguard_info, R.id.webview_fundpurpose_info, R.id.webview_earnrule_info, R.id.webview_productdetail_info};
		String[] titles = {"安全保障", "资金用途", "收益规则", "产品详情"};
		for (int i = 0; i < rows.length; i++) {
			detail.findViewById(rows[i]).performClick();
			Activity page = Screens.open(Screens.nextStarted());
			Screens.settle(500);
			assertEquals(titles[i], text(page, R.id.title));
			String html = Shadows.shadowOf((WebView) page.findViewById(webs[i])).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains("中证500涨跌宝第1期 " + titles[i]));
		}
		detail.findViewById(R.id.btn_buy_rise).performClick();
		Intent rise = Screens.nextStarted();
		assertEquals(StockPurchaseActivity.class.getName(), rise.getComponent().getClassName());
		assertEquals("105", rise.getStringExtra("proid"));
		assertEquals("1", rise.getStringExtra("buyflag"));
		assertEquals("0", rise.getStringExtra("checkflag"));
		assertEquals("1000", rise.getStringExtra("startamount"));
		((CheckBox) detail.findViewById(R.id.checkbox_stock)).setChecked(true);
		detail.findViewById(R.id.btn_buy_fall).performClick();
		Intent fall = Screens.nextStarted();
		assertEquals("2", fall.getStringExtra("buyflag"));
		assertEquals("1", fall.getStringExtra("checkflag"));
	}

	// Leaving the stock product detail, or one of its four pages, while its request is on the
	// way stops the request; nothing of it reaches the closed screen.
	@Test
	public void stockDetailLeftWhileLoading() throws Exception {
		logIn();
		Front front = new Front();
		try {
			front.held = "gamblefront/stockProductDetail";
			list(openFinancialTab(), 1).performItemClick(null, 4, 4);
			Activity detail = openAndLeave(Screens.nextStarted());
			front.release.countDown();
			Screens.settle(800);
			assertEquals("", text(detail, R.id.tv_hitrate));
		} finally {
			front.close();
		}
		front = new Front();
		try {
			front.held = "gamblefront/stockExplain";
			Activity detail = openStockDetail(4);
			int[] rows = {R.id.relative_safe_guard, R.id.relative_fund_purpose, R.id.relative_earn_rule, R.id.relative_product_detail};
			int[] webs = {R.id.webview_safeguard_info, R.id.webview_fundpurpose_info, R.id.webview_earnrule_info, R.id.webview_productdetail_info};
			Activity[] pages = new Activity[rows.length];
			for (int i = 0; i < rows.length; i++) {
				detail.findViewById(rows[i]).performClick();
				pages[i] = openAndLeave(Screens.nextStarted());
			}
			front.release.countDown();
			Screens.settle(800);
			for (int i = 0; i < rows.length; i++) {
				assertNull(Shadows.shadowOf((WebView) pages[i].findViewById(webs[i])).getLastLoadDataWithBaseURL());
			}
		} finally {
			front.close();
		}
	}

	// Buying asks for a login, and is refused before the sale starts and after it ends.
	@Test
	public void stockBuyBySaleStateAndLogin() throws Exception {
		FragmentActivity summary = openFinancialTab();
		ListView list = list(summary, 1);
		list.performItemClick(null, 2, 2);
		Activity notYet = Screens.open(Screens.nextStarted());
		Screens.settle(500);
		notYet.findViewById(R.id.btn_buy_rise).performClick();
		assertEquals("暂未登录，请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		logIn();
		notYet.findViewById(R.id.btn_buy_fall).performClick();
		assertEquals("购买时间还未开始!", ShadowToast.getTextOfLatestToast());
		scrollToRest(list);
		list.performItemClick(null, 10, 10);
		Activity over = Screens.open(Screens.nextStarted());
		Screens.settle(500);
		over.findViewById(R.id.btn_buy_rise).performClick();
		assertEquals("购买时间已结束!", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());
	}

	/** Stores user 10001 as LoginActivity does after a login. */
	static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0).edit()
				.putString("userId", "10001").putString("mobile", "13800000001").putString("password", "123456")
				.putString("userType", "0").commit();
	}

	/** The 理财 tab's screen, started by the intent the main tabs give it, with both pages loaded. */
	static FragmentActivity openFinancialTab() {
		FragmentActivity summary = Robolectric.buildActivity(FinancialProSummaryActivity.class).setup().get();
		Screens.settle(1000);
		return summary;
	}

	/** The detail of the bank product at that row, opened by a tap on it. */
	static Activity openDetail(int row) throws Exception {
		ListView list = list(openFinancialTab(), 0);
		// A flash sale row passes its countdown on only while its seconds are not 0 (BankProFragment.second).
		while ("0".equals(text(list, row, R.id.text_second))) {
			Thread.sleep(1000);
			Screens.idle(1000);
		}
		list.performItemClick(null, row, row);
		Activity detail = Screens.open(Screens.nextStarted());
		Screens.settle(800);
		return detail;
	}

	/** The detail of the stock product at that row of the innovative page, opened by a tap on it. */
	static Activity openStockDetail(int row) throws Exception {
		list(openFinancialTab(), 1).performItemClick(null, row, row);
		Activity detail = Screens.open(Screens.nextStarted());
		Screens.settle(500);
		return detail;
	}

	/** Opens the screen the intent names and leaves it at once (back), before its request comes back. */
	private static Activity openAndLeave(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().pause().stop().destroy().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView list(FragmentActivity summary, int page) {
		String tag = "android:switcher:" + R.id.viewpager_financial_pro + ":" + page;
		return (ListView) summary.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The text that row shows in the view of that id. */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The detail's countdown in seconds. */
	private static int seconds(Activity detail) {
		return Integer.parseInt(text(detail, R.id.text_minutedetail)) * 60 + Integer.parseInt(text(detail, R.id.text_seconddetail));
	}

	/** A user's scroll that ends: the list reports scrolling, then rest. */
	private static void scrollToRest(ListView list) {
		for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
			ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
		Screens.settle(1000);
	}

	/** A finger pulling the list down by 300 pixels and letting go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		for (int[] m : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
	}
}
