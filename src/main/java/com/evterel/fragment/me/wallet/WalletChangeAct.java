/*
 * Verifies the user's current payment password before a change. When the PayPwdEditText reports a
 * finished entry, the entry is stored in paypassword and checkPwdOrIdent posts it with checkType
 * "oldPwd". A "success" state opens ChangePasswordAct with the entry as "oldpassword" and closes
 * this screen; "errorPwd" clears the input. If the server answers "noLogin", reLogin posts the
 * saved phone and password and, on success, runs checkPwdOrIdent again with the same stored entry.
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

public class WalletChangeAct extends Activity {

    private TextView tv_title;
    private ImageView iv_back;
    private SharedPreferences sharedata;
    private String userPhone;
    private String password;
    /**
     * Holds the last finished entry as a field, so the retry after re-login sends the same value
     * without the user typing it again.
     */
    private String paypassword;
    private static final String TAG = "WalletChangeAct";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_wallet_change);
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Saved login credentials from the "data" preferences, null if never stored; they are used
        // only by reLogin.
        userPhone = sharedata.getString("userPhone",null);
        password = sharedata.getString("password",null);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改支付密码");
        iv_back = (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payPwdEditText = (PayPwdEditText) findViewById(R.id.ppe_pwd);
        //完成监听,自定义样式
        payPwdEditText.initStyle(R.drawable.edit_num_bg,6,0.33f,R.color.color999999,R.color.color999999,40);
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // The entry is stored before the request, because checkPwdOrIdent reads the field
                // and not a parameter.
                paypassword = str;
                checkPwdOrIdent();
            }
        });
    }

    private PayPwdEditText payPwdEditText;
    //验证支付密码
    private void checkPwdOrIdent(){
        OkHttpUtils.post().url(URLTOServer.checkPwdOrIdent)
                .addParams("checkType","oldPwd")
                .addParams("oldPwd",paypassword)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WalletChangeAct.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                if(response!=null){
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        if(state.equals("noLogin")){
                            sessionFlag = 1;
                            // The flag is set before reLogin runs, so its success branch knows to
                            // repeat this verification.
                            reLogin();
                        }else if(state.equals("success")){
                            Intent intent = new Intent();
                            intent.setClass(WalletChangeAct.this,ChangePasswordAct.class);
                            intent.putExtra("oldpassword",paypassword);
                            startActivity(intent);
                            // Finishing means returning from ChangePasswordAct skips this
                            // verification screen.
                            finish();
                        }else if(state.equals("errorPwd")){
                            Toast.makeText(WalletChangeAct.this,"原密码错误，请重新输入",Toast.LENGTH_SHORT).show();
                            // A wrong password clears the input so the next full entry triggers a
                            // new check.
                            payPwdEditText.clearText();
                        }else if(state.equals("noIdent")){
                            Toast.makeText(WalletChangeAct.this,"未实名认证",Toast.LENGTH_SHORT).show();

                        }else if(state.equals("illegal")){
                            Toast.makeText(WalletChangeAct.this,"参数非法",Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable response is shown as a network error and clears the input
                        // for a fresh attempt.
                        Toast.makeText(WalletChangeAct.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        payPwdEditText.clearText();
                    }

                }
            }
        });
    }

    /**
     * Set to 1 when checkPwdOrIdent gets "noLogin"; reLogin repeats the check only when it is 1,
     * so 0 means no retry is pending.
     */
    private int sessionFlag = 0;
    //session超时,执行重新登录
    protected void reLogin(){
        // A network failure shows a toast and clears the input so the user types again. A
        // non-success state or a bad response body is dropped without a message.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WalletChangeAct.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                payPwdEditText.clearText();
            }
            @Override
            public void onResponse(String response) {
                if(response!=null){
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        Log.d(TAG, "onResponse: 重新登陆"+response);
                        String state = jsonObject.getString("state");
                        if(state.equals("success")){
                            if(sessionFlag == 1){
                                checkPwdOrIdent();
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
