/*
 * Shows a paged list of stock products fetched from a server, with pull-to-refresh at the top and
 * page loading at the bottom. onCreate stores the context, onCreateView builds the list and a
 * hidden loading footer, and onActivityCreated runs init before the first page request, because
 * requests need the queue and user id that init sets up. The scroll listener and the Volley
 * callbacks share the page counters and the two flags mPullDown and mScrollFlag, which decide
 * whether a response replaces or extends mProceedList. Each list row draws a table of periods
 * whose rise or fall buttons post a choice; a successful choice reloads everything from page 1.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dl.base.json.JSONArray;
import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.refresh.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockProceedFragment extends Fragment implements AbsListView.OnScrollListener{
	private Context mContext;
	private ListView mListView;
	private View mMoreView;
	private RefreshableView mRefreshableView;
	private ProceedAdapter mProceedAdapter;
	/**
	 * Shared by reference with ProceedAdapter. Each map holds display-ready strings plus the raw
	 * JSONArray under "itemdata", which getView reads back.
	 */
	private List<Map<String , Object>> mProceedList = new ArrayList<Map<String,Object>>();
	private RequestQueue mQueue;
	private StringRequest mProceedRequest , mStockChooseRequest;
	private SharedPreferences mPreferences;
	private String mUserId;
	/**
	 * True while a pull-to-refresh request is outstanding; the success path then clears the list
	 * before adding rows.
	 */
	private boolean mPullDown = false;
	/**
	 * True while a bottom page load is outstanding, and it blocks further scroll loads. After a
	 * short final page it stays true, which stops all further scroll loads until a refresh resets
	 * it.
	 */
	private boolean mScrollFlag = false;
	private int mInitialPageNo = 1;
	/**
	 * Last page number requested by scrolling. onScrollStateChanged only loads when mLastestPageNO
	 * is greater than this value.
	 */
	private int mTempPageNo = 1;
	/**
	 * Next page to request. It only increases when a full page arrives. For example, page 1
	 * returns 5 rows, so this becomes 2 while mTempPageNo stays 1, and the next idle scroll may
	 * load page 2.
	 */
	private int mLastestPageNO = 1;
	/**
	 * Expected rows per full page; responses are compared with it to decide whether another page
	 * exists.
	 */
	private int mEachPageAmount = 5;
	/**
	 * Stays 0 until the first successful response, so the scroll condition cannot pass before
	 * that.
	 */
	private int mTotalPages = 0;
	private boolean mHasLoadedOnce = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stock_proceed, container, false);
		mRefreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		mListView = (ListView) view.findViewById(R.id.listview_proceed);
		mMoreView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
		// The footer is added before setAdapter runs in onActivityCreated, which older ListView
		// versions require.
		mListView.addFooterView(mMoreView);
		//刚开始让FooterView不可见
		mMoreView.setVisibility(View.GONE);
		mListView.setOnScrollListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must precede getStockProceedInfo, which uses mQueue and mUserId.
		init();
		mProceedAdapter = new ProceedAdapter(mContext , mProceedList);
		mListView.setAdapter(mProceedAdapter);
		getStockProceedInfo(mInitialPageNo);
		mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try	{
					// Restores the counters to their startup values so later scroll loads continue
					// from page 2 of the new data.
					mPullDown = true;
					mScrollFlag = false;
					mTempPageNo = 1;
					mLastestPageNO = 1;
					mMoreView.setVisibility(View.GONE);
					getStockProceedInfo(mInitialPageNo);
				} catch (Exception e) {
				}
				
			}
		}, 0);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(this.isVisible() && isVisibleToUser && !mHasLoadedOnce){
			mHasLoadedOnce = true;
			
	    }
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops pending requests once the views are gone. init creates a new queue the next time
		// onActivityCreated runs.
		mQueue.stop();
	}
	
	private void init(){
		mQueue = Volley.newRequestQueue(mContext);
		mPreferences = mContext.getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME,
							Context.MODE_PRIVATE);
		// Falls back to an empty string when no id is stored; that value is sent unchanged in the
		// request body.
		mUserId = mPreferences.getString("userId", "");
	}
	
	/**
	 * Posts a page request. The response either replaces the list (pull-down) or appends to it
	 * (initial or scroll load), then updates the page counters and the footer.
	 */
	private void getStockProceedInfo(final int pageNo){
		mProceedRequest = new StringRequest(Request.Method.POST, "http://api.example/LeLiCai/gamblefront/stockInvest",  new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// An empty or null body skips all handling.
				if(!"".equals(response) && response != null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						String returnCode = jsonObject.getString("code");
						String returnMsg = jsonObject.getString("returnMessages");
						if("00".equals(returnCode)){
							/**
							 * 顶部下拉刷新需要清楚之前的数据，并通知以更新数据显示
							 * 底部上拉不需要进行
							 */
							if(mPullDown){
								mProceedList.clear();
								mProceedAdapter.notifyDataSetChanged();
							} 
							// Refreshed on every successful response, so the scroll limit follows
							// the server's latest count.
							mTotalPages = jsonObject.getInt("totalPages");
							JSONArray dataJsonArray = jsonObject.getJSONArray("data");
							int length = dataJsonArray.length();
							// An empty scroll page hides the footer at once.
							if(!mPullDown && length == 0){
								//上拉判断没有数据
								mMoreView.setVisibility(View.GONE);
							}
							
							//遍历每个模块的数据
							for(int i = 0 ; i < length ; i++){
								Map<String , Object> map = new HashMap<String , Object>();
								JSONObject arrayJsonObject  = dataJsonArray.getJSONObject(i);
								String proName = arrayJsonObject.getString("productname");
								int proDays = arrayJsonObject.getInt("productdays");
								String hitRate = arrayJsonObject.getString("hitrate");
								String nonHitRate = arrayJsonObject.getString("nonhitrate");
								long dealAmount = arrayJsonObject.getLong("dealamount");
								String dealTime = arrayJsonObject.getString("dealtime");
								String proEndtime = arrayJsonObject.getString("productendtime");
								JSONArray itemData = arrayJsonObject.getJSONArray("data");
								
								//保存数据
								map.put("proname", proName);
								map.put("prodays", "期限"+proDays+"天");
								map.put("hitrate", hitRate+"%");
								map.put("nonhitrate", nonHitRate+"%");
								map.put("dealamount", dealAmount+"元");
								map.put("dealtime", dealTime);
								map.put("endtime", proEndtime);
								map.put("itemdata", itemData);
								mProceedList.add(map);
								mProceedAdapter.notifyDataSetChanged();
							}
							
							if(mPullDown){
								mRefreshableView.finishRefreshing();
								mPullDown = false;
							}
							
							// Reached only for scroll loads, because the refresh branch above has
							// already cleared mPullDown. A full page keeps the footer showing as a
							// hint that more may follow.
							if(!mPullDown && mScrollFlag){
								//底部上拉判断是否显示FooterView
								if(length < mEachPageAmount){
									mMoreView.setVisibility(View.GONE);
								} else {
									mMoreView.setVisibility(View.VISIBLE);
								}
							}
							
							// With a short page, for example 3 rows on page 2, mLastestPageNO
							// stays 2 and mTempPageNo is 2, so 2 > 2 fails and no further page is
							// requested. The same holds after a short first page: 1 > 1 fails.
							if(length == mEachPageAmount){
								mLastestPageNO++;
								mScrollFlag = false;
							}
						} else {
							if(mPullDown){
								mRefreshableView.finishRefreshing();
								mPullDown = false;
							}
							Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(mPullDown){
							mRefreshableView.finishRefreshing();
							mPullDown = false;
							Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
						}
						//无法读取的上拉加载也结束，恢复标记以便再次加载
						if(mScrollFlag){
							mScrollFlag = false;
							// Rolls mTempPageNo back so the same page can be requested again. For
							// example, loading page 3 sets both counters to 3; this makes
							// mTempPageNo 2, so the next idle scroll retries page 3.
							mTempPageNo = mLastestPageNO - 1;
							mMoreView.setVisibility(View.GONE);
							Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//请求失败：结束下拉刷新或上拉加载，恢复标记以便再次加载
				if(mPullDown){
					mRefreshableView.finishRefreshing();
					mPullDown = false;
				}
				if(mScrollFlag){
					mScrollFlag = false;
					// Same rollback as in the parse-failure path, so a network error on a page
					// load can be retried by scrolling.
					mTempPageNo = mLastestPageNO - 1;
					mMoreView.setVisibility(View.GONE);
				}
				Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
				
			}
		}){
			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String , Object> map = new HashMap<String , Object>();
				map.put("userid", mUserId);
				map.put("pageNo", pageNo);
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		};
		/**
		 * DefaultRetryPolicy (int initialTimeoutMs, int maxNumRetries, float backoffMultiplier)
		 * 此构造函数有三个参数
		 * initialTimeoutMs  代表的是超时时间，就是http请求的超时参数。
		 * maxNumRetries  代表重连次数
		 * backoffMultiplier  增加超时倍数。
		 */
		mProceedRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mProceedRequest);
	}
	
	/**
	 * Posts a rise ("1") or fall ("2") choice for one income id. On success, clears the list and
	 * reloads page 1.
	 */
	private void postStockChoose(final String chooseFlag , final int incomeId){
		mStockChooseRequest = new StringRequest(Request.Method.POST, "http://api.example/LeLiCai/gamblefront/choose", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(!"".equals(response) && response != null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						String returnCode = jsonObject.getString("code");
						String returnMsg = jsonObject.getString("returnMessages");
						if("00".equals(returnCode)){
							// Resets state as a refresh does but leaves mPullDown false, so the
							// list is cleared here rather than in the response handler.
							mProceedList.clear();
							mProceedAdapter.notifyDataSetChanged();
							mScrollFlag = false;
							mTempPageNo = 1;
							mLastestPageNO = 1;
							mMoreView.setVisibility(View.GONE);
							getStockProceedInfo(mInitialPageNo);
						} else {
							Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
				
			}
		}){
			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String , Object> map = new HashMap<String , Object>();
				map.put("updown", chooseFlag);
				map.put("incomeid", incomeId);
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
			
		};
		mStockChooseRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mStockChooseRequest);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every change to idle, not only at the list bottom. A load starts only when the
		// next page is within mTotalPages, has not already been requested, and no scroll load is
		// pending. In every other case the footer is hidden.
		if(mLastestPageNO <= mTotalPages && mLastestPageNO > mTempPageNo && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mScrollFlag){
			mMoreView.setVisibility(View.VISIBLE);
			getStockProceedInfo(mLastestPageNO);
			// Set before the response arrives, so a second idle event cannot request the same page
			// twice.
			mTempPageNo = mLastestPageNO;
			mScrollFlag = true;
		} else {
			mMoreView.setVisibility(View.GONE);
		}		
	}

	/**
	 * Reads the fragment's list directly, so rows only change on screen after
	 * notifyDataSetChanged.
	 */
	public class ProceedAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String , Object>> list;
		
		public ProceedAdapter(Context context , List<Map<String , Object>> list){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so the table
			// below always starts with no rows before they are appended.
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_stock_proceed, null);
			viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.layout_main);
			viewHolder.tableLayout = (TableLayout) convertView.findViewById(R.id.layout_table);
			viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.tv_pro_name);
			viewHolder.productDaysTv = (TextView) convertView.findViewById(R.id.tv_productdays);
			viewHolder.hitrateTv = (TextView) convertView.findViewById(R.id.tv_hitrate);
			viewHolder.nonHitrateTv = (TextView)convertView.findViewById(R.id.tv_nonhitrate);
			viewHolder.dealAmountTv = (TextView) convertView.findViewById(R.id.tv_dealamount);
			viewHolder.dealtimeTv = (TextView) convertView.findViewById(R.id.tv_dealtime);
			viewHolder.proEndtimeTv = (TextView) convertView.findViewById(R.id.tv_pro_endtime);
			viewHolder.blankLayout = (LinearLayout) convertView.findViewById(R.id.layout_blank);
			
			viewHolder.hitrateTv.setText(list.get(position).get("hitrate").toString());
			viewHolder.nonHitrateTv.setText(list.get(position).get("nonhitrate").toString());
			viewHolder.productNameTv.setText(list.get(position).get("proname").toString());
			viewHolder.productDaysTv.setText(list.get(position).get("prodays").toString());
			viewHolder.dealAmountTv.setText(list.get(position).get("dealamount").toString());
			viewHolder.dealtimeTv.setText(list.get(position).get("dealtime").toString());
			viewHolder.proEndtimeTv.setText(list.get(position).get("endtime").toString());
			// The nested array supplies one table row per element; when it is empty, the table and
			// the blank layout keep their layout defaults.
			JSONArray itemData = (JSONArray) list.get(position).get("itemdata");
			int length = itemData.length();
			if(length != 0){
				viewHolder.tableLayout.setVisibility(View.VISIBLE);
				//使表格填满整个屏幕
				viewHolder.tableLayout.setStretchAllColumns(true);
				//循环表格中的每一行
				for(int i = 0 ; i < length ; i++){
					try {
						JSONObject jsonObject = itemData.getJSONObject(i);
						View view  = View.inflate(mContext, R.layout.item_stock_proceed_row, null);
						TextView periodsTv = (TextView) view.findViewById(R.id.tv_periods);
						TextView baseStockTv = (TextView) view.findViewById(R.id.tv_base_stock);
						TextView endStockTv = (TextView) view.findViewById(R.id.tv_end_stock);
						Button riseBtn = (Button) view.findViewById(R.id.btn_rise);
						Button downBtn = (Button) view.findViewById(R.id.btn_down);
						periodsTv.setText(""+jsonObject.getInt("periods"));
						baseStockTv.setText(jsonObject.getString("basestockindex"));
						endStockTv.setText(jsonObject.getString("stockindex"));
						// Code "1" shows 涨 locked on the rise button, "2" shows 跌 locked on the
						// fall button, and "4" blanks both. "3" applies choosable backgrounds and
						// may attach click handlers.
						String updown = jsonObject.getString("updown");
						if("1".equals(updown)){
							riseBtn.setText("涨");
							riseBtn.setTextColor(getResources().getColor(R.color.black));
							riseBtn.setClickable(false);
							downBtn.setText("");
						} else if("2".equals(updown)){
							downBtn.setText("跌");
							downBtn.setTextColor(getResources().getColor(R.color.black));
							downBtn.setClickable(false);
							riseBtn.setText("");
						} else if("4".equals(updown)){
							riseBtn.setText("");
							downBtn.setText("");
						} else if("3".equals(updown)){
							riseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_rise));
							downBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_down));
							// The income id is read only in this branch, because only here can a
							// click post a choice.
							final int incomeId = jsonObject.getInt("incomeid");
							// A click handler is attached only when the button text matches 涨,
							// which can only come from the row layout because this branch sets no
							// text.
							if("涨".equals(riseBtn.getText().toString())){ 
								riseBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										postStockChoose("1" , incomeId);
									}
								});
							}
							// Same check for the fall button against 跌; a match makes a click post
							// choice "2".
							if("跌".equals(downBtn.getText().toString())){
								downBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										postStockChoose("2" , incomeId);
									}
								});
							}
						}
						// If any field above is missing, the exception skips this add, so a
						// malformed period row is left out while the other rows are still shown.
						viewHolder.tableLayout.addView(view);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Shown only when at least one period row exists.
				viewHolder.blankLayout.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the views of one row. It is built fresh in each getView call and never attached to the
	 * view, so it only groups the lookups.
	 */
	private class ViewHolder{
		LinearLayout mainLayout;
		TableLayout tableLayout;
		TextView productNameTv;
		TextView productDaysTv;
		TextView hitrateTv;
		TextView nonHitrateTv;
		TextView dealAmountTv;
		TextView dealtimeTv;
		TextView proEndtimeTv;
		LinearLayout blankLayout;
	}
}
