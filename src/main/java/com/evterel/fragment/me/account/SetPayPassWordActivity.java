/*
 * Lets the user pick a six-character payment password by typing it twice and then posts it to the
 * server. Two text watchers keep isFinish true only while both fields have six characters, and the
 * finish button does nothing until then. checkSetUserPayPassword compares the two entries, shows
 * the loading dialog and calls setUserPayPassword. A "noLogin" reply starts reLogin with the phone
 * and password saved in the "data" preferences, and a successful relogin runs the whole check
 * again. On success, the "shop" extra and the stored buyer password flag decide which screen opens
 * next.
 */
package com.evterel.fragment.me.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.AccountMangerActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PassWordActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SetPayPassWordActivity extends BaseActivity {

    private static final String TAG = "SetPayPassWordActivity";
    private String userPhone;
    private String password;
    private RelativeLayout finish_button;
    /**
     * Gate for the finish button, written only by the two text watchers; clicks are ignored while
     * it is false.
     */
    private boolean isFinish = false;
    private static final int USER_PASSWORD_LENGTH = 6;
    private EditText first_edit;
    private EditText second_edit;
    /**
     * Created on first use by initProgressDialog and reused after that; every callback path that
     * ends the request dismisses it.
     */
    private Dialog loadbar = null;
    /**
     * Launch extra that picks the screen after success: "1", "2", or anything else, including
     * null, which takes the default route.
     */
    private String shop;
    private SharedPreferences buyerPwPrefs;
    private String buyerPw;
    /**
     * Parsed from the "buyerPW" preference; keeps its default 0 when nothing is stored.
     */
    private int buyerPwType;
    private TextView user_account_number;

    @Override
    protected void initVariables() {
        // Either value is null if it was never saved; userPhone is shown on screen and sent by
        // reLogin together with password.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);


        buyerPwPrefs = getSharedPreferences("buyerPassWord",Context.MODE_PRIVATE);
        buyerPw = buyerPwPrefs.getString("buyerPW",null);

        // With no stored value buyerPwType stays 0, so a "2" launch ends in the PassWordActivity
        // branch on success.
        if(buyerPw != null){
            buyerPwType = Integer.parseInt(buyerPw);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_pay_password);
        shop = getIntent().getStringExtra("shop");

        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_account_number = (TextView) findViewById(R.id.user_account_number);
        user_account_number.setText(userPhone);
        first_edit = (EditText) findViewById(R.id.first_edit);
        second_edit = (EditText) findViewById(R.id.second_edit);
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        // While isFinish is false a click gives no feedback at all; the mismatch toast can only
        // appear once both fields are full.
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinish){
                    checkSetUserPayPassword();
                }
            }
        });

        first_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when this field's raw length and the other field's
                // trimmed length are both 6; for example, lengths 6 and 5 keep it grey and
                // isFinish false.
                int length = s.length();
                String secondPassword = second_edit.getText().toString().trim();
                int pLength = secondPassword.length();
                if (length == USER_PASSWORD_LENGTH&&pLength == USER_PASSWORD_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isFinish = true;
                } else {

                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isFinish = false;
                }

            }
        });
        // Mirror of the first watcher, needed so the state is checked again whichever field
        // changes last.
        second_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                String firstPassword = first_edit.getText().toString().trim();
                int pLength = firstPassword.length();
                if (length == USER_PASSWORD_LENGTH&&pLength == USER_PASSWORD_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isFinish = true;
                } else {

                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isFinish = false;
                }

            }
        });
    }


    private void checkSetUserPayPassword(){

        String first = first_edit.getText().toString().trim();
        String second = second_edit.getText().toString().trim();

        // Compares the trimmed texts; on a mismatch no request is sent and the dialog never opens.
        if (first.equals(second)){
            // The dialog is shown before the request, so each later branch has to dismiss it.
            initProgressDialog();
            setUserPayPassword(first);
        }else {
            Toast.makeText(this,R.string.password_defrent,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a non-cancelable loading dialog once and afterwards only shows the same instance
     * again, so repeated calls never stack dialogs.
     */
    public void initProgressDialog() {
        if(loadbar==null){
            loadbar =new Dialog(SetPayPassWordActivity.this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        }else {
            loadbar.show();
        }
    }

    /**
     * The parameter hides the field of the same name: here it is the new payment password, while
     * the field holds the login password used by reLogin.
     */
    private void setUserPayPassword(String password){

        OkHttpUtils
                .post()
                .url(URLTOServer.setPaymentPassword )
                .addParams("paymentPassword",password )
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SetPayPassWordActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+ response);
                        if (response != null){

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If "state" is missing, getString throws; the catch below only
                                // closes the dialog and shows no message.
                                String state = jsonObject.getString("state");

                                // The dialog stays open here; reLogin either closes it or calls
                                // the check again, which shows the same dialog once more.
                                if (state.equals("noLogin")){
                                    reLogin();
                                }else if ("success".equals(state)){
                                    loadbar.dismiss();
                                    // Shop "1" passes the AccountMangerActivity name to
                                    // TyjApplication.destoryActivity before starting a new
                                    // instance and closing this screen.
                                    if("1".equals(shop)) {
                                        TyjApplication.destoryActivity("AccountMangerActivity");
                                        Intent intent = new Intent(SetPayPassWordActivity.this, AccountMangerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if("2".equals(shop)){
                                        // Flag 1 clears every key in the buyerPassWord
                                        // preferences, not only "buyerPW", and returns without
                                        // opening a new screen.
                                        if(buyerPwType == 1){
                                            SharedPreferences.Editor editor = buyerPwPrefs.edit();
                                            editor.clear();
                                            editor.commit();
                                            Toast.makeText(SetPayPassWordActivity.this,"设置成功，请重新认证",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }else {
                                            TyjApplication.destoryActivity("PassWordActivity");
                                            Toast.makeText(SetPayPassWordActivity.this,"设置成功成功",Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(SetPayPassWordActivity.this, PassWordActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else{
                                        TyjApplication.destoryActivity("AccountMangerActivity");
                                        Intent intent = new Intent(SetPayPassWordActivity.this, AccountMangerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else if ("error".equals(state)){
                                    Toast.makeText(SetPayPassWordActivity.this,R.string.find_password_fail,Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();

                                }else{
                                    Toast.makeText(SetPayPassWordActivity.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }else {
                            Toast.makeText(SetPayPassWordActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                            loadbar.dismiss();
                        }
                    }
                });

    }
    @Override
    protected void loadData() {

    }

    /**
     * Logs in again with the saved phone and password. On "success" it calls
     * checkSetUserPayPassword, which reads both fields again, so the text sent is whatever they
     * hold at that moment. Any other state, bad JSON or a null body closes the dialog without a
     * message.
     */
    protected void reLogin(){

        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SetPayPassWordActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {

                        if (response!= null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String state = jsonObject.getString("state");

                                if (state.equals("success")){
                                    checkSetUserPayPassword();
                                }else {
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }else {
                            loadbar.dismiss();
                        }
                    }
                });
    }
}
