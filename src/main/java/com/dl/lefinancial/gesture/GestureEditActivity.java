/*
 * Lets the user set a gesture password by drawing it twice on a GestureLockView. The completion
 * listener is a small state machine on mFirstPattern. A too-short pattern is rejected with no
 * state change, the first valid pattern is kept, and a matching second pattern is saved and closes
 * the screen. A mismatch resets everything to the start.
 */
package com.dl.lefinancial.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.lefinancial.gesture.widget.GestureLockView;
import com.dl.lefinancial.ui.BaseActivity;
import com.dl.lefinancial.ui.R;

/**
 * 设置手势密码：画两次，至少连 4 个点，两次一样才保存到 "share" 的 open、password
 */
public class GestureEditActivity extends BaseActivity {
	private TextView mTipTv;
	private GestureLockView mLockView;
	/** 第一次画的手势，还没画时为 null */
	private String mFirstPattern = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_gesture_edit);
		setBack();
		setTitle("设置手势密码");
		mTipTv = (TextView) findViewById(R.id.txt_gesture_tip);
		mLockView = (GestureLockView) findViewById(R.id.gesture_lock_edit);
		mLockView.setOnCompleteListener(new GestureLockView.OnCompleteListener() {
			@Override
			public void onComplete(String pattern) {
				// Each dot adds one digit to the pattern, so the length is the dot count; "0124"
				// is 4 dots.
				if (pattern.length() < 4) {
					mTipTv.setText("至少连接4个点，请重新绘制");
					mLockView.setError();
				} else if (mFirstPattern == null) {
					mFirstPattern = pattern;
					mTipTv.setText("请再次绘制手势密码");
					mLockView.clear();
				} else if (mFirstPattern.equals(pattern)) {
					// Stored as plain strings; GestureVerifyActivity reads the same "share" file
					// and "password" key.
					SharedPreferences.Editor editor = getSharedPreferences("share", Context.MODE_PRIVATE).edit();
					editor.putString("open", "true");
					editor.putString("password", pattern);
					editor.commit();
					Toast.makeText(GestureEditActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// After a mismatch, both drawings must be done again.
					mFirstPattern = null;
					mTipTv.setText("与上次绘制不一致，请重新设置");
					mLockView.setError();
				}
			}
		});
	}
}
