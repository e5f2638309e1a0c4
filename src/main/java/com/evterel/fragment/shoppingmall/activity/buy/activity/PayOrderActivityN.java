/*
 * Runs the order payment screen: it takes an order id, price and maxTianbao from the launching
 * Intent, asks the server for the account's tianbao and available change, and lets the user
 * combine tianbao, change, WeChat Pay or Alipay. onClick keeps the int selection flags
 * (tianbaoFlag, availableAmountFlag, weixinFlag, zhifubaoFlag) and the tv_realpay figure in step,
 * while getMoney and calculateTianbao set the coverage flags (equalFlag, availableAmountEqualFlag,
 * sumEqualFlag) that those branches read. Tapping pay runs payType, then passwordJudgment, which
 * asks for the payment password through PassWordActivity only when tianbao and/or change cover the
 * whole order, and then pay posts the choice. A success reply reaches PayReq, which ends on a zero
 * remaining price or hands the remainder to WxPayReq or AliPayReq. A login or seller-session reply
 * records the failed call in sessionFlag or sellerFlag, so that reLogin or getSellerInfoByWeb can
 * repeat it.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.SignUtils;
import com.example.tyjcustom.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.me.account.PaySuccess;
import com.evterel.fragment.me.wallet.SetPasswordAct;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 */
public class PayOrderActivityN extends Activity implements View.OnClickListener{
    /**
     * Tag for the Log.d calls in this class; the onError in pay writes the same text as a literal.
     */
    private final static String TAG = "RechargeActivity";
    private ImageView pay_back;
    private ImageView im_wx;
    private ImageView im_zfb;
    private ImageView iv_weixinpay;
    private ImageView iv_alipay;
    private RelativeLayout payrightnow_button;
    /**
     * Editor kept from onCreate, where it writes orderType and orderId into the "type"
     * preferences.
     */
    private SharedPreferences.Editor sharedata2;
    /**
     * Built anew on each escrow call; its dismiss listener sets the window alpha back to 1.
     */
    private PopupWindow photoMenuWindow;
    /**
     * Created once by initProgressDialog and then reused; existsAcctPwd shows it, and its own
     * callbacks dismiss it, while the wallet-request and reLogin error paths dismiss it only if it
     * has already been created.
     */
    private Dialog loadbar;
    /**
     * Assigned in WxPayReq on a success reply, before isWXAppInstalledAndSupported reads it, so
     * that check cannot run ahead of this assignment.
     */
    private IWXAPI api;

    private RelativeLayout rl_weixin;
    private RelativeLayout rl_zhifubao;
    private EditText et_other;
    /**
     * Records which call got a "noSeller" reply: 1 getMoney, 2 pay, 3 WxPayReq, 4 AliPayReq;
     * getSellerInfoByWeb reads it to repeat that call.
     */
    private int sellerFlag = 0; //判断当前是否是商家
    /**
     * Selection flag for the Alipay row; PayReq checks weixinFlag first and reaches AliPayReq only
     * when that is not 1.
     */
    private int zhifubaoFlag = 0; //用来判断是否选中了支付宝.
    private int weixinFlag = 0;  //用来判断是否选中了微信
    /**
     * Both wallet-row branches in onClick run only while this is 1, its starting value.
     */
    private int WhetherFlag=1;
    //支付信息
    private String price;
    /**
     * tianbao, balance, money and type are filled by payType and sent by pay; being fields, they
     * keep a value set on an earlier tap until a later tap overwrites it.
     */
    private String tianbao;
    private String balance;
    private String money;
    /**
     * "1" when tianbao and/or change cover the whole order, "2" when the remainder goes to the
     * WeChat row, "3" when it goes to the Alipay row.
     */
    private String type;
    /**
     * Filled from PassWordActivity's result in onActivityResult; pay sends it whenever it is
     * non-null.
     */
    private String password;
    private TextView tv_dingdanyue;// 订单余额
    private TextView tv_didejiage;//抵得计价
    private TextView tv_realpay;// 实际支付
    //天宝
    private RelativeLayout rl_tianbao;//天宝布局
    private ImageView iv_tianbao; //天宝
    private int tianbaoFlag = 0; //用来判断是否选中了元宝.
    private TextView tv_tianbao; //天宝个数
    /**
     * Set only by calculateTianbao, from returnMin of the tianbao balance and maxTianbao; it stays
     * 0 when getMoney sees a "null" or zero tianbao, and every realpay and money subtraction uses
     * it.
     */
    private double didejiage;    //抵得计价
    private String didejiageS;    //抵得计价
    private TextView tv_tip;
    private TextView tv_cancle;
    private TextView tv_ok;
    //余额相关
    private RelativeLayout rl_change;//零钱布局
    private ImageView iv_change;//零钱
    private int yueFlag = 0; //用来判断是否选中了余额.
    /**
     * Holds the raw "available" text from getMoney, then, for a non-zero balance, the returnMin of
     * that balance and the order price; balance and every realpay subtraction parse this replaced
     * string.
     */
    private String availableAmount; //可用零钱
    private TextView tv_change2; //可用零钱个数
    private double tianbaoCountD;  //天宝
    private double maxTianbaoD;//最大天宝
    /**
     * Becomes 1 once getMoney sees a non-zero "available"; while it is 0, tapping iv_change only
     * shows a toast.
     */
    private int changeFlag;
    private double availableAmountD;  //零钱
    /**
     * Set in onCreate from the maxTianbao extra before init reads it to show rl_tianbao; "20"
     * gives 1, while "0" leaves 0 and onClick takes its no-tianbao branches.
     */
    private int isHaveTbFlag = 0;//是否有天宝 默认0 没有 1有
    private ImageView iv_yue;
    /**
     * Becomes 1 when Arith.compareTo of didejiage against the order price is not negative, meaning
     * tianbao alone clears the order and realpay shows 0.00; it is never reset.
     */
    private int equalFlag = 0;// 天宝元宝大于
    /**
     * getMoney sets it to 1 for a non-zero tianbao balance; calculateTianbao sets it back to 0
     * when didejiage compares equal to 0, so the tianbao icon then only shows a toast.
     */
    private int yuanBaoCountFlag;  //天宝大于0 1   天宝等于0  0


