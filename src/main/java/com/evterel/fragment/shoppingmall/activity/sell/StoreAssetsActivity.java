/*
 * Shows a seller's available balance and tianbao amount fetched from the server, and opens account
 * records or the pay-password flow from two rows. Loading runs through getAssetsData; a noLogin
 * reply triggers reLogin and a noSeller reply triggers getSellerInfoByWeb, and each calls
 * getAssetsData again on success. A shared loading dialog is shown before the first request and
 * dismissed by the outcomes of that chain. The pay row first asks the server whether a pay
 * password exists and then opens either the validation or the setup screen, re-logging in and
 * repeating the check on noLogin.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.SellorSetPayPassWordActivity;
import com.evterel.fragment.shoppingmall.activity.SellorValidatePayPassword;
import com.evterel.fragment.shoppingmall.activity.sell.activity.QueryAcctRecordActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAssetsActivity extends BaseActivity {

    private static final String TAG = "StoreAssetsActivity";
    private String shopid;
    private TextView can_balance, balance_tb;
    private RelativeLayout balance_pay;
    /**
     * Loading dialog built once by initProgressDialog; the asset-loading callbacks dismiss it, so
     * it must exist before getAssetsData runs.
     */
    private Dialog loadbar;

    /**
     * Stored credentials from the "data" preferences, null when absent, sent by both re-login
     * methods.
     */
    private String userPhone;
    private String password;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        shopid = getIntent().getStringExtra("shopId");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_store_assets);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        can_balance = (TextView) findViewById(R.id.can_balance);
        balance_tb = (TextView) findViewById(R.id.balance_tb);
        RelativeLayout user_art_album = (RelativeLayout) findViewById(R.id.user_art_album);
        user_art_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreAssetsActivity.this,
                        QueryAcctRecordActivity.class);
                // The records screen receives the type extra "sel".
                intent.putExtra("type", "sel");
                startActivity(intent);
            }
        });
        RelativeLayout balance_pay = (RelativeLayout) findViewById(R.id.balance_pay);
        balance_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             // The row does not navigate directly; the server decides which pay-password screen to
             // open.
             selectUserIsSetPayPassword();
            }
        });
    }

    @Override
    protected void loadData() {
        // The dialog has to be created and shown before the request, because every callback path
        // that finishes loading calls dismiss on it.
        initProgressDialog();
        getAssetsData();

    }

    private void getAssetsData() {
        //网络请求卖家所在店铺收入等信息
        OkHttpUtils.post().url(URLTOServer.QueryBuyerInfo).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(StoreAssetsActivity.this,
                                R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"onResponse:"+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // During recovery the dialog stays visible; the recovery method or
                                // the repeated load dismisses it.
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("noSeller")) {
                                    getSellerInfoByWeb();
                                } else if (state.equals("success")) {
                                    // getString and getJSONObject throw JSONException when a key
                                    // is missing, which the catch below turns into a server error
                                    // toast.
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String balanceCan = obj_user.getString("amount");
                                    if (balanceCan != null) {
                                        can_balance.setText(balanceCan);
                                    } else {
                                        can_balance.setText("0.00");
                                    }

                                    String tbBalance = obj_user.getString("tianbao");
                                    if (tbBalance != null) {
                                        balance_tb.setText(tbBalance);
                                    } else {
                                        balance_tb.setText("0");
                                    }
                                    loadbar.dismiss();
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreAssetsActivity.this, "获取信息失败",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreAssetsActivity.this, "错误",
                                            Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    loadbar.dismiss();
                                    Toast.makeText(StoreAssetsActivity.this,
                                            R.string.param_error, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(StoreAssetsActivity.this,
                                        R.string.server_error, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 卖家再次会话
     */
    public void getSellerInfoByWeb(){
        // Re-establishes the seller session: success reloads the assets, any other state or a
        // network error closes the dialog with a message, and an unparsable reply only prints the
        // stack trace.
        OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(StoreAssetsActivity.this,
                        R.string.net_error, Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG,"onResponse:"+response);
                if(response!=null){
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")) {
                            getAssetsData();
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(StoreAssetsActivity.this, "获取信息失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 重新登陆
     */
    protected void reLogin() {
        // Logs in again with the stored phone and password; success reloads the assets, any other
        // state closes the dialog and shows a failure toast, and an unparsable reply only prints
        // the stack trace.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(StoreAssetsActivity.this,
                                R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                getAssetsData();
                            } else {
                                loadbar.dismiss();
                                Toast.makeText(StoreAssetsActivity.this, "获取信息失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 判断用户是否设置了支付密码
     */
    private void selectUserIsSetPayPassword() {
        //用户是否设置支付密码的请求
        OkHttpUtils.post().url(URLTOServer.SearchSellorPPwd)
                .build()
                .execute(new StringCallback() {
                    // This check does not use the loading dialog, so its error paths only show
                    // toasts.
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(StoreAssetsActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // success means a pay password exists and opens the validation
                                // screen, fail means none exists and opens the setup screen; both
                                // register this activity with TyjApplication under
                                // "StoreAssetsActivity" and pass shop "1", while any other state
                                // shows a server error.
                                if(state.equals("noLogin")){
                                    reLoginISSetPayPassword();
                                }else if ("success".equals(state)) {
                                    //已设置支付密码进入密码验证页面，否则进入密码设置页面
                                    TyjApplication.addDestoryActivity(StoreAssetsActivity.this,
                                            "StoreAssetsActivity");
                                    Intent intent = new Intent(StoreAssetsActivity.this,
                                            SellorValidatePayPassword.class);
                                    intent.putExtra("shop","1");
                                    startActivity(intent);
                                } else if ("fail".equals(state)) {
                                    TyjApplication.addDestoryActivity(StoreAssetsActivity.this,
                                            "StoreAssetsActivity");
                                    Intent intent = new Intent(StoreAssetsActivity.this,
                                            SellorSetPayPassWordActivity.class);
                                    intent.putExtra("shop","1");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(StoreAssetsActivity.this,R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(StoreAssetsActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * 登陆 支付密码判断
     */
    protected void reLoginISSetPayPassword() {
        // Same login request as reLogin but, on success, repeats the pay-password check instead of
        // the asset load; other states are ignored.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(StoreAssetsActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")){
                                    //重新登录，是否设置支付密码的验证
                                    selectUserIsSetPayPassword();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

    }

    /**
     * Creates the dialog with the load_dialog style and the anim_load layout on the first call,
     * disables dismissal by touching outside it, and on later calls only shows the existing
     * instance.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        // The back key finishes the activity with no exit animation and reports the event as not
        // handled; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
