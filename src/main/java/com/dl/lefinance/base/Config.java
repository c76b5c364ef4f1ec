/*
 * Holds app-wide mutable state in static fields that activities read and write directly, plus a
 * connectivity check.
 */
package com.dl.lefinance.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ViewFlipper;

import com.dl.base.json.JSONArray;

/**
 * 全局状态
 */
public class Config {
	/** 要恢复的主页签：0 推荐，1 理财，2 用户中心 */
	public static int whichActivity = 0;
	/** 推荐页的翻页控件（RecomendActivity 设置，WXEntryActivity1 滑动） */
	public static ViewFlipper mViewFlipper01;
	/** 再次启动页翻看的广告 */
	public static JSONArray data = new JSONArray();
	/** 等待安装支付插件的支付 */
	public static Activity upmpPlugActivity;
	/**
	 * Kept alongside upmpPlugActivity for the payment that is waiting on the plugin install.
	 */
	public static String upmpTn;
	public static String upmpPlugMode;
	/** 登录用户变了，我的消息清空缓存 */
	public static boolean isChange = false;

	/**
	 * 是否连着网络
	 */
	public static boolean isConnect(Context context) {
		// Returns false when the service is unavailable, when there is no active network, or when
		// that network is not connected; getActiveNetworkInfo needs the network-state permission.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
