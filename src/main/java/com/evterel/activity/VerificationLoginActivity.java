/*
 * Second login step that confirms a phone number with an SMS code. It takes the phone and password
 * from the launching intent, lets the user request a code, then sends the phone, the code and the
 * device ID to the server. Requesting a code starts a 60-second TimeCount that greys out the
 * request button and posts the phone to the send endpoint. A registered SMS receiver pulls a
 * six-digit code from incoming messages and fills the input through the handler. Typing enables
 * confirmation via isSure; confirming shows the loading dialog and calls validateLogin, which on
 * success stores the profile, opens MainActivity and finishes.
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

public class VerificationLoginActivity extends BaseActivity {
    private String phone;
    /**
     * Read once in initVariables and sent with every validateLogin request.
     */
    private String phoneIMEI;
    /**
     * Not sent to the server here; it is only written to preferences after a successful
     * validation.
     */
    private String password;
    private EditText tx_validate_num;
    private RelativeLayout validate_button, get_validate_num;
    private TextView text_getvalidate;
    private TimeCount time;
    private TextView toast_user;//手机验证提示
    private Handler handler;
    private BroadcastReceiver smsReceiver;
    private IntentFilter smsFilter;
    /**
     * Last code taken from an SMS. The receiver writes it and the handler reads it when filling
     * the input.
     */
    private String strContent;
    private static final String TAG = "VerificationLoginActivity";
    private static final int INPUT_VALIDATE_LENGTH = 6;

    @BindView(R.id.validate_error)
    TextView validateError;//验证码错误
    @Override
    protected void initVariables() {
        Intent intent=getIntent();
        // phone must be present, because initViews calls phone.equals without a null check.
        phone=intent.getStringExtra("phone");
        password=intent.getStringExtra("password");
        TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        phoneIMEI = telephonemanage.getDeviceId();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_verification_login);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toast_user = (TextView) findViewById(R.id.toast_user);
        text_getvalidate=(TextView)findViewById(R.id.text_getvalidate);
        validate_button = (RelativeLayout) findViewById(R.id.validate_button);
        validate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSure is true only while the input holds non-blank text, so a tap on an empty
                // field does nothing.
                if (isSure) {
                    initProgressDialog();
                    validateLogin();
                }
            }
        });
        get_validate_num=(RelativeLayout) findViewById(R.id.get_validate_num);
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If both SMS permissions are already granted, the code is requested at once;
                // otherwise the permission prompt comes first.
                if (PermissionsUtil.hasPermission(VerificationLoginActivity.this,
                        new String[]{
                                Manifest.permission.RECEIVE_SMS,
                                Manifest.permission.READ_SMS,
                         })){
                    getValidateNum();
                }else {
                    PermissionsUtil.requestPermission(VerificationLoginActivity.this, new PermissionListener() {
                        @Override public void permissionGranted(@NonNull String[] permission) {
                            getValidateNum();

                        }

                        // The code is requested even when permission is denied. Only automatic
                        // filling from incoming SMS depends on the grant.
                        @Override public void permissionDenied(@NonNull String[] permission) {
                            getValidateNum();
                        }
                    }, new String[]{
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS,
                    });
                }
            }
        });
        // Masks the middle of the number by keeping the first three characters and everything from
        // index 7, so 12345678901 becomes 123****8901. A non-empty phone shorter than 7 characters
        // makes substring throw.
        if (!phone.equals("")) {
            String before = phone.substring(0, 3);// 截取前三位
            String end = phone.substring(7, phone.length());//截取后4位
            StringBuilder toast = new StringBuilder();
            toast.append(getString(R.string.validate_toast_user_before));
            toast.append(before);
            toast.append("****");
            toast.append(end);
            toast.append(getString(R.string.validate_toast_user_end));

            toast_user.setText(toast);
        }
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
                int mLength = s.length();
                // The length is taken from the trimmed text, so whitespace-only input counts as
                // empty and keeps the button disabled.
                String validateNum = tx_validate_num.getText().toString().trim();
                int pLength = validateNum.length();

                if (pLength > 0) {
                    validate_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    validate_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
        // The handler is bound to the looper of the thread running initViews, so handleMessage
        // sets the field on that thread. The message itself carries nothing; the code comes from
        // strContent.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tx_validate_num.setText(strContent);
            }
        };
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority puts this receiver ahead of lower-priority receivers of the same
        // ordered broadcast.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each pdu is one SMS part, handled separately, so a code is found only if all six
                // digits sit within one part.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    Log.d("logo", "message received");
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     "+from);
                    // Messages with no sender address are skipped; any other sender is accepted.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            strContent = code;
                            // strContent is overwritten for each matching part before the handler
                            // reads it.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind looks views up in the activity's content view, so it fills validateError only once
        // setContentView has run.
        ButterKnife.bind(this);
    }

    /**
     * Countdown that locks the code-request button. Each tick disables it and shows the whole
     * seconds left; onFinish restores the label, background and clickability.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            // Integer division truncates, so 59400 ms remaining shows as 59s.
            text_getvalidate.setText(millisUntilFinished / 1000+"s");
        }
    }
    /**
     * 正在加载动画
     */
    private Dialog loadbar = null;
    public void initProgressDialog() {

        // One dialog is built lazily and reused, so later calls only show it again. It is not
        // cancelable, so the response paths in validateLogin dismiss it.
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
     * Matches exactly six consecutive digits with no digit directly before or after. "code
     * 123456." yields 123456, while 1234567 yields nothing.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    private String patternCode(String patternContent){
        String pCode = null;
        // Empty or null text returns null, which callers treat the same as no match.
        if (TextUtils.isEmpty(patternContent)){
            return pCode;
        }
        Pattern p = Pattern.compile(patternCoder);
        Matcher matcher = p.matcher(patternContent);
        // Only the first qualifying six-digit run is used.
        if (matcher.find()){
            pCode = matcher.group();
        }
        return pCode ;
    }
    /**
     * 获取验证码
     */
    private void getValidateNum(){
        // 60000 ms with 1000 ms ticks gives about 60 ticks; the button becomes clickable again in
        // onFinish.
        time = new TimeCount(60000, 1000);
        time.start();
        getValidateNumThread();
    }
    private void getValidateNumThread(){
        // Asks the server to send a code to phone; only the response's state field is checked.
        OkHttpUtils.post().url(URLTOServer.SendVerifyIMEI).addParams("phone", phone).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(VerificationLoginActivity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                if (response!=null){
                    try {
                        JSONObject obj=new JSONObject(response);
                        String state=obj.getString("state");
                        if(state.equals("success")){
                        }
                        else if(state.equals("fail")){
                            // cancel does not invoke onFinish, so it is called directly to
                            // re-enable the request button at once after a failure.
                            time.cancel();
                            time.onFinish();
                            Toast.makeText(VerificationLoginActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A non-JSON body or a missing state key lands here and resets the
                        // countdown the same way.
                        time.cancel();
                        time.onFinish();
                        Toast.makeText(VerificationLoginActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * 验证登录
     */
    private boolean isSure=false;
    private void  validateLogin(){
        if (isSure){
            String mValidate=tx_validate_num.getText().toString().trim();
            // Posts phone, typed code and device ID. The loading dialog shown by the click handler
            // stays up until a callback dismisses it.
            OkHttpUtils.post().url(URLTOServer.ChangePhoneIMEI).addParams("phone", phone).addParams("receiveCode", mValidate).addParams("phoneIMEI", phoneIMEI).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    VerificationLoginActivity.this.loadbar.dismiss();
                    Toast.makeText(VerificationLoginActivity.this, R.string.net_error,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    if (response!=null){
                        try {
                            JSONObject obj=new JSONObject(response);
                            String state=obj.getString("state");
                            if(state.equals("success")){
                                TyjApplication.destoryActivityList();
                                TyjApplication.destoryActivity("LoginActivity");
                                VerificationLoginActivity.this.loadbar.dismiss();
                                // Each profile field is read with getString, so a missing key
                                // throws JSONException. The catch below then reports a server
                                // error, and no preferences are written and MainActivity is not
                                // opened.
                                JSONObject obj_user=obj.getJSONObject("data");
                                String userId= obj_user.getString("userId");
                                String nickname= obj_user.getString("nickName");
                                String gender= obj_user.getString("gender");
                                String realname= obj_user.getString("realname");
                                String portrait= obj_user.getString("portrait");
                                String city= obj_user.getString("city");
                                //数据持久化
                                SharedPreferences.Editor sharedata = getSharedPreferences("data",  MODE_PRIVATE).edit();
                                sharedata.putString("userPhone", phone);
                                sharedata.putString("password", password);
                                sharedata.putString("login_state", "true");
                                sharedata.putString("userId", userId);
                                sharedata.putString("nickname", nickname);
                                sharedata.putString("gender", gender);
                                sharedata.putString("realname", realname);
                                sharedata.putString("portrait", portrait);
                                sharedata.putString("city",city);
                                // commit writes synchronously, so the saved login state is stored
                                // before MainActivity starts.
                                sharedata.commit();
                                Intent intent=new Intent(VerificationLoginActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();
                                Toast.makeText(VerificationLoginActivity.this, R.string.login_success,Toast.LENGTH_SHORT).show();

                            }
                            //失败
                            else if(state.equals("fail")){
                                VerificationLoginActivity.this.loadbar.dismiss();
                                Toast.makeText(VerificationLoginActivity.this, R.string.error_validate_num,Toast.LENGTH_SHORT).show();
                            }
                            else if(state.equals("errorCode")){
                                VerificationLoginActivity.this.loadbar.dismiss();
                                validateError.setVisibility(View.VISIBLE);
                            }
                            else if(state.equals("error")){
                                VerificationLoginActivity.this.loadbar.dismiss();
                                Toast.makeText(VerificationLoginActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
                            }
                            else{
                                VerificationLoginActivity.this.loadbar.dismiss();
                                Toast.makeText(VerificationLoginActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VerificationLoginActivity.this.loadbar.dismiss();
                            Toast.makeText(VerificationLoginActivity.this, R.string.server_error,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time stays null until a code has been requested; cancelling stops ticks from touching
        // views after destruction.
        if (time != null) {
            time.cancel();
        }
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(smsReceiver);
    }
}
