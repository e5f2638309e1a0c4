/*
 * Runs a checkout screen: it loads a price and a discount from the server and shows their
 * difference, queries the account balance, and then, when the pay button is pressed, creates an
 * order whose server total decides between paying from balance and paying through WeChat or
 * Alipay. Every server call is an asynchronous OkHttpUtils request whose success callback starts
 * the next step: getWrtPrices, then appAccountQuery, then on click wrtPaySettlement, then either
 * existsAcctPwd or the escrow popup, then judgementPrice, orderAuthPay and finally WxPayReq or
 * AliPayReq. Values learned at one step, such as resultPrice, yuanBaoCountDouble, orderId,
 * realPay, nowPay and lastOrderId, are kept in fields that later steps read, so a step must not
 * run before the step that fills them. A noLogin state stores a code in sessionFlag and calls
 * reLogin, which signs in again with stored credentials and reruns the request mapped to that
 * code.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.SignUtils;
import com.example.tyjcustom.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.wallet.SetPasswordAct;
import com.evterel.fragment.shoppingmall.activity.buy.activity.MallZfbPayActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry state between the chained network callbacks; each callback reads
 * what an earlier one stored and writes what a later one needs.
 */
public class ITPay extends Activity {

    private Button btn_pay;// 确认支付
    private RelativeLayout rl_weixin;
    private RelativeLayout rl_zhifubao;
    private RelativeLayout rl_select;
    private ImageView iv_select;// 选择按钮
    private PopupWindow photoMenuWindow;
    private TextView tv_total;// 商品总价
    private TextView tv_reduce;// 订单优惠
    private TextView tv_result;// 实际支付
    private TextView tv_cancel;// 按钮
    // 是否使用余额支付："1" 使用，"0" 不使用
    public String a="1";

    private static final String TAG = "TagIdentifyActivity";
    /**
     * Copied from the "signal" extra and passed on unchanged, both to ITPayingLoad and into the
     * "isSignal" preferences.
     */
    private String signal;
    /**
     * Parsed from the ShowTypeS extra in onCreate and only printed; the string form in ShowTypeS
     * is what gets forwarded.
     */
    private int showType;
    /**
     * The default "0" is overwritten in onCreate by the ShowTypeS extra, and the new value is
     * forwarded as a string to ITPayingLoad and to preferences.
     */
    public String ShowTypeS="0";
    private IWXAPI api;// 微信控件
    private String worksId;// 获取到的worksId
    private String nowPay;// 支付金额
    /**
     * Set together with nowPay when orderAuthPay succeeds; these two values, not orderId, are what
     * WxPayReq and AliPayReq send.
     */
    private String lastOrderId;// 来自获得的信息
    private String money;
    private SharedPreferences sharedata;
    private SharedPreferences.Editor sharedata3;
    private SharedPreferences.Editor sharedata5;
    private String password ;
    private String userPhone ;
    /**
     * Tells reLogin which request to rerun after signing in again: 1 reruns getWrtPrices, 2 reruns
     * appAccountQuery and 3 reruns wrtPaySettlement.
     */
    private int sessionFlag = 0;
    private String yuanBaoCount ;
    /**
     * Account balance parsed from the "tianbao" field of the account query; wrtPaySettlement
     * compares it with the order total.
     */
    private double yuanBaoCountDouble;
    /**
     * Filled from the "authId" field when wrtPaySettlement succeeds, then sent by orderAuthPay and
     * forwarded to ITPayingLoad.
     */
    private String orderId;//订单ＩＤ
    /**
     * The order total as returned by the server, kept as a string; it is forwarded to ITPayingLoad
     * or sent as the third-party amount, rather than the locally computed resultPrice.
     */
    private String realPay;
    private String expendableFund;
    private String userId10;

