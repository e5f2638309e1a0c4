/*
 * Runs a phone-number sign-up screen. It checks the phone, password, SMS code and nickname as the
 * user types or leaves each field, asks the server to send a code, and then posts the
 * registration. All four text watchers apply the same rule: the submit button looks active, and
 * isSure is set, only when all four fields are non-empty. Requesting a code stores the requested
 * number in phoneGetValidateNum and, on success, the server's code in reciveCode. registIsPhone
 * then requires the phone field to still hold that number, and registButton requires the typed
 * code to equal reciveCode before posting. On success the details go to the "data" preferences and
 * MainActivity opens.
 */
package com.evterel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import butterknife.OnClick;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.set.activity.WebViewActivity;
import com.evterel.utils.InputTxtFilter;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.TyjApplication;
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

public class RegistActivity extends BaseActivity {
    /**
     * The four inputs whose lengths every text watcher reads to recompute isSure.
     */
    private EditText nickName, userPhone, passWord, validate;
    private RelativeLayout login_button, get_validate_num;
    private static final String TAG = "RegistActivity";
    private TextView text_getvalidate ;
    private ImageView check_icon;
    /**
     * The countdown for the get-code button, created on each valid request and kept so onDestroy
     * can cancel it.
     */
    private TimeCount time;
    /**
     * Built lazily by initProgressDialog and then reused. registButton and its callbacks dismiss
     * it on the outcomes they handle.
     */
    private Dialog loadbar = null;
    /**
     * True only while phone, password, code and nickname are all non-empty. Each text watcher
     * recomputes it, and registIsPhone and registButton do nothing while it is false.
     */
    private boolean isSure = false;
    private LinearLayout rootView;
    private ScrollView scrollView;
    private IntentFilter smsFilter;
    private BroadcastReceiver smsReceiver;
    /**
     * Holds the last code pulled from an SMS until the Handler copies it into the code field.
     */
    private String strContent;
    private Handler handler;

    /**
     * Holds the code from the last successful send request. Both the focus check and registButton
     * compare the typed code against it.
     */
    private String reciveCode = "0";
    /**
     * The number a code was last requested for. While it is null, both the focus check and
     * registIsPhone show the "get a correct code" message.
     */
    private String phoneGetValidateNum;
    private KeyboardUtil keyboardUtil;
    /**
     * Matches a run of exactly six digits with no digit on either side. For example, "code 123456
     * is valid" yields 123456, while a run such as "1234567" yields no match.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    /**
     * Passed with INPUT_TYPE_EN to InputTxtFilter.inputFilter for the password field.
     */
    public static final int INPUT_LIMIT = 20;
    public static final int INPUT_TYPE_EN = 1;
    /**
     * The agreement checkbox state. It starts ticked, check_icon toggles it, and registIsPhone
     * shows a toast instead of registering while it is false.
     */
    private boolean isCheck = true;

    /**
     * Set to true when the phone check answers "hasUser".
     */
    private boolean isphone = false;

    /**
     * A phone number shorter than this is rejected when the phone field loses focus, before any
     * format check or server call.
     */
    private static final int USER_PHONE_LENGTH = 11;
    private static final int USER_PASSWORD_LENGTH = 8;
    private static final int USER_VALIDATE_LENGTH = 6;
    private static final int USER_PASSWORD_MAX_LENGTH = 20;//最大密码长度
    private static final int USER_NICKNAME_MAX_LENGTH = 7;//最大昵称长度
    private static final int USER_NICKNAME_LENGTH = 1;
    /**
     * Each error text or error row is shown together with hiding its matching success row (the
     * ...Regist views), so only one of the two is visible for a field.
     */
    @BindView(R.id.error_validate)
    TextView errorValidate;
    @BindView(R.id.pwd_error)
    TextView pwdError;
    @BindView(R.id.phone_error_mess)
    TextView phoneErrorMess;
    @BindView(R.id.rightnoew_login)
    TextView rightnoewLogin;
    @BindView(R.id.validate_error)
    LinearLayout validateError;
    @BindView(R.id.validate_regist)
    LinearLayout validateRegist;
    @BindView(R.id.validate_error_pass)
    LinearLayout validateErrorPass;
    @BindView(R.id.validate_regist_pass)
    LinearLayout validateRegistPass;
    @BindView(R.id.validate_error_validate)
    LinearLayout validateErrorValidate;
    @BindView(R.id.validate_regist_validate)
    LinearLayout validateRegistValidate;

