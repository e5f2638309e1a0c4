/*
 * Shows the result screen after an order payment or an account top-up, choosing one of three paths
 * from data that earlier screens saved. When the "type" preferences hold orderType "1" or "2",
 * success or failure is decided locally from the pay-channel flag in the launching intent.
 * Otherwise, with no shop type saved, the server is asked to confirm a WeChat or Alipay recharge;
 * with a shop type saved, the server is asked for the order's payment info. Server replies arrive
 * in callbacks that write into the views bound by init, so init runs first on each path. An
 * expired-login reply makes the screen sign in again with stored credentials and repeat the
 * matching query.
 */
package com.evterel.fragment.me.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back arrow and the order-details button itself; the main result button
 * gets its own listener, which depends on the outcome.
 */
public class PaySuccess extends Activity implements OnClickListener {
    private static final String TAG = "PaySuccess";
    private TextView tv_zhnum;
    private TextView tv_num;
    private TextView btn_back;
    private TextView btn_checkorder;
    private ImageView index_detail_back;
    private TextView tv_pay_success;
    private TextView tv_money;
    /**
     * Holds the intent's "type" extra, read on every path; the separate type field below receives
     * the same extra, but only on the recharge path.
     */
    private String paytype;
    /**
     * Each of the three flags is compared with "1" for success and "0" for failure; any other
     * value leaves the result views as the layout shows them.
     */
    private String tianbaoPayFlag;
    private String zfbPayFlag;
    private String wxPayFlag;
    private String type;
    private String shopType;
    private String orderType;
    /**
     * Filled first from the "ordernum" preferences and replaced by the "type" preferences' orderId
     * on the order path; every server query and the order-details button send this value.
     */
    private String orderId;
    private TextView zfstate;
    private ImageView zfbz;
    private SharedPreferences sharedata1;
    private SharedPreferences sharedata2;
    private LinearLayout ll_fail;
    private LinearLayout ll_success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three earlier screens are passed by name to TyjApplication.destoryActivity before this
        // layout is set.
        TyjApplication.destoryActivity("RechargeOrderActivity");
        TyjApplication.destoryActivity("RechargeActivity");
        TyjApplication.destoryActivity("BeSureOrderActivity");
        setContentView(R.layout.act_pay_success);

        Intent intent1 = getIntent();
        paytype = intent1.getStringExtra("type");
        tianbaoPayFlag = intent1.getStringExtra("tianbaoPayFlag");
        wxPayFlag = intent1.getStringExtra("wxPayFlag");
        zfbPayFlag = intent1.getStringExtra("zfbPayFlag");
        // Two preference files feed this screen: "ordernum" gives the order id and shop type, and
        // "type" gives the order type, which selects the branch below.
        sharedata1 = getSharedPreferences("ordernum", MODE_PRIVATE);
        orderId = sharedata1.getString("orderId", null);
        shopType = sharedata1.getString("type", null);

