/*
 * Collects a purchase order for a product handed over by the calling screen, checks the entered
 * amount, name, bank card, ID number and phone, then submits the order and passes the returned
 * trade number to the UPPayAssistEx payment plugin. onCreate reads the user id and mobile from
 * shared preferences and the product fields from the intent extras. The submit listener copies the
 * five inputs into fields before validating them, and NetTask reads those fields on a background
 * thread. NetTask stores the server's JSON in mFinanciaSveBuyJson for onPostExecute to inspect.
 * The payment screen reports back through onActivityResult, which opens the success or failure
 * screen, or closes on cancel.
 */
package com.dl.lefinancial.ui.stockpro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dl.base.json.JSONException;
import com.dl.base.json.JSONObject;
import com.dl.lefinance.base.Config;
import com.dl.lefinance.base.UserConf;
import com.dl.lefinancial.pro.net.financial;
import com.dl.lefinancial.ui.BaseActivity;
import com.dl.lefinancial.ui.PayFailActivity;
import com.dl.lefinancial.ui.PaySuccessdActivity;
import com.dl.lefinancial.ui.R;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

public class StockPurchaseActivity extends BaseActivity {
    /**
     * Return codes of UPPayAssistEx.startPay meaning the payment plugin is missing or too old;
     * either one leads to the install prompt in onPostExecute.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    private Context mContext = null;
    private EditText mAmountEdit = null;
    private EditText mCustormerEdit = null;
    private EditText mBankCardEdit = null;
    private EditText mIdCardEdit = null;
    private EditText mPhoneEdit = null;
    private Button mSubmitBtn = null;

    /* 网络访问 */
    private String mUserid = null;
    /**
     * Together with mUserid above, these are the request arguments for GetStockPro: product fields
     * come from intent extras, user fields from preferences, and the rest from the form at submit
     * time.
     */
    private String mRegistMobile = null;
    private String mProid = null;
    private String mProname = null;
    private String mCheckFlag = null;
    private String mBuyFlag = null;
    private String mStartAmount = null;
    private String mAmount = null;
    private String mRealname = null;
    private String mIdentity = null;
    private String mRelatedMobile = null;
    private String mBankcard = null;
    /**
     * Trade number from a successful order and the plugin mode, kept in fields so the install
     * dialog's click handler can copy them into Config after the task has finished.
     */
    private String mUpmpTn = "";
    private String mUpmpPlugMode = "";

