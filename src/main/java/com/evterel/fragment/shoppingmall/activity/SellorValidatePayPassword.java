/*
 * Verifies a seller's SMS code before opening SellorSelectValidateType. Tapping the get-code row
 * starts a 60-second TimeCount that locks the row and posts a send-code request. Incoming SMS are
 * scanned for a standalone six-digit run, which the handler writes into the code field. The
 * field's watcher enables the next button only at exactly six characters, and nextStep then shows
 * a progress dialog and posts the code for checking. When either request returns state "noLogin",
 * the activity logs in again with the phone and password stored in SharedPreferences "data" and
 * repeats the request; the SMS receiver is registered in initViews and unregistered in onDestroy.
 */
package com.evterel.fragment.shoppingmall.activity;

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
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 验证用户密码
 */
public class SellorValidatePayPassword extends BaseActivity {
    /**
     * The "next" button; its background is switched by the code field's watcher and its clicks go
     * to nextStep, which does nothing until isSure is true.
     */
    private RelativeLayout finish_button;
    private EditText tx_validate_num;
    private TextView text_getvalidate;
    /**
     * A new TimeCount is created on every get-code tap, so this stays null until the first tap;
     * onDestroy checks for that before cancelling.
     */
    private TimeCount time;
    private RelativeLayout get_validate_num;
    /**
     * True only while the code field holds exactly INPUT_VALIDATE_LENGTH characters; this is the
     * only gate nextStep checks before sending.
     */
    private boolean isSure = false;
    /**
     * Set by the SMS receiver and read later by the handler, so when several message parts carry a
     * code, the last one found is what lands in the field.
     */
    private String strContent;
    //    输入的验证码只能是6位
    private static final int INPUT_VALIDATE_LENGTH = 6;

