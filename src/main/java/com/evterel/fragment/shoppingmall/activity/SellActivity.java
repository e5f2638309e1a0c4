/*
 * Shows the buyer's personal center: nickname and avatar, a real-name badge, counts per order
 * status, and entries to order lists, collections, addresses, the wallet and the user's own shop.
 * Each time the screen resumes it sends three independent POST requests (profile, authentication
 * level, order counts), and their callbacks fill the views. Every answer carries a state field. A
 * noLogin answer triggers a matching re-login method that posts the phone and password saved in
 * SharedPreferences and, if that login succeeds, repeats the original request. Tapping the shop
 * entry starts a separate chain of requests that ends in the shop home page, a no-shop page or a
 * pending-review dialog.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.wallet.WalletActivity;
import com.evterel.fragment.shoppingmall.activity.buy.AddressManagementActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BuyerMessageActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionProducts;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionShops;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SellActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SellActivity" ;

    private ImageView iv_back;
    private ImageView iv_message;
    private CircleImageView user_icon; //头像
    private TextView user_nickname; // 昵称
    private RelativeLayout user_zhuye;
    private RelativeLayout my_order;
    private ImageView isAutonym;	//是否实名
    //各状态订单入口
    private RelativeLayout waitfor_pay,waitfor_send,waitfor_deliver,rl_deliver;
    //商品收藏、店铺收藏、我的店铺、地址管理
    private RelativeLayout rl_collection,rl_collection_shop,rl_my_shop, rl_address;
    /**
     * Taken once in initVariables and reused for every avatar load.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Only ll_payment, ll_send and ll_goods are shown or hidden, by getOrderNum, and the matching
     * tv_*_num views hold their numbers; the other layouts here are looked up but never changed.
     */
    private LinearLayout ll_all,ll_payment,ll_send,ll_goods,ll_deliver,ll_refund;
    private TextView tv_all_num ,tv_payment_num, tv_send_num, tv_goods_num, tv_deliver_num, tv_refund_num;
    //售后详情界面
    private RelativeLayout goto_refund;
    /**
     * Filled from the "data" preferences in initVariables; phone and password are the values the
     * re-login methods post.
     */
    private String userId,userPhone,password;
    /**
     * Created lazily by initProgressDialog and shared by all requests; the error callbacks of
     * other requests dismiss it too, so they depend on getDataForWeb having created it first.
     */
    private Dialog loadbar; // 加载进度条
    private RelativeLayout shop_goto_refund;
    /**
     * Holds the last successful profile response under the key "SellActivity_buyer".
     */
    private ACache mAcache;

    @Override
    protected void initVariables() {

        mAcache = ACache.get(this);

        // The loader is set up before the display options are fetched and before getDataForWeb
        // displays any avatar.
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();

        //读取本地保存的用户信息
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key yields null, and that value is passed unchanged to the re-login requests.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.art_activity_sell);

        // Every view given this activity as listener is routed through onClick; isAutonym and the
        // badge views are display only.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_message.setOnClickListener(this);

        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);

        user_nickname = (TextView) findViewById(R.id.user_nickname);
        user_nickname.setOnClickListener(this);

        isAutonym = (ImageView) findViewById(R.id.isAutonym);

        user_zhuye = (RelativeLayout) findViewById(R.id.user_zhuye);
        user_zhuye.setOnClickListener(this);

        my_order = (RelativeLayout) findViewById(R.id.my_order);
        my_order.setOnClickListener(this);

        // Each order entry pairs a clickable row with a badge layout and a count text.
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tv_all_num = (TextView) findViewById(R.id.tv_all_num);
        waitfor_pay = (RelativeLayout) findViewById(R.id.waitfor_pay);
        waitfor_pay.setOnClickListener(this);
        ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
        tv_payment_num = (TextView) findViewById(R.id.tv_payment_num);
        waitfor_send = (RelativeLayout) findViewById(R.id.waitfor_send);
        waitfor_send.setOnClickListener(this);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        tv_send_num = (TextView) findViewById(R.id.tv_send_num);
        waitfor_deliver = (RelativeLayout) findViewById(R.id.waitfor_deliver);
        waitfor_deliver.setOnClickListener(this);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
        rl_deliver = (RelativeLayout) findViewById(R.id.rl_deliver);
        rl_deliver.setOnClickListener(this);
        ll_deliver = (LinearLayout) findViewById(R.id.ll_deliver);
        tv_deliver_num = (TextView) findViewById(R.id.tv_deliver_num);
        goto_refund = (RelativeLayout) findViewById(R.id.goto_refund);
        goto_refund.setOnClickListener(this);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        tv_refund_num = (TextView) findViewById(R.id.tv_refund_num);
        rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
        rl_collection.setOnClickListener(this);
        rl_collection_shop = (RelativeLayout) findViewById(R.id.rl_collection_shop);
        rl_collection_shop.setOnClickListener(this);
        rl_my_shop = (RelativeLayout) findViewById(R.id.rl_my_shop);
        rl_my_shop.setOnClickListener(this);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);

    }

    @Override
    protected void loadData() {



    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the profile, badge and counts reflect changes
        // made in the screens it opens. getDataForWeb goes first because it creates loadbar, which
        // the other two requests' error callbacks dismiss.
        getDataForWeb();
        getIsAuthentication();
        getOrderNum();
    }


    //获取买家个人数据
    public void getDataForWeb() {

        // Shows the shared loading dialog, which both callbacks dismiss.
        initProgressDialog();
        // No parameters are sent; a noLogin answer leads to reLogin rather than to a failure
        // message.
        OkHttpUtils
                .post()
                .url(URLTOServer.getBuyerInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:卖家信息" + response);
                        // Dismissed before parsing so the dialog closes even when parsing fails or
                        // the state is not handled.
                        loadbar.dismiss();
                        if (response != null){

                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {

                                    // reLogin calls this method again after a successful login,
                                    // which shows the loading dialog anew.
                                    reLogin();

                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String nickName = obj_user.getString("nickName");
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so this check keeps the layout's default text instead of
                                    // showing that word.
                                    if (!nickName.equals("null")) {
                                        user_nickname.setText(nickName);
                                    }
                                    String portrait = obj_user.getString("portrait");
                                    // The portrait value is used directly as the image URL for the
                                    // avatar.
                                    ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);

                                    //保存信息
                                    mAcache.remove("SellActivity_buyer");
                                    // The whole raw response is cached, not only the parsed
                                    // fields, and it replaces any earlier copy under the same key.
                                    mAcache.put("SellActivity_buyer", response);
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }



    //获取是否实名认证
    public void getIsAuthentication() {

        // No loading dialog is shown for this request.
        OkHttpUtils
                .post()
                .url(URLTOServer.getAuthentication)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        Log.d(TAG, "onResponse555555555555:" + e);
                        Toast.makeText(SellActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();

                        // Dismisses the dialog that getDataForWeb created earlier in onResume.
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse66666666666666666:" + response);

                        if (response != null) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {

                                    // reLoginAuthentication repeats this request once login
                                    // succeeds.
                                    reLoginAuthentication();

                                } else if (state.equals("success")) {


                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String level = obj_user.getString("level");
                                    // Only the exact string "3" selects the real-name icon; any
                                    // other level, such as "1" or "2", gets the not-real-name
                                    // icon.
                                    if (level.equals("3")) { // 已实名

                                        isAutonym.setBackgroundResource(R.mipmap.real_name_icon);
                                    } else { //未实名
                                        isAutonym.setBackgroundResource(R.mipmap.not_real_name_icon);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    //根据个人信息判断是否有店铺
    public void getDataInfo(){
        // Runs only when the shop entry is tapped, or again after a successful re-login or
        // seller-session request. The server's state decides which screen or dialog follows.
        OkHttpUtils
                .post()
                .url(URLTOServer.getShopInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellActivity.this, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:店铺信息" + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");

                                // noLogin logs in again and retries. noSeller looks at shopState
                                // below. appling shows the review dialog, applyFail opens
                                // NoHaveShopActivity, and success opens StoreHomeActivity. Any
                                // other state does nothing.
                                if (state.equals("noLogin")) {

                                    reLogin_getDataInfo();

                                }else if(state.equals("noSeller")){

                                    // shopState is optional; when it is absent it stays null,
                                    // which selects the seller-session path.
                                    String shopState = null;
                                    if(obj.has("shopState")){
										shopState = obj.getString("shopState");
									}

									// For example, {"state":"noSeller","shopState":"appling"}
									// shows the review dialog, a shopState of any other text opens
									// NoHaveShopActivity, and {"state":"noSeller"} with no
									// shopState calls getSellerInfoByWeb.
									if(shopState != null){
										if(shopState.equals("appling")){
											showOpenShowDialog();
										}else{
											Intent intentNoShop = new Intent();
											intentNoShop.setClass(SellActivity.this, NoHaveShopActivity.class);
											startActivity(intentNoShop);
										}
									}else{
										//向服务器请求卖家信息
										getSellerInfoByWeb();
									}

                                } else if (state.equals("appling")) {

                                    showOpenShowDialog();

                                } else if (state.equals("applyFail")) {

                                    Intent intentNoShop = new Intent();
                                    intentNoShop.setClass(SellActivity.this, NoHaveShopActivity.class);
                                    startActivity(intentNoShop);

                                } else if (state.equals("success")) {


                                    // 如果有店铺跳转主页
                                    Intent intent_my_shop = new Intent();
                                    // The store home page opens only when the server reports
                                    // success.
                                    intent_my_shop.setClass(SellActivity.this,StoreHomeActivity.class);
                                    startActivity(intent_my_shop);
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    //获取订单数量
    public void getOrderNum(){


        // No loading dialog is shown; an error only shows a toast.
        OkHttpUtils
                .post()
                .url(URLTOServer.getOrderNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        Toast.makeText(SellActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null){

                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {

                                    reLogin_getOrderNum();

                                } else if (state.equals("success")) {

                                    // Counts arrive as strings under the keys "all", "1", "2" and
                                    // "3". The numeric keys match the item values that the pay,
                                    // send and deliver entries pass in onClick.
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    int all = Integer.valueOf(obj_user.getString("all"));
                                    int paymentNum = Integer.valueOf(obj_user.getString("1"));
                                    int sendNum = Integer.valueOf(obj_user.getString("2"));
                                    int goodsNum = Integer.valueOf(obj_user.getString("3"));
                                    // Worked case: data {"1":"2","2":"0","3":"5"} shows the
                                    // payment badge with 2, hides the send badge, and shows the
                                    // goods badge with 5.
                                    if(paymentNum != 0){
                                        ll_payment.setVisibility(View.VISIBLE);
                                        tv_payment_num.setText(String.valueOf(paymentNum));
                                    }else{
                                        ll_payment.setVisibility(View.GONE);
                                    }
                                    if(sendNum != 0){
                                        ll_send.setVisibility(View.VISIBLE);
                                        tv_send_num.setText(String.valueOf(sendNum));
                                    }else{
                                        ll_send.setVisibility(View.GONE);
                                    }
                                    if(goodsNum != 0){
                                        ll_goods.setVisibility(View.VISIBLE);
                                        tv_goods_num.setText(String.valueOf(goodsNum));
                                    }else{
                                        ll_goods.setVisibility(View.GONE);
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
    public void onClick(View v) {
        // Taps are ignored while BaseActivity's isWindowLocked() returns true.
        if (!isWindowLocked()) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_message:	//买家消息
                    startActivity(new Intent(this, BuyerMessageActivity.class));
                    break;

                case R.id.user_zhuye:

                    // The user_zhuye row opens the wallet screen.
                    Intent intent = new Intent(this, WalletActivity.class);
                    startActivity(intent);

                    break;

                case R.id.my_order://我的订单
                    Intent intent_order = new Intent(this, BuyersOrderActivity.class);
                    // The item extra is a string from "0" to "4" that tells BuyersOrderActivity
                    // which entry was tapped; it is "0" for all orders and "1" to "4" for the
                    // status rows.
                    intent_order.putExtra("item", "0");
                    startActivity(intent_order);
                    break;
                case R.id.waitfor_pay://待付款
                    Intent intent_pay = new Intent(this, BuyersOrderActivity.class);
                    intent_pay.putExtra("item", "1");
                    startActivity(intent_pay);
                    break;
                case R.id.waitfor_send://待发货
                    Intent intent_send = new Intent(this, BuyersOrderActivity.class);
                    intent_send.putExtra("item", "2");
                    startActivity(intent_send);
                    break;
                case R.id.waitfor_deliver://待收货
                    Intent intent_deliver = new Intent(this, BuyersOrderActivity.class);
                    intent_deliver.putExtra("item", "3");
                    startActivity(intent_deliver);
                    break;

                case R.id.rl_deliver:
                    Intent intent_finishdeliver = new Intent(this, BuyersOrderActivity.class);
                    intent_finishdeliver.putExtra("item", "4");
                    startActivity(intent_finishdeliver);
                    break;

                case R.id.goto_refund:	//售后

                    Intent intent_shouhou = new Intent(this, BuyerSHActivity.class);
                    startActivity(intent_shouhou);
                    break;

                case R.id.rl_collection:	//商品收藏
                    Intent intent_collection = new Intent(this, CollectionProducts.class);
                    startActivity(intent_collection);
                    break;
                case R.id.rl_collection_shop:	//店铺收藏
                    Intent intent_collection_shop = new Intent(this, CollectionShops.class);
                    startActivity(intent_collection_shop);
                    break;
                case R.id.rl_my_shop:
                    // This entry does not navigate directly; getDataInfo picks the destination
                    // after the server answers.
                    getDataInfo();
                    break;
                case R.id.rl_address:
                    Intent intentAddress = new Intent(this,AddressManagementActivity.class);
                    startActivity(intentAddress);
                    break;
            }
        }
    }

    //重新登录
    protected void reLogin() {

        // Posts the saved phone and password and, only when the answer's state is success, runs
        // getDataForWeb again. Any other state leaves the screen unchanged with the dialog already
        // dismissed.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        // Closes the loading dialog left over from the request that reported
                        // noLogin.
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");

                            // If the repeated request answers noLogin again, another re-login
                            // starts, so the pair repeats for as long as login succeeds and the
                            // request keeps answering noLogin.
                            if (state.equals("success")) {

                                getDataForWeb();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login as reLogin, but on success it repeats getIsAuthentication; network errors are
     * ignored.
     */
    protected void reLoginAuthentication() {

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

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");

                            if (state.equals("success")) {

                                getIsAuthentication();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login, but on success it repeats getDataInfo so the shop decision is made again;
     * network errors are ignored.
     */
    protected void reLogin_getDataInfo() {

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

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");

                            if (state.equals("success")) {

                                getDataInfo();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same login, but on success it repeats getOrderNum to refresh the badges; network errors are
     * ignored.
     */
    protected void reLogin_getOrderNum() {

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

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");

                            if (state.equals("success")) {

                                getOrderNum();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server for a seller session, with no parameters. Success sends control back to
     * getDataInfo to decide the shop screen again, fail opens NoHaveShopActivity, and other states
     * and network errors do nothing.
     */
    public void getSellerInfoByWeb(){

        OkHttpUtils

                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response){
                        Log.d(TAG, "onResponse:" + response);

                        if(response != null){

                            try{
                                JSONObject jsonObject = new JSONObject(response);

                                String state = jsonObject.getString("state");

                                if(state.equals("success")){

                                    getDataInfo();

                                }else if(state.equals("fail")){

                                    Intent intentNoShop = new Intent();
                                    intentNoShop.setClass(SellActivity.this, NoHaveShopActivity.class);
                                    startActivity(intentNoShop);
                                }

                            }catch (JSONException e){

                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /*
     *申请开店中....
     */
    public void showOpenShowDialog() {

        // A new dialog is built on every call and not stored in a field; the ok row's listener
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(getApplicationContext(), R.layout.goods_down_dialog, null);
        dialog.setContentView(view);
        // The title view is looked up with an id from com.yongchun.library's R class, while the
        // other views use the app's own R.
        TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        title.setText("正在审核...");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("工作人员正在努力审核，请耐心等候！");
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setTextColor(Color.parseColor("#333333"));
        LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Creates the dialog once and reuses it afterwards; touches outside it do not cancel it, and
     * both branches show it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = SellActivity.this.getLayoutInflater().inflate(
                    R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

}
