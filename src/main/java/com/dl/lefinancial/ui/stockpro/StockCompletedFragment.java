/*
 * Shows a paged list of the stored user's completed stock-index investments, fetched by POSTing a
 * JSON body of userid and pageNo through a Volley queue. onActivityCreated reads the user id,
 * binds CompletedAdapter to the shared mCompletedList and requests page 1. Pull-to-refresh resets
 * the paging counters and requests page 1 again, and onScrollStateChanged requests the next page
 * when scrolling stops. The response handler appends one display map per record and advances
 * mLastestPageNO only after a full page of five. mPullDown and mScrollFlag mark which kind of load
 * is in flight, which decides whether the list is cleared first and how the footer behaves.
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

/**
 * 股指投资已完成页面
 */
public class StockCompletedFragment extends Fragment implements
		AbsListView.OnScrollListener {
	private Context mContext;
	/**
	 * The adapter holds this same instance, so the response handler changes the list here and then
	 * only has to notify the adapter.
	 */
	private List<Map<String, Object>> mCompletedList = new ArrayList<Map<String, Object>>();

	private RefreshableView mRefreshableView;
	private CompletedAdapter mCompletedAdapter;

	private RequestQueue mQueue;
	private StringRequest mCompletedRequest;

	private SharedPreferences mPreferences;
	private String mUserId;// 用户id
	/**
	 * Set before a refresh request so the next successful response clears the list before
	 * appending, and so any outcome ends the refresh animation.
	 */
	private boolean mPullDown = false;// 是否下拉
	/**
	 * True from the moment a scroll load is sent until a full page returns or the load fails;
	 * while true, onScrollStateChanged sends no further request.
	 */
	private boolean mScrollFlag = false;// 滑动标志位

	/** 显示更多 **/
	private View mMoreView;
	private ListView mListView;
	/** 初始化页数 为第1页 **/
	private int mInitialPageNo = 1;
	/** 临时页码数:用于滑动时判断 **/
	private int mTempPageNo = 1;
	/** 最新页码数:用于加载数据 **/
	private int mLastestPageNO = 1;
	/** 每页数据量 **/
	private int mEachPageAmount = 5;
	/** 总的页数 **/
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
		View view = inflater.inflate(R.layout.fragment_stock_completed,
				container, false);
		mRefreshableView = (RefreshableView) view
				.findViewById(R.id.refreshable_view);
		mListView = (ListView) view.findViewById(R.id.listview_completed);

		// ListView before API 19 requires footers to be added before setAdapter, which happens
		// later in onActivityCreated; the footer starts hidden and is shown only during scroll
		// loads.
		mMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_loading, null);
		mListView.addFooterView(mMoreView);
		mMoreView.setVisibility(View.GONE);
		mListView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before the first request, because getStockCompletedInfo uses mQueue and
		// mUserId.
		init();

		mCompletedAdapter = new CompletedAdapter(mContext, mCompletedList);
		mListView.setAdapter(mCompletedAdapter);

		getStockCompletedInfo(mInitialPageNo);

		// Resetting both counters to 1 restarts paging: if page 1 then returns five items,
		// mLastestPageNO becomes 2 and exceeds mTempPageNo, so the next idle scroll may load page
		// 2.
		mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					mPullDown = true;
					mScrollFlag = false;
					mTempPageNo = 1;
					mLastestPageNO = 1;
					mMoreView.setVisibility(View.GONE);
					getStockCompletedInfo(mInitialPageNo);
				} catch (Exception e) {
				}
			}
		}, 1);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {

			mHasLoadedOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue created in init, so its dispatchers end together with this view.
		mQueue.stop();
	}

	private void init() {
		mQueue = Volley.newRequestQueue(mContext);
		mPreferences = mContext.getSharedPreferences(
				UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// With no stored id the empty default is sent to the server unchanged.
		mUserId = mPreferences.getString("userId", "");
	}

	/**
	 * Callers set mPullDown before calling, or mScrollFlag right after; both are set before the
	 * response arrives because Volley delivers callbacks later on the main thread.
	 */
	private void getStockCompletedInfo(final int pageNo) {
		mCompletedRequest = new StringRequest(Request.Method.POST,
				"https://api.example/LeLiCai/gamblefront/beforeStockInvest", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!"".equals(response) && response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String returnCode = jsonObject
										.getString("code");
								String returnMsg = jsonObject
										.getString("returnMessages");
								// "00" is the success code; any other code shows the server's
								// returnMessages as a toast.
								if ("00".equals(returnCode)) {
									// A refresh replaces the content: clearing here means page 1's
									// rows are not appended after the old ones.
									if (mPullDown) {
										mCompletedList.clear();
										mCompletedAdapter
												.notifyDataSetChanged();
									}

									// Stored so onScrollStateChanged never requests a page beyond
									// the server's total.
									mTotalPages = jsonObject
											.getInt("totalPages");

									JSONArray dataJsonArray = jsonObject
											.getJSONArray("data");
									int length = dataJsonArray.length();

									if (!mPullDown && length == 0) {
										mMoreView.setVisibility(View.GONE);
									}

									for (int i = 0; i < length; i++) {
										JSONObject arrayJsonObject;
										// Keys must match what getView reads; values are display
										// strings built here, e.g. productdays 30 gives "期限30天"
										// and hitrate "8.5" gives "8.5%".
										HashMap<String, Object> map = new HashMap<String, Object>();
										arrayJsonObject = dataJsonArray
												.getJSONObject(i);

										String proName = arrayJsonObject
												.getString("productname");
										int proDays = arrayJsonObject
												.getInt("productdays");
										String hitRate = arrayJsonObject
												.getString("hitrate");
										String nonHitRate = arrayJsonObject
												.getString("nonhitrate");
										long dealAmount = arrayJsonObject
												.getLong("dealamount");
										String dealTime = arrayJsonObject
												.getString("dealtime");
										String proEndtime = arrayJsonObject
												.getString("productendtime");

										JSONArray itemData = arrayJsonObject
												.getJSONArray("data");

										map.put("proname", proName);
										map.put("prodays", "期限" + proDays + "天");
										map.put("hitrate", hitRate + "%");
										map.put("nonhitrate", nonHitRate + "%");
										map.put("dealamount", dealAmount + "元");
										map.put("dealtime", dealTime);
										map.put("endtime", proEndtime);
										// Kept as a JSONArray; getView casts it back to build one
										// table row per period.
										map.put("itemdata", itemData);

										mCompletedList.add(map);
										mCompletedAdapter.notifyDataSetChanged();
									}

									if (mPullDown) {
										mRefreshableView.finishRefreshing();
										mPullDown = false;
									}

									// mPullDown is already false here, so this applies to scroll
									// loads: the footer stays visible only after a full page, when
									// more data may follow.
									if (!mPullDown && mScrollFlag) {
										if (length < mEachPageAmount) {
											mMoreView.setVisibility(View.GONE);
										} else {
											mMoreView.setVisibility(View.VISIBLE);
										}
									}

									// Only a full page advances paging. If page 2 returns 5 items,
									// mLastestPageNO becomes 3 and mScrollFlag clears, so page 3
									// can load. If page 2 returns 3 items, both stay unchanged,
									// and scroll loading stays blocked until a refresh.
									if (length == mEachPageAmount) {
										mLastestPageNO += 1;
										mScrollFlag = false;
									}
								} else {
									if (mPullDown) {
										mRefreshableView.finishRefreshing();
										mPullDown = false;
									}
									Toast.makeText(mContext, returnMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Reached on malformed JSON or a missing key; the in-flight kind
								// of load is ended below.
								e.printStackTrace();
								if (mPullDown) {
									mRefreshableView.finishRefreshing();
									mPullDown = false;
									Toast.makeText(mContext, "系统错误,请稍后再试!",
											Toast.LENGTH_SHORT).show();
								}
								// A failed scroll load hides the footer and lets the same page load again.
								if (mScrollFlag) {
									mScrollFlag = false;
									// E.g. with mLastestPageNO 3 and mTempPageNo 3, mTempPageNo
									// drops to 2, so 3 > 2 lets the next idle scroll request page
									// 3 again.
									mTempPageNo = mLastestPageNO - 1;
									mMoreView.setVisibility(View.GONE);
									Toast.makeText(mContext, "系统错误,请稍后再试!",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed refresh or scroll load ends, and the same page can load again.
						if (mPullDown) {
							mRefreshableView.finishRefreshing();
							mPullDown = false;
						}
						if (mScrollFlag) {
							mScrollFlag = false;
							mTempPageNo = mLastestPageNO - 1;
							mMoreView.setVisibility(View.GONE);
						}
						Toast.makeText(mContext, "系统错误,请稍后再试!",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected String getStrParams() throws AuthFailureError {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", mUserId);
				map.put("pageNo", pageNo);

				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		};

		// Each attempt may take 30000 ms before timing out, with Volley's default retry count and
		// backoff multiplier.
		mCompletedRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mCompletedRequest);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is due only when it exists (mLastestPageNO ≤ mTotalPages) and has not been
		// requested yet (mLastestPageNO > mTempPageNo). With both counters at 1 at startup, no
		// scroll load happens until a full first page raises mLastestPageNO to 2.
		if (mLastestPageNO <= mTotalPages && mLastestPageNO > mTempPageNo) {
			// mScrollFlag blocks a second request until a
			// full page comes back or the load fails and clears it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mScrollFlag) {
				mMoreView.setVisibility(View.VISIBLE);
				getStockCompletedInfo(mLastestPageNO);
				// Recording the requested page makes the condition above false, so repeated idle
				// events cannot resend it.
				mTempPageNo = mLastestPageNO;
				mScrollFlag = true;
			} else {
				// During any other scroll state, or while a load is pending, the footer is hidden.
				mMoreView.setVisibility(View.GONE);
			}
		} else {
			mMoreView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Renders each map from mCompletedList as one card, plus a table of its per-period rows.
	 */
	public class CompletedAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		private Context context;

		public CompletedAdapter(Context context,
				List<Map<String, Object>> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A fresh view is inflated on every call instead of reusing convertView, so the table
			// always starts empty and rows added below never pile up across reuse.
			convertView = inflater.inflate(R.layout.item_stock_completed, null);

			holder.mainLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_main);
			holder.tableLayout = (TableLayout) convertView
					.findViewById(R.id.layout_table);
			holder.productNameTv = (TextView) convertView
					.findViewById(R.id.tv_pro_name);
			holder.productDaysTv = (TextView) convertView
					.findViewById(R.id.tv_productdays);
			holder.hitrateTv = (TextView) convertView
					.findViewById(R.id.tv_hitrate);
			holder.nonHitrateTv = (TextView) convertView
					.findViewById(R.id.tv_nonhitrate);
			holder.dealAmountTv = (TextView) convertView
					.findViewById(R.id.tv_dealamount);
			holder.dealtimeTv = (TextView) convertView
					.findViewById(R.id.tv_dealtime);
			holder.proEndtimeTv = (TextView) convertView
					.findViewById(R.id.tv_pro_endtime);
			holder.blankLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_blank);

			holder.hitrateTv.setText(list.get(position).get("hitrate")
					.toString());
			holder.nonHitrateTv.setText(list.get(position).get("nonhitrate")
					.toString());
			holder.productNameTv.setText(list.get(position).get("proname")
					.toString());
			holder.productDaysTv.setText(list.get(position).get("prodays")
					.toString());
			holder.dealAmountTv.setText(list.get(position).get("dealamount")
					.toString());
			holder.dealtimeTv.setText(list.get(position).get("dealtime")
					.toString());
			holder.proEndtimeTv.setText(list.get(position).get("endtime")
					.toString());

			JSONArray itemData = (JSONArray) list.get(position).get("itemdata");
			// With no period data, the table and blank layout keep whatever visibility the layout
			// file gives them.
			if (itemData.length() != 0) {
				holder.tableLayout.setVisibility(View.VISIBLE);
				holder.tableLayout.setStretchAllColumns(true);

				// One row per period, showing its number, base index and end index.
				for (int i = 0; i < itemData.length(); i++) {
					try {
						JSONObject jsonObject = itemData.getJSONObject(i);

						View contentView = View.inflate(mContext,
								R.layout.item_stock_completed_row, null);

						TextView periodsTv = (TextView) contentView
								.findViewById(R.id.tv_periods);
						TextView baseStockTv = (TextView) contentView
								.findViewById(R.id.tv_base_stock);
						TextView endStockTv = (TextView) contentView
								.findViewById(R.id.tv_end_stock);
						Button riseBtn = (Button) contentView
								.findViewById(R.id.btn_rise);
						Button downBtn = (Button) contentView
								.findViewById(R.id.btn_down);

						periodsTv.setText(jsonObject
								.getInt("periods") + "");
						baseStockTv.setText(jsonObject
								.getString("basestockindex"));
						endStockTv.setText(jsonObject
								.getString("stockindex"));

						String updown = jsonObject
								.getString("updown");
						// "1" labels the rise button and "2" labels the down button; any other
						// value leaves both buttons with their layout text.
						if ("1".equals(updown)) {
							riseBtn.setText("涨");
						} else if ("2".equals(updown)) {
							downBtn.setText("跌");
						} else if ("".equals(updown)) {
						}

						holder.tableLayout.addView(contentView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				holder.blankLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private LinearLayout mainLayout;
		private TextView productNameTv;
		private TextView productDaysTv;
		private TextView hitrateTv;
		private TextView nonHitrateTv;
		private TextView dealAmountTv;
		private TextView dealtimeTv;
		private TextView proEndtimeTv;
		private TableLayout tableLayout;
		private LinearLayout blankLayout;
	}
}
