/*
 * Runs a two-step check before a wallet password can be reset: the server must accept both an SMS
 * code and an ID-card number before ForgetSetPwAct opens. Building the views at once requests a
 * code and starts a 60-second countdown that locks the resend button. A broadcast receiver pulls a
 * six-digit code out of incoming SMS and fills the input through a Handler. The code field's
 * watcher sends the code for checking once six characters are present, and sets codeFlag on
 * success; the ID watcher sets idFlag at eighteen characters. The confirm button checks the ID
 * only when both flags are 1, and on success forwards both values and closes this screen.
 */
package com.evterel.fragment.me.wallet;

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
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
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

public class WalletForgetPWAct extends BaseActivity {
    private TextView tv_tip;
    private TextView toast_user;//提示信息
    private TextView text_getvalidate;//获取验证码
    private RelativeLayout validate_button;//确定按钮
    private RelativeLayout get_validate_num;//获取验证码按钮
    private EditText tx_validate_num;//短信验证码输入框
    private EditText et_id;//身份证输入框
    @BindView(R.id.validate_error)
    TextView validateError;
    /**
     * The "data" preferences file, read once in initVariables for the saved phone and password.
     */
    private android.content.SharedPreferences sharedata;
    private Dialog loadbar = null;//等待圈
    private android.content.SharedPreferences editor;
    private String id = "";
    private boolean isSure = false;//验证码填够位数时为true，此时请求后台校验
    //两个个判断变量，用来判断是否能跳转到下个界面
    private int codeFlag = 0;//用来判断验证码是否填写完整
    private int idFlag = 0;//用来判断身份证是否填写完整
    private String phone;
    /**
     * The lookbehind and lookahead reject digits on either side, so only a standalone run of
     * exactly six digits matches: "code 123456." gives 123456, while a seven-digit run such as
     * 1234567 gives nothing.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    /**
     * Written by the SMS receiver and read in handleMessage; it holds the last code pulled from a
     * message.
     */
    private String strContent;
    private Handler handler;
    private BroadcastReceiver smsReceiver;
    private IntentFilter smsFilter;
    private String phoneIMEI;
    private static final String TAG = "WalletForgetPWAct";

    private static final int INPUT_VALIDATE_LENGTH = 6;
    /**
     * Always the most recently created countdown; getValidateNum replaces it on each request, and
     * onDestroy and the send callbacks cancel it.
     */
    private TimeCount time;//计时器
    private String password;

    @Override
    protected void loadData() {

    }

