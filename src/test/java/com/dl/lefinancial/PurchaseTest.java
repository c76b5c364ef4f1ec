package com.dl.lefinancial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONObject;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.PayFailActivity;
import com.dl.lefinancial.ui.PaySuccessdActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.stockpro.StockInvestActivity;

import static com.dl.lefinancial.ProductTest.logIn;
import static com.dl.lefinancial.ProductTest.openDetail;
import static com.dl.lefinancial.ProductTest.openStockDetail;
import static com.dl.lefinancial.ProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The purchase forms of bank products and stock products, with their payment. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String CARD = "6222020200112233445";
	private static final String ID = "110101199001011234";
	private static final String MOBILE = "13800000001";

	@Before
	public void setUp() {
		StubServer.start();
	}

	// The purchase form saves the order on the server (the user's bill shows it) and starts
	// payment, which the unpaid stand-in answers with the install dialog; success opens the success screen.
	@Test
	public void bankPurchase() throws Exception {
		logIn();
		Activity detail = openDetail(2);
		((EditText) detail.findViewById(R.id.edit_money)).setText("1300");
		Activity form = openPurchaseForm(detail);
		assertEquals("1300", text(form, R.id.edit_amount));
		assertEquals(MOBILE, text(form, R.id.edit_registphone));
		int before = new financial().GetFinancialBill("10001").length();
		submit(form, "张三", CARD, ID, MOBILE);
		Screens.settle(800);
		JSONArray bill = new financial().GetFinancialBill("10001");
		assertEquals(before + 1, bill.length());
		JSONObject order = bill.getJSONObject(0);
		assertEquals("招银月月盈第126期", order.getString("proname"));
		assertEquals("1300", order.getString("amount"));
		assertEquals("未支付", order.getString("dealstatus"));
		assertInstallDialog();
		payResult(form, "success");
		assertEquals(PaySuccessdActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	// More taps on submit while the order is being saved save it once.
	@Test
	public void bankPurchaseSavedOnce() throws Exception {
		logIn();
		Activity form = openPurchaseForm(openDetail(2));
		Front front = new Front();
		try {
			front.held = "order/save";
			submit(form, "张三", CARD, ID, MOBILE);
			tap(form.findViewById(R.id.btn_submit));
			tap(form.findViewById(R.id.btn_submit));
			front.release.countDown();
			Screens.settle(1500);
			assertEquals(1, front.hits("order/save"));
			assertInstallDialog();
		} finally {
			front.close();
		}
	}

	// The form refuses an empty field and a malformed card, id or mobile, saving nothing;
	// a pay result of fail opens the failure screen, one of cancel closes the form.
	@Test
	public void bankPurchaseRefusals() throws Exception {
		logIn();
		Activity detail = openDetail(2);
		Activity form = openPurchaseForm(detail);
		int before = new financial().GetFinancialBill("10001").length();
		String[][] cases = {{"", CARD, ID, MOBILE, "请您将购买信息填写完整!"},
				{"张三", "622202020011223", ID, MOBILE, "请输入正确的银行卡号!"},
				{"张三", CARD, "11010119900101123", MOBILE, "请输入正确的身份证号!"},
				{"张三", CARD, ID, "1380000000", "请输入正确的手机号!"}};
		for (String[] c : cases) {
			submit(form, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		Screens.settle(300);
		assertEquals(before, new financial().GetFinancialBill("10001").length());
		payResult(form, "fail");
		assertEquals(PayFailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(form.isFinishing());
		Activity again = openPurchaseForm(detail);
		payResult(again, "cancel");
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		assertNull(Screens.nextStarted());
	}

	// The stock purchase form places the order on the server (the user's stock investments
	// show it) and starts payment; success opens the success screen.
	@Test
	public void stockPurchase() throws Exception {
		logIn();
		Activity detail = openStockDetail(4);
		detail.findViewById(R.id.btn_buy_rise).performClick();
		Activity form = Screens.open(Screens.nextStarted());
		assertEquals("1000", text(form, R.id.edit_amount));
		((EditText) form.findViewById(R.id.edit_amount)).setText("3100");
		submit(form, "张三", CARD, ID, MOBILE);
		Screens.settle(800);
		assertInstallDialog();
		Activity invest = Robolectric.buildActivity(StockInvestActivity.class).setup().get();
		Screens.settle(800);
		ListView list = (ListView) invest.findViewById(R.id.listview_proceed);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("中证500涨跌宝第1期", ((TextView) newest.findViewById(R.id.tv_pro_name)).getText().toString());
		assertEquals("3100元", ((TextView) newest.findViewById(R.id.tv_dealamount)).getText().toString());
		payResult(form, "success");
		assertEquals(PaySuccessdActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	// The amount must lie between the product's start amount and 5000; an empty field and
	// a malformed card, id or mobile are refused; fail opens the failure screen, cancel closes the form.
	@Test
	public void stockPurchaseRefusals() throws Exception {
		logIn();
		Activity detail = openStockDetail(3);
		detail.findViewById(R.id.btn_buy_fall).performClick();
		Activity form = Screens.open(Screens.nextStarted());
		String[][] cases = {{"1500", "张三", CARD, ID, MOBILE, "单笔购买金额不能少于2000！"},
				{"5001", "张三", CARD, ID, MOBILE, "单笔购买金额不能高于5000元！"},
				{"2000", "", CARD, ID, MOBILE, "请您将购买信息填写完整!"},
				{"2000", "张三", "62220202001122334455", ID, MOBILE, "请输入正确的银行卡号!"},
				{"2000", "张三", CARD, "1101011990010112345", MOBILE, "请输入正确的身份证号!"},
				{"2000", "张三", CARD, ID, "138000000011", "请输入正确的手机号!"}};
		for (String[] c : cases) {
			((EditText) form.findViewById(R.id.edit_amount)).setText(c[0]);
			submit(form, c[1], c[2], c[3], c[4]);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		Screens.settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		payResult(form, "fail");
		assertEquals(PayFailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		detail.findViewById(R.id.btn_buy_rise).performClick();
		Activity again = Screens.open(Screens.nextStarted());
		payResult(again, "cancel");
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	// An amount that is no whole number in range is refused with a message; a form
	// opened without a start amount leaves the lowest amount to the server.
	@Test
	public void stockPurchaseOddAmounts() throws Exception {
		logIn();
		Activity detail = openStockDetail(4);
		detail.findViewById(R.id.btn_buy_rise).performClick();
		Intent rise = Screens.nextStarted();
		Activity form = Screens.open(rise);
		((EditText) form.findViewById(R.id.edit_amount)).setText("30000000000");
		submit(form, "张三", CARD, ID, MOBILE);
		assertEquals("请输入正确的购买金额!", ShadowToast.getTextOfLatestToast());
		rise.removeExtra("startamount");
		Activity bare = Screens.open(rise);
		((EditText) bare.findViewById(R.id.edit_amount)).setText("500");
		submit(bare, "张三", CARD, ID, MOBILE);
		Screens.settle(800);
		assertEquals("购买金额不符", ShadowToast.getTextOfLatestToast());
	}

	/** Ticks the agreement on the product detail, buys, and opens the purchase form it starts. */
	private static Activity openPurchaseForm(Activity detail) throws Exception {
		((CheckBox) detail.findViewById(R.id.check_read)).setChecked(true);
		detail.findViewById(R.id.btn_buy).performClick();
		Screens.settle(800);
		return Screens.open(Screens.nextStarted());
	}

	private static void submit(Activity form, String name, String card, String id, String mobile) {
		((EditText) form.findViewById(R.id.edit_customer)).setText(name);
		((EditText) form.findViewById(R.id.edit_bankcard)).setText(card);
		((EditText) form.findViewById(R.id.edit_idcard)).setText(id);
		((EditText) form.findViewById(R.id.edit_phone)).setText(mobile);
		form.findViewById(R.id.btn_submit).performClick();
	}

	/** A finger's tap on the view (a disabled view ignores it). */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Screens.idle(0);
	}

	private static void assertInstallDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成购买,需要安装银联支付控件或更新支付控件，是否安装？", Shadows.shadowOf(dialog).getMessage().toString());
	}

	/** Hands the form the payment result as the UnionPay plugin does. */
	private static void payResult(Activity form, String result) {
		ReflectionHelpers.callInstanceMethod(Activity.class, form, "onActivityResult", ClassParameter.from(int.class, 10),
				ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().putExtra("pay_result", result)));
	}
}
