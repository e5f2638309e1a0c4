/*
 * Loads one return-request record by id and lets the user confirm that the returned goods were
 * received, then switches the screen to its finished state. The BaseActivity hooks split the
 * setup: initVariables reads stored login values and the record id, initViews builds the views and
 * buttons, and loadData starts the detail request. Each server call posts to a URLTOServer
 * endpoint and branches on the reply's "state" field. On "noLogin" the code logs in again with the
 * stored phone and password and repeats the call, on "noSeller" it checks the seller session and
 * reloads the details, and on "success" it updates the views. One shared progress dialog is shown
 * before requests and dismissed by their callbacks.
 */
package com.evterel.fragment.shoppingmall.orders.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsActivity extends BaseActivity {
    private static final String TAG="CustomerDetailsActivity";
    /**
     * Progress dialog created once by initProgressDialog and reused afterward. Request paths show
     * it first, and their callbacks dismiss it.
     */
    private Dialog loadbar;
    private ACache mAcache;//缓存
    private DisplayImageOptions displayImageOptions;//图片加载显示
    private String loginstate;
    private String userPhone;
    private String password;
    private String userId = null;
    private ImageView iv_back;
    private TextView tv_orderid,tv_applytime,tv_orderstate;
    private CircleImageView icon;
    private TextView userName;
    private ImageView work_pic;
    private TextView work_name;
    private TextView money;
    private TextView tv_money,tv_tianbao;
    private TextView tv_wuliu,tv_shouhuo;
    private String id;
    /**
     * Express name code and tracking number from the last detail reply. Both stay null until a
     * reply sets them, and they are passed as they are to ViewLogisticsActivity.
     */
    private String LogisticsType;
    private String LogisticsNum;
    /**
     * Chooses what tv_shouhuo does. When false, a tap sends the receipt confirmation; when true, a
     * tap opens the logistics screen. It is set from the detail reply's state and after a
     * successful confirmation.
     */
    private boolean isFinish = false;

    @Override
    protected void initVariables() {
        mAcache = ACache.get(this);//初始化
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        SharedPreferences sharedata=getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId=sharedata.getString("userId", null);
        loginstate = GetLoginStateUtils.getLoginState(this);
        // Record id from the intent extra "id", null if the extra is missing. It is sent as "id"
        // to the detail call and as "Id" to the confirm call.
        id=getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.art_customer_details_activity);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_orderid=(TextView) findViewById(R.id.tv_orderid);
        tv_applytime=(TextView) findViewById(R.id.tv_applytime);
        tv_orderstate=(TextView) findViewById(R.id.tv_orderstate);
        icon=(CircleImageView) findViewById(com.yongchun.library.R.id.icon);
        userName=(TextView) findViewById(R.id.userName);
        work_pic=(ImageView) findViewById(R.id.work_pic);
        work_name=(TextView) findViewById(R.id.work_name);
        money=(TextView) findViewById(R.id.money);
        tv_money=(TextView) findViewById(R.id.tv_money);
        tv_tianbao=(TextView) findViewById(R.id.tv_tianbao);
        tv_wuliu=(TextView) findViewById(R.id.tv_wuliu);
        // Opens the tracking screen with whatever LogisticsNum and LogisticsType hold at the
        // moment of the tap. Before the detail reply arrives, both are null.
        tv_wuliu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CustomerDetailsActivity.this, ViewLogisticsActivity.class);
                intent.putExtra("LogisticsNum", LogisticsNum);
                intent.putExtra("LogisticsType", LogisticsType);
                startActivity(intent);
            }
        });
        tv_shouhuo=(TextView) findViewById(R.id.tv_shouhuo);
        tv_shouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button has two roles: once the record is finished it opens tracking
                // like tv_wuliu, otherwise it sends the confirmation request.
                if (isFinish){
                    Intent intent = new Intent();
                    intent.setClass(CustomerDetailsActivity.this, ViewLogisticsActivity.class);
                    intent.putExtra("LogisticsNum", LogisticsNum);
                    intent.putExtra("LogisticsType", LogisticsType);
                    startActivity(intent);
                }else {
                    confirmOrder();
                }

            }
        });
    }

    @Override
    protected void loadData() {
        // Only the detail request starts here, and confirmation waits for a tap on tv_shouhuo.
        getCustomerDetailsInfo();
    }

    public void getCustomerDetailsInfo() {
        // The dialog is shown before the request. On the noLogin path it stays up through the
        // re-login, and this method shows it again on the retry.
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.getGetSellerCustomerDetail)
                .addParams("id",id)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e)
                    {
                        Toast.makeText(CustomerDetailsActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, "onResponse:"+response);
                        try {
                            if (response!=null){
                                JSONObject obj=new JSONObject(response);
                                // A reply without a "state" key throws JSONException and lands in
                                // the catch below, which shows the server-error toast and
                                // dismisses the dialog.
                                String state=obj.getString("state");
                                // noLogin leaves the dialog up and hands off to
                                // reLoginDetailsInfo, which calls this method again only if the
                                // login reply is success.
                                if (state.equals("noLogin")){
                                    reLoginDetailsInfo();
                                }else if (state.equals("noSeller")){
                                    // getSellerInfoByWeb runs in the background. If it reports
                                    // success, it starts this method again, which shows the dialog
                                    // once more.
                                    getSellerInfoByWeb();
                                    loadbar.dismiss();
                                }else if (state.equals("illegal")){
                                    Toast.makeText(CustomerDetailsActivity.this, "参数错误!",Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if (state.equals("error")){
                                    Toast.makeText(CustomerDetailsActivity.this, "服务器错误!",Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if(state.equals("success")){
                                    JSONArray obj_arr=obj.getJSONArray("data");
                                    // Only the first element of "data" is read. An empty array
                                    // throws JSONException and ends in the catch below, as does
                                    // any missing key read with getString.
                                    JSONObject obj_detail=obj_arr.getJSONObject(0);
                                    //退货状态
                                    String customerState=obj_detail.getString("state");

                                    LogisticsNum = obj_detail.getString("expressId");
                                    String type=obj_detail.getString("expressName");
                                    // Maps the two express names the code knows to codes for the
                                    // tracking screen. Any other name leaves LogisticsType as it
                                    // was, which is null on the first load.
                                    if (type.equals("顺丰快递")){
                                        LogisticsType = "shunfeng";
                                    }else if (type.equals("EMS")){
                                        LogisticsType = "ems";
                                    }
                                    // The return state string decides the buttons. "1" hides both,
                                    // "2" shows both with tv_shouhuo set to confirm, and "3" hides
                                    // tv_wuliu and turns tv_shouhuo into a tracking button. Any
                                    // other value leaves the buttons, the status text and isFinish
                                    // unchanged.
                                    if (customerState.equals("1")){
                                        tv_wuliu.setVisibility(View.GONE);
                                        tv_shouhuo.setVisibility(View.GONE);
                                        tv_orderstate.setText("已申请退货");
                                    }else if (customerState.equals("2")){
                                        isFinish = false;
                                        tv_wuliu.setVisibility(View.VISIBLE);
                                        tv_wuliu.setText("查看物流");
                                        tv_shouhuo.setVisibility(View.VISIBLE);
                                        tv_shouhuo.setText("确认收货");
                                        tv_orderstate.setText("买家已发货");
                                    }else if (customerState.equals("3")){
                                        isFinish = true;
                                        tv_wuliu.setVisibility(View.GONE);
                                        tv_shouhuo.setText("查看物流");
                                        tv_orderstate.setText("已完成");
                                    }
                                    //退货单号
                                    tv_orderid.setText(obj_detail.getString("orderGoodsId"));
                                    //申请时间
                                    String backDate=obj_detail.getString("backDate");
                                    // Keeps only the text before the first dot, dropping a
                                    // fractional-seconds tail. For example, "10:11:12.0" becomes
                                    // "10:11:12", and text with no dot is shown whole.
                                    int dotIndex=backDate.indexOf(".");
                                    String time=dotIndex>=0?backDate.substring(0, dotIndex):backDate;
                                    tv_applytime.setText(time);
                                    String userpath=obj_detail.getString("portrait");
                                    ImageLoader.getInstance().displayImage(userpath, icon, displayImageOptions);
                                    userName.setText(obj_detail.getString("nickName"));
                                    String workpath=obj_detail.getString("showPicture");
                                    ImageLoader.getInstance().displayImage(workpath, work_pic, displayImageOptions);
                                    work_name.setText(obj_detail.getString("goodsName"));
                                    money.setText("¥ "+obj_detail.getString("newPrice"));
                                    // amount and tianbao are optional. isNull is true for both a
                                    // missing key and a JSON null, and in that case the view keeps
                                    // its layout text.
                                    if (!obj_detail.isNull("amount")){
                                        tv_money.setText("¥ "+obj_detail.getString("amount"));
                                    }
                                    if (!obj_detail.isNull("tianbao")){
                                        tv_tianbao.setText(obj_detail.getString("tianbao"));
                                    }
                                    loadbar.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            // Parsing failures of any kind end here, with the server-error toast
                            // and the dialog dismissed.
                            e.printStackTrace();
                            Toast.makeText(CustomerDetailsActivity.this, "服务器错误!",Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        }
                    }

                });
    }

    //确认卖家已收货
    public void confirmOrder() {
        // Sends the record id under the key "Id", unlike the detail call's "id".
        initProgressDialog();
        OkHttpUtils.post()
                .url(URLTOServer.confirmBackGoods)
                .addParams("Id",id)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e)
                    {
                        Toast.makeText(CustomerDetailsActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, "onResponse:"+response);
                        if (response!=null){
                            try {
                                JSONObject obj=new JSONObject(response);
                                String state=obj.getString("state");
                                if (state.equals("noLogin")){
                                    // On noLogin the retry path is reLoginConfirmOrder, which
                                    // repeats this confirmation rather than the detail load.
                                    reLoginConfirmOrder();
                                }else if (state.equals("noSeller")){
                                    // Unlike noLogin, this path ends by reloading the details
                                    // through getSellerInfoByWeb, not by repeating the
                                    // confirmation.
                                    getSellerInfoByWeb();
                                    loadbar.dismiss();
                                }else if (state.equals("illegal")){
                                    Toast.makeText(CustomerDetailsActivity.this, "参数错误!",Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if (state.equals("error")){
                                    Toast.makeText(CustomerDetailsActivity.this, "服务器错误!",Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }else if(state.equals("success")){
                                    Toast.makeText(CustomerDetailsActivity.this, "确认收货成功!",Toast.LENGTH_SHORT).show();
                                    // Switches the buttons to the layout that state "3" gives in
                                    // the detail reply, doing it locally without refetching the
                                    // details. After this, tv_shouhuo opens tracking instead of
                                    // confirming again.
                                    isFinish = true;
                                    tv_wuliu.setVisibility(View.GONE);
                                    tv_shouhuo.setText("查看物流");
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(CustomerDetailsActivity.this, "服务器错误!",Toast.LENGTH_SHORT).show();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }
    /**
     * 重新登录
     */
    protected void reLoginDetailsInfo() {
        // Logs in again with the phone and password from preferences, and on a success reply it
        // repeats getCustomerDetailsInfo. Any other state, or an unparsable reply, ends the chain
        // with no retry.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CustomerDetailsActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    getCustomerDetailsInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 查询是否登录卖家
    public void getSellerInfoByWeb() {
        // Posts with no parameters and checks only "state", so that success triggers a fresh
        // detail load. Errors and other states do nothing here, because each caller dismisses the
        // dialog right after starting this request.
        OkHttpUtils.post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    // Failures of the session check are ignored, and no detail reload follows.
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:"+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    getCustomerDetailsInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * 重新登录后重新确认收货
     */
    public void reLoginConfirmOrder() {
        // Same login request as reLoginDetailsInfo, but its success path repeats confirmOrder. A
        // receipt confirmation interrupted by an expired login is therefore retried once the login
        // succeeds.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CustomerDetailsActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:"+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    confirmOrder();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void initProgressDialog() {
        // Builds the dialog only on first use, with the anim_load layout, and blocks dismissal by
        // touching outside it. Later calls just show the same instance again.
        if (loadbar ==null){
            loadbar=new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v=getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        }else {
            loadbar.show();
        }
    }
}
