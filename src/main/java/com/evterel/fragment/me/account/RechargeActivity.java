/*
 * Lets the user pick a recharge amount and a payment type, creates an order on the server, and
 * opens RechargeOrderActivity with the order details. The seven preset amount views work as one
 * toggle group that writes rmb, and the typed amount is read only when none of them is selected.
 * payMethod maps to the type string appAli or appWx. The shopRe extra chooses the endpoint:
 * getDataFromServerShop parses its own reply, while getDataFromServer hands the reply to
 * processData. A noLogin or noSession reply starts a login with the phone and password saved in
 * the data preferences, and a successful login repeats the same order request using the current
 * rmb and type fields.
 */
package com.evterel.fragment.me.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "RechargeActivity";
	private RelativeLayout rl_zfb,rl_wx;
	private ImageView index_recharge_back,im_zfb,im_wx;
	/**
	 * Chosen amount as text, or null when nothing is picked. A preset toggle sets it, and on
	 * submit it is taken from et_other when no preset is selected.
	 */
	private String rmb;
	/**
	 * 0 maps to appAli and 1 to appWx. An int field starts at 0, so appAli is used until rl_wx is
	 * tapped.
	 */
	private int payMethod;
	private TextView tv_100,tv_200,tv_500,tv_1000,tv_2000,tv_3000,tv_5000,tv_next;
	private EditText et_other;
	/**
	 * Set on submit and read later by the async callbacks and the login retries, so it must be
	 * assigned before any request is sent.
	 */
	private String type = null;
	/**
	 * Non-null only when the launching Intent carried a shopRe extra. It routes submit to the shop
	 * endpoint and is passed on to the order screen.
	 */
	private String shopRe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_recharge);
		shopRe = getIntent().getStringExtra("shopRe");
		init();
	}

	/**
	 * Registers this activity as the click listener for the back icon, both payment rows, tv_next
	 * and the seven presets. et_other has no listener, and its text is read only on submit.
	 */
	private void init() {
		index_recharge_back = (ImageView)findViewById(R.id.index_recharge_back);
		index_recharge_back.setOnClickListener(this);
		rl_zfb = (RelativeLayout)findViewById(R.id.rl_zfb);
		rl_zfb.setOnClickListener(this);
		rl_wx = (RelativeLayout)findViewById(R.id.rl_wx);
		rl_wx.setOnClickListener(this);
		im_zfb = (ImageView)findViewById(R.id.im_zfb);
		im_wx = (ImageView)findViewById(R.id.im_wx);
		
		tv_next=(TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);

		et_other=(EditText) findViewById(R.id.et_other);
		//金额选择
		tv_100=(TextView) findViewById(R.id.tv_100);
		tv_100.setOnClickListener(this);
		tv_200=(TextView) findViewById(R.id.tv_200);
		tv_200.setOnClickListener(this);
		tv_500=(TextView) findViewById(R.id.tv_500);
		tv_500.setOnClickListener(this);
		tv_1000=(TextView) findViewById(R.id.tv_1000);
		tv_1000.setOnClickListener(this);
		tv_2000=(TextView) findViewById(R.id.tv_2000);
		tv_2000.setOnClickListener(this);
		tv_3000=(TextView) findViewById(R.id.tv_3000);
		tv_3000.setOnClickListener(this);
		tv_5000=(TextView) findViewById(R.id.tv_5000);
		tv_5000.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_recharge_back:
			finish();
			break;
		// Every preset case follows the same pattern. Tapping a selected view clears it and rmb.
		// Tapping another view selects it, clears the other six presets and et_other, and sets rmb
		// from its label.
		case R.id.tv_100:
			
			if (tv_100.isSelected()) {
				rmb=null;
				tv_100.setSelected(false);
			} else {
				et_other.setHint("其他金额");
				// substring(2) drops the label's first two characters, so the amount must start at
				// index 2. For example, a label XX100 gives "100", and a label shorter than two
				// characters throws StringIndexOutOfBoundsException.
				rmb=tv_100.getText().toString().substring(2);
				tv_100.setSelected(true);
				tv_200.setSelected(false);
				tv_500.setSelected(false);
				tv_1000.setSelected(false);
				tv_2000.setSelected(false);
				tv_3000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}

			break;
		case R.id.tv_200:
			if (tv_200.isSelected()) {
				tv_200.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_200.getText().toString().substring(2);
				tv_200.setSelected(true);
				tv_100.setSelected(false);
				tv_500.setSelected(false);
				tv_1000.setSelected(false);
				tv_2000.setSelected(false);
				tv_3000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}
			break;
		case R.id.tv_500:
			
			if (tv_500.isSelected()) {
				tv_500.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_500.getText().toString().substring(2);
				tv_500.setSelected(true);
				tv_100.setSelected(false);
				tv_200.setSelected(false);
				tv_1000.setSelected(false);
				tv_2000.setSelected(false);
				tv_3000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}

			break;
		case R.id.tv_1000:
			if (tv_1000.isSelected()) {
				tv_1000.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_1000.getText().toString().substring(2);
				tv_1000.setSelected(true);
				tv_100.setSelected(false);
				tv_200.setSelected(false);
				tv_500.setSelected(false);
				tv_2000.setSelected(false);
				tv_3000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}
			
			break;
		case R.id.tv_2000:
			if (tv_2000.isSelected()) {
				tv_2000.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_2000.getText().toString().substring(2);
				tv_2000.setSelected(true);
				tv_1000.setSelected(false);
				tv_200.setSelected(false);
				tv_100.setSelected(false);
				tv_500.setSelected(false);
				tv_3000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}
			
			break;
		case R.id.tv_3000:
			if (tv_3000.isSelected()) {
				tv_3000.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_3000.getText().toString().substring(2);
				tv_3000.setSelected(true);
				tv_200.setSelected(false);
				tv_100.setSelected(false);
				tv_500.setSelected(false);
				tv_1000.setSelected(false);
				tv_2000.setSelected(false);
				tv_5000.setSelected(false);
				et_other.setSelected(false);
			}

			break;
		case R.id.tv_5000:
			if (tv_5000.isSelected()) {
				tv_5000.setSelected(false);
				rmb=null;
			}else{
				et_other.setHint("其他金额");
				rmb=tv_5000.getText().toString().substring(2);
				tv_5000.setSelected(true);
				tv_200.setSelected(false);
				tv_100.setSelected(false);
				tv_500.setSelected(false);
				tv_1000.setSelected(false);
				tv_2000.setSelected(false);
				tv_3000.setSelected(false);
				et_other.setSelected(false);
			}
			
			break;
		// Swaps the two check icons so the appAli row shows as chosen. The value 0 is mapped to
		// appAli on submit.
		case R.id.rl_zfb:
			payMethod = 0;
			im_zfb.setBackgroundResource(R.mipmap.recharge_select_red_icon);
			im_wx.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
			break;
		case R.id.rl_wx:
			payMethod = 1;
			im_wx.setBackgroundResource(R.mipmap.recharge_select_red_icon);
			im_zfb.setBackgroundResource(R.mipmap.recharge_select_gray_icon);
			break;	
		case R.id.tv_next:

			// The typed amount counts only when no preset is selected. With a preset selected, rmb
			// already holds its amount and et_other is ignored.
			if (!tv_100.isSelected() && !tv_200.isSelected() && !tv_500.isSelected() && !tv_1000.isSelected()
					&& !tv_2000.isSelected() && !tv_3000.isSelected() && !tv_5000.isSelected()) {
				String other = et_other.getText().toString().trim();
				// Empty or whitespace-only input leaves rmb null, and the next check rejects it.
				// The text is not parsed, so any other non-empty string except exactly "0" goes on
				// to the server.
				rmb = other.length() > 0 ? other : null;
			}
			if (rmb == null || "0".equals(rmb)) {
				Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
			} else {
				// shopRe picks the request. Non-null sends only the amount to the shop order call,
				// and null sends both type and amount to createOrder. type is assigned before
				// either call because the callbacks and login retries read the field, not a
				// parameter.
				if (shopRe != null) {
					if (payMethod == 0) {
						System.out.println("程序运行到了这里支付宝");
						type = "appAli";
						getDataFromServerShop(rmb);
					} else if (payMethod == 1){
						System.out.println("程序运行到了这里微信");
						type = "appWx";
						getDataFromServerShop(rmb);
					}
				} else {
					if (payMethod == 0) {
						System.out.println("程序运行到了这里支付宝");
						type = "appAli";
						getDataFromServer(type,rmb);
					} else if (payMethod == 1){
						System.out.println("程序运行到了这里微信");
						type = "appWx";
						getDataFromServer(type,rmb);
					}
				}
			}
			break;
		default:
			break;
		}


	}

	/**
	 * 向服务器发送 数据
	 * @param type
	 * @param price
	 */
	private void getDataFromServer(String type,String price) {
		// Posts totalFee and recType to createOrder. A non-null body goes to processData. A
		// transport error or a null body shows the same server-error toast.
		OkHttpUtils.post().url(URLTOServer.createOrder)
		.addParams("totalFee", price)
		.addParams("recType", type)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d(TAG, "onError: "+e.getMessage());
				Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if (response != null) {
					processData(response);
				} else {
					Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 向服务器发送数据-----商城中的controller
	 * @param price
	 */
	private void getDataFromServerShop(String price) {
		// Posts only recMoney to appCreateRecOrdr. The payment type is not sent, so it is kept
		// locally in preferences and in the Intent.
		OkHttpUtils.post().url(URLTOServer.appCreateRecOrdr)
		.addParams("recMoney", price)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d(TAG, "onError: "+e.getMessage());
				Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse: "+response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						// getString throws JSONException when state is missing, which lands in the
						// catch and shows the server-error toast. A state other than the five
						// handled values does nothing.
						String state = obj.getString("state");
						// reLogin2 logs in again and, on success, repeats this request with the
						// current rmb.
						if (state.equals("noLogin")) {
							reLogin2();
						} else if(state.equals("success")) {
							JSONObject obj_order = obj.getJSONObject("data");
							String ordrId = obj_order.getString("ordrId");
							String realPay = obj_order.getString("realPay");
							TyjApplication.addDestoryActivity(RechargeActivity.this, "RechargeActivity");
							// Saves orderId and type in the ordernum preferences. commit writes
							// synchronously, before the next screen starts.
							SharedPreferences.Editor sharedata1 = getSharedPreferences("ordernum", 0).edit();
							sharedata1.putString("orderId", ordrId);
							sharedata1.putString("type", type);
							sharedata1.commit();
							Intent intent = new Intent();
							intent.setClass(RechargeActivity.this, RechargeOrderActivity.class);
							// The server's realPay, not the chosen rmb, is shown as the total. No
							// createTime is passed on this path, so the order screen receives null
							// for it.
							intent.putExtra("zffs", type);
							intent.putExtra("totalPrice", realPay);
							intent.putExtra("shopRe", shopRe);
							intent.putExtra("orderId", ordrId);
							startActivity(intent);
						} else if (state.equals("fail")) {
							Toast.makeText(RechargeActivity.this, "失败", Toast.LENGTH_SHORT).show();
						} else if (state.equals("error")) {
							Toast.makeText(RechargeActivity.this, "错误", Toast.LENGTH_SHORT).show();
						} else if (state.equals("illegal")) {
							Toast.makeText(RechargeActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 处理服务器返回的数据
	 * @param response
	 */
	private void processData(String response) {

		// Gson maps the reply onto RechargeOrderBean. A parse failure, a null state or null data
		// makes the code throw. The catch handles any such exception and shows a toast.
		try {
			Log.d(TAG, "processData: "+response);
			Gson gson = new Gson();
			RechargeOrderBean rechargeOrderBean = gson.fromJson(response, RechargeOrderBean.class);
			String state = rechargeOrderBean.state;
			if(state.equals("success")){
				Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
				String totalPrice = rechargeOrderBean.data.totalPrice;
				String createTime = rechargeOrderBean.data.createTime;
				String orderId = rechargeOrderBean.data.orderId;
				SharedPreferences.Editor sharedata1 = getSharedPreferences("ordernum", 0).edit();
				sharedata1.putString("orderId", orderId);
				// Unlike the shop path, this path stores type as null in preferences. The order
				// screen still gets the payment type through the zffs extra below.
				sharedata1.putString("type", null);
				sharedata1.commit();
				TyjApplication.addDestoryActivity(this, "RechargeActivity");
				Intent intent = new Intent();
				intent.setClass(this, RechargeOrderActivity.class);
				intent.putExtra("zffs", type);
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("createTime", createTime);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}else if (state.equals("fail")){
				Toast.makeText(this, "获取订单失败！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("noSession")){
				reLogin();
			}
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, "服务不可用！", Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Reads the phone and password saved in the data preferences. Either one is null when the
		// key is absent.
		SharedPreferences sharedata=getSharedPreferences("data", 0);
		String userPhone=sharedata.getString("userPhone", null);
		String password=sharedata.getString("password", null);
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Log.d(TAG, "onError: "+e.getMessage());
				Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(String response) {
				// Only a success state triggers the retry. Any other reply, or a JSON error, ends
				// silently. The retry uses the type and rmb fields as they are when the reply
				// arrives.
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("success")) {
						getDataFromServer(type,rmb);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重新登陆商城
	 */
	protected void reLogin2() {
		// Sends the same login request as reLogin. The difference is that success retries the shop
		// order instead of createOrder.
		SharedPreferences sharedata=getSharedPreferences("data", 0);
		String userPhone=sharedata.getString("userPhone", null);
		String password=sharedata.getString("password", null);
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Log.d(TAG, "onError: "+e.getMessage());
				Toast.makeText(RechargeActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("success")) {
						getDataFromServerShop(rmb);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here and returns false instead of the superclass result.
		// Other keys fall through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return false;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
