/*
 * Lets a seller set a six-character payment password. Two text watchers keep a flag that turns on,
 * and restyle the finish button, only when both fields hold exactly six characters; a tap then
 * compares the two entries. Matching input is posted as "sellerAcctPwd". A "noLogin" reply runs a
 * re-login with the stored phone and password, and when that succeeds the comparison and post run
 * again. On success it calls destoryActivity with "AccountActivity", opens
 * PayConsumptionBondAcitvity and finishes; other states show a toast and hide the loading dialog.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class SetSellerPayPWActivity extends BaseActivity {

	private static final String TAG = "SetSellerPayPWActivity";
	
	/**
	 * The edited field is measured raw while the other field is trimmed. For example, first
	 * "123456" and second "12345 " enable the button (6 and 6), but the trimmed comparison
	 * "123456" vs "12345" then fails with the mismatch toast.
	 */
	private static final int USER_PASSWORD_LENGTH = 6;

	private String userPhone;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 用户账号
	 */
	private TextView user_account_number;

	/**
	 * 第一个密码
	 */
	private EditText first_edit;

	/**
	 * 第二个密码
	 */
	private EditText second_edit;

	/**
	 * 完成按钮
	 */
	private RelativeLayout finish_button;

	/**
	 * Set only by the two watchers; it starts false, so the button does nothing until both fields
	 * have been typed into.
	 */
	private boolean isFinish = false;
	/**
	 * 等待动画框
	 */
	private Dialog loadbar = null;
	@Override
	protected void initVariables() {
		// userPhone is shown as the account number and both values feed reLogin; a missing key
		// yields null.
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_pay_password);
		ImageView iv_back=(ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		user_account_number = (TextView) findViewById(R.id.user_account_number);
		user_account_number.setText(userPhone);
		
		first_edit = (EditText) findViewById(R.id.first_edit);
		second_edit = (EditText) findViewById(R.id.second_edit);

		finish_button = (RelativeLayout) findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new OnClickListener() {

			// Taps are silently ignored while isFinish is false; no message tells the user why.
			@Override
			public void onClick(View view) {
				//两个密码都为6位时才可以点击
				if(isFinish)
				{checkSetUserPayPassword();}
			}
		});
        
		//添加文本监听：设置有效个数
		first_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {  
            }  
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                  
            }  
  
            @Override  
            public void afterTextChanged(Editable editable) {  
                int length=editable.length();  
                String other_edit=second_edit.getText().toString().trim();
                int other_length=other_edit.length();
                // Both the button background and the flag are recomputed on every edit, so
                // deleting a character drops back to the inactive shape.
                if(length == USER_PASSWORD_LENGTH&&other_length== USER_PASSWORD_LENGTH){
                	finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                	isFinish=true;
                }else{
                	finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                	isFinish=false;
                }
                    
            }  
        });  
		//添加文本监听：设置有效个数
		second_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {  
            }  
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
  
            @Override  
            public void afterTextChanged(Editable editable) {  
                int length=editable.length();  
                String other_edit=first_edit.getText().toString().trim();
                int other_length=other_edit.length();
                // Mirror of the first watcher with the roles of the fields swapped; both are
                // needed so that typing into either field last can enable the button.
                if(length == USER_PASSWORD_LENGTH&&other_length== USER_PASSWORD_LENGTH){
                	finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_press_button));
                	isFinish=true;
                }else{
                	finish_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_login_button));
                	isFinish=false;
                }
                    
            }  
        });  
		
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 检测两个密码是否一致
	 */
	private void checkSetUserPayPassword() {
		// Both entries are trimmed before comparing, so surrounding spaces do not count toward the
		// match.
		String first = first_edit.getText().toString().trim();
		String second = second_edit.getText().toString().trim();
		if (first.equals(second)) {
			// The dialog is shown only for matching entries; a mismatch shows just the toast.
			initProgressDialog();
			setUserPayPassword(first);
		} else {
			// 两次密码不一致
			Toast.makeText(SetSellerPayPWActivity.this,
					R.string.password_defrent, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initProgressDialog() {
		if (loadbar == null) {
			// setCancelable(false) blocks both the back key and outside taps, so only the response
			// callbacks below can hide this dialog.
			loadbar = new Dialog(SetSellerPayPWActivity.this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
	private void setUserPayPassword(final String password) {
		// Only the new password is sent; the request carries no phone or user id.
		OkHttpUtils.post().url(URLTOServer.setSellerAcctPwd)
		.addParams("sellerAcctPwd", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(SetSellerPayPWActivity.this,
						R.string.net_error,Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				// A null body is handled like a network failure: a toast is shown and the dialog
				// is hidden.
				if(response!=null){
					try {
						JSONObject json=new JSONObject(response);
						String state=json.getString("state");
						if(state.equals("noLogin")){
							reLogin();
						}else if("success".equals(state)){
							// On success, AccountActivity is passed to destoryActivity, the next
							// screen is started, this one finishes, and the dialog is hidden last.
							TyjApplication.destoryActivity("AccountActivity");
							Intent intent=new Intent(SetSellerPayPWActivity.this,PayConsumptionBondAcitvity.class);
							startActivity(intent);
							finish();
							loadbar.dismiss();
							
						}else if("error".equals(state)){
							Toast.makeText(SetSellerPayPWActivity.this,
									"服务器异常",Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}else if("illegal".equals(state)){
							Toast.makeText(SetSellerPayPWActivity.this,
									"参数非法",Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}else{
							Toast.makeText(SetSellerPayPWActivity.this,
									R.string.server_error,Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}
					} catch (JSONException e) {
						// A malformed reply only hides the dialog; unlike the other failures, it
						// shows no toast.
						e.printStackTrace();
						loadbar.dismiss();
					}
				}else{
					Toast.makeText(SetSellerPayPWActivity.this,
							R.string.net_error,Toast.LENGTH_SHORT).show();
					loadbar.dismiss();
				}
			}
		});
	}

	// 重新登录
		protected void reLogin() {
			// Uses the stored phone and password. On "success" it reruns checkSetUserPayPassword,
			// which re-reads both fields and calls initProgressDialog again; since loadbar already
			// exists, that shows the same dialog.
			OkHttpUtils.post().url(URLTOServer.reLoginUrl)
					.addParams("phone", userPhone)
					.addParams("password", password).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							Toast.makeText(SetSellerPayPWActivity.this,
									R.string.net_error,Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}

						@Override
						public void onResponse(String response) {
							if(response!=null){
								try {
									JSONObject json = new JSONObject(response);
									String state = json.getString("state");
									if (state.equals("success")) {
										checkSetUserPayPassword();
									} else {
										Toast.makeText(SetSellerPayPWActivity.this,
												R.string.server_error,Toast.LENGTH_SHORT).show();
										loadbar.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(SetSellerPayPWActivity.this,
											R.string.server_error,Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								}
							}else{
								Toast.makeText(SetSellerPayPWActivity.this,
										R.string.net_error,Toast.LENGTH_SHORT).show();
								loadbar.dismiss();
							}
						}
					});
		}
	

}
