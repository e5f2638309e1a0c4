/*
 * Shows the details of one account record. The record id and the endpoint URL come from the
 * launching Intent, and the phone and password come from the "data" preferences. The three
 * overridden hooks read that state, bind the views and start a single POST, and its JSON reply
 * fills the text fields and the logo. A "noSeller" or "noLogin" state sends a session request or a
 * re-login request instead. When either of those succeeds, it calls getDataFromServer again, so
 * one detail view can take two round trips to load.
 */
package com.evterel.fragment.shoppingmall.activity.sell.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcctDetailActivity extends BaseActivity {
    private static String TAG = "AcctDetailActivity";
    /**
     * Read from preferences in initVariables and sent only by reLogin; both are null if they were
     * never saved.
     */
    private String userPhone;
    private String password;

    private ImageView icon;
    private TextView money_num;
    private TextView order_state;
    private TextView acct_type;
    private TextView collection_instructions;
    private TextView acct_time;
    /**
     * Shows the reply's "tianbao" value, while alipay_paynum shows its "realPay" value.
     */
    private TextView tianbao_paynum;
    private TextView alipay_paynum;
    /**
     * The pay-type row; it is hidden when payType is not one of the three known codes.
     */
    private RelativeLayout zhifuleixing;
    private TextView pay_type;

    /**
     * Built in initVariables and used only when the shop logo is displayed in onResponse.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Record id from the Intent, sent to the server under the key "orderGoodsId".
     */
    private String recordId;
    /**
     * Endpoint passed in by the caller, so the same screen can query whichever URL the launcher
     * supplies.
     */
    private String url;
    private TextView userName;

    @Override
    protected void initVariables() {
        // A missing extra leaves recordId or url null.
        Intent intent = getIntent();
        recordId = intent.getStringExtra("recordId");
        url = intent.getStringExtra("url");

        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // The image loader is set up here, before the options are fetched and long before the logo
        // request needs it.
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView, or it throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_acct_detail);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AcctDetailActivity.this.finish();
            }
        });


        // The icon id comes from the R class of com.yongchun.library, not from the app's own R.
        icon = (ImageView) findViewById(com.yongchun.library.R.id.icon);
        userName = (TextView) findViewById(R.id.userName);
        money_num = (TextView) findViewById(R.id.money_num);
        order_state = (TextView) findViewById(R.id.order_state);
        acct_type = (TextView) findViewById(R.id.acct_type);
        collection_instructions = (TextView) findViewById(R.id.collection_instructions);
        acct_time = (TextView) findViewById(R.id.acct_time);
        tianbao_paynum = (TextView) findViewById(R.id.tianbao_paynum);
        alipay_paynum = (TextView) findViewById(R.id.alipay_paynum);
        pay_type = (TextView) findViewById(R.id.pay_type);
        zhifuleixing = (RelativeLayout) findViewById(R.id.zhifuleixing);
    }

    @Override
    protected void loadData() {
        getDataFromServer();
    }
    /**
     * 联网请求数据
     */
    private void getDataFromServer() {
        // Posts recordId as orderGoodsId to the caller's url; the callback either fills the views
        // or starts a recovery request.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("orderGoodsId", recordId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Any transport failure only shows a toast; the views keep their layout
                        // defaults.
                        Toast.makeText(AcctDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The "state" field chooses the branch: "success", "noSeller",
                                // "error" or "noLogin". Any other value does nothing. org.json
                                // getString throws JSONException for a missing key, which lands in
                                // the catch below and shows the server-error toast.
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    JSONObject obj = jsonObject.getJSONObject("data");
                                    String logoUrl = obj.getString("logoUrl");
                                    String shopName = obj.getString("shopName");
                                    String totalPrice = obj.getString("totalPrice");
                                    String orderState = obj.getString("orderState");
                                    String goodsName = obj.getString("goodsName");
                                    // The date is a nested object whose "time" string is parsed
                                    // with Long.valueOf and formatted by
                                    // MyWorkTimeUtils.GetTimeNoseconds at the time field below.
                                    JSONObject obj_time = obj.getJSONObject("recordDate");
                                    String time = obj_time.getString("time");
                                    String tianbao = obj.getString("tianbao");
                                    String recordType = obj.getString("recordType");
                                    String payType = obj.getString("payType");
                                    String realPay = obj.getString("realPay");
                                    if (shopName != null){
                                        userName.setText(shopName);
                                    } else {
                                        userName.setText("");
                                    }
                                    if (totalPrice != null){
                                        money_num.setText(totalPrice);
                                    } else {
                                        money_num.setText("");
                                    }
                                    if (orderState != null){
                                        // Maps order codes "0" to "4" onto status labels; for
                                        // example, "2" shows the awaiting-shipment label. Any
                                        // other code leaves the view's previous text.
                                        if(orderState.equals("0")){
                                            order_state.setText("取消");
                                        }else if(orderState.equals("1")){
                                            order_state.setText("待付款");
                                        }else if(orderState.equals("2")){
                                            order_state.setText("待发货");
                                        }else if(orderState.equals("3")){
                                            order_state.setText("待收货");
                                        }else if(orderState.equals("4")){
                                            order_state.setText("已收货");
                                        }
                                    } else {
                                        order_state.setText("");
                                    }
                                    if (goodsName != null){
                                        collection_instructions.setText(goodsName);
                                    } else {
                                        collection_instructions.setText("");
                                    }

                                    if (time != null){
                                        acct_time.setText(MyWorkTimeUtils.GetTimeNoseconds(Long.valueOf(time)));
                                    } else {
                                        acct_time.setText("");
                                    }
                                    if (tianbao != null){
                                        tianbao_paynum.setText(tianbao);
                                    } else {
                                        tianbao_paynum.setText("");
                                    }
                                    // Record-type codes "1" to "4" become labels such as refund or
                                    // purchase; an unknown code, or a null value, leaves acct_type
                                    // untouched.
                                    if (recordType != null){
                                        if(recordType.equals("1")){
                                            acct_type.setText("退款");
                                        }else if(recordType.equals("2")){
                                            acct_type.setText("领取");
                                        }else if(recordType.equals("3")){
                                            acct_type.setText("购买商品");
                                        }else if(recordType.equals("4")){
                                            acct_type.setText("认证标签");
                                        }
                                    }
                                    // Codes "1" to "3" set the payment-method label; any other
                                    // value, for example "0", hides the whole zhifuleixing row
                                    // instead.
                                    if (payType != null){
                                        if(payType.equals("1")){
                                            pay_type.setText("账户");
                                        }else if(payType.equals("2")){
                                            pay_type.setText("微信");
                                        }else if(payType.equals("3")){
                                            pay_type.setText("支付宝");
                                        }else {
                                            zhifuleixing.setVisibility(View.GONE);
                                        }
                                    }
                                    if (realPay != null){
                                        alipay_paynum.setText(realPay);
                                    } else {
                                        alipay_paynum.setText("");
                                    }

                                    // The logo is loaded last, using the options prepared in
                                    // initVariables.
                                    ImageLoader.getInstance().displayImage(logoUrl, icon, displayImageOptions);
                                } else if (result.equals("noSeller")) {
                                    // The server reported no seller session, so one is opened and
                                    // the detail request is repeated if that succeeds.
                                    getSellerInfoByWeb();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(AcctDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // The login session has expired; reLogin signs in again with
                                    // the stored credentials and then repeats the request.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AcctDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AcctDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Posts the saved phone and password. On state "success" it re-runs getDataFromServer.
     * Failures, other states and parse errors produce no visible feedback.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String jsonresult = jsonObject.getString("state");
                                if (jsonresult.equals("success")) {
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Posts with no parameters to the seller-session endpoint. A "success" state triggers a fresh
     * detail request; anything else is only logged.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String jsonresult = jsonObject.getString("state");
                                if (jsonresult.equals("success")) {
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