        sharedata2 = getSharedPreferences("type", MODE_PRIVATE);
        orderType = sharedata2.getString("orderType", null);
        // A null orderType leads to the recharge or shop branch. A value other than "1" or "2"
        // matches no branch, so init is never called and the layout shows unchanged.
        if (orderType != null) {
            if (orderType.equals("1") || orderType.equals("2")) {
                orderId = sharedata2.getString("orderId", null);
                init();
                // The "type" file is cleared right after its values are read, so a later launch
                // that saves no new order type falls into the null branch. commit writes the
                // change before the next line runs.
                SharedPreferences.Editor editor = sharedata2.edit();
                editor.clear();
                editor.commit();
                // "appTbp" is the account-balance channel; it is judged by tianbaoPayFlag, while
                // WeChat and Alipay are judged by their own flags.
                if (paytype.equals("appTbp")) {
                    if (tianbaoPayFlag.equals("1")) {//成功
                        tv_pay_success.setText("订单支付成功");
                        ll_success.setVisibility(View.VISIBLE);
                        zfbz.setImageResource(R.mipmap.icon_suc);
                        tv_zhnum.setText("账户支付");
                        btn_back.setText("返回首页");
                        btn_back.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PaySuccess.this, MainActivity.class);
                                // MainActivity receives tab 4; what that index opens is decided in
                                // MainActivity.
                                intent.putExtra("tab", 4);
                                startActivity(intent);
                                finish();
                            }
                        });

                    } else if (tianbaoPayFlag.equals("0")) {//失败
                        tv_pay_success.setText("订单支付失败");
                        ll_fail.setVisibility(View.VISIBLE);
                        zfbz.setImageResource(R.mipmap.icon_fai);
                        // On failure the result button turns red and becomes a retry button.
                        btn_back.setTextColor(Color.parseColor("#e60000"));
                        btn_back.setText("重新支付");
                        btn_back.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent_pay = new Intent(PaySuccess.this, BuyersOrderActivity.class);
                                // BuyersOrderActivity is opened with item "1", and this screen
                                // then closes so that back navigation does not return to the
                                // result.
                                intent_pay.putExtra("item", "1");
                                startActivity(intent_pay);
                                finish();
                            }
                        });
                    }
                } else if (paytype.equals("appWx")) {
                    if (wxPayFlag.equals("1")) {//成功
                        // WeChat and Alipay success share PaySuccessSet, which picks the channel
                        // label from paytype.
                        PaySuccessSet();

                    } else if (wxPayFlag.equals("0")) {//失败
                        tv_pay_success.setText("订单支付失败");
                        ll_fail.setVisibility(View.VISIBLE);
                        zfbz.setImageResource(R.mipmap.icon_fai);
                        btn_back.setTextColor(Color.parseColor("#e60000"));
                        btn_back.setText("重新支付");
                        btn_back.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent_pay = new Intent(PaySuccess.this, BuyersOrderActivity.class);
                                intent_pay.putExtra("item", "1");
                                startActivity(intent_pay);
                                finish();
                            }
                        });
                    }
                } else if (paytype.equals("appAli")) {
                    if (zfbPayFlag.equals("1")) {//成功
                        PaySuccessSet();
                    } else if (zfbPayFlag.equals("0")) {//失败
                        tv_pay_success.setText("订单支付失败");
                        ll_fail.setVisibility(View.VISIBLE);
                        zfbz.setImageResource(R.mipmap.icon_fai);
                        btn_back.setTextColor(Color.parseColor("#e60000"));
                        btn_back.setText("重新支付");
                        btn_back.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent_pay = new Intent(PaySuccess.this, BuyersOrderActivity.class);
                                intent_pay.putExtra("item", "1");
                                startActivity(intent_pay);
                                finish();
                            }
                        });
                    }
                }
            }
        } else {
            // A missing shop type marks the launch as a wallet recharge rather than a shop order.
            if (shopType == null) {//微信充值、支付宝充值

                type = getIntent().getStringExtra("type");
                init();
                // Alipay confirmation goes to ZFBPaySuccess and WeChat confirmation goes to
                // WXPaySuccess; any other type sends no request, so only the bound, empty views
                // remain.
                if (type.equals("appAli")) {
                    getDataFromServer1();
                } else if (type.equals("appWx")) {
                    getDataFromServer();

                }

            }
            else {
                init();
                // The shop branch always asks for payment info with orderType "1", whatever shop
                // type was saved.
                getData1();
            }

        }
    }

    /**
     * Runs only after reLogin3 signs in again. It posts the same request as getData1, so a further
     * "noLogin" reply starts reLogin3 once more.
     */
    private void getData() {
        OkHttpUtils.post().url(URLTOServer.appReqPayInfo)
                .addParams("orderId", orderId)
                .addParams("orderType", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

                if (response != null) {
                    try {

                        JSONObject obj = new JSONObject(response);

                        // The states handled are noLogin, success, fail, error and illegal; any
                        // other state leaves the views as they are. A missing key throws
                        // JSONException, which is only printed.
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin3();
                        } else if (state.equals("success")) {
                            JSONObject obj_data = obj.getJSONObject("data");
                            String phoneNumber = obj_data.getString("phoneNumber");
                            String content = obj_data.getString("content");
                            String realPay = obj_data.getString("realPay");
                            // On success the server's phone number, paid amount and content text
                            // fill the views; the three failure states all show the same failure
                            // text and icon.
                            zfbz.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            String phone_number = phoneNumber;
                            tv_zhnum.setText(phone_number);
                            String total_fee = realPay;
                            tv_money.setText(total_fee);
                            zfstate.setText(content);
                        } else if (state.equals("fail")) {
                            zfstate.setText("充值失败!");
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                        } else if (state.equals("error")) {
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                            zfstate.setText("充值失败!");
                        } else if (state.equals("illegal")) {
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                            zfstate.setText("充值失败!");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Queries appReqPayInfo for the saved order id with orderType "1". The onError callback and a
     * null body both show a toast, and the JSON reply sets the result views.
     */
    private void getData1() {
        OkHttpUtils.post().url(URLTOServer.appReqPayInfo)
                .addParams("orderId", orderId)
                .addParams("orderType", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

                if (response != null) {
                    try {

                        JSONObject obj = new JSONObject(response);

                        // A "noLogin" state triggers reLogin3, which repeats this query through
                        // getData once the new sign-in reports success.
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin3();
                        } else if (state.equals("success")) {
                            JSONObject obj_data = obj.getJSONObject("data");
                            String phoneNumber = obj_data.getString("phoneNumber");
                            String content = obj_data.getString("content");
                            String realPay = obj_data.getString("realPay");
                            zfbz.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            String phone_number = phoneNumber;
                            tv_zhnum.setText(phone_number);
                            String total_fee = realPay;
                            tv_money.setText(total_fee);
                            zfstate.setText(content);
                        } else if (state.equals("fail")) {
                            zfstate.setText("充值失败!");
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                        } else if (state.equals("error")) {
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                            zfstate.setText("充值失败!");
                        } else if (state.equals("illegal")) {
                            zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                            zfstate.setText("充值失败!");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取充值返回的Json数据
     */
    private void getDataFromServer() {
        // Confirms a WeChat recharge by sending the order id, then hands the body to processData,
        // which is shared with the Alipay query.
        OkHttpUtils.post()
                .url(URLTOServer.WXPaySuccess)
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);

                        if (response != null) {
                            processData(response);
                        } else {
                            Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Confirms an Alipay recharge. The same order id is sent, but under the key "outTradeNo"
     * instead of "orderId".
     */
    private void getDataFromServer1() {

        OkHttpUtils.post()
                .url(URLTOServer.ZFBPaySuccess)
                .addParams("outTradeNo", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);

                        if (response != null) {
                            processData(response);
                        } else {
                            Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Success view shared by WeChat and Alipay. The label is "微信支付" for appWx and "支付宝" for
     * appAli, and any other paytype leaves it empty; the button then returns to MainActivity tab 4
     * and closes this screen.
     */
    private void PaySuccessSet() {
        tv_pay_success.setText("订单支付成功");
        ll_success.setVisibility(View.VISIBLE);
        zfbz.setImageResource(R.mipmap.icon_suc);
        String paytye1 = "";
        if (paytype.equals("appWx")) {
            paytye1 = "微信支付";
        } else if (paytype.equals("appAli")) {
            paytye1 = "支付宝";
        }
        tv_zhnum.setText(paytye1);
        btn_back.setText("返回首页");
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccess.this, MainActivity.class);
                intent.putExtra("tab", 4);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 解析充值Json数据
     */
    private void processData(String response) {
        // Gson maps the body into PaySuccessBean, reading state, data.phoneNumber and
        // data.totalFee. Any exception, for example a null state when the key is absent, lands in
        // the catch block and shows a toast.
        try {
            Log.d(TAG, "processData: " + response);
            Gson gson = new Gson();
            PaySuccessBean paySuccessBean = gson.fromJson(response, PaySuccessBean.class);
            String state = paySuccessBean.state;
            // Success shows the phone number and totalFee, for example "10.00", with fixed success
            // text; fail and error show the same failure text and icon.
            if (state.equals("success")) {
                PaySuccessBean.Data data = paySuccessBean.data;
                zfbz.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                String phone_number = data.phoneNumber;
                tv_zhnum.setText(phone_number);
                String total_fee = data.totalFee;
                tv_money.setText(total_fee);
                zfstate.setText("充值成功！");
            } else if (state.equals("fail")) {
                zfstate.setText("充值失败!");
                zfbz.setBackgroundResource(R.mipmap.shibai_icon);
            } else if (state.equals("noSession")) {
                reLogin();
            } else if (state.equals("error")) {
                zfbz.setBackgroundResource(R.mipmap.shibai_icon);
                zfstate.setText("充值失败!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view the result handlers write to and wires the back arrow and order-details
     * button to this activity's onClick. Any branch that changes the views must call it first, or
     * the view fields stay null.
     */
    private void init() {
        index_detail_back = (ImageView) findViewById(R.id.index_detail_back);
        index_detail_back.setOnClickListener(this);
        ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
        ll_success = (LinearLayout) findViewById(R.id.ll_success);
        tv_zhnum = (TextView) findViewById(R.id.tv_zhnum);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
        btn_back = (TextView) findViewById(R.id.btn_back);
        // 订单详情按钮
        btn_checkorder = (TextView) findViewById(R.id.btn_checkorder);

        btn_checkorder.setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        zfstate = (TextView) findViewById(R.id.zfstate);
        zfbz = (ImageView) findViewById(R.id.zfbz);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_detail_back:
                finish();
                break;
            case R.id.btn_checkorder:
                // Opens order details as the buyer for the current orderId and closes this screen.
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("type", "buyer");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * 返回按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false; every other key goes to the default
        // handling, and its result is returned.
        boolean is = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    /**
     * Signs in again with the phone and password stored in the "data" preferences. Only a
     * "success" state triggers a retry: "appAli" repeats the Alipay confirmation, and anything
     * else, null included, repeats the WeChat one.
     */
    protected void reLogin() {
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("state").equals("success")) {

                        // The constant comes first, so a null type reaches the else branch without
                        // an exception.
                        if ("appAli".equals(type)) {
                            getDataFromServer1();
                        } else {
                            getDataFromServer();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same stored credentials and login URL as reLogin, but after a successful sign-in it
     * repeats the order payment-info query through getData. Other states and JSON errors are only
     * logged.
     */
    protected void reLogin3() {
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);

        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                Toast.makeText(PaySuccess.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("state").equals("success")) {

                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
