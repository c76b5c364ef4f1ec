/*
 * Shows the server's product list page by page and opens a detail screen for a tapped row.
 * onActivityCreated creates the queue and adapter, asks for page 1 and installs the refresh and
 * click listeners. getStockDetailInfo posts one page, and its callbacks add rows to mStockList,
 * which the adapter reads directly. The page counters and the mPullDown and mScrollFlag flags are
 * shared by those callbacks, by onScrollStateChanged, which asks for the next page when the list
 * comes to rest, and by the refresh listener, which resets them to page 1.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.dl.lefinancial.ui.R;
import com.dl.lefinancial.ui.refresh.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnovateProFragment extends Fragment implements AbsListView.OnScrollListener {
    private RefreshableView mRefreshableView;
    private ListView mListView;
    private RequestQueue mQueue;
    private Context mContext;
    private StringRequest mStockListRequest;
    /**
     * Rows as maps keyed stockname, hitrate, prodays, startamount, endtime and proid; the adapter
     * holds this same list, so changes show once notifyDataSetChanged is called.
     */
    private List<Map<String, String>> mStockList = new ArrayList<Map<String, String>>();
    private StockAdapter mStockAdapter;
    private boolean mHasLoadedOnce = false;
    /**
     * True from a pull-to-refresh until its response or failure is handled; while it is set, a
     * successful response replaces the list instead of appending to it.
     */
    private boolean mPullDown = false;
    /**
     * True while a scroll-triggered page is pending. It is cleared only by a full page, a failed
     * load or a refresh, so a short page stops further scroll loads.
     */
    private boolean mScrollFlag = false;

    private int mInitialPageNo = 1;
    /**
     * Last page asked for by a scroll load. A scroll load needs mLastestPageNO to be above it, so
     * no page is asked for twice, and a failure sets it one below mLastestPageNO to allow a retry.
     */
    private int mTempPageNo = 1;
    /**
     * Next page to ask for; it rises by one only when a page returns exactly mEachPageAmount rows.
     */
    private int mLastestPageNO = 1;
    private int mEachPageAmount = 10;
    /**
     * Page count from the latest successful response; while it is 0, before any success, no scroll
     * load can start.
     */
    private int mTotalPages = 0;
    private View mMoreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_innovate_pro, container, false);
        mRefreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
        mListView = (ListView) view.findViewById(R.id.listview);
        mMoreView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        // The footer is added before onActivityCreated sets the adapter, because older Android
        // releases accept ListView footers only before the adapter is set. It starts hidden, and
        // only the paging code shows it.
        mListView.addFooterView(mMoreView);
        mMoreView.setVisibility(View.GONE);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This order matters: the queue must exist before the first request, and the adapter
        // before any response, since the callbacks call notifyDataSetChanged on it.
        init();
        mStockAdapter = new StockAdapter(mContext, mStockList);
        mListView.setAdapter(mStockAdapter);
        getStockDetailInfo(String.valueOf(mInitialPageNo));
        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // mPullDown makes the coming response clear the list; clearing mScrollFlag and
                    // setting both counters to 1 restarts paging, so a full page 1 again leads to
                    // page 2.
                    mPullDown = true;
                    mScrollFlag = false;
                    mTempPageNo = 1;
                    mLastestPageNO = 1;
                    mMoreView.setVisibility(View.GONE);
                    // a page still on its way would be taken for this refresh
                    mStockListRequest.cancel();
                    getStockDetailInfo(String.valueOf(mInitialPageNo));
                } catch (Exception e) {

                }
            }
        }, 0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer has no entry in the list
                if (position >= mStockList.size()) {
                    return;
                }
                String stockProId = mStockList.get(position).get("proid");
                String productName = mStockList.get(position).get("stockname");
                Intent intent = new Intent(mContext, StockProDetailActivity.class);
                intent.putExtra("stockProId", stockProId);
                intent.putExtra("productname", productName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is set the first time the fragment is both visible and hinted visible to the
        // user, and nothing clears it.
        if (isVisible() && isVisibleToUser) {
            if (!mHasLoadedOnce) {
                mHasLoadedOnce = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers once the view and list are gone; init builds a new queue
        // in onActivityCreated.
        mQueue.stop();
    }

    private void init() {
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Builds and queues one page request, keeping it in mStockListRequest so the refresh listener
     * can cancel it. The callbacks run on the main thread and use mPullDown and mScrollFlag to
     * choose between replacing and appending rows and to decide how to move the page counters.
     */
    private void getStockDetailInfo(final String pageNo) {
        mStockListRequest = new StringRequest(Request.Method.POST, "http://api.example/LeLiCai/gamblefront/stockList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String returnCode = jsonObject.getString("code");
                    String returnMsg = jsonObject.getString("returnMessages");
                    if ("00".equals(returnCode)) {
                        if (mPullDown) {
                            mStockList.clear();
                            mStockAdapter.notifyDataSetChanged();
                        }
                        // Updated on every success, so the upper bound in onScrollStateChanged
                        // follows the server.
                        mTotalPages = jsonObject.getInt("totalPages");
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        int length = dataJsonArray.length();
                        if (!mPullDown && length == 0) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < length; i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject arrayJsonObject = dataJsonArray.getJSONObject(i);
                            String stockName = arrayJsonObject.getString("productname");
                            String hitRate = arrayJsonObject.getString("hitrate");
                            String productDays = String.valueOf(arrayJsonObject.getInt("productdays"));
                            String startAmount = String.valueOf(arrayJsonObject.getInt("startamount"));
                            String productEndTime = arrayJsonObject.getString("productendtime");
                            String proId = String.valueOf(arrayJsonObject.getInt("proid"));
                            map.put("stockname",stockName);
                            // Values are stored ready for display: a percent sign on hitrate, a
                            // term prefix and day suffix on the days, a minimum-purchase suffix on
                            // the amount and a closing suffix on the end time; productdays 30
                            // gives 期限30天.
                            map.put("hitrate", hitRate + "%");
                            map.put("prodays", "期限" + productDays + "天");
                            map.put("startamount", startAmount + "元起购");
                            map.put("endtime", productEndTime + "截止");
                            map.put("proid", proId);
                            mStockList.add(map);
                            mStockAdapter.notifyDataSetChanged();
                        }
                        // mPullDown is cleared here, before the footer check below. That check
                        // also needs mScrollFlag, which the refresh already cleared, so a refresh
                        // leaves the footer hidden.
                        if (mPullDown) {
                            mRefreshableView.finishRefreshing();
                            mPullDown = false;
                        }
                        // After a scroll load the footer stays only for a full page. A short page
                        // hides it, and mScrollFlag then stays true, which blocks any further
                        // scroll load.
                        if (!mPullDown && mScrollFlag) {
                            if (length < mEachPageAmount) {
                                mMoreView.setVisibility(View.GONE);
                            } else {
                                mMoreView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Example: page 1 returns 10 rows, so mLastestPageNO becomes 2, above
                        // mTempPageNo 1, and with mScrollFlag clear the next idle scroll asks for
                        // page 2.
                        if (length == mEachPageAmount) {
                            mLastestPageNO = mLastestPageNO + 1;
                            mScrollFlag = false;
                        }
                    } else if (mPullDown) {
                        mRefreshableView.finishRefreshing();
                        mPullDown = false;
                        Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPullDown) {
                        mRefreshableView.finishRefreshing();
                        mPullDown = false;
                        Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                    // a scroll load that cannot be read ends too; the same page can be loaded again
                    if (mScrollFlag) {
                        mScrollFlag = false;
                        // Example: a failed page 3 leaves mLastestPageNO at 3 and sets mTempPageNo
                        // to 2, so 3 > 2 lets the next idle scroll ask for page 3 again.
                        mTempPageNo = mLastestPageNO - 1;
                        mMoreView.setVisibility(View.GONE);
                        Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // the refresh or scroll load ends; the same page can be loaded again
                if (mPullDown) {
                    mRefreshableView.finishRefreshing();
                    mPullDown = false;
                }
                if (mScrollFlag) {
                    mScrollFlag = false;
                    mTempPageNo = mLastestPageNO - 1;
                    mMoreView.setVisibility(View.GONE);
                }
                // Shown for every transport failure. A failed first load sets neither flag, so
                // only a pull-to-refresh asks for that page again.
                Toast.makeText(mContext, "系统错误,请稍后再试!", Toast.LENGTH_SHORT).show();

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
        // 30-second initial timeout with Volley's default retry count and backoff multiplier.
        mStockListRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(mStockListRequest);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is asked for only when the list comes to rest, no scroll load is pending, the
        // page exists (mLastestPageNO <= mTotalPages) and was not already asked for
        // (mLastestPageNO > mTempPageNo). With mTotalPages 3, loads stop once page 3 comes back
        // full and mLastestPageNO becomes 4.
        if (mLastestPageNO <= mTotalPages && mLastestPageNO > mTempPageNo && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mScrollFlag) {
            mMoreView.setVisibility(View.VISIBLE);
            getStockDetailInfo(String.valueOf(mLastestPageNO));
            mTempPageNo = mLastestPageNO;
            mScrollFlag = true;
        } else {
            // Any other state change hides the footer, even one that happens while a scroll load
            // is still pending.
            mMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Draws the rows of the list it is given, the fragment's mStockList, so rows the fragment adds
     * or clears show once the adapter is notified.
     */
    public class StockAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, String>> list;
        private Context context;

        public StockAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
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
            ViewHolder holder;
            // A row view is inflated only when none is recycled; the holder in its tag keeps the
            // five text views, so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_stock_pro, null);
                holder.stockNameTv = (TextView) convertView.findViewById(R.id.tv_stock_name);
                holder.productDaysTv = (TextView) convertView.findViewById(R.id.tv_product_days);
                holder.hitrateTv = (TextView) convertView.findViewById(R.id.tv_hitrate);
                holder.endtimeTv = (TextView) convertView.findViewById(R.id.tv_pro_endtime);
                holder.startAmountTv = (TextView) convertView.findViewById(R.id.tv_start_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.stockNameTv.setText(list.get(position).get("stockname"));
            holder.hitrateTv.setText(list.get(position).get("hitrate"));
            holder.productDaysTv.setText(list.get(position).get("prodays"));
            holder.startAmountTv.setText(list.get(position).get("startamount"));
            holder.endtimeTv.setText(list.get(position).get("endtime"));
            return convertView;
        }
    }


    /**
     * Per-row cache of the five text views, kept as the row view's tag.
     */
    private class ViewHolder {
        TextView stockNameTv;
        TextView hitrateTv;
        TextView productDaysTv;
        TextView endtimeTv;
        TextView startAmountTv;
    }
}
