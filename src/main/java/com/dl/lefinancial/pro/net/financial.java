/*
 * Wraps each service endpoint in one method that turns its arguments into name/value pairs and
 * passes them to GetObject or GetArray. GetObject builds a JSON object from the pairs, sends it
 * through le_DlUrl.TransferDataNoDes and parses the reply. GetArray calls GetObject and takes the
 * "data" array out of the reply. No state is kept between calls, so callers can make a fresh
 * instance for each request, as LoginActivity does from a background task.
 */
package com.dl.lefinancial.pro.net;

import java.util.HashMap;
import java.util.Map;

import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinancial.base.url.le_DlUrl;

/**
 * 理财服务的请求：每个方法发一次请求（POST，JSON 请求体），返回解析后的应答，没有应答时返回 null
 */
public class financial {

	/** 登录：success "true"/"false"，message，userId userType mobile zone */
	public JSONObject GetLogin(String mobile, String password) {
		// Returns the parsed reply as is; checking "success" and reading the other fields is left
		// to the caller.
		return GetObject(le_DlUrl.URL_LOGIN, "mobile", mobile, "password", password);
	}

	/** 某类理财产品的一页（type 1 银行理财，4 热销，5 高收益，6 低风险） */
	public JSONArray GetFinancial(String pageNo, String type, String userid) {
		return GetArray(le_DlUrl.URL_FINANCIAL_LIST, "pageNo", pageNo, "type", type, "userid", userid);
	}

	/** 全部理财产品的一页，带推荐标记 homepagefeatured 和起止时间 */
	public JSONArray GetFinancial(String pageNo, String userid) {
		// This overload leaves out the "type" key entirely rather than sending it empty. It still
		// posts to the same list URL.
		return GetArray(le_DlUrl.URL_FINANCIAL_LIST, "pageNo", pageNo, "userid", userid);
	}

	/** 广告条；type 为空时取全部 */
	public JSONArray GetHotFinancial(String type) {
		// The type argument is always sent, even when it is empty.
		return GetArray(le_DlUrl.URL_FINANCIAL_HOT, "type", type);
	}

	/** 秒杀产品 */
	public JSONObject GetProductKill() {
		// With no parameters, the request body is the JSON of an empty map.
		return GetObject(le_DlUrl.URL_FINANCIAL_KILL);
	}

	/** 浦发现金宝收益 */
	public JSONObject GetProductPuFa() {
		return GetObject(le_DlUrl.URL_PUFA_INCOME);
	}

	/**
	 * Fetches one product's detail by proid for the given user and returns the reply without
	 * checking any fields.
	 */
	public JSONObject GetFinancialDetail(String proid, String userid) {
		return GetObject(le_DlUrl.URL_FINANCIAL_DETAIL, "proid", proid, "userid", userid);
	}

	/** 已认证的身份：code "0" 时带 idnumber realname bankcard */
	public JSONObject GetFinancialIsApprove(String mobile) {
		return GetObject(le_DlUrl.URL_IS_APPROVE, "mobile", mobile);
	}

	/** 身份认证：code "0" 通过 */
	public JSONObject GetFinancialApprove(String mobile, String realname, String idnumber, String bankcard) {
		// Each name is paired with the argument that follows it; swapping two arguments would
		// silently send the wrong values under the right keys.
		return GetObject(le_DlUrl.URL_APPROVE, "mobile", mobile, "realname", realname, "idnumber", idnumber,
				"bankcard", bankcard);
	}

	/**
	 * 下单：kind "0" 购买（应答带 tn），"1" 预约（code "10" 成功，"11" 已预约，"12" 信息有误）；
	 * 预约时 idnumber 处是联系手机号
	 */
	public JSONObject GetFinancialSaveBuy(String proid, String proname, String mobile, String amount, String kind,
			String realname, String idnumber, String bankcard, String userid) {
		return GetObject(le_DlUrl.URL_SAVE_BUY, "proid", proid, "proname", proname, "mobile", mobile, "amount", amount,
				"kind", kind, "realname", realname, "idnumber", idnumber, "bankcard", bankcard, "userid", userid);
	}

	/** 购买：code "00" 带 tn，"01" 带 msg */
	public JSONObject GetFinancialSaveBuy1(String proid, String proname, String mobile, String amount, String kind,
			String realname, String idnumber, String relatedmobile, String bankcard, String userid) {
		// Posts to the same URL_SAVE_BUY endpoint as GetFinancialSaveBuy; the only difference is
		// the extra relatedmobile key.
		return GetObject(le_DlUrl.URL_SAVE_BUY, "proid", proid, "proname", proname, "mobile", mobile, "amount", amount,
				"kind", kind, "realname", realname, "idnumber", idnumber, "relatedmobile", relatedmobile,
				"bankcard", bankcard, "userid", userid);
	}