    @Override
    protected void initVariables() {
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // phone stays null when no user phone was saved, and initViews checks this before masking
        // it.
        phone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        TelephonyManager telephonemanage = (TelephonyManager)getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        phoneIMEI = telephonemanage.getDeviceId();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_wallet_forgetpassword);
        tv_tip=(TextView)findViewById(R.id.tv_tip);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toast_user = (TextView) findViewById(R.id.toast_user);
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
        validate_button = (RelativeLayout) findViewById(R.id.validate_button);
        validate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idFlag comes from the ID watcher, but codeFlag is set only after the server
                // accepted the SMS code, so typing six digits is not enough.
                if (codeFlag == 1 && idFlag == 1) {
                    validate();

                } else {
                    Toast.makeText(WalletForgetPWAct.this, "请填入完整信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A code is requested and the countdown started as soon as the screen is built, without
        // waiting for a tap.
        getValidateNum();
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        get_validate_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SMS permissions only decide whether the receiver can auto-fill the code;
                // every branch, including a denial, still calls getValidateNum, so the code is
                // requested either way.
                if (PermissionsUtil.hasPermission(WalletForgetPWAct.this, new String[]{
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS})) {
                    getValidateNum();
                } else {
                    PermissionsUtil.requestPermission(WalletForgetPWAct.this,
                            new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {
                                    getValidateNum();
                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {
                                    getValidateNum();
                                }
                            },new String[]{
                                    Manifest.permission.RECEIVE_SMS,
                                    Manifest.permission.READ_SMS});
                }
            }
        });
        // The mask keeps the first three characters and everything from index 7 on, so the text
        // must have at least seven characters; for 12345678901 it shows 123****8901.
        if (phone != null && !phone.equals("")) {
            String before=phone.substring(0,3);
            String end = phone.substring(7,phone.length());
            StringBuilder toast=new StringBuilder();
            toast.append(before);
            toast.append("****");
            toast.append(end);
            toast_user.setText(toast);
        }
        tx_validate_num = (EditText) findViewById(R.id.tx_validate_num);
        tx_validate_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                String validateNum = tx_validate_num.getText().toString().trim();
                // Six or more trimmed characters start a server check on every change, while fewer
                // clear isSure so a partial code is never sent; clearing the field after a failed
                // check lands here with length 0.
                if (validateNum.length() >= 6) {
                    isSure = true;
                    validateCode();
                } else {
                    isSure = false;
                }
            }
        });
        et_id=(EditText) findViewById(R.id.et_shenfenzheng);
        et_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                String idNum = et_id.getText().toString().trim();
                // Counts the untrimmed text length: eighteen or more characters switch the confirm
                // button to its pressed style and set idFlag, while fewer restore the normal style
                // and clear it.
                if (et_id.length() >= 18) {
                    validate_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    idFlag = 1;
                } else {
                    validate_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    idFlag = 0;
                }
            }
        });
        // The receiver stores the code in strContent and posts here, so the field is filled by
        // handleMessage. Setting the text fires afterTextChanged, which starts validateCode for a
        // six-digit code.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tx_validate_num.setText(strContent);
            }
        };
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority asks to receive the SMS broadcast ahead of lower-priority receivers.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each pdus entry is one raw SMS part, and every part with a non-empty sender is
                // scanned, so when several carry a code the last one ends up in strContent.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信内容
                    String message = sms.getMessageBody();
                    // 短息来源
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            // Cancelling stops further onTick calls that would otherwise keep updating the views
            // of a destroyed screen.
            time.cancel();
        }
        unregisterReceiver(smsReceiver);
    }

    public void initProgressDialog() {
        // The dialog is built once, with the anim_load layout and the back key unable to dismiss
        // it, and is reused on later calls; the callbacks below dismiss it only when it exists.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            // 设置是否可以按返回键消失
            loadbar.setCancelable(false);

            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    // 对短信内容进行匹配，其中的数字以6位验证码为例
    private String patternCode(String patternContent) {
        // Stays null for null or empty text and when no standalone six-digit run is found;
        // otherwise it is the first match, so "123456 expires in 5 min" gives 123456.
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find()) {
                patternCode = matcher.group();
            }
        }
        return patternCode;
    }

    private void getValidateNum() {
        // toast_user already holds the masked phone if one was saved, so showing it tells the user
        // where the code went.
        tv_tip.setVisibility(View.VISIBLE);
        toast_user.setVisibility(View.VISIBLE);
        // 60000 ms in 1000 ms steps locks the resend button for 60 seconds, counted down through
        // TimeCount.onTick.
        time = new TimeCount(60000, 1000);
        time.start();
        getValidateNumThread();
    }
    private void getValidateNumThread() {
        // 异步的请求参数的设置
        OkHttpUtils.post().url(URLTOServer.forgetAcctPwdSend)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(WalletForgetPWAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String info) {
                System.out.println(info);
                // A null response is ignored silently and leaves the countdown running.
                if (info != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String state = jsonObject.getString("state");
                        // On success the countdown keeps running so the button stays locked; a
                        // fail state or unreadable JSON cancels the timer and calls onFinish by
                        // hand, because CountDownTimer.cancel does not run onFinish, and this
                        // unlocks the button at once. A network error only shows a toast.
                        if (state.equals("success")) {

                        } else if (state.equals("fail")) {
                            time.cancel();
                            time.onFinish();
                            Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        time.cancel();
                        time.onFinish();
                        Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    private void validateCode() {
        // isSure guards against a call made after the text has dropped below six characters.
        if (isSure) {
            String mValidate = tx_validate_num.getText().toString().trim();
            // Kept so validate can forward the exact code that was checked on to ForgetSetPwAct.
            receiveCode = mValidate;
            // Reset before the request so confirm stays blocked until this new code is accepted;
            // an earlier success no longer counts.
            codeFlag = 0;
            // 异步的请求参数的设置
            OkHttpUtils.post().url(URLTOServer.checkSend)
                    .addParams("receiveCode", mValidate)// 向后台发送验证码
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (loadbar != null) {
                                loadbar.dismiss();
                            }
                            Toast.makeText(WalletForgetPWAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String info) {
                            if (info != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(info);
                                    String state = jsonObject.getString("state");
                                    if (state.equals("success")) {
                                        codeFlag = 1;
                                    } else if (state.equals("fail")) {
                                        Toast.makeText(WalletForgetPWAct.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                                        // Emptying the field fires afterTextChanged with length 0,
                                        // which clears isSure.
                                        tx_validate_num.setText("");
                                    } else if (state.equals("error")) {
                                        Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (loadbar != null) {
                                            loadbar.dismiss();
                                        }
                                        Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }
    /**
     * ident and receiveCode hold the values last sent to the server, so the success branch of
     * validate can pass them to the next screen.
     */
    private String ident;
    private String receiveCode;
    private void validate() {
        // The ID is sent with checkType "ident" and stored in ident so the success branch can
        // forward it.
        String mValidate = et_id.getText().toString().trim();
        ident = mValidate;
        // 异步的请求参数的设置
        OkHttpUtils.post().url(URLTOServer.checkPwdOrIdent)
                .addParams("checkType", "ident")
                .addParams("ident", mValidate)// 向后台发送身份证号
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WalletForgetPWAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String info) {
                        if (info != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                String state = jsonObject.getString("state");
                                // Only success moves on: ForgetSetPwAct receives the ID and the
                                // last checked SMS code, and this screen finishes so back does not
                                // return to it.
                                if (state.equals("success")) {
                                    Intent intent = new Intent(WalletForgetPWAct.this,ForgetSetPwAct.class);
                                    intent.putExtra("ident",ident);
                                    intent.putExtra("receiveCode",receiveCode);
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("errIdent")) {
                                    Toast.makeText(WalletForgetPWAct.this, "身份证号错误，请重新输入", Toast.LENGTH_SHORT).show();
                                    // Clearing the ID drops it below eighteen characters, so the
                                    // watcher resets idFlag and the button style.
                                    et_id.setText("");
                                } else if (state.equals("noIdent")) {
                                    // Unlike errIdent, this state leaves the entered ID in place.
                                    Toast.makeText(WalletForgetPWAct.this, "未实名认证，请先去实名认证", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(WalletForgetPWAct.this, "参数非法，请重新输入", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (loadbar != null) {
                                    loadbar.dismiss();
                                }
                                Toast.makeText(WalletForgetPWAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView field validateError against the current content view once
        // super.onCreate has returned.
        ButterKnife.bind(this);
    }

    /*
         * 定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        /**
         * Drives the lock on the resend button started by getValidateNum: onTick greys and
         * disables it every interval, and onFinish restores it.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            // Also called directly after a failed send, so the button unlocks before the 60
            // seconds run out.
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The disabled state is applied again on every tick, and integer division floors the
            // time left, so 59400 ms shows 59s.
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
