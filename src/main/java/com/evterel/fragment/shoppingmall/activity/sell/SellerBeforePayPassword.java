/*
 * Lets a seller prove they know the current payment password before they choose a new one. Typing
 * into the field sets the finish button's look and the isSure flag. A tap while isSure holds shows
 * the shared loading dialog and posts the trimmed entry with checkType "oldPwd". A "success" state
 * opens SellerUpdatePayPw with that check type, the entered password and the forwarded recevCode,
 * then closes this screen; error states dismiss the dialog and show a toast. A "noLogin" state
 * sends the saved phone and password through reLogin, whose success reruns the check while the
 * dialog is still showing.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
 * 通过原支付密码找回支付密码
 *
 */

public class SellerBeforePayPassword extends BaseActivity {
    /**
     * Field holding the old payment password; its length arms the submit and its trimmed text is
     * what gets sent.
     */
    private EditText before_pay_password;
    private RelativeLayout finish_button;
    /**
     * Value taken from the starting intent under "recevCode"; it is not read here, only passed on
     * to SellerUpdatePayPw on success.
     */
    private String getRecevCode;
    /**
     * Exact character count the field must hold for submit to be armed; 5 or 7 characters leave it
     * off.
     */
    private static final int INPUT_VALIDATE_LENGTH = 6;
    /**
     * Set only by the text watcher; checkIsSure ignores taps while it is false, so no request goes
     * out for input of the wrong length.
     */
    private boolean isSure = false;
    /**
     * Saved login credentials from the "data" preferences, read only by reLogin to renew the
     * session; either is null if no value was stored under its key.
     */
    private String userPhone;
    private String password;
    /**
     * Loading dialog created on the first submit and reused after that; callbacks that end a flow
     * dismiss it, so it stays up across a reLogin round trip.
     */
    private Dialog loadbar = null;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // Read up front so it can be forwarded when the check succeeds.
        getRecevCode = getIntent().getStringExtra("recevCode");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_before_paypassword);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        before_pay_password = (EditText) findViewById(R.id.before_pay_password);
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsSure();
            }
        });
        before_pay_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is measured before trimming, so "12345 " counts as six and arms the
                // button, while the request then sends only "12345".
                if(editable.length()==INPUT_VALIDATE_LENGTH){
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                }else {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * 显示加载动画
     */
    public void initProgressDialog() {
        // One dialog is reused so repeated submits do not build new ones; it is not cancelable, so
        // the user cannot dismiss it while a request is pending.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * 从服务器验证密码或者身份信息是否正确
     */
    private void checkIsSure(){
        // Taps made while the length is wrong do nothing and give no feedback.
        if(isSure){
            initProgressDialog();
            checkPwdOrIdent();
        }
    }

    private void checkPwdOrIdent( ) {
        // Final so the callback can hand the exact value that passed the check on to the next
        // screen.
        final String beforepaypassword = before_pay_password.getText().toString().trim();
        OkHttpUtils
                .post()
                .url(URLTOServer.checkSelPwdOrIdent)
                .addParams("checkType","oldPwd")
                .addParams("oldPwd",beforepaypassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(SellerBeforePayPassword.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // Session expired: reLogin renews it and calls this method again,
                                // so the dialog is deliberately left showing here.
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if(state.equals("success")){
                                    loadbar.dismiss();
                                    // The check type and the password that just passed go to the
                                    // next screen together with the forwarded recevCode.
                                    Intent intent = new Intent(SellerBeforePayPassword.this,SellerUpdatePayPw.class);
                                    intent.putExtra("recevCode",getRecevCode);
                                    intent.putExtra("checkType","oldPwd");
                                    intent.putExtra("oldPwd",beforepaypassword);
                                    startActivity(intent);
                                    finish();
                                }else if (state.equals("error")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerBeforePayPassword.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("errorPwd")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerBeforePayPassword.this,R.string.oldpaypassworderror,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerBeforePayPassword.this,R.string.param_error,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON or lacks "state" is logged and
                                // the dialog closed, with no toast.
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }


    /**
     * 当session失效的时候，用之前的账号密码从服务器重新获取session
     */
    private void reLogin() {
        // Posts the saved phone and password; a "success" reply reruns checkPwdOrIdent with the
        // field's current text, and any other state, bad JSON or a network failure dismisses the
        // dialog.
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
                        Toast.makeText(SellerBeforePayPassword.this,R.string.net_error,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    checkPwdOrIdent();
                                } else {
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }


}
