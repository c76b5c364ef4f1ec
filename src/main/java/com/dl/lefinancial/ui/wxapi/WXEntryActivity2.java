/*
 * Shows a pageable, pull-to-refresh list of financial products fetched for the stored user id,
 * with a per-second countdown on rows whose homepagefeatured is "2". onCreate binds the views and
 * runs a NetTask for page 1. The task fetches into FinancialListJson off the main thread, then
 * onPostExecute turns it into row maps through InitData, replaces or appends t_financialList and
 * starts the countdown messages on handler. FinancialAdapter draws each row from t_financialList
 * and recomputes the remaining time on every draw, while handler redraws once a second as long as
 * a timed row has time left. pageNo is shared: onRefresh resets it to 1 and onLoadMore raises it,
 * both before the fetch reads it.
 */
package com.dl.lefinancial.ui.wxapi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.dialog.MessageLoadDialog;
import com.dl.lefinancial.list.XListView;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class WXEntryActivity2 extends Activity implements XListView.IXListViewListener{
	/**
	 * Read both by the background fetch and by onPostExecute, which uses it to choose between
	 * replacing and appending, so it must be set before a NetTask is executed.
	 */
	private int pageNo = 1;   // 本用户记录的页码
	private LinearLayout layout_killtime;
	private TextView text_kill;
	/**
	 * Remaining milliseconds, written by the click listener and by getView, so it holds the value
	 * for whichever timed row was handled last.
	 */
	public long myTime;
	public long nowMyTime;
	private int type = 4;

	/**
	 * Set to true after every completed fetch, whether it failed or succeeded; being static, it is
	 * visible outside this instance.
	 */
	public static boolean isrefresh = false;
	/**
	 * The last fetched page, or null when the fetch failed; onLoadMore checks it before asking for
	 * the next page.
	 */
	private JSONArray FinancialListJson;
	/**
	 * One map per product, keyed as InitData fills it; the index here is the adapter position.
	 */
	private ArrayList<HashMap<String, Object>> t_financialList = new ArrayList<HashMap<String, Object>>();	
	
	private XListView listfinancial;
	private TextView text_minute;
	private TextView text_second; 
	private TextView text_reccomend;  
	private ImageView imageback;
	FinancialAdapter adapter;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_activity_financial);
		
		mContext = this;
		
		// Without a connection nothing else is set up: no adapter, handler, listeners or fetch, so
		// the screen stays empty.
		if (!Config.isConnect(WXEntryActivity2.this)) {
			Toast.makeText(WXEntryActivity2.this, "网络连接失败，请确认网络连接",
					1000).show();
			
		}else {
			Config.whichActivity=1;
		 init();
		 // An empty string when no userId was saved; it is passed to the fetch unchanged.
		 userid = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE).getString("userId","");
		 adapter = new FinancialAdapter();  
		 mHandler = new Handler();
		 // Each NetTask shows this dialog before it runs and dismisses it afterwards, so it must
		 // exist before the first execute.
		 mMessageLoadDialog = new MessageLoadDialog(mContext);
		 mMessageLoadDialog.setCanceledOnTouchOutside(true);
		 // The argument "1" is not read by doInBackground; the page number comes from pageNo.
		 new NetTask().execute("1");
		 listfinancial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener treats position 1 as the first row and subtracts one before
					// indexing t_financialList.
					if(t_financialList.get(position-1).get("homepagefeatured").toString().equals("2")) {
						// The row's own times decide: a sale that has started and has a second or
						// more left is running.
						myTime = (Long) t_financialList.get(position-1).get("endtime") - new Date().getTime();
						if ((Long) t_financialList.get(position-1).get("starttime") < new Date().getTime() && myTime >= 1000) {
						// A running sale sends start="start" together with the remaining time; a
						// timed row that has not started or has under a second left sends
						// stop="stop" and no time; any other row sends both flags empty.
						start = "start";
						stop = "";
						Bundle bundle = new Bundle();
						bundle.putString("proid", t_financialList.get(position-1).get("proid").toString());
						bundle.putString("start", start);
						bundle.putString("stop", stop);
						bundle.putLong("time", myTime);
						Intent intent = new Intent(WXEntryActivity2.this, FinancialDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						}else {
							start = "";
							stop = "stop";
							Bundle bundle = new Bundle();
							bundle.putString("proid", t_financialList.get(position-1).get("proid").toString());
							bundle.putString("start", start);
							bundle.putString("stop", stop);
							Intent intent = new Intent(WXEntryActivity2.this, FinancialDetailActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else {
						start = "";
						stop = "";
						Bundle bundle = new Bundle();
						bundle.putString("proid", t_financialList.get(position-1).get("proid").toString());
						bundle.putString("start", start);
						bundle.putString("stop", stop);
						Intent intent = new Intent(WXEntryActivity2.this, FinancialDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		 
		 imageback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			finish();	
			}
		});
		}
	
	}
	/**
	 * Enables both pull-to-refresh and load-more with this activity as the listener; it must run
	 * before onCreate touches listfinancial or imageback.
	 */
	private void init()
	{
		text_reccomend = (TextView) super.findViewById(R.id.recommend);
		listfinancial = (XListView) findViewById(R.id.list_financial);
		listfinancial.setPullLoadEnable(true);
		listfinancial.setPullRefreshEnable(true);
		listfinancial.setXListViewListener(this);
		imageback =(ImageView) super.findViewById(R.id.image_back);
	}
	 private String userid = "";
	 private MessageLoadDialog mMessageLoadDialog;
	 private Context mContext;
	 private Handler mHandler;
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Runs on the main thread 2000 ms later. The rows are cleared and the adapter notified
		// first, so no stale rows are drawn, and pageNo goes back to 1, so onPostExecute replaces
		// the list instead of appending.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				t_financialList.clear();
				adapter.notifyDataSetChanged();
				mMessageLoadDialog.show();
				pageNo=1;

				new NetTask().execute("1");
				// The refresh header is stopped right after the task starts, before its data
				// arrives; the loading dialog covers the wait.
				listfinancial.stopRefresh();
				listfinancial.stopLoadMore();
				// The last refresh time is shown as hour and minute, for example 14:05.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Date d1 = new Date(System.currentTimeMillis());
				String t1 = format.format(d1);
				listfinancial.setRefreshTime(t1);
			}
		}, 2000);
		
	}
	 private Handler handler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	            // Message 1 drives the countdown. Each tick redraws every row, and getView
	            // recomputes the time left from the row's own end time. A new tick is scheduled
	            // only while some row still needs counting. onPostExecute sends the first message
	            // after every successful load.
	            switch (msg.what)
	            {
	                case 1:
	                    boolean isNeedCountTime = false;
	                	for (int i = 0; i < t_financialList.size(); i++) {
	                	
	                    // Ticks continue while a timed row has more than one second left.
	                    if ("2".equals(t_financialList.get(i).get("homepagefeatured")) && (Long) t_financialList.get(i).get("endtime") - new Date().getTime() > 1000)
	                    {
	                        isNeedCountTime = true;
	                        // Assigned once per row, so after the loop it reflects the last row
	                        // checked.
	                        nowMyTime = myTime - 1000;
	                    }
	                    else
	                    {
	                        nowMyTime = 0;
	                    }
	                	}
	                    adapter.notifyDataSetChanged();
	                    if (isNeedCountTime)
	                    {
	                        //发送秒消息必须使用sendEmptyMessageDelayed方法才能延时
	                    	handler.sendEmptyMessageDelayed(1, 1000);  
	                    }          
	                    break;

	                default:
	                    break;
	            }
	        };
	    };
	    long minute;
	    long second;
	private String start= "";
	private String stop = "";
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {

				// After a failed fetch FinancialListJson is null, so pageNo is not advanced and no
				// request is made; the footer is still stopped below.
				if (FinancialListJson !=null){
					pageNo++;
					listfinancial.stopLoadMore();
					new NetTask().execute("1");
					
				}
				listfinancial.stopLoadMore();
			}
		}, 2000);
		
	}
	
	
	/**
	 * getItem returns the position rather than the row map. getView inflates a new row on every
	 * call without using convertView, and assigns the activity fields text_kill, layout_killtime,
	 * text_minute and text_second, which therefore point at the most recently drawn row.
	 */
	class FinancialAdapter extends BaseAdapter{  
		  
        @Override  
        public int getCount() {  
            return t_financialList.size();  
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			  LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.le_financial_list_line1, parent, false);
			  TextView tannualrevenue = (TextView)layout.findViewById(R.id.txt_annualrevenue);
			  TextView tpurchaseamount =  (TextView)layout.findViewById(R.id.txt_purchaseamount);
			  TextView tdate =  (TextView)layout.findViewById(R.id.txt_date);
			  TextView tname =  (TextView)layout.findViewById(R.id.text_financialname);
		        RelativeLayout rela_title = (RelativeLayout) layout.findViewById(R.id.rela_title);
                ImageView imagekill = (ImageView) layout.findViewById(R.id.image_kill);
                ImageView imagezhuanxiang = (ImageView) layout.findViewById(R.id.image_zhuanxiang);
                TextView text_zhuanxiang = (TextView) layout.findViewById(R.id.text_zhuanxiang);
                text_kill = (TextView) layout.findViewById(R.id.text_kill);
                layout_killtime = (LinearLayout) layout.findViewById(R.id.layout_killtime);
                TextView presixtime = (TextView) layout.findViewById(R.id.text_presixtime);
                text_minute = (TextView) layout.findViewById(R.id.text_minute);
                text_second = (TextView) layout.findViewById(R.id.text_second);
               
              
           // "0" hides the title strip, "1" shows the zhuanxiang image and text, and "2" shows the
           // kill image followed by either the countdown or text_kill; any other value leaves the
           // layout's defaults.
           if (t_financialList.get(position).get("homepagefeatured").toString().equals("0")) {
                        rela_title.setVisibility(View.GONE);
       				}else if (t_financialList.get(position).get("homepagefeatured").toString().equals("1")) {
       					rela_title.setVisibility(View.VISIBLE);
       					imagezhuanxiang.setVisibility(View.VISIBLE);
       					imagekill.setVisibility(View.GONE);
       					text_zhuanxiang.setVisibility(View.VISIBLE);
       					text_kill.setVisibility(View.GONE);
       					layout_killtime.setVisibility(View.GONE);
       					
       				}else if (t_financialList.get(position).get("homepagefeatured").toString().equals("2")) {
       					rela_title.setVisibility(View.VISIBLE);
       					imagezhuanxiang.setVisibility(View.GONE);
       					imagekill.setVisibility(View.VISIBLE);
       					text_zhuanxiang.setVisibility(View.GONE);
       					long nowtime = new Date().getTime();
       					long endtime = (Long) t_financialList.get(position).get("endtime");
       					long starttime = (Long) t_financialList.get(position).get("starttime");
       					// The countdown appears only when now lies strictly between start and end.
       					// For example, start 10:00, end 10:30 and now 10:10 shows 20 minutes 0
       					// seconds; outside that window text_kill is shown instead.
       					if (starttime-nowtime<0&&endtime-nowtime>0) {   
       						if (starttime-nowtime<0&&endtime-nowtime>0) {  
       							text_kill.setVisibility(View.GONE);
       							layout_killtime.setVisibility(View.VISIBLE);
		                    	myTime=endtime -nowtime;
		                    	
		                    	
		                    	// The hours are dropped, leaving only minutes and seconds. For
		                    	// example, myTime 3,725,000 ms (1 h 2 min 5 s) leaves 125,000
		                    	// ms within the hour, which gives minute 2 and second 5.
		                    	minute = myTime % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000) ;
		                    	second = myTime % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000 ;
		                    	text_minute.setText(String.valueOf(minute));
		                    	text_second.setText(String.valueOf(second));
		                    	
		                    	// With under a second left, text_kill replaces the countdown, so
		                    	// the row never shows 0 and 0.
		                    	if (myTime<1000) {
									layout_killtime.setVisibility(View.GONE);
									text_kill.setVisibility(View.VISIBLE);
								}
		                    	
		                    	}
       					}else {
       						text_kill.setVisibility(View.VISIBLE);
       						layout_killtime.setVisibility(View.GONE);
       					}
       					
       				}
           // Fixed suffixes are added to the values: "截止" after presixtime and "起购" after
           // lowamount, while days is wrapped as 期限…天.
           presixtime.setText(t_financialList.get(position).get("presixtime").toString()+"截止");
             tname.setText(Html.fromHtml(t_financialList.get(position).get("proname").toString()));
            // A non-empty subsidy is shown in place of expectreturn.
            if (!t_financialList.get(position).get("subsidy").toString().equals("")) {
			 tannualrevenue.setText(t_financialList.get(position).get("subsidy").toString()); 
            }else {
        	 tannualrevenue.setText(t_financialList.get(position).get("expectreturn").toString()); 
			}
		  tpurchaseamount.setText(t_financialList.get(position).get("lowamount").toString()+"起购");
		  tdate.setText("期限"+t_financialList.get(position).get("days").toString()+"天");
		  return layout;
		}
    }  
	/**
	 * Each execution fetches the page in pageNo, then updates the rows on the main thread; the
	 * dialog is shown for the whole request.
	 */
	public class NetTask extends AsyncTask<String, Void, String>{ 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMessageLoadDialog.show(); 
		}
       @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
        protected String doInBackground(String... params) {   	   
            financial aoNet = new financial();
            // Runs off the main thread. The result is stored in the field shared with InitData and
            // onLoadMore, so a failure leaves it null.
            FinancialListJson = aoNet.GetFinancial(String.valueOf(pageNo),userid);
            	
            // The "nonet" marker lets onPostExecute tell a failed fetch apart from data; res is
            // therefore never null when it is logged.
            if (FinancialListJson == null)
                return "nonet";
            else
                return FinancialListJson.toString();
        }
        @Override
        protected void onPostExecute(String res) {        	
        	Log.d("res", res);
        	mMessageLoadDialog.dismiss();
            if(res.equals("nonet")) {
            	isrefresh = true;
            	Toast.makeText(WXEntryActivity2.this, "服务器出错", Toast.LENGTH_SHORT).show();
            	
            }else {
            	isrefresh = true;
               // Page 1 (the first load or a refresh) replaces the rows; a later page is appended
               // to them, and the list keeps its place.
               if (pageNo == 1) {
                   // The list object is replaced, and the adapter reads the field, so it sees the
                   // new rows; setting the adapter again redraws the list from the top.
                   t_financialList=InitData();
                   listfinancial.setAdapter(adapter);
               } else {
                   t_financialList.addAll(InitData());
                   adapter.notifyDataSetChanged();
               }
               // Starts the one-second ticks, which then reschedule themselves.
               handler.sendEmptyMessage(1);
            }
            super.onPostExecute(res);
        }
    }
	/**
	 * Returns null only when no page was fetched; onPostExecute calls it only after a successful
	 * fetch. Each JSON element becomes one map, and an element missing a key throws before
	 * dlist.add, so that element is skipped after its stack trace is printed.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) private ArrayList<HashMap<String, Object>> InitData() {
		ArrayList<HashMap<String, Object>> dlist= null;			
		if (FinancialListJson == null) {
			return dlist;
		}      
		else
		{
			dlist = new ArrayList<HashMap<String, Object>>();	

		for (int i = 0; i < FinancialListJson.length(); i++) {

			JSONObject t_jsonobject = new JSONObject();
				try {
					t_jsonobject = (JSONObject) FinancialListJson.get(i);
				
 				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("proid", t_jsonobject.getInt("proid"));
				map.put("proname", t_jsonobject.getString("proname"));
				map.put("expectreturn", t_jsonobject.getString("expectreturn"));
				map.put("subsidy", t_jsonobject.getString("subsidy"));
				map.put("lowamount", t_jsonobject.getString("lowamount"));
				map.put("days", t_jsonobject.getInt("days"));
				map.put("homepagefeatured", t_jsonobject.getString("homepagefeatured"));
				// The times arrive as objects whose "time" field holds milliseconds. They are
				// stored as Long, which the adapter, the handler and the click listener cast back.
				map.put("endtime", t_jsonobject.getJSONObject("endtime").getLong("time"));
				map.put("starttime", t_jsonobject.getJSONObject("starttime").getLong("time"));
				map.put("presixtime", t_jsonobject.getString("presixtime"));
				dlist.add(map);
				
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  }
		}		
		return dlist;
	}
	/**
	 * Resumes the analytics session for this screen; onPause ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//umeng
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//umeng
		MobclickAgent.onPause(this); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown reschedules itself every second; it stops with the screen.
		handler.removeMessages(1);
	}
}
