/*
 * Collects an identity number from the user, checks it with the server, and on success opens
 * UpdatePayPassword to set a payment password. Typing enables the finish button once the input is
 * long enough, and tapping it shows a blocking dialog while the number is posted. When loading,
 * the screen also fetches the user's details and shows the real name with its first character
 * masked. If either request gets "noLogin", it logs in again with the phone and password read from
 * the "data" preferences, then repeats the original request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class IdentifyValidate extends BaseActivity {
    private static final String TAG = "IdentifyValidate";
    private RelativeLayout finish_button;
    private String shop;
    private EditText identity_num;
    /**
     * Set only by the text watcher: true while the input has at least INPUT_VALIDATE_LENGTH
     * characters. checkIsSure reads it to decide whether to submit.
     */
    private boolean isSure = false;
    /**
     * Created on first use by initProgressDialog and reused afterwards; the validation callbacks
     * dismiss it.
     */
    private Dialog loadbar = null;
    private String password;
    private String userPhone;
    private String recevCode;
    private static final int INPUT_VALIDATE_LENGTH=15;

    @Override
    protected void initVariables() {
        // recevCode and shop are not used here; on success they are forwarded unchanged to
        // UpdatePayPassword.
        recevCode = getIntent().getStringExtra("recevCode");
        SharedPreferences sharedata=getSharedPreferences("data",Context.MODE_PRIVATE);
        // Both default to null if never saved; they become the phone and password parameters of
        // the re-login requests.
        userPhone=sharedata.getString("userPhone",null);
        password=sharedata.getString("password",null);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_validate_user_identity);
        shop = getIntent().getStringExtra("shop");
        user_name = (TextView) findViewById(R.id.user_name);
        identity_num = (EditText) findViewById(R.id.identity_num);
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIsSure();
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        identity_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, spaces included, before any trimming. For example, 18
                // characters gives 18 >= 15, so the button turns pressed and submission is
                // allowed; deleting down to 14 reverts both.
                if (s.length() >= INPUT_VALIDATE_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    finish_button.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
    }

    /**
     * 提交身份信息验证
     */
    private void checkIsSure() {
        // With too little input the tap does nothing and gives no message.
        if (isSure) {
            // The dialog must be showing before the request starts, because every branch that ends
            // the flow dismisses it.
            initProgressDialog();
            validateFromSever();
        }
    }

    /**
     * 向服务器发送验证信息
     */
    private void validateFromSever() {
        // Trimmed, unlike the length check above. It is final so the callback can forward the same
        // value as the "ident" extra.
        final String ident = identity_num.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.checkPwdOrIdent).addParams("checkType", "ident").addParams("ident", ident)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(IdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // The dialog is left open here, since the re-login path either retries
                        // this request or dismisses it itself.
                        if (state.equals("noLogin")){
                            reLoginValidateFromSever();
                        }else if (state.equals("success")) {//验证成功，跳转到设置支付密码页面
                            loadbar.dismiss();
                            Intent intent = new Intent(IdentifyValidate.this, UpdatePayPassword.class);
                            intent.putExtra("recevCode", recevCode);
                            intent.putExtra("shop", shop);
                            intent.putExtra("checkType", "ident");
                            intent.putExtra("ident", ident);
                            startActivity(intent);
                            // Closing this screen means Back from the password page does not
                            // return to identity entry.
                            finish();
                        } else if (state.equals("error")) {//服务器内部错误，返回
                            loadbar.dismiss();
                            Toast.makeText(IdentifyValidate.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("noIdent")) {//身份信息为空
                            loadbar.dismiss();
                            Toast.makeText(IdentifyValidate.this, R.string.noIdent, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("errIdent")) {//身份信息验证失败
                            loadbar.dismiss();
                            Toast.makeText(IdentifyValidate.this, R.string.errIdent, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {//参数错误
                            loadbar.dismiss();
                            Toast.makeText(IdentifyValidate.this, R.string.param_error, Toast.LENGTH_SHORT).show();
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
     * Logs in again with the stored credentials and, on "success", calls validateFromSever again
     * with the current input. Each "noLogin" reply therefore leads to one more re-login and retry
     * round.
     */
    private void reLoginValidateFromSever() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).
                addParams("phone",userPhone).
                addParams("password",password)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(IdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response!=null) {
                            try {
                                JSONObject s =new JSONObject(response);
                               String state=s.getString("state");
                                if (state.equals("success")){
                                    // The dialog stays open so the repeated validation can dismiss
                                    // it in its own branches.
                                    validateFromSever();
                                } else {
                                    // Any non-success login state ends the flow by dismissing the
                                    // dialog, with no message.
                                    loadbar.dismiss();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Reuses the one dialog instead of creating a new one for each tap. Because it is not
     * cancelable, Back cannot close it while a request is pending.
     */
    public void initProgressDialog() {
        if (loadbar == null) {//创建一个loadbar显示用户等待
            loadbar = new Dialog(this, R.style.load_dialog);
            // 实例化一个LayoutInflater,获取界面来自xml文件
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.anim_load, null);
            // 设置View
            loadbar.setContentView(v);
            // Only the callbacks can hide it, so the user cannot tap finish again during a
            // request.
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Assigned in initViews and filled in later by getIndentityMess when the user-details response
     * arrives.
     */
    private TextView user_name;

    @Override
    protected void loadData() {
        // Runs the user-details request, which only changes the displayed name.
        getIndentityMess();
    }

    private void getIndentityMess() {
        // Sends no parameters, so the server has to identify the user from its login session. That
        // is why a "noLogin" reply leads to a re-login.
        OkHttpUtils.post().url(URLTOServer.getUserMess).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Only a toast; no dialog is involved in this request.
                Toast.makeText(IdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")){
                            // If the re-login succeeds, reLogin calls this method again.
                            reLogin();
                        }else if (state.equals("success")) {
                            String realname = obj.getJSONObject("data").getString("realname");
                            // Masks the first character. For example, "Abc" has length 3 > 1, and
                            // substring(1, 3) is "bc", so "*bc" is shown. With null or a single
                            // character the label keeps its layout text.
                            if (realname != null && realname.length() > 1) {
                                String sub = realname.substring(1, realname.length());
                                user_name.setText("*" + sub);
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
     * Same login request as reLoginValidateFromSever, but it repeats getIndentityMess instead of
     * validation. Network errors and non-success states give no feedback, because this request
     * shows no dialog.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).
                addParams("phone",userPhone).
                addParams("password",password)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response!=null) {
                            try {
                                JSONObject s =new JSONObject(response);
                                String state=s.getString("state");
                                if (state.equals("success")){
                                    getIndentityMess();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }
}