    private TextView tv_tip;//可否设置密码提示
    private TextView tv_cancle1;//取消
    private TextView tv_ok;//确定
    /**
     * Null until getWrtPrices succeeds. wrtPaySettlement calls toString on it, which is safe only
     * because the pay button gets its listener after the price query has already filled this
     * field.
     */
    private Double resultPrice;
    /**
     * Created lazily by initProgressDialog and reused on later calls; existsAcctPwd dismisses it
     * on each of its response outcomes.
     */
    private Dialog loadbar;

    private ImageView iv_back;
    /**
     * Set to "2" by the WeChat row and "3" by the Alipay row in escrow; orderAuthPay sends it and
     * then checks it to pick WxPayReq or AliPayReq.
     */
    public String type = "";
    /**
     * judgementPrice sets it to "0" before orderAuthPay sends it, so the third-party request
     * carries the whole amount.
     */
    public String tianbao = "";
    private SharedPreferences.Editor sharedata4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads login data and launch extras, wires the views and then starts the request chain
        // with getWrtPrices.
        super.onCreate(savedInstanceState);
        //设置界面无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be in place before initViews looks up views by id.
        setContentView(R.layout.act_paying);
        TyjActivityManager.addActivity(this, "ITPay");
        // The "data" preferences supply the phone and password that reLogin sends when the session
        // has expired.
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        Intent intent = getIntent();
        String isOnClick = intent.getStringExtra("signal");
        signal = isOnClick;
        String Show = intent.getStringExtra("ShowTypeS");
        ShowTypeS=Show;
        // Requires the ShowTypeS extra to be a decimal integer string. Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, and onCreate would then stop here.
        showType=Integer.parseInt(Show);
        System.out.print(showType);
        String userId = intent.getStringExtra("loginid10");
        userId10=userId;
        String worksids = intent.getStringExtra("worksid");
        worksId = worksids;
        // Writes "1" under buyerPW in the "buyerPassWord" preferences each time this screen is
        // created.
        SharedPreferences spf = getSharedPreferences("buyerPassWord", MODE_PRIVATE);
        sharedata5 = spf.edit();
        sharedata5.putString("buyerPW", "1");
        sharedata5.apply();
        // initViews must run before getWrtPrices, because the price callback writes into tv_total,
        // tv_reduce and tv_result.
        initViews();
        getWrtPrices();

