/*
 * Phone-and-password login. initVariables reads the caller's options and the device id, and
 * initViews registers this screen with TyjApplication under "LoginActivity" and wires the inputs,
 * links and WeChat button; onCreate then lets ButterKnife fill the error views. A text watcher
 * only arms the login button, while the tap re-validates both fields, shows the loading dialog and
 * posts to LoginUrl. The reply's state decides the outcome: success saves the user and either
 * returns RESULT_OK or opens MainActivity on a chosen tab, newDevice hands over to SMS
 * verification, and the other states show field errors or toasts.
 */
package com.evterel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.tyjcustom.R;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 * extras: needCallback 登录成功后返回 RESULT_OK 给调用页; login "art"/"shop" 登录后回到艺术圈/商城
 */
public class LoginActivity extends BaseActivity {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Shortest number checkPhone accepts before asking IsPhoneNumUtils; shorter input gets its own
     * length message.
     */
    private static final int USER_PHONE_LENGTH = 11;
    /**
     * Minimum trimmed password length checked locally; the server judges everything else.
     */
    private static final int USER_PASSWORD_LENGTH = 6;

    private EditText userPhone, passWord;
    private RelativeLayout login_button;
    /**
     * True only while both trimmed fields are non-blank; the login tap does nothing while it is
     * false.
     */
    private boolean isLogin = false;
    /**
     * When true, success ends with setResult(RESULT_OK) and finish instead of clearing the tracked
     * screens and opening MainActivity.
     */
    private boolean needCallback;
    /**
     * Passed to tabAfterLogin on success: "art" and "shop" pick a tab, and anything else gives tab
     * 0.
     */
    private String login;
    /**
     * Sent with every login; it is left as an empty string when the id is unavailable, so the form
     * never holds null here.
     */
    private String phoneIMEI;
    private Dialog loadbar = null;

