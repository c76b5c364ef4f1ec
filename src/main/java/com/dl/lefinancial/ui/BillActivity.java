/*
 * Lists the signed-in user's purchase orders. onCreate stores the entry point in
 * Config.whichActivity, reads the user id from shared preferences and starts NetTask, which
 * fetches the order array in the background behind a loading dialog. When the first element's code
 * is 11 only a toast is shown. Otherwise InitData turns each readable element into a map in
 * t_billList and the list is bound to billAdapter, which draws one row per map. The fetched array,
 * the row list and the adapter are fields shared by the task, the builders and the adapter.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.pro.net.financial;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单列表
 */
public class BillActivity extends BaseActivity {
	/**
	 * Static, so every instance of this screen shares it. It is set true when a fetch ends with no
	 * network or with a list; the code 11 case leaves it unchanged.
	 */
	public static boolean isRefresh=false;
	private boolean load = false;
	private ProgressDialog proDialog = null;
	billAdapter billAdapter;
	/**
	 * t_billList holds one display map per order. code holds only each element's code field and is
	 * used to tell an empty account from a real list.
	 */
	private ArrayList<HashMap<String, Object>> t_billList,code;
	private JSONArray BillListJson;
	private ListView listBill;
	private Context mContext;
	private Handler mHandler;
	private String totalPage;
	private String userId, which;
	private int pageNo = 1;// 全局pageNo
	private MessageLoadDialog mMessageLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_bill);
		mContext = this;
		// An extra of "mainpage" stores 1; any other value stores 2.
		which = getIntent().getStringExtra("which");
		if (which.equals("mainpage")) {
			Config.whichActivity = 1;
		} else {
			Config.whichActivity = 2;
		}
		setBack();
		setTitle("我的订单");
		isConnect();
		userId = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME,
				MODE_PRIVATE).getString("userId", "");
		mMessageLoadDialog = new MessageLoadDialog(mContext);
		mMessageLoadDialog.setCanceledOnTouchOutside(true);
		// onPostExecute runs on the main thread after onCreate returns, so listBill and
		// billAdapter below are assigned before the task's result uses them.
		new NetTask().execute("1");
		mHandler = new Handler();
		listBill = (ListView) findViewById(R.id.list_bill);
		billAdapter = new billAdapter();
	}

	public class NetTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMessageLoadDialog.show();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... params) {
			financial aoNet = new financial();
			BillListJson = aoNet.GetFinancialBill(userId);
			// A null array counts as a failed request and becomes the marker string checked in
			// onPostExecute.
			if (BillListJson == null) {
				return "nonet";
			} else {
				return BillListJson.toString();
			}
		}

		@Override
		protected void onPostExecute(String res) {
			Log.d("res", res);
			// With no network the dialog closes and the list stays unbound; no message is shown.
			if (res.equals("nonet")) {
				isRefresh=true;
				mMessageLoadDialog.dismiss();
			} else {
				// Only the first code is checked, and code 11 means the account has no purchases.
				// Elements without a code are dropped by InitDataCode, so the first element that
				// has one decides.
				code = InitDataCode();
				if (code.get(0).get("code").toString().equals("11")) {
					Toast.makeText(BillActivity.this, "暂无购买记录", Toast.LENGTH_SHORT).show();
					mMessageLoadDialog.dismiss();
				} else {
					// Every row carries the same page count, so it is read from row 0.
					t_billList = InitData();
					isRefresh=true;
					totalPage = t_billList.get(0).get("totalPages").toString();
					// The adapter is bound only after t_billList is filled, so getCount never runs
					// on an unset list.
					listBill.setAdapter(billAdapter);
					mMessageLoadDialog.dismiss();
				}
			}
			super.onPostExecute(res);
		}
	}

	class billAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return t_billList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row, picks its look from the dealstatus text, then fills the fields every
		 * row has.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.le_bill_line, parent, false);
			TextView textdealstatus = (TextView) layout
					.findViewById(R.id.text_dealstatus);
			TextView textprobankid = (TextView) layout
					.findViewById(R.id.text_bankid);
			TextView textproname = (TextView) layout
					.findViewById(R.id.text_proname);
			TextView textamount = (TextView) layout
					.findViewById(R.id.text_amount);
			TextView textcreatedate = (TextView) layout
					.findViewById(R.id.text_createdate);
			TextView textexpectreturn = (TextView) layout
					.findViewById(R.id.text_expectreturn);
			TextView textstoptime = (TextView) layout
					.findViewById(R.id.text_stoptime);

			RelativeLayout layoutstatus = (RelativeLayout) layout
					.findViewById(R.id.layout_status);
			LinearLayout layoutmysubsidy = (LinearLayout) layout
					.findViewById(R.id.layout_mysubsidy);
			TextView textmysubsidy = (TextView) layout
					.findViewById(R.id.text_mysubsidy);
			
			LinearLayout layout_text = (LinearLayout) layout.findViewById(R.id.layout_text);//所有详情的布局
			
			LinearLayout layout_realincome = (LinearLayout) layout.findViewById(R.id.layout_realincome);//实际赎回的及利息
			TextView text_realIncome = (TextView) layout.findViewById(R.id.text_realincome);
			// Unpaid orders get the #c2c2c2 background and show the detail block; the real-income
			// block keeps its layout default here.
			if (t_billList.get(position).get("dealstatus").toString()
					.equals("未支付")) {
				textdealstatus.setText(t_billList.get(position)
						.get("dealstatus").toString());
				layoutstatus.setBackgroundColor(Color.parseColor("#c2c2c2"));
				layout_text.setVisibility(View.VISIBLE);
			}else if(t_billList.get(position).get("dealstatus").toString()
					.equals("已赎回")){
				layout_realincome.setVisibility(View.VISIBLE);
				text_realIncome.setText(t_billList.get(position)
						.get("totalincome").toString()+"元");
				textdealstatus.setText(t_billList.get(position)
						.get("dealstatus").toString());
				layoutstatus.setBackgroundColor(Color.parseColor("#f77505"));
				layout_text.setVisibility(View.GONE);
			} else {
				layout_realincome.setVisibility(View.GONE);
				textdealstatus.setText(t_billList.get(position)
						.get("dealstatus").toString());
				layoutstatus.setBackgroundColor(Color.parseColor("#f77505"));
				layout_text.setVisibility(View.GONE);
			}

			textprobankid.setText(t_billList.get(position).get("snid")
					.toString());

			textproname.setText(t_billList.get(position).get("proname")
					.toString());

			// An empty mysubsidy string hides the whole subsidy row instead of showing a blank
			// value.
			if (t_billList.get(position).get("mysubsidy").toString()
					.equals("")) {
				layoutmysubsidy.setVisibility(View.GONE);
			} else {
				layoutmysubsidy.setVisibility(View.VISIBLE);
				textmysubsidy.setText(t_billList.get(position)
						.get("mysubsidy").toString());
			}

			// InitData stored amount as the text of an integer, so 1000 shows as "1000元".
			textamount.setText(t_billList.get(position).get("amount")
					.toString()+"元");

			textcreatedate.setText(t_billList.get(position).get("createdate")
					.toString());

			textexpectreturn.setText(t_billList.get(position)
					.get("expectreturn").toString());

			textstoptime.setText(t_billList.get(position).get("stoptime")
					.toString());
			return layout;
		}
	}

	/**
	 * 
	 * @Title: InitData
	 * @Description: 构造订单列表
	 * @return ArrayList<HashMap<String,Object>>
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private ArrayList<HashMap<String, Object>> InitData() {
		ArrayList<HashMap<String, Object>> dlist = null;
		if (BillListJson == null) {
			dlist = null;
		} else {
			dlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < BillListJson.length(); i++) {
				JSONObject tMovieInfo = new JSONObject();
				try {
					// Each element must be an object with every key read below. If any getter
					// throws, the exception is printed and the element is left out, so there can
					// be fewer rows than elements.
					tMovieInfo = (JSONObject) BillListJson.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("snid", tMovieInfo.getString("snid"));
					map.put("dealstatus", tMovieInfo.getString("dealstatus"));
					map.put("mysubsidy", tMovieInfo.getString("mysubsidy"));
					// Html.fromHtml turns markup into styled text. getView later calls toString on
					// it, which keeps only the text.
					map.put("proname", Html.fromHtml(tMovieInfo.getString("proname")));
					map.put("amount", String.valueOf(tMovieInfo.getInt("amount")));
					map.put("createdate", tMovieInfo.getString("createdate"));
					map.put("expectreturn", tMovieInfo.getString("expectreturn"));
					map.put("totalincome", tMovieInfo.getString("totalincome"));
					map.put("valuetime", tMovieInfo.getString("valuetime"));
					map.put("stoptime", tMovieInfo.getString("stoptime"));
					map.put("dealstatus", tMovieInfo.getString("dealstatus"));
					// totalPages is copied into every row, and onPostExecute reads it from row 0.
					map.put("totalPages", tMovieInfo.getString("totalPages"));
					dlist.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dlist;
	}
	/**
	 * Builds a list holding only each element's code. A null array gives null and elements that
	 * fail to parse are skipped, as in InitData.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private ArrayList<HashMap<String, Object>> InitDataCode() {
		ArrayList<HashMap<String, Object>> dlist = null;
		if (BillListJson == null) {
			dlist = null;
		} else {
			dlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < BillListJson.length(); i++) {
				JSONObject tMovieInfo = new JSONObject();
				try {
					tMovieInfo = (JSONObject) BillListJson.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("code", tMovieInfo.getString("code"));
					dlist.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dlist;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to Umeng analytics; onPause reports its end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
