/*
 * Sets a new payment password in the reset flow, carrying ident and receiveCode from the intent to
 * the next screen. A code entered in PayPwdEditText that passes isRepeat goes to checkAcctPwd,
 * which posts it to the server to compare with the current password. A "success" reply means it
 * matches the current one, so it is rejected; "errorPwd" means it differs, so it is forwarded with
 * ident and receiveCode to MakesureFpAct. A "noLogin" reply goes through reLogin_checkAcctPwd,
 * which posts the stored credentials and reruns the check on success. One shared loading dialog is
 * shown at the start of each check and dismissed by the branches that end it.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.wallet.widget.PayPwdEditText;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetSetPwAct extends Activity{

	private PayPwdEditText payPwdEditText;
	private TextView tv_title;
	private TextView tv_tip;
	private TextView tv_pwd_rule;
	private ImageView iv_back;
	private String ident;
	private String receiveCode;
	/**
	 * Created once by initProgressDialog and reused by every later check.
	 */
	private Dialog loadbar;

	private String userPhone;
    private String password;
    private SharedPreferences sharedata;
	/**
	 * Filled at the start of each checkAcctPwd call, so a retry after relogin re-reads the field.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_wallet_change);
        sharedata = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        userPhone=sharedata.getString("userPhone", null);
        password=sharedata.getString("password",null);
        Intent i = getIntent();
        ident = i.getStringExtra("ident");
        receiveCode = i.getStringExtra("receiveCode");
        init();
	}

	protected void init() {

		payPwdEditText = (PayPwdEditText) findViewById(R.id.ppe_pwd);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("重置支付密码");
		tv_tip = (TextView) findViewById(R.id.textView18);
		tv_tip.setText("设置支付密码,用于支付验证");
		tv_pwd_rule = (TextView) findViewById(R.id.textView15);
		tv_pwd_rule.setVisibility(View.VISIBLE);
		iv_back = (ImageView) findViewById(R.id.imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		// The finish callback is the only path that starts the server check.
		payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f,
                R.color.color999999, R.color.color999999, 40);
		payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String pwd) {
				if(isRepeat(pwd)){
					Toast.makeText(ForgetSetPwAct.this,"支付密码不能是重复、连续的数字",Toast.LENGTH_SHORT).show();
					payPwdEditText.clearText();
				}else{
					/**
					 * acctPwd        输入的解密码
					 *
					 */
                    checkAcctPwd();
				}
			}
		});
	}
    //查询解码接口
    private void checkAcctPwd() {
		initProgressDialog();
		// Read back from the widget and trimmed, rather than taken from the onFinish argument.
		newPwd = payPwdEditText.getPwdText().toString().trim();
        OkHttpUtils.post().url(URLTOServer.checkAcctPwd)
                .addParams("acctPwd",newPwd)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(ForgetSetPwAct.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d("ElectionServiceUtil", "onResponse: "+ response);
                if(response!=null){
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");

                        // The loading dialog stays up through relogin; a successful relogin calls
                        // checkAcctPwd, which shows it again.
                        if(state.equals("noLogin")){
                            reLogin_checkAcctPwd();
                        }else if(state.equals("success")){
                            loadbar.dismiss();
							Toast.makeText(ForgetSetPwAct.this, "新密码不能与原密码相同！", Toast.LENGTH_SHORT).show();
                            payPwdEditText.clearText();
                        }else if(state.equals("errorPwd")){
							// 进入旧密码不对
                            loadbar.dismiss();
							Intent intent = new Intent();
							intent.setClass(ForgetSetPwAct.this, MakesureFpAct.class);
							intent.putExtra("ident",ident);
							intent.putExtra("receiveCode",receiveCode);
							intent.putExtra("password",newPwd);
							startActivity(intent);
							finish();
                        }else if(state.equals("illegal")){
                            loadbar.dismiss();
                            payPwdEditText.clearText();
                            Toast.makeText(ForgetSetPwAct.this, "参数异常！", Toast.LENGTH_SHORT).show();
                        }else if(state.equals("error")){
                            loadbar.dismiss();
                            payPwdEditText.clearText();
                            Toast.makeText(ForgetSetPwAct.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
						loadbar.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        });
    }
	/**
	 * The first call builds the dialog so an outside touch cannot close it; later calls only show
	 * the same instance again.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load,
					null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
    /**
     * Posts the stored phone and password. On "success" the whole check runs again; any other
     * state dismisses the dialog and clears the field, and a network error shows a toast.
     */
    protected void reLogin_checkAcctPwd() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(ForgetSetPwAct.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("ElectionServiceUtil", "onResponse: 重新登陆" + response);
                        String state = jsonObject.getString("state");
                        if (state.equals("success")) {
                            checkAcctPwd();
                        } else {
                            loadbar.dismiss();
                            payPwdEditText.clearText();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * The same 20-entry exact-match list used on the change-password screen: ten repeated-digit
     * codes and ten ascending runs that wrap from 9 to 0.
     */
    protected boolean isRepeat(String pwd) {
		if(pwd.equals("000000")||pwd.equals("111111")||pwd.equals("222222")||pwd.equals("333333")||pwd.equals("444444")||pwd.equals("555555")||pwd.equals("666666")||pwd.equals("777777")
				||pwd.equals("888888")||pwd.equals("999999")||pwd.equals("012345")||pwd.equals("123456")||pwd.equals("234567") ||pwd.equals("345678") ||pwd.equals("456789")||pwd.equals("567890")
				|| pwd.equals("678901")|| pwd.equals("789012")|| pwd.equals("890123")|| pwd.equals("901234"))
			return true;
		return false;
	}
}