    /**
     * The phone and password errors each have a paired row that checkPhone and checkPassword show
     * whenever the error is hidden, and hide whenever it is shown.
     */
    @BindView(R.id.photo_error)
    TextView photoError;//手机号错误
    @BindView(R.id.validate_photo)
    LinearLayout validatePhoto;
    @BindView(R.id.pass_error)
    TextView passError;//密码错误
    @BindView(R.id.validate_pass)
    LinearLayout validatePass;
    @BindView(R.id.validate_error)
    TextView validateError;//账号或密码错误
    @BindView(R.id.validate_validata)
    LinearLayout validateValidata;

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        needCallback = intent.getBooleanExtra("needCallback", false);
        login = intent.getStringExtra("login");
        TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException without the phone-state permission; that case and a
        // null result both end as an empty id below.
        try {
            phoneIMEI = telephonemanage.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (phoneIMEI == null) {
            phoneIMEI = "";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        // Registering by name lets LianHeLogin close this screen after a third-party login.
        TyjApplication.addDestoryActivity(this, "LoginActivity");

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userPhone = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        login_button = (RelativeLayout) findViewById(R.id.login_button);

        // One watcher serves both fields and only swaps the button background and isLogin; format
        // checks wait for focus loss or the tap.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (userPhone.getText().toString().trim().length() > 0
                        && passWord.getText().toString().trim().length() > 0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isLogin = true;
                } else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isLogin = false;
                }
            }
        };
        userPhone.addTextChangedListener(watcher);
        passWord.addTextChangedListener(watcher);

        // Leaving a field validates it, so errors appear before the tap, which checks both fields
        // again anyway.
        userPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    checkPhone();
                }
            }
        });
        passWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    checkPassword();
                }
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && short-circuits: with phone "12345" and password "abc", isLogin is true,
                // checkPhone shows the too-short message and fails, and checkPassword never runs.
                if (isLogin && checkPhone() && checkPassword()) {
                    // Clears the previous account-or-password message before a new attempt.
                    validateError.setVisibility(View.GONE);
                    initProgressDialog();
                    loginThread();
                }
            }
        });

        findViewById(R.id.tv_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
            }
        });
        findViewById(R.id.tv_fast_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, FastLogin.class));
            }
        });
        findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPassword.class));
            }
        });
        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate has already called initViews, so the @BindView fields
        // are still null inside initViews but are set before the user can interact.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        // onResume also runs when the screen first appears, so a stale login flag is cleared then
        // as well.
        super.onResume();
        //从微信授权返回(含取消)后清除登录标记，以免之后的分享被当作登录处理
        StaticData.wxState = null;
    }

    /**
     * Length is checked before format: 10 digits get the too-short message, and 11 digits that
     * IsPhoneNumUtils rejects get the incorrect-number message.
     */
    private boolean checkPhone() {
        String phone = userPhone.getText().toString().trim();
        if (phone.length() < USER_PHONE_LENGTH) {
            photoError.setText("你输入的手机号码不足11位");
        } else if (!IsPhoneNumUtils.isMobileNO(phone)) {
            photoError.setText("你输入的手机号码不正确");
        } else {
            photoError.setVisibility(View.GONE);
            validatePhoto.setVisibility(View.VISIBLE);
            return true;
        }
        photoError.setVisibility(View.VISIBLE);
        validatePhoto.setVisibility(View.GONE);
        return false;
    }

    private boolean checkPassword() {
        // A trimmed length under 6 fails: "abc12" is rejected and "abc123" passes, and surrounding
        // spaces do not count.
        if (passWord.getText().toString().trim().length() < USER_PASSWORD_LENGTH) {
            passError.setText("你输入的密码不足6位");
            passError.setVisibility(View.VISIBLE);
            validatePass.setVisibility(View.GONE);
            return false;
        }
        passError.setVisibility(View.GONE);
        validatePass.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * 微信登录：回调在 WXEntryActivity 中按 wxState 处理
     */
    private void wxLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // Without the client installed, a toast is shown and wxState is left untouched, so no
        // login is pending.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the client check and just before sending, and cleared again in onResume,
        // so it marks exactly this pending request.
        StaticData.wxState = "login";
        SendAuth.Req req = new SendAuth.Req();
        // The state string comes back unchanged in the auth response.
        req.scope = "snsapi_userinfo";
        req.state = "tyj_login";
        api.sendReq(req);
    }

    private void loginThread() {
        // Read once and kept final, so the values saved or forwarded later are the ones that were
        // sent.
        final String phone = userPhone.getText().toString().trim();
        final String password = passWord.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.LoginUrl)
                .addParams("phone", phone)
                .addParams("password", password)
                .addParams("phoneIMEI", phoneIMEI)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any branch, so errors and redirects all leave the
                        // dialog closed.
                        loadbar.dismiss();
                        if (response == null) {
                            Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            String state = obj.getString("state");
                            if (state.equals("success")) {
                                // If data lacks a key, saveUser throws before its commit, nothing
                                // is written, and the catch below shows a server error.
                                saveUser(getSharedPreferences("data", MODE_PRIVATE).edit(),
                                        obj.getJSONObject("data"), phone, password);
                                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                                if (needCallback) {
                                    setResult(RESULT_OK);
                                } else {
                                    // Asks TyjApplication to close its tracked screens, then opens
                                    // MainActivity on the tab chosen from the caller's login
                                    // extra.
                                    TyjApplication.destoryActivityList();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.putExtra("tab", tabAfterLogin(login));
                                    startActivity(intent);
                                }
                                // Finishes either way; with needCallback the caller sees RESULT_OK
                                // only if it started this screen for a result.
                                finish();
                            } else if (state.equals("newDevice")) {
                                //新设备登录，短信验证
                                Intent intent = new Intent(LoginActivity.this, VerificationLoginActivity.class);
                                // This screen stays open under the verification page, which
                                // receives the same phone and password.
                                intent.putExtra("phone", phone);
                                intent.putExtra("password", password);
                                startActivity(intent);
                            } else if (state.equals("noUser")) {
                                // noUser marks the phone field, fail shows the combined message,
                                // and illegal and unknown states become toasts.
                                photoError.setText("您输入的手机号码未注册");
                                photoError.setVisibility(View.VISIBLE);
                                validatePhoto.setVisibility(View.GONE);
                            } else if (state.equals("fail")) {
                                validateError.setVisibility(View.VISIBLE);
                                validateValidata.setVisibility(View.GONE);
                            } else if (state.equals("illegal")) {
                                Toast.makeText(LoginActivity.this, R.string.regist_not_null, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 登录成功，保存登录状态和用户信息
     */
    static void saveUser(SharedPreferences.Editor sharedata, JSONObject data, String phone, String password)
            throws JSONException {
        // Writes nine keys and commits once at the end; phone and password are the caller's
        // values, and the rest come from data's userId, nickName, gender, realname, portrait and
        // city.
        sharedata.putString("login_state", "true");
        sharedata.putString("userId", data.getString("userId"));
        sharedata.putString("userPhone", phone);
        sharedata.putString("password", password);
        sharedata.putString("nickname", data.getString("nickName"));
        sharedata.putString("gender", data.getString("gender"));
        sharedata.putString("realname", data.getString("realname"));
        sharedata.putString("portrait", data.getString("portrait"));
        sharedata.putString("city", data.getString("city"));
        sharedata.commit();
    }

    /**
     * 从艺术圈/商城进入登录的，登录后回到对应的首页标签
     */
    static int tabAfterLogin(String login) {
        // Works for null because the literal is the receiver: null returns 0, "art" returns 3 and
        // "shop" returns 4.
        if ("art".equals(login)) {
            return 3;
        } else if ("shop".equals(login)) {
            return 4;
        }
        return 0;
    }

    /**
     * Same lazy dialog as in LianHeLogin: built once, not cancelable, reshown on later calls, and
     * closed only by the login callbacks.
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
}