    /**
     * Selection flag for change; pay adds the balance parameter only while this is 1.
     */
    private int availableAmountFlag = 0; //选择零钱标志  默认 0 没有选 1选中
    /**
     * Only getMoney assigns it, to 1, when Arith.compareTo of the raw balance against the order
     * price is not negative; nothing in this class sets it back to 0.
     */
    private int availableAmountEqualFlag = 0; //可用零钱大于订单价格 1  可用零钱小于订单价格0
    /**
     * getMoney sets it only when neither equalFlag nor availableAmountEqualFlag is 1, by comparing
     * availableAmountD plus didejiage with the order price; change 30 plus usable tianbao 20
     * against an order of 50 sets it to 1.
     */
    private int sumEqualFlag = 0; //天宝加可用零钱大于订单价格 默认0 1大于
    private int unusedCounter;
    /**
     * Taken from the "price" extra and parsed with Double.parseDouble in every realpay and money
     * calculation, so it must be a decimal string.
     */
    private String orderPrice = "";// 价格
    /**
     * Parsed with Integer.parseInt in onCreate and with Double.parseDouble in calculateTianbao, so
     * it has to be an integer string such as "20".
     */
    private String maxTianbao= "";// 可用最大天宝
    private double  expendableFundD;//可用天宝
    private int  expendableFundFlag;// 可用元宝flag
    /**
     * Records which call got a login-expired reply: 1 getMoney (state "noSession"), then, on state
     * "noLogin", 2 pay, 3 WxPayReq, 4 AliPayReq and 5 existsAcctPwd; reLogin repeats the recorded
     * call after a successful login.
     */
    private int sessionFlag;
    /**
     * Only ever "1": saved to the preferences in onCreate and sent as orderType by WxPayReq and
     * AliPayReq.
     */
    private String orderType = "1";
    private TextView tv_balance;
    /**
     * Launch extra; pay sends it only when non-null.
     */
    private String orderId = "";
    /**
     * The orderId from pay's success data; both wallet requests send this one, not the launch
     * extra.
     */
    private String orderIdback;
    private double yuanBaoCountD;
    private int yuanBaoCountI;
    private double yuanBaoCountDT;
    private String expendableFund;//可用元宝
    private String yuanBaoCountS;
    private String yuanBaoCountDTS;
    private String account = null;
    private String appid;
    private String noncestr;
    private String package1;
    private String partnerid;
    private String prepayid;
    private String rmb;
    private String sign;
    private String timestamp;
    private int maxTianbaoI;
    private int tianbaoCountI;

    /**
     * Reads the three order extras, derives isHaveTbFlag, and saves orderType and orderId under
     * the "type" preferences with apply(), which writes them asynchronously; init() runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopping_buyerpay);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderPrice = intent.getStringExtra("price");
        maxTianbao = intent.getStringExtra("maxTianbao");

        // Worked case: maxTianbao "20" parses to 20 > 0, so isHaveTbFlag becomes 1 and init shows
        // the tianbao row.
        if(Integer.parseInt(maxTianbao)>0){
            isHaveTbFlag = 1;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedata1 = getSharedPreferences("type", 0);
        sharedata2 = sharedata1.edit();
        sharedata2.putString("orderType", orderType);
        sharedata2.putString("orderId", orderId);
        sharedata2.apply();
        // Has to follow the isHaveTbFlag check, because init reads that flag once to decide
        // rl_tianbao's visibility.
        init();
    }

    /**
     * Finds the views and binds the click listeners, then calls getMoney last, so the text views
     * that its callback fills already exist.
     */
    private void init() {
        payrightnow_button = (RelativeLayout) findViewById(R.id.payrightnow_button);
        payrightnow_button.setOnClickListener(this);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_zhifubao.setOnClickListener(this);
        // Tianbao and change respond only on their icons, iv_tianbao and iv_change, while each
        // wallet option listens on its whole row.
        rl_tianbao = (RelativeLayout) findViewById(R.id.rl_tianbao);
        if(isHaveTbFlag==1){
            rl_tianbao.setVisibility(View.VISIBLE);
        }
        pay_back = (ImageView) findViewById(R.id.pay_back);
        pay_back.setOnClickListener(this);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_weixinpay = (ImageView) findViewById(R.id.iv_weixinpay);
        iv_tianbao = (ImageView) findViewById(R.id.iv_tianbao);
        iv_tianbao.setOnClickListener(this);
        tv_dingdanyue = (TextView) findViewById(R.id.tv_dingdanyue);
        // Both the order total and the amount to pay start at the full order price; onClick
        // rewrites tv_realpay on each toggle.
        tv_dingdanyue.setText(orderPrice);
        tv_tianbao = (TextView) findViewById(R.id.tv_tianbao);
        tv_didejiage = (TextView) findViewById(R.id.tv_didejiage);
        tv_realpay = (TextView) findViewById(R.id.tv_realpay);
        tv_realpay.setText(orderPrice);// 初始默认全部支付
        tv_change2 = (TextView) findViewById(R.id.tv_change2);    //可用零钱数

        iv_change = (ImageView) findViewById(R.id.iv_change);        // 零钱
        // Until getMoney's reply arrives, changeFlag and yuanBaoCountFlag are still 0, so early
        // taps on either icon only show toasts.
        iv_change.setOnClickListener(this);

        //       判断可用元宝

        getMoney();

    }


