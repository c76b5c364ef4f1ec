/*
 * Shows a paged list of bank wealth products fetched by POST from the product service, with
 * pull-to-refresh, loading the next page when scrolling stops, and per-row countdowns for
 * flash-sale items. getBankDetailInfo turns each JSON page into maps appended to mBankList, which
 * BankAdapter reads directly. The paging fields mTempPageNo, mLastestPageNO and mTotalPages,
 * together with the flags mPullDown and mScrollFlag, decide whether a response clears, appends or
 * ends a load. Each appended row posts message 1 to mHandler, which redraws the list once a second
 * while any type-2 item has over a second left. Tapping a row opens FinancialDetailActivity with
 * the product id and flash-sale state.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.dl.base.json.JSONObject;
import com.dl.lefinancial.ui.FinancialDetailActivity;
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.refresh.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnScrollListener so that onScrollStateChanged can request the next page when the list
 * comes to rest.
 */
public class BankProFragment extends Fragment implements AbsListView.OnScrollListener{
	
	// 是否已经通过懒加载UI
	private boolean mHasLoadedOnce = false;
	
	// 存放银行理财产品列表数据
	private List<Map<String, Object>> mBankList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Created in onActivityCreated over the same mBankList instance, so changing mBankList and
	 * then calling notifyDataSetChanged is how the list updates.
	 */
	private BankAdapter mBankAdapter;
	
	// 上下文对象
	private Context mContext;
	
	// 网络请求队列
	private RequestQueue mQueue;
	
	// 理财产品列表信息请求对象
	private StringRequest mBankListRequest;

	// 下拉刷新标记,下拉刷新时为true，否则为false
	private boolean mPullDown = false;
	
	// 自动加载信息标记,自动加载为true，否则为false
	private boolean mScrollFlag = false;
	
	// 初始页码：1
	private int mInitialPageNo = 1;
	
	// 当前页码
	private int mTempPageNo =1;
	
	// 最新页码
	private int mLastestPageNO = 1;
	
	// 每页显示的条数
	private int mEachPageAmount = 10;

	// 最大页码
	private int mTotalPages = 0;
	
	// 下拉刷新view
	private RefreshableView mRefreshableView;
	
	// 底部加载信息的标记对象
	private View mMoreView;
	
	// 信息显示列表对象
	private ListView mListView;
	
	/**
	 * Milliseconds left until a flash-sale item ends. The click listener and getView both write
	 * it, and mHandler reads it, so it holds the value of whichever item touched it last.
	 */
	public long myTime;
	public long nowMyTime;
	/**
	 * Minute and second parts of a remaining time, written by getView and by
	 * MyCountDownTimer.onTick.
	 */
	long minute;
	long second;
	
