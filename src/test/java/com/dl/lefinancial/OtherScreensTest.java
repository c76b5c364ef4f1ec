package com.dl.lefinancial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dl.base.downPic.ImageUtilCode;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.base.url.le_DlUrl;
import com.dl.lefinancial.host.AndroidContentHandlers;
import com.dl.lefinancial.minsheng.WebViewActivity;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.BillActivity;
import com.dl.lefinancial.ui.FinancialApproveActivity;
import com.dl.lefinancial.ui.FinancialBuyActivity;
import com.dl.lefinancial.ui.FinancialDetailReadAgreementActivity;
import com.dl.lefinancial.ui.FinancialOrderActivity;
import com.dl.lefinancial.ui.FinancialProDetActivity;
import com.dl.lefinancial.ui.FinancialRedeemActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.PayFailActivity;
import com.dl.lefinancial.ui.PaySuccessdActivity;
import com.dl.lefinancial.ui.PublicityAginActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.ReadAgreementActivity;
import com.dl.lefinancial.ui.WebDialogActivity;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dl.lefinancial.PurchaseTest.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of other versions, each started from the Intent its code reads: PuFa detail,
 * identity approval, confirm-and-buy, reservation, web screens, repeat intro, agreements and pay
 * results, WeChat registration, pictures with the user id. User 10002 and products 3, 8 and 12 are
 * the ones these tests buy and reserve.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	private static final String NAME = "李四";
	private static final String ID = "110101199001011234";
	private static final String CARD = "6222020200112233445";
	private static final String MOBILE = "13900000002";
	private static final String USER = "10002";

	private Context app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	// The PuFa product's detail from the server; a valid amount opens the purchase form,
	// the orders button the user's orders.
	@Test
	public void pufaDetailOpensPurchaseForm() throws Exception {
		login();
		final Activity detail = Screens.open(new Intent(app, FinancialProDetActivity.class).putExtra("proid", "12"));
		until(() -> text(detail, R.id.tv_days).length() > 0);
		assertEquals("1天", text(detail, R.id.tv_days));
		assertEquals("4.60%", text(detail, R.id.tv_yuqipercent));
		assertEquals("5.00%", text(detail, R.id.tv_zuizhongpercent));
		assertEquals("发行金额:还剩余70000元.", text(detail, R.id.tv_remaining));
		type(detail, R.id.edit_amount, "300");
		detail.findViewById(R.id.btn_submit).performClick();
		Intent form = Screens.nextStarted();
		assertEquals(FinancialRedeemActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("300", form.getStringExtra("amount"));
		assertEquals("12", form.getStringExtra("proid"));
		assertEquals("浦发现金宝活期", form.getStringExtra("proname"));
		detail.findViewById(R.id.btn_order).performClick();
		Intent orders = Screens.nextStarted();
		assertEquals(BillActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("mainpage", orders.getStringExtra("which"));
	}

	// Login first, then the amount: not empty, at least the lowest amount, at most
	// 2000, the lowest amount plus whole steps (2000 is the top that passes).
	@Test
	public void pufaAmountRules() throws Exception {
		final Activity detail = Screens.open(new Intent(app, FinancialProDetActivity.class).putExtra("proid", "12"));
		until(() -> text(detail, R.id.tv_days).length() > 0);
		type(detail, R.id.edit_amount, "300");
		detail.findViewById(R.id.btn_submit).performClick();
		assertEquals("暂未登录，请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		login();
		String[][] cases = {{"", "请输入购买金额!"}, {"50", "最低起购额度为100元!"}, {"2100", "当前购买金额高于最高购买额度!"},
				{"250", "不符合购买要求!最低购买100元,以100元递增!"}};
		for (String[] c : cases) {
			type(detail, R.id.edit_amount, c[0]);
			detail.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertNull(c[0], Screens.nextStarted());
		}
		type(detail, R.id.edit_amount, "2000");
		detail.findViewById(R.id.btn_submit).performClick();
		assertEquals("2000", Screens.nextStarted().getStringExtra("amount"));
	}

	// A failed or incomplete detail reply is reported and buying then waits for the
	// detail; an amount too long for a number is over the top amount.
	@Test
	public void pufaDetailFailures() throws Exception {
		login();
		Front front = new Front();
		try {
			for (String answer : new String[] {Front.FAIL, "{}"}) {
				front.answers.put("financial/pufaDetail", answer);
				Activity detail = Screens.open(new Intent(app, FinancialProDetActivity.class).putExtra("proid", "12"));
				until(() -> "联网出错".equals(ShadowToast.getTextOfLatestToast()));
				ShadowToast.reset();
				type(detail, R.id.edit_amount, "300");
				detail.findViewById(R.id.btn_submit).performClick();
				assertEquals("正在加载，请稍后...", ShadowToast.getTextOfLatestToast());
			}
			front.answers.clear();
			final Activity detail = Screens.open(new Intent(app, FinancialProDetActivity.class).putExtra("proid", "12"));
			until(() -> text(detail, R.id.tv_days).length() > 0);
			type(detail, R.id.edit_amount, "30000000000");
			detail.findViewById(R.id.btn_submit).performClick();
			assertEquals("当前购买金额高于最高购买额度!", ShadowToast.getTextOfLatestToast());
			assertNull(Screens.nextStarted());
		} finally {
			front.close();
		}
	}

	// Identity approval, then the order is saved on the server and payment starts;
	// pay answers unpaid (install dialog), a pay result of success opens the success screen.
	@Test
	public void approveSavesOrderAndPays() throws Exception {
		int before = orders(USER);
		Activity approve = Screens.open(new Intent(app, FinancialApproveActivity.class).putExtra("mobile", MOBILE)
				.putExtra("userid", USER).putExtra("proid", "3").putExtra("proname", "招银月月盈第126期").putExtra("amount", "1000"));
		assertEquals(MOBILE, text(approve, R.id.edit_approvemobile));
		fillApproval(approve, NAME, ID, CARD);
		AlertDialog install = waitForInstallDialog();
		assertEquals(before + 1, orders(USER));
		assertEquals(NAME, new financial().GetFinancialIsApprove(MOBILE).getString("realname"));
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertTrue(com.dl.lefinance.base.Config.upmpTn.length() > 0);
		assertTrue(payResult(approve, "success").isFinishing());
		Activity success = Screens.open(Screens.nextStarted());
		assertTrue(success instanceof PaySuccessdActivity);
		assertEquals("支付成功", text(success, R.id.title));
		success.findViewById(R.id.image_back).performClick();
		assertTrue(success.isFinishing());
	}

	// A save reply without a transaction number is reported and starts no payment.
	@Test
	public void approveSaveWithoutTn() throws Exception {
		Front front = new Front();
		try {
			front.answers.put("order/save", "{}");
			Activity approve = Screens.open(new Intent(app, FinancialApproveActivity.class).putExtra("mobile", MOBILE)
					.putExtra("userid", USER).putExtra("proid", "3").putExtra("proname", "招银月月盈第126期").putExtra("amount", "1000"));
			fillApproval(approve, NAME, ID, CARD);
			until(() -> "联网出错".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		} finally {
			front.close();
		}
	}

	// The approval form refuses an empty field, an id number not 15 or 18 long and a
	// card shorter than 16 before asking; the server refuses an id that is not one.
	@Test
	public void approvalFieldRules() throws Exception {
		Activity approve = Screens.open(new Intent(app, FinancialApproveActivity.class).putExtra("mobile", MOBILE)
				.putExtra("userid", USER).putExtra("proid", "3").putExtra("proname", "招银月月盈第126期").putExtra("amount", "1000"));
		String[][] cases = {{ID, "", "对不起，填入内容不能为空"}, {"1101011990010112", CARD, "对不起，请填写正确的身份证号"},
				{ID, "622202020011223", "对不起，请填写正确的银行卡号"}};
		for (String[] c : cases) {
			fillApproval(approve, NAME, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		fillApproval(approve, NAME, "11010119900101123A", CARD);
		until(() -> approve.isFinishing());
		assertEquals("对不起，您认证失败", ShadowToast.getTextOfLatestToast());
	}

	// Confirm-and-buy shows the masked details, saves the order on the server and
	// starts payment; a pay result of fail opens the failure screen.
	@Test
	public void confirmAndBuy() throws Exception {
		int before = orders(USER);
		Activity buy = Screens.open(new Intent(app, FinancialBuyActivity.class).putExtra("amount", "1100").putExtra("mobile", MOBILE)
				.putExtra("idnumber", ID).putExtra("realname", NAME).putExtra("bankcard", CARD).putExtra("userid", USER)
				.putExtra("proid", "3").putExtra("proname", "招银月月盈第126期"));
		assertEquals("139****02", text(buy, R.id.edit_buymobile));
		assertEquals("1101****1234", text(buy, R.id.edit_buynumber));
		assertEquals("6222****3445", text(buy, R.id.edit_buybank));
		assertEquals("1100元", text(buy, R.id.edit_buymoney));
		buy.findViewById(R.id.btn_buy).performClick();
		waitForInstallDialog();
		assertEquals(before + 1, orders(USER));
		assertTrue(payResult(buy, "fail").isFinishing());
		Activity fail = Screens.open(Screens.nextStarted());
		assertTrue(fail instanceof PayFailActivity);
		assertEquals("支付失败", text(fail, R.id.title));
	}

	// A reply without a transaction number starts no payment; with the dialog
	// touched away a second tap on buy sends no second order.
	@Test
	public void confirmAndBuyOnceAndWithoutTn() throws Exception {
		Front front = new Front();
		try {
			front.answers.put("order/save", "{}");
			Activity buy = Screens.open(buyIntent());
			buy.findViewById(R.id.btn_buy).performClick();
			until(() -> "联网出错".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			front.answers.clear();
			front.held = "order/save";
			buy.findViewById(R.id.btn_buy).performClick();
			ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			tap(buy.findViewById(R.id.btn_buy));
			front.release.countDown();
			waitForInstallDialog();
			Screens.settle(500);
			assertEquals(2, front.hits("order/save"));
		} finally {
			front.close();
		}
	}

	// A confirm-and-buy screen closed while its order is being saved starts nothing.
	@Test
	public void confirmAndBuyClosedMeanwhile() throws Exception {
		Front front = new Front();
		try {
			front.held = "order/save";
			ActivityController<FinancialBuyActivity> buy = Robolectric.buildActivity(FinancialBuyActivity.class, buyIntent()).setup();
			buy.get().findViewById(R.id.btn_buy).performClick();
			buy.pause().stop().destroy();
			front.release.countDown();
			Screens.settle(1500);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			front.close();
		}
	}

	// A reservation is made on the server (code 10); the same user reserving the same
	// product again is refused (code 11).
	@Test
	public void reservationOnceOnly() throws Exception {
		String[] answers = {"预约成功", "您已预约，不能重复预约"};
		for (String answer : answers) {
			Activity order = reserve();
			assertEquals(MOBILE, text(order, R.id.edit_ordermobile));
			type(order, R.id.edit_ordername, NAME);
			type(order, R.id.edit_orderbank, CARD);
			order.findViewById(R.id.btn_order).performClick();
			until(() -> order.isFinishing());
			assertEquals(answer, ShadowToast.getTextOfLatestToast());
		}
	}

	// An empty field is refused before asking; details the server finds wrong (code
	// 12) are reported.
	@Test
	public void reservationFieldRules() throws Exception {
		Activity order = reserve();
		type(order, R.id.edit_ordername, "");
		type(order, R.id.edit_orderbank, CARD);
		order.findViewById(R.id.btn_order).performClick();
		assertEquals("对不起，填入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		type(order, R.id.edit_ordername, NAME);
		type(order, R.id.edit_orderbank, "1234");
		order.findViewById(R.id.btn_order).performClick();
		until(() -> order.isFinishing());
		assertEquals("预约信息填写错误", ShadowToast.getTextOfLatestToast());
	}

	// The web page screen loads weburl under its title and closes; "mainpage" decides the
	// tab to return to; the bank page screen loads the bank's address.
	@Test
	public void webScreens() throws Exception {
		String url = "http://finance.example/LeLiCai/page/activity.html";
		Activity web = Screens.open(new Intent(app, WebDialogActivity.class).putExtra("weburl", url)
				.putExtra("titlecontent", "新年理财节").putExtra("mainpage", "mainpage"));
		assertEquals("新年理财节", text(web, R.id.title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
		assertEquals(0, com.dl.lefinance.base.Config.whichActivity);
		web.findViewById(R.id.img_guanbi).performClick();
		assertTrue(web.isFinishing());
		Screens.open(new Intent(app, WebDialogActivity.class).putExtra("weburl", url).putExtra("mainpage", ""));
		assertEquals(1, com.dl.lefinance.base.Config.whichActivity);
		com.dl.lefinance.base.Config.whichActivity = 0;
		Activity bank = Screens.open(new Intent(app, WebViewActivity.class).putExtra("mainpage", ""));
		assertEquals(le_DlUrl.MINSHENG_URL, shadowOf((WebView) bank.findViewById(R.id.wv_minsheng)).getLastLoadedUrl());
		assertEquals(1, com.dl.lefinance.base.Config.whichActivity);
		bank.findViewById(R.id.image_back).performClick();
		assertTrue(bank.isFinishing());
	}

	// The repeat intro pages through Config.data with the server's pictures; only the last
	// page leads on to the main tabs.
	@Test
	public void repeatIntro() throws Exception {
		com.dl.lefinance.base.Config.data = new JSONObject("{\"data\":[{\"imageurl\":\"/upload/banner/a1.jpg\"},"
				+ "{\"imageurl\":\"/upload/banner/a2.jpg\"},{\"imageurl\":\"/upload/banner/a3.jpg\"}]}").getJSONArray("data");
		Activity intro = Screens.open(new Intent(app, PublicityAginActivity.class));
		final ViewGroup pages = (ViewGroup) intro.findViewById(R.id.ScrollLayout);
		assertEquals(3, pages.getChildCount());
		until(() -> ((ImageView) pages.getChildAt(2)).getDrawable() != null);
		pages.getChildAt(0).performClick();
		assertNull(Screens.nextStarted());
		pages.getChildAt(2).performClick();
		assertEquals(WXEntryActivity1.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	// The agreement screens show their titles and close on the enter button.
	@Test
	public void agreementScreens() throws Exception {
		Activity read = Screens.open(new Intent(app, ReadAgreementActivity.class));
		assertEquals("用户协议", text(read, R.id.title));
		read.findViewById(R.id.btn_enter).performClick();
		assertTrue(read.isFinishing());
		Activity detail = Screens.open(new Intent(app, FinancialDetailReadAgreementActivity.class));
		assertEquals("理财产品委托购买协议", text(detail, R.id.title));
		detail.findViewById(R.id.btn_enter).performClick();
		assertTrue(detail.isFinishing());
	}

	// WeChat's refresh broadcast reaches the receiver of the manifest, which registers the
	// app with WeChat (the SDK stand-in is watched by a test shadow).
	@Test
	@Config(shadows = WeChat.class, instrumentedPackages = "com.tencent.mm.sdk.openapi")
	public void weChatRegistration() {
		WeChat.registered = null;
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		Screens.idle(0);
		assertEquals("YOUR_WECHAT_APP_ID", WeChat.registered);
	}

	// A picture from a URL with the user id, from the stand-in server.
	@Test
	public void pictureWithUserId() {
		AndroidContentHandlers.install();
		Drawable picture = ImageUtilCode.loadImageFromUrl("http://images.example/upload/head/10001.png", "10001");
		assertNotNull(picture);
		assertEquals(120, picture.getIntrinsicWidth());
		assertEquals(60, picture.getIntrinsicHeight());
	}

	/** Watches the WeChat SDK stand-in: remembers the app id registered. */
	@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
	public static class WeChat {
		static String registered;

		@Implementation
		public static IWXAPI createWXAPI(Context context, String appId) {
			return new IWXAPI() {
				@Override
				public boolean registerApp(String id) {
					registered = id;
					return true;
				}
			};
		}
	}

	private void login() {
		app.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, 0).edit().putString("userId", "10001")
				.putString("mobile", "13800000001").putString("password", "123456").putString("userType", "0").commit();
	}

	private Intent buyIntent() {
		return new Intent(app, FinancialBuyActivity.class).putExtra("amount", "1100").putExtra("mobile", MOBILE)
				.putExtra("idnumber", ID).putExtra("realname", NAME).putExtra("bankcard", CARD).putExtra("userid", USER)
				.putExtra("proid", "3").putExtra("proname", "招银月月盈第126期");
	}

	private Activity reserve() throws Exception {
		return Screens.open(new Intent(app, FinancialOrderActivity.class).putExtra("proid", "8").putExtra("proname", "平安高收益信托")
				.putExtra("mobile", MOBILE).putExtra("amount", "2000").putExtra("userid", USER));
	}

	private static void fillApproval(Activity approve, String name, String id, String card) {
		type(approve, R.id.edit_approvename, name);
		type(approve, R.id.edit_approvenumber, id);
		type(approve, R.id.edit_approvebank, card);
		approve.findViewById(R.id.btn_approve).performClick();
	}

	/** The user's orders on the server (the bill answers one row of code "11" when there are none). */
	private static int orders(String userId) throws Exception {
		JSONArray bill = new financial().GetFinancialBill(userId);
		return bill.getJSONObject(0).getString("code").equals("11") ? 0 : bill.length();
	}

	private static AlertDialog waitForInstallDialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成购买,需要安装银联支付控件或更新支付控件，是否安装？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Delivers a pay result as UnionPay would. */
	private static Activity payResult(Activity screen, String result) {
		ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 10),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("pay_result", result)));
		return screen;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs main-looper work until the condition holds (at most 10 s). */
	private static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Screens.settle(50);
		}
		assertTrue("waited too long", condition.getAsBoolean());
	}
}
