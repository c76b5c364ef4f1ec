package com.dl.lefinancial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.minsheng.WebViewActivity;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.FinancialActivity;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.FinancialProDetActivity;
import com.dl.lefinancial.ui.HomePageActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.UserCenterActivity;
import com.dl.lefinancial.ui.WebDialogActivity;
import com.dl.lefinancial.ui.ZiXunActivity;
import com.dl.lefinancial.ui.ZiXun_DetailsActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity2;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens of other versions that no current screen opens: old main tabs, news, old home, product lists. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	private Front front;

	@Before
	public void setUp() {
		StubServer.start();
		LoginActivity.mMobileZone = "";
		Config.whichActivity = 0;
	}

	@After
	public void tearDown() {
		if (front != null) {
			front.release.countDown();
		}
		Screens.settle(500);
		if (front != null) {
			front.close();
		}
	}

	// The old main screen holds 资讯 / 理财 / 个人中心, the radio buttons switch the tabs and
	// remember the choice, and coming back restores the tab a screen chose (Config.whichActivity).
	@Test
	public void oldMainTabs() throws Exception {
		ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class,
				intent(WXEntryActivity.class)).setup();
		TabActivity main = controller.get();
		Screens.settle(1000);
		TabHost tabs = main.getTabHost();
		for (int i = 0; i < 3; i++) {
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(new String[] {"资讯", "理财", "个人中心"}[i], label.getText().toString());
		}
		assertEquals("zixun", tabs.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getActivity("zixun") instanceof ZiXunActivity);

		((RadioButton) main.findViewById(R.id.radiobutton2)).performClick();
		assertEquals("homepage", tabs.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getActivity("homepage") instanceof HomePageActivity);
		((RadioButton) main.findViewById(R.id.radiobutton3)).performClick();
		assertEquals("mine", tabs.getCurrentTabTag());
		assertEquals(2, Config.whichActivity);
		assertTrue(main.getLocalActivityManager().getActivity("mine") instanceof UserCenterActivity);
		Screens.settle(1000);

		Config.whichActivity = 1;
		controller.pause().resume();
		assertEquals("homepage", tabs.getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.radiobutton2)).isChecked());
	}

	// The news list and its banner load (caption and "1/3", a swipe gives the next slide),
	// and a row opens its article with the source, the HTML text and its picture.
	@Test
	public void news() throws Exception {
		Activity news = Screens.open(intent(ZiXunActivity.class));
		Screens.settle(1500);
		ListView list = (ListView) news.findViewById(R.id.xlistview);
		assertEquals(10, rows(list));
		assertEquals("央行下调存款准备金率0.5个百分点", text(row(list, 0), R.id.line_title));
		View banner = list.getAdapter().getView(0, null, list);
		assertEquals("1/3", text(banner, R.id.page));
		assertEquals("央行下调存款准备金率0.5个百分点", text(banner, R.id.image_text));
		swipe(banner.findViewById(R.id.ScrollLayoutTest));
		assertEquals("2/3", text(banner, R.id.page));
		assertEquals("银行理财收益率连续三周回升", text(banner, R.id.image_text));

		list.performItemClick(null, 1, 0);
		Intent started = Screens.nextStarted();
		assertEquals(ZiXun_DetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("id"));
		Activity article = Screens.open(started);
		Screens.settle(1500);
		assertEquals("央行下调存款准备金率0.5个百分点", text(article, R.id.text_title));
		assertEquals("新华网", text(article, R.id.text_form));
		TextView content = (TextView) article.findViewById(R.id.text_content);
		assertTrue(content.getText().toString().contains("0.5个百分点"));
		ImageSpan[] pictures = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getDrawable().getBounds().width() > 0);
	}

	// With no network the news screen offers the network error dialog.
	@Test
	public void newsWithoutNetwork() throws Exception {
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(null);
		Screens.open(intent(ZiXunActivity.class));
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败，请确认网络连接", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
	}

	// An empty banner list leaves the news list shown.
	@Test
	public void newsWithEmptyBanner() throws Exception {
		front = new Front();
		front.answers.put("news/images", "{\"data\":[]}");
		Activity news = Screens.open(intent(ZiXunActivity.class));
		Screens.settle(1500);
		assertEquals(10, rows((ListView) news.findViewById(R.id.xlistview)));
	}

	// Load-more appends the next page, past the last page it says so, and a pull to
	// refresh goes back to page 1 (so load-more fetches page 2 again).
	@Test
	public void newsPaging() throws Exception {
		Activity news = Screens.open(intent(ZiXunActivity.class));
		Screens.settle(1500);
		ListView list = (ListView) news.findViewById(R.id.xlistview);
		loadMore(list);
		assertEquals(11, rows(list));
		assertEquals("结构性存款受青睐", text(row(list, 10), R.id.line_title));
		loadMore(list);
		assertEquals("已经为最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(list));

		pull(list);
		Screens.idle(3000);
		Screens.settle(1500);
		assertEquals(10, rows(list));
		loadMore(list);
		assertEquals(11, rows(list));
	}

	// Load-more after an empty page keeps the screen.
	@Test
	public void newsLoadMoreAfterEmptyPage() throws Exception {
		front = new Front();
		front.answers.put("news/list", "{\"data\":[]}");
		Activity news = Screens.open(intent(ZiXunActivity.class));
		Screens.settle(1500);
		ListView list = (ListView) news.findViewById(R.id.xlistview);
		loadMore(list);
		assertEquals(0, rows(list));
	}

	// The old home with the stand-in's data (showtype "0"): the sale countdown ends in the
	// remaining quota and the fourth tile opens that product; the tiles and the banner open their screens.
	@Test
	public void oldHome() throws Exception {
		JSONObject sale = new financial().GetHomePage("0");
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		Screens.idle(sale.getLong("time") + 1000);
		assertEquals("本期已发售:\n本期还有" + sale.getString("residueamount") + "元额度可购买", text(home, R.id.tv_choujiang));
		home.findViewById(R.id.relative_four).performClick();
		assertStarted(FinancialProDetActivity.class, "proid", "12");

		home.findViewById(R.id.relative_first).performClick();
		assertStarted(WXEntryActivity2.class, "whichactivity", "1");
		home.findViewById(R.id.relative_two).performClick();
		Intent order = assertStarted(WebDialogActivity.class, "weburl", "http://finance.example/LeLiCai/page/order.html");
		assertEquals("预 约", order.getStringExtra("titlecontent"));

		ViewGroup slides = (ViewGroup) home.findViewById(R.id.ScrollLayoutTest);
		assertEquals(4, slides.getChildCount());
		slides.getChildAt(0).performClick();
		assertStarted(FinancialDetailActivity.class, "proid", "1");
		slides.getChildAt(2).performClick();
		assertStarted(WebDialogActivity.class, "weburl", "http://finance.example/LeLiCai/page/activity.html");
		slides.getChildAt(3).performClick();
		assertStarted(WebViewActivity.class, "mainpage", "");
	}

	// With the home activities failed, the second and third tiles open nothing.
	@Test
	public void oldHomeTilesWithoutActivities() throws Exception {
		front = new Front();
		front.answers.put("home/activity", Front.FAIL);
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		home.findViewById(R.id.relative_two).performClick();
		home.findViewById(R.id.relative_third).performClick();
		assertNull(Screens.nextStarted());
	}

	// The lottery's showtype "1" shows the draw dialog, whose draw asks for a login;
	// "2" opens the page once, then the event counts as ended.
	@Test
	public void lotteryByShowtype() throws Exception {
		front = new Front();
		front.answers.put("home/lottery", "{\"showtype\":\"1\",\"weburl\":\"\"}");
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		Dialog draw = ShadowDialog.getLatestDialog();
		assertTrue(draw.isShowing());
		draw.findViewById(R.id.btn_choujiang).performClick();
		assertEquals("暂未登录，请登录", ShadowToast.getTextOfLatestToast());
		assertStarted(LoginActivity.class, "financial", "financial");
		assertFalse(draw.isShowing());
		home.findViewById(R.id.tv_choujiang).performClick();
		assertTrue(draw.isShowing());

		front.answers.put("home/lottery", "{\"showtype\":\"2\",\"weburl\":\"http://finance.example/LeLiCai/page/lottery.html\"}");
		home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		Intent page = assertStarted(WebDialogActivity.class, "weburl", "http://finance.example/LeLiCai/page/lottery.html");
		assertEquals("新年祈福!", page.getStringExtra("titlecontent"));
		assertEquals("活动已结束!", text(home, R.id.tv_choujiang));

		home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		assertNull(Screens.nextStarted());
		assertEquals("活动已结束~", text(home, R.id.tv_choujiang));
		assertTrue(prefs().getBoolean("isActiveEnd", false));
	}

	// A logged-in draw is remembered; Hebei Mobile with user type "0" wins the SMS
	// subscription, any other zone the plain prize dialog.
	@Test
	public void drawResultByZone() throws Exception {
		front = new Front();
		front.answers.put("home/lottery", "{\"showtype\":\"1\",\"weburl\":\"\"}");
		login("10001", "13800000001", "123456", "0");
		LoginActivity.mMobileZone = "河北移动";
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choujiang).performClick();
		assertTrue(prefs().getBoolean("isChoujiang", false));
		Dialog win = ShadowDialog.getLatestDialog();
		win.findViewById(R.id.btn_subscribe).performClick();
		Intent sms = Screens.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10657099", sms.getDataString());
		assertEquals("hr000", sms.getStringExtra("sms_body"));
		win.findViewById(R.id.img_cancel_and).performClick();
		assertFalse(win.isShowing());
		home.findViewById(R.id.tv_choujiang).performClick();
		assertFalse(home.findViewById(R.id.tv_choujiang).isClickable());
		Screens.settle(500);

		login("10002", "13900000002", "654321", "1");
		prefs().edit().putBoolean("isChoujiang", false).commit();
		LoginActivity.mMobileZone = "北京联通";
		Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choujiang).performClick();
		win = ShadowDialog.getLatestDialog();
		assertNull(win.findViewById(R.id.btn_subscribe));
		assertNotNull(win.findViewById(R.id.img_cancel_other));
	}

	// The countdown shows days, hours and minutes; with no quota left it ends in
	// sold out, and the fourth tile then opens nothing.
	@Test
	public void saleCountdownSoldOut() throws Exception {
		front = new Front();
		front.answers.put("home/countdown", "{\"time\":90061000,\"residueamount\":\"0\",\"proid\":12}");
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.settle(1500);
		assertEquals("购买倒计时:\n1天1小时1分钟", text(home, R.id.tv_choujiang));
		Screens.idle(90061000);
		assertEquals("本期已售完,敬请期待下期!", text(home, R.id.tv_choujiang));
		home.findViewById(R.id.relative_four).performClick();
		assertNull(Screens.nextStarted());
	}

	// Loading still running after 9 s offers a retry dialog; 重新加载 loads again,
	// 退出 closes the home.
	@Test
	public void retryAfterNineSeconds() throws Exception {
		front = new Front();
		front.held = "home/activity";
		Activity home = Screens.open(intent(HomePageActivity.class));
		Screens.idle(9000);
		Dialog retry = ShadowDialog.getLatestDialog();
		retry.findViewById(R.id.btn_logoff_center).performClick();
		assertFalse(retry.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Screens.idle(9000);
		retry = ShadowDialog.getLatestDialog();
		assertNotNull(retry.findViewById(R.id.btn_logooff_cancle));
		retry.findViewById(R.id.btn_logooff_cancle).performClick();
		assertTrue(home.isFinishing());
		front.release.countDown();
		Screens.settle(1500);
		assertEquals(2, front.hits("home/activity"));
	}

	// All products (WXEntryActivity2) with their badges, and the bank products of
	// FinancialActivity, whose recommend entry the server's check hides; rows open their detail.
	@Test
	public void productLists() throws Exception {
		Activity all = Screens.open(intent(WXEntryActivity2.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		ListView list = (ListView) all.findViewById(R.id.list_financial);
		assertEquals(10, rows(list));
		View kill = row(list, 0);
		assertEquals("乐享秒杀第18期", text(kill, R.id.text_financialname));
		assertEquals("8.00", text(kill, R.id.txt_annualrevenue));
		assertEquals("1000起购", text(kill, R.id.txt_purchaseamount));
		assertEquals("期限30天", text(kill, R.id.txt_date));
		assertEquals(View.VISIBLE, kill.findViewById(R.id.image_kill).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.text_zhuanxiang).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.rela_title).getVisibility());
		list.performItemClick(null, 3, 0);
		Intent detail = assertStarted(FinancialDetailActivity.class, "proid", "3");
		assertEquals("", detail.getStringExtra("start"));

		Activity bank = Screens.open(intent(FinancialActivity.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		list = (ListView) bank.findViewById(R.id.list_financial);
		assertEquals(5, rows(list));
		assertEquals(View.GONE, bank.findViewById(R.id.recommend).getVisibility());
		list.performItemClick(null, 2, 0);
		assertStarted(FinancialDetailActivity.class, "proid", "2");
	}

	// The server's check answering "0" shows the recommend entry; a bank product row opens
	// its detail screen.
	@Test
	public void bankListRecommendAndDetail() throws Exception {
		front = new Front();
		front.answers.put("Recommendinfo/isShow", "{\"code\":\"0\"}");
		Activity bank = Screens.open(intent(FinancialActivity.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		assertEquals(View.VISIBLE, bank.findViewById(R.id.recommend).getVisibility());
		((ListView) bank.findViewById(R.id.list_financial)).performItemClick(null, 2, 0);
		Activity detail = Screens.open(Screens.nextStarted());
		Screens.settle(800);
		assertEquals("2", text(detail, R.id.dtxt_number));
	}

	// Two timed products count down each from its own end, and a tap while the
	// seconds show 0 opens the running sale with its own time.
	@Test
	public void timedProducts() throws Exception {
		front = new Front();
		front.answers.put("financial/list", ProductTest.twoSales());
		Activity all = Screens.open(intent(WXEntryActivity2.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		ListView list = (ListView) all.findViewById(R.id.list_financial);
		assertEquals(5, Integer.parseInt(text(row(list, 0), R.id.text_minute)) - Integer.parseInt(text(row(list, 1), R.id.text_minute)));
		for (int i = 0; i < 750 && !"0".equals(text(row(list, 0), R.id.text_second)); i++) {
			Thread.sleep(100);
			Screens.idle(100);
		}
		list.performItemClick(null, 1, 0);
		Intent detail = assertStarted(FinancialDetailActivity.class, "start", "start");
		assertTrue(detail.getLongExtra("time", 0) > 400000);
	}

	// A category tab loads page 1 of its type (also after a load-more) and marks
	// itself; on all products load-more appends the next page and a refresh goes back to page 1.
	@Test
	public void categoriesAndPaging() throws Exception {
		Activity bank = Screens.open(intent(FinancialActivity.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		ListView list = (ListView) bank.findViewById(R.id.list_financial);
		loadMore(list);
		assertEquals(5, rows(list));
		int[][] tabs = {{R.id.rela_hotorder, R.id.txt_hotorder, 2}, {R.id.rela_bigincome, R.id.txt_bigincome, 2},
				{R.id.rela_smallrisk, R.id.txt_smallrisk, 3}, {R.id.rela_bankfinancial, R.id.txt_bankfinacial, 5}};
		String[] firsts = {"华夏货币基金", "平安高收益信托", "建行保本理财", "乐享秒杀第18期"};
		for (int i = 0; i < tabs.length; i++) {
			int[] tab = tabs[i];
			bank.findViewById(tab[0]).performClick();
			Screens.settle(1000);
			list = (ListView) bank.findViewById(R.id.list_financial);
			assertEquals(tab[2], rows(list));
			assertEquals(firsts[i], text(row(list, 0), R.id.text_financialname));
			assertEquals(bank.getResources().getColor(R.color.FINANCIAL_SHALLOW_BLUE_TEXT),
					((TextView) bank.findViewById(tab[1])).getCurrentTextColor());
		}
		assertEquals(bank.getResources().getColor(R.color.FINANCIAL_TEXT),
				((TextView) bank.findViewById(R.id.txt_hotorder)).getCurrentTextColor());

		Activity all = Screens.open(intent(WXEntryActivity2.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		list = (ListView) all.findViewById(R.id.list_financial);
		loadMore(list);
		assertEquals(12, rows(list));
		assertEquals("农行本利丰", text(row(list, 10), R.id.text_financialname));
		pull(list);
		Screens.idle(2000);
		Screens.settle(1500);
		assertEquals(10, rows(list));
	}

	// On the bank products a pull after a failed first load loads page 1, a pull
	// empties the rows (which may still be dragged) until page 1 comes, and load-more adds its
	// rows to those shown.
	@Test
	public void bankRefreshAndLoadMore() throws Exception {
		front = new Front();
		front.answers.put("financial/list", Front.FAIL);
		Activity bank = Screens.open(intent(FinancialActivity.class).putExtra("whichactivity", "1"));
		Screens.settle(1500);
		assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
		front.answers.remove("financial/list");
		ListView list = (ListView) bank.findViewById(R.id.list_financial);
		pull(list);
		Screens.idle(2000);
		Screens.settle(1500);
		assertEquals(5, rows(list));
		front.held = "financial/list";
		pull(list);
		Screens.idle(2500);
		dragUp(list, 100);
		assertEquals(0, rows(list));
		front.release.countDown();
		Screens.settle(1500);
		assertEquals(5, rows(list));
		front.answers.put("financial/list", "{\"data\":[{\"proid\":99,\"proname\":\"新品\",\"expectreturn\":\"5.00\","
				+ "\"subsidy\":\"\",\"lowamount\":\"1000\",\"days\":30}]}");
		loadMore(list);
		assertEquals(6, rows(list));
		assertEquals("新品", text(row(list, 5), R.id.text_financialname));
	}

	// After a failed first load a pull loads page 1; load-more keeps the list's place;
	// a pull while the rows show empties the list (it can still be dragged) until page 1 comes;
	// leaving ends the countdown.
	@Test
	public void allProductsRefresh() throws Exception {
		front = new Front();
		front.answers.put("financial/list", Front.FAIL);
		ActivityController<WXEntryActivity2> screen = Robolectric.buildActivity(WXEntryActivity2.class,
				intent(WXEntryActivity2.class).putExtra("whichactivity", "1")).setup();
		Activity all = screen.get();
		Screens.settle(1500);
		assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
		front.answers.clear();
		ListView list = (ListView) all.findViewById(R.id.list_financial);
		pull(list);
		Screens.idle(2000);
		Screens.settle(1500);
		assertEquals(10, rows(list));
		list.setSelection(5);
		loadMore(list);
		assertEquals(12, rows(list));
		assertEquals(5, list.getFirstVisiblePosition());
		list.setSelection(0);
		Screens.settle(200);
		front.held = "financial/list";
		pull(list);
		Screens.idle(2100);
		dragUp(list, 50);
		assertEquals(0, rows(list));
		front.release.countDown();
		Screens.settle(1500);
		assertEquals(10, rows(list));
		screen.pause().stop().destroy();
		Screens.idle(10000);
		assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/** Stores the user as LoginActivity does. */
	private static void login(String userId, String mobile, String password, String userType) {
		prefs().edit().putString("userId", userId).putString("mobile", mobile).putString("password", password)
				.putString("userType", userType).commit();
	}

	private static String text(Object where, int id) {
		View view = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The next started screen must be the given one with the given extra; returns its Intent. */
	private static Intent assertStarted(Class<?> screen, String extra, String value) {
		Intent started = Screens.nextStarted();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(value, started.getStringExtra(extra));
		return started;
	}

	/** Data rows of a list with a header row and a footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Taps the list's "查看更多" footer and lets the page come. */
	private static void loadMore(ListView list) {
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		Screens.idle(2000);
		Screens.settle(1000);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 40, 60, 500};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 500, 0));
	}

	/** Drags the list up by a finger by the given distance, as a user scrolling its rows does. */
	private static void dragUp(ListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		for (int[] m : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 300 - distance}, {MotionEvent.ACTION_UP, 300 - distance}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
		Screens.idle(100);
	}

	/** Drags the banner by a finger almost one page to the left. */
	private static void swipe(View banner) {
		int w = banner.getWidth();
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w - 40, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 20, 0));
	}
}