	/**
	 * Flash-sale state passed to the detail screen. start is "start" while a sale runs. stop is
	 * "stop" when the sale has not started or has under 1000 ms left. Both are empty for ordinary
	 * products.
	 */
	private String start = "";
	private String stop = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bank_pro, container,
				false);

		// 下拉刷新
		mRefreshableView = (RefreshableView) view
				.findViewById(R.id.refreshable_view);
		
		// 获取信息显示列表对象
		mListView = (ListView) view.findViewById(R.id.listview);
		// The footer is inflated with no parent and added before any adapter is set. It starts
		// hidden and is shown only by the paging code.
		mMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_loading, null);
		
		mListView.addFooterView(mMoreView);
		
		mMoreView.setVisibility(View.GONE);
		
		// 信息显示列表对象添加滚动监听
		mListView.setOnScrollListener(this);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the request queue, the adapter and toasts; the fragment is attached to its
		// activity by the time onCreate runs.
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// init must run before getBankDetailInfo, which adds its request to mQueue.
		init();
		
		// The adapter wraps mBankList itself and is attached to mListView only when the first
		// response arrives.
		mBankAdapter = new BankAdapter(mContext,mBankList);
		
		//下载数据
		getBankDetailInfo(String.valueOf(mInitialPageNo));
		
		// 下拉刷新事件监听
		mRefreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							// Resets paging to page 1. With mPullDown true, the response handler
							// clears mBankList before appending; with mScrollFlag false, it
							// re-sets the adapter.
							mPullDown = true;
							mScrollFlag = false;
							mTempPageNo = 1;
							mLastestPageNO = 1;
							mMoreView.setVisibility(View.GONE);
							getBankDetailInfo(String.valueOf(mInitialPageNo));
						} catch (Exception e) {

						}
					}
				}, 1);
		// listview中item监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击底部加载视图时不处理
				if (position >= mBankList.size()) {
					return;
				}
				//秒杀理财
				if (mBankList.get(position).get("homepagefeatured").toString().equals("2")) {
					// 按该项自己的起止时间判断秒杀是否进行中
					myTime = (Long) mBankList.get(position).get("endtime") - new Date().getTime();
					// Example: endtime 90 000 ms after now gives myTime 90 000, so a started sale
					// opens with "start" and time 90 000. With 500 ms left it falls to the stop
					// branch.
					if ((Long) mBankList.get(position).get("starttime") < new Date().getTime() && myTime >= 1000) {
						start = "start";
						stop = "";
						Bundle bundle = new Bundle();
						bundle.putString("proid",mBankList.get(position).get("proid").toString());
						bundle.putString("start",start);
						bundle.putString("stop",stop);
						// The remaining milliseconds are passed only in this branch.
						bundle.putLong("time", myTime);
						Intent intent = new Intent(mContext, FinancialDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						start = "";
						stop = "stop";
						Bundle bundle = new Bundle();
						bundle.putString("proid",mBankList.get(position).get("proid").toString());
						bundle.putString("start",start);
						bundle.putString("stop",stop);
						Intent intent = new Intent(mContext, FinancialDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					// Ordinary products send both flags empty.
					start = "";
					stop = "";
					Bundle bundle = new Bundle();
					bundle.putString("proid",mBankList.get(position).get("proid").toString());
					bundle.putString("start",start);
					bundle.putString("stop",stop);
					Intent intent = new Intent(mContext, FinancialDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// mHasLoadedOnce flips to true the first time the fragment is both visible and the user's
		// current page; it is never reset.
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {
			mHasLoadedOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 倒计时消息和请求队列随视图一起释放，视图重建时再创建
		mHandler.removeMessages(1);
		mQueue.stop();
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化请求队列
	 * @return void
	 */
	private void init(){

		// 创建请求队列对象
		mQueue = Volley.newRequestQueue(mContext);
		
	}
	
	/**
	 * @Title: getBankDetailInfo
	 * @Description: 请求用户银行理财详细信息
	 * @param pageNo
	 * @return void
	 */
	private void getBankDetailInfo(final String pageNo) {
		// Builds the POST for one page. Each outcome (success, error code, parse exception,
		// network error) ends a pending pull-to-refresh by calling finishRefreshing and clearing
		// mPullDown.
		mBankListRequest = new StringRequest(Request.Method.POST, "http://finance-backend.example/LeLiCai/product/getProducts",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {

							// A non-JSON body or a missing key throws into the catch below, which
							// shows a toast only when a refresh or a scroll load is pending.
							JSONObject jsonObject = new JSONObject(response);

							String returnCode = jsonObject.getString("code");
							String returnMsg = jsonObject.getString("returnMessages");

							// Code "00" means success. Any other code shows returnMessages and
							// leaves the list unchanged.
							if ("00".equals(returnCode)) {
								// 如果是下拉刷新
								if (mPullDown) {
									// 清空旧数据
									mBankList.clear();
									// Clearing here, when the response arrives rather than when
									// the pull starts, keeps the old rows visible while the
									// refresh is in flight.
									mBankAdapter.notifyDataSetChanged();
								}
								// 获取最大页数
								mTotalPages = jsonObject.getInt("totalPages");

								JSONArray dataJsonArray = jsonObject.getJSONArray("data");

								int length = dataJsonArray.length();

								// An empty page outside a refresh hides the loading footer, since
								// nothing was appended.
								if (!mPullDown && length == 0) {
									mMoreView.setVisibility(View.GONE);
								}
								
								for (int i = 0; i < length; i++) {

									HashMap<String, Object> map = new HashMap<String, Object>();

									JSONObject arrayJsonObject = dataJsonArray.getJSONObject(i);
									
									map.put("proid",arrayJsonObject.getInt("proid"));
									map.put("proname",arrayJsonObject.getString("proname"));
									map.put("expectreturn",arrayJsonObject.getString("expectreturn"));
									map.put("subsidy",arrayJsonObject.getString("subsidy"));
									map.put("lowamount",arrayJsonObject.getString("lowamount"));
									map.put("days",arrayJsonObject.getInt("days"));
									map.put("homepagefeatured",arrayJsonObject.getString("homepagefeatured"));
									// endtime and starttime arrive as objects whose time field is
									// compared against new Date().getTime(), so they are stored as
									// Long milliseconds.
									map.put("endtime",arrayJsonObject.getJSONObject("endtime").getLong("time"));
									map.put("starttime",arrayJsonObject.getJSONObject("starttime").getLong("time"));
									map.put("presixtime",arrayJsonObject.getString("presixtime"));
									
									mBankList.add(map);
									
									// 自动加载的下一页接在后面，列表保持原位
									if (mScrollFlag) {
										mBankAdapter.notifyDataSetChanged();
									} else {
										// Otherwise the adapter is attached again, which covers
										// the first load and refreshes.
										mListView.setAdapter(mBankAdapter);
									}
									// Starts the once-a-second countdown redraw in mHandler.
									mHandler.sendEmptyMessage(1);
								}
								
								// 如果是下拉刷新数据
								if (mPullDown) {
									// 通知刷新数据
									mRefreshableView.finishRefreshing();
									// 下拉刷新状态为false
									mPullDown = false;
								}
								// 自动加载
								if (!mPullDown && mScrollFlag) {
									// A page with fewer than mEachPageAmount rows hides the
									// footer.
									if (length < mEachPageAmount) {
										mMoreView.setVisibility(View.GONE);
									} else {
										mMoreView.setVisibility(View.VISIBLE);
									}
								}
								// 获取最大页面控制
								if (length == mEachPageAmount) {
									// Only a full page advances mLastestPageNO and clears
									// mScrollFlag. Example: page 1 returns 10 rows, so
									// mLastestPageNO becomes 2 while mTempPageNo is 1, and page 2
									// is requested at the next scroll stop. If page 2 then returns
									// 4 rows, both counters stay at 2 and no further page is
									// requested.
									mLastestPageNO = mLastestPageNO + 1;
									mScrollFlag = false;
								}
							} else {
								// 如果是下拉刷新数据
								if (mPullDown) {
									// 通知刷新数据
									mRefreshableView.finishRefreshing();
									// 下拉刷新状态为false
									mPullDown = false;
								}
								Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// 如果是下拉刷新数据
							if (mPullDown) {
								// 通知刷新数据
								mRefreshableView.finishRefreshing();
								// 下拉刷新状态为false
								mPullDown = false;
								Toast.makeText(mContext,"系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
							}
							// 自动加载的数据出错时，恢复标记以便再次加载
							if (mScrollFlag) {
								mScrollFlag = false;
								// Stepping mTempPageNo back by one makes mLastestPageNO greater
								// than mTempPageNo again, so the next scroll stop retries the same
								// page.
								mTempPageNo = mLastestPageNO - 1;
								mMoreView.setVisibility(View.GONE);
								Toast.makeText(mContext,"系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 请求失败时结束下拉刷新或自动加载，恢复标记以便再次加载
						if (mPullDown) {
							mRefreshableView.finishRefreshing();
							mPullDown = false;
						}
						if (mScrollFlag) {
							mScrollFlag = false;
							// Same rollback as in the parse-failure path.
							mTempPageNo = mLastestPageNO - 1;
							mMoreView.setVisibility(View.GONE);
						}
						// A network error shows a toast on every request, including the initial
						// load.
						Toast.makeText(mContext,"系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("pageNo", pageNo);

				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		};

		// 30 000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		mBankListRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mQueue.add(mBankListRequest);
	}
	
	// ListView的滚动状态改变时回调
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果已经是最大页面或者最大页面小于或者等于当前页面或者当前监听状态不为停止滚动状态或者当前状态为自动滚动,则退出方法
		if (mLastestPageNO > mTotalPages || mLastestPageNO <= mTempPageNo
				|| scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| mScrollFlag) {
			// Every early exit hides the footer, including non-idle scroll states and the time
			// while a load is in flight.
			mMoreView.setVisibility(View.GONE);
			return;
		} else {
			mMoreView.setVisibility(View.VISIBLE);
			// 请求下一页数据
			getBankDetailInfo(String.valueOf(mLastestPageNO));
			// These are set after queuing, but before any response can run, because Volley
			// delivers responses on the main thread after this method returns.
			mTempPageNo = mLastestPageNO;
			mScrollFlag = true;
		}
	}

	/**
	 * Left empty: paging reacts only to scroll-state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * Counts and returns items from the list it was given, but getView reads the fragment's
	 * mBankList directly; here both are the same object.
	 */
	public class BankAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> list;

		public BankAdapter(Context context,List<Map<String, Object>> list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through the ViewHolder tag, so the branches below set visibility
			// explicitly for the views they use.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_bank_pro, null);
				holder.tannualrevenue = (TextView) convertView.findViewById(R.id.txt_annualrevenue);
				holder.tpurchaseamount = (TextView) convertView.findViewById(R.id.txt_purchaseamount);
				holder.tdate = (TextView) convertView.findViewById(R.id.txt_date);
				holder.tname = (TextView) convertView.findViewById(R.id.text_financialname);
				holder.text_zhuanxiang = (TextView) convertView.findViewById(R.id.text_zhuanxiang); 
				holder.presixtime = (TextView) convertView.findViewById(R.id.text_presixtime); 
				holder.rela_title = (RelativeLayout) convertView.findViewById(R.id.rela_title); 
				holder.imagekill = (ImageView) convertView.findViewById(R.id.image_kill); 
				holder.imagezhuanxiang = (ImageView) convertView.findViewById(R.id.image_zhuanxiang); 
				holder.text_kill = (TextView) convertView.findViewById(R.id.text_kill); 
				holder.layout_killtime = (LinearLayout) convertView.findViewById(R.id.layout_killtime); 
				holder.text_minute = (TextView) convertView.findViewById(R.id.text_minute); 
				holder.text_second = (TextView) convertView.findViewById(R.id.text_second); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// homepagefeatured selects the title badge: "0" shows none, "1" shows the zhuanxiang
			// badge, and "2" shows the flash-sale badge with either a countdown or the kill label.
			if (mBankList.get(position).get("homepagefeatured").toString().equals("0")) {
				holder.rela_title.setVisibility(View.GONE);
			} else if (mBankList.get(position).get("homepagefeatured").toString().equals("1")) {
				holder.rela_title.setVisibility(View.VISIBLE);
				holder.imagezhuanxiang.setVisibility(View.VISIBLE);
				holder.imagekill.setVisibility(View.GONE);
				holder.text_zhuanxiang.setVisibility(View.VISIBLE);
				holder.text_kill.setVisibility(View.GONE);
				holder.layout_killtime.setVisibility(View.GONE);
			} else if (mBankList.get(position).get("homepagefeatured").toString().equals("2")) {
				holder.rela_title.setVisibility(View.VISIBLE);
				holder.imagezhuanxiang.setVisibility(View.GONE);
				holder.imagekill.setVisibility(View.VISIBLE);
				holder.text_zhuanxiang.setVisibility(View.GONE);
				Date date = new Date();
				long nowtime = date.getTime();
				long endtime = (Long) mBankList.get(position).get("endtime");
				long starttime = (Long) mBankList.get(position).get("starttime");
				// The countdown shows only between starttime and endtime. Before the start or
				// after the end, the kill label shows instead.
				if ((starttime - nowtime) < 0 && (endtime - nowtime) > 0) {
					if ((starttime - nowtime) < 0 && (endtime - nowtime) > 0) {
						holder.text_kill.setVisibility(View.GONE);
						holder.layout_killtime.setVisibility(View.VISIBLE);
						myTime = endtime - nowtime;
						// Days and hours are dropped. Example: 3 725 000 ms (1 h 2 min 5 s) leaves
						// 125 000 after the hour modulo, giving minute 2 and second 5.
						minute = (myTime % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000 * 60);
						second = (myTime % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60)) / 1000;
						holder.text_minute.setText(minute +"");
						holder.text_second.setText(second + "");
						// With under one second left, the kill label replaces the countdown.
						if (myTime < 1000) {
							holder.layout_killtime.setVisibility(View.GONE);
							holder.text_kill.setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.text_kill.setVisibility(View.VISIBLE);
					holder.layout_killtime.setVisibility(View.GONE);
				}
			}
			holder.presixtime.setText(mBankList.get(position).get("presixtime").toString() + "截止");
			holder.tname.setText(Html.fromHtml(mBankList.get(position).get("proname").toString()));
			// A non-empty subsidy replaces expectreturn as the displayed percentage.
			if (!mBankList.get(position).get("subsidy").toString().equals("")) {
				holder.tannualrevenue.setText(mBankList.get(position).get("subsidy").toString() + "%");
			} else {
				holder.tannualrevenue.setText(mBankList.get(position).get("expectreturn").toString() + "%");
			}
			holder.tpurchaseamount.setText(mBankList.get(position).get("lowamount").toString() + "起购");
			holder.tdate.setText("期限" + mBankList.get(position).get("days").toString() + "天");
			return convertView;
		}
	}
	
	/**
	 * Caches the subviews of a row, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		TextView tannualrevenue;
		TextView tpurchaseamount;
		TextView tdate;
		TextView tname;
		TextView text_zhuanxiang;
		TextView presixtime;
		RelativeLayout rela_title;
		ImageView imagekill;
		ImageView imagezhuanxiang;
		TextView text_kill;
		LinearLayout layout_killtime;
		TextView text_minute;
		TextView text_second;
	}
	
	/**
	 * Message 1 drives the countdown. Each pass redraws all rows through notifyDataSetChanged,
	 * letting getView recompute the remaining time from the clock. It queues itself again one
	 * second later while at least one type-2 item has over 1000 ms left.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				boolean isNeedCountTime = false;
				for (int i = 0; i < mBankList.size(); i++) {
					// Compared with "2".equals because homepagefeatured is stored as a String.
					if ("2".equals(mBankList.get(i).get("homepagefeatured")) && (Long) mBankList.get(i).get("endtime") - new Date().getTime() > 1000) {
						isNeedCountTime = true;
						nowMyTime = myTime - 1000;
					} else {
						nowMyTime = 0;
					}
				}
				mBankAdapter.notifyDataSetChanged();
				if (isNeedCountTime) {
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	
	 /**
	  * CountDownTimer whose ticks split the remaining time into the shared minute and second
	  * fields, using the same arithmetic as getView; onFinish does nothing.
	  */
	 class MyCountDownTimer extends CountDownTimer { 
		 
	    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
	    	super(millisInFuture, countDownInterval);
	    	} 
	    
	    @Override 
	    public void onFinish() { 
	    
	   } 
	    
	    @Override 
	    public void onTick(long millisUntilFinished) {
	    	
	    	minute = (millisUntilFinished % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) ) / (1000 * 60);
	    	second = (millisUntilFinished % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60)) / 1000 ;
	    	}
	   }
}
