/*
 * Starts a WeChat payment for an order whose id and amount arrive in the launching Intent. On
 * create it registers the WeChat API and closes with a toast if the client is missing or
 * unsupported. Otherwise it posts the order to one of two server endpoints, chosen by the "shopRe"
 * extra. A success reply carries the fields that are copied into a PayReq, sent through the shared
 * api field, and then the activity finishes. A session-expired reply triggers a re-login with
 * credentials saved in the "data" preferences, and a successful re-login repeats the same request.
 */
package com.example.tyjcustom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.me.account.getWxDetailBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
	private static final String TAG = "PayActivity";
	/**
	 * Created and registered in onCreate; every request path later uses it to send the PayReq, so
	 * it must be set before any server call.
	 */
	private IWXAPI api;
	private String orderNum;
	private String totalPrice;
	private String shopRe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		// If the client is missing or too old, the activity closes without contacting the server.
		if (!isWXAppInstalledAndSupported()) {
			Toast.makeText(PayActivity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Intent intent = getIntent();
			orderNum = intent.getStringExtra("orderId");
			totalPrice = intent.getStringExtra("totalPrice");
			shopRe = intent.getStringExtra("shopRe");
			// A shopRe of "1" takes the senddingdan path and a null shopRe takes sendToServer; any
			// other non-null value sends no request and leaves the activity open.
			if(shopRe!=null){
				if(shopRe.equals("1")){

					senddingdan();
				}
			}else{
				sendToServer();
			}

		}

	}

	private void sendToServer() {
		// Posts the order id, a fixed order type of "1" and the amount; the reply's state field
		// decides what happens next.
		OkHttpUtils.post().url(URLTOServer.appWxPayReq)
				.addParams("orderId",orderNum)
				.addParams("orderType","1")
				.addParams("nowPay",totalPrice)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: "+e.getMessage());
						Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						// A null reply shows an error toast, while a parsed reply whose state
						// matches no branch below does nothing at all.
						if(response!=null){
							try {
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								// noLogin re-authenticates through reLogin2, which repeats this
								// same request if the re-login succeeds.
								if(state.equals("noLogin")){
								reLogin2();
								}else if(state.equals("success")) {
									JSONObject obj_wx = obj.getJSONObject("data");
									String appid = obj_wx.getString("appid");
									PayReq req = new PayReq();
									req.appId = appid;
									req.partnerId=obj_wx.getString("partnerid");
									req.prepayId=obj_wx.getString("prepayid");
									req.nonceStr=obj_wx.getString("noncestr");
									req.timeStamp=obj_wx.getString("timestamp");
									// The package value is fixed rather than read from the reply;
									// every other field comes from the data object.
									req.packageValue = "Sign=WXPay";
									req.sign=obj_wx.getString("sign");
									api.sendReq(req);
									// Finishing right after sendReq hands control to the WeChat
									// client; this activity does not wait for the payment result.
									finish();
								}else if(state.equals("fail")) {
									Toast.makeText(PayActivity.this, "失败", Toast.LENGTH_SHORT).show();

								}else if(state.equals("error")) {
									Toast.makeText(PayActivity.this, "错误", Toast.LENGTH_SHORT).show();
								} else if(state.equals("illegal")) {
									Toast.makeText(PayActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});



	}

	private boolean isWXAppInstalledAndSupported() {
		// Both checks must pass: the client must be installed and its version must support the
		// payment API.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * Second order endpoint, used when shopRe is "1"; it sends only the order id and leaves reply
	 * parsing to processData.
	 */
	private void senddingdan(){

		OkHttpUtils.post().url(URLTOServer.Wxpay)
				.addParams("orderId",orderNum)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: "+e.getMessage());
						Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: "+response);
						if(response!=null){
							processData(response);
						}else {
							Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
						}

					}
				});


	}
	private void processData(String response) {
		try {
			Log.d(TAG, "processData: "+response);
			Gson gson=new Gson();
			// A null bean or a missing state throws when state is read, and the catch below
			// reports that as service unavailable.
			getWxDetailBean getWxDetailBean1=gson.fromJson(response,getWxDetailBean.class);
			String state=getWxDetailBean1.state;
			if(state.equals("success")){
				getWxDetailBean.Data  data=getWxDetailBean1.data;
				PayReq req = new PayReq();
				req.appId =data.appId;
				req.partnerId=data.partnerid;
				req.prepayId=data.prepayid;
				req.nonceStr=data.noncestr;
				req.timeStamp=data.timestamp;
				req.packageValue = "Sign=WXPay";
				req.sign=data.sign;
				api.sendReq(req);
				finish();

			}else if(state.equals("fail")){
				Toast.makeText(PayActivity.this, "获取订单失败！", Toast.LENGTH_SHORT).show();
			}else if(state.equals("noSession")){
				// This endpoint signals an expired session with noSession, not noLogin; reLogin
				// then retries senddingdan.
				reLogin();
			}

		}  catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(PayActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Re-authenticates with the phone and password saved in the "data" preferences and repeats
	 * senddingdan on success. Any other state or unparsable JSON is only logged, so the activity
	 * stays open with no message.
	 */
	protected void reLogin() {
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String userPhone = sharedata.getString("userPhone", null);
		String password = sharedata.getString("password", null);
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: "+e.getMessage());
						Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if(state.equals("success")){
								senddingdan();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same re-login as reLogin, but a success repeats sendToServer instead of senddingdan.
	 */
	protected void reLogin2() {
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String userPhone = sharedata.getString("userPhone", null);
		String password = sharedata.getString("password", null);
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "onError: "+e.getMessage());
						Toast.makeText(PayActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if(state.equals("success")){
								sendToServer();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
