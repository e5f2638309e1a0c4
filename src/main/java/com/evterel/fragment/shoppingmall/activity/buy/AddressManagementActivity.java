/*
 * Lists the buyer's shipping addresses and lets the user mark one as default, edit one, delete one
 * or add a new one. onResume reloads the list every time the screen shows, so changes saved in
 * InsertGetAddressActivity appear on return. All requests go through post. Without a receiveId,
 * post fetches the first page of up to 20 addresses. With a receiveId, it sends that id to the
 * given action URL and refetches the list on success. A "noLogin" reply triggers a re-login with
 * the stored phone and password, then repeats the same request.
 */
package com.evterel.fragment.shoppingmall.activity.buy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.AddressManagement;
import com.evterel.fragment.shoppingmall.activity.buy.jsonparse.JsonParseAddressManagement;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理：列出地址（getReceive），设为默认（signDefault）、编辑、删除（delReceiveAddr）、新增
 */
public class AddressManagementActivity extends BaseActivity {
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;
	private ListView listview;
	private RelativeLayout add_new_address;
	private Dialog loadbar;
	/**
	 * The adapter reads this same list object; fetches clear and refill it in place, so the
	 * adapter never needs a new reference.
	 */
	private List<AddressManagement> list = new ArrayList<AddressManagement>();
	private AddressAdapter adapter;

	@Override
	protected void initVariables() {
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Either credential is null if it was never stored; reLogin passes them through
		// String.valueOf, which turns a missing value into the text "null".
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_address_management);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_new_address = (RelativeLayout) findViewById(R.id.add_new_address);
		add_new_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressManagementActivity.this, InsertGetAddressActivity.class));
			}
		});
		listview = (ListView) findViewById(R.id.management_address);
		adapter = new AddressAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * Loading happens in onResume instead, so it also runs after returning from the add or edit
	 * screen.
	 */
	@Override
	protected void loadData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAddressFromServer();
	}

	/** getReceive 的 state 为 "1" 的是默认地址 */
	public static boolean isDefault(AddressManagement address) {
		return "1".equals(address.getAddress_defalt());
	}

	private void getAddressFromServer() {
		post(URLTOServer.getReceive, null, null);
	}

	/**
	 * 发送请求：receiveId 为空时取地址列表，否则对该地址执行 url 的操作，成功后重新取列表。
	 */
	private void post(final String url, final String receiveId, final String okText) {
		showProgressDialog();
		PostFormBuilder builder = OkHttpUtils.post().url(url);
		// A null receiveId selects list mode, which asks for page "1" with page size "20".
		if (receiveId == null) {
			builder.addParams("page", "1").addParams("pageSize", "20");
		} else {
			builder.addParams("receiveId", receiveId);
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(AddressManagementActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				loadbar.dismiss();
				try {
					// A reply without a state field throws JSONException and ends in the
					// internet_error toast.
					String state = new JSONObject(response).getString("state");
					if (state.equals("noLogin")) {
						reLogin(url, receiveId, okText);
					} else if (state.equals("success")) {
						if (receiveId == null) {
							list.clear();
							list.addAll(JsonParseAddressManagement.parseAddressData(response));
							// The add row hides once the list holds 20 or more, which is also the
							// requested page size; for example, 19 addresses keep it visible and
							// 20 hide it.
							add_new_address.setVisibility(list.size() >= 20 ? View.GONE : View.VISIBLE);
							adapter.notifyDataSetChanged();
						} else {
							// After an action succeeds, its message is shown and the list is
							// fetched again, so the default mark or the deleted row comes from the
							// server.
							Toast.makeText(AddressManagementActivity.this, okText, Toast.LENGTH_SHORT).show();
							getAddressFromServer();
						}
					} else {
						Toast.makeText(AddressManagementActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressManagementActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showProgressDialog() {
		// The dialog is built once and reused for later requests; it cannot be cancelled, so the
		// user waits for each reply.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setContentView(getLayoutInflater().inflate(R.layout.anim_load, null));
			loadbar.setCancelable(false);
		}
		loadbar.show();
	}

	private void reLogin(final String url, final String receiveId, final String okText) {
		// Once re-login succeeds, the same url, receiveId and okText are resent, so the
		// interrupted action is not lost.
		ReLoginUtils.reLogin(String.valueOf(userPhone), String.valueOf(password), new Runnable() {
			@Override
			public void run() {
				post(url, receiveId, okText);
			}
		});
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(AddressManagementActivity.this, R.layout.item_address_management, null);
			}
			// The bean is captured per row, so each click handler acts on the address shown in
			// that row even after view reuse.
			final AddressManagement bean = list.get(position);
			((TextView) view.findViewById(R.id.address_name)).setText(bean.getAddress_personname());
			((TextView) view.findViewById(R.id.address_phone)).setText(bean.getAddress_personphone());
			((TextView) view.findViewById(R.id.address_address)).setText(bean.getAddress_address());
			TextView tv_default = (TextView) view.findViewById(R.id.tv_default);
			tv_default.setText(isDefault(bean) ? "默认地址" : "设为默认");
			tv_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the label of the current default address sends nothing.
					if (!isDefault(bean)) {
						post(URLTOServer.signDefault, bean.getAddressId(), "已设为默认地址");
					}
				}
			});
			view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressManagementActivity.this, InsertGetAddressActivity.class);
					// The whole bean is passed as a Serializable extra; its presence switches the
					// next screen into edit mode.
					intent.putExtra("address", bean);
					startActivity(intent);
				}
			});
			view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is sent at once with this address's id; the list refreshes only
					// after the server replies success.
					post(URLTOServer.delReceiveAddr, bean.getAddressId(), "删除成功");
				}
			});
			return view;
		}
	}
}
