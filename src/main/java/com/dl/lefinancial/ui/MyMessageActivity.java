/*
 * Shows the user's messages by combining a local database with new messages fetched from a server.
 * onCreate loads the stored rows and picks the maxId to request from, then NetTask fetches
 * messages newer than it. Unless the reply code is "11", each new item becomes a row in
 * myMessageList and is also inserted into the database, after which the stored rows are reloaded
 * into myMessageList1. MyMessageAdapter then shows the new rows in dark text and the stored rows
 * in light grey. The fields code, maxId and the two lists carry state between these steps, so the
 * adapter is only built after the reply has set code.
 */
package com.dl.lefinancial.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.DBHelper.DBHelper;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.User;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.pro.net.financial;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageActivity extends BaseActivity {
	/**
	 * Set true in onPostExecute as soon as any reply arrives, before its contents are checked.
	 */
	public static boolean isrefresh = false;
	private ProgressDialog proDialog;
	private Context mContext;
	DBHelper helper;
	SQLiteDatabase mDb;
	private ListView mylist_mymessage;
	/**
	 * Rows built from the latest server reply; content and createdate are held as Spanned values
	 * from Html.fromHtml.
	 */
	private ArrayList<HashMap<String, Object>> myMessageList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows read back from the local database by getAllUser; each load replaces the whole list.
	 */
	private ArrayList<HashMap<String, Object>> myMessageList1 = new ArrayList<HashMap<String, Object>>();
	private MyMessageAdapter myMessageAdapter;
	private JSONArray MyMessagelistJsonArray;
	private JSONObject MyMessageListJson;
	private MessageLoadDialog mMessageLoadDialog;	
	/**
	 * Position sent to the server. "0" asks from the start; after a reply it takes the reply's
	 * maxid and is stored with every inserted row.
	 */
	private String maxId;
	/**
	 * Status from the reply. "11" selects the stored-only path, and "00" makes getView split rows
	 * between the two lists.
	 */
	private String code;
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial_mymessage);
		mContext = this;
		// Only a toast is shown when offline; the database load and NetTask still run.
		if(!Config.isConnect(this))
        {
         	Toast.makeText(this, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
        }
		init();
		setBack();
		setTitle("我的消息");

		helper = new DBHelper(this);
		// The database must be open before getAllUser reads the stored rows.
		helper.openDatabase();
		myMessageList1 = helper.getAllUser();
		SharedPreferences sharedPreferences = getSharedPreferences(
                UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "");
		if(Config.isChange==true){
			maxId = "0";
			helper.delete();
		}else if(myMessageList1.size() == 0){
			maxId = "0";
		}else{
			myMessageList1.get(0).get("maxId").toString();
			// Uses the maxId of the last stored row, so if the last of three rows holds "42", the
			// request sends "42".
			maxId = myMessageList1.get(myMessageList1.size()-1).get(
					"maxId").toString();
		}
		
		mMessageLoadDialog = new MessageLoadDialog(mContext);
		mMessageLoadDialog.setCanceledOnTouchOutside(true);
		// The "1" argument is not read by doInBackground, which uses the userId and maxId fields
		// instead.
		new NetTask().execute("1");	
		Config.isChange =false;
	}

	/**
	 * Returns null when no reply object is held. Otherwise each element of the data array is added
	 * to myMessageList and also saved as a User row, both tagged with the maxId that onPostExecute
	 * has just set from the reply.
	 */
	private ArrayList<HashMap<String, Object>> initData()
			throws JSONException {
		if (this.MyMessageListJson != null) {
			for (int i = 0; i < this.MyMessagelistJsonArray.length(); i++) {
				JSONObject jPaidLists = new JSONObject();
				HashMap<String, Object> item = new HashMap<String, Object>();
				jPaidLists = (JSONObject) this.MyMessagelistJsonArray.get(i);
				item.put("content", Html.fromHtml(jPaidLists.get("content").toString()));
				item.put("createdate", Html.fromHtml(jPaidLists.get("createdate").toString()));
				item.put("maxId", maxId);
				
				User user = new User();
				user.content = jPaidLists.get("content").toString();
				user.createdate = jPaidLists.get("createdate").toString();
				user.maxId = maxId;
				helper.insert(user);
				myMessageList.add(item);
			}
			return myMessageList;
		}
		return null;
	}

	private void init() {
		mylist_mymessage = (ListView) super.findViewById(R.id.list_mymessage);
	}

	class MyMessageAdapter extends BaseAdapter {

		public MyMessageAdapter() {
		}

		@Override
		public int getCount() {
			// The row count comes only from the stored rows; getView decides which list each
			// position draws from.
			return myMessageList1.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row view is inflated on every call; convertView is not reused.
			LinearLayout line = (LinearLayout) getLayoutInflater().inflate(
					R.layout.le_mymessage_line, parent, false);
			TextView mytext_content = (TextView) line
					.findViewById(R.id.text_content);
			TextView mytext_time = (TextView) line
					.findViewById(R.id.text_time);
			// Only reached after onPostExecute has set code, because the adapter is attached
			// there.
			if(code.equals("00") ){
				if(position < myMessageList.size()){
					mytext_content.setText(Html.fromHtml("<font color='#434343'>"+ myMessageList.get(position).get("content").toString() + "</font>"));
					mytext_time.setText(Html.fromHtml("<font color='#434343'>"+ myMessageList.get(position).get("createdate").toString() + "</font>"));
				}else{
					// Stored rows are offset by the number of fresh rows: with 2 fresh rows,
					// position 5 shows stored row 3.
					mytext_content.setText(Html.fromHtml("<font color='#c2c2c2'>"+ myMessageList1.get(position - myMessageList.size()).get("content").toString() + "</font>"));
					mytext_time.setText(Html.fromHtml("<font color='#c2c2c2'>"+ myMessageList1.get(position - myMessageList.size()).get("createdate").toString() + "</font>"));
				}
				
			}else{
				// For any code other than "00", every position shows a stored row in grey.
				mytext_content.setText(Html.fromHtml("<font color='#c2c2c2'>"+ myMessageList1.get(position).get("content").toString() + "</font>"));
				mytext_time.setText(Html.fromHtml("<font color='#c2c2c2'>"+ myMessageList1.get(position).get("createdate").toString() + "</font>"));
			}
			return line;
		}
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
			financial aoNet  = new financial();
			// A blocking network call made on the background thread; a null result is passed on as
			// the marker "nonet".
			MyMessageListJson = aoNet.GetFinancialMyMessage(userId, maxId);
			if (MyMessageListJson == null)
				return "nonet";
			else
				return MyMessageListJson.toString();
		}

		protected void onPostExecute(String res) {
			Log.d("res", res);
			// When there is no reply, only the dialog is dismissed and no adapter is set, so the
			// list stays empty.
			if (res.equals("nonet")) {
				mMessageLoadDialog.dismiss();
			} else {
				try {
					isrefresh = true;
					code = MyMessageListJson.getString("code");
					// maxId is updated before initData runs, so new rows are saved with the
					// server's maxid.
					maxId = String.valueOf(MyMessageListJson.getInt("maxid"));
					// Code "11" shows the server's msg text and lists only the stored rows,
					// without reading data.
					if (code.equals("11")) {
						mMessageLoadDialog.dismiss();
						Toast.makeText(MyMessageActivity.this, MyMessageListJson.getString("msg"), 1000).show();
						helper.openDatabase();
						myMessageList1 = helper.getAllUser();
						myMessageAdapter = new MyMessageAdapter();
						mylist_mymessage.setAdapter(myMessageAdapter);
					}else{
						MyMessagelistJsonArray = MyMessageListJson
								.getJSONArray("data");
						// initData both fills myMessageList and inserts into the database, so the
						// reload after it sees the new rows.
						initData();
						helper.openDatabase();
						myMessageList1 = helper.getAllUser();
						mMessageLoadDialog.dismiss();
						myMessageAdapter = new MyMessageAdapter();
						mylist_mymessage.setAdapter(myMessageAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mMessageLoadDialog.dismiss();
				}
			}
			super.onPostExecute(res);
		}
	}
}
