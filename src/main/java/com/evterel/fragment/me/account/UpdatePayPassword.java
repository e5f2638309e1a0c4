/*
 * Lets the user replace the payment password: the new value is typed twice and then posted with
 * verification values taken from the launching intent. initVariables reads recevCode, checkType,
 * oldPwd and ident from the intent, and it swaps in empty strings only for oldPwd and ident when
 * they are missing. The watchers keep isSure up to date, checkIsSureAndPassword checks the entries
 * and opens the loading dialog, and update sends the request. A "noLogin" reply goes to reLogin,
 * which calls update again directly when the relogin succeeds. On success, the "shop" extra
 * decides between going back to the account manager and clearing the buyer password preferences.
 */
package com.evterel.fragment.me.account;

import android.app.Dialog;
import android.content.Context;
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
import com.evterel.fragment.shoppingmall.activity.AccountMangerActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码
 */
public class UpdatePayPassword extends BaseActivity {


    private String userPhone;
    private String password;
    private EditText new_pay_password;
    private EditText sure_password;
    private RelativeLayout finish_button;
    /**
     * Required length for both fields before isSure can become true.
     */
    private static final int INPUT_VALIDATE_LENGTH = 6;
    private boolean isSure = false;
    private Dialog loadbar = null;
    /**
     * Extras sent unchanged with the update; unlike oldPwd and ident, these two may stay null.
     */
    private String recevCode;
    private String checkType;
    private SharedPreferences buyerPwPrefs;
    private String buyerPw;
    /**
     * Parsed from "buyerPW" when present, otherwise 0; no branch in this class reads it.
     */
    private int buyerPwType;
    private String shop;
    private String oldPwd;
    private String ident;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password",null);

        buyerPwPrefs = getSharedPreferences("buyerPassWord",Context.MODE_PRIVATE);
        buyerPw = buyerPwPrefs.getString("buyerPW",null);

        // Without this guard parseInt would get null; with it, a missing value just leaves the
        // field at 0.
        if(buyerPw != null){
            buyerPwType = Integer.parseInt(buyerPw);
        }
        Intent intent = getIntent();
        recevCode = intent.getStringExtra("recevCode");
        checkType = intent.getStringExtra("checkType");
        oldPwd = intent.getStringExtra("oldPwd");
        ident = intent.getStringExtra("ident");
        // Missing extras become "" so oldPwd and ident always reach addParams as non-null strings.
        if(oldPwd == null){
            oldPwd = "";
        }
        if(ident == null){
            ident = "";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_update_pwd);
        // shop is read here rather than in initVariables; null falls through to the default
        // success route.
        shop = getIntent().getStringExtra("shop");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new_pay_password = (EditText) findViewById(R.id.new_pay_password);
        sure_password = (EditText) findViewById(R.id.sure_password);
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the set screen, every click reaches checkIsSureAndPassword, and isSure is
                // checked inside it.
                checkIsSureAndPassword();
            }
        });

        new_pay_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for raw length 6 here and trimmed length 6 in the
                // confirm field; for example, 6 and 4 keeps isSure false.
                int length = s.length();
                String surePassword = sure_password.getText().toString().trim();
                int pLength = surePassword.length();
                if (length == INPUT_VALIDATE_LENGTH&&pLength ==INPUT_VALIDATE_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {

                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });

        // Mirror of the watcher above, so the state is checked again whichever field was edited
        // last.
        sure_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                String newPayPassword = new_pay_password.getText().toString().trim();
                int pLength = newPayPassword.length();
                if (length == INPUT_VALIDATE_LENGTH&&pLength ==INPUT_VALIDATE_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {

                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });

    }


    private void checkIsSureAndPassword() {

        String first = new_pay_password.getText().toString().trim();
        String second = sure_password.getText().toString().trim();

        // When isSure is false the click silently does nothing; when it is true, a mismatch gives
        // a toast and sends no request.
        if (isSure){

            if (first.equals(second)){
                initProgressDialog();
                update();
            }else {
                Toast.makeText(this,R.string.password_defrent,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void update(){
        // The new password is read again when sending; the retry from reLogin reaches this point
        // without the equality check, so the current field text is what gets sent.
        final String paypassword = new_pay_password.getText().toString().trim();
        OkHttpUtils.post()
                .url(URLTOServer.updatePayPwd)
                .addParams("newPayPwd",paypassword)
                .addParams("receiveCode",recevCode)
                .addParams("checkType",checkType)
                .addParams("oldPwd",oldPwd)
                .addParams("ident",ident)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(UpdatePayPassword.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if(response != null){

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String state = jsonObject.getString("state");
                                // The dismiss at the end of onResponse also runs after this
                                // branch, so reLogin and the retried update run with the dialog
                                // already closed.
                                if (state.equals("noLogin")){
                                    reLogin();
                                }else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    if("1".equals(shop)){
                                        TyjApplication.destoryActivity("AccountMangerActivity");
                                        Toast.makeText(UpdatePayPassword.this,"修改成功",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(UpdatePayPassword.this,AccountMangerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }else if("2".equals(shop)){
                                        Toast.makeText(UpdatePayPassword.this,"修改成功,请重新认证",Toast.LENGTH_SHORT).show();
                                        SharedPreferences.Editor editor = buyerPwPrefs.edit();
                                        editor.clear();
                                        editor.commit();
                                        finish();
                                    }else{
                                        TyjApplication.destoryActivity("AccountMangerActivity");
                                        Toast.makeText(UpdatePayPassword.this,"修改成功",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(UpdatePayPassword.this,AccountMangerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else if (state.equals("error")){
                                    loadbar.dismiss();
                                    Toast.makeText(UpdatePayPassword.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("errorPwd")){
                                    loadbar.dismiss();
                                    Toast.makeText(UpdatePayPassword.this,R.string.oldpaypassworderror,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    loadbar.dismiss();
                                    Toast.makeText(UpdatePayPassword.this,R.string.param_error,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                        // Runs after every response, including a null body, a JSON error and
                        // "noLogin", so no response path can leave the dialog open.
                        loadbar.dismiss();
                    }
                });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Logs in again with the saved phone and password and, on "success", calls update directly;
     * any other state or bad JSON shows the server error toast. None of its callbacks touch the
     * dialog.
     */
    private void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(UpdatePayPassword.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String state = jsonObject.getString("state");

                                if (state.equals("success")){
                                    update();
                                }else {
                                    Toast.makeText(UpdatePayPassword.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UpdatePayPassword.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Creates the non-cancelable dialog once and shows the same instance on every later call.
     */
    public void initProgressDialog() {
        if(loadbar==null){
            loadbar =new Dialog(UpdatePayPassword.this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        }else {
            loadbar.show();
        }
    }
}
