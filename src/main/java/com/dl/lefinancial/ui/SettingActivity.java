/*
 * Settings page with three controls handled by one click listener: the gesture-password checkbox,
 * a change-gesture button and logout. The gesture state lives in the "share" preferences under
 * "open" and "password"; the user session lives in the UserConf preferences. onResume recomputes
 * the checkbox from the stored gesture keys each time the page shows. So coming back from the edit
 * page without saving leaves the checkbox unchecked.
 */
package com.dl.lefinancial.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.gesture.GestureEditActivity;

/**
 * 设置：手势密码开关、修改手势密码、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox checkgesture;
	private Button btnchangegesture, btnlogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_setting);
		setBack();
		setTitle("设置");
		checkgesture = (CheckBox) findViewById(R.id.check_gesture);
		btnchangegesture = (Button) findViewById(R.id.btn_change_gesture);
		btnlogout = (Button) findViewById(R.id.btn_logout);
		checkgesture.setOnClickListener(this);
		btnchangegesture.setOnClickListener(this);
		btnlogout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开关跟着实际保存的手势走（设置页面可能没画完就返回）
		SharedPreferences p = getSharedPreferences("share", MODE_PRIVATE);
		// Checked only when both keys hold non-empty values. For example, "open" set but
		// "password" missing shows as unchecked.
		checkgesture.setChecked(!p.getString("open", "").equals("") && !p.getString("password", "").equals(""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_gesture:
			// By the time the click arrives, isChecked already shows the new state, so checked
			// means the user just turned the switch on. The edit page opens, and onResume later
			// shows whether a gesture was actually saved.
			if (checkgesture.isChecked()) {
				startActivity(new Intent(SettingActivity.this, GestureEditActivity.class));
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
				editor.remove("open");
				editor.remove("password");
				editor.commit();
				Toast.makeText(SettingActivity.this, "手势密码已关闭", 1000).show();
			}
			break;
		case R.id.btn_change_gesture:
			startActivity(new Intent(SettingActivity.this, GestureEditActivity.class));
			break;
		case R.id.btn_logout:
			// Logout removes only the session keys listed here; any other entries in the same
			// preferences stay. The gesture keys in "share" are kept.
			SharedPreferences.Editor editor = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
			editor.remove("userId");
			editor.remove("mobile");
			editor.remove("password");
			editor.remove("userType");
			editor.remove("realname");
			editor.remove("idnumber");
			editor.commit();
			// Set here as LoginActivity does when the signed-in user id changes.
			Config.isChange = true;
			Toast.makeText(SettingActivity.this, "已退出登录", 1000).show();
			finish();
			break;
		}
	}
}
