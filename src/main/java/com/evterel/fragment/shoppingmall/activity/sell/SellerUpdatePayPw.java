/*
 * Second step of changing a seller payment password: the user types a new password twice, and the
 * finish button only sends it once both fields are six characters long and match. Both text
 * watchers write the shared isSure flag, and the click handler reads it. The request also carries
 * the receive code, check type, old password and ident taken from the Intent. A noLogin reply
 * triggers a re-login with the phone and password stored in the "data" preferences, then the
 * update is posted again. On success it calls TyjApplication.destoryActivity with
 * "AccountActivity", opens PayConsumptionBondAcitvity and finishes this screen.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerUpdatePayPw extends BaseActivity{
	private EditText new_pay_password, sure_password;
	private RelativeLayout finish_button;
	/**
	 * Written by both text watchers and read by checkIsSureAndPassword; it is true only while both
	 * fields have exactly INPUT_VALIDATE_LENGTH characters.
	 */
	private boolean isSure=false;
	private String userPhone;
	private static final int INPUT_VALIDATE_LENGTH = 6;
	/**
	 * Created on first use by initProgressDialog, then reused; each response branch that ends the
	 * flow dismisses it.
	 */
	private Dialog loadbar = null;
	private String password;
	private String getRecevCode;
	private String checkType;
	private String oldPwd;
	private String ident;
	
	@Override
	protected void initVariables() {
		// These stored credentials are only used by reLogin; each is null if it was never saved.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent=getIntent();
		getRecevCode=intent.getStringExtra("recevCode");
		checkType=intent.getStringExtra("checkType");
		oldPwd=intent.getStringExtra("oldPwd");
		ident=intent.getStringExtra("ident");
		// Defaulting to empty means oldPwd and ident are always sent as strings, empty when the
		// caller gave no extra; receiveCode and checkType get no such default.
		if(oldPwd==null){
			oldPwd="";
		}
		if(ident==null){
			ident="";
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_update_pwd);
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new_pay_password=(EditText)findViewById(R.id.new_pay_password);
		sure_password=(EditText)findViewById(R.id.sure_password);
		finish_button=(RelativeLayout)findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkIsSureAndPassword();
			}
		});
		new_pay_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The edited field's length is taken untrimmed, while the other field is trimmed.
				// For example, with the other field holding "123456", typing the sixth character
				// here enables the button, and deleting one character disables it again.
				int length=s.length();
				String otherPassword=sure_password.getText().toString().trim();
				 int otherLength=otherPassword.length();
				if(length==INPUT_VALIDATE_LENGTH&&otherLength==INPUT_VALIDATE_LENGTH){
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
					isSure=true;
				}else{
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
					isSure=false;
				}
			}
		});
		sure_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This mirrors the watcher on new_pay_password with the roles swapped, so the
				// button state is right whichever field is typed last.
				int length=s.length();
				String otherPassword=new_pay_password.getText().toString().trim();
				int otherLength=otherPassword.length();
				if(length==INPUT_VALIDATE_LENGTH&&otherLength==INPUT_VALIDATE_LENGTH){
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
					isSure=true;
				}else{
					finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
					isSure=false;
				}
			}
		});
	}
	//判断按钮是否可用，两个密码是否一样
		private void checkIsSureAndPassword() {
			// Length was already checked through isSure, so only equality is tested here; while
			// isSure is false a tap does nothing at all.
			String first=new_pay_password.getText().toString().trim();
			String second=sure_password.getText().toString().trim();
			if(isSure){
				if(first.equals(second)){
					//密码验证一致，进行网络连接
					initProgressDialog();
					// The dialog is shown before the request so that every callback branch can
					// dismiss it.
					update();
				}else{
					Toast.makeText(SellerUpdatePayPw.this, R.string.password_defrent, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	
		/**
		 * 更改密码
		 */
		private void update() {
			// The field is read again at send time, so a retry after reLogin sends whatever the
			// field holds at that moment.
			String paypassword=new_pay_password.getText().toString().trim();
			OkHttpUtils
			.post()
			.url(URLTOServer.updateSellerAcctPwd)
			.addParams("newSellerAcctPwd", paypassword)
			.addParams("receiveCode", getRecevCode)
			.addParams("checkType", checkType)
			.addParams("oldPwd", oldPwd)
			.addParams("ident", ident)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onError(Call arg0, Exception arg1) {
					loadbar.dismiss();
					Toast.makeText(SellerUpdatePayPw.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					System.out.println(response);
					if(response!=null){
						try {
							JSONObject js=new JSONObject(response);
							String state=js.getString("state");
							// The dialog stays open here, because reLogin either re-sends the
							// update or dismisses the dialog itself.
							if(state.equals("noLogin")){
								reLogin();
							}else if(state.equals("success")){
								loadbar.dismiss();
								TyjApplication.destoryActivity("AccountActivity");
								Toast.makeText(SellerUpdatePayPw.this, R.string.validate_success, Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(SellerUpdatePayPw.this,PayConsumptionBondAcitvity.class);
								startActivity(intent);
								SellerUpdatePayPw.this.finish();
							}else if(state.equals("error")){
								loadbar.dismiss();
								Toast.makeText(SellerUpdatePayPw.this, R.string.server_error, Toast.LENGTH_SHORT).show();
							}else if(state.equals("errorCode")){
								loadbar.dismiss();
								Toast.makeText(SellerUpdatePayPw.this, "错误的手机验证码", Toast.LENGTH_SHORT).show();
							}else if(state.equals("illegal")){
								loadbar.dismiss();
								Toast.makeText(SellerUpdatePayPw.this, R.string.param_error, Toast.LENGTH_SHORT).show();
							}else if(state.equals("fail")){
								loadbar.dismiss();
								Toast.makeText(SellerUpdatePayPw.this, "验证不通过，操作失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadbar.dismiss();
						}
					}
				}
			});
		}
		/**
		 * Posts the stored phone and password. On "success" it calls update() again; any other
		 * state, or a network error, closes the dialog and shows an error.
		 */
		private void reLogin() {
			OkHttpUtils
			.post()
			.url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call arg0, Exception arg1) {
					loadbar.dismiss();
					Toast.makeText(SellerUpdatePayPw.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onResponse(String response) {
					if(response!=null){
						try {
							JSONObject js=new JSONObject(response);
							String state=js.getString("state");
							if(state.equals("success")){
								update();
							}else{
								loadbar.dismiss();
								Toast.makeText(SellerUpdatePayPw.this, R.string.server_error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadbar.dismiss();
						}
					}
				}
			});
		}

	@Override
	protected void loadData() {
			
	}
	
	/**
	 * 初始化进度条对话框
	 */
	public void initProgressDialog(){
		// One dialog is kept per activity, and setCancelable(false) stops the back key from hiding
		// it while a request is in flight.
		if (loadbar == null) { 
			//创建自定义样式dialog
			loadbar = new Dialog(this,R.style.load_dialog);
			//设置布局
			View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);// 不可以用“返回键”取消
			loadbar.show();
		}else{
			loadbar.show();//显示对话框
		}
	}
}