    /**
     * Each tap toggles one option and keeps the selection flags, icons and tv_realpay in step. The
     * coverage flags from getMoney decide whether picking tianbao or change must clear the wallets
     * (full cover) or may sit alongside one (partial cover). Wallet icons switch between
     * recharge_select_red_icon and recharge_select_gray_icon, tianbao and change between yes and
     * no. Within each case, a tap that matches none of the listed flag combinations changes
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_back:// 返回
                finish();
                break;
            case R.id.rl_weixin: // 微信布局
                if (WhetherFlag == 1) {
                    if (isHaveTbFlag == 0) {      //没有天宝值
                        // Change alone covers the order here, so picking WeChat drops a selected
                        // change and sets tv_realpay back to the full price, instead of combining
                        // the two.
                        if (availableAmountEqualFlag == 1) { //零钱足额

                            // With nothing selected, only the WeChat icon and flag change.
                            if (zhifubaoFlag == 0 && weixinFlag == 0 && availableAmountFlag == 0) { // 当什么支付都没有选中的时候 选择微信
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                weixinFlag = 1;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 1 && availableAmountFlag == 0) { //当选中微信的时候再点击微信  取消选中微信
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                weixinFlag = 0;
                            } else if (zhifubaoFlag == 1 && weixinFlag == 0 && availableAmountFlag == 0) { //当选中支付宝时候 再选择微信
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                zhifubaoFlag = 0;
                                weixinFlag = 1;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 0 && availableAmountFlag == 1) { // 之前没有选微信之前 选择零钱 再选择微信
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                weixinFlag = 1;
                                tv_realpay.setText(orderPrice);
                            }

                        } else { //零钱不足
                            // Change cannot cover the order, so a selected change stays and WeChat
                            // pays the rest; only the two wallets exclude each other here.
                            if (zhifubaoFlag == 0 && weixinFlag == 0) { //当什么都没有选中的时候 选择微信
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                zhifubaoFlag = 0;
                                weixinFlag = 1;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 1) { //当选中微信的时候再点击微信  取消选中微信
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 0;
                                weixinFlag = 0;
                            } else if (zhifubaoFlag == 1 && weixinFlag == 0) { //当选中支付宝时候 再选择微信
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                zhifubaoFlag = 0;
                                weixinFlag = 1;
                            }
                        }

                    } else if (isHaveTbFlag == 1) { //有天宝的情况

                        // A full-cover choice (tianbao alone or change alone) is tested first and
                        // fully undone before WeChat is set, since those choices leave nothing for
                        // a wallet to pay.
                        if (equalFlag == 1 && tianbaoFlag == 1 || (availableAmountEqualFlag == 1 && availableAmountFlag == 1)) {   //天宝或零钱足额时 取消天宝和零钱 改选微信
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            iv_change.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            availableAmountFlag = 0;
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            weixinFlag = 1;
                            tv_realpay.setText(orderPrice);
                        } else if (sumEqualFlag == 1 && tianbaoFlag == 1 && availableAmountFlag ==1) {
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            iv_change.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            availableAmountFlag = 0;
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            weixinFlag = 1;
                            tv_realpay.setText(orderPrice);
                        } else if (zhifubaoFlag == 0 && weixinFlag == 0) { //当什么都没有选中的时候 选择微信
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            zhifubaoFlag = 0;
                            weixinFlag = 1;
                        } else if (zhifubaoFlag == 0 && weixinFlag == 1) { //当选中微信的时候再点击微信  取消选中微信
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            zhifubaoFlag = 0;
                            weixinFlag = 0;
                        } else if (zhifubaoFlag == 1 && weixinFlag == 0) { //当选中支付宝时候 再选择微信
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            zhifubaoFlag = 0;
                            weixinFlag = 1;
                        }
                    }
                }
                break;
            case R.id.rl_zhifubao: //支付宝布局
                // Mirrors the WeChat row, with the roles of zhifubaoFlag and weixinFlag swapped.
                if(WhetherFlag ==1){
                    if (isHaveTbFlag == 0) {      //没有天宝值
                        if (availableAmountEqualFlag == 1) { //零钱足额
                            if (zhifubaoFlag == 0 && weixinFlag == 0 && availableAmountFlag == 0) { // 当什么支付都没有选中的时候 选择支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                zhifubaoFlag = 1;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 1 && availableAmountFlag == 0) { //当选中微信的时候再点击支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 1;
                                weixinFlag = 0;
                            } else if (zhifubaoFlag == 1 && weixinFlag == 0 && tianbaoFlag == 0) { //当选中支付宝时候再选支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 0;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 0 && availableAmountFlag == 1) { // 当零钱选中的时候再选择支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                zhifubaoFlag = 1;
                                tv_realpay.setText(orderPrice);
                            }
                        } else {
                            if (zhifubaoFlag == 0 && weixinFlag == 0) { // 当什么支付都没有选中的时候 选择支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 1;
                                weixinFlag = 0;
                            } else if (zhifubaoFlag == 0 && weixinFlag == 1) { //当选中微信的时候再点击支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 1;
                                weixinFlag = 0;
                            } else if (zhifubaoFlag == 1 && weixinFlag == 0) { //当选中支付宝时候 再选支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag = 0;
                                weixinFlag = 0;
                            }
                        }
                    } else if (isHaveTbFlag == 1) { //有天宝的情况
                        // Unlike the WeChat row, this branch clears the full-cover choice but
                        // selects Alipay, and resets tv_realpay, only when no wallet is already
                        // selected.
                        if (equalFlag == 1 && tianbaoFlag == 1 || availableAmountEqualFlag==1&&availableAmountFlag == 1) {
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            iv_change.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            availableAmountFlag = 0;
                            if (zhifubaoFlag == 0 && weixinFlag == 0) { // 当什么支付都没有选中的时候 选择支付宝
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                                zhifubaoFlag = 1;
                                tv_realpay.setText(orderPrice);
                            }
                        } else if (sumEqualFlag == 1 && tianbaoFlag == 1 && availableAmountFlag ==1){
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            iv_change.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            availableAmountFlag = 0;
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            zhifubaoFlag = 1;
                            tv_realpay.setText(orderPrice);
                        } else if (zhifubaoFlag == 0 && weixinFlag == 0) { //当什么都没有选中的时候 选择支付宝
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            zhifubaoFlag = 1;
                            weixinFlag = 0;
                        } else if (zhifubaoFlag == 0 && weixinFlag == 1) { //当选中微信的时候再点击支付宝
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_red_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            zhifubaoFlag = 1;
                            weixinFlag = 0;
                        } else if (zhifubaoFlag == 1 && weixinFlag == 0) { //当选中支付宝时候 再选支付宝
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            zhifubaoFlag = 0;
                            weixinFlag = 0;
                        }
                    }
                }
                break;
            case R.id.iv_tianbao: //选择天宝
                // Also reached while getMoney has not answered yet, or when calculateTianbao reset
                // the flag because didejiage is 0.
                if (yuanBaoCountFlag == 0) {
                    Toast.makeText(this, "您没有可用添宝", Toast.LENGTH_LONG).show();
                } else if (yuanBaoCountFlag == 1) { //当自己的天宝值有的时候

                    // Tianbao alone covers the order: selecting it clears both wallets and change
                    // and shows 0.00; unselecting sets the full price back.
                    if (equalFlag == 1) {     //天宝元宝大于需要支付金额为0
                        if (tianbaoFlag == 1) { //当选中天宝 再次点击天宝
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            tv_realpay.setText(orderPrice);
                        } else if (tianbaoFlag == 0) { // 当选择余额和微信的时候选择天宝

                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_tianbao.setBackgroundResource(R.mipmap.yes);
                            iv_change.setBackgroundResource(R.mipmap.no);
                            availableAmountFlag = 0;
                            tianbaoFlag = 1;
                            zhifubaoFlag = 0;
                            weixinFlag = 0;
                            tv_realpay.setText("0.00");
                        }
                    } else if (availableAmountEqualFlag == 1 && availableAmountFlag == 1) { //如果零钱大于需要支付的钱
                        iv_change.setBackgroundResource(R.mipmap.no);
                        iv_tianbao.setBackgroundResource(R.mipmap.yes);
                        availableAmountFlag = 0;
                        tianbaoFlag = 1;
                        Arith arith = new Arith();
                        tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - didejiage, 2)));
                    }else if(sumEqualFlag==1&&availableAmountFlag ==1){  //当天宝加零钱大于需要支付的钱
                        if(tianbaoFlag==0){
                            iv_tianbao.setBackgroundResource(R.mipmap.yes);
                            iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                            zhifubaoFlag =0;
                            weixinFlag=0;
                            tianbaoFlag =1;
                            tv_realpay.setText("0.00");
                        }else if(tianbaoFlag==1){
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag =0;
                            Arith arith = new Arith();
                            tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice)-Double.parseDouble(availableAmount), 2)));
                        }
                    } else { //如果天宝不大于需要支付的钱
                        if (tianbaoFlag == 0) {      //当未选 时点击转换状态
                            iv_tianbao.setBackgroundResource(R.mipmap.yes);
                            tianbaoFlag = 1;
                            if (availableAmountFlag == 1) { // 如果零钱选中的情况需要重新计价
                                Arith arith = new Arith();
                                tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount) - didejiage, 2)));
                            } else if (availableAmountFlag == 0) {
                                Arith arith = new Arith();
                                tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - didejiage, 2)));
                            }

                        } else if (tianbaoFlag == 1) {   // 如果已经选中
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            tianbaoFlag = 0;
                            if (availableAmountFlag == 1) {
                                Arith arith = new Arith();
                                tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount), 2)));
                            } else if (availableAmountFlag == 0) {
                                tv_realpay.setText(orderPrice);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_change:
                // changeFlag stays 0 until getMoney sees a non-zero balance, so this also covers
                // taps made while that request is pending.
                if (changeFlag == 0) {
                    Toast.makeText(this, "您没有可用零钱", Toast.LENGTH_LONG).show();
                } else if (changeFlag == 1) { // 有零钱
                    if (isHaveTbFlag == 1) { // 有天宝
                        // Change alone covers the order: selecting it clears tianbao and both
                        // wallets and shows 0.00; unselecting sets the full price back.
                        if (availableAmountEqualFlag == 1) { //零钱大于订单
                            if (availableAmountFlag == 1) {
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                tv_realpay.setText(orderPrice);
                            } else if (availableAmountFlag == 0) {
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_tianbao.setBackgroundResource(R.mipmap.no);
                                iv_change.setBackgroundResource(R.mipmap.yes);
                                availableAmountFlag = 1;
                                tianbaoFlag = 0;
                                zhifubaoFlag = 0;
                                weixinFlag = 0;
                                tv_realpay.setText("0.00");
                            }
                        } else if(tianbaoFlag==1&&equalFlag==1){ // 已选足额天宝时改选零钱
                            iv_change.setBackgroundResource(R.mipmap.yes);
                            iv_tianbao.setBackgroundResource(R.mipmap.no);
                            availableAmountFlag = 1;
                            tianbaoFlag = 0;
                            Arith arith = new Arith();
                            tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount), 2)));
                        }else if(sumEqualFlag ==1 && tianbaoFlag ==1){
                            if(availableAmountFlag == 0) {
                                iv_change.setBackgroundResource(R.mipmap.yes);
                                iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                zhifubaoFlag =0;
                                weixinFlag=0;
                                availableAmountFlag=1;
                                tv_realpay.setText("0.00");
                            }else if(availableAmountFlag ==1){
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag=0;
                                Arith arith = new Arith();
                                tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice)- didejiage, 2)));
                            }

                        }else {     //天宝够或者不够
                            // No single source nor the pair covers: change is toggled and realpay
                            // recomputed according to tianbaoFlag; the wallets stay, since one is
                            // still needed for the remainder.
                            if (availableAmountFlag == 0) {
                                iv_change.setBackgroundResource(R.mipmap.yes);
                                availableAmountFlag = 1;
                                if (tianbaoFlag == 0) { //天宝没有选中的状态下 以及支付宝和微信  计算零钱减去相关
                                    Arith arith = new Arith();
                                    tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount), 2)));
                                } else if (tianbaoFlag == 1) {// 已选择天宝状态规则
                                    Arith arith = new Arith();
                                    tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount) - didejiage, 2)));
                                }
                            } else if (availableAmountFlag == 1) {
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                if (tianbaoFlag == 0) { //天宝没有选中的状态下 以及支付宝和微信  计算零钱减去相关
                                    tv_realpay.setText(orderPrice);
                                } else if (tianbaoFlag == 1) {// 已选择天宝状态规则
                                    Arith arith = new Arith();
                                    tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - didejiage, 2)));
                                }
                            }
                        }

                    } else if (isHaveTbFlag == 0) { //无天宝值得时候
                        // No tianbao row and change covers the order: selecting change replaces
                        // any wallet choice and shows 0.00.
                        if (availableAmountEqualFlag == 1) { //如果零钱大于订单值 就直接选择零钱 如果选微信或者支付宝取消
                            if (availableAmountFlag == 1) {
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                tv_realpay.setText(orderPrice);
                            } else if (availableAmountFlag == 0) {
                                iv_change.setBackgroundResource(R.mipmap.yes);
                                availableAmountFlag = 1;
                                if (zhifubaoFlag == 1 || weixinFlag == 1) {
                                    iv_alipay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                    iv_weixinpay.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
                                    zhifubaoFlag = 0;
                                    weixinFlag = 0;
                                }
                                tv_realpay.setText("0.00");
                            }
                        } else { //零钱小于订单值  点击的话需要付完零钱再选择其他方式
                            // Partial change: it is toggled and realpay shows the order price
                            // minus availableAmount, with the wallet choice left alone; 50 - 30 =
                            // 20 before Arith.round.
                            if (availableAmountFlag == 1) {
                                iv_change.setBackgroundResource(R.mipmap.no);
                                availableAmountFlag = 0;
                                tv_realpay.setText(orderPrice);
                            } else if (availableAmountFlag == 0) {
                                iv_change.setBackgroundResource(R.mipmap.yes);
                                availableAmountFlag = 1;
                                Arith arith = new Arith();
                                tv_realpay.setText(String.valueOf(arith.round(Double.parseDouble(orderPrice) - Double.parseDouble(availableAmount), 2)));
                            }
                        }
                    }
                }

                break;
            case R.id.payrightnow_button:// 立即付款
                // payType checks the selection and goes on to the password check or straight to
                // pay.
                payType();
                break;
        }
    }

    /**
     * 1无天宝 且 无可用零钱 零钱选中或者零钱未选中 如果都没有选中 点击立即支付   提示选择支付方式
     * <p>
     * 2无天宝 但 有可用零钱
     * <p>
     * 2无天宝 支付宝或者微信
     * <p>
     * <p>
     * 3有天宝 且 无可用零钱  天宝选中 零钱未选中 如果都没有选中 提示选择支付方式
     * <p>
     * 4有天宝 且 有可用零钱
     */
    private void payType() {
        // The order of the else-if chain matters: the three full-cover cases (type "1") are tested
        // before the wallets, so such a selection never sends type 2 or 3, and only when none of
        // them applies does a missing wallet produce the toast. Nothing reaches passwordJudgment
        // while passwordJudgmentFlage is false.
        boolean passwordJudgmentFlage = true;
        Arith arith = new Arith();
        if (tianbaoFlag == 0 && weixinFlag == 0 && zhifubaoFlag == 0 && availableAmountFlag == 0) {  //当全部未选的时候 提示选择支付方式
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
            passwordJudgmentFlage = false;
        } else if(equalFlag == 1 && tianbaoFlag == 1){ //天宝值大于订单判断   type = 1 tianbao不为空
            type = "1";
            tianbao = String.valueOf(arith.convertsToInt(didejiage));
        }else if(availableAmountEqualFlag == 1&&availableAmountFlag == 1){ //可用零钱大于订单
            // Change covers the order alone: balance is the capped availableAmount string from
            // getMoney.
            type = "1";
            balance = availableAmount;
        }else if(sumEqualFlag==1&&tianbaoFlag == 1&&availableAmountFlag == 1){ //天宝 零钱相加大于
            // Both cover it together: both amounts are sent, again without a money value.
            type = "1";
            tianbao = String.valueOf(arith.convertsToInt(didejiage));
            balance = availableAmount;
        }  else if (zhifubaoFlag == 0 && weixinFlag == 0) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
            passwordJudgmentFlage = false;
        } else if (weixinFlag ==1) { //微信支付
            type = "2";
            if (tianbaoFlag == 1 && availableAmountFlag == 0) { //当天宝选中，零钱未选中
                tianbao = String.valueOf(arith.convertsToInt(didejiage));
                double difference = Double.parseDouble(orderPrice)-didejiage;
                money = String.valueOf(arith.round(difference, 2));
            }else if(tianbaoFlag ==0&&availableAmountFlag ==1){ //零钱选中，天宝未选中
                balance =availableAmount;
                double difference = Double.parseDouble(orderPrice)-Double.parseDouble(availableAmount);
                money = String.valueOf(arith.round(difference, 2));
            }else if(tianbaoFlag ==1&&availableAmountFlag ==1){ //零钱选中，天宝选中
                balance =availableAmount;
                tianbao = String.valueOf(arith.convertsToInt(didejiage));
                double difference = Double.parseDouble(orderPrice)-didejiage-Double.parseDouble(availableAmount);
                money = String.valueOf(arith.round(difference, 2));
            }else if (tianbaoFlag == 0 && availableAmountFlag == 0){ // 都不选择
                // Without tianbao or change the full price string is sent unchanged.
                money = orderPrice;
            }
        } else if (zhifubaoFlag ==1) { //支付宝支付
            type = "3";
            if (tianbaoFlag == 1 && availableAmountFlag == 0) { //当天宝选中，零钱未选中
                tianbao = String.valueOf(arith.convertsToInt(didejiage));
                double difference = Double.parseDouble(orderPrice)-didejiage;
                money = String.valueOf(arith.round(difference, 2));
            }else if(tianbaoFlag ==0&&availableAmountFlag ==1){ //零钱选中，天宝未选中
                balance =availableAmount;
                double difference = Double.parseDouble(orderPrice)-Double.parseDouble(availableAmount);
                money = String.valueOf(arith.round(difference, 2));
            }else if(tianbaoFlag ==1&&availableAmountFlag ==1){ //零钱选中，天宝选中
                balance =availableAmount;
                tianbao = String.valueOf(arith.convertsToInt(didejiage));
                double difference = Double.parseDouble(orderPrice)-didejiage-Double.parseDouble(availableAmount);
                money = String.valueOf(arith.round(difference, 2));
            }else if (tianbaoFlag == 0 && availableAmountFlag == 0){ // 都不选择
                money = orderPrice;
            }
        }
        if (passwordJudgmentFlage == true) {
            passwordJudgment();
        }
    }

    //密码判断
    private void passwordJudgment() {
        // 天宝或零钱足额支付时需要校验支付密码
        if((tianbaoFlag ==1&&equalFlag ==1)||(availableAmountEqualFlag ==1&&availableAmountFlag ==1)||(sumEqualFlag==1&&tianbaoFlag == 1&&availableAmountFlag == 1)){
            // The three full-cover selections, the same ones that give type "1" in payType, need
            // the account password: existsAcctPwd leads to PassWordActivity, and pay then runs
            // from onActivityResult.
            existsAcctPwd();
            return;
        }
        // Selections with a wallet remainder post at once, with no password prompt.
        pay();
    }

    /**
     * Request 10 is the PassWordActivity launched by existsAcctPwd; only result code 101 carries a
     * password and goes on to pay, while any other result leaves the screen waiting for another
     * tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == 101) {
                    password = data.getStringExtra("password");
                    pay();
                }
                break;
        }
    }

    //判断是否存在账户密码
    private void existsAcctPwd() {
        // Shows the loading dialog, then asks whether a payment password exists: "success" opens
        // PassWordActivity for request 10, "fail" opens the escrow prompt, and "noLogin" records
        // sessionFlag 5 and retries through reLogin. The noLogin path does not dismiss the dialog
        // here; the repeated call handles it.
        initProgressDialog();
        OkHttpUtils
                .get().url(URLTOServer.existsAcctPwd)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        String state = new JSONObject(response).getString("state");
                        // No dismiss on this path; after a successful login, existsAcctPwd shows
                        // the same dialog again and its callback dismisses it.
                        if (state.equals("noLogin")) {
                            sessionFlag = 5;
                            reLogin();
                        } else if (state.equals("success")) {
                            loadbar.dismiss();
                            Intent intent = new Intent(PayOrderActivityN.this, PassWordActivity.class);
                            startActivityForResult(intent, 10);
                        } else if (state.equals("fail")) {
                            loadbar.dismiss();
                            escrow(); //   未设置支付密码
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(PayOrderActivityN.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(PayOrderActivityN.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        Toast.makeText(PayOrderActivityN.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Creates the dialog once with the anim_load layout and keeps it; later calls only show it
     * again. Touches outside it do not cancel it.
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

    /**
     * Shows a centred full-width popup asking whether to set a payment password, dims the activity
     * to alpha 0.8 until dismissal, and closes on a touch released above bind_layout's top. "是"
     * opens SetPasswordAct with a plain startActivity, so the payment does not resume by itself;
     * the user taps pay again afterwards.
     */
    protected void escrow() {
        final View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        photoMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置悬浮窗口宽度为全屏
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置悬浮窗口高度
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000); // 设置弹出窗体的背景
        photoMenuWindow.setBackgroundDrawable(dw); // 设置弹出窗体的背景
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A release point above bind_layout's top edge counts as outside the dialog body;
                // every touch is consumed by returning true.
                int height = popupWindowView.findViewById(R.id.bind_layout).getTop(); // 获取选择器布局的顶部位置
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Dims the activity behind the popup; the dismiss listener below sets alpha back to 1 for
        // every way of closing it.
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
        tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
        tv_tip.setText("您还没有设置支付密码，是否需要设置");
        tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setText("否");
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setText("是");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the password setup screen with no result expected and closes the prompt.
                Intent intent = new Intent();
                intent.setClass(PayOrderActivityN.this, SetPasswordAct.class);
                startActivity(intent);
                photoMenuWindow.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Writes alpha into this activity's window attributes; 1 restores full opacity and 0.8 is
        // the dim used by escrow.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Fetches the account's tianbao and available change and derives the coverage flags. The order
     * of steps matters: calculateTianbao sets equalFlag and didejiage before the closing sum check
     * reads them. A "null" text for either value skips that part and leaves its flag and double at
     * 0; "noSession" retries through reLogin with sessionFlag 1, and "noSeller" through
     * getSellerInfoByWeb with sellerFlag 1.
     */
    public void getMoney() {
        OkHttpUtils.post()
                .url(URLTOServer.queryAcctInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noSession")) {
                                    sessionFlag = 1;
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    sellerFlag = 1;
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");

                                    expendableFund = obj_user.getString("tianbao");
                                    availableAmount = obj_user.getString("available");

                                    // The server can send the text "null"; tianbao then stays
                                    // unusable because yuanBaoCountFlag keeps its 0.
                                    if(!expendableFund.equals("null")){
                                        expendableFundD = Double.parseDouble(expendableFund);
                                        // A zero balance is shown as it is and keeps the tianbao
                                        // icon on its toast-only path.
                                        if (expendableFundD == 0) {
                                            yuanBaoCountFlag = 0;
                                            tv_didejiage.setText(String.valueOf(expendableFundD));
                                            tv_tianbao.setText(expendableFund);
                                        } else {
                                            yuanBaoCountFlag = 1;
                                            calculateTianbao();
                                        }
                                    }
                                    // Same "null" guard for change; availableAmountD then stays 0
                                    // and only the tianbao side counts in the sum check.
                                    if(!availableAmount.equals("null")){
                                        availableAmountD = Double.parseDouble(availableAmount); //获得零钱的值
                                        if(availableAmountD ==0){
                                            changeFlag =0;
                                            tv_change2.setText(availableAmount);
                                        }else{
                                            changeFlag =1;
                                            Arith arith = new Arith();
                                            // From here on availableAmount holds the returnMin of
                                            // the balance and the order price, so the amount sent
                                            // as balance and subtracted for tv_realpay uses this
                                            // value, while the comparison below still uses the raw
                                            // availableAmountD.
                                            availableAmount =String.valueOf(arith.returnMin(availableAmountD,Double.parseDouble(orderPrice)));
                                            tv_change2.setText(availableAmount);
                                            int x = Arith.compareTo(availableAmountD,Double.parseDouble(orderPrice));
                                            if(x>=0){
                                                availableAmountEqualFlag = 1;
                                            }
                                        }
                                    }
                                    // Runs only after both single-source flags are final; change
                                    // 30, didejiage 20 and an order of 50 compare 30 + 20 = 50
                                    // against 50.
                                    if(equalFlag == 0&&availableAmountEqualFlag == 0){
                                        Arith arith = new Arith();
                                        int z = Arith.compareTo(availableAmountD+didejiage,Double.parseDouble(orderPrice));
                                        if(z>=0){
                                            sumEqualFlag = 1;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 计算天宝
     */
    public void calculateTianbao() {
        // Called only from getMoney for a non-zero tianbao; it sets didejiage to returnMin of the
        // balance and maxTianbao, displays it, and sets equalFlag when it reaches the order price.
        // When didejiage compares equal to 0, yuanBaoCountFlag goes back to 0.
        Arith arith = new Arith();
         tianbaoCountD = Double.parseDouble(expendableFund);
         maxTianbaoD = Double.parseDouble(maxTianbao);
        didejiage = arith.returnMin(tianbaoCountD,maxTianbaoD);
        if(Arith.compareTo(didejiage,0)==0){
            yuanBaoCountFlag = 0;
        }
        didejiageS = String.valueOf(didejiage);
        tv_didejiage.setText(didejiageS);
        // The count line shows the convertsToInt form of didejiage, and payType sends that same
        // form as tianbao, while tv_didejiage shows the double text.
        tv_tianbao.setText(String.valueOf(arith.convertsToInt(didejiage)));
        int i = Arith.compareTo(didejiage,Double.parseDouble(orderPrice));//天宝大于
        if(i>=0){
            equalFlag = 1;
        }
    }

    /**
     * Posts the selection: orderId, money, type and password only when non-null, tianbao and
     * balance only while their selection flags are 1. "success" stores price and orderIdback and
     * continues in PayReq; "error" and "illegal" open PaySuccess with tianbaoPayFlag "0" and close
     * this screen; session replies go through reLogin (sessionFlag 2) or getSellerInfoByWeb
     * (sellerFlag 2).
     */
    private void pay() {
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(URLTOServer.pay);

        if (orderId != null) {
            builder.addParams("orderId", orderId);
        }
        if (tianbaoFlag == 1) {
            builder.addParams("tianbao", tianbao);
        }
        if (availableAmountFlag ==1){
            builder.addParams("balance", balance);
        }
        if (money != null) {
            builder.addParams("money", money);
        }
        if (type != null) {
            builder.addParams("type", type);
        }
        if (password != null) {
            builder.addParams("password", password);
        }


        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d("RechargeActivity", "异常打印" + e);
                        Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d(TAG, "data " + obj);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 2;
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    sellerFlag = 2;
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    // price here is the server's remaining amount, which PayReq
                                    // uses instead of tv_realpay.
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    price = obj_user.getString("price");
                                    orderIdback = obj_user.getString("orderId");
                                    PayReq();
                                } else if (state.equals("error")) {
                                    Toast.makeText(PayOrderActivityN.this, "错误", Toast.LENGTH_SHORT).show();
                                    // Both failure states still move on to PaySuccess, marked with
                                    // tianbaoPayFlag "0", and close this screen.
                                    Intent intent = new Intent(PayOrderActivityN.this, PaySuccess.class);
                                    intent.putExtra("tianbaoPayFlag", "0");
                                    intent.putExtra("type", "appTbp");
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(PayOrderActivityN.this, "参数错误", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(PayOrderActivityN.this, PaySuccess.class);
                                    intent.putExtra("tianbaoPayFlag", "0");
                                    intent.putExtra("type", "appTbp");
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("errorPwd")) {
                                    Toast.makeText(PayOrderActivityN.this, "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
                                    // For the full-cover selections this opens the password prompt
                                    // again through existsAcctPwd.
                                    passwordJudgment();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * 跳转之前判断支付方式
     */
    private void PayReq() {
        // Decides from the server's price: 0 opens PaySuccess with tianbaoPayFlag "1" and
        // finishes; a positive price goes to WxPayReq when weixinFlag is 1, else to AliPayReq when
        // zhifubaoFlag is 1; a negative price, or no wallet selected, does nothing. This method's
        // name matches the imported PayReq class, but Java keeps method and type names apart, so
        // new PayReq() in WxPayReq builds the SDK request.
        double pricred = Double.parseDouble(price);
        if (pricred == 0) {
            Intent intent = new Intent(PayOrderActivityN.this, PaySuccess.class);
            intent.putExtra("tianbaoPayFlag", "1");
            intent.putExtra("type", "appTbp");
            startActivity(intent);
            finish();
        } else if (pricred > 0) {
            if (weixinFlag == 1) {
                WxPayReq();
            } else if (zhifubaoFlag == 1) {
                AliPayReq();
            }
        }
    }

    //进行微信支付
    private void WxPayReq() {
        // Asks the server for a WeChat prepay order for orderIdback and the server's price. On
        // success it registers the app with the SDK and, when the client is installed and supports
        // the API, copies the returned fields into a PayReq, sends it and finishes; without a
        // usable client it only shows a toast and stays open. Session replies retry with
        // sessionFlag or sellerFlag 3.
        OkHttpUtils.post()
                .url(URLTOServer.appWxPayReq)
                .addParams("orderId", orderIdback)
                .addParams("nowPay", price)
                .addParams("orderType", orderType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        if (loadbar != null) {
                            loadbar.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 3;
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    sellerFlag = 3;
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    api = WXAPIFactory.createWXAPI(PayOrderActivityN.this, "YOUR_WECHAT_APP_ID");
                                    api.registerApp("YOUR_WECHAT_APP_ID");
                                    // isWXAppInstalledAndSupported reads api, so it must come
                                    // after the createWXAPI call above.
                                    if (!isWXAppInstalledAndSupported()) {
                                        Toast.makeText(PayOrderActivityN.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                                    } else {
                                        PayReq req = new PayReq();
                                        req.appId = obj_user.getString("appid");
                                        req.partnerId = obj_user.getString("partnerid");
                                        req.prepayId = obj_user.getString("prepayid");
                                        req.nonceStr = obj_user.getString("noncestr");
                                        req.timeStamp = obj_user.getString("timestamp");
                                        req.packageValue = obj_user.getString("package");
                                        req.sign = obj_user.getString("sign");
                                        Toast.makeText(PayOrderActivityN.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                        // The request is handed to the WeChat client and this
                                        // screen closes; the payment outcome is not handled here.
                                        api.sendReq(req);
                                        finish();
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(PayOrderActivityN.this, "微信调起失败", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(PayOrderActivityN.this, "错误", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(PayOrderActivityN.this, "参数非法", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Needs api set by WxPayReq; it returns true only when the client app is both installed and
     * supports the payment API.
     */
    private boolean isWXAppInstalledAndSupported() {
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();

        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Requests Alipay order fields from the server, builds the order string with getOrderInfo,
     * signs it with sign, URL-encodes the signature as UTF-8 and passes payInfo to
     * MallZfbPayActivity before finishing. Session replies retry through reLogin with sessionFlag
     * 4 or getSellerInfoByWeb with sellerFlag 4.
     */
    private void AliPayReq() {
        OkHttpUtils.post()
                .url(URLTOServer.appAliPayReq)
                .addParams("orderId", orderIdback)
                .addParams("nowPay", price)
                .addParams("orderType", orderType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        if (loadbar != null) {
                            loadbar.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse:" + response);
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    sessionFlag = 4;
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    sellerFlag = 4;
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String body = obj_user.getString("body");
                                    String input_charset = obj_user.getString("input_charset");
                                    String it_b_pay = obj_user.getString("it_b_pay");
                                    String subject = obj_user.getString("subject");
                                    String total_fee = obj_user.getString("total_fee");
                                    String sign_type = obj_user.getString("sign_type");
                                    String notify_url = obj_user.getString("notify_url");
                                    String service = obj_user.getString("service");
                                    String partner = obj_user.getString("partner");
                                    final String seller_id = obj_user.getString("seller_id");
                                    String out_trade_no = obj_user.getString("out_trade_no");
                                    String payment_type = obj_user.getString("payment_type");
                                    // Only partner, seller_id, out_trade_no, subject, body,
                                    // total_fee and notify_url are passed through; getOrderInfo
                                    // writes its own values for the remaining keys.
                                    final String orderInfo = getOrderInfo(partner, seller_id, out_trade_no, subject, body, total_fee, notify_url);
                                    String sign = sign(orderInfo);
                                    // Java guarantees UTF-8 support, so the catch would only leave
                                    // the signature unencoded if it ever ran.
                                    try {
                                        String sign1 = URLEncoder.encode(String.valueOf(sign), "UTF-8");
                                        sign =sign1;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The result reads orderInfo followed by &sign="<encoded
                                    // signature>"&sign_type="<sign_type>", with the same
                                    // quoted-value form that getOrderInfo uses.
                                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + sign_type + "\"";
                                    Intent intent = new Intent(PayOrderActivityN.this, MallZfbPayActivity.class);
                                    // MallZfbPayActivity receives the finished string under the
                                    // "payInfo" extra; this screen finishes right after starting
                                    // it.
                                    intent.putExtra("payInfo", payInfo);
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(PayOrderActivityN.this, "支付失败", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(PayOrderActivityN.this, "错误", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(PayOrderActivityN.this, "参数非法", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Delegates to SignUtils.sign with the key constant in this line; AliPayReq URL-encodes
        // the result before appending it.
        return SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
    }


    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String PARTNER, String SELLER, String orderNum, String subject, String body, String price, String notify_url) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"" + "30m" + "\"";

        // 拼接return_url
        orderInfo += "&return_url=" + "\"" + "m.alipay.com" + "\"";


        // The string is key="value" pairs joined by &, e.g.
        // partner="P"&seller_id="S"&out_trade_no="N"…, where service, payment_type,
        // _input_charset, it_b_pay ("30m") and return_url are fixed here and not taken from the
        // arguments.
        return orderInfo;
    }

    //重新登录
    protected void reLogin() {
        // Logs in again with the phone and password saved in the "data" preferences;
        // String.valueOf turns a missing entry into the text "null". On "success" it repeats the
        // call recorded in sessionFlag (1 getMoney, 2 pay, 3 WxPayReq, 4 AliPayReq, 5
        // existsAcctPwd); any other state does nothing further.
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(PayOrderActivityN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        if (loadbar != null) {
                            loadbar.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            // Several separate ifs are used, but sessionFlag holds one value, so
                            // at most one call is repeated.
                            if (state.equals("success")) {
                                if (sessionFlag == 1) {
                                    getMoney();
                                }
                                if (sessionFlag == 2) {
                                    pay();
                                }
                                if (sessionFlag == 3) {
                                    WxPayReq();
                                }
                                if (sessionFlag == 4) {
                                    AliPayReq();
                                }
                                if (sessionFlag == 5) {
                                    existsAcctPwd();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Refreshes the seller session and on "success" repeats the call recorded in sellerFlag (1 to
     * 4); errors and other states are ignored, and existsAcctPwd has no sellerFlag path.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils.post()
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
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    if (sellerFlag == 1) {
                                        getMoney();
                                    }
                                    if (sellerFlag == 2) {
                                        pay();
                                    }
                                    if (sellerFlag == 3) {
                                        WxPayReq();
                                    }
                                    if (sellerFlag == 4) {
                                        AliPayReq();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    // 监听系统Back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns false; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
