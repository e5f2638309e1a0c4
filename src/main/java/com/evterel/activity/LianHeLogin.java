/*
 * Binds a phone number to a third-party account that has no user yet. Intent extras fill the
 * avatar, nickname and account fields, and initViews wires two buttons. The code button validates
 * the phone, starts a one-minute countdown that disables it, and asks thirdSendVerify for an SMS
 * code. The login button validates phone and code, shows the loading dialog and posts everything
 * to writeThirdInfo. A success reply is copied into the "data" preferences, the screen registered
 * as "LoginActivity" is closed and MainActivity is started.
 */
package com.evterel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录的新用户绑定手机号
 * extras: headImg 头像本地路径, type 第三方类型("1" 微信), openid, nickname
 */
public class LianHeLogin extends BaseActivity {
    /**
     * Set once in initVariables from Intent extras; headImg is the only one checked for null
     * before it is used.
     */
    private String headImg, type, openid, nickname;
    private EditText userPhone, validate_number;
    private TextView photo_error, text_getvalidate;
    private RelativeLayout get_validate_num, login_button;
    /**
     * Replaced by a new timer on each accepted code request and cancelled in onDestroy, so ticks
     * stop reaching views once the screen closes.
     */
    private TimeCount time;
    /**
     * Built lazily by initProgressDialog and reused; both callbacks in bindPhone dismiss it.
     */
    private Dialog loadbar = null;

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        headImg = intent.getStringExtra("headImg");
        type = intent.getStringExtra("type");
        openid = intent.getStringExtra("openid");
        nickname = intent.getStringExtra("nickname");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_lianhe_login);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        // With no avatar path, decodeFile is skipped and the layout's own image stays.
        if (headImg != null) {
            iv_head.setImageBitmap(BitmapFactory.decodeFile(headImg));
        }
        ((TextView) findViewById(R.id.tv_nickname)).setText(nickname);
        userPhone = (EditText) findViewById(R.id.phone_number);
        validate_number = (EditText) findViewById(R.id.tx_validate_num);
        photo_error = (TextView) findViewById(R.id.photo_error);
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        login_button = (RelativeLayout) findViewById(R.id.login_button);

        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid number starts neither the countdown nor the SMS request.
                if (checkPhone()) {
                    // 60000 ms with 1000 ms ticks, so the button stays disabled for one minute.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    getValidateNumThread();
                }
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkPhone()) {
                    return;
                }
                // Only emptiness is checked here; a wrong code comes back from the server as state
                // "errorCode".
                if (validate_number.getText().toString().trim().length() == 0) {
                    Toast.makeText(LianHeLogin.this, R.string.regist_correct_validatenum, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog must exist before bindPhone runs, because both of its callbacks call
                // loadbar.dismiss().
                initProgressDialog();
                bindPhone();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Shows the error text for a bad number and hides it for a good one, so a corrected number
     * clears an earlier error.
     */
    private boolean checkPhone() {
        if (IsPhoneNumUtils.isMobileNO(userPhone.getText().toString().trim())) {
            photo_error.setVisibility(View.GONE);
            return true;
        }
        photo_error.setText("你输入的手机号码不正确");
        photo_error.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The countdown is already running when this is sent, so a failed send still keeps the button
     * disabled until the minute ends.
     */
    private void getValidateNumThread() {
        OkHttpUtils.post().url(URLTOServer.thirdSendVerify)
                .addParams("phone", userPhone.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(LianHeLogin.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only state "success" counts as sent; any other state is reported as
                            // a server error, and unparseable text as a network error.
                            String state = new JSONObject(response).getString("state");
                            if (state.equals("success")) {
                                Toast.makeText(LianHeLogin.this, R.string.send_validate_num_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LianHeLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LianHeLogin.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 绑定手机号并完善第三方账号信息，成功后即登录
     */
    private void bindPhone() {
        // Captured once so the value stored on success is the number that was sent, even if the
        // field changed meanwhile.
        final String phone = userPhone.getText().toString().trim();
        PostFormBuilder builder = OkHttpUtils.post().url(URLTOServer.writeThirdInfo)
                .addParams("phone", phone)
                .addParams("code", validate_number.getText().toString().trim())
                .addParams("openId", openid)
                .addParams("type", type)
                .addParams("nickName", nickname);
        // The avatar is uploaded only when the path is set and the file still exists; otherwise
        // the form has no headImg part.
        if (headImg != null && new File(headImg).exists()) {
            File file = new File(headImg);
            builder.addFile("headImg", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(LianHeLogin.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Dismissed first so every branch, the JSON error included, leaves the dialog
                // closed.
                loadbar.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        // This reply names its keys currentuserid and pwd and supplies the stored
                        // password, unlike the password login whose saveUser reads userId and
                        // keeps the typed password.
                        JSONObject obj_info = obj.getJSONObject("data");
                        SharedPreferences.Editor sharedata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        sharedata.putString("login_state", "true");
                        sharedata.putString("userId", obj_info.getString("currentuserid"));
                        sharedata.putString("userPhone", phone);
                        sharedata.putString("password", obj_info.getString("pwd"));
                        sharedata.putString("nickname", obj_info.getString("nickName"));
                        sharedata.putString("gender", obj_info.getString("gender"));
                        sharedata.putString("realname", obj_info.getString("realName"));
                        sharedata.putString("portrait", obj_info.getString("portrait"));
                        sharedata.putString("city", obj_info.getString("city"));
                        // commit writes synchronously, so the login is on disk before MainActivity
                        // starts.
                        sharedata.commit();
                        // Asks TyjApplication to close the screen that LoginActivity registered
                        // under this name.
                        TyjApplication.destoryActivity("LoginActivity");
                        startActivity(new Intent(LianHeLogin.this, MainActivity.class));
                        finish();
                        Toast.makeText(LianHeLogin.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    } else if (state.equals("errorCode")) {
                        Toast.makeText(LianHeLogin.this, R.string.error_validate_num, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LianHeLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LianHeLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates the non-cancelable loading dialog on first use and only reshows it afterwards, so
     * repeated taps reuse one instance.
     */
    public void initProgressDialog() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time stays null when no code was ever requested.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * CountDownTimer delivers onTick and onFinish on the thread that created it, here the main
     * thread from a click, so both can change views directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the full minute, restores the label, the normal background and clicks.
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick reapplies the grey, unclickable state and shows whole seconds left by
            // integer division: 45500 ms shows "45s".
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