    /**
     * Latest server reply, written by NetTask.doInBackground and read by onPostExecute; it is null
     * when the request returned nothing.
     */
    private JSONObject mFinanciaSveBuyJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activiti_stock_purchase);
        mContext = StockPurchaseActivity.this;

        // Only warns; the screen still loads and the form can still be submitted.
        if(!Config.isConnect(this)) {
            Toast.makeText(this, "网络连接失败，请确认网络连接", 1000).show();
        }

        // 获取用户信息
        SharedPreferences userPreferences = getSharedPreferences(
                UserConf.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Missing keys give empty strings, which are passed to the order request as they are.
        mUserid = userPreferences.getString("userId", "");
        mRegistMobile = userPreferences.getString("mobile", "");

        setBack();
        setTitle("购买/赎回信息填写");

        // 获取上个页面传递的参数
        Intent intent = getIntent();
        // Absent extras leave these fields null; only mStartAmount is checked for null and empty
        // before use, the others go to the request unchanged.
        mProid = intent.getStringExtra("proid");
        mProname = intent.getStringExtra("proname");
        mCheckFlag = intent.getStringExtra("checkflag");
        mBuyFlag = intent.getStringExtra("buyflag");
        mStartAmount = intent.getStringExtra("startamount");

        // init must run before the listener below is attached, because it is what looks up
        // mSubmitBtn.
        init();

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            // Inputs are read on each tap, so the order carries what is on screen at that moment;
            // checks run in order and the first one that fails shows a toast and stops.
            public void onClick(View v) {
                // 获取金额
                mAmount = mAmountEdit.getText().toString();
                // 获取姓名
                mRealname = mCustormerEdit.getText().toString();
                // 获取银行卡号
                mBankcard = mBankCardEdit.getText().toString();
                // 获取手机号
                mRelatedMobile = mPhoneEdit.getText().toString();
                // 获取身份证号
                mIdentity = mIdCardEdit.getText().toString();

                // 客户信息和银行卡号输入有效
                if (("").equals(mBankcard) || ("").equals(mRealname)
                        || ("").equals(mIdentity) || ("").equals(mRelatedMobile)
                        || ("").equals(mAmount)) {
                    Toast.makeText(mContext, "请您将购买信息填写完整!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The amount must be between the start amount and 5000, both inclusive. With a
                    // start amount of 100, 99 and 5001 are rejected, while 100 and 5000 pass.
                    // Without a start amount only the upper bound is checked here; a whole number
                    // of up to nine digits is asked for first.
                    if (!mAmount.matches("\\d{1,9}")) {
                        Toast.makeText(mContext, "请输入正确的购买金额!",
                                Toast.LENGTH_SHORT).show();
                    } else if (mStartAmount != null && !"".equals(mStartAmount) && Integer.parseInt(mAmount) < Integer
                            .parseInt(mStartAmount)) {
                        Toast.makeText(mContext, "单笔购买金额不能少于"
                                        + mStartAmount + "！",
                                Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(mAmount) > 5000) {
                        Toast.makeText(mContext, "单笔购买金额不能高于5000元！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Only lengths are checked: 16 to 19 characters for the card, 18 for the
                        // ID number and 11 for the phone; the characters themselves are not
                        // inspected.
                        if (mBankcard.length() < 16 || mBankcard.length() > 19) {
                            Toast.makeText(mContext, "请输入正确的银行卡号!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (mIdentity.length() != 18) {
                                Toast.makeText(mContext, "请输入正确的身份证号!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (mRelatedMobile.length() != 11) {
                                    Toast.makeText(mContext, "请输入正确的手机号!",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    //执行网络 报单并获取订单号
                                    new NetTask().execute("1");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    // 初始化
    private void init() {
        mAmountEdit = (EditText) this.findViewById(R.id.edit_amount);
        mCustormerEdit = (EditText) this.findViewById(R.id.edit_customer);
        mBankCardEdit = (EditText) this.findViewById(R.id.edit_bankcard);
        mIdCardEdit = (EditText) this.findViewById(R.id.edit_idcard);
        mPhoneEdit = (EditText) this.findViewById(R.id.edit_phone);
        mSubmitBtn = (Button) this.findViewById(R.id.btn_submit);
        // Prefills the amount with the minimum, so an untouched amount box passes the lower-bound
        // check.
        if (!"".equals(mStartAmount) && null != mStartAmount) {
            mAmountEdit.setText(mStartAmount);
        }
    }

    /**
     * 异步访问ＡＯ网络线程
     *
     */
    public class NetTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            // GetStockPro makes the network call off the UI thread, with the fixed arguments "2"
            // and "0" passed alongside the form and product fields.
            String cmd = params[0];
            String res = "";
            financial aoNet = new financial();

            mFinanciaSveBuyJson = aoNet.GetStockPro(mProid,
                    mProname, mRegistMobile, mCheckFlag, mBuyFlag, "2", mAmount,
                    "0", mRealname, mIdentity, mRelatedMobile,
                    mBankcard, mUserid);
            // "nonet" marks a null reply so onPostExecute can tell it apart; the JSON text itself
            // is not parsed again, since onPostExecute reads the stored object.
            res = mFinanciaSveBuyJson == null ? "nonet"
                    : mFinanciaSveBuyJson.toString();

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            if (res.equals("nonet")) {
                Toast.makeText(StockPurchaseActivity.this, "联网出错",
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A missing field lands in the catch below, which prints the trace and shows
                    // the network error.
                    String returnCode = mFinanciaSveBuyJson
                            .getString("code");

                    // 下单成功:返回交易号,用银联支付
                    if ("00".equals(returnCode)) {
                        // An empty tn with code "00" is treated as bad form data; any other value
                        // is handed to the plugin in mode "00".
                        mUpmpTn = mFinanciaSveBuyJson.getString("tn");
                        if ("".equals(mUpmpTn)) {
                            Toast.makeText(StockPurchaseActivity.this,
                                    "您填写的信息可能有误，请核对修改并确认无误后再次提交！",
                                    1000).show();
                        } else {
                            // 00 代表银联正式环境
                            mUpmpPlugMode = "00";
                            // startPay returns at once and the payment result arrives later in
                            // onActivityResult; a return other than -1 or 2 leaves the plugin to
                            // run.
                            int ret = UPPayAssistEx.startPay(StockPurchaseActivity.this, null,
                                    null, mUpmpTn, mUpmpPlugMode);
                            if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                                Log.e("OrderPayOkActivity", " plugin not found or need upgrade!!!");

                                // 插件被未安装或者需要升级
                                AlertDialog.Builder builder = new AlertDialog.Builder(StockPurchaseActivity.this);
                                builder.setTitle("温馨提示");
                                builder.setMessage("完成购买,需要安装银联支付控件或更新支付控件，是否安装？");
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Besides starting the install, the click saves this
                                                // activity, the trade number and the mode in
                                                // Config's static fields, so they remain available
                                                // after this dialog and task are gone.
                                                UPPayAssistEx.installUPPayPlugin(StockPurchaseActivity.this);
                                                Config.upmpPlugActivity = StockPurchaseActivity.this;
                                                Config.upmpTn = mUpmpTn;
                                                Config.upmpPlugMode = mUpmpPlugMode;
                                            }
                                        });
                                builder.setNegativeButton("取消", null);
                                builder.show();
                            }
                        }
                    } else if ("01".equals(returnCode)) {
                        // 下单失败
                        String returnMsg = mFinanciaSveBuyJson.getString("msg");
                        // Code "01" shows the server's msg; any other code falls through and shows
                        // nothing.
                        Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StockPurchaseActivity.this, "联网出错",
                            Toast.LENGTH_SHORT).show();
                }
            }

            super.onPostExecute(res);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored. Otherwise pay_result is matched ignoring case: success
        // and fail each open their screen and close this one, cancel toasts and closes, and any
        // other value leaves the form open.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String strPayRes = bundle.getString("pay_result");
            if (strPayRes.equalsIgnoreCase("success")) {
                // 支付成功
                Intent intent = new Intent(StockPurchaseActivity.this, PaySuccessdActivity.class);
                startActivity(intent);
                finish();
            } else if (strPayRes.equalsIgnoreCase("fail")) {
                // 跳转支付失败界面
                Intent intent = new Intent(StockPurchaseActivity.this, PayFailActivity.class);
                startActivity(intent);
                finish();
            } else if (strPayRes.equalsIgnoreCase("cancel")) {
                Toast.makeText(this, "交易取消", 1000).show();
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause to report this screen's sessions to the MobclickAgent analytics
        // library.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
