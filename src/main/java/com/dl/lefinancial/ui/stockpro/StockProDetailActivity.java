/*
 * Shows the details of one structured stock product and sends the user on to purchase or
 * information screens. onCreate reads the product id, name and sale flag from the launching
 * intent, builds the views in init, then posts the id to the detail endpoint through Volley. A
 * successful response fills the text views and replaces saleflag and startAmount, which the buy
 * buttons later forward to the purchase screen. Each click first checks SharedPreferences for a
 * stored userId and sends users without one to the login screen. onDestroy cancels the pending
 * request and stops the queue that init created.
 */
package com.dl.lefinancial.ui.stockpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.ui.BaseActivity;
import com.dl.lefinancial.ui.LoginActivity;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StockProDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Product id from the launching intent; it is sent as "proid" in the detail request and passed
     * to every screen opened from here.
     */
    private String mStockProId;
    private TextView mHitRateTv,mNonHitRateTv,mProductDaysTv,mRaiseAmountTv,
                     mRemainAmountTv,mIncomeTypeTv,mRaiskLevelTv,mStartAmountTv,mInterestBeginTv,
                     mEndTimeTv,mBankAccountTimeTv;
    private CheckBox mStockCheckbox;
    private Button mBuyFallBtn,mBuyRiseBtn;
    /**
     * Null when the launching intent has no "productname" extra, which is why init checks it
     * before setting the title.
     */
    private String productname = "";
    /**
     * Starts as the intent's value and is replaced by the server's value once the detail response
     * arrives.
     */
    private String saleflag = "";
    /**
     * Stays empty until a successful response, so a buy tapped before then forwards an empty start
     * amount.
     */
    private String startAmount = "";
    private RelativeLayout mSafeGuardRelative,mFundPurposeRelative,mEarnRuleRelative,mProductDetailRelative;
    private TextView mBaseStockDescribeTv;
    
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private StringRequest mStockDetailRequest;
    private RequestQueue mQueue;
    private String mUserId;
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_pro_detail);
        mContext = this;
        // Only warns the user; the detail request is still sent afterwards.
        if(!Config.isConnect(this)){
            Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
        }
        Intent intent = getIntent();
        mStockProId = intent.getStringExtra("stockProId");
        productname = intent.getStringExtra("productname"); 
        saleflag = intent.getStringExtra("saleflag"); 
        // init must run first because it creates mQueue, which getStockDetailInfo uses, and it
        // binds the views that the response handler writes to.
        init();
        getStockDetailInfo();
    }
    
    /**
     * 初始化
     */
    private void init(){
        this.setBack();
        if(productname != null){
            this.setTitle(productname);
        }
        //volley请求队列
        mQueue = Volley.newRequestQueue(mContext);
        
        mHitRateTv = (TextView)findViewById(R.id.tv_hitrate);
        mNonHitRateTv = (TextView)findViewById(R.id.tv_nonhitrate);
        mProductDaysTv = (TextView)findViewById(R.id.tv_productdays);
        mRaiseAmountTv = (TextView)findViewById(R.id.tv_raise_amount);
        mRemainAmountTv = (TextView)findViewById(R.id.tv_ramainamount);
        mIncomeTypeTv = (TextView)findViewById(R.id.tv_incometype);
        mRaiskLevelTv = (TextView)findViewById(R.id.tv_risk_level);
        mStartAmountTv = (TextView)findViewById(R.id.tv_start_amount);
        mInterestBeginTv = (TextView)findViewById(R.id.tv_interest_begin);
        mEndTimeTv = (TextView)findViewById(R.id.tv_end_time);
        mBankAccountTimeTv = (TextView)findViewById(R.id.tv_bank_account_time);
        
        mStockCheckbox = (CheckBox)findViewById(R.id.checkbox_stock);
        mBuyFallBtn = (Button)findViewById(R.id.btn_buy_fall);
        mBuyRiseBtn = (Button)findViewById(R.id.btn_buy_rise);
        mBuyFallBtn.setOnClickListener(this);
        mBuyRiseBtn.setOnClickListener(this);
        
        mSafeGuardRelative = (RelativeLayout)findViewById(R.id.relative_safe_guard);
        mFundPurposeRelative = (RelativeLayout)findViewById(R.id.relative_fund_purpose);
        mEarnRuleRelative = (RelativeLayout)findViewById(R.id.relative_earn_rule);
        mProductDetailRelative = (RelativeLayout)findViewById(R.id.relative_product_detail);
        mSafeGuardRelative.setOnClickListener(this);
        mFundPurposeRelative.setOnClickListener(this);
        mEarnRuleRelative.setOnClickListener(this);
        mProductDetailRelative.setOnClickListener(this);
        
        mBaseStockDescribeTv = (TextView)findViewById(R.id.tv_basestock_describe);
    }

    @Override
    public void onClick(View v) {
        // Login state is read again on every click, so logging in on LoginActivity and coming back
        // takes effect without recreating this activity.
        SharedPreferences sharedPreferences = getSharedPreferences(UserConf.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        mUserId = sharedPreferences.getString("userId", "");
        
        // A non-empty stored userId counts as logged in; otherwise every click, including the four
        // information rows, leads to the login screen.
        if(!mUserId.equals("")&&mUserId != null){
            switch (v.getId()) {
            case R.id.relative_safe_guard:
                Intent safeguardIntent = new Intent(this, SafeGuardActivity.class);
                safeguardIntent.putExtra("proid", mStockProId);
                startActivity(safeguardIntent);
                break;
            case R.id.relative_fund_purpose:
                Intent fundPurposeIntent = new Intent(this, FundPurposeActivity.class);
                fundPurposeIntent.putExtra("proid", mStockProId);
                startActivity(fundPurposeIntent);
                break;
            case R.id.relative_earn_rule:
                Intent earnRuleIntent = new Intent(this, EarnRuleActivity.class);
                earnRuleIntent.putExtra("proid", mStockProId);
                startActivity(earnRuleIntent);
                break;
            case R.id.relative_product_detail:
                Intent detailProductIntent = new Intent(this, ProductDetailActivity.class);
                detailProductIntent.putExtra("proid", mStockProId);
                startActivity(detailProductIntent);
                break;
            // saleflag "0" shows a toast saying buying has not started, "1" opens the purchase
            // screen, "2" shows a toast saying buying has ended; any other value does nothing.
            case R.id.btn_buy_fall:
                String checkFallFlag = "0";
                if("0".equals(saleflag)){
                    Toast.makeText(mContext, "购买时间还未开始!", Toast.LENGTH_SHORT).show();
                }else if("1".equals(saleflag)){
                    // checkflag is "1" when the checkbox is ticked and "0" otherwise.
                    if(mStockCheckbox.isChecked()){
                        checkFallFlag = "1";
                    }
                    Intent buyFallIntent = new Intent(this, StockPurchaseActivity.class);
                    buyFallIntent.putExtra("proid", mStockProId);
                    buyFallIntent.putExtra("proname", productname);
                    buyFallIntent.putExtra("checkflag", checkFallFlag);
                    // buyflag "2" marks a fall purchase; the rise button sends "1" for the same
                    // screen.
                    buyFallIntent.putExtra("buyflag", "2");
                    buyFallIntent.putExtra("startamount", startAmount);
                    startActivity(buyFallIntent);
                }else if("2".equals(saleflag)){
                    Toast.makeText(mContext, "购买时间已结束!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Same path as the fall button; only buyflag differs.
            case R.id.btn_buy_rise:
                String checkRiseFlag = "0";
                if("0".equals(saleflag)){
                    Toast.makeText(mContext, "购买时间还未开始!", Toast.LENGTH_SHORT).show();
                }else if("1".equals(saleflag)){
                    if(mStockCheckbox.isChecked()){
                        checkRiseFlag = "1";
                    }
                    Intent buyRiseIntent = new Intent(this, StockPurchaseActivity.class);
                    buyRiseIntent.putExtra("proid", mStockProId);
                    buyRiseIntent.putExtra("proname", productname);
                    buyRiseIntent.putExtra("checkflag", checkRiseFlag);
                    buyRiseIntent.putExtra("buyflag", "1");
                    buyRiseIntent.putExtra("startamount", startAmount);
                    startActivity(buyRiseIntent);
                }else if("2".equals(saleflag)){
                    Toast.makeText(mContext, "购买时间已结束!", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
            }
        }else{
            Toast.makeText(mContext, "暂未登录，请登录", 1000).show();
            // The "financial" bundle extra is passed along to LoginActivity.
            Intent intent = new Intent(mContext,LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("financial", "financial");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    /**
     * 得到结构化产品详情信息
     */
    private void getStockDetailInfo(){
        String url = "http://finance.example/LeLiCai/gamblefront/stockProductDetail";
        mStockDetailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // code and returnMessages are both read before the success test, so a response
                    // missing either key jumps to the catch and shows the network-failure toast
                    // instead of the server message.
                    String returnCode = jsonObject.getString("code");
                    String returnMsg = jsonObject.getString("returnMessages");
                    // "00" is the only code treated as success; any other code shows the server's
                    // message and leaves the views unchanged.
                    if("00".equals(returnCode)){
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        String hitRate = dataJson.getString("hitrate");
                        String nonHitRate = dataJson.getString("nonhitrate");
                        int productDays = dataJson.getInt("productdays");
                        int raiseAmonut = dataJson.getInt("amount");
                        int remainAmont = dataJson.getInt("remainamount");
                        String incomeType = dataJson.getString("incometype");
                        String productLevel = dataJson.getString("productlevel");
                        // The integer is stored as text, e.g. 1000 becomes "1000", shown as
                        // "1000元" and forwarded by both buy buttons.
                        startAmount = String.valueOf(dataJson.getInt("startamount"));
                        String productInterestBegin = dataJson.getString("productinterestbegin");
                        String productEndTime = dataJson.getString("productendtime");
                        String productBankAccountTime = dataJson.getString("productbankaccounttime");
                        // Replaces the intent's saleflag so the buy buttons follow the server's
                        // current sale state.
                        saleflag = dataJson.getString("saleflag");
                        String baseStockDescribe =  dataJson.getString("basestockindex");
                        
                        // Values get units appended, e.g. hitrate "8.5" shows "8.5%" and
                        // productdays 90 shows "期限90天".
                        mHitRateTv.setText(hitRate+"%");
                        mNonHitRateTv.setText(nonHitRate+"%");
                        mProductDaysTv.setText("期限"+productDays+"天");
                        mRaiseAmountTv.setText(raiseAmonut+"元");
                        mRemainAmountTv.setText(remainAmont+"元");
                        mIncomeTypeTv.setText(incomeType);
                        mRaiskLevelTv.setText(productLevel);
                        mStartAmountTv.setText(startAmount+"元");
                        
                        mInterestBeginTv.setText(productInterestBegin);
                        mEndTimeTv.setText(productEndTime);
                        mBankAccountTimeTv.setText(productBankAccountTime);
                        // The description view is made visible only when the text is non-empty; an
                        // empty value leaves it as the layout set it.
                        if(!"".equals(baseStockDescribe)){
                            mBaseStockDescribeTv.setVisibility(View.VISIBLE);
                            mBaseStockDescribeTv.setText(baseStockDescribe);
                        }
                    }else{
                        Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络连接失败，请确认网络连接", Toast.LENGTH_SHORT).show();
            }
        }
        ){
          @Override
          protected String getStrParams() throws AuthFailureError{
              Map<String,String> map = new HashMap<String, String>();
              map.put("proid",mStockProId);
              JSONObject jsonObject = new JSONObject(map);
              return jsonObject.toString();
          }
        };
        // Each attempt may take up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        mStockDetailRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
        mQueue.add(mStockDetailRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering the response or error after the activity is
        // gone, so the listeners never update its views or show toasts.
        mStockDetailRequest.cancel();
        // Stops the queue that init created for this activity.
        mQueue.stop();
    }
}
