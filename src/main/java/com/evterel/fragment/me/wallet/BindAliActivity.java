/*
 * Shows whether a payout account is bound and lets the user bind one or unbind it. onCreate reads
 * the stored phone and password from the "data" preferences, then queryAcctInfo sets bindFlag and
 * the account label from the server reply. Tapping the row branches on bindFlag: 0 opens
 * BindAccountActivity, 1 opens a confirmation popup whose OK button calls unBind, and -1 repeats
 * the query. When either request returns "noLogin", sessionFlag records which request to repeat,
 * and reLogin posts the stored credentials and reruns that request on success. A successful unbind
 * closes the popup and queries again, so the flag and label refresh together.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAliActivity extends Activity {


    private static final String TAG = "BindAliActivity";
    private TextView tv_aliaccount;
    private ImageView iv_back;
    private RelativeLayout rl_bindaccount;
    private PopupWindow photoMenuWindow;

    private TextView tv_cancle;
    private TextView tv_ok;
    private ImageView iv_cancle;
    /**
     * Private "data" preferences; onCreate reads them once to fill userPhone and password, which
     * reLogin sends.
     */
    private SharedPreferences sharedata;
    private SharedPreferences editor;

    private String userPhone;
    private String password;

    /**
     * Written just before reLogin is called; a successful relogin retries only for 1 or 2, so 0
     * means nothing is repeated.
     */
    private int sessionFlag = 0;  //重新登陆后要重试的请求：1表示查询，2表示解绑
    /**
     * Starts at 0, so a tap on the row before the first query reply arrives opens the bind screen.
     */
    private int bindFlag = 0;  //0表示未绑定，1表示已绑定，-1表示查询失败
    /**
     * onActivityResult reacts only when the request code and the result code both equal this pair.
     */
    final int RESULT_CODE = 0x65;
    final int REQUEST_CODE = 0x01;


    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_bindali);
        sharedata = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        // Read only here, so a credential stored later is not used by reLogin until the activity
        // is created again.
        userPhone=sharedata.getString("userPhone", null);
        password=sharedata.getString("password",null);

        initViews();

        // The query runs asynchronously; bindFlag and the label keep their initial values until
        // its callback fires.
        queryAcctInfo();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same row does three jobs, chosen by the last known bind state.
        rl_bindaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bindFlag==0){
                    Intent intent = new Intent(BindAliActivity.this,BindAccountActivity.class);
                    startActivity(intent);
                    // This screen is finished here, so it is not on the back stack when
                    // BindAccountActivity closes.
                    finish();
                }else if(bindFlag==1){
                    confirmUnBind();
                }else{
                    // bindFlag is -1 only after a network error in queryAcctInfo, so this tap
                    // works as a retry.
                    queryAcctInfo();
                }
            }
        });

    }

    /**
     * 重写回调函数用于接收第二个Activity返回过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "second" extra carries the account text to show, and receiving it marks the account
        // as bound without querying the server.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            String result = data.getStringExtra("second");
            tv_aliaccount.setText(result);
            bindFlag = 1;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the three views of the main layout are looked up here; the popup's buttons are found in
     * confirmUnBind each time it opens.
     */
    private void initViews() {

        tv_aliaccount = (TextView) findViewById(R.id.tv_aliaccount);
        rl_bindaccount = (RelativeLayout) findViewById(R.id.rl_bindaccount);
        iv_back = (ImageView) findViewById(R.id.imageView);
    }

    protected void confirmUnBind() {
        // A new popup is built on each call and kept in photoMenuWindow, because unBind dismisses
        // it after the server confirms.
        View popupWindowView =  getLayoutInflater().inflate(R.layout.bindali_poup, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_bindali, null),
                Gravity.CENTER, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        photoMenuWindow.setBackgroundDrawable(dw);
        // 点击弹窗内容上方的区域时关闭弹窗
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch closes the popup only when the finger lifts above the top of
                // bind_layout. For example, with that top at 200px, lifting at y=150 dismisses it
                // and lifting at y=250 does not. Every touch is consumed.
                int height = popupWindowView.findViewById(R.id.bind_layout)
                        .getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Dims the activity window while the popup shows; the dismiss listener restores full
        // opacity, so cancel, an outside tap and a successful unbind all undo it.
        backgroundAlpha(0.8f);
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            // 在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


        tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });


        tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调取解绑接口，修改bindFlag，刷新账户信息
                unBind();
            }
        });

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 1 is opaque and 0.8 is the dimmed value
        // used while a popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //重新登陆接口
    protected void reLogin() {

        // Posts the stored phone and password. Only a "success" state triggers a retry of the
        // request named by sessionFlag; other states do nothing, and a network error only shows a
        // toast.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(BindAliActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d(TAG, "onResponse: 重新登陆" + response);
                        String state = jsonObject.getString("state");
                        if (state.equals("success")) {
                            // sessionFlag is not cleared here, so it keeps its value until the
                            // next "noLogin" reply sets it again.
                            if(sessionFlag==1){
                                queryAcctInfo();
                            }else if(sessionFlag==2){
                                unBind();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    //查询接口
    private void queryAcctInfo(){
        // The GET carries no parameters; a "noLogin" reply sends control through reLogin, which
        // calls this method again.
        OkHttpUtils.get().url(URLTOServer.queryAcctInfo).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Marks the state as unknown, so the next row tap queries again instead of binding
                // or unbinding.
                bindFlag = -1;
                Toast.makeText(BindAliActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+ response);
                if (response != null) {
                   JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            // 重新登录
                            sessionFlag = 1;
                            reLogin();
                        } else if (state.equals("success")) {
                            final JSONObject obj_user = obj.getJSONObject("data");
                            // Whether the account counts as bound depends only on whether the
                            // "aliAccount" key is present in "data".
                            if(obj_user.has("aliAccount")){
                                bindFlag = 1;
                                tv_aliaccount.setText(obj_user.getString("aliAccount"));
                            }else{
                                bindFlag = 0;
                                tv_aliaccount.setText("未绑定");
                            }
                        } else if (state.equals("fail")) {
                            Toast.makeText(BindAliActivity.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(BindAliActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(BindAliActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BindAliActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks "state" or "data", ends here and
                        // changes no state.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //解绑接口
    private void unBind(){
        // Also a parameterless GET; on "success" it closes the popup and re-queries so the label
        // shows the new state.
        OkHttpUtils.get().url(URLTOServer.unBind).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(BindAliActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+ response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            // 重新登录
                            sessionFlag = 2;
                            reLogin();
                        } else if (state.equals("success")) {
                            Toast.makeText(BindAliActivity.this, "您已成功解除绑定！", Toast.LENGTH_SHORT).show();
                            // photoMenuWindow was set by confirmUnBind; dismissing it also runs
                            // the listener that restores window opacity.
                            photoMenuWindow.dismiss();
                            queryAcctInfo();
                        } else if (state.equals("fail")) {
                            Toast.makeText(BindAliActivity.this, "服务器异常，请重试！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(BindAliActivity.this, "参数非法！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(BindAliActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BindAliActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Back finishes this screen and, if TyjActivityManager holds an "ITPay" entry, that activity
     * too, returning false. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The map is checked first, so getActivity is only called for a key that is present.
            if(TyjActivityManager.activitys.containsKey("ITPay")){
                TyjActivityManager.getActivity("ITPay").finish();
            }
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
