/*
 * Shows the wallet home screen: the balance and tianbao totals, fetched again each time the screen
 * resumes, plus rows that open the bill, account-binding, payment-password, money and tianbao
 * screens. Requests go through OkHttpUtils. When the server answers "noLogin", the caller stores
 * in sessionFlag which request to repeat, and reLogin posts the phone and password saved in the
 * "data" preferences. If that succeeds, the stored request runs again. isBindAli checks the
 * server's real-name status before opening the payment-password screen, using a shared loading
 * dialog and, for some statuses, a dimmed popup that leads to RealNameActivity. The back key also
 * finishes an activity registered as "ITPay".
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.wallet.mytianbao.MyTianBaoActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BuyerAccountActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包首页
 * */
public class WalletActivity extends Activity{

    private ImageView iv_back;
    private RelativeLayout rl_bill;
    private RelativeLayout rl_account;
    private RelativeLayout rl_payment;
    private RelativeLayout rl_money;
    private RelativeLayout rl_tianbao;
    private TextView tv_money;
    private TextView tv_tianbao;
    /**
     * Handle to the "data" preferences file, read once in onCreate for the saved login phone and
     * password.
     */
    private SharedPreferences sharedata;
    private String userPhone;
    /**
     * The saved login password, which may be null if it was never stored; it is used only as a
     * reLogin parameter.
     */
    private String password;
    /**
     * Replaced by a new popup on every realName call. It is dismissed by the "否" or "是" buttons or
     * by a tap above bind_layout.
     */
    private PopupWindow photoMenuWindow;
    private TextView tv_tip;
    private TextView tv_cancle;
    private TextView tv_ok;
    private static final String TAG = "WalletActivity";
    /**
     * Created the first time initProgressDialog runs and reused after that; isBindAli dismisses it
     * once it has handled a response.
     */
    private Dialog loadbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//通过该方法去掉程序的标题栏
        setContentView(R.layout.act_wallet);
        TyjActivityManager.removeAllActivity();
        // "WalletActivity" is this screen's key in TyjActivityManager, the same registry onKeyDown
        // checks for an "ITPay" entry.
        TyjActivityManager.addActivity(this, "WalletActivity");
        sharedata  = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Both values are null if nothing was saved; they are only posted by reLogin.
        userPhone = sharedata.getString("userPhone",null);
        password = sharedata.getString("password",null);
        // Views must be bound before the listeners below are attached, because each listener call
        // uses one of these fields.
        initViews();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, BuyerAccountActivity.class);
                startActivity(intent);
            }
        });
        rl_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, BindAliActivity.class);
                startActivity(intent);
            }
        });
        // This row opens WalletPaywordActivity directly and does not go through the real-name
        // check in isBindAli.
        rl_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, WalletPaywordActivity.class);
                startActivity(intent);
            }
        });
        rl_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WalletActivity.this, MyMoneyActivity.class);
                startActivity(intent);

            }
        });

        rl_tianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, MyTianBaoActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        // Querying in onResume instead of onCreate refreshes the totals on first display and again
        // on every return from the screens opened above, such as MyMoneyActivity.
        super.onResume();
        //查询个人账户信息
        queryAcctInfo();
    }

    private void initViews() {
        tv_money = (TextView) findViewById(R.id.tv_total);
        tv_tianbao = (TextView) findViewById(R.id.tv_tianbao);
        iv_back = (ImageView) findViewById(R.id.imageView);
        rl_bill = (RelativeLayout) findViewById(R.id.rl_bill);
        rl_account = (RelativeLayout) findViewById(R.id.rl_account);
        rl_payment = (RelativeLayout) findViewById(R.id.rl_payment);
        rl_money = (RelativeLayout) findViewById(R.id.rl_money);
        rl_tianbao = (RelativeLayout) findViewById(R.id.rl_tianbao);
    }

    ArrayList<String> allImageUrl = new ArrayList<String>();
    /**
     * Records which request reLogin repeats after a successful re-login: 1 repeats queryAcctInfo
     * and 2 repeats existsAcctPwd. The start value 0 repeats nothing. Each caller sets it just
     * before calling reLogin, so the most recent "noLogin" answer decides the retry.
     */
    private int sessionFlag = 0;
    //session超时,执行重新登录
    protected void reLogin(){
        // Posts the saved phone and password to reLoginUrl. Only a "success" state leads to a
        // retry. Any other state, a null body or an unparsable body is dropped without telling the
        // user, and a network error shows a toast.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: 重新登陆", e);
                Toast.makeText(WalletActivity.this,"网络异常，请稍后重试！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                if(response!=null){
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        Log.d(TAG, "onResponse: 重新登陆"+response);
                        String state = jsonObject.getString("state");
                        if(state.equals("success")){
                            // Worked case: queryAcctInfo gets "noLogin" and sets the flag to 1,
                            // re-login succeeds, and this branch queries the account again. The
                            // flag is not reset, so it holds that value until another request sets
                            // it.
                            if(sessionFlag == 1){
                                queryAcctInfo();
                            }else if(sessionFlag == 2){
                                existsAcctPwd(); //查询是否存在支付密码
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //查询个人账户信息
    private void queryAcctInfo(){
        // Sends a GET with no parameters. A "noLogin" state hands control to reLogin, which runs
        // this query again with sessionFlag 1.
        OkHttpUtils.get().url(URLTOServer.queryAcctInfo)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: 查询个人账户信息", e);
                        Toast.makeText(WalletActivity.this,"网络异常，请稍后重试！",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if(response!=null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if(state.equals("noLogin")){
                                    sessionFlag = 1;
                                    reLogin();
                                }else if(state.equals("success")){
                                    // On success the data.total and data.tianbao strings are shown
                                    // exactly as the server sends them. If a key is missing, a
                                    // JSONException is raised; it is only logged, and the previous
                                    // text stays on screen.
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    tv_money.setText(obj_user.getString("total"));
                                    tv_tianbao.setText(obj_user.getString("tianbao"));
                                }else if(state.equals("fail")){
                                    Toast.makeText(WalletActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    Toast.makeText(WalletActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(WalletActivity.this,"错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(WalletActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //查询是否存在支付密码
    private void existsAcctPwd(){
        // Asks the server whether a payment password exists. Only the "noLogin" path and the
        // failure states have any visible effect: the "success" branch is empty, and network
        // errors are ignored without a message.
        OkHttpUtils.get().url(URLTOServer.existsAcctPwd)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if(response!=null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if(state.equals("noLogin")){
                                    // Flag 2 makes a successful reLogin call this method again.
                                    sessionFlag = 2;
                                    reLogin();
                                }else if(state.equals("success")){
                                }else if(state.equals("fail")){
                                    Toast.makeText(WalletActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    Toast.makeText(WalletActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(WalletActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //我的支付密码,判断是否绑定过支付宝
    private void isBindAli(){
        // The loading dialog is shown before the request. Every state handled below except
        // "noLogin" dismisses it, and so does the JSON error path.
        initProgressDialog();
        OkHttpUtils.get().url(URLTOServer.isBindAli)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        if(response!=null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if(state.equals("noLogin")){
                                    // This uses the same flag value as existsAcctPwd, so after a
                                    // successful re-login reLogin calls existsAcctPwd.
                                    sessionFlag = 2;
                                    reLogin();
                                }else if(state.equals("success")){
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // Branches on data.isRealName: "3" opens
                                    // WalletPaywordActivity; "0", "1" or "6" show the realName
                                    // popup; "2" shows an in-progress toast. Any other value only
                                    // dismisses the dialog.
                                    if (obj_user.getString("isRealName").equals("3")){
                                        Intent intent = new Intent();
                                        intent.setClass(WalletActivity.this, WalletPaywordActivity.class);
                                        startActivity(intent);
                                    }else if(obj_user.getString("isRealName").equals("0") || obj_user.getString("isRealName").equals("1") || obj_user.getString("isRealName").equals("6")){
                                        realName();
                                    }else if(obj_user.getString("isRealName").equals("2")){
                                        Toast.makeText(WalletActivity.this,"认证正在处理中，请稍后重试",Toast.LENGTH_SHORT).show();
                                    }
                                    loadbar.dismiss();
                                }else if(state.equals("fail")){
                                    loadbar.dismiss();
                                    Toast.makeText(WalletActivity.this,"服务器异常，请重试！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("illegal")){
                                    loadbar.dismiss();
                                    Toast.makeText(WalletActivity.this,"参数非法！",Toast.LENGTH_SHORT).show();
                                }else if(state.equals("error")){
                                    loadbar.dismiss();
                                    Toast.makeText(WalletActivity.this,"错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    loadbar.dismiss();
                                    Toast.makeText(WalletActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                Toast.makeText(WalletActivity.this,"服务器异常",Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void initProgressDialog(){
        // The dialog is built once and reused on later calls, so repeated requests do not stack
        // new dialog instances.
        if(loadbar == null){
            loadbar = new Dialog(this, R.style.load_dialog);
            // Taps outside the dialog do not close it, so it stays up until a response is handled.
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load,null);
            loadbar.setContentView(v);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Changes the opacity of the whole activity window, from 0.0 (transparent) to 1.0
        // (opaque). realName dims it to 0.8 while its popup is up.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    /**实名认证提示弹框*/
    protected void realName(){
        // The popup view is inflated again on every call, so its text and listeners are set fresh
        // below each time.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup, null);
        // Passing true makes the popup focusable, so it receives key and touch input while it is
        // shown.
        photoMenuWindow = new PopupWindow(popupWindowView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow .setBackgroundDrawable(new ColorDrawable(0));
        // The popup is centered on the screen with no offset.
        photoMenuWindow .showAtLocation(getLayoutInflater().inflate(R.layout.act_wallet, null), Gravity.CENTER,0,0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        photoMenuWindow .setBackgroundDrawable(dw);
        // Uses the top edge of bind_layout inside the popup as the boundary. A touch released
        // above it closes the popup. For example, with the top at 300 px, a release at y=120
        // dismisses and one at y=450 does not. Returning true marks every touch that reaches the
        // popup's root view as handled.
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
        backgroundAlpha(0.8f); // 透明度设置,0.0f为完全的透明,1.0f为完全不透明
        // The dismiss listener restores full opacity however the popup closes: the buttons, a tap
        // above bind_layout, or any other dismissal.
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupwindow消失时要恢复画面背景的透明度
                backgroundAlpha(1.0f);
            }
        });
        tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);// 提示文字
        String paragraph_one = "您还没有进行实名认证，是否先进行实名认证";
        tv_tip.setText(paragraph_one);

        tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setText("否");
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenuWindow.dismiss();
            }
        });
        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setText("是");
        // The confirm button sends "3" as jumpFlag to RealNameActivity and then closes the popup;
        // that dismissal also restores the window alpha through the listener above.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                intent = new Intent(WalletActivity.this, RealNameActivity.class);
                String jumpFlag = "3";
                intent.putExtra("jumpFlag", jumpFlag);
                startActivity(intent);
                photoMenuWindow.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, the "ITPay" activity is finished first if it is registered, then this
        // screen, and the method returns false. Every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(TyjActivityManager.activitys.containsKey("ITPay")){
                TyjActivityManager.getActivity("ITPay").finish();
            }
            finish();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