        // iv_back is looked up in initViews, so its listener can only be attached after that call.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // Looks up the price and selection views and attaches the balance toggle. The pay button
        // gets its listener later, in appAccountQuery.
        iv_back = (ImageView) findViewById(R.id.imageView);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_reduce = (TextView) findViewById(R.id.tv_reduce);
        tv_result = (TextView) findViewById(R.id.tv_result);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        // Shows the selected icon at start to agree with the initial a = "1".
        iv_select.setImageResource(R.mipmap.common_select);
        rl_select = (RelativeLayout) findViewById(R.id.rl_select);
        // Each tap flips a between "1" and "0" and swaps the icon to match, so the icon always
        // shows whether balance payment is chosen.
        rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(a)) {
                    iv_select.setImageResource(R.mipmap.common_select);
                    a = "1";
                } else if ("1".equals(a)) {
                    iv_select.setImageResource(R.mipmap.common_unselected);
                    a = "0";
                }
            }
        });
    }

    private void getWrtPrices() {
        // Fetches the list price and discount, shows both and the amount to pay, and on success
        // moves on to the account query.
        OkHttpUtils
                .post()
                .url(URLTOServer.getWrtPrices_url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                // getString throws JSONException when "state" is absent; the catch
                                // below then only prints the trace, and the chain stops.
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    // Code 1 makes reLogin rerun this price query after signing in
                                    // again.
                                    sessionFlag = 1;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject js = (JSONObject) obj.get("data");
                                    String wrtPrice = js.getString("wrtPrice");
                                    tv_total.setText("¥"+wrtPrice);
                                    double wrtPriceDouble=Double.valueOf(wrtPrice);

                                    String wrtDiscount = js.getString("wrtDiscount");
                                    tv_reduce.setText("¥-"+wrtDiscount);
                                    double wrtDiscountDouble=Double.valueOf(wrtDiscount);

                                    // The amount to pay is the price minus the discount. For
                                    // example, "100.00" and "20.00" give 80.0, which is shown as
                                    // "¥80.0".
                                    resultPrice =(wrtPriceDouble-wrtDiscountDouble);
                                    tv_result.setText("¥"+String.valueOf(resultPrice));
                                    // The account query runs only after a successful price
                                    // response, so resultPrice is set before the pay button can be
                                    // used.
                                    appAccountQuery();
                                } else if (state.equals("fail")) {
                                } else if (state.equals("illegal")) {//参数非法
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

	/*
	 * 查询账户信息
	 */
    private void appAccountQuery() {
        // Reads the account balance and, on success, enables the pay button. Without this success
        // the button has no click listener and does nothing.
        OkHttpUtils
                .post()
                .url(URLTOServer.queryAcctInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    // Code 2 makes reLogin rerun this account query.
                                    sessionFlag = 2;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject js = (JSONObject) obj.get("data");
                                    // The balance comes from the "tianbao" field as a string; the
                                    // string is forwarded later, and the parsed double is used for
                                    // comparison.
                                    yuanBaoCount = js.getString("tianbao");
                                    yuanBaoCountDouble=Double.valueOf(yuanBaoCount);
                                    // Attached only here, after both queries have succeeded. A
                                    // repeated success replaces the earlier listener instead of
                                    // adding a second one.
                                    btn_pay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Log.d(TAG, "worksid" + worksId+"呵呵呵a"+a);
                                            wrtPaySettlement();
                                        }
                                    });
                                } else if (state.equals("fail")) {
                                } else if (state.equals("illegal")) {//参数非法
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

	/*
	 * 创建托管订单
	 */
    private void wrtPaySettlement() {
        // Creates the order on the server from the computed total and worksId, then sends the user
        // either to balance payment or to the third-party choice.
        OkHttpUtils
                .post()
                .url(URLTOServer.appCreateAuthOrder)
                .addParams("totalPrice",resultPrice.toString())
                .addParams("worksId",worksId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    // Code 3 makes reLogin rerun this order creation.
                                    sessionFlag = 3;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject js = (JSONObject) obj.get("data");
                                    orderId = js.getString("authId");
                                    // From here on, the total returned by the server, not
                                    // resultPrice, is the amount that is forwarded or charged.
                                    realPay = js.getString("totalPrice");
                                    double realPayDouble = Double.valueOf(realPay);
                                    // Balance payment needs both the toggle on and enough balance.
                                    // With a = "1", a total of 50 and a balance of 80,
                                    // existsAcctPwd runs; with a balance of 30, or with a = "0",
                                    // the escrow popup opens instead.
                                    if (a.equals("1") && realPayDouble <= yuanBaoCountDouble) {
                                        existsAcctPwd();
                                    }else if(a.equals("0")){
                                        escrow();
                                    }else {
                                       escrow();
                                    }
                                } else if (state.equals("fail")) {
                                } else if (state.equals("illegal")) {//参数非法
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /*
     * 判断是否设置支付密码
     * 和用余额结算有关的时候才判断
     */
    private void existsAcctPwd() {
        // Shows the loading dialog before the check. Every response branch except noLogin
        // dismisses it; onError leaves it open.
        initProgressDialog();
        OkHttpUtils
                .get()
                .url(URLTOServer.existsAcctPwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {}
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    // Code 1 makes reLogin rerun getWrtPrices, so after re-login
                                    // the whole chain starts again from the price query.
                                    sessionFlag = 1;
                                    reLogin();
                                } else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    // On success, hands every value the balance payment needs to
                                    // ITPayingLoad: the order id, the server total, the balance,
                                    // the works id and the forwarded launch extras.
                                    Intent intent = new Intent();
                                    intent.setClass(ITPay.this, ITPayingLoad.class);
                                    intent.putExtra("ShowTypeS", ShowTypeS);
                                    System.out.print(ShowTypeS);
                                    intent.putExtra("signal", signal);
                                    intent.putExtra("expendableFund", expendableFund);
                                    intent.putExtra("yuanBaoCount", yuanBaoCount);
                                    intent.putExtra("userId10", userId10);
                                    intent.putExtra("worksid", worksId);
                                    intent.putExtra("realPay", realPay);
                                    intent.putExtra("orderId", orderId);
                                    // FLAG_ACTIVITY_CLEAR_TOP means that, if ITPayingLoad is
                                    // already in this task, the activities above it are cleared
                                    // instead of another copy being stacked.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                    // A fail state opens the popup that offers to set a payment
                                    // password instead of continuing to pay.
                                    escrow1();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPay.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(ITPay.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(ITPay.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //设置支付密码
    protected void escrow1() {
        // Shows a centred popup asking whether to set a payment password. "Yes" opens
        // SetPasswordAct; payment does not resume from here.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_paying, null), Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        photoMenuWindow.setBackgroundDrawable(dw);
        // Closes the popup when a finger is lifted above the top of bind_layout, meaning in the
        // transparent area above the panel. If that top is 300 px, a release at y = 120 dismisses
        // the popup and one at y = 400 does not. Returning true consumes every touch.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // 设置背景颜色变暗
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                backgroundAlpha(1f);
            }
        });
        tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
        tv_tip.setText("您还没有设置支付密码，是否需要设置");
        tv_cancle1 = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle1.setText("否");
        // "No" only closes the popup, and the dismiss listener restores the window alpha.
        tv_cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setText("是");
        // Starts SetPasswordAct first and then dismisses, which also restores the window alpha
        // through the dismiss listener.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ITPay.this, SetPasswordAct.class);
                startActivity(intent);
                photoMenuWindow.dismiss();
            }
        });
    }

    public void initProgressDialog() {
        // Builds the dialog once and reuses it on later calls. Touching outside the dialog does
        // not close it, so only code can dismiss it.
        if (loadbar == null) {
            loadbar=new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }

    // 托管
    protected void escrow() {
        // Shows a bottom popup for choosing WeChat or Alipay. Each row records its type and the
        // works id, then starts the third-party payment through judgementPrice.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.escrow_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_person_data, null), Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        photoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same outside-tap rule as in escrow1, measured against the top of pop_layout.
                int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // 设置背景颜色变暗
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                backgroundAlpha(1f);
            }
        });
        rl_weixin = (RelativeLayout) popupWindowView.findViewById(R.id.rl_weixin);
        rl_zhifubao = (RelativeLayout) popupWindowView.findViewById(R.id.rl_zhifubao);
        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
        // type must be set before judgementPrice, because orderAuthPay sends it and later branches
        // on it.
        rl_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "2";
                // Stores worksId in the "worksId" preferences before the payment request is sent.
                SharedPreferences spf4 = getSharedPreferences("worksId", MODE_PRIVATE);
                sharedata4 = spf4.edit();
                sharedata4.putString("worksId", worksId);
                sharedata4.apply();
                judgementPrice();
                photoMenuWindow.dismiss();
            }
        });
        rl_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                SharedPreferences spf4 = getSharedPreferences("worksId", MODE_PRIVATE);
                sharedata4 = spf4.edit();
                sharedata4.putString("worksId", worksId);
                sharedata4.apply();
                judgementPrice();
                photoMenuWindow.dismiss();
            }
        });
    }

    private void judgementPrice() {
        // Persists signal and ShowTypeS under "isSignal" before the payment request is sent, so
        // these values stay in storage after the flow hands off to another activity.
        SharedPreferences spf3 = getSharedPreferences("isSignal", MODE_PRIVATE);
        sharedata3 = spf3.edit();
        sharedata3.putString("signal", signal);
        sharedata3.putString("ShowTypeS", ShowTypeS);
        sharedata3.apply();
        // a can only be "1" or "0", so this branch always runs. The full server total in realPay
        // becomes the third-party amount, and tianbao is "0".
        if (a.equals("1") || a.equals("0")) {  // 余额不足时也由所选第三方支付全额
            tianbao = "0";
            money =  realPay;
            orderAuthPay();
        }
    }
	
	/*
	 * 托管第三方支付请求（微信或支付宝）
	 */

    private void orderAuthPay() {
        // Asks the server for a payment order for the chosen method. On success it stores the
        // payable price and the new order id, then dispatches on type.
        OkHttpUtils
                .post()
                .url(URLTOServer.orderAuthPay)
                .addParams("orderId", orderId)
                .addParams("type", type)
                .addParams("money", money)
                .addParams("tianbao", tianbao)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "异常打印" + e);
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    // Code 1 makes reLogin rerun getWrtPrices, which restarts the
                                    // chain from the price query.
                                    sessionFlag = 1;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // nowPay and lastOrderId must be set before WxPayReq or
                                    // AliPayReq runs, because both send these two fields.
                                    nowPay = obj_user.getString("price");
                                    lastOrderId = obj_user.getString("orderId");
                                    // "2" leads to WeChat and "3" to Alipay; no other value is
                                    // assigned anywhere in this class.
                                    if (type.equals("2")) {
                                        WxPayReq();
                                    } else if (type.equals("3")) {
                                        AliPayReq();
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITPay.this, "支付失败！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(ITPay.this, "错误！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITPay.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 背景变暗
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, where 1 is fully opaque. escrow and escrow1
        // use 0.8 while a popup is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

	/*
	 * app微信支付请求
	 */
    private void WxPayReq() {
        // Gets prepaid WeChat parameters for lastOrderId, with orderType "2", and hands them to
        // the WeChat app through the SDK.
        OkHttpUtils
                .post()
                .url(URLTOServer.appWxPayReq)
                .addParams("orderId", lastOrderId)
                .addParams("nowPay", nowPay)
                .addParams("orderType", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    // Code 3 makes reLogin rerun wrtPaySettlement, which creates
                                    // the order again.
                                    sessionFlag = 3;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // Creates and registers the SDK handle on each success, before
                                    // isWXAppInstalledAndSupported reads it.
                                    api = WXAPIFactory
                                            .createWXAPI(ITPay.this,
                                                    "YOUR_WECHAT_APP_ID");
                                    api.registerApp("YOUR_WECHAT_APP_ID");
                                    if (!isWXAppInstalledAndSupported()) {
                                        Toast.makeText(ITPay.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Every PayReq field, including sign, is copied verbatim
                                        // from the server response; no signing is done on the
                                        // device for WeChat. A missing key throws JSONException
                                        // and nothing is sent.
                                        PayReq req = new PayReq();
                                        req.appId = obj_user.getString("appid");
                                        req.partnerId = obj_user.getString("partnerid");
                                        req.prepayId = obj_user.getString("prepayid");
                                        req.nonceStr = obj_user.getString("noncestr");
                                        req.timeStamp = obj_user.getString("timestamp");
                                        req.packageValue = obj_user.getString("package");
                                        req.sign = obj_user.getString("sign");
                                        // Hands the request to the WeChat app; this method does
                                        // not wait for or read the payment outcome.
                                        api.sendReq(req);
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITPay.this, "微信调起失败", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(ITPay.this, "错误", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITPay.this, "参数非法", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Reads api, so it may only be called after WxPayReq has created that handle.
     */
    private boolean isWXAppInstalledAndSupported() {
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() &&
                api.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

	/*
	 * app支付宝支付请求
	 */
    private void AliPayReq() {
        // Gets Alipay order fields for lastOrderId, builds and signs the order string on the
        // device, and launches MallZfbPayActivity with it.
        OkHttpUtils
                .post()
                .url(URLTOServer.appAliPayReq)
                .addParams("orderId", lastOrderId)
                .addParams("nowPay", nowPay)
                .addParams("orderType", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ITPay.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        // Unlike the other callbacks, this try block encloses the null check, so
                        // any JSONException from reading the fields ends the callback without a
                        // toast.
                        try {
                            String seller;
                            String partner;
                            String signSHOP;
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {			    //session过期
                                    sessionFlag = 4;
                                    reLogin();
                                } else if (state.equals("success")) {			        //创建成功
                                    JSONObject obj_user = obj.getJSONObject("data");

                                    String body = obj_user.getString("body");
                                    String input_charset = obj_user.getString("input_charset");
                                    String it_b_pay = obj_user.getString("it_b_pay");
                                    String subject = obj_user.getString("subject");
                                    String total_fee = obj_user.getString("total_fee");
                                    String sign_type = obj_user.getString("sign_type");
                                    String notify_url = obj_user.getString("notify_url");
                                    String service = obj_user.getString("service");
                                    partner = obj_user.getString("partner");
                                    seller = obj_user.getString("seller_id");
                                    String out_trade_no = obj_user.getString("out_trade_no");
                                    String payment_type = obj_user.getString("payment_type");

                                    // Only partner, seller_id, out_trade_no, subject, body,
                                    // total_fee and notify_url from the response enter the order
                                    // string; getOrderInfo supplies the other parameters itself.
                                    String orderInfo = getOrderInfo(partner, seller, out_trade_no, subject, body, total_fee, notify_url);
                                    // The signature covers exactly this orderInfo string, so it
                                    // has to be computed after the string is complete and before
                                    // anything is appended.
                                    signSHOP = sign(orderInfo);
                                    try {
                                        // Percent-encodes the signature as UTF-8 before it is
                                        // placed inside quotes in the parameter string.
                                        signSHOP = URLEncoder.encode(String.valueOf(signSHOP), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Result shape: orderInfo&sign="<encoded
                                    // signature>"&sign_type="<type from response>".
                                    final String payInfo = orderInfo + "&sign=\"" + signSHOP
                                            + "\"&sign_type=\"" + sign_type + "\"";
                                    // MallZfbPayActivity receives the finished string as the
                                    // "payInfo" extra.
                                    Intent intent = new Intent(ITPay.this, MallZfbPayActivity.class);
                                    intent.putExtra("payInfo", payInfo);
                                    startActivity(intent);
                                } else if (state.equals("fail")) {
                                    Toast.makeText(ITPay.this, "支付失败", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(ITPay.this, "错误", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(ITPay.this, "参数非法", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public String sign(String content) {
        // Delegates to SignUtils.sign with a fixed key string and returns its result unchanged.
        String sign = SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
        return sign;
    }

    public String getOrderInfo(String PARTNER, String SELLER, String orderNum, String subject, String body, String price, String notify_url) {
        // Joins key="value" pairs with & in a fixed order. With partner "P" and seller "S" the
        // string begins partner="P"&seller_id="S"&out_trade_no=... Values are inserted without
        // escaping, and since the signature covers this exact text, any change to order or quoting
        // changes what is signed.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
        // service, payment_type, charset, timeout and return_url are constants here rather than
        // values from the server response.
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    protected void reLogin() {
        // Signs in again with the userPhone and password read from "data" in onCreate, and after
        // success reruns the request that sessionFlag names.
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d(TAG, "onResponse: " + response);
                                String ok = jsonObject.getString("state");
                                // Only a success state reruns anything; onError and other states
                                // leave the flow stopped where it was.
                                if (ok.equals("success")) {
                                    // 重新 登录成功之后 执行原来请求
                                    if (sessionFlag == 1) {
                                        getWrtPrices();
                                    } else if (sessionFlag == 2) {
                                        appAccountQuery();
                                    } else if (sessionFlag == 3) {
                                        wrtPaySettlement();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back finishes the activity without a transition animation and returns false; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
