/*
 * Shows a shop's statistics screen: loadData shows a blocking progress dialog and posts to the
 * shop-count endpoint, then fills the shop name, description, logo and several counters from the
 * reply's "data" object. The reply's "state" drives the flow: "noLogin" starts a re-login with the
 * phone and password saved in shared preferences, "noSeller" starts a seller-session request, and
 * both of those rerun the count request on success. The one progress dialog is shared by all three
 * requests and is dismissed on each final outcome, with a toast for errors.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺统计
 */
public class StoreStatisticsActivity extends BaseActivity {

    /**
     * Log tag for the raw server replies.
     */
    private static String TAG = "StoreStatisticsActivity";

    @BindView(R.id.order_num)
    TextView orderNum;
    @BindView(R.id.coll_number)
    TextView collNumber;
    @BindView(R.id.look_num)
    TextView lookNum;
    @BindView(R.id.selling_num)
    TextView sellingNum;
    @BindView(R.id.selled_num)
    TextView selledNum;
    /**
     * Built in initVariables and reused for the logo image.
     */
    private DisplayImageOptions displayImageOptions;
    private CircleImageView user_icon;
    private TextView user_nickname;
    private TextView user_sign;
    private TextView yingshou;
    private TextView dingdanliang;
    /**
     * Read from the "data" preferences in initVariables; both are null if never saved, and reLogin
     * sends them as they are.
     */
    private String userPhone;
    private String password;
    private String shopid;
    /**
     * Single progress dialog created lazily by initProgressDialog; callbacks dismiss it, so it
     * must exist before any request is sent.
     */
    private Dialog loadbar;

    @Override
    protected void initVariables() {
        // The image loader is set up here, before the displayImage call in the success branch.
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        shopid = getIntent().getStringExtra("shopId");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_store_statistics);

        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        user_nickname = (TextView) findViewById(R.id.user_nickname);
        user_sign = (TextView) findViewById(R.id.user_sign);
        yingshou = (TextView) findViewById(R.id.yingshou);
        dingdanliang = (TextView) findViewById(R.id.dingdanliang);
    }

    @Override
    protected void loadData() {
        // The dialog is created before the first request because the callbacks call
        // loadbar.dismiss() and would fail on a null field.
        initProgressDialog();
        getDataFromServer();
    }

    /**
     * Posts with no parameters. A "success" reply fills the views, while "noLogin" or "noSeller"
     * hand off to reLogin or getSellerInfoByWeb, which call back here on success.
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.appCountShop)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failure: toast and dismiss, leaving the views as they were.
                        Toast.makeText(StoreStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {

                            try {
                                // getString throws JSONException if "state" is missing, which
                                // lands in the catch below with a server-error toast.
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // Each branch either ends the load by dismissing the dialog or
                                // starts another request that keeps the dialog showing until its
                                // own outcome.
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    // Every field below uses getString, so a missing key throws
                                    // part-way: fields already set keep their new text, later ones
                                    // keep their old text, and the catch dismisses the dialog.
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String nickName = obj_user.getString("shopName");
                                    // Android's JSONObject.getString returns the text "null" for a
                                    // JSON null, so that literal is filtered out to keep it off
                                    // screen.
                                    if (!nickName.equals("null") && !nickName.equals("null")) {
                                        user_nickname.setText(nickName);
                                    }

                                    String description = obj_user.getString("description");
                                    if (description != null && !description.equals("null")) {
                                        user_sign.setText(description);
                                    }

                                    // Amounts and counts are shown exactly as the server's text,
                                    // with no number formatting.
                                    String zys = obj_user.getString("amount");
                                    if (zys != null) {
                                        yingshou.setText(zys);
                                    }
                                    String ddl = obj_user.getString("tianbao");
                                    if (ddl != null) {
                                        dingdanliang.setText(ddl);
                                    }
                                    String order_num = obj_user.getString("orderCount");
                                    if (order_num != null) {
                                        orderNum.setText(order_num);
                                    }
                                    String coll_num = obj_user.getString("collectCount");
                                    if (coll_num != null) {
                                        collNumber.setText(coll_num);
                                    }
                                    String look_num = obj_user.getString("browseCount");
                                    if (look_num != null) {
                                        lookNum.setText(look_num);
                                    }
                                    String sell_num = obj_user.getString("sellingCount");
                                    if (sell_num != null) {
                                        sellingNum.setText(sell_num);
                                    }
                                    String selled_num = obj_user.getString("tradedCount");
                                    if (selled_num != null) {
                                        selledNum.setText(selled_num);
                                    }
                                    // ImageLoader fetches the logo asynchronously into the circle
                                    // view with the shared display options.
                                    String portrait = obj_user.getString("logoUrl");
                                    ImageLoader.getInstance().displayImage(portrait, user_icon, displayImageOptions);

                                    // Dismissed only after every field is applied, so the dialog
                                    // covers the whole update.
                                    loadbar.dismiss();
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreStatisticsActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreStatisticsActivity.this, "错误", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreStatisticsActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends up here.
                                loadbar.dismiss();
                                Toast.makeText(StoreStatisticsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * Re-establishes a seller session by posting to the seller-session endpoint with no
     * parameters; "success" reruns getDataFromServer with the dialog still shown, and any other
     * state, bad JSON or network error dismisses it with a toast.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(StoreStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            JSONObject jobject = null;
                            try {
                                jobject = new JSONObject(response);
                                String state = jobject.getString("state");
                                if (state.equals("success")) {
                                    getDataFromServer();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreStatisticsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(StoreStatisticsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Logs in again with the stored phone and password; on "success" the count request is sent
     * again, otherwise the dialog is dismissed with a server-error toast.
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
                        loadbar.dismiss();
                        Toast.makeText(StoreStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                getDataFromServer();
                            } else {
                                loadbar.dismiss();
                                Toast.makeText(StoreStatisticsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            loadbar.dismiss();
                            Toast.makeText(StoreStatisticsActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the dialog once and reuses it on later calls, so repeated loads never stack dialogs;
     * both branches end by showing it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            // Taps outside do not close it; cancelling with the back key is not turned off here.
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the five counter TextViews through StoreStatisticsActivity_ViewBinding; the layout
        // set in initViews must already be in place.
        ButterKnife.bind(this);
    }

}
