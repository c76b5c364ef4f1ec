/*
 * Holds the server endpoint URLs, all built on one host prefix, and a blocking helper that returns
 * a response body as UTF-8 text. The two public methods differ only in the body: a null params
 * means GET, and any other value means a JSON POST. Nothing is thrown; every failure, including a
 * status other than 200, returns "", which callers cannot tell apart from an empty reply. The call
 * blocks, so Android forbids running it on the main thread.
 */
package com.dl.lefinancial.base.url;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器地址，以及取回应答文本的请求
 */
public class le_DlUrl {

	/** 理财服务 */
	public static final String URL_HOST = "http://finance.example/LeLiCai/";

	/**
	 * Each endpoint is URL_HOST plus a path, so changing the host moves all of them.
	 */
	public static final String URL_LOGIN = URL_HOST + "user/login";
	public static final String URL_FINANCIAL_LIST = URL_HOST + "financial/list";
	public static final String URL_FINANCIAL_HOT = URL_HOST + "financial/hot";
	public static final String URL_FINANCIAL_KILL = URL_HOST + "financial/kill";
	public static final String URL_FINANCIAL_DETAIL = URL_HOST + "financial/detail";
	public static final String URL_FINANCIAL_PUFADETAIL = URL_HOST + "financial/pufaDetail";
	public static final String URL_PUFA_INCOME = URL_HOST + "pufa/income";
	public static final String URL_IS_APPROVE = URL_HOST + "user/isApprove";
	public static final String URL_APPROVE = URL_HOST + "user/approve";
	public static final String URL_SAVE_BUY = URL_HOST + "order/save";
	public static final String URL_BILL = URL_HOST + "order/bill";
	public static final String URL_STOCK_BUY = URL_HOST + "gamble/buy";
	public static final String URL_MY_MESSAGE = URL_HOST + "message/list";
	public static final String URL_HOMEPAGE = URL_HOST + "home/countdown";
	public static final String URL_HOMEPAGE_ACTIVITY = URL_HOST + "home/activity";
	public static final String URL_LOTTERY = URL_HOST + "home/lottery";
	public static final String URL_NEWS_IMAGES = URL_HOST + "news/images";
	public static final String URL_NEWS_LIST = URL_HOST + "news/list";
	public static final String URL_NEWS_DETAIL = URL_HOST + "news/detail";

	/** 民生银行页面（showtype 为 "1" 的广告条，minsheng.WebViewActivity 打开） */
	public static final String MINSHENG_URL = "http://bank.example/minsheng/index.html";

	/**
	 * GET 请求，返回应答文本，失败时返回 ""
	 */
	public static String TransferDataNoDesNoParameter(String url) {
		return Transfer(url, null);
	}

	/**
	 * POST 请求，请求体是 JSON 文本，返回应答文本，失败时返回 ""
	 */
	public static String TransferDataNoDes(String url, String params) {
		return Transfer(url, params);
	}

	/**
	 * 15 seconds to connect and 30 seconds for each read.
	 */
	private static String Transfer(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any non-null params, even an empty string, switch the request to POST with a JSON
			// content type; the body is encoded as UTF-8.
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request; any other status, such as 201 or 404, yields "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two buffer reads is still decoded correctly.
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Disconnect runs on success and failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
