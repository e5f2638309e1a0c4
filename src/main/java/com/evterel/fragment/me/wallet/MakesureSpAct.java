/*
 * Confirms a newly chosen payment password and submits it. The user types it again, and the entry
 * must equal the "password" extra. The confirm button then posts the confirmed value as the only
 * parameter to setAcctPwd. onCreate loads the stored phone number and login password plus the
 * extra, and init wires the listeners. A matching entry is kept in newpassword, and the confirm
 * handler needs it before it sends anything. If the server replies noLogin, sessionFlag is raised
 * and reLogin signs in with the stored credentials, then calls setAcctPwd again.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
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
import com.evterel.fragment.me.wallet.widget.PayPwdEditText;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MakesureSpAct extends Activity {
    private TextView tv_title,tv_tip,tv_save;
    /**
     * Holds the confirmed entry. It stays null until an entry equals paypassword.
     */
    private String  newpassword ;
    private String password;
    private String userPhone;
    private SharedPreferences sharedata;
    private PayPwdEditText payPwdEditText;
    /**
     * Expected value, taken from the "password" extra. It is null if the launching Intent did not
     * set it.
     */
    private String paypassword;
    private ImageView iv_back;
    private static final String TAG="MakesureSpAct";
    private int sessionFlag = 0;//session 是否失效，0为没有，1为失效
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_wallet_change);

        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        // Both values default to null when the key is missing from the "data" preferences, and
        // only reLogin uses them.
        password = sharedata.getString("password", null);


        Intent intent = getIntent();
        paypassword=intent.getStringExtra("password");

        init();


    }

    protected void init() {
        payPwdEditText= (PayPwdEditText) findViewById(R.id.ppe_pwd);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置支付密码");
        tv_tip= (TextView) findViewById(R.id.textView18);
        tv_tip.setText("请再次填写以确认");
        tv_save= (TextView) findViewById(R.id.tv_tixian);
        tv_save.setVisibility(View.VISIBLE);
        iv_back= (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置样式
        payPwdEditText.initStyle(R.drawable.edit_num_bg, 6
                , 0.33f, R.color.color999999, R.color.color999999, 40);
        //添加完成接口监听
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // With a null paypassword no entry can match, because equals(null) is false. For
                // example, an expected "112233" rejects "112234" and clears the boxes, but stores
                // "112233".
                if(!str.equals(paypassword)){
                    Toast.makeText(MakesureSpAct.this,"两次输入不一致，请重新输入",Toast.LENGTH_SHORT).show();
                    payPwdEditText.clearText();
                }else{
                    newpassword=str;
                }
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until an entry has matched. The null and empty cases show the
                // same prompt.
                if (newpassword != null) {
                    if (!newpassword.isEmpty()) {
                        setAcctPwd();
                    } else {
                        Toast.makeText(MakesureSpAct.this,"请输入密码",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MakesureSpAct.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //提交设置支付密码请求
    private void setAcctPwd() {
        // Only acctPwd is posted, carrying the confirmed entry. No check type, old password or
        // request type is sent with it.
        OkHttpUtils.post()
                .url(URLTOServer.setAcctPwd)
                .addParams("acctPwd",newpassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MakesureSpAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse( String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null){
                            // The reply must be JSON with a string "state". A parse failure or
                            // missing key ends in the catch with a printed stack trace and no
                            // message on screen.
                            try { String state;
                                JSONObject jsonObject=new JSONObject(response);
                                state = jsonObject.getString("state");
                                // noLogin sets sessionFlag and starts reLogin, which calls
                                // setAcctPwd again once the login succeeds. A state other than the
                                // five tested here is ignored.
                                if(state.equals("noLogin")){
                                    sessionFlag = 1;
                                    reLogin();
                                }else if(state.equals("success")){
                                    Toast.makeText(MakesureSpAct.this,"设置密码成功",Toast.LENGTH_SHORT).show();
                                    // The screen closes only on success, so after fail, illegal or
                                    // error the user can confirm again.
                                    finish();
                                }else if(state.equals("fail")){
                                    Toast.makeText(MakesureSpAct.this,"设置失败，请稍后重试",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(MakesureSpAct.this,"参数错误",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(MakesureSpAct.this,"服务器繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }


    /**
     * 重新登录
     */
    protected void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MakesureSpAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d(TAG, "onResponse: 重新登陆"+response);
                                // setAcctPwd runs again only when the login succeeds and
                                // sessionFlag shows a noLogin reply came first. The repeated reply
                                // is handled the same way as the first.
                                if (jsonObject.getString("state").equals("success")) {
                                    if (sessionFlag == 1) {
                                        setAcctPwd();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


}
