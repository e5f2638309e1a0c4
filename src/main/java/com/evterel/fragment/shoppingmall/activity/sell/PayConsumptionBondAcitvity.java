/*
 * Pays a pending order through one of three channels: account balance guarded by a seller
 * transaction password, WeChat Pay, or Alipay. Creation stores orderType in the "type" preferences
 * and starts two concurrent server calls: one loads the balance and one creates the order, whose
 * orderId and orderPrice every payment request later sends. Each callback branches on the JSON
 * "state" field, and on "noLogin" it records a code in sessionFlag so that reLogin can replay that
 * call after signing in again. The balance path runs existsSellerAcctPwd, then PassWordActivity
 * under request code 10, then onActivityResult, then checkSelAcctPwd, and ends at CauOrdrPay.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.SignUtils;
import com.example.tyjcustom.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.me.account.PaySuccess;
import com.evterel.fragment.shoppingmall.activity.buy.activity.MallZfbPayActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PassWordActivity;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumptionBondAcitvity extends Activity implements View.OnClickListener {

    private String rmb;
    /**
     * Set to 1 only when the queried balance is above zero. It stays 0 until getAssetsData
     * succeeds, so tapping the balance row before then shows the no-balance toast.
     */
    private int expendableFundFlag;
    private TextView tv_dingdanyue;//订单金额
    private EditText et_other;//其他金额
    /**
     * Editor on the private "type" preferences, shared by onCreate, CreateRecOrdr and both payment
     * calls to record orderType, orderId and the chosen channel ("appWx" or "appAli").
     */
    private SharedPreferences.Editor sharedata2;
    private RelativeLayout rl_zhifubao,rl_weixin,rl_yue;
    private ImageView pay_back;
    private ImageView im_wx, im_zfb, iv_alipay, iv_tianbao, iv_weixinpay, iv_yue;
    private static final String TAG = "RechargeActivity";
    private int zhifubaoFlag = 0, weixinFlag = 0, tianbaoFlag = 0, yueFlag = 0;

    private int WhetherFlag = 1;//是否选中按钮
    private int yuanBaoCountFlag;//元宝
    private double yuanBaoCountD;
    private int yuanBaoCountI;
    private String yuanBaoCountS;
    private String yuanBaoCountDTS;
    private double yuanBaoCountDT;
    private double expendableFundD;
    /**
     * Built lazily by initProgressDialog; the payment error handlers dismiss it only when it
     * exists.
     */
    private Dialog loadbar;
    /**
     * Names the call reLogin replays: 1 balance, 2 Alipay, 3 WeChat, 4 password check, 5 balance
     * payment, 6 password existence, 7 order creation. It is a single field, so the most recent
     * "noLogin" decides what is replayed.
     */
    private int sessionFlag;
    //微信支付的信息
    private String appid;
    private String partnerid;
    private String package1;
    /**
     * Null until CreateRecOrdr succeeds. Payment requests send whatever value it holds at that
     * moment.
     */
    private String orderId;
    private String timestamp;
    private String sign;
    private String prepayid;
    private IWXAPI api;
    private String noncestr;

    private String account = null;//充值金额
    private String type = null;//充值方式
    private String money = null;//乙类金额
    private String tianbao = null;//天宝数量
    /**
     * Filled from StaticData.sellerPassword after the password screen returns. If that value is
     * null, the previous value is kept.
     */
    private String password = null;//交易密码
    private double didejiage;
    private String price;
    private TextView tv_didejiage,tv_tianbao,tv_balance;//得到的价格
    /**
     * Parsed from the server's realPay string and 0.0 before the order exists. It is sent as
     * nowPay via String.valueOf, so 12.5 goes out as "12.5".
     */
    private double orderPrice;
    private String shopid;
    private String orderIdback;
    private String didejiageS;
    private int unusedCounter;
    private String realPay;
    /**
     * Sent as orderType by both payment requests and written to preferences in onCreate.
     */
    private String orderType="2";


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payconsumptionbond);
        // The write happens before init, so orderType is stored before any request is made.
        sharedata2=getSharedPreferences("type", Context.MODE_PRIVATE).edit();
        sharedata2.putString("orderType",orderType);
        sharedata2.apply();
        init();
    }

    private void init(){
        tv_balance= (TextView) findViewById(R.id.tv_balance);
        tv_dingdanyue = (TextView) findViewById(R.id.tv_dingdanyue);
        pay_back = (ImageView) findViewById(R.id.pay_back);
        pay_back.setOnClickListener(this);
        rl_weixin= (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao= (RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_zhifubao.setOnClickListener(this);
        rl_yue= (RelativeLayout) findViewById(R.id.rl_yue);
        rl_yue.setOnClickListener(this);
        // The two requests run in parallel and either may finish first. The channel rows are
        // clickable before either one returns.
        getAssetsData();
        CreateRecOrdr();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_back:
                finish();
                break;
            case R.id.rl_zhifubao:
                AliPayReq();
                break;
            case R.id.rl_weixin:
                WxPayReq();
                break;
            case R.id.rl_yue:
                // The flag only ever holds 0 or 1, and the password flow starts only for a
                // positive balance.
                if (expendableFundFlag==0){
                    Toast.makeText(this,"您没有可用余额",Toast.LENGTH_SHORT).show();
                }else if(expendableFundFlag==1){
                    existsSellerAcctPwd();
                }
                break;
            default:
                break;
        }
    }
    //是否有交易密码
    private void existsSellerAcctPwd() {
        // "success" means a password exists: it opens PassWordActivity with seller=true for a
        // result under code 10. "fail" means there is none: it registers this activity with
        // TyjApplication under its name and opens SetSellerPayPWActivity without awaiting a
        // result, so this activity does not resume the payment itself.
        OkHttpUtils.post().url(URLTOServer.existsSellerAcctPwd).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse: " + response);
                // A null body is treated like a network error. JSON parse failures below only
                // print a stack trace.
                if (response!=null){
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=6;
                            reLogin();
                        } else if ("success".equals(state)){//有密码
                            Intent intent = new Intent(PayConsumptionBondAcitvity.this, PassWordActivity.class);//密码输入页面
                            intent.putExtra("seller", true);
                            startActivityForResult(intent, 10);
                        } else if ("fail".equals(state)){//没有密码
                            TyjApplication.addDestoryActivity(PayConsumptionBondAcitvity.this, "PayConsumptionBondAcitvity");
                            Intent intent = new Intent(PayConsumptionBondAcitvity.this, SetSellerPayPWActivity.class);//交易密码设置页面
                            startActivity(intent);
                        } else {
                            Toast.makeText(PayConsumptionBondAcitvity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(PayConsumptionBondAcitvity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //接收输入密码页面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Only result code 101 from the password screen moves on to verification. Any
                // other result, including backing out, leaves the flow idle until the row is
                // tapped again.
                if (resultCode == 101 && requestCode == 10) {
                    // The password arrives through the static StaticData field, not through the
                    // returned Intent.
                    if (StaticData.sellerPassword != null) {
                        password = StaticData.sellerPassword;//交易密码
                    }
                    checkSelAcctPwd();
                }
                break;
            default:
                break;
        }
    }
    //支付订单
    public void CauOrdrPay(){
        // Final balance payment for orderId. "success" opens PaySuccess with type "appTbp" and
        // tianbaoPayFlag "1". Any state not listed below is ignored without feedback.
        OkHttpUtils.post().url(URLTOServer.appCauOrdrPay).addParams("orderId",orderId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=5;
                            reLogin();
                        } else if (state.equals("success")) {
                            Intent intent=new Intent(PayConsumptionBondAcitvity.this,PaySuccess.class);
                            intent.putExtra("type", "appTbp");
                            intent.putExtra("tianbaoPayFlag", "1");
                            startActivity(intent);
                        } else if (state.equals("fail")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "错误", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "参数非法", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //创建订单
    public void CreateRecOrdr(){
        // Asks the server to create the order. On success it reads data.ordrId and data.realPay
        // and stores the id in preferences. A realPay that is not numeric makes parseDouble throw
        // NumberFormatException, which the JSONException handler does not catch.
        OkHttpUtils.post().url(URLTOServer.appCreateCauOrdr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=7;
                            reLogin();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            orderId = obj_user.getString("ordrId");
                            realPay = obj_user.getString("realPay");
                            orderPrice=Double.parseDouble(realPay);
                            // The parsed double is shown, not the raw string, so "12.50" is
                            // displayed as "12.5".
                            tv_dingdanyue.setText(String.valueOf(orderPrice));
                            sharedata2.putString("orderId",orderId);
                            sharedata2.apply();
                        } else if (state.equals("fail")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "创建订单失败", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "错误", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "参数非法", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //店铺账户余额
    private void getAssetsData() {
        // Loads the account balance from data.amount and shows it as the server sent it. States
        // other than "noLogin" and "success" are ignored.
        OkHttpUtils.post().url(URLTOServer.QueryBuyerInfo).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=1;
                            reLogin();
                        } else if (state.equals("success")) {
                            rmb = obj.getJSONObject("data").getString("amount");
                            tv_balance.setText(rmb);
                            expendableFundD = Double.parseDouble(rmb);
                            // Example: "0.00" parses to 0.0 and gives flag 0, while "3.2" gives
                            // flag 1.
                            expendableFundFlag = expendableFundD > 0 ? 1 : 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //检测交易密码是否正确
    private void checkSelAcctPwd() {
        // Verifies the entered password. "success" goes straight on to CauOrdrPay. "errorPwd"
        // reopens PassWordActivity under code 10 without the seller extra, so the user can retry
        // as many times as needed.
        OkHttpUtils.post().url(URLTOServer.checkSelAcctPwd).addParams("sellerAcctPassword",password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=4;
                            reLogin();
                        } else if (state.equals("success")) {
                            CauOrdrPay();//支付
                        } else if(state.equals("errorPwd")){
                            Toast.makeText(PayConsumptionBondAcitvity.this, "密码错误请重新输入", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PayConsumptionBondAcitvity.this, PassWordActivity.class);
                            startActivityForResult(intent, 10);
                        }else if(state.equals("error")){
                            Toast.makeText(PayConsumptionBondAcitvity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
                        }else if (state.equals("illegal")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "参数非法", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //微信支付
    private void WxPayReq() {
        // Asks the server for WeChat prepay parameters for this order and price. On success it
        // records "appWx" before checking whether the client is installed.
        OkHttpUtils.post().url(URLTOServer.appWxPayReq).addParams("orderId",orderId).addParams("nowPay",String.valueOf(orderPrice)).addParams("orderType",orderType).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
                if (loadbar != null) {
                    loadbar.dismiss();
                }
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse:" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=3;
                            reLogin();
                        } else if (state.equals("success")) {
                            sharedata2.putString("type","appWx");
                            sharedata2.apply();
                            JSONObject obj_user = obj.getJSONObject("data");
                            // The IWXAPI is recreated and registered on every successful response,
                            // before the installed check that depends on it.
                            api = WXAPIFactory.createWXAPI(PayConsumptionBondAcitvity.this, "YOUR_WECHAT_APP_ID");
                            //将应用的appId注册到微信
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            //判断是否安装了微信客户端
                            if (!isWXAppInstalledAndSupported()) {
                                Toast.makeText(PayConsumptionBondAcitvity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                            }else {
                                PayReq req = new PayReq();
                                // Each PayReq field is copied from data; getString throws
                                // JSONException if any key is absent, so nothing is sent in that
                                // case.
                                req.appId = obj_user.getString("appid");
                                req.partnerId = obj_user.getString("partnerid");
                                req.prepayId = obj_user.getString("prepayid");
                                req.nonceStr = obj_user.getString("noncestr");
                                req.timeStamp = obj_user.getString("timestamp");
                                req.packageValue = obj_user.getString("package");
                                req.sign = obj_user.getString("sign");
                                Toast.makeText(PayConsumptionBondAcitvity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                api.sendReq(req);
                                // The activity finishes right after handing off to WeChat, so it
                                // never sees the payment outcome.
                                PayConsumptionBondAcitvity.this.finish();
                            }
                        } else if (state.equals("fail")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "错误", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "参数非法", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private boolean isWXAppInstalledAndSupported() {
        // Both checks must hold: the app must be installed and must support the API.
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();

        return sIsWXAppInstalledAndSupported;
    }
    //支付宝支付
    private void AliPayReq() {
        // Fetches Alipay order fields, rebuilds the order string on the client with getOrderInfo,
        // signs it locally, and hands the result to MallZfbPayActivity. Every key read below must
        // be present, including those the string does not use, or getString throws and nothing is
        // launched.
        OkHttpUtils.post().url(URLTOServer.appAliPayReq).addParams("orderId",orderId).addParams("nowPay",String.valueOf(orderPrice)).addParams("orderType",orderType).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayConsumptionBondAcitvity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
                if (loadbar != null) {
                    loadbar.dismiss();
                }
            }
            @Override
            public void onResponse(String response) {
                Log.d("RechargeActivity", "onResponse:" + response);
                try{
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {//掉线
                            sessionFlag=2;
                            reLogin();
                        } else if (state.equals("success")) {
                            sharedata2.putString("type","appAli");
                            sharedata2.apply();
                            JSONObject obj_user = obj.getJSONObject("data");
                            String sign1 = obj_user.getString("sign");
                            String body = obj_user.getString("body");
                            String _input_charset = obj_user.getString("input_charset");
                            String it_b_pay = obj_user.getString("it_b_pay");
                            String subject = obj_user.getString("subject");
                            final String total_fee = obj_user.getString("total_fee");
                            String sign_type = obj_user.getString("sign_type");
                            String notify_url = obj_user.getString("notify_url");
                            String service = obj_user.getString("service");
                            String partner = obj_user.getString("partner");
                            String seller_id = obj_user.getString("seller_id");
                            String out_trade_no = obj_user.getString("out_trade_no");
                            String payment_type = obj_user.getString("payment_type");
                            final String orderInfo = getOrderInfo(partner,seller_id,out_trade_no,subject,body, total_fee, notify_url);
                            // 对订单做RSA 签名
                            String sign2 = sign(orderInfo);
                            try {
                                // 仅需对sign 做URL编码
                                sign2 = URLEncoder.encode(String.valueOf(sign2), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // 完整的符合支付宝参数规范的订单信息
                            final String payInfo = orderInfo + "&sign=\"" + sign2 + "\"&"
                                    + "sign_type=\"" + sign_type +"\"";
                            Intent i = new Intent(PayConsumptionBondAcitvity.this, MallZfbPayActivity.class);
                            i.putExtra("payInfo", payInfo);
                            startActivity(i);
                        } else if (state.equals("fail")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "错误", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(PayConsumptionBondAcitvity.this, "参数非法", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Delegates to SignUtils.sign, using the private key string configured here.
     */
    public String sign(String content) {
        return SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
    }
    /**
     * Joins key="value" pairs with & in a fixed order, inserting the caller's values without
     * escaping, then appends constant service, payment_type, charset, a 30m timeout and
     * return_url. Example: partner "P" and price "9.90" give partner="P"&...&total_fee="9.90"&....
     */
    public String getOrderInfo(String PARTNER, String SELLER, String orderNum, String subject, String body, String price, String notify_url) {
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * Signs in again using the phone and password stored in the "data" preferences, then replays
     * the call picked by sessionFlag. String.valueOf turns a missing value into the text "null".
     * Network errors and any non-success state end silently with no replay.
     */
    protected void reLogin() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        // This local variable shadows the transaction-password field, which stays unchanged here.
        String password = sharedata.getString("password", null);
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", String.valueOf(userPhone)).addParams("password", String.valueOf(password)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        if (sessionFlag==1){
                            getAssetsData();
                        }
                        if (sessionFlag==2){
                            AliPayReq();
                        }
                        if (sessionFlag==3){
                            WxPayReq();
                        }
                        if(sessionFlag==4){
                            checkSelAcctPwd();//检测交易密码
                        }
                        if(sessionFlag==5){
                            CauOrdrPay();
                        }
                        if (sessionFlag==6){
                            existsSellerAcctPwd();//检测是否有交易密码
                        }
                        if (sessionFlag==7){
                            CreateRecOrdr();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the dialog only once, so that a touch outside it cannot dismiss it, and shows it.
     * Later calls reuse and re-show the same instance.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }
}