	/** 购买股指产品（buyflag "1" 看涨，"2" 看跌）：code "00" 带 tn，"01" 带 msg */
	public JSONObject GetStockPro(String proid, String proname, String mobile, String checkflag, String buyflag,
			String producttype, String amount, String kind, String realname, String idnumber, String relatedmobile,
			String bankcard, String userid) {
		// Has the same request shape as GetFinancialSaveBuy1, plus checkflag, buyflag and
		// producttype, and sends it to the stock purchase URL.
		return GetObject(le_DlUrl.URL_STOCK_BUY, "proid", proid, "proname", proname, "mobile", mobile,
				"checkflag", checkflag, "buyflag", buyflag, "producttype", producttype, "amount", amount, "kind", kind,
				"realname", realname, "idnumber", idnumber, "relatedmobile", relatedmobile, "bankcard", bankcard,
				"userid", userid);
	}

	/**
	 * Takes the same parameters as GetFinancialDetail but calls a different endpoint.
	 */
	public JSONObject GetFinancialPufaDetail(String proid, String userid) {
		return GetObject(le_DlUrl.URL_FINANCIAL_PUFADETAIL, "proid", proid, "userid", userid);
	}

	/** 订单：每项带 code，只有一项 code "11" 时没有订单 */
	public JSONArray GetFinancialBill(String userid) {
		// The reply's "data" array is returned, so the caller checks each item's code to tell a
		// real order from the no-orders marker.
		return GetArray(le_DlUrl.URL_BILL, "userid", userid);
	}

	/** maxId 之后的消息：code "00" 带 data，"11" 带 msg；maxid 最新的消息号 */
	public JSONObject GetFinancialMyMessage(String userid, String maxId) {
		return GetObject(le_DlUrl.URL_MY_MESSAGE, "userid", userid, "maxId", maxId);
	}

	/** 首页产品开售倒计时：time（毫秒） residueamount proid */
	public JSONObject GetHomePage(String clientType) {
		return GetObject(le_DlUrl.URL_HOMEPAGE, "clientType", clientType);
	}

	/** 首页活动（带 weburl） */
	public JSONArray GetHomePage1(String clientType) {
		return GetArray(le_DlUrl.URL_HOMEPAGE_ACTIVITY, "clientType", clientType);
	}

	/** 首页抽奖活动：showtype weburl */
	public JSONObject GetLotteryDialog(String clientType) {
		return GetObject(le_DlUrl.URL_LOTTERY, "clientType", clientType);
	}

	/** 资讯轮播图 */
	public JSONArray GetImageList() {
		return GetArray(le_DlUrl.URL_NEWS_IMAGES);
	}

	/** 某类资讯的一页 */
	public JSONArray GetNewsList(String pageNo, String type) {
		return GetArray(le_DlUrl.URL_NEWS_LIST, "pageNo", pageNo, "type", type);
	}

	/** 资讯正文：content（HTML） copyfrom */
	public JSONObject GetNewsList1(String id) {
		return GetObject(le_DlUrl.URL_NEWS_DETAIL, "id", id);
	}

	/**
	 * 发请求（参数是名、值交替），应答解析成对象；没有应答或不是 JSON 时返回 null
	 */
	private JSONObject GetObject(String url, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		// The loop steps two at a time and only runs while a full pair remains, so an odd trailing
		// name is dropped. For ("a","1","b"), only a=1 is sent. A repeated name keeps its last
		// value, because HashMap.put overwrites.
		for (int i = 0; i + 1 < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		// The body is the JSON text of the map. Because it is a HashMap, the key order in the body
		// need not follow the argument order.
		String res = le_DlUrl.TransferDataNoDes(url, new JSONObject(map).toString());
		// An empty reply counts as no answer and gives null before any parse is tried.
		if (res.equals("")) {
			return null;
		}
		try {
			// Non-JSON text falls into the catch and also returns null, so callers cannot tell a
			// bad reply from no reply.
			return new JSONObject(res);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 数组应答在 data 里 */
	private JSONArray GetArray(String url, String... params) {
		// A null from GetObject passes straight through as null.
		JSONObject res = GetObject(url, params);
		try {
			// A reply without a "data" array, such as an object that carries only a code, throws
			// JSONException here and gives null.
			return res == null ? null : res.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
