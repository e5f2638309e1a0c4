/*
 * Runs a phone-number login that uses an SMS code. The user asks for a code, which starts a
 * 60-second countdown and posts the phone number to URLTOServer.fastLoginVerify. A broadcast
 * receiver reads incoming SMS, pulls out a six-digit code and fills it into the code field through
 * the handler. Two text watchers enable the login button only when both fields are non-empty. A
 * click then posts phone and code to URLTOServer.Msglogin and, on success, saves the returned
 * profile to SharedPreferences "data" and opens MainActivity. The SMS receiver is registered in
 * initViews and must be unregistered in onDestroy, like the countdown.
 */
package com.evterel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.set.activity.WebViewActivity;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLogin extends BaseActivity {

    private Handler handler;
    private RelativeLayout login_button;
    private RelativeLayout get_validate_num;
    private EditText userPhone;
    private EditText validate_number;    //输入的验证码
    private TextView text_getvalidate;
    private ImageView check_icon;
    private TextView html_click;
    private LinearLayout validate_photo;
    private TextView photo_error;
    private LinearLayout validate_regist_validate;
    /**
     * Set only when a code is requested, to the phone number sent. The code-field focus check
     * treats null as "no code requested yet".
     */
    private String phoneGetValidateNum;//请求获取验证码时输入的手机号
    /**
     * Filled only by the SMS receiver. It stays null until an SMS with a six-digit code arrives,
     * and the code-field focus check compares typed input against it.
     */
    private String reciveCode;
    private TextView error_validate;        //短信验证码错误提示
    /**
     * True only while both the phone and code fields are non-empty. Each field's text watcher
     * keeps it up to date, and the login click does nothing while it is false.
     */
    private boolean isLogin = false;
    /**
     * Whether the agreement checkbox is ticked. It starts true, so login is allowed until the user
     * unticks it.
     */
    private boolean isCheck = true;
    /**
     * Matches exactly six digits with no digit directly before or after. For example, "code
     * 123456." yields "123456", while "1234567" yields no match.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private TimeCount time;
    /**
     * Created lazily by initProgressDialog and reused. Every msgLogin callback path dismisses it,
     * so it must exist before msgLogin is called.
     */
    private Dialog loadbar = null;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_fast_login);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastLogin.this.finish();
            }
        });

        userPhone = (EditText) findViewById(R.id.phone_number);
        validate_number = (EditText) findViewById(R.id.tx_validate_num);
        login_button = (RelativeLayout) findViewById(R.id.login_button);
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
        photo_error = (TextView) findViewById(R.id.photo_error);
        error_validate = (TextView) findViewById(R.id.error_validate);
        check_icon = (ImageView) findViewById(R.id.check_icon);
        html_click = (TextView) findViewById(R.id.html_click);
        validate_photo = (LinearLayout) findViewById(R.id.validate_photo);
        validate_regist_validate = (LinearLayout) findViewById(R.id.validate_regist_validate);

        // Flips isCheck and swaps the icon to match. The state lives only in this field, not in
        // the view.
        check_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheck) {
                    check_icon.setImageResource(R.mipmap.check_transparent_icon);
                    isCheck = false;
                } else {
                    check_icon.setImageResource(R.mipmap.check_icon);
                    isCheck = true;
                }
            }
        });

        // Opens the agreement page in WebViewActivity, passing a title and the page address as
        // extras.
        html_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FastLogin.this, WebViewActivity.class);
                intent.putExtra("indexName", "注册协议");
                intent.putExtra("html_url", "http://server001.example/rp.html");
                startActivity(intent);
            }
        });

        /*
        获取验证码 runtime permission
         */
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // READ_SMS is required before a code is requested, because auto-fill depends on
                // the SMS receiver. Without it already granted, the code is requested only after
                // the user grants it at runtime.
                if (PermissionsUtil.hasPermission(FastLogin.this, new String[]{
                        Manifest.permission.READ_SMS
                })) {
                    //执行需要权限的方法
                    getValidateNum();
                } else {
                    PermissionsUtil.requestPermission(FastLogin.this
                            , new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {
                                    //执行需要权限的方法
                                    getValidateNum();
                                }

                                // Denial closes this screen entirely instead of letting the user
                                // type the code by hand.
                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {
                                    //用户拒绝该权限
                                    finish();
                                    Toast.makeText(FastLogin.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
                                }
                            }, new String[]{Manifest.permission.READ_SMS});
                }
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions must hold: isLogin (both fields filled) and isCheck (agreement
                // ticked). The progress dialog is shown before msgLogin so that its callbacks have
                // a loadbar to dismiss.
                if (isLogin) {
                    if (isCheck) {
                        initProgressDialog();
                        msgLogin();
                    } else {
                        Toast.makeText(FastLogin.this, "请先阅读登录注册协议", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        /*
        对输入手机号的监听
         */
        userPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The phone length here is the raw, untrimmed text, while the code is trimmed. The
                // code watcher does the reverse, so whichever field changed last decides isLogin.
                int length = editable.length();
                String validateNumber = validate_number.getText().toString().trim();
                int pLength = validateNumber.length();
                if (length > 0 && pLength > 0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isLogin = true;
                } else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isLogin = false;
                }
            }
        });

        userPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            /*
            对输入的手机号码正确性做判断
             */
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs only when the phone field loses focus. Fewer than 11 characters gives the
                // length message; otherwise a number rejected by IsPhoneNumUtils.isMobileNO gives
                // the format message. Neither path hides a message shown earlier.
                if (!hasFocus) {
                    String userPhoneNum = userPhone.getText().toString().trim();
                    if (userPhoneNum.length() < 11) {
                        photo_error.setText("你输入的手机号码不足11位");
                        photo_error.setVisibility(View.VISIBLE);
                        validate_photo.setVisibility(View.GONE);
                    } else if (!IsPhoneNumUtils.isMobileNO(userPhoneNum)) {
                        photo_error.setText("你输入的手机号码不正确");
                        photo_error.setVisibility(View.VISIBLE);
                        validate_photo.setVisibility(View.GONE);
                    }
                }
            }
        });

        validate_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone watcher: here the code length is untrimmed and the phone is
                // trimmed. Both must be greater than zero to set isLogin.
                int length = editable.length();
                String userPhoneNum = userPhone.getText().toString().trim();
                int uLength = userPhoneNum.length();
                if (uLength > 0 && length > 0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isLogin = true;
                } else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isLogin = false;
                }

            }
        });

        validate_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                /*
                失去焦点时校验输入的短信验证码
                 */

                if (!hasFocus) {
                    String validateNum = validate_number.getText().toString().trim();
                    int pLength = validateNum.length();
                    // The checks run in order: empty input, then no code requested
                    // (phoneGetValidateNum null), then mismatch against reciveCode. Because
                    // reciveCode is set only from an SMS, a typed code is reported as mismatched
                    // if no SMS code has arrived.
                    if (pLength == 0) {
                        error_validate.setText("请输入验证码");
                        error_validate.setVisibility(View.VISIBLE);
                        validate_regist_validate.setVisibility(View.GONE);
                    } else if (phoneGetValidateNum == null) {
                        error_validate.setText("请获取正确的验证码");
                        error_validate.setVisibility(View.VISIBLE);
                        validate_regist_validate.setVisibility(View.GONE);
                    } else if (!validateNum.equals(reciveCode)) {
                        error_validate.setText("您输入的验证码错误，请重新输入");
                        error_validate.setVisibility(View.VISIBLE);
                        validate_regist_validate.setVisibility(View.GONE);
                    } else if (validateNum.equals(reciveCode)) {
                        error_validate.setText("验证码正确");
                        error_validate.setVisibility(View.GONE);
                        validate_regist_validate.setVisibility(View.VISIBLE);

                    } else {
                        error_validate.setText("验证码正确");
                        error_validate.setVisibility(View.GONE);
                        validate_regist_validate.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Applies strContent to the code field when the SMS receiver posts a message. The
        // message's "what" value is ignored; setting the text also fires the code field's watcher,
        // which updates isLogin.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                /*
                自动填充验证码
                 */
                validate_number.setText(strContent);
            }
        };

        /*
        页面信息获取 短信拦截
         */
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver first among the ordered receivers for the SMS
        // broadcast.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each entry in the "pdus" extra is one raw PDU. Each is parsed and scanned on its
                // own, so if several contain a code, the last one wins.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj: objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    // 短信的发送号码
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);
                    // 发送号码不为空时从短信内容中提取验证码
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            // Both fields get the same code: strContent is what the handler writes
                            // into the field, and reciveCode is what the focus check compares
                            // against.
                            strContent = code;
                            reciveCode = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }

            }
        };
        // Registered for the life of the activity and paired with unregisterReceiver in onDestroy.
        registerReceiver(smsReceiver, smsFilter);


    }

    /**
     * Sends the trimmed phone and code and branches on the "state" string in the JSON reply. Each
     * branch dismisses loadbar, which matters because the dialog is not cancelable and would
     * otherwise block the screen. A null response is reported as a network error.
     */
    private void msgLogin() {
        String phoneNum = userPhone.getText().toString().trim();
        String vaCode = validate_number.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.Msglogin)
                .addParams("phone", phoneNum)
                .addParams("code", vaCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(FastLogin.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject obj;
                            try {
                                // A body that is not JSON, or lacks "state", throws JSONException
                                // and ends in the catch below with a server-error toast.
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")) {
                                    //登录成功
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String userId = obj_user.getString("currentuserid");
                                    String nickname = obj_user.getString("nickName");
                                    String gender = obj_user.getString("gender");
                                    String realname = obj_user.getString("realname");
                                    String portrait = obj_user.getString("portrait");
                                    String city = obj_user.getString("city");
                                    String pwd = obj_user.getString("pwd");

                                    //登录成功，保存登录状态
                                    SharedPreferences.Editor sharedata = FastLogin.this.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                                    sharedata.putString("login_state", "true");
                                    sharedata.putString("userId", userId);
                                    sharedata.putString("userPhone", userPhone.getText().toString().trim());
                                    sharedata.putString("password", pwd);
                                    sharedata.putString("nickname", nickname);
                                    sharedata.putString("gender", gender);
                                    sharedata.putString("realname", realname);
                                    sharedata.putString("portrait", portrait);
                                    sharedata.putString("city", city);
                                    // commit writes synchronously, so the saved state is on disk
                                    // before other activities are torn down and MainActivity
                                    // starts.
                                    sharedata.commit();
                                    TyjApplication.destoryActivityList();//销毁所有页面
                                    //跳转到首页面
                                    Intent intent = new Intent(FastLogin.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(FastLogin.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                } else if (state.equals("errorCode")) {
                                    loadbar.dismiss();
                                    Toast.makeText(FastLogin.this, "错误的验证码", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("noUser")) {
                                    loadbar.dismiss();
                                    photo_error.setText("您输入的手机号码未注册，请重新输入");
                                    photo_error.setVisibility(View.VISIBLE);
                                    validate_photo.setVisibility(View.GONE);
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(FastLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(FastLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A malformed reply falls back to the same server-error toast that
                                // unknown states get.
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(FastLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(FastLogin.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Builds the non-cancelable loading dialog on first use and only re-shows it after that.
     * Repeated logins therefore reuse one Dialog instance.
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
    protected void loadData() {

    }

    /**
     * smsFilter and smsReceiver are set up in initViews. strContent carries the latest extracted
     * code from the receiver to the handler.
     */
    private IntentFilter smsFilter;
    private BroadcastReceiver smsReceiver;
    private String strContent;

    /**
     * The pattern is compiled on each call. Null or empty text, or text with no isolated six-digit
     * run, returns null, and callers check for that with TextUtils.isEmpty.
     */
    private String patternCode(String patternContent) {
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find())
                return matcher.group();
        }
        return null;
    }

    /**
     * 获取设置短信验证码
     */
    private void getValidateNum() {
        // Only a number accepted by IsPhoneNumUtils.isMobileNO starts the countdown and the
        // request; otherwise the phone format error is shown and nothing is sent.
        String phone = userPhone.getText().toString().trim();
        if (IsPhoneNumUtils.isMobileNO(phone)) {
            // Lasts 60 seconds and ticks every second. Its onTick disables the button, so another
            // request cannot start until onFinish re-enables it.
            time = new TimeCount(60000, 1000);
            time.start();
            getValidateNumThread();
        } else {
            photo_error.setText("你输入的手机号码不正确");
            photo_error.setVisibility(View.VISIBLE);
            validate_photo.setVisibility(View.GONE);
        }


    }


    private void getValidateNumThread() {
        // The number is recorded before the request is sent, so the code-field focus check counts
        // a code as requested even if the request later fails.
        phoneGetValidateNum = userPhone.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.fastLoginVerify)
                .addParams("phone", phoneGetValidateNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(FastLogin.this, R.string.net_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                // Only the listed states produce feedback. Any other state, or a
                                // null response, shows nothing, and the countdown keeps running
                                // either way.
                                if (state.equals("success")) {
                                    Toast.makeText(FastLogin.this, "发送成功", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("fail")) {
                                    Toast.makeText(FastLogin.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("noUser")) {
                                    photo_error.setText("您输入的手机号码未注册");
                                    photo_error.setVisibility(View.VISIBLE);
                                    validate_photo.setVisibility(View.GONE);
                                } else if (state.equals("error")) {
                                    Toast.makeText(FastLogin.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that cannot be parsed is shown as the internet-error
                                // message.
                                e.printStackTrace();
                                Toast.makeText(FastLogin.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed. The null check covers screens where no code was ever requested.
        if (time != null) {
            time.cancel();
        }
        // Matches the registerReceiver call in initViews; the receiver is registered once per
        // activity instance.
        unregisterReceiver(smsReceiver);
    }

    /**
     * An inner class, so its callbacks can reach the activity's button and label directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label, background and clickability that onTick changed, so another code
            // can be requested.
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Re-applied on every tick, which keeps the button disabled for the whole countdown.
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            // Integer division truncates, so 59400 ms left shows as "59s".
            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
