/*
 * Checks whether a package is installed and opens the market listing of one fixed package, showing
 * a toast when no app can handle the market link.
 */
package com.dl.lefinancial.banner.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * 浦发现金宝客户端：是否已安装，去应用市场安装
 */
public class InstallPlugin {
	private static final String PUFA_PACKAGE = "com.hr.pufafinancial";

	/**
	 * 手机上是否装了这个包
	 */
	public static boolean isInstalled(String packageName, Context context) {
		// getPackageInfo throws NameNotFoundException for an absent package, so that exception is
		// the not-installed answer.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开应用市场安装现金宝
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PUFA_PACKAGE));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未找到应用市场，无法安装", Toast.LENGTH_SHORT).show();
		}
	}
}
