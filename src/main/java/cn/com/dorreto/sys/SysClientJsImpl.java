/*
 * Connects a WebView page to a native secure password keyboard. JavaScript calls showAddDialog or
 * showAddDigitDialog with a JSON string. showSecurityKeyboard reads the settings from it, inflates
 * a fresh keypad view, sets up the PassGuardEdit inside that view and wires the confirm and cancel
 * buttons. showPWdPadView1 then adds the view as a window at the bottom of the screen. Results go
 * back by loading a javascript: URL that calls the named callback with one pipe-separated string.
 * The keypad view and editor fields are shared with the button and hide handlers, so each new
 * build replaces what those handlers act on.
 */
package cn.com.dorreto.sys;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;

import org.json.JSONObject;

public class SysClientJsImpl {
	static {
		// Loaded once when the class is first initialised, before any instance or keyboard exists.
		System.loadLibrary("PassGuard");
	}

	private LayoutInflater factory;
	private View jianpanview;
	private PassGuardEdit editTextpassword1;
	private WebView webView;
	private Activity activity;

	public SysClientJsImpl(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * 
	 * @方法名 :showAddDialog
	 * @功能描述: 供js调用的唤醒密码键盘的方法
	 * @param info
	 */
	@JavascriptInterface
	public void showAddDialog(String info) {
		// Mode 0 keeps the full keyboard; showAddDigitDialog passes 1 for the number-only pad.
		showSecurityKeyboard(info, 0);

	}

	public void showSecurityKeyboard(String info, int inputDigit) {
		/**
		 * 获得参数: 初始化键盘
		 */
		if (editTextpassword1 == null || !editTextpassword1.isKeyBoardShowing()) {
			factory = LayoutInflater.from(activity);
			jianpanview = factory.inflate(MResource.getIdByName(activity, "layout", "password_keypad"), null);
			editTextpassword1 = (PassGuardEdit) jianpanview.findViewById(MResource.getIdByName(activity, "id", "editTextpassword"));
			JSONObject ja;
			try {
				ja = new JSONObject(info);
				final String callBack;
				final String min;
				final String max;
				final String random;
				final String nullMsg;
				final String errorMsg;
				final String state;
				if (ja.getString("randomNumber") == null) {
					random = "";
				} else {
					random = ja.getString("randomNumber");
				}
				if (ja.getString("min") == null) {
					min = "";
				} else {
					min = ja.getString("min");
				}
				if (ja.getString("max") == null) {
					max = "";
				} else {
					max = ja.getString("max");
				}
				if (ja.getString("errorMsg") == null) {
					errorMsg = "";
				} else {
					errorMsg = ja.getString("errorMsg");
				}
				if (ja.getString("nullMsg") == null) {
					nullMsg = "";
				} else {
					nullMsg = ja.getString("nullMsg");
				}
				if (ja.getString("state") == null) {
					state = "-1";
				} else {
					state = ja.getString("state");
				}
				if (ja.getString("callback") == null) {
					callBack = "";
				} else {
					callBack = ja.getString("callback");
				}
				// A non-empty callback must be a dotted identifier such as initPassCallback or
				// app.onPass before it is spliced into javascript: URLs. Anything else, for
				// example alert(1), ends the call with no keyboard shown.
				if (!callBack.equals("") && !isCallbackName(callBack)) {
					return;
				}
				editTextpassword1.setEncrypt(true);
				editTextpassword1.setButtonPress(true);
				// An empty or non-numeric min or max throws here, and the catch block then ends
				// the call with no keyboard shown.
				int minlength = Integer.parseInt(min);
				int maxlength = Integer.parseInt(max);
				editTextpassword1.setMaxLength(maxlength); // 设置设置输入框的最大长度

				editTextpassword1.setInputRegex("[0-9a-zA-Z]");
				// Each key may add one letter or digit, and checkMatch later requires the whole
				// entry to fit between min and max; with min 6 and max 10 the pattern is
				// [0-9a-zA-Z]{6,10}.
				editTextpassword1.setMatchRegex("[0-9a-zA-Z]{" + minlength + "," + maxlength + "}");
				/**
				 * 标识只有数字键盘
				 */
				if (inputDigit == 1) {
					editTextpassword1.useNumberPad(true); // 是否采用只有数字的小键盘
				}
				/**
				 * 设置随机数
				 */
				editTextpassword1.setCipherKey(random);

				// Any non-empty state, including "-1", is passed to the editor as its public key.
				if (!state.equals("") && state != null) {
					editTextpassword1.setPublicKey(state);
				}
				/**
				 * 初始化键盘内部的一些数据啊什么的
				 */
				editTextpassword1.initPassGuardKeyBoard();
				editTextpassword1.setFocusable(true);
				/**
				 * 初始化布局
				 */
				final LinearLayout layout_pass = (LinearLayout) jianpanview.findViewById(MResource.getIdByName(activity, "id", "layout_pass"));

				LinearLayout jianpan = (LinearLayout) jianpanview.findViewById(MResource.getIdByName(activity, "id", "jianpan"));
				int height = editTextpassword1.getKeyBoardHeight();
				final ViewGroup.LayoutParams params = layout_pass.getLayoutParams();
				ViewGroup.LayoutParams params2 = jianpan.getLayoutParams();

				int jianpanHeight = params2.height;

				// The outer layout is sized for the keyboard plus the jianpan bar plus 10; a
				// keyboard of 600 and a bar of 120 give 730. The layout change is posted to the UI
				// thread because JavaScript-interface calls arrive on another thread.
				params.height = height + jianpanHeight + 10;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						layout_pass.setLayoutParams(params);
					}
				});

				Button queding = (Button) jianpanview.findViewById(MResource.getIdByName(activity, "id", "queding"));
				queding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editTextpassword1.clearFocus();

						// The length is read before any clear, since it goes into the success
						// string.
						int length = editTextpassword1.getOutput3();

						if (editTextpassword1.getOutput3() <= 0) { // 不许为空
							editTextpassword1.clear();
							Toast.makeText(activity, nullMsg, Toast.LENGTH_LONG).show();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Empty input, input that breaks the rule, and cancel all
									// report '||||', so the page receives the same empty fields in
									// each case.
									webView.loadUrl("javascript:" + callBack + "('||||')");
								}
							});

						} else if (!editTextpassword1.checkMatch()) { // 不符合输入规则
							editTextpassword1.clear();
							Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:" + callBack + "('||||')");
								}
							});

						} else {
							String cipher = editTextpassword1.getOutput1();
							int[] level = editTextpassword1.getPassLevel();
							// The success string is cipher|output2|length|level; for 8 entered
							// characters and a level[0] of 2 it ends in |8|2.
							final String callBackStr = "" + cipher + "|" + editTextpassword1.getOutput2() + "|" + Integer.toString(length) + "|" + level[0] + "";
							editTextpassword1.clear();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:" + callBack + "('" + callBackStr + "')");
								}
							});
						}
					}
				});

				Button quxiao = (Button) jianpanview.findViewById(MResource.getIdByName(activity, "id", "quxiao"));
				quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						editTextpassword1.StopPassGuardKeyBoard();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:" + callBack + "('||||')");
							}
						});

					}
				});

				// 键盘隐藏时同时隐藏整个布局
				editTextpassword1.setKeyBoardHideAction(new doAction() {

					@Override
					public void doActionFunction() {
						// When the keyboard hides, the whole keypad view is hidden with it and its
						// window is removed; the next showSecurityKeyboard adds a new one.
						jianpanview.setVisibility(View.GONE);
						// Removal happens only while the view has a parent, that is, while it is
						// still attached to the window manager.
						if (jianpanview.getParent() != null) {
							((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(jianpanview);
						}
					}
				});

				showPWdPadView1();
			} catch (Exception e) {

			}

		}
	}

	private static boolean isCallbackName(String name) {
		// Accepts identifiers made of letters, digits, underscore and dollar sign that don't start
		// with a digit, optionally joined by dots. No brackets, quotes or parentheses can pass.
		return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	private void showPWdPadView1() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextpassword1.StartPassGuardKeyBoard();
				try {

					WindowManager windowmanager = (WindowManager) activity
							.getSystemService(Context.WINDOW_SERVICE);
					// A full-size, non-focusable sub-window anchored at the bottom holds the
					// keypad, so it lies over the activity without taking key focus.
					WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.FIRST_SUB_WINDOW,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
					layoutparams.gravity = Gravity.BOTTOM;
					if (jianpanview.getVisibility() == View.GONE) {

						jianpanview.setVisibility(View.VISIBLE);
					}
					windowmanager.addView(jianpanview, layoutparams);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 
	 * @方法名 :showAddDigitDialog
	 * @功能描述: 供js调用的密码只能输出数字的键盘
	 * @param info
	 */
	@JavascriptInterface
	public void showAddDigitDialog(String info) {
		showSecurityKeyboard(info, 1);
	}

}