    private IntentFilter smsFilter;
    private BroadcastReceiver smsReceiver;
    /**
     * Built in initViews; its only job is to copy strContent into the code field, and the message
     * code it receives is ignored.
     */
    private Handler handler;
    /**
     * The stored phone and password are read by both re-login requests; userPhone is also shown at
     * the top of the screen.
     */
    private String userPhone;
    private String password;
    /**
     * Taken from the launching intent and forwarded unchanged to SellorSelectValidateType on
     * success.
     */
    private String shop;
    /**
     * Created lazily by initProgressDialog and reused afterwards; the validateUser and reLogin
     * callbacks dismiss it, so it must exist before those requests start.
     */
    private Dialog loadbar = null;
    @Override
    protected void initVariables() {
        // Either value is null when the key is missing; initViews shows userPhone, so this must
        // run before it.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_update_paypassword);
        shop = getIntent().getStringExtra("shop");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView user_account_number = (TextView) findViewById(R.id.user_account_number);
        // A null phone shows as empty text, because TextView treats a null CharSequence as empty.
        user_account_number.setText(userPhone);
//        获取验证码按钮
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
//        点击下一步
        finish_button = (RelativeLayout) findViewById(R.id.finish_button);
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        tx_validate_num = (EditText) findViewById(R.id.tx_validate_num);
        tx_validate_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, not whether the characters are digits; typing the
                // sixth character sets isSure to true, and deleting one sets it back to false and
                // restores the idle background.
                if (s.length() == INPUT_VALIDATE_LENGTH) { //监听多位验证码
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidateNum();
            }
        });
        // Writing strContent into the field fires the TextWatcher, so an autofilled six-digit code
        // immediately enables the next button.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tx_validate_num.setText(strContent);
            }
        };
        smsFilter = new IntentFilter();
        // Listens for the system incoming-SMS broadcast, which is delivered only when the app
        // holds the SMS-receive permission.
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //接收短信的优先级
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);

                    // 短信的内容
                    String message = sms.getMessageBody();
                    // 短信的发送号码
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);
                    // Messages with an empty sender address are skipped; any non-empty sender is
                    // scanned for a code.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            // Each message part that yields a code overwrites strContent and posts
                            // a message, so a later part replaces an earlier code.
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy; that call throws IllegalArgumentException
        // if the receiver was never registered, so the two must stay matched.
        registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // The progress dialog is created before validateUser because every callback path that ends
        // the request calls loadbar.dismiss().
        if (isSure) {
            initProgressDialog();
            validateUser();
        }
    }

    /**
     * 验证用户
     */
    private void validateUser() {
        // Re-read on every call, including the retry that reLogin triggers after a successful
        // login.
        String receiveCode = tx_validate_num.getText().toString().trim();
        OkHttpUtils
                .post()
                .url(URLTOServer.SellorcheckSend)//校验验证码url
                .addParams("receiveCode", receiveCode)//验证码
               .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(SellorValidatePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if (response != null) {
                            try {
                                //  判断服务器返回的json中的state是否等于success
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // On noLogin the dialog is left showing; reLogin either dismisses
                                // it or calls validateUser again.
                                if (state.equals("noLogin")) {

                                    reLogin();
                                } else if (state.equals("success")) {
                                    loadbar.dismiss();
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.validate_success, Toast.LENGTH_SHORT).show();
                                    // The checked code goes onward under the extra key
                                    // "recevCode", together with shop, and finish() removes this
                                    // screen from the back stack.
                                    Intent intent = new Intent(SellorValidatePayPassword.this, SellorSelectValidateType.class);
                                    intent.putExtra("recevCode", tx_validate_num.getText().toString().trim());
                                    intent.putExtra("shop",shop);
                                    startActivity(intent);
                                    finish();
                                } else if (state.equals("fail")) {
                                    loadbar.dismiss();
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.validate_fail , Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    loadbar.dismiss();
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Also reached when the reply lacks a "state" key, because
                                // getString throws for a missing key.
                                e.printStackTrace();
                                loadbar.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 验证失败token失效后，重新登陆，然后再验证
     */
    private void reLogin() {
        // Logs in with the stored phone and password; a "success" reply re-runs validateUser,
        // while any other state, a parse failure or a network error dismisses the dialog and shows
        // an error toast.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)//登陆url
                .addParams("phone", userPhone)//手机
                .addParams("password", password)//密码
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(SellorValidatePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                //  判断服务器返回的json中的state是否等于success
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // A new validateUser call re-reads the field and reuses the dialog
                                // that is still showing.
                                if (state.equals("success")) {
                                    validateUser();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadbar.dismiss();
                                Toast.makeText(SellorValidatePayPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Nothing is loaded on start; the code is requested only when the user taps the get-code row.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped here so its callbacks no longer touch this activity's views after
        // it is destroyed.
        if (time != null) {
            time.cancel();
        }
        unregisterReceiver(smsReceiver);

    }



    /**
     * 显示加载进度框
     */
    public void initProgressDialog() {

        // The first call builds a non-cancelable dialog from anim_load; later calls show the same
        // instance again, so there is only ever one.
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

    /**
     * 正则表达规则
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

    /**
     * 解析短信内容，获取验证码
     *
     * @param patternContent
     * @return
     */
    private String patternCode(String patternContent) {
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        // The pattern matches exactly six digits that have no digit directly before or after them;
        // for example "code 123456." yields 123456, while "1234567" yields nothing because that
        // run is seven digits long.
        String patternCode = patternCoder;
        Pattern p = Pattern.compile(patternCode);
        Matcher matcher = p.matcher(patternContent);
        // find() returns the first qualifying run, so "order 654321, code 123456" yields 654321;
        // an empty or null body returns null before matching, which the receiver treats as no
        // code.
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * 获取验证码
     */
    private void getValidateNum() {
        // A 60000 ms total with 1000 ms ticks locks the row for a minute.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
        time.start();
        // The request is sent straight away and does not depend on the timer, so a failed send
        // still leaves the row locked until the countdown ends.
        getValidateNumThread();
    }

    /**
     * 获取验证码
     */
    private void getValidateNumThread() {
        OkHttpUtils
                .post()
                .url(URLTOServer.SendChangeSellorPPwd)//发送验证码url
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellorValidatePayPassword.this, R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if (response != null) {
                            try {
                                //  判断服务器返回的json中的state是否等于success
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // noLogin re-logs in and then resends, success shows nothing, and
                                // both fail and error show the same find_password_fail message.
                                if (state.equals("noLogin")) {

                                    reLoginGetValidateNumThread();
                                } else if (state.equals("success")) {
                                } else if (state.equals("fail")) {
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(SellorValidatePayPassword.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * token过期之后重新登陆，然后获取验证码
     */
    private void reLoginGetValidateNumThread() {
        // Unlike reLogin, this path has no dialog to dismiss and does not restart the timer; only
        // a "success" login leads to a resend.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)//登陆url
                .addParams("phone", userPhone)//手机
                .addParams("password", password)//密码
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(SellorValidatePayPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                //  判断服务器返回的json中的state是否等于success
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // Any state other than "success" ends the flow silently.
                                if (state.equals("success")) {
                                    getValidateNumThread();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {
        /**
         * An inner, non-static class, so onTick and onFinish can reach the activity's get-code
         * views directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the get-code label and background and makes the row clickable again.
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick re-locks the row and shows the remaining whole seconds; integer division
            // truncates, so 59999 ms shows "59s".
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
        }
    }
    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with no exit animation and returns false; all other
        // keys go to the default handling.
        boolean return_value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            return_value = super.onKeyDown(keyCode, event);
        }
        return return_value;
    }
}
