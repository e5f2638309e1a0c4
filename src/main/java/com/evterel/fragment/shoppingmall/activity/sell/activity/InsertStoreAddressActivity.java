/*
 * Edits the store's return address in seven text fields. loadData calls queryAddress, which fills
 * the fields from the server's data. Save first validates with
 * InsertGetAddressActivity.checkAddress, then saveAddress posts each field under its KEYS name. On
 * noLogin or noSeller, renewSession repeats whichever request failed. Only a successful save
 * closes the screen.
 */
package com.evterel.fragment.shoppingmall.activity.sell.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.InsertGetAddressActivity;
import com.evterel.fragment.shoppingmall.utils.SellerSession;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺退货地址：读出已保存的地址（queryShopReceive），修改后保存（uploadeShopReceve）
 */
public class InsertStoreAddressActivity extends BaseActivity {
	/**
	 * Index i of KEYS names the parameter for fields[i], both when filling from the response and
	 * when posting, so the two orders must stay aligned.
	 */
	private static final String[] KEYS = { "receName", "contactPhone", "reProvince", "reCity", "reCounty", "reStreet",
			"postcode" };
	/**
	 * Built in initViews in the same order as KEYS: name, phone, province, city, area, street,
	 * postcode.
	 */
	private EditText[] fields;
	private String userPhone;
	private String password;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_insert_store_address);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fields = new EditText[] { (EditText) findViewById(R.id.et_name), (EditText) findViewById(R.id.et_phone),
				(EditText) findViewById(R.id.et_province), (EditText) findViewById(R.id.et_city),
				(EditText) findViewById(R.id.et_area), (EditText) findViewById(R.id.et_addr),
				(EditText) findViewById(R.id.et_postcode) };
		RelativeLayout save_data = (RelativeLayout) findViewById(R.id.save_data);
		save_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arguments follow the fields order, so checkAddress receives name, phone,
				// province, city, area, street and postcode in that sequence.
				String error = InsertGetAddressActivity.checkAddress(text(0), text(1), text(2), text(3), text(4),
						text(5), text(6));
				if (error != null) {
					Toast.makeText(InsertStoreAddressActivity.this, error, Toast.LENGTH_SHORT).show();
				} else {
					saveAddress();
				}
			}
		});
	}

	/**
	 * Trimmed text of fields[i]; valid only after initViews has built the array.
	 */
	private String text(int i) {
		return fields[i].getText().toString().trim();
	}

	@Override
	protected void loadData() {
		queryAddress();
	}

	private void queryAddress() {
		OkHttpUtils.post().url(URLTOServer.queryShopReceive).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(InsertStoreAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if (state.equals("noLogin") || state.equals("noSeller")) {
						// false makes the retry query again rather than save.
						renewSession(state, false);
					} else if (state.equals("success")) {
						// optJSONObject also gives null when "data" is not an object. Any state
						// other than the three handled ones leaves the fields blank without a
						// message.
						JSONObject data = obj.optJSONObject("data");
						// 还没有保存过退货地址时 data 为空
						if (data != null) {
							for (int i = 0; i < KEYS.length; i++) {
								// A missing key yields "", which is set as empty text. A JSON null
								// yields the text "null", which is skipped.
								String value = data.optString(KEYS[i]);
								if (!value.equals("null")) {
									fields[i].setText(value);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void saveAddress() {
		com.zhy.http.okhttp.builder.PostFormBuilder builder = OkHttpUtils.post().url(URLTOServer.uploadeShopReceve);
		for (int i = 0; i < KEYS.length; i++) {
			// Every key is posted, including empty ones, because checkAddress has already run.
			builder.addParams(KEYS[i], text(i));
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(InsertStoreAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					if (state.equals("noLogin") || state.equals("noSeller")) {
						// true makes the retry call saveAddress again, re-reading the fields at
						// that moment.
						renewSession(state, true);
					} else if (state.equals("success")) {
						Toast.makeText(InsertStoreAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// Closes only on success, so after an error the typed values stay for
						// another attempt.
						finish();
					} else {
						Toast.makeText(InsertStoreAddressActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * noLogin 时重新登录，noSeller 时建立卖家会话，成功后重做原来的请求
	 */
	private void renewSession(String state, final boolean save) {
		SellerSession.renew(state, userPhone, password, new Runnable() {
			@Override
			public void run() {
				if (save) {
					saveAddress();
				} else {
					queryAddress();
				}
			}
		});
	}
}
