/*
 * Offers the two ways to recover a payment password and sends the user to the matching screen,
 * forwarding the "recevCode" extra in both cases. The old-password option opens
 * SellerBeforePayPassword right away. The identity option first asks the server whether the user
 * has passed identity verification, and opens SellerIdentifyValidate only when the reply is
 * "success". When that query reports "noLogin", reLogin renews the session with saved credentials
 * and repeats the query. Both navigation paths finish this screen, so back from the next screen
 * skips it.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回支付密码的两种方法后台
 *
 */

public class SellerSelectValidateType extends BaseActivity {
    private String identityState = "0";
    /**
     * Taken from the starting intent and passed unchanged to whichever validation screen the user
     * picks.
     */
    private String getRecevCode;
    /**
     * Saved credentials from the "data" preferences, read only by reLogin.
     */
    private String userPhone;
    private String password;

    private static final String TAG = "SellerSelectVType";

    @Override
    protected void initVariables() {
        getRecevCode = getIntent().getStringExtra("recevCode");
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_validate_type);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Option to verify with the old payment password; it needs no server round trip before
        // navigating.
        RelativeLayout before_password = (RelativeLayout) findViewById(R.id.before_password);
        before_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SellerSelectValidateType.this, SellerBeforePayPassword.class);
                intent.putExtra("recevCode", getRecevCode);
                startActivity(intent);
                // Finishing here removes this chooser from the back stack.
                finish();
            }
        });
        // Option to verify with an identity number; navigation waits on the server's verification
        // status.
        RelativeLayout identify_num = (RelativeLayout) findViewById(R.id.identify_num);
        identify_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserIdentState();
            }
        });
    }

    @Override
    protected void loadData() {

    }


    /**
     * 获取用户是否身份认证
     * 若未认证，不提供未认证忘记密码
     */
    private void getUserIdentState() {
        // Sends no parameters, so it relies on the session; "success" means the identity step can
        // be offered, "noIdent" shows a message and stays on this screen.
        OkHttpUtils
                .post()
                .url(URLTOServer.getIdentState)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellerSelectValidateType.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // reLogin calls this method again after renewing the session, so a
                                // second reply can still navigate.
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("success")) {
                                    // Only a "success" reply opens the identity screen, which then
                                    // loads the user's masked name and asks for the number.
                                    Intent intent = new Intent();
                                    intent.setClass(SellerSelectValidateType.this, SellerIdentifyValidate.class);
                                    intent.putExtra("recevCode", getRecevCode);
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("error")) {
                                    Toast.makeText(SellerSelectValidateType.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("noIdent")) {
                                    Toast.makeText(SellerSelectValidateType.this, R.string.noIdent, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SellerSelectValidateType.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 当session失效的时候，用之前的账号密码从服务器重新获取session
     */
    protected void reLogin() {
        // Posts the saved phone and password; a "success" reply repeats getUserIdentState, any
        // other state silently stops, and a network error shows a toast.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellerSelectValidateType.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    getUserIdentState();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


}
