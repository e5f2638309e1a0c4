/*
 * Verifies a seller by ID number as one route into changing the pay password. On load it fetches
 * the user's profile and shows the real name with its first character replaced by an asterisk. The
 * ID field arms the finish button at fifteen or more characters. A tap shows a loading dialog that
 * cannot be cancelled and posts the entry with checkType "ident". On "success" it forwards
 * recevCode, shop, checkType and ident to SellorUpdatePayPassword and finishes. The profile
 * request and the ID request each have their own re-login method, which repeats only that request
 * after a "success" login.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
 * 验证身份证 用于修改支付密码
 *
 */
public class SellorIdentifyValidate extends BaseActivity {
    private TextView user_name; //用户姓名
    private EditText identity_num; //用户身份证号
    private RelativeLayout finish_button; //完成按钮
    /**
     * True while the ID entry has at least INPUT_VALIDATE_LENGTH characters; checkIsSure does
     * nothing while it is false.
     */
    private boolean isSure = false;
    private static final String TAG = "IdentifyValidate";
    /**
     * Built lazily by initProgressDialog and then reused. The ID request and its re-login dismiss
     * it; the profile request never shows it.
     */
    private Dialog loadbar = null;
    /**
     * Null when the starting intent carried no "recevCode"; only forwarded to the next screen.
     */
    private String getRecevCode;
    /**
     * Read from the "data" preferences in initVariables and posted, together with password, by
     * both re-login methods.
     */
    private String userPhone;
    private String password;
    /**
     * Read in initViews from the intent and passed unchanged to SellorUpdatePayPassword.
     */
    private String shop;

    //验证身份证长度是否达到15位
    private static final int INPUT_VALIDATE_LENGTH = 15;

    @Override
    protected void initVariables() {
        getRecevCode = getIntent().getStringExtra("recevCode");
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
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
        identity_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is a minimum, not an exact match: 15 and 18 characters both arm the
                // button, and 14 disarms it. Background and isSure always change together.
                if (s.length() >= INPUT_VALIDATE_LENGTH) {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
    }

    // 检测按钮是否可以点击
    private void checkIsSure() {
        if (isSure) {
            initProgressDialog();
		// The dialog is shown before the request starts, so every callback branch below can assume
		// loadbar is not null.
		validateFromSever();
        }
    }

    private void validateFromSever() {
        // Final so the success branch forwards exactly the trimmed value that was sent as "ident".
        final String ident = identity_num.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.ChangePwdcheckSend)
                .addParams("checkType", "ident")
                .addParams("ident", ident)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(SellorIdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String state = json.getString("state");
                        if (state.equals("noLogin")) {
                            // The dialog is left showing while the re-login runs. The retry calls
                            // validateFromSever directly, so it reuses the same dialog.
                            reLoginValidateFromSever();
                        } else if (state.equals("success")) {
                            loadbar.dismiss();
                            Intent intent = new Intent(SellorIdentifyValidate.this, SellorUpdatePayPassword.class);
                            intent.putExtra("recevCode", getRecevCode);
                            intent.putExtra("shop", shop);
                            intent.putExtra("checkType", "ident");
                            intent.putExtra("ident", ident);
                            startActivity(intent);
                            // Finishing after the start means going back from the update screen
                            // skips this verification step.
                            finish();
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(SellorIdentifyValidate.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("noIdent")) {
                            loadbar.dismiss();
                            Toast.makeText(SellorIdentifyValidate.this, R.string.noIdent, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("errIdent")) {
                            loadbar.dismiss();
                            Toast.makeText(SellorIdentifyValidate.this, R.string.errIdent, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            loadbar.dismiss();
                            Toast.makeText(SellorIdentifyValidate.this, R.string.param_error, Toast.LENGTH_SHORT).show();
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
     * Only a "success" state repeats the ID check. A network error dismisses the dialog and shows
     * the network toast.
     */
    private void reLoginValidateFromSever() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(SellorIdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String state = object.getString("state");
                        if (state.equals("success")) {
                            validateFromSever();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 初始化对话框Dialog
     */
    public void initProgressDialog() {
        // The first call builds a non-cancelable dialog from anim_load. Later calls only call show
        // on the existing instance.
        if (loadbar == null) {
            loadbar = new Dialog(SellorIdentifyValidate.this, R.style.load_dialog);
            View v = SellorIdentifyValidate.this.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else
            loadbar.show();
    }

    /**
     * Opening the screen triggers the profile fetch, which fills the masked name.
     */
    @Override
    protected void loadData() {
        getIndentityMess();
    }

    /**
     * 请求数据
     */
    private void getIndentityMess() {
        // Sends no parameters of its own, so it depends on the server's login session. A "noLogin"
        // reply goes through reLogin, which calls this method again.
        OkHttpUtils.post().url(URLTOServer.getUserMess)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SellorIdentifyValidate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if (state.equals("success")) {
                            String realname = obj.getJSONObject("data").getString("realname");
                            // Names of one character or fewer are left unshown. For longer ones,
                            // substring(1) drops the first character and a single asterisk
                            // replaces it: a three-character name "ABC" becomes "*BC".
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
     * Used only for the profile fetch. Errors and non-success states are ignored because no dialog
     * is open at this point, and "success" repeats getIndentityMess.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String state = object.getString("state");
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

    /**
     * Back finishes without a transition animation and returns false; any other key is handled by
     * BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOver = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            isOver = super.onKeyDown(keyCode, event);
        }
        return isOver;
    }

}
