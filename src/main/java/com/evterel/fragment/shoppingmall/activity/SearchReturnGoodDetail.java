/*
 * Shows the details of one return request whose id arrives in the intent extra "Id". onCreate
 * reads the stored credentials and the id, and initview binds the views and calls findInfo.
 * findInfo fills the screen from the first goods entry of the server's answer and attaches the
 * three action buttons, which read that entry again when clicked. Cancelling goes from a confirm
 * dialog to CancleBackGood, which on success restarts the returns list screen and closes this one.
 * When either request answers "noLogin", a matching re-login method signs in with the stored phone
 * and password and, once that succeeds, repeats the request.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.SearchReturnGoodEntity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchReturnGoodDetail extends Activity {
    private ImageView iv_back;
    /**
     * Bound once in initview; findInfo's success branch sets their text and switches the three
     * action views on or off according to the request state.
     */
    private TextView tv_id,shop_name,order_state,work_name,tv_price,tv_fukuantime,tv_returnmoney,tv_returntianbao,tv_canclereturn,tv_lookplace,tv_returnback,tv_reason;
    private String receiveid;  //上一个页面传递过来的
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Filled from the first goods entry's id just before CancleBackGood runs, and sent as the "Id"
     * parameter, including on the retry after re-login.
     */
    private String sendid;
    /**
     * Replaced by the goods list of each successful findInfo answer; the click handlers read entry
     * 0 of whichever list is current when they are clicked.
     */
    private ArrayList<SearchReturnGoodEntity.Data.Goods> Onelist = new ArrayList<>();
    private ImageView work_pic;   ///图片

    /**
     * Read from the "data" preferences in onCreate; null when nothing was stored, and then sent as
     * is by both re-login requests.
     */
    private String userPhone, password;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_searchreturn_good_detail);
        // Registers this screen with TyjActivityManager under the key "SearchReturnGoodDetail";
        // CancleBackGood uses the same manager to look up other screens by key.
        TyjActivityManager.addActivity(this, "SearchReturnGoodDetail");
        // The phone and password are kept so reLogin/reLoginCancleBackGood can sign in again when the server
        // answers "noLogin".
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        // Null when the starting intent carries no "Id" extra; initview then skips the request and
        // the views keep their layout content.
        receiveid = getIntent().getStringExtra("Id");
        initview();
    }

    //初始化控件
    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchReturnGoodDetail.this.finish();
            }
        });

        //初始化控件
        tv_id = (TextView) findViewById(R.id.tv_id);
        work_pic = (ImageView) findViewById(R.id.work_pic);
        shop_name = (TextView) findViewById(R.id.shop_name);
        order_state = (TextView) findViewById(R.id.order_state);
        work_name = (TextView) findViewById(R.id.work_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_fukuantime = (TextView) findViewById(R.id.tv_fukuantime);
        tv_returnmoney = (TextView) findViewById(R.id.tv_returnmoney);
        tv_returntianbao = (TextView) findViewById(R.id.tv_returntianbao);
        tv_canclereturn = (TextView) findViewById(R.id.tv_canclereturn);
        tv_lookplace = (TextView) findViewById(R.id.tv_lookplace);
        tv_returnback = (TextView) findViewById(R.id.tv_returnback);
        tv_reason = (TextView) findViewById(R.id.tv_reason);

        //请求网络
        if (receiveid!=null){
            findInfo();
        }


    }

    //查找订单信息
    public void findInfo(){
        // Sends the request id as the lowercase parameter "id", while CancleBackGood uses "Id".
        // The answer's "state" field picks the branch.
        OkHttpUtils.post().url(URLTOServer.GetSearchbackGood)
                .addParams("id",receiveid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request only shows a toast; nothing is retried and the views
                        // stay as they were.
                        Toast.makeText(SearchReturnGoodDetail.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when "state" is missing; the
                                // catch below only logs it, so the screen stays unchanged. Any
                                // state value other than the four handled here is ignored
                                // silently.
                                String state = jsonObject.getString("state");
                                if (state.equals("noLogin")) {
                                    // reLogin calls findInfo again once sign-in succeeds, so this
                                    // same callback handles the reloaded answer.
                                    reLogin();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(SearchReturnGoodDetail.this, "参数错误!",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(SearchReturnGoodDetail.this, "服务器错误!",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("success")) {
                                    Gson gson = new Gson();
                                    // Parses the whole response a second time, now as a
                                    // SearchReturnGoodEntity, to read the goods list under "data".
                                    SearchReturnGoodEntity DetailsBean = gson.fromJson(response, SearchReturnGoodEntity.class);
                                    SearchReturnGoodEntity.Data data=DetailsBean.data;
                                    Onelist=data.goods;
                                    // Images are cached in memory and on disk. RGB_565 uses two
                                    // bytes per pixel instead of four, and the same placeholder is
                                    // shown while loading and when loading fails.
                                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .showImageOnLoading(R.drawable.load_new_tyj)
                                            .showImageOnFail(R.drawable.load_new_tyj).build();
                                    // Only the first goods entry is used. An empty list leaves
                                    // every view untouched and attaches no click listeners.
                                    if (Onelist.size()>0){
                                        if(Onelist.get(0).state!=null){
                                        // "1" shows the cancel and fill-in-shipping buttons and
                                        // hides logistics. "2" and "3" show only logistics. Any
                                        // other value leaves visibility and status text as they
                                        // were.
                                        if ("1".equals(Onelist.get(0).state)) {
                                            tv_canclereturn.setVisibility(View.VISIBLE);
                                            tv_returnback.setVisibility(View.VISIBLE);
                                            tv_lookplace.setVisibility(View.GONE);
                                            order_state.setText("申请退货");
                                        }else if("2".equals(Onelist.get(0).state)){
                                            tv_canclereturn.setVisibility(View.GONE);
                                            tv_returnback.setVisibility(View.GONE);
                                            tv_lookplace.setVisibility(View.VISIBLE);
                                            order_state.setText("买家已发货");
                                        }else if("3".equals(Onelist.get(0).state)){
                                            tv_canclereturn.setVisibility(View.GONE);
                                            tv_returnback.setVisibility(View.GONE);
                                            tv_lookplace.setVisibility(View.VISIBLE);
                                            order_state.setText("退货成功");
                                        }
                                        }
                                        // Each field is checked on its own, so a missing field
                                        // keeps whatever text the view already had.
                                        if(Onelist.get(0).shopName!=null){
                                            shop_name.setText(Onelist.get(0).shopName);
                                        }
                                        if(Onelist.get(0).showPicture!=null){
                                            ImageLoader.getInstance().displayImage(Onelist.get(0).showPicture,work_pic,options);//展示图片
                                        }
                                        if (Onelist.get(0).goodsName!=null){
                                            work_name.setText(Onelist.get(0).goodsName);
                                        }
                                        if (Onelist.get(0).newPrice!=null){
                                            // The price is shown after a fullwidth yen sign, for
                                            // example "￥99".
                                            tv_price.setText("￥"+Onelist.get(0).newPrice);
                                        }
                                        if (Onelist.get(0).backDate!=null){
                                            // Drops everything from the first dot on, so
                                            // "10:20:30.0" becomes "10:20:30"; a value with no dot
                                            // is shown whole.
                                            int dotIndex = Onelist.get(0).backDate.indexOf(".");
                                            tv_fukuantime.setText(dotIndex >= 0 ? Onelist.get(0).backDate.substring(0,dotIndex) : Onelist.get(0).backDate);
                                        }
                                        if (Onelist.get(0).reason!=null){
                                            tv_reason.setText(Onelist.get(0).reason);
                                        }
                                        if (Onelist.get(0).amount!=null){
                                            tv_returnmoney.setText(Onelist.get(0).amount);
                                        }
                                        if (Onelist.get(0).tianbao!=null){
                                            tv_returntianbao.setText(Onelist.get(0).tianbao);
                                        }
                                        if (Onelist.get(0).id!=null){
                                            tv_id.setText(Onelist.get(0).id);
                                        }
                                        // Listeners are attached only here, after a successful
                                        // load, so until then the buttons have no click handling.
                                        // A reload replaces them, and because they read Onelist
                                        // when clicked they use the newest data.
                                        tv_canclereturn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A new dialog is built on every click, so nothing
                                                // is shared between confirmations.
                                                final Dialog dialog = new Dialog(SearchReturnGoodDetail.this, R.style.load_dialog);
                                                View view = View.inflate(SearchReturnGoodDetail.this.getApplicationContext(), R.layout.save_dialog, null);
                                                dialog.setContentView(view);
                                                // The title view is looked up with an id from the
                                                // com.yongchun.library R class, while the other
                                                // dialog views use the app's own R.
                                                TextView title= (TextView) view.findViewById(com.yongchun.library.R.id.title);
                                                TextView message= (TextView) view.findViewById(R.id.message);
                                                title.setText("取消退货");
                                                message.setText("您确认要取消退货吗?");
                                                TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
                                                TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
                                                tv_save_cancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();

                                                    }
                                                });
                                                tv_save.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // sendid is taken at confirm time, so the cancel
                                                        // request uses the id of the most recently loaded
                                                        // entry.
                                                        sendid = Onelist.get(0).id;
                                                        CancleBackGood();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        });

                                        tv_returnback.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setClass(SearchReturnGoodDetail.this, EditTransportInfo.class);
                                                // The next screen gets the request id as "theId" and
                                                // this screen's name as "act" to identify the
                                                // caller.
                                                intent.putExtra("theId", Onelist.get(0).id);
                                                intent.putExtra("act", "SearchReturnGoodDetail");
                                                startActivity(intent);
                                            }
                                        });
                                        tv_lookplace.setOnClickListener(new View.OnClickListener() {            //查看物流
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setClass(SearchReturnGoodDetail.this, ViewLogisticsActivity.class);
                                                // Carrier number and carrier code for the logistics
                                                // screen.
                                                intent.putExtra("LogisticsNum",Onelist.get(0).expressId);
                                                // Only the expressName "顺丰快递" maps to "shunfeng".
                                                // Any other name, null included, is sent as "ems".
                                                intent.putExtra("LogisticsType", "顺丰快递".equals(Onelist.get(0).expressName) ? "shunfeng" : "ems");
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //取消退货
    private void CancleBackGood() {
        // Sends sendid as "Id". The answer's "state" decides between success, a server error toast
        // and a re-login.
        OkHttpUtils
                .post()
                .url(URLTOServer.CancleBackGood)
                .addParams("Id", sendid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure shows the serverOver text, while a server-reported
                        // error below shows serverError.
                        Toast.makeText(SearchReturnGoodDetail.this,serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    Toast.makeText(SearchReturnGoodDetail.this, "取消退货成功", Toast.LENGTH_SHORT).show();
                                    //销毁退换货主页
                                    if (TyjActivityManager.activitys.containsKey("BuyerSHActivity")) {
                                        // Any returns list screen still registered under
                                        // "BuyerSHActivity" is finished first, so only the fresh
                                        // one started next, with type "2", stays in the stack.
                                        TyjActivityManager.getActivity("BuyerSHActivity").finish();
                                    }
                                    Intent intent = new Intent(SearchReturnGoodDetail.this, BuyerSHActivity.class);
                                    intent.putExtra("type", "2");
                                    startActivity(intent);
                                    //销毁此页面
                                    SearchReturnGoodDetail.this.finish();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(SearchReturnGoodDetail.this, serverError, Toast.LENGTH_SHORT).show();

                                } else if ("noLogin".equals(result)) {
                                    // After a successful re-login, reLoginCancleBackGood calls
                                    // CancleBackGood again with the same sendid.
                                    reLoginCancleBackGood();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null body is reported as a server error rather than a network
                            // error.
                            Toast.makeText(SearchReturnGoodDetail.this, serverError, Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }



    /**
     * 服务器返回未登录时重新登录,成功后再次取消退货
     */
    protected void reLoginCancleBackGood() {
        // Posts the stored phone and password. A network failure, a non-success state or a missing
        // "state" field all end silently, without a retry or a message.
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
                                // The cancel is repeated only on exactly "success"; getString
                                // throws JSONException, which is logged, when "state" is absent.
                                if (jsonObject.getString("state").equals("success")) {
                                    //重新取消退货
                                    CancleBackGood();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * 服务器返回未登录时重新登录,成功后重新获取数据
     */
    protected void reLogin() {
        // Same sign-in request as reLoginCancleBackGood, but on success it reloads the details instead of
        // repeating the cancel.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    // Failures here are silent too, so when re-login fails the details screen
                    // keeps its earlier content.
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("state").equals("success")) {
                                    //重新调用该方法,重新获取数据
                                    findInfo();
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
        // For key code 4 the screen finishes with overridePendingTransition(0, 0), which turns off
        // the exit animation, and the method returns false. Every other key goes to the default
        // handling.
        boolean ret = false;
        if (4 == keyCode) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
