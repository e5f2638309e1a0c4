/*
 * Lets the user submit a return reason for an item identified by the "theId" extra. The "act"
 * extra names the screen that opened it. Input checks, the reason chooser and the re-login retry
 * follow the same path as in ReturnBackActivity: onCreate reads the credentials, the chooser
 * result fills et_reason, and commit sets sendreason before sendInfo posts it. On success, act
 * decides which registered activities are closed through TyjActivityManager and whether
 * BuyerSHActivity is started with type "1" or "2" before this screen finishes. The back key closes
 * the screen with no exit animation.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnBackActivity2 extends Activity {
	
	private String userPhone;//用户账号
	private String password;//用户密码
	private String userId;//用户ID
	private String theId;
	private String sendreason;
	/**
	 * Names the launching screen. If it is null or not one of the four values checked in sendInfo,
	 * success only shows the toast and the screen stays open.
	 */
	private String act;
	
	private ImageView iv_back;
	private TextView et_reason;
	private RelativeLayout rl_reason;
	private EditText et_info;
	private TextView tv_commit;
	
	private int pageCount;
	private String serverError="服务器异常";
	private String serverOver="网络异常";
	
	private final int CHOOSE_REASON=100000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_return_back);
		
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		
		Intent intent = getIntent();
		// theId is sent to the server under the "mallGoodsOrder" key. If it is null, commit and
		// the re-login retry send nothing.
		theId = intent.getStringExtra("theId");
		act = intent.getStringExtra("act");
		
		initview();
	}

	private void initview() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_reason = (TextView)findViewById(R.id.et_reason);
		rl_reason = (RelativeLayout)findViewById(R.id.rl_reason);
		rl_reason.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReturnBackActivity2.this, ChooseReasonActivity.class);
				intent.putExtra("reason", et_reason.getText().toString());
				startActivityForResult(intent, CHOOSE_REASON);
			}
		});
		et_info = (EditText)findViewById(R.id.et_info);
		tv_commit = (TextView)findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text, or text still equal to the initial "点击选择退货原因", is rejected with a
				// toast.
				if(et_reason.getText().toString().trim() == null ||
						"".equals(et_reason.getText().toString().trim()) ||
						"点击选择退货原因".equals(et_reason.getText().toString().trim())){
					Toast.makeText(ReturnBackActivity2.this, "退货原因不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// For "其他原因" the typed explanation in et_info is required and is sent instead
					// of the label. Any other label is sent as it is.
					if("其他原因".equals(et_reason.getText().toString().trim())){
						if(et_info.getText().toString().trim() == null ||
								"".equals(et_info.getText().toString().trim())){
							Toast.makeText(ReturnBackActivity2.this, "退货说明不能为空", Toast.LENGTH_SHORT).show();
						}else{
							sendreason = et_info.getText().toString().trim();
							if(theId != null){
								sendInfo(theId);
							}
						}
					}else{
						sendreason = et_reason.getText().toString().trim();
						if(theId != null){
							sendInfo(theId);
						}
					}
				}
			}
		});
	}
	
	//提交数据
	private void sendInfo(String Id){
		OkHttpUtils.post().url(URLTOServer.SendBackReasonInfo)
		.addParams("mallGoodsOrder",Id)
		.addParams("reason",sendreason)
		.build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(ReturnBackActivity2.this, serverOver, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) {
				if(response != null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only "success", "error" and "noLogin" get a response. A missing "state"
						// key goes to the catch block and shows serverError.
						String result = jsonObject.getString("state");
						if("success".equals(result)){
							// The two non-search values ("ReturnGoodOrderDetail" and
							// "ReturnGoodsFragment") reopen BuyerSHActivity with type "1". The two
							// Search values reopen it with type "2". The two Detail values also
							// finish their own detail screen.
							if(act != null){
								if("ReturnGoodOrderDetail".equals(act)){
									// getActivity is called only after containsKey confirms the
									// name is registered in TyjActivityManager.activitys.
									if(TyjActivityManager.activitys.containsKey("ReturnGoodOrderDetail")){
										TyjActivityManager.getActivity("ReturnGoodOrderDetail").finish();
									}
									// Any registered BuyerSHActivity is finished before a new one
									// is started, so the older instance is not left under the new
									// one.
									if(TyjActivityManager.activitys.containsKey("BuyerSHActivity")){
										TyjActivityManager.getActivity("BuyerSHActivity").finish();
									}
									Intent intent = new Intent(ReturnBackActivity2.this, BuyerSHActivity.class);
									intent.putExtra("type", "1");
									startActivity(intent);
									finish();
								}else if("ReturnGoodsFragment".equals(act)){
									if(TyjActivityManager.activitys.containsKey("BuyerSHActivity")){
										TyjActivityManager.getActivity("BuyerSHActivity").finish();
									}
									Intent intent = new Intent(ReturnBackActivity2.this, BuyerSHActivity.class);
									intent.putExtra("type", "1");
									startActivity(intent);
									finish();
								}else if("SearchReturnGoodsFragment".equals(act)){
									if(TyjActivityManager.activitys.containsKey("BuyerSHActivity")){
										TyjActivityManager.getActivity("BuyerSHActivity").finish();
									}
									Intent intent = new Intent(ReturnBackActivity2.this, BuyerSHActivity.class);
									intent.putExtra("type", "2");
									startActivity(intent);
									finish();
								}else if("SearchReturnGoodDetail".equals(act)){
									if(TyjActivityManager.activitys.containsKey("BuyerSHActivity")){
										TyjActivityManager.getActivity("BuyerSHActivity").finish();
									}
									if(TyjActivityManager.activitys.containsKey("SearchReturnGoodDetail")){
										TyjActivityManager.getActivity("SearchReturnGoodDetail").finish();
									}
									Intent intent = new Intent(ReturnBackActivity2.this, BuyerSHActivity.class);
									intent.putExtra("type", "2");
									startActivity(intent);
									finish();
								}
							}
							// This toast appears on every success, whether or not the screen has
							// already called finish and navigated away.
							Toast.makeText(ReturnBackActivity2.this, "申请退货成功", Toast.LENGTH_SHORT).show();
						}else if("error".equals(result)){
							Toast.makeText(ReturnBackActivity2.this, "服务器异常", Toast.LENGTH_SHORT).show();
						}else if("noLogin".equals(result)){
							// The session is missing, so reLogin signs in again and then repeats
							// this request.
							reLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ReturnBackActivity2.this, serverError, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ReturnBackActivity2.this, serverError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//重新登录
		protected void reLogin() {
			// Re-login posts the phone and password read in onCreate. A reply that is not
			// "success", or cannot be parsed, ends with no message.
			OkHttpUtils.post().url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build().execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(ReturnBackActivity2.this, serverOver, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onResponse(String response) {
					if(response != null){
						try {
							JSONObject jsonObject = new JSONObject(response);
							String state = jsonObject.getString("state");
							if(state.equals("success")){
								// The retry reuses the sendreason stored before the first attempt.
								if(theId != null){
									sendInfo(theId);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled chooser, or a reply with no "choosereason" extra, leaves the displayed
			// reason as it was.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case CHOOSE_REASON:
					String choosereason = data.getStringExtra("choosereason");
					if(choosereason != null){
						et_reason.setText(choosereason);
					}
					break;
				default:
					break;
				}
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// For the back key, handled is never set to true, so the method returns false after
			// finishing. Every other key is passed to the default handling.
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				// Zero animation resources turn off the transition played when this screen closes.
				overridePendingTransition(0,0);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			return handled;
		}
}
