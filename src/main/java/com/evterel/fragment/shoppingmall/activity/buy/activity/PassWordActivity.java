/*
 * Collects a six-character payment password in a small window and returns it to the caller. As
 * soon as the trimmed input is six characters long, it is stored in StaticData.sellerPassword and
 * put in a result intent under "password" with code 101, and the activity finishes. The
 * forgot-password link does one of two things. If the "seller" extra is true, it opens the
 * seller's validation screen. Otherwise isBindAli asks the server about the account's verification
 * state and then opens the reset screen, shows a verification popup, or shows a toast. When the
 * server reports "noLogin", reLoginISSetPayPassword signs in again with the phone and password
 * read in onCreate, and sessionFlag set to 2 makes a successful sign-in call isBindAli again.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.account.SetPayPassWordActivity;
import com.evterel.fragment.me.account.ValidatePayPassword;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.wallet.WalletForgetPWAct;
import com.evterel.utils.StaticData;
import com.evterel.fragment.shoppingmall.activity.sell.SellerValidatePayPw;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordActivity extends Activity {

    //    值传递相关
    private String orderId;
    // 作品id
    private String worksId;
    //  实付资金
    private String realPay;
    //    实付元宝
    private String realYuanBao;
    //   可动用资金
    private String expendableFund;
    //    元宝数
    private String yuanBaoCount;
//    控件相关
    //密码
    private EditText et_password;

    //    返回键
    private ImageView iv_back;
    //     忘记密码
    private TextView tv_forgetpassword;

    // 实名认证弹框及其控件
    private PopupWindow photoMenuWindow;
    /**
     * The popup's prompt, cancel and confirm views are looked up again from the newly inflated
     * layout each time realName builds the popup.
     */
    private TextView tv_tip;
    private TextView tv_cancle;
    private TextView tv_ok;

    /**
     * Created lazily by initProgressDialog and reused after that, so it is null until the first
     * isBindAli call; the null checks in the re-login callbacks depend on this.
     */
    private Dialog loadbar;
    // 日志Tag
    private static final String TAG = "PassWordActivity";
    // 用户信息
    private SharedPreferences sharedata;
    // 用户手机号
    private String userPhone;
    // 用户密码
    private String password;
    private String userId10;

    // 标识code
    private String signal;

    //   布局高度差不超过100的次数，达到3次时关闭页面
    private int i = 0;
    //    session过期重新登录后，值为2时再次请求isBindAli
    private int sessionFlag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_payload);

        // Both values default to null when the keys are missing, and they are later sent as the
        // phone and password parameters of the re-login request.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        initViews();
        final View mCommLay = findViewById(R.id.relativeLayout1);
        ViewTreeObserver mViewTreeObserver = mCommLay.getViewTreeObserver();
        // Runs on every global layout pass. It counts only the passes where the root view is at
        // most 100 px taller than relativeLayout1. Larger gaps do not reset the count, so the
        // qualifying passes need not be in a row.
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = mCommLay.getRootView().getHeight();
                int rect = screenHeight - mCommLay.getHeight();
                // Example: a root height of 1920 and a layout height of 1850 give 70, which
                // counts. A layout height of 1100 gives 820, which is ignored.
                if (rect <= 100) {
                    i++;
                    // The third counted pass closes the page, and the counter goes back to 0 for
                    // any later passes before the activity is destroyed.
                    if (i >= 3) {
                        finish();
                        i = 0;
                    }
                }
            }
        });
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取密码
        et_password = (EditText) findViewById(R.id.et_password);
        //    忘记密码
        tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
        tv_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "seller" extra defaults to false. The seller path makes no network call and
                // returns early, so this activity stays open behind the new screen.
                if (getIntent().getBooleanExtra("seller", false)) {
                    startActivity(new Intent(PassWordActivity.this, SellerValidatePayPw.class));
                    return;
                }
                isBindAli();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int lenedit = s.length();
                // Leading and trailing spaces are removed before the length check, so "123456 "
                // also submits "123456".
                String stwidth = "" + et_password.getText().toString().trim();


                // Only a trimmed length of exactly six submits. If seven characters arrive at
                // once, for example by pasting, the length jumps past six and nothing is
                // submitted.
                if (stwidth.length() == 6) {

                    Intent data = new Intent();
                    String pwd = et_password.getText().toString().trim();
                    // Kept in a static field as well as in the result intent, so other screens can
                    // read it after this activity has finished.
                    StaticData.sellerPassword = pwd;
                    data.putExtra("password", pwd);
                    // The caller must check for the custom result code 101 to pick up the password
                    // extra.
                    setResult(101, data);

                    finish();
                }
            }
        });
    }

    /*
     * 点击back键时销毁Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean a;
        // The back key closes the page with no exit animation and returns false without passing
        // the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            a = false;
        } else {
            a = super.onKeyDown(keyCode, event);
        }
        return a;
    }


    /**
     * 判断是否绑定支付宝及实名接口
     */
    private void isBindAli() {
        // The loading dialog is shown before the request. Each state branch below dismisses it,
        // except "noLogin", which leaves it up while the re-login runs.
        initProgressDialog();
        OkHttpUtils.get().url(URLTOServer.isBindAli).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(PassWordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            // This flag tells the re-login callback that the request to repeat is
                            // isBindAli.
                            sessionFlag = 2;
                            // 获取session过期，调用重新登录接口，重新获取session
                            reLoginISSetPayPassword();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            // Each comparison reads "isRealName" again. A missing key throws a
                            // JSONException, which the catch below handles with a dismiss and a
                            // toast.
                            if (obj_user.getString("isRealName").equals("3")) {
                                // Both SMS permissions are requested together. The granted and
                                // denied callbacks both open WalletForgetPWAct, so the outcome of
                                // the request does not change where the user goes.
                                if (PermissionsUtil.hasPermission(PassWordActivity.this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS})) {
                                    Intent intent = new Intent();
                                    intent.setClass(PassWordActivity.this, WalletForgetPWAct.class);
                                    startActivity(intent);
                                } else {
                                    PermissionsUtil.requestPermission(PassWordActivity.this, new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            Intent intent = new Intent();
                                            intent.setClass(PassWordActivity.this, WalletForgetPWAct.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull String[] permissions) {
                                            Intent intent = new Intent();
                                            intent.setClass(PassWordActivity.this, WalletForgetPWAct.class);
                                            startActivity(intent);
                                        }
                                    }, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
                                }
                                // Runs right after the start or the permission request, without
                                // waiting for the request's outcome.
                                finish();
                            } else if (obj_user.getString("isRealName").equals("0") || obj_user.getString("isRealName").equals("1") || obj_user.getString("isRealName").equals("6")) {//实名  弹出框
                                realName();
                            } else if (obj_user.getString("isRealName").equals("2")) {
                                Toast.makeText(PassWordActivity.this, "认证正在处理中，请稍后重试", Toast.LENGTH_SHORT).show();

                            }
                            // This one dismiss covers every isRealName branch above.
                            loadbar.dismiss();
                        } else if (state.equals("fail")) {
                            loadbar.dismiss();
                            Toast.makeText(PassWordActivity.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            loadbar.dismiss();
                            Toast.makeText(PassWordActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            loadbar.dismiss();
                            Toast.makeText(PassWordActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(PassWordActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        loadbar.dismiss();
                        Toast.makeText(PassWordActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
   初始化loading
    */
    public void initProgressDialog() {

        // Taps outside the dialog do not close it. The back key is not blocked here, unlike the
        // loading dialog in the scene preview.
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

    /*
    *
    * 修改背景透明度的方法
    * */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole window; 1f is fully opaque and smaller values let more
        // through.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /*
   进行实名认证弹框
    */
    protected void realName() {
        //获取popupwindow布局
        View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);

        // Created as focusable so the popup receives touch and key input.
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //   设置外部可点击
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Shown before the remaining setters run, so those setters act on a popup that is already
        // visible.
        photoMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        photoMenuWindow.setBackgroundDrawable(dw);
        // Only touches that the buttons do not handle reach this root listener. When the finger
        // lifts above the top edge of bind_layout, the popup closes. For example, with bind_layout
        // at top 300, lifting at y 120 closes it and lifting at y 450 does not. Every touch is
        // consumed.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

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
        // The window is dimmed here, and the dismiss listener below restores it. That covers every
        // way the popup can close: the cancel button, the confirm button and a tap above the
        // panel.
        backgroundAlpha(0.8f);
        //PopupWindow关闭时恢复背景
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);//此处背景变亮
            }
        });

        tv_tip = ((TextView) popupWindowView.findViewById(R.id.tv_take_photo));
        tv_tip.setText("您还没有进行实名认证，是否先进行实名认证");  //   提示是文本

        tv_cancle = ((TextView) popupWindowView.findViewById(R.id.tv_cancle));
        tv_cancle.setText("否"); //  取消

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();

            }
        });
        tv_ok = ((TextView) popupWindowView.findViewById(R.id.tv_ok));
        tv_ok.setText("是");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(PassWordActivity.this, RealNameActivity.class);
                // Passed as a string, so RealNameActivity must read it with getStringExtra.
                String jumpFlag = "4";
                intent.putExtra("jumpFlag", jumpFlag);
                startActivity(intent);
                photoMenuWindow.dismiss();

            }
        });

    }

    /**
     * 请求是否设置过支付密码
     */
    private void selectUserIsSetPayPassword() {
        // Unlike isBindAli, this request shows no loading dialog. It chooses between validating an
        // existing payment password ("success") and setting a new one ("fail").
        OkHttpUtils.post().url(URLTOServer.existsPaymentPassword).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PassWordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // sessionFlag is not set here, so a successful re-login repeats isBindAli
                        // only if an earlier isBindAli call already set the flag to 2.
                        if (state.equals("noLogin")) {
                            // 获取session过期，调用重新登录接口，重新获取session
                            reLoginISSetPayPassword();
                        } else if ("success".equals(state)) {
                            // This activity is registered under its name before either screen
                            // opens, which lets TyjApplication find it by that name later.
                            TyjApplication.addDestoryActivity(PassWordActivity.this, "PassWordActivity");
                            Intent intent = new Intent(PassWordActivity.this, ValidatePayPassword.class);
                            intent.putExtra("shop", "2");
                            startActivity(intent);
                        } else if ("fail".equals(state)) {
                            TyjApplication.addDestoryActivity(PassWordActivity.this, "PassWordActivity");
                            Intent intent = new Intent(PassWordActivity.this, SetPayPassWordActivity.class);
                            intent.putExtra("shop", "2");
                            startActivity(intent);
                        } else {
                            Toast.makeText(PassWordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PassWordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 重新登录，重新获取session
     */
    protected void reLoginISSetPayPassword() {
        // Sends the phone and password that were cached in onCreate.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // This path can be reached from selectUserIsSetPayPassword before any loading
                // dialog has been created, so loadbar may still be null.
                if (loadbar != null) {
                    loadbar.dismiss();
                }
                Toast.makeText(PassWordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("success")) {
                            // 重新获取session成功，标识为2时再次请求isBindAli
                            if (sessionFlag == 2) {
                                isBindAli();
                            }
                        } else {
                            if (loadbar != null) {
                                loadbar.dismiss();
                            }
                            // Every failed re-login state ends up here and gets the same
                            // server-error toast.
                            Toast.makeText(PassWordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