    @Override
    protected void loadData() {

    }

    /**
     * Sets the layout, looks up the views, and attaches the focus checks, text watchers and click
     * handlers. It ends by registering the SMS receiver, which stays registered until onDestroy.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_regist);

        TextView html_click = (TextView) findViewById(R.id.html_click);
        // Underlines the agreement link text.
        html_click.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        html_click.getPaint().setAntiAlias(true);
        html_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String registUrl = "http://server001.agreement-host.example/rp.html";

                // Opens the agreement page in WebViewActivity, passing its title and address as
                // extras.
                Intent intent = new Intent(RegistActivity.this, WebViewActivity.class);

                intent.putExtra("indexName", "注册协议");
                intent.putExtra("html_url", registUrl);
                startActivity(intent);
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rootView = (LinearLayout) findViewById(R.id.root_view);
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        userPhone = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        nickName = (EditText) findViewById(R.id.nickname);
        validate = (EditText) findViewById(R.id.tx_validate_num);
        // Must run after rootView, scrollView and the four EditTexts are assigned, because it
        // hands them to KeyboardUtil.
        initMoveKeyBoard();
        login_button = (RelativeLayout) findViewById(R.id.login_button);
        check_icon = (ImageView) findViewById(R.id.check_icon);

        // Toggles the agreement state and swaps the tick image to match.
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
        get_validate_num = (RelativeLayout) findViewById(R.id.get_validate_num);
        text_getvalidate = (TextView) findViewById(R.id.text_getvalidate);
        get_validate_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValidateNum();
            }
        });
        // Applies InputTxtFilter to the password with INPUT_TYPE_EN and INPUT_LIMIT.
        InputTxtFilter.inputFilter(RegistActivity.this,passWord,INPUT_TYPE_EN,INPUT_LIMIT);

        userPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The phone length here is the raw editable length, while the other three fields are
            // trimmed first. A phone field holding only a space therefore still counts as filled.
            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                String userPassword = passWord.getText().toString().trim();
                int pLength = userPassword.length();
                String txvalidate = validate.getText().toString().trim();
                int vLength = txvalidate.length();
                String txnickName = nickName.getText().toString().trim();
                int nLength = txnickName.length();
                if (length > 0 && pLength > 0&&vLength>0&&nLength>0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));

                    isSure = true;
                    return;
                }else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }

            }
        });
        // On leaving the field, a number shorter than 11 characters fails first, then a number
        // IsPhoneNumUtils rejects. Only a number that passes both is sent to the server's
        // already-registered check. For example, 10 digits shows the "fewer than 11 digits"
        // message and makes no request.
        userPhone.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == false) {
                            String userPhoneNum = userPhone.getText().toString().trim();
                            if (userPhoneNum.length()<USER_PHONE_LENGTH){
                                phoneErrorMess.setText("你输入的手机号码不足11位");
                                validateError.setVisibility(View.VISIBLE);
                                validateRegist.setVisibility(View.GONE);
                                rightnoewLogin.setVisibility(View.GONE);
                            }else if (!IsPhoneNumUtils.isMobileNO(userPhoneNum)){
                                phoneErrorMess.setText("你输入的手机号码不正确");
                                validateError.setVisibility(View.VISIBLE);
                                rightnoewLogin.setVisibility(View.GONE);
                                validateRegist.setVisibility(View.GONE);
                            }else {
                                validatePhoneNum(userPhoneNum);
                            }
                        }
                    }
                });
        passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Uses the same four-field rule as the phone watcher, then warns once the password
            // reaches the maximum length.
            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                String userPhoneNum = userPhone.getText().toString().trim();
                int pLength = userPhoneNum.length();
                String txvalidate = validate.getText().toString().trim();
                int vLength = txvalidate.length();
                String txnickName= nickName.getText().toString().trim();
                int nLength = txnickName.length();
                if (length > 0 && pLength > 0&&vLength>0&&nLength>0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                }else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
                // Fires only when the length equals exactly 20, for example on typing the 20th
                // character. Deleting back to 19 shows nothing.
                if (length == USER_PASSWORD_MAX_LENGTH) {
                    Toast.makeText(RegistActivity.this, R.string.login_only_can_input_length, Toast.LENGTH_SHORT).show();
                }
            }
        });
        passWord.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The threshold here is a literal 6, the same value registIsPhone checks
                        // before registering.
                        if (hasFocus == false) {
                            String userPassword = passWord.getText().toString().trim();
                            if (userPassword.length() < 6) {
                                pwdError.setText("你输入的密码不足6位");
                                pwdError.setVisibility(View.VISIBLE);
                                validateRegistPass.setVisibility(View.GONE);
                            }else {
                                pwdError.setText("密码格式正确");
                                pwdError.setVisibility(View.GONE);
                                validateRegistPass.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        validate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                String userPhoneNum = userPhone.getText().toString().trim();
                int uLength = userPhoneNum.length();
                String txnickName = nickName.getText().toString().trim();
                int nLength = txnickName.length();
                String userPassword = passWord.getText().toString().trim();
                int pLength = userPassword.length();
                if (pLength > 0 && uLength > 0&&length>0&&nLength>0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                    return;
                }else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }

            }
        });
        // Checks run in order: the field is empty, no code has been requested, the code differs
        // from reciveCode, or it matches. Only a match shows the success row.
        validate.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == false) {
                            String validateNum = validate.getText().toString().trim();
                            int pLength = validateNum.length();
                            if (pLength == 0) {
                                errorValidate.setText("请输入验证码");
                                errorValidate.setVisibility(View.VISIBLE);
                                validateRegistValidate.setVisibility(View.GONE);
                            }else if (phoneGetValidateNum == null){
                                errorValidate.setText("请获取正确的验证码");
                                errorValidate.setVisibility(View.VISIBLE);
                                validateRegistValidate.setVisibility(View.GONE);
                            }else if (!validateNum.equals(reciveCode)){
                                errorValidate.setText("您输入的验证码错误，请重新输入");
                                errorValidate.setVisibility(View.VISIBLE);
                                validateRegistValidate.setVisibility(View.GONE);
                            }else if (validateNum.equals(reciveCode)){
                                errorValidate.setText("验证码正确");
                                errorValidate.setVisibility(View.GONE);
                                validateRegistValidate.setVisibility(View.VISIBLE);
                            }else {
                                errorValidate.setText("验证码正确");
                                errorValidate.setVisibility(View.GONE);
                                validateRegistValidate.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        //昵称输入过滤空格，并提示昵称字数限制
        nickName.setFilters(new InputFilter[] {filter });
        // Uses the same four-field rule as the phone watcher, plus a toast when the nickname
        // reaches USER_NICKNAME_MAX_LENGTH.
        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                String userPhoneNum = userPhone.getText().toString().trim();
                int uLength = userPhoneNum.length();
                String txvalidate = validate.getText().toString().trim();
                int vLength = txvalidate.length();
                String userPassword = passWord.getText().toString().trim();
                int pLength = userPassword.length();
                if (pLength > 0 && uLength > 0&&vLength>0&&length>0) {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                    isSure = true;
                }else {
                    login_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                    isSure = false;
                }
                // The filter on this field only strips spaces, so the length can pass 7. The toast
                // appears only when the length is exactly 7.
                if (length == USER_NICKNAME_MAX_LENGTH){
                    Toast.makeText(RegistActivity.this,"已到昵称字数限制！",Toast.LENGTH_SHORT).show();
                }

            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All the pre-submit checks live in registIsPhone; the click itself only triggers
                // them.
                registIsPhone();
            }
        });
        // Copies strContent into the code field. The message value is ignored. Setting the text
        // fires the code watcher, so isSure is recomputed after an SMS fills the field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                validate.setText(strContent);

            }

        };
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Asks for the highest priority among receivers of the SMS-received broadcast.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each element of the "pdus" extra is one raw message part and is parsed
                // separately. Only parts with a non-empty sender are searched. If several parts
                // hold a code, a later one overwrites strContent.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    Log.d("logo", "message received");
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
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * 验证手机号是否已经注册
     */
    private void validatePhoneNum(final String  phonrNum) {
        OkHttpUtils
                .post()
                .url(URLTOServer.checkPhoneReg)
                .addParams("phone", phonrNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: kkkk"+response);
                        // A null body shows the network-error toast. A body that is not JSON, or
                        // that lacks "state", only prints the stack trace.
                        if (response!=null){
                                JSONObject obj =  null;
                            try {
                                obj = new JSONObject(response);
                                    String state = obj.getString("state");
                                if (state.equals("hasUser")){
                                    isphone = true;
                                    phoneErrorMess.setText("您输入的手机号码已被注册，");
                                    validateError.setVisibility(View.VISIBLE);
                                    rightnoewLogin.setVisibility(View.VISIBLE);
                                    validateRegist.setVisibility(View.GONE);
                                }else if (state.equals("noUser")){
                                    phoneErrorMess.setText("号码正确");
                                    validateError.setVisibility(View.GONE);
                                    rightnoewLogin.setVisibility(View.GONE);
                                    validateRegist.setVisibility(View.VISIBLE);
                                }else if (state.equals("illegal")){
                                    Toast.makeText(RegistActivity.this,R.string.param_error,Toast.LENGTH_SHORT).show();
                                }else if (state.equals("error")){
                                    Toast.makeText(RegistActivity.this,R.string.server_error,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(RegistActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboardUtil.isShow) {
                keyboardUtil.hideSystemKeyBoard();
                keyboardUtil.hideAllKeyBoard();
                keyboardUtil.hideKeyboardLayout();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets KeyboardUtil move and scroll rootView and scrollView for the phone, nickname and code
     * fields. The password field gets a KeyboardTouchListener, so touching it brings up the
     * KeyboardUtil keyboard. Both state listeners it installs are empty.
     */
    private void initMoveKeyBoard() {
        keyboardUtil = new KeyboardUtil(this, rootView, scrollView);
        keyboardUtil.setOtherEdittext(userPhone);
        keyboardUtil.setOtherEdittext(nickName);
        keyboardUtil.setOtherEdittext(validate);
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new inputOverListener());
        passWord.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8, -1));
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(RegistActivity.this);
    }

    @OnClick(R.id.rightnoew_login)
    public void onClick() {
        TyjApplication.destoryActivity("LoginActivity");
        Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Empty implementations, present because KeyboardUtil's setters take a listener.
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
     * Checks run in order: all fields filled, a code requested, the phone field unchanged since
     * that request, agreement ticked, and password at least 6 characters. Only then does it show
     * the dialog and call registButton. For example, requesting a code for one number and then
     * editing the phone field ends at the different-number toast.
     */
    private void registIsPhone(){
        if (isSure) {
            String phone = userPhone.getText().toString().trim();
            String pas = passWord.getText().toString().trim();
                if (this.phoneGetValidateNum!=null){
                    if (phoneGetValidateNum.equals(phone)){
                        if (isCheck){
                            if (pas.length() < 6){
                                pwdError.setText("你输入的密码不足6位");
                                pwdError.setVisibility(View.VISIBLE);
                                validateRegistPass.setVisibility(View.GONE);
                            }else {
                                initProgressDialog();
                                registButton();
                            }
                        }else {
                            Toast.makeText(this,R.string.please_read_atention,Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(this,R.string.regist_defrent_phonenum,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    errorValidate.setText("请获取正确的验证码");
                    errorValidate.setVisibility(View.VISIBLE);
                    validateRegistValidate.setVisibility(View.GONE);
                }
            }
    }

    /**
     * The dialog is created once and then shown again on later calls. It is not cancelable, so the
     * user cannot close it while a request is running.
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

    /**
     * Compares the typed code with reciveCode and rejects nicknames that hit the pattern below.
     * Only then does it post phone, password, nickname and code. Every early exit here dismisses
     * the dialog that registIsPhone opened.
     */
    private void registButton() {
        if (isSure) {
            String mValidateNum = validate.getText().toString().trim();

            if (mValidateNum.equals(reciveCode)) {
                String phone = userPhone.getText().toString().trim();
                String password = passWord.getText().toString().trim();
                String nickname = nickName.getText().toString().trim();
                String code = validate.getText().toString().trim();
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                 Matcher emojiMatcher = emoji.matcher(nickname);
                 if (emojiMatcher.find( )) {
                     loadbar.dismiss();
                     Toast.makeText(this,"昵称包含特殊符号，请重新输入！",Toast.LENGTH_SHORT).show();
                     return;
                 }
                OkHttpUtils
                        .post()
                        .url(URLTOServer.RegistUrl)
                        .addParams("phone", phone)
                        .addParams("password", password)
                        .addParams("nickName", nickname)
                        .addParams("code", code)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                loadbar.dismiss();
                                Toast.makeText(RegistActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }


                            @SuppressWarnings("static-access")
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "regist+++" + response);
                                if (response != null) {
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(response);
                                        String state = obj.getString("state");
                                        // On success, stores the phone, password, returned userId
                                        // and a "true" login state, and resets the two counters.
                                        // It then opens MainActivity and closes this screen.
                                        if (state.equals("success")) {
                                            loadbar.dismiss();
                                            SharedPreferences token = getSharedPreferences("data",
                                                    getApplicationContext().MODE_PRIVATE);
                                            String deviceToken = token.getString("deviceToken", null);

                                            JSONObject data = obj.getJSONObject("data");
                                            String userId = data.getString("userId");
                                            SharedPreferences.Editor sharedata = getSharedPreferences(
                                                    "data",MODE_PRIVATE).edit();

                                            sharedata.putString("userPhone",
                                                    userPhone.getText().toString().trim());
                                            sharedata.putString("password",
                                                    passWord.getText().toString().trim());
                                            sharedata.putString("userId", userId);
                                            sharedata.putString("login_state", "true");
                                            sharedata.putInt("JGfindNum",0);
                                            sharedata.putInt("JGartNum",0);

                                            // commit writes synchronously, so the stored values
                                            // are in place before MainActivity starts.
                                            sharedata.commit();
                                            Intent intent = new Intent(RegistActivity.this,
                                                    MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                            Toast.makeText(RegistActivity.this, R.string.regist_success,
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (state.equals("fail")) {
                                            loadbar.dismiss();
                                            Toast.makeText(RegistActivity.this, R.string.regist_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (state.equals("illegal")) {
                                            loadbar.dismiss();
                                            Toast.makeText(RegistActivity.this,
                                                    R.string.regist_not_null, Toast.LENGTH_SHORT)
                                                    .show();
                                        }else if (state.equals("hasUser")){
                                            loadbar.dismiss();
                                            phoneErrorMess.setText("您输入的手机号码已被注册，");
                                            validateError.setVisibility(View.VISIBLE);
                                            rightnoewLogin.setVisibility(View.VISIBLE);
                                            validateRegist.setVisibility(View.GONE);
                                            pwdError.setVisibility(View.GONE);
                                            validateRegistPass.setVisibility(View.VISIBLE);
                                        }else if (state.equals("error")) {
                                            loadbar.dismiss();
                                            Toast.makeText(RegistActivity.this,
                                                    R.string.server_error, Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loadbar.dismiss();
                                        Toast.makeText(RegistActivity.this,
                                                R.string.internet_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
            } else {
                // A typed code that differs from reciveCode closes the dialog and shows the
                // wrong-code message. No request is sent.
                loadbar.dismiss();
                errorValidate.setText("您输入的验证码有误");
                errorValidate.setVisibility(View.VISIBLE);
                validateRegistValidate.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Each tick greys and disables the get-code button and shows the remaining whole seconds. For
     * example, 59400 ms left shows "59s" because of integer division. onFinish restores the label,
     * the background and the click.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish( ) {//计时完毕时触发
            text_getvalidate.setText(getString(R.string.get_validate_num));
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac));
            get_validate_num.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished ) {//计时过程显示
            get_validate_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_validate_bac_grey));
            get_validate_num.setClickable(false);
            text_getvalidate.setText(millisUntilFinished /1000+"s");
        }
    }

    /**
     * 获取验证码
     */
    private void getValidateNum() {
        String phone = userPhone.getText().toString().trim();
        if (IsPhoneNumUtils.isMobileNO(phone)){
            time = new TimeCount(60000, 1000);
            time.start();
            getValidateNumThread();
        }else {
            phoneErrorMess.setText("你输入的手机号码不正确");
            validateError.setVisibility(View.VISIBLE);
            validateRegist.setVisibility(View.GONE);
            rightnoewLogin.setVisibility(View.GONE);
            return;
        }

    }


    /**
     * Removes spaces from any inserted text. For example, pasting "a b" inserts "ab". Returning
     * null keeps the input unchanged.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String speChat = " ";
            String input = source.subSequence(start, end).toString();
            if (input.contains(speChat)) {
                return input.replace(speChat, "");
            }
            return null;
        }
    };

    /**
     * Cancelling the timer stops onTick and onFinish from touching the views after this screen is
     * destroyed. Unregistering matches the registerReceiver call in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
        unregisterReceiver(smsReceiver);
    }

    /**
     * Returns the first six-digit run in the text. It returns null when the text is empty or no
     * run matches, and the receiver then skips that message.
     */
    private String patternCode(String patternContent) {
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

    /**
     * Records the number before sending, so registIsPhone can later detect a changed phone field.
     * A "success" answer replaces reciveCode with the code from "data". "fail" shows a toast, and
     * "hasUser" shows the registered message with the log-in link.
     */
    private void getValidateNumThread(){
        phoneGetValidateNum = userPhone.getText().toString().trim();

        OkHttpUtils
                .post()
                .url(URLTOServer.SendVerify)
                .addParams("phone", phoneGetValidateNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(RegistActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "regist+++ response received");
                        if (response != null){
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("success")){
                                    JSONObject  obj_code = obj.getJSONObject("data");
                                    reciveCode = obj_code.getString("code");
                                }else if (state.equals("fail")){
                                    Toast.makeText(RegistActivity.this,R.string.find_password_fail,Toast.LENGTH_SHORT).show();
                                }else if (state.equals("hasUser")){
                                    phoneErrorMess.setText("您输入的手机号码已被注册，");
                                    validateError.setVisibility(View.VISIBLE);
                                    rightnoewLogin.setVisibility(View.VISIBLE);
                                    validateRegist.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body or a missing field leaves reciveCode as it was
                                // and shows the internet-error toast.
                                Toast.makeText(RegistActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
