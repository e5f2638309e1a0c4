/*
 * Lets a seller prove their identity with an identity number before choosing a new payment
 * password. When it loads it fetches the user's real name and shows it masked, so the user can
 * tell which account is being checked. Entering at least fifteen characters arms the finish
 * button; a tap shows the shared loading dialog and posts the trimmed number with checkType
 * "ident". A "success" state opens SellerUpdatePayPw with that check type, the number and the
 * forwarded recevCode, then closes this screen. Each of the two requests has its own re-login
 * helper, which renews the session from saved credentials and then retries only the request that
 * reported "noLogin".
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * 通过个人身份证号验证找回支付密码
 *
 */

public class SellerIdentifyValidate extends BaseActivity {
    /**
     * Label showing the masked real name filled in by getIndentityMess; it keeps its layout text
     * if the name is too short to mask.
     */
    private TextView user_name;
    /**
     * Identity number field; its untrimmed length arms submit and its trimmed text is sent.
     */
    private EditText identity_num;
    private RelativeLayout finish_button;
    /**
     * Minimum character count, not an exact one: 14 characters leave submit off, while 15 or more
     * arm it.
     */
    private static final int INPUT_VALIDATE_LENGTH = 15;

    /**
     * Written only by the text watcher and read by checkIsSure, so a tap sends nothing until the
     * field is long enough.
     */
    private boolean isSure = false;
    /**
     * Taken from the starting intent and only forwarded to SellerUpdatePayPw after a successful
     * check.
     */
    private String getRecevCode;
    /**
     * Saved credentials from the "data" preferences, used by both re-login helpers to renew the
     * session.
     */
    private String userPhone;
    private String password;
    /**
     * Loading dialog shared by the identity check and its re-login; it is never shown for the name
     * lookup, whose callbacks leave it alone.
     */
    private Dialog loadbar = null;
    private static final String TAG = "SellerIdentifyValidate";

    @Override
    protected void initVariables() {
        getRecevCode = getIntent().getStringExtra("recevCode");
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_validate_user_identity);
        user_name = (TextView) findViewById(R.id.user_name);
        identity_num = (EditText) findViewById(R.id.identity_num);
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsSure();
            }
        });
        identity_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trailing spaces count toward the length here but are trimmed off before sending.
                if(editable.length()>=INPUT_VALIDATE_LENGTH){
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                }else {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
    }


    /**
     * 从服务器验证密码或者身份信息是否正确
     */
    private void checkIsSure(){
        // Taps made before the number is long enough do nothing and give no feedback.
        if(isSure){
            initProgressDialog();
            validateFromSever();
        }
    }

    /**
     * 从服务器验证身份信息
     */
    private void validateFromSever( ) {
        // Final so the callback can pass the same number that passed the check on to the next
        // screen.
        final String ident = identity_num.getText().toString().trim();
        OkHttpUtils
                .post()
                .url(URLTOServer.checkSelPwdOrIdent)
                .addParams("checkType","ident")
                .addParams("ident", ident)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(SellerIdentifyValidate.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // Session expired: the dialog stays up while
                                // reLoginValidateFromSever renews the session and reruns this
                                // check.
                                if (state.equals("noLogin")) {
                                    reLoginValidateFromSever();
                                } else if(state.equals("success")){
                                    loadbar.dismiss();
                                    // The next screen receives "ident" as the check type and the
                                    // verified number, along with the forwarded recevCode.
                                    Intent intent = new Intent(SellerIdentifyValidate.this,SellerUpdatePayPw.class);
                                    intent.putExtra("recevCode",getRecevCode);
                                    intent.putExtra("checkType","ident");
                                    intent.putExtra("ident",ident);
                                    startActivity(intent);
                                    finish();
                                }else if (state.equals("error")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerIdentifyValidate.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("noIdent")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerIdentifyValidate.this,R.string.noIdent,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("errIdent")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerIdentifyValidate.this,R.string.errIdent,Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    loadbar.dismiss();
                                    Toast.makeText(SellerIdentifyValidate.this,R.string.param_error,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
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
    private void reLoginValidateFromSever() {
        // Used only by the identity check; a "success" reply reruns validateFromSever, while any
        // other state closes the dialog with a server error toast.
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
                        Toast.makeText(SellerIdentifyValidate.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    validateFromSever();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(SellerIdentifyValidate.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 显示加载动画
     */
    public void initProgressDialog() {
        // Lazily builds one non-cancelable dialog from the anim_load layout and reuses it for
        // later submits.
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
    protected void loadData() {
        // Loads the name shown above the field.
        getIndentityMess();
    }

    /**
     * 设置用户名字
     *
     */
    private void getIndentityMess() {
        // Posts with no parameters, so the server has to identify the user from the current
        // session; a "noLogin" reply goes through reLogin before retrying.
        OkHttpUtils
                .post()
                .url(URLTOServer.getUserMess)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellerIdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("success")) {
                                    // getString throws if "data" or "realname" is missing, which
                                    // lands in the JSONException handler and leaves the label
                                    // unchanged.
                                    String realname = obj.getJSONObject("data").getString("realname");
                                    // A name of one character is left unmasked and not shown at
                                    // all.
                                    if(realname!=null && realname.length()>1){
                                        // Replaces the first character with a star: "ABC" becomes
                                        // "*BC".
                                        String sub = realname.substring(1,realname.length());
                                        user_name.setText("*"+sub);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * 当session失效的时候，用之前的账号密码从服务器重新获取session
     */
    protected void reLogin() {
        // Renews the session for the name lookup only; on "success" it repeats getIndentityMess,
        // and on any other state or a network error it silently stops.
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
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    getIndentityMess();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


}
