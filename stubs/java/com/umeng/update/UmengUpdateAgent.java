// Stand-in for the Umeng update SDK (UmengUpdateAgent). The update service can't be had, so this
// really checks against the stand-in server: GET http://update.example/update/newest?package=<name>
// answers {"versionCode":..,"versionName":"..","updateLog":".."}, compared with the installed
// versionCode. The settings are static and stay set, and are read when the answer arrives.
package com.umeng.update;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final String NEWEST_URL = "http://update.example/update/newest?package=";

	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks for a newer version off the main thread; the result comes on the main thread. */
	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (sUpdateOnlyWifi && !onWifi(context)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					deliver(context, 2, null);
				}
			});
			return;
		}
		final String packageName = context.getPackageName();
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			installed = 0;
		}
		final int installedCode = installed;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(get(NEWEST_URL + URLEncoder.encode(packageName, "UTF-8")));
					response = new UpdateResponse();
					response.versionCode = json.getInt("versionCode");
					response.versionName = json.optString("versionName");
					response.updateLog = json.optString("updateLog");
					status = response.versionCode > installedCode ? 0 : 1;
				} catch (Exception e) {
					status = 3;
				}
				final int result = status;
				final UpdateResponse newest = status == 0 ? response : null;
				main.post(new Runnable() {
					@Override
					public void run() {
						deliver(context, result, newest);
					}
				});
			}
		}, "umeng-update").start();
	}

	/** Shows the new version's name and text; both buttons only close the dialog (no download). */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.versionName)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", null)
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static void deliver(Context context, int status, UpdateResponse response) {
		if (sListener != null) {
			sListener.onUpdateReturned(status, response);
		}
		if (status == 0 && sUpdateAutoPopup) {
			showUpdateDialog(context, response);
		}
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line).append('\n');
			}
			in.close();
			return text.toString();
		} finally {
			conn.disconnect();
		}
	}
}
