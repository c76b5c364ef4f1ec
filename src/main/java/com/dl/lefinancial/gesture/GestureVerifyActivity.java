/*
 * Each completed drawing is compared with the pattern read once in onCreate, and either opens the
 * main screen or uses up a try. The forget button and the other-account button share one listener
 * with the out-of-tries path, so all three end in goLogin.
 */
package com.dl.lefinancial.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinancial.gesture.widget.GestureLockView;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.wxapi.WXEntryActivity1;

/**
 * 启动时验证手势密码：画对进主页；画错提示剩余次数，共 5 次；次数用完、忘记手势密码或其他账号登录
 * 都清除手势、记下 "gesturelogin" 并转到登录页
 */
public class GestureVerifyActivity extends Activity {
	private static final int MAX_TIMES = 5;
	private TextView mTipTv;
	private GestureLockView mLockView;
	private Button mForgetBtn, mOtherBtn;
	private int mTimesLeft = MAX_TIMES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_gesture_verify);
		mTipTv = (TextView) findViewById(R.id.txt_gesture_tip);
		mLockView = (GestureLockView) findViewById(R.id.gesture_lock_verify);
		mForgetBtn = (Button) findViewById(R.id.btn_gesture_forget);
		mOtherBtn = (Button) findViewById(R.id.btn_gesture_other);
		// Defaults to "" when no gesture is saved; GestureLockView only reports non-empty
		// patterns, so nothing matches in that case.
		final String password = getSharedPreferences("share", Context.MODE_PRIVATE).getString("password", "");
		mLockView.setOnCompleteListener(new GestureLockView.OnCompleteListener() {
			@Override
			public void onComplete(String pattern) {
				if (pattern.equals(password)) {
					startActivity(new Intent(GestureVerifyActivity.this, WXEntryActivity1.class));
					// finish removes this screen, so Back from the main screen does not return to
					// it.
					finish();
					return;
				}
				// The count drops before the check, so the messages read 4, 3, 2 and 1, and the
				// fifth miss goes to login.
				mTimesLeft--;
				mLockView.setError();
				if (mTimesLeft > 0) {
					mTipTv.setText("密码错误，还可以再输入" + mTimesLeft + "次");
				} else {
					Toast.makeText(GestureVerifyActivity.this, "手势密码已失效，请重新登录", Toast.LENGTH_SHORT).show();
					goLogin();
				}
			}
		});
		View.OnClickListener loginListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		};
		mForgetBtn.setOnClickListener(loginListener);
		mOtherBtn.setOnClickListener(loginListener);
	}

	/**
	 * 清除手势，下次启动先进登录页，现在打开登录页
	 */
	private void goLogin() {
		// Removing both keys turns gesture checking off; the "gesturelogin" marker goes both into
		// preferences and into the extras for LoginActivity.
		SharedPreferences.Editor editor = getSharedPreferences("share", Context.MODE_PRIVATE).edit();
		editor.remove("open");
		editor.remove("password");
		editor.putString("gesturelogin", "gesturelogin");
		editor.commit();
		Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("gesturelogin", "gesturelogin");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
