/*
 * Form screen for a shipping address. In create mode it posts to saveReceiveAddr. When started
 * with an "address" extra, it fills the fields from that bean and posts to editReceiveAddr with
 * the bean's receiveId. A save tap first passes isWindowLocked, then checkAddress, which validates
 * the trimmed input and shows the first error as a toast. On "success" the screen closes, so the
 * list screen reloads in onResume. "noLogin" re-logs in and resubmits, and "illegal" shows a
 * parameter error.
 */
package com.evterel.fragment.shoppingmall.activity.buy;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.AddressManagement;
import com.evterel.utils.IsPhoneNumUtils;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址（saveReceiveAddr）；带 "address"（AddressManagement）启动时编辑该地址（editReceiveAddr）
 */
public class InsertGetAddressActivity extends BaseActivity {
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;
	private AddressManagement address;
	private EditText et_name, et_phone, et_province, et_city, et_area, et_addr, et_postcode;
	private CheckBox cb_default;
	private Dialog loadbar;

	@Override
	protected void initVariables() {
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// Stays null when the screen is started for a new address; this decides the title, the URL
		// and whether receiveId is sent.
		address = (AddressManagement) getIntent().getSerializableExtra("address");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_insert_address);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_province = (EditText) findViewById(R.id.et_province);
		et_city = (EditText) findViewById(R.id.et_city);
		et_area = (EditText) findViewById(R.id.et_area);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		cb_default = (CheckBox) findViewById(R.id.cb_default);
		if (address != null) {
			tv_title.setText("编辑收货地址");
			et_name.setText(address.getAddress_personname());
			et_phone.setText(address.getAddress_personphone());
			et_province.setText(address.getMprovince());
			et_city.setText(address.getMcity());
			et_area.setText(address.getMarea());
			et_addr.setText(address.getAddress_detile());
			et_postcode.setText(address.getAddress_post());
			// The checkbox is preset with the same "1" test the list screen uses for its default
			// label.
			cb_default.setChecked(AddressManagementActivity.isDefault(address));
		}
		TextView tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWindowLocked()) {
					return;
				}
				String error = checkAddress(text(et_name), text(et_phone), text(et_province), text(et_city),
						text(et_area), text(et_addr), text(et_postcode));
				if (error != null) {
					Toast.makeText(InsertGetAddressActivity.this, error, Toast.LENGTH_SHORT).show();
					return;
				}
				saveAddress();
			}
		});
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Trimming means input of only spaces counts as empty in checkAddress, and values are sent
	 * without surrounding spaces.
	 */
	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * 校验收货地址，返回要提示的错误；都填对时返回 null。邮编可不填，填了须是 6 位数字。
	 */
	public static String checkAddress(String name, String phone, String province, String city, String area,
			String addr, String postcode) {
		if (name.length() == 0) {
			return "请填写收货人";
		}
		// Phone format rules live in IsPhoneNumUtils.isMobileNO; this method only maps a false
		// result to a message.
		if (!IsPhoneNumUtils.isMobileNO(phone)) {
			return "请填写正确的手机号码";
		}
		if (province.length() == 0 || city.length() == 0 || area.length() == 0) {
			return "请填写所在省、市、区";
		}
		if (addr.length() == 0) {
			return "请填写详细地址";
		}
		// An empty postcode passes. "12345" and "1234567" fail, and "123456" passes, since \d{6}
		// with matches() needs exactly six ASCII digits.
		if (postcode.length() > 0 && !postcode.matches("\\d{6}")) {
			return "邮政编码为6位数字";
		}
		return null;
	}

	private void saveAddress() {
		showProgressDialog();
		// Field values are read again at send time, so a resend after re-login uses whatever the
		// fields hold then.
		PostFormBuilder builder = OkHttpUtils.post()
				.url(address == null ? URLTOServer.saveReceiveAddr : URLTOServer.editReceiveAddr)
				.addParams("receName", text(et_name))
				.addParams("contactPhone", text(et_phone))
				.addParams("postcode", text(et_postcode))
				.addParams("reProvince", text(et_province))
				.addParams("reCity", text(et_city))
				.addParams("reCounty", text(et_area))
				.addParams("reStreet", text(et_addr))
				.addParams("signDefault", cb_default.isChecked() ? "1" : "0");
		// receiveId is sent only in edit mode, telling the server which stored address to
		// overwrite.
		if (address != null) {
			builder.addParams("receiveId", address.getAddressId());
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(InsertGetAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				loadbar.dismiss();
				try {
					// A reply without a state field throws JSONException and ends in the
					// internet_error toast.
					String state = new JSONObject(response).getString("state");
					if (state.equals("noLogin")) {
						reLogin();
					} else if (state.equals("success")) {
						Toast.makeText(InsertGetAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// Closing here returns to the list screen, whose onResume fetches the
						// saved change.
						finish();
					} else if (state.equals("illegal")) {
						Toast.makeText(InsertGetAddressActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(InsertGetAddressActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(InsertGetAddressActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setContentView(getLayoutInflater().inflate(R.layout.anim_load, null));
			loadbar.setCancelable(false);
		}
		loadbar.show();
	}

	private void reLogin() {
		ReLoginUtils.reLogin(String.valueOf(userPhone), String.valueOf(password), new Runnable() {
			@Override
			public void run() {
				saveAddress();
			}
		});
	}
}
