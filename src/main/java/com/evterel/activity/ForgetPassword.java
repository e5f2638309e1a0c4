/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS code, types a new
 * password twice and submits all of it to the server. Text watchers on the four fields keep isSure
 * true only while every field has content. Focus-loss listeners show per-field error or success
 * rows, and leaving the phone field asks the server whether the number is registered, which sets
 * isphone. Requesting a code records the number in phoneGetValidateNum and starts a 60-second
 * countdown on the request button, while an SMS receiver pulls a six-digit code from incoming
 * messages into the code field through a Handler. findPassword checks isSure, isphone and that the
 * number is unchanged since the request, then findPasswordThread posts the reset, stores the
 * credentials on success and opens MainActivity.
 */
package com.evterel.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.tyjcustom.R;
import com.evterel.utils.InputTxtFilter;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.ziyeyouhu.library.KeyboardTouchListener;
import com.ziyeyouhu.library.KeyboardUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword  extends BaseActivity {

    private static final String TAG = "ForgetPassword";

    /**
     * Each pair of bound views below works as one indicator: for an error the *_mess TextView gets
     * a message and is shown while its LinearLayout is hidden, and for success the two
     * visibilities swap.
     */
    @BindView(R.id.phone_error)
    LinearLayout phoneError;
    @BindView(R.id.phone_error_mess)
    TextView phoneErrorMess;
    @BindView(R.id.validate_error)
    LinearLayout validateError;
    @BindView(R.id.validate_error_mess)
    TextView validateErrorMess;
    @BindView(R.id.newpwd_error)
    LinearLayout newpwdError;
    @BindView(R.id.newpwd_error_mess)
    TextView newpwdErrorMess;
    @BindView(R.id.againpwd_error)
    LinearLayout againpwdError;
    @BindView(R.id.againpwd_error_mess)
    TextView againpwdErrorMess;
    private EditText txPhoneNum;
    private EditText txValidate;
    private EditText txNewPassword;
    private EditText txSureNewPassword;

    private KeyboardUtil keyboardUtil;
    private LinearLayout rootView;
    private ScrollView scrollView;

    private RelativeLayout find_button;

    /**
     * Loading dialog built lazily by initProgressDialog and reused after that; it is closed from
     * the branches of findPasswordThread and its response callback.
     */
    private Dialog loadbar = null;
    /**
     * True only while all four inputs are non-empty, as last computed by whichever text watcher
     * ran most recently; findPassword and findPasswordThread do nothing while it is false.
     */
    private boolean isSure = false;

    private RelativeLayout get_validate_num;
    /**
     * Countdown for the code button; replaced on each valid code request and cancelled in
     * onDestroy.
     */
    private TimeCount time;
    /*最大输入长度*/
    public static final int INPUT_LIMIT = 20;

    /*不限制输入字符串*/
    public static final int INPUT_TYPE_EN = 1;
    private TextView text_getvalidate;

    private static final int USER_PASSWORD_MAX_LENGTH=20;
    private static final int USER_PASSWORD_LENGTH=8;
    private static final int USER_PHONE_LENGTH=11;
    private static final int USER_VALIDATE_LENGTH=6;
    /**
     * Carries a code found by smsReceiver into txValidate; strContent holds the value between the
     * receiver and this handler.
     */
    private Handler handler;
    private String strContent;
    private IntentFilter smsFilter;
    private BroadcastReceiver smsReceiver;

    //用正则表达式截取验证码
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    private String reciveCode;
    /**
     * Phone number a code was last requested for, set in getValidateNumThread before the server
     * answers. It is null until the first request and is compared with the current field in
     * findPassword, so a code requested for one number is not submitted with another.
     */
    private String phoneGetValidateNum;
    /**
     * Set true when the registration check answers hasUser; findPassword shows the unregistered
     * message instead of submitting while it is false.
     */
    private boolean isphone = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, since they search the
        // current content view.
        setContentView(R.layout.act_forgetpassword);
        //返回键
        ImageView back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rootView = (LinearLayout) findViewById(R.id.root_view);
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        txPhoneNum = (EditText) findViewById(R.id.phone_number);
        txValidate = (EditText) findViewById(R.id.tx_validate_num);
        txNewPassword = (EditText) findViewById(R.id.new_password);
        txSureNewPassword = (EditText) findViewById(R.id.sure_new_password);

        // Called only after the four EditText fields are assigned, because initMoveKeyBoard
        // attaches itself and touch listeners to them.
        initMoveKeyBoard();
        //验证码获取按钮
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        //找回按钮
        find_button = (RelativeLayout) findViewById(R.id.find_button);
        find_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPassword();
            }
        });
        //验证码
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);


        /**
         * 输入密码信息防止输入表情经过过滤器
         */

        InputTxtFilter.inputFilter(this, txNewPassword, INPUT_TYPE_EN, INPUT_LIMIT);
        // Both password fields get the same filter type and the 20-character cap; the password
        // watchers below show a toast when that cap is reached.
        InputTxtFilter.inputFilter(this, txSureNewPassword, INPUT_TYPE_EN, INPUT_LIMIT);

        /**
         * 输入密码手机号验证码的多个输入框共同改变找回按钮颜色
         */
        txPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This field's own length is taken untrimmed while the other three are trimmed.
                // The button turns to the pressed style and isSure becomes true only if all four
                // are non-empty; for example, with the confirm field empty, surenewLength is 0, so
                // the default style returns and isSure is false.
                int length = editable.length();

                String newPassword = txNewPassword.getText().toString().trim();
                int newLength = newPassword.length();

                String txvalidate = txValidate.getText().toString().trim();
                int vLength = txvalidate.length();

                String surenewpassword = txSureNewPassword.getText().toString().trim();
                int surenewLength = surenewpassword.length();

                if (length > 0 && newLength > 0 && surenewLength > 0 && vLength > 0) {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });
        //手机号
        txPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves the field. Fewer than 11 characters shows the
                // length message; 11 or more goes to IsPhoneNumUtils.isMobileNO, and only a
                // passing number reaches the server check in validatePhoneNum.
                if (!hasFocus) {
                    String userPhoneNum = txPhoneNum.getText().toString().trim();
                    if (userPhoneNum.length() < 11) {
                        phoneErrorMess.setText("你输入的手机号码不足11位");
                        phoneErrorMess.setVisibility(View.VISIBLE);
                        phoneError.setVisibility(View.GONE);
                    } else {
                        if (!IsPhoneNumUtils.isMobileNO(userPhoneNum)) {
                            phoneErrorMess.setText("你输入的手机号码不正确");
                            phoneErrorMess.setVisibility(View.VISIBLE);
                            phoneError.setVisibility(View.GONE);
                        }else {
                            validatePhoneNum(userPhoneNum);
                        }
                    }
                }
            }
        });
        //验证码
        txValidate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same four-field rule as the phone watcher, computed from this field's side, so
                // the field edited last decides isSure.
                int length = editable.length();

                String newPassword = txNewPassword.getText().toString().trim();
                int newLength = newPassword.length();

                String txphonenum = txPhoneNum.getText().toString().trim();
                int pLength = txphonenum.length();

                String surenewpassword = txSureNewPassword.getText().toString().trim();
                int surenewLength = surenewpassword.length();

                if (length > 0 && newLength > 0 && surenewLength > 0 && pLength > 0) {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
            }
        });

        //验证码
        txValidate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only presence is judged here. An empty field shows the enter-code message, and a
                // non-empty one is marked correct once any code request has set
                // phoneGetValidateNum; the digits themselves are judged by the server in
                // findPasswordThread.
                if (!hasFocus) {
                    String validateNum = txValidate.getText().toString().trim();
                    int pLength = validateNum.length();
                    if (pLength==0) {
                        validateErrorMess.setText("请输入验证码");
                        validateErrorMess.setVisibility(View.VISIBLE);
                        validateError.setVisibility(View.GONE);
                    } else {
                        if (phoneGetValidateNum == null) {
                            validateErrorMess.setText("请获取正确的验证码");
                            validateErrorMess.setVisibility(View.VISIBLE);
                            validateError.setVisibility(View.GONE);
                        } else {
                            validateErrorMess.setText("验证码正确");
                            validateErrorMess.setVisibility(View.GONE);
                            validateError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        //新密码
        txNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same four-field rule for the new-password field, followed by the length-cap
                // toast.
                int length = editable.length();
                String txvalidate = txValidate.getText().toString().trim();
                int vLength = txvalidate.length();
                String txphonenum = txPhoneNum.getText().toString().trim();
                int pLength = txphonenum.length();
                String surenewpassword = txSureNewPassword.getText().toString().trim();
                int surenewLength = surenewpassword.length();

                if (length > 0 && vLength > 0 && surenewLength > 0 && pLength > 0) {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }

                // Reaching exactly INPUT_LIMIT (20) characters, the cap also given to the input
                // filter, shows the login_only_can_input_length toast.
                if (length == INPUT_LIMIT) {
                    Toast.makeText(ForgetPassword.this, R.string.login_only_can_input_length, Toast.LENGTH_SHORT).show();
                }
            }
        });
        txNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A trimmed password under 6 characters shows the length error, otherwise the
                // success row; findPasswordThread applies the same 6-character minimum before
                // sending.
                if (!hasFocus) {
                    String newPassword = txNewPassword.getText().toString().trim();
                    if (newPassword.length() < 6) {
                        newpwdErrorMess.setText("你输入的密码不足6位");
                        newpwdErrorMess.setVisibility(View.VISIBLE);
                        newpwdError.setVisibility(View.GONE);
                    } else {
                        newpwdErrorMess.setText("密码格式正确");
                        newpwdErrorMess.setVisibility(View.GONE);
                        newpwdError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        //二次密码
        txSureNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same four-field rule for the confirm field, followed by the length-cap toast.
                int length = editable.length();
                String txvalidate = txValidate.getText().toString().trim();
                int vLength = txvalidate.length();
                String txphonenum = txPhoneNum.getText().toString().trim();
                int pLength = txphonenum.length();
                String txnewpassword = txNewPassword.getText().toString().trim();
                int newLength = txnewpassword.length();

                if (length > 0 && vLength > 0 && newLength > 0 && pLength > 0) {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                } else {
                    find_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }

                if (length == INPUT_LIMIT) {
                    Toast.makeText(ForgetPassword.this, R.string.login_only_can_input_length, Toast.LENGTH_SHORT).show();
                }
            }
        });
        txSureNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Length is checked first, then equality with the trimmed new password. For
                // example, 'abc123' against 'abc124' passes the 6-character check but fails equals
                // and shows the mismatch message.
                if (!hasFocus) {
                    String sureNewPassword = txSureNewPassword.getText().toString().trim();
                    if (sureNewPassword.length() < 6) {
                        againpwdErrorMess.setText("你输入的密码不足6位");
                        againpwdErrorMess.setVisibility(View.VISIBLE);
                        againpwdError.setVisibility(View.GONE);
                    } else {
                        if (!sureNewPassword.equals(txNewPassword.getText().toString().trim())) {
                            againpwdErrorMess.setText("您输入的密码不统一，请重新输入");
                            againpwdErrorMess.setVisibility(View.VISIBLE);
                            againpwdError.setVisibility(View.GONE);
                        } else {
                            againpwdErrorMess.setText("密码格式正确");
                            againpwdErrorMess.setVisibility(View.GONE);
                            againpwdError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        //获取验证码
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValidateNum();
            }
        });

        // Created on the UI thread, so handleMessage writes the EditText on that thread; the
        // message's what value is not read.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                txValidate.setText(strContent);
            }
        };

        /**
         * 自动识别验证码
         * 1.通过广播接受短信数据，识别出来
         * 2.设置广播优先级
         */

        //注册阅读短信广播
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest possible priority, so among ordered receivers this one is offered the SMS
        // broadcast before lower-priority ones.
        smsFilter.setPriority(Integer.MAX_VALUE);

        // Registered at the end of initViews and unregistered in onDestroy, so messages are read
        // only while this screen exists.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pdus extra holds one byte array per message part, and each is parsed on its
                // own, so a code is matched only within a single part.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");

                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);


                    String message = sms.getMessageBody();   // 短信内容
                    Log.d("logo", "message received");


                    String from = sms.getOriginatingAddress();  // 短信发送方手机号
                    Log.d("logo", "from     " + from);


                    // Parts with no sender address are skipped. If several parts each hold a code,
                    // each match posts to the handler, so the last one ends up in the field.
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
        // 注册广播
        registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * Asks checkPhoneReg whether the number has an account. The state field picks the reaction:
     * hasUser sets isphone and shows the success row, noUser shows the unregistered message,
     * illegal and error show toasts, and any other state changes nothing. A body without a valid
     * state is only logged by the catch.
     */
    private void validatePhoneNum(String phonrNum) {
        OkHttpUtils.post()
                .url(URLTOServer.checkPhoneReg)
                .addParams("phone",phonrNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ForgetPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: kkkk" + response);
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // getString throws JSONException when the state key is missing,
                                // which lands in the catch below.
                                String state = object.getString("state");
                                if (state.equals("hasUser")){
                                    isphone=true;
                                    phoneErrorMess.setVisibility(View.GONE);
                                    phoneError.setVisibility(View.VISIBLE);
                                }
                                if (state.equals("noUser")){
                                    phoneErrorMess.setText("您输入的手机号码未注册，请重新输入");
                                    phoneErrorMess.setVisibility(View.VISIBLE);
                                    phoneError.setVisibility(View.GONE);
                                }
                                if (state.equals("illegal")){
                                    Toast.makeText(ForgetPassword.this, R.string.param_error,Toast.LENGTH_SHORT).show();
                                }
                                if (state.equals("error")){
                                    Toast.makeText(ForgetPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(ForgetPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 按返回键时若键盘显示则先隐藏键盘
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent Event) {
        // Only the first back-key event is handled specially; repeats and other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && Event.getRepeatCount() == 0) {
            // While the keyboard helper reports itself shown, the back press closes the system
            // keyboard, the custom keyboard and the surrounding layout, and the key is not passed
            // to super.onKeyDown.
            if (keyboardUtil.isShow) {
                //点击回退键,系统键盘消失
                keyboardUtil.hideSystemKeyBoard();
                //自定义键盘消失
                keyboardUtil.hideAllKeyBoard();
                //隐藏键盘外的布局
                keyboardUtil.hideKeyboardLayout();
                return false;
            } else {
                return super.onKeyDown(keyCode, Event);
            }

        } else {
            return super.onKeyDown(keyCode, Event);
        }
    }

    /**
     * 初始化控制类
     */
    private void initMoveKeyBoard() {
        // The helper manages rootView and scrollView. The phone and code fields are registered
        // with setOtherEdittext, while the two password fields get KeyboardTouchListener
        // instances, so the touch handling differs between the two groups.
        keyboardUtil = new KeyboardUtil(this, rootView, scrollView);
        keyboardUtil.setOtherEdittext(txPhoneNum);
        keyboardUtil.setOtherEdittext(txValidate);

        //监听软键状态变化的接口
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        //点击键盘完成按钮
        keyboardUtil.setInputOverListener(new inputOverListener());
        //按下监听器
        txNewPassword.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8, -1));
        txSureNewPassword.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8, -1));
    }

    /**
     * 绑定 butterknife 注解的控件
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind looks up the @BindView ids in the activity's current content view; the
        // bound fields stay null until this call runs, and they are read only from listeners and
        // server callbacks.
        ButterKnife.bind(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Both keyboard callbacks are empty, so state changes and the keyboard's done button have no
     * effect on this screen.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {

        }
    }

    class inputOverListener implements KeyboardUtil.InputFinishListener {

        @Override
        public void inputHasOver(int onclickType, EditText editText) {

        }
    }

    /**
     * Runs the submit checks in order: isSure, then isphone, then that a code was requested, then
     * that the requested number equals the current field. For example, a code requested for number
     * A followed by editing the field to B gives the regist_defrent_phonenum error without
     * contacting the server. If isSure is false the click does nothing.
     */
    private void findPassword() {
        if (isSure) {
            if (isphone){
                String phone = txPhoneNum.getText().toString().trim();
                if (phoneGetValidateNum!=null) {
                    if (phoneGetValidateNum.equals(phone)) {
                        initProgressDialog();
                        findPasswordThread();
                    } else {
                        phoneErrorMess.setText(R.string.regist_defrent_phonenum);
                        phoneErrorMess.setVisibility(View.VISIBLE);
                        phoneError.setVisibility(View.GONE);
                    }
                }else {
                    validateErrorMess.setText("请获取正确的验证码");
                    validateErrorMess.setVisibility(View.VISIBLE);
                    validateError.setVisibility(View.GONE);
                }
            }else{
                phoneErrorMess.setText("您输入的手机号码未注册，请重新输入");
                phoneErrorMess.setVisibility(View.VISIBLE);
                phoneError.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Creates the dialog on first use and shows the same instance afterwards; setCancelable(false)
     * keeps the user from closing it, so the request paths must dismiss it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Shown only after initProgressDialog, so loadbar is non-null in every branch. It checks
     * isSure again, enforces the 6-character minimum and the match with the confirm field, then
     * posts phone, new password and the code field to FindPasswordUrl.
     */
    private void findPasswordThread() {
        if (isSure) {
            String newPassWord = txNewPassword.getText().toString().trim();
            String sureNewPassword = txSureNewPassword.getText().toString().trim();
            // An empty or under-6-character password closes the dialog, shows the new-password
            // error and sets the confirm row to its success state.
            if (newPassWord.equals("") || newPassWord.length() < 6) {
                loadbar.dismiss();
                newpwdErrorMess.setText("你输入的密码不足6位");
                newpwdErrorMess.setVisibility(View.VISIBLE);
                newpwdError.setVisibility(View.GONE);
                againpwdErrorMess.setVisibility(View.GONE);
                againpwdError.setVisibility(View.VISIBLE);
            } else {
                if (newPassWord.equals(sureNewPassword)) {
                    String phone = txPhoneNum.getText().toString().trim();
                    // The code sent is whatever the field holds, whether typed or filled from an
                    // SMS.
                    String mValidateNum = txValidate.getText().toString().trim();
                    OkHttpUtils.post().url(URLTOServer.FindPasswordUrl)
                            .addParams("phone", phone)
                            .addParams("newPassword", newPassWord)
                            .addParams("receiveCode", mValidateNum)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            loadbar.dismiss();
                            Toast.makeText(ForgetPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "regist+++" + response);
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String state = obj.getString("state");
                                    // On success the phone, new password, returned userId and
                                    // login_state "true" go into the private "data" preferences;
                                    // commit writes them synchronously before MainActivity starts
                                    // and this screen finishes.
                                    if (state.equals("success")) {
                                        loadbar.dismiss();
                                        JSONObject data = obj.getJSONObject("data");
                                        String userId = data.getString("userId");
                                        SharedPreferences.Editor sharedata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                                        sharedata.putString("userPhone", txPhoneNum.getText().toString().trim());
                                        sharedata.putString("password", txNewPassword.getText().toString().trim());
                                        sharedata.putString("userId", userId);
                                        sharedata.putString("login_state", "true");
                                        sharedata.commit();
                                        Intent intent = new Intent(ForgetPassword.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                        Toast.makeText(ForgetPassword.this, R.string.find_password_success, Toast.LENGTH_SHORT).show();
                                    } else if (state.equals("fail")) {
                                        loadbar.dismiss();
                                        Toast.makeText(ForgetPassword.this, R.string.find_password_fail, Toast.LENGTH_SHORT).show();
                                    }else if (state.equals("errorCode")){
                                        loadbar.dismiss();
                                        validateErrorMess.setText("您输入的验证码错误，请重新输入");
                                        validateErrorMess.setVisibility(View.VISIBLE);
                                        validateError.setVisibility(View.GONE);
                                    } else {
                                        loadbar.dismiss();
                                        Toast.makeText(ForgetPassword.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not JSON or lacks state also closes the
                                    // dialog, with the internet_error toast.
                                    loadbar.dismiss();
                                    Toast.makeText(ForgetPassword.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    loadbar.dismiss();
                    newpwdErrorMess.setVisibility(View.GONE);
                    newpwdError.setVisibility(View.VISIBLE);
                    againpwdErrorMess.setText("您输入的密码不统一，请重新输入");
                    againpwdErrorMess.setVisibility(View.VISIBLE);
                    againpwdError.setVisibility(View.GONE);
                }
            }
        }
    }

    //验证信息工具
    private String patternCode(String patternContent) {
        // Returns the first run of exactly six digits, or null for empty text or no match. The
        // lookbehind and lookahead reject digits next to the run: 'code 482913, valid 5 min' gives
        // '482913', while '1234567' and '12345' both give null.
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        Pattern p = Pattern.compile(patternCoder);
        Matcher matcher = p.matcher(patternContent);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     *获取验证码
     */

    private void getValidateNum() {
        // Only a number passing isMobileNO starts the countdown (60000 ms with 1000 ms ticks) and
        // sends the request; otherwise the incorrect-number message is shown and nothing is sent.
        String phone = txPhoneNum.getText().toString().trim();
        if (IsPhoneNumUtils.isMobileNO(phone)) {
            time = new TimeCount(60000, 1000);
            time.start();
            getValidateNumThread();
        } else {
            phoneErrorMess.setText("你输入的手机号码不正确");
            phoneErrorMess.setVisibility(View.VISIBLE);
            phoneError.setVisibility(View.GONE);
        }
    }

    /**
     *获取验证码进程
     */

    private void getValidateNumThread() {
        // Stored before the request is made, so the number counts as requested even when sending
        // fails or the server answers noUser.
        phoneGetValidateNum = txPhoneNum.getText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.SendVerifyFindPwd).addParams("phone", phoneGetValidateNum).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(ForgetPassword.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "find+++" + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // success and fail each show a toast and noUser shows the unregistered
                        // message; other states and a null response change nothing.
                        if (state.equals("success")) {
                            Toast.makeText(ForgetPassword.this, R.string.send_validate_num_success, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("fail")) {
                            Toast.makeText(ForgetPassword.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("noUser")) {
                            phoneErrorMess.setText("您输入的手机号码未注册，请重新输入");
                            phoneErrorMess.setVisibility(View.VISIBLE);
                            phoneError.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgetPassword.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Countdown that locks the code button: each tick disables it, switches it to the
     * validate_change color and shows the seconds left, and finishing restores the text, the
     * login_index color and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundColor(getResources().getColor(R.color.login_index));
            get_validate_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            get_validate_num.setBackgroundColor(getResources().getColor(R.color.validate_change));
            get_validate_num.setClickable(false);
            // Integer division drops the fraction, so 45300 ms left shows 45s.
            text_getvalidate.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the timer from touching views after the activity is gone; unregistering
        // pairs with the registerReceiver call in initViews.
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
        unregisterReceiver(smsReceiver);
    }

}
