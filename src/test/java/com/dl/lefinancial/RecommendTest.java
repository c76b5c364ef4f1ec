package com.dl.lefinancial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.PuFaQuestion;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.RecomendActivity;
import com.dl.lefinancial.ui.RuleActivity;
import com.dl.lefinancial.ui.WebDialogActivity;
import com.dl.lefinancial.ui.stockpro.StockProDetailActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The Recommend tab (RecomendActivity), the first tab of the main tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@Before
	public void setUp() {
		StubServer.start();
		Config.whichActivity = 0;
	}

	// The server's stock product on sale (the first with quota left: 101) shows the on-sale card;
	// a tap opens its detail.
	@Test
	public void stockCardOnSaleOpensStockDetail() throws Exception {
		RecomendActivity home = recommend();
		assertEquals("沪深300看涨宝第1期", text(home, R.id.tv_stockname));
		assertEquals("9.00", text(home, R.id.tv_hit_rate));
		assertEquals("期限30天", text(home, R.id.tv_product_days));
		assertTrue(text(home, R.id.tv_remain_amount).startsWith("剩余额度  ¥"));
		assertEquals("我要赚钱(1000元起购)", text(home, R.id.tv_onsale_startamount));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rela_stock_buy).getVisibility());
		for (int other : new int[] {R.id.rela_stock_nosale, R.id.rela_stock_salenull, R.id.rela_stock_saleoff}) {
			assertEquals(View.GONE, home.findViewById(other).getVisibility());
		}
		home.findViewById(R.id.rela_stock_buy).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(StockProDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("stockProId"));
		Activity detail = Screens.open(next);
		until(() -> !text(detail, R.id.tv_hitrate).isEmpty());
		assertEquals("沪深300看涨宝第1期", text(detail, R.id.title));
		assertEquals("9.00%", text(detail, R.id.tv_hitrate));
	}

	// A failed stock request still goes on to the flash sale, the banner and the PuFa yields.
	@Test
	public void stockRequestFailureStillLoadsTheRest() throws Exception {
		Front front = new Front();
		try {
			front.answers.put("gamblefront/homeStockProduct", Front.FAIL);
			RecomendActivity home = recommend();
			assertEquals("乐享秒杀第18期", text(home, R.id.text_proname));
			assertEquals(4, bannerPages(home));
			assertEquals("1.234", text(home, R.id.text_pufawanfenshouyi));
		} finally {
			front.close();
		}
	}

	// The flash sale (on for 50 minutes from the server's start) counts down; buy opens the
	// product detail with the time left.
	@Test
	public void flashSaleCountsDownAndBuyCarriesTimeLeft() throws Exception {
		RecomendActivity home = recommend();
		assertEquals(0, ((ViewFlipper) home.findViewById(R.id.myViewFlipper1)).getDisplayedChild());
		assertEquals("乐享秒杀第18期", text(home, R.id.text_proname));
		assertEquals("8.00", text(home, R.id.txt_subsidy));
		assertEquals("期限30天", text(home, R.id.text_days));
		assertEquals("剩余额度  ¥144000元", text(home, R.id.text_totalshare));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_start).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layout_stop).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rela_buy).getVisibility());
		long left = secondsLeft(home);
		Screens.idle(3000);
		assertEquals(left - 3, secondsLeft(home));
		notOnFullMinute(home);

		home.findViewById(R.id.rela_buy).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(FinancialDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("proid"));
		assertEquals("start", next.getStringExtra("start"));
		assertEquals(home.myTime, next.getLongExtra("time", 0));
		Activity detail = Screens.open(next);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rela_start).getVisibility());
		assertEquals(text(home, R.id.text_minute), text(detail, R.id.text_minutedetail));
	}

	// A flash sale that fails or lacks fields still leaves the banner and the PuFa yields loaded.
	@Test
	public void flashSaleFailureStillLoadsBannerAndPufa() throws Exception {
		Front front = new Front();
		try {
			for (String answer : new String[] {Front.FAIL, "{}"}) {
				front.answers.put("financial/kill", answer);
				RecomendActivity home = recommend();
				assertEquals(4, bannerPages(home));
				assertEquals("1.234", text(home, R.id.text_pufawanfenshouyi));
			}
		} finally {
			front.close();
		}
	}

	// When the countdown runs out the sale shows as ended, and both buy and the
	// banner's flash-sale item open the detail as ended (no time handed on).
	@Test
	public void endedFlashSaleOpensDetailAsEnded() throws Exception {
		RecomendActivity home = recommend();
		Screens.idle(home.myTime + 2000);
		assertEquals(View.GONE, home.findViewById(R.id.layout_start).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_stop).getVisibility());
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.ScrollLayoutTest);
		for (View tap : new View[] {home.findViewById(R.id.rela_buy), pages.getChildAt(0)}) {
			tap.performClick();
			Intent next = Screens.nextStarted();
			assertEquals(FinancialDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("proid"));
			assertEquals("stop", next.getStringExtra("stop"));
			assertEquals("", next.getStringExtra("start"));
			assertTrue(!next.hasExtra("time"));
		}
	}

	// The hot banner has a page with a picture per item of the server; a tap opens what the
	// item says: bank product detail, stock product detail, web page, bank web screen.
	@Test
	public void bannerPagesOpenWhatTheItemSays() throws Exception {
		RecomendActivity home = recommend();
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.ScrollLayoutTest);
		assertEquals(4, pages.getChildCount());
		for (int i = 0; i < 4; i++) {
			final ImageView page = (ImageView) pages.getChildAt(i);
			until(() -> Shadows.shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.home_loading);
			assertNotEquals(R.drawable.home_loading, Shadows.shadowOf(page.getDrawable()).getCreatedFromResId());
		}
		notOnFullMinute(home);
		pages.getChildAt(0).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(FinancialDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("proid"));
		assertEquals("start", next.getStringExtra("start"));
		assertTrue(next.getLongExtra("time", 0) > 0);

		pages.getChildAt(1).performClick();
		next = Screens.nextStarted();
		assertEquals(StockProDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("stockProId"));
		assertEquals("沪深300看涨宝第1期", next.getStringExtra("productname"));

		pages.getChildAt(2).performClick();
		next = Screens.nextStarted();
		assertEquals(WebDialogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://finance.example/LeLiCai/page/activity.html", next.getStringExtra("weburl"));

		pages.getChildAt(3).performClick();
		next = Screens.nextStarted();
		assertEquals(com.dl.lefinancial.minsheng.WebViewActivity.class.getName(), next.getComponent().getClassName());
	}

	// The PuFa yields come from the server once, are kept for the day and read back from that
	// cache; logged out, a tap asks for login.
	@Test
	public void pufaYieldsCachedForTheDayAndTapAsksLogin() throws Exception {
		RecomendActivity home = recommend();
		assertEquals("1.234", text(home, R.id.text_pufawanfenshouyi));
		assertEquals("4.321", text(home, R.id.txt_pufashouyi));
		assertEquals("4.105", text(home, R.id.text_pufashouyi1));
		SharedPreferences cache = home.getSharedPreferences(UserConf.SHAREDPREFERENCES_WORKED_EARN, Context.MODE_PRIVATE);
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), cache.getInt("date", 0));
		cache.edit().putString("fundIncome", "0.987").commit();

		home = recommend();
		assertEquals("0.987", text(home, R.id.text_pufawanfenshouyi));
		assertEquals("4.321", text(home, R.id.txt_pufashouyi));
		home.findViewById(R.id.rela_pufa).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("financial", next.getStringExtra("financial"));
	}

	// Logged in, a tap offers to install the PuFa app when it is missing (install goes
	// to the market), and opens it with the user's login when it is there.
	@Test
	public void pufaTapLoggedInInstallsOrOpensPuFaApp() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0).edit()
				.putString("userId", "10001").putString("mobile", "13800000001")
				.putString("password", "123456").putString("userType", "0").commit();
		RecomendActivity home = recommend();
		home.findViewById(R.id.rela_pufa).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("现金宝未安装，是否安装？", Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		Intent market = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.hr.pufafinancial", market.getDataString());

		PackageInfo pufa = new PackageInfo();
		pufa.packageName = "com.hr.pufafinancial";
		Shadows.shadowOf(home.getPackageManager()).installPackage(pufa);
		home.findViewById(R.id.rela_pufa).performClick();
		Intent app = Screens.nextStarted();
		assertEquals("com.hr.pufafinancial.SplashActivity", app.getComponent().getClassName());
		assertEquals("13800000001", app.getStringExtra("loginName"));
		assertEquals("123456", app.getStringExtra("loginPassword"));
	}

	// The PuFa questions and rules links open their screens, whose button closes them.
	@Test
	public void pufaQuestionAndRuleScreens() throws Exception {
		RecomendActivity home = recommend();
		int[] links = {R.id.txt_pufaquestion, R.id.txt_rule};
		Class<?>[] screens = {PuFaQuestion.class, RuleActivity.class};
		String[] titles = {"现金宝常见问题", "活动规则"};
		for (int i = 0; i < 2; i++) {
			home.findViewById(links[i]).performClick();
			Intent next = Screens.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = Screens.open(next);
			assertEquals(titles[i], text(screen, R.id.title));
			screen.findViewById(R.id.btn_enter).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	/** Opens the main tabs and returns the Recommend tab once its chain of loads (stock, sale, banner, PuFa) is done. */
	private static RecomendActivity recommend() {
		WXEntryActivity1 tabs = Robolectric.buildActivity(WXEntryActivity1.class).setup().get();
		RecomendActivity home = (RecomendActivity) tabs.getLocalActivityManager().getActivity("rementuijian");
		until(() -> !text(home, R.id.text_pufawanfenshouyi).isEmpty());
		return home;
	}

	/** Lets the background work answer until the screen shows what is awaited (10 s at most). */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Screens.settle(100);
		}
	}

	/** Pages of the hot banner, 0 while it is not there. */
	private static int bannerPages(RecomendActivity home) {
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.ScrollLayoutTest);
		return pages == null ? 0 : pages.getChildCount();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static long secondsLeft(RecomendActivity home) {
		return Long.parseLong(text(home, R.id.text_minute)) * 60 + Long.parseLong(text(home, R.id.text_second));
	}

	/** The screen takes a countdown showing 0 seconds (a full minute left) as ended; step past it. */
	private static void notOnFullMinute(RecomendActivity home) {
		if (text(home, R.id.text_second).equals("0")) {
			Screens.idle(1000);
		}
	}
}
