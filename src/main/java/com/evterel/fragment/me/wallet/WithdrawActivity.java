/*
 * Shows the user's available wallet balance and lets them withdraw part or all of it, with a 1.2%
 * fee shown live as the amount is typed. queryAcctInfo loads the balance into totalmoney and
 * withdrawFlag. The withdraw button starts a chain of steps: existsAcctPwd opens either the
 * pay-password dialog (showPayWord) or a prompt to set a password (noPayPassword). A finished
 * password goes to checkAcctPwd, then aliWithdrawReq, which opens WithdrawalsDetails and closes
 * this screen. A "noLogin" state at any step triggers a login with the saved phone and password,
 * and the interrupted request is repeated. The money field is shared by the text watcher, the
 * all-withdraw button and the requests.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.wallet.widget.PayPwdEditText;
import com.evterel.fragment.shoppingmall.activity.buy.activity.Arith;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity {
    private static final String TAG = "WithdrawActivity";
    private TextView tv_ali;//更换支付宝账号
    private TextView tv_account;//显示账号
    private TextView tv_remainmoney;//余额
    private TextView tv_allwithdraw;//全部提现
    private TextView tv_withdraw;//提现
    private TextView tv_yuetip;//余额提示
    private EditText et_withdraw;//提现金额
    private ImageView iv_back;
    private SharedPreferences sharedata;
    private String userPhone;//手机号
    private String password;//密码
    /**
     * Starts as an empty string, so the withdraw button's isEmpty check can run before anything is
     * typed. The amount watcher and the all-withdraw button write it; showPayWord displays it and
     * aliWithdrawReq sends it.
     */
    private String money = "";//提现金额
    /**
     * Fee text that the amount watcher writes into tv_remainmoney, padded to two decimal places.
     */
    private String cost;//提现扣除价格
    /**
     * Chooses what reLogin repeats after a successful login: 1 repeats queryAcctInfo and 2 repeats
     * aliWithdrawReq. Any other value repeats nothing. It is not reset after use.
     */
    private int sessionFlag = 0;
    /**
     * Available balance as the server's string. It stays null until queryAcctInfo succeeds, and
     * the amount watcher checks for that.
     */
    private String totalmoney;
    /**
     * 0 until the balance arrives and when the balance is zero; 1 when it is nonzero. The
     * all-withdraw button, the withdraw button and a tap on the amount field all check it.
     */
    private int withdrawFlag = 0;
    /**
     * Loading dialog created once by initProgressDialog and reused. It stays up through
     * existsAcctPwd and any re-login that step triggers.
     */
    private Dialog loadbar;
    private LinearLayout ll_yue;
    private LinearLayout ll_chaochuyue;
    private SharedPreferences editor;
    private InputMethodManager imm;
    private PayPwdEditText ppet_pwd;
    /**
     * Pay-password dialog, rebuilt on each showPayWord call. checkAcctPwd dismisses it once the
     * password is accepted.
     */
    private Dialog dialog;
    private PopupWindow photoMenuWindow;
    private TextView tv_tip;
    private TextView tv_cancle;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_withdraw);

        // 键盘
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Keeps the soft keyboard hidden when the screen opens, even though initViews gives the
        // amount field focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The phone and password are read only for the re-login requests. Either may be null if it
        // was never stored, and it is then passed to addParams as it is.
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        // Must run before the listeners below, since it assigns every view they attach to. It also
        // adds its own watcher first, so the two-decimal trimming runs before the amount watcher
        // added in this method on every change.
        initViews();

        // The request is asynchronous. Until it answers, totalmoney is null and withdrawFlag is 0,
        // so the buttons only show the no-balance toast.
        queryAcctInfo();

        //点击返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击更换支付宝
        tv_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BindAliActivity to change the payout account. Nothing on this screen
                // reloads when it returns.
                Intent intent = new Intent(WithdrawActivity.this, BindAliActivity.class);
                startActivity(intent);
            }
        });

        //点击全部提现
        tv_allwithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // withdrawFlag is 1 only after queryAcctInfo has seen a nonzero balance, so
                // totalmoney is set here.
                if (withdrawFlag != 0) {
                    // setText fires both watchers, which assign money and write the padded fee.
                    // The next two lines then overwrite the label with a fee computed through
                    // Arith.mul and Arith.round. That value goes through String.valueOf without
                    // the watcher's zero padding.
                    et_withdraw.setText(totalmoney);
                    tv_yuetip.setText("额外扣除手续费¥");
                    tv_remainmoney.setText(String.valueOf(Arith.round(Arith.mul(Double.valueOf(totalmoney), 0.012), 2)));
                    money = totalmoney;
                    tv_allwithdraw.setVisibility(View.GONE);
                    // Moves the caret to the end of the inserted balance.
                    et_withdraw.setSelection(totalmoney.length());

                } else {
                    Toast.makeText(WithdrawActivity.this, "您没有可提现的零钱", Toast.LENGTH_LONG).show();

                }
            }
        });

        //点击提现
        tv_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (withdrawFlag == 0) {
                    Toast.makeText(WithdrawActivity.this, "您没有可提现的零钱", Toast.LENGTH_LONG).show();
                } else {
                    // Proceeds only when money is non-empty and parses to a nonzero number. For
                    // example, "0." and "0.00" both parse to 0.0 and get the enter-an-amount
                    // toast. When the amount is over the balance, the watcher disables this button
                    // and resets money to totalmoney.
                    if (!((money.isEmpty()) || (money == null) || (Double.valueOf(money) == 0))) {
                        // First step of the chain: check that a pay password exists, show the
                        // password dialog, verify it, then submit the withdrawal.
                        existsAcctPwd();
                    } else {
                        Toast.makeText(WithdrawActivity.this, "请输入提现金额", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //输入框，数据监听
        et_withdraw.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable editable) {
                int number = editable.length();

                String withdraw = "";
                // Reads the field's current text, trimmed, rather than using the editable that was
                // passed in.
                withdraw += et_withdraw.getText().toString().trim();

                // A lone "." cannot be typed into an empty field, because the input filter
                // rewrites it to "0.". It can still appear, for example when the 0 of "0." is
                // deleted. Clearing the field re-enters this watcher with empty text, which
                // restores the balance view.
                if (withdraw.equals(".")) {
                    Toast.makeText(WithdrawActivity.this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
                    et_withdraw.setText("");
                } else {//输入数字的情况
                    money = withdraw;

                    // Empty field: show the balance again under its own label and bring back the
                    // all-withdraw link.
                    if (money.equals("")) {
                        ll_yue.setVisibility(View.VISIBLE);
                        tv_remainmoney.setText(totalmoney);
                        tv_yuetip.setText("零钱余额¥");
                        tv_allwithdraw.setVisibility(View.VISIBLE);
                    } else {

                        tv_allwithdraw.setVisibility(View.GONE);

                        // totalmoney is null when the balance request has not answered yet or did
                        // not succeed.
                        if (totalmoney == null) {
                            Toast.makeText(WithdrawActivity.this, "您没有可提现的零钱", Toast.LENGTH_LONG).show();
                        } else if (Double.valueOf(withdraw) > 0) {//判断提现金额是否大于0元

                            // Amount is within the balance when balance minus amount is at least
                            // 0. For example, with a balance of 100, typing 100 is accepted and
                            // 100.01 goes to the over-balance branch.
                            if (Arith.sub(Double.valueOf(totalmoney), Double.valueOf(withdraw)) >= 0) {
                                ll_yue.setVisibility(View.VISIBLE);
                                tv_yuetip.setText("额外扣除手续费¥");
                                ll_chaochuyue.setVisibility(View.GONE);

                                // 1.2% of the amount, passed through Arith.round with scale 2 and
                                // turned into text by String.valueOf.
                                cost = String.valueOf(Arith.round(Double.valueOf(withdraw) * 0.012, 2));

                                cost = String.valueOf(Arith.round((Double.valueOf(cost)), 2));

                                // Pads a one-digit fraction to two digits. "1.2" has its dot at 1
                                // and length 3; 3 - 1 = 2 is below 3, so it becomes "1.20". "12.0"
                                // becomes "12.00", while "1.25" is left unchanged.
                                if (cost.contains(".")) {
                                    int posDot = cost.indexOf(".");
                                    if ((cost.length() - posDot) < 3) {
                                        StringBuffer strtemp = new StringBuffer();
                                        strtemp.append(cost);
                                        strtemp.append("0");
                                        cost = String.valueOf(strtemp);
                                    }
                                }

                                tv_remainmoney.setText(cost);

                                // Re-enables the button that the over-balance branch disables.
                                tv_withdraw.setEnabled(true);
                                tv_withdraw.setBackgroundResource(R.drawable.shape_corner_login_index_button);

                            } else {
                                // Over the balance: swap the fee line for the over-balance notice
                                // and reset money to the full balance. The button is disabled, so
                                // the typed amount cannot be submitted until it is brought back
                                // within the balance.
                                ll_yue.setVisibility(View.GONE);
                                ll_chaochuyue.setVisibility(View.VISIBLE);
                                money = totalmoney;
                                tv_withdraw.setBackgroundColor(getResources().getColor(R.color.colorbuttun));
                                tv_withdraw.setEnabled(false);

                                if (withdraw.contains(".")) {
                                    et_withdraw.setMaxLines(9);
                                } else {
                                    et_withdraw.setMaxLines(8);
                                }

                            }
                        } else {
                            // Reached for amounts that parse to zero or less, such as "0" or
                            // "0.00".
                            Toast.makeText(WithdrawActivity.this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        et_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs, for example, before queryAcctInfo has answered. Once a zero balance is
                // loaded, queryAcctInfo also disables the field itself.
                if (withdrawFlag == 0) {
                    Toast.makeText(WithdrawActivity.this, "您没有可提现的零钱", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Finds the views, gives the amount field focus with the caret at the end, and restricts it to
     * decimal numbers. It then attaches the two-decimal trimming watcher and the length and
     * leading-dot filter.
     */
    private void initViews() {
        tv_ali = (TextView) findViewById(R.id.tv_2);
        tv_account = (TextView) findViewById(R.id.tv_4);
        tv_remainmoney = (TextView) findViewById(R.id.tv_yue);
        tv_allwithdraw = (TextView) findViewById(R.id.tv_allwithdraw);
        tv_withdraw = (TextView) findViewById(R.id.tv_tixian);
        tv_yuetip = (TextView) findViewById(R.id.tv_yuetip);
        ll_yue = (LinearLayout) findViewById(R.id.ll_yue);
        ll_chaochuyue = (LinearLayout) findViewById(R.id.ll_chaochuyue);
        iv_back = (ImageView) findViewById(R.id.imageView);

        et_withdraw = (EditText) findViewById(R.id.tv_8);


        et_withdraw.setCursorVisible(true);
        et_withdraw.requestFocus();
        et_withdraw.setSelection(et_withdraw.getText().length());
        // Number keyboard that also allows a decimal point.
        et_withdraw.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);

        // Trims the fraction part to two digits after each change.
        et_withdraw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                int posDot = temp.indexOf(".");

                // -1 means there is no dot. A dot at index 0 is also ignored, though the filter
                // normally prevents that by inserting "0.".
                if (posDot <= 0) {
                    return;
                }
                // More than two fraction digits: delete the character at dot + 3. For example,
                // "12.345" has its dot at 2 and three fraction digits, so delete(5, 6) leaves
                // "12.34". Typing a digit mid-fraction, as in "1.23" becoming "1.923", removes
                // index 4 and gives "1.92", not the new digit. The delete fires the watchers again
                // with the shortened text.
                if ((temp.length() - posDot - 1) > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // setFilters replaces the field's whole filter array, so this is the only filter the field
        // has.
        et_withdraw.setFilters(new InputFilter[]{new InputFilter() {

            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {

                // dest is the content before the change, so the length counts characters already
                // present.
                int len = dest.toString().length();

                // At 12 or more characters, every insertion is replaced by nothing. Deletions
                // still go through, because their source is already empty.
                if (len >= 12)//限制输入长度
                {
                    return "";
                }
                //如果输入框的内容为空，并且第一个字符是小数点，则在小数点前面补0
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // null accepts the change unchanged.
                return null;
            }
        }
        });
    }

    //重新登录接口
    protected void reLogin() {
        // Logs in again with the phone and password read in onCreate. On "success" it repeats the
        // request chosen by sessionFlag; any other state only shows a toast. A network error also
        // only shows a toast, and the original request is not retried.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // 重新登录返回数据打印
                                Log.d(TAG, "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    if (sessionFlag == 1) {
                                        queryAcctInfo();
                                    } else if (sessionFlag == 2) {
                                        aliWithdrawReq();
                                    }
                                } else {
                                    Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    //查询账号信息
    private void queryAcctInfo() {

        // GETs the account info. On "success" it fills the balance label and totalmoney and sets
        // withdrawFlag. On "noLogin" it logs in again and repeats itself. Other states show a
        // toast, and a JSON parse failure is only logged.
        OkHttpUtils.get()
                .url(URLTOServer.queryAcctInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                switch (state) {
                                    //成功
                                    case "success":
                                        JSONObject obj_user = obj.getJSONObject("data");
                                        // The available balance is kept as the server's string. It
                                        // is both shown and later parsed for comparisons.
                                        tv_remainmoney.setText(obj_user.getString("available"));
                                        totalmoney = obj_user.getString("available");

                                        // A zero balance also disables the amount field, so
                                        // nothing can be typed.
                                        if (Arith.compareTo(Double.valueOf(totalmoney), 0.0) == 0) {
                                            withdrawFlag = 0;
                                            et_withdraw.setEnabled(false);
                                        } else {
                                            withdrawFlag = 1;
                                        }
                                        break;

                                    case "fail":
                                        Toast.makeText(WithdrawActivity.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "noLogin":
                                        //reLogin
                                        sessionFlag = 1;
                                        reLogin();
                                        break;

                                    case "illegal":
                                        Toast.makeText(WithdrawActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "error":
                                        Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });

    }

    //支付宝提现
    private void aliWithdrawReq() {

        // Submits the withdrawal with money as a GET parameter. On "success" it opens
        // WithdrawalsDetails with the returned data.id under the "alId" extra.
        OkHttpUtils.get()
                .url(URLTOServer.aliWithdrawReq)
                .addParams("money", money)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                switch (state) {
                                    case "success":
                                        JSONObject obj_user = obj.getJSONObject("data");
                                        String id = obj_user.getString("id");
                                        Intent intent = new Intent();
                                        intent.setClass(WithdrawActivity.this, WithdrawalsDetails.class);
                                        intent.putExtra("alId", id);
                                        startActivity(intent);

                                        // Closing this screen after starting the details screen
                                        // removes it from the back stack.
                                        finish();

                                        break;

                                    case "fail":
                                        Toast.makeText(WithdrawActivity.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "illegal":
                                        Toast.makeText(WithdrawActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "error":
                                        Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "noLogin":
                                        //reLogin
                                        sessionFlag = 2;
                                        reLogin();
                                        break;

                                    default:
                                        Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
    }


    //显示输入密码页面
    public void showPayWord() {

        // A new dialog and a new ppet_pwd are built on each call. checkAcctPwd reads the most
        // recent ppet_pwd.
        dialog = new Dialog(this, R.style.load_dialog);

        View view = View.inflate(getApplicationContext(), R.layout.paymima_poup, null);
        dialog.setContentView(view);

        ppet_pwd = (PayPwdEditText) view.findViewById(R.id.ppet_pwd);
        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon dismisses the dialog and hides the keyboard, using the amount
                // field's window token.
                dialog.dismiss();
                imm.hideSoftInputFromWindow(et_withdraw.getWindowToken(), 0);
            }
        });

        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        // Shows the amount that will be submitted, taken from money at the moment the dialog
        // opens.
        tv_money.setText("¥ " + money);


        //设置密码输入框样式
        ppet_pwd.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.colorc5c5c5, R.color.point, 40);

        //设置输入完成监听
        ppet_pwd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            // checkAcctPwd reads the password from ppet_pwd itself; the str passed to onFinish is
            // not used.
            @Override
            public void onFinish(String str) {
                checkAcctPwd();
            }
        });

        dialog.show();

        // Runs after show. Clearing these flags lets the dialog window take focus and receive
        // keyboard input for the password field.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


    }

    //弹窗背景
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window. noPayPassword dims it to 0.8 while its
        // popup is open and restores 1 when the popup is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //让用户设置密码
    protected void noPayPassword() {

        // Builds a new popup on each call, asking the user to set a pay password, with a cancel
        // button and a go-to-settings button.
        View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);

        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));

        View parent = this.getLayoutInflater().inflate(R.layout.act_wallet_payword, null);

        photoMenuWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);


        ColorDrawable dw = new ColorDrawable(0x00000000);
        photoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // A touch released above the top of bind_layout dismisses the popup. Every touch
                // is consumed by returning true.
                int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // Dims the screen behind the popup; the dismiss listener below undoes it.
        backgroundAlpha(0.8f);
        // pop消失调用此方法
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                backgroundAlpha(1f);
            }
        });

        tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
        tv_tip.setText("您还没有设置支付密码，是否需要设置");

        tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);//取消
        tv_cancle.setText("取消");
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();

            }
        });

        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setText("去设置");
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithdrawActivity.this, SetPasswordAct.class);
                // Opens SetPasswordAct. Back on this screen, the user has to tap withdraw again,
                // since nothing here re-runs existsAcctPwd.
                startActivity(intent);


                photoMenuWindow.dismiss();
            }
        });

    }

    //校验密码是否正确
    private void checkAcctPwd() {

        // POSTs the trimmed six-box password. On "success" it submits the withdrawal and closes
        // the dialog. Wrong-password, illegal and error states clear the boxes and show a toast.
        // There is no default branch, so any other state leaves the dialog open with no message.
        String accPwd = ppet_pwd.getPwdText().toString().trim();

        OkHttpUtils.post()
                .url(URLTOServer.checkAcctPwd)
                .addParams("acctPwd", accPwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                switch (state) {
                                    case "success":
                                        // Submits using money as it is now, which the watcher may
                                        // have changed since the dialog opened.
                                        aliWithdrawReq();
                                        dialog.dismiss();
                                        break;

                                    case "noLogin":
                                        // The boxes are not cleared here, so the retried
                                        // checkAcctPwd reads the same password again.
                                        reLogin_checkAcctPwd();
                                        break;

                                    case "errorPwd":
                                        // Clears the boxes so a new password can be entered in the
                                        // same dialog.
                                        ppet_pwd.clearText();
                                        Toast.makeText(WithdrawActivity.this, "密码错误,请重新输入！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "illegal":
                                        ppet_pwd.clearText();
                                        Toast.makeText(WithdrawActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                                        break;

                                    case "error":
                                        ppet_pwd.clearText();
                                        Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });

    }

    //校验支付密码是否存在
    private void existsAcctPwd() {
        // Shows the loading dialog, then asks whether a pay password exists. On "success" it opens
        // the password dialog; on "fail" it opens the set-password popup. Every branch except
        // "noLogin" dismisses the loading dialog, which therefore stays up during the re-login.
        initProgressDialog();
        OkHttpUtils.get()
                .url(URLTOServer.existsAcctPwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                switch (state) {
                                    case "success":
                                        loadbar.dismiss();
                                        showPayWord();
                                        break;

                                    case "noLogin":
                                        //reLogin
                                        sessionFlag = 1;
                                        reLogin_existsAcctPwd();
                                        break;

                                    case "fail":
                                        loadbar.dismiss();
                                        noPayPassword();
                                        break;

                                    case "error":
                                        loadbar.dismiss();
                                        Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        loadbar.dismiss();
                                        Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                // Unlike queryAcctInfo, a JSON parse failure here also dismisses
                                // the loading dialog and tells the user.
                                loadbar.dismiss();
                                Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    //重新登录接口
    protected void reLogin_existsAcctPwd() {
        // Logs in again for existsAcctPwd. On "success" it calls existsAcctPwd again, which calls
        // show on the same reused loading dialog. Its failure paths dismiss that dialog.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // 重新登录返回数据打印
                                Log.d(TAG, "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    existsAcctPwd();
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(WithdrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    //重新登录接口
    protected void reLogin_checkAcctPwd() {
        // Logs in again for checkAcctPwd and retries it on "success". The loading dialog is not
        // involved, so nothing is dismissed.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WithdrawActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // 重新登录返回数据打印
                                Log.d(TAG, "onResponse: 重新登陆" + response);
                                if (jsonObject.getString("state").equals("success")) {
                                    checkAcctPwd();
                                } else {
                                    Toast.makeText(WithdrawActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    // 等待加载
    public void initProgressDialog() {
        // Creates the dialog only on the first call; later calls show the same instance again. A
        // touch outside does not close it.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);

            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back, also finishes the activity registered under "ITPay" in
            // TyjActivityManager.activitys, if one is present, before finishing this one.
            if (TyjActivityManager.activitys.containsKey("ITPay")) {
                TyjActivityManager.getActivity("ITPay").finish();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
