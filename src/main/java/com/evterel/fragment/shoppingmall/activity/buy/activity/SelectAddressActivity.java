/*
 * Lets the user pick a delivery address from their saved list and returns it through StaticData
 * fields with RESULT_OK. Each onResume shows a blocking loading dialog and requests the first 20
 * addresses. A "noLogin" state triggers reLogin with the stored phone and password, which repeats
 * the request on success. A successful response builds the list adapter and item handler in
 * JsonParseAddress. The dialog stays visible until one of these callbacks ends the sequence.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.AddressManagementActivity;
import com.evterel.fragment.shoppingmall.activity.buy.InsertGetAddressActivity;
import com.evterel.fragment.shoppingmall.activity.buy.bean.AddressManagement;
import com.evterel.fragment.shoppingmall.activity.buy.jsonparse.JsonParseAddressManagement;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity {
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;
	private TextView add_receive;
	private ListView listview;
	private Dialog loadbar = null;
	private RelativeLayout add_new_address;
	private static String TAG = "AddressManagement";
	private String itemId;

	@Override
	protected void initVariables() {
		// Phone and password come from the "data" preferences and are null when not stored; only
		// reLogin uses them.
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_select_address);
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		add_new_address = (RelativeLayout) findViewById(R.id.add_new_address);
		// Adding and managing addresses happen on other screens; the list is fetched again when
		// this screen resumes.
		add_new_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SelectAddressActivity.this,
						InsertGetAddressActivity.class);

				startActivity(intent);
			}
		});
		add_receive = (TextView) findViewById(R.id.add_receive);
		add_receive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SelectAddressActivity.this,
						AddressManagementActivity.class);
				startActivity(intent);
			}
		});
		listview = (ListView) findViewById(R.id.management_address);

	}

	/**
	 * Nothing is loaded here; onResume fetches the list, so it is refreshed each time the screen
	 * comes back into view.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		initProgressDialog();
		getManagementFromServer();
	}

	private void getManagementFromServer() {
		// Always asks for page 1 with a page size of 20, so at most one page of addresses is
		// requested.
		OkHttpUtils.post().url(URLTOServer.getReceive)
				.addParams("page", "1")
				.addParams("pageSize", "20")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(SelectAddressActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();

					}
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "liebiao" + response);
						if (response != null) {
							try {
								String state = new JSONObject(response)
										.getString("state");
								// For "noLogin" the dialog is left showing, because reLogin
								// repeats this request and dismisses the dialog itself on failure.
								if (state.equals("noLogin")) {
									reLogin();
								} else if (state.equals("success")) {
									loadbar.dismiss();
									JsonParseAddress(response);
								} else if (state.equals("error")) {
									loadbar.dismiss();
									Toast.makeText(SelectAddressActivity.this,
											R.string.server_error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
								Toast.makeText(SelectAddressActivity.this,
										R.string.internet_error,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							loadbar.dismiss();
							Toast.makeText(SelectAddressActivity.this,
									R.string.internet_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	private void JsonParseAddress(String response) {
		if (response != null) {
			List<AddressManagement> list = new ArrayList<AddressManagement>();
			list = JsonParseAddressManagement.parseAddressData(response);

			// A list of 20 or more, the full requested page size, hides the add-new-address row;
			// 19 or fewer shows it.
			if (list.size() >= 20) {
				add_new_address.setVisibility(View.GONE);
			} else {
				add_new_address.setVisibility(View.VISIBLE);

			}
			// Both final variables refer to the same parsed list; the click handler and the
			// adapter read it by position.
			final List<AddressManagement> finalList = list;
			final List<AddressManagement> finalList1 = list;
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Copies the chosen address into static StaticData fields, then finishes with
					// RESULT_OK and no result intent.
					StaticData.addressId = finalList1.get(position)
							.getAddressId();
					StaticData.receivePerson = finalList1.get(position)
							.getAddress_personname();
					StaticData.receivePhone = finalList1.get(position)
							.getAddress_personphone();
					StaticData.receiveAddress = finalList1.get(position)
							.getAddress_address();
					SelectAddressActivity.this.setResult(Activity.RESULT_OK);
					SelectAddressActivity.this.finish();
				}
			});
			listview.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return finalList.size();
				}

				@Override
				public Object getItem(int position) {
					return finalList.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View view,
						ViewGroup parent) {
					Holder holder = null;
					// A recycled row reuses its tagged Holder; a new row is inflated and its three
					// text views are looked up once.
					if (view != null) {
						holder = (Holder) view.getTag();
					} else {
						view = View.inflate(SelectAddressActivity.this,
								R.layout.item_select_address, null);
						holder = new Holder();
						holder.address_name = (TextView) view
								.findViewById(R.id.address_name);
						holder.address_phone = (TextView) view
								.findViewById(R.id.address_phone);
						holder.address_address = (TextView) view
								.findViewById(R.id.address_address);
						view.setTag(holder);
					}
					AddressManagement bean = finalList.get(position);
					holder.address_name.setText(bean.getAddress_personname());
					holder.address_phone.setText(bean.getAddress_personphone());

					holder.address_address.setText(bean.getAddress_address());
					return view;
				}

				class Holder {

					TextView address_name;
					TextView address_phone;

					TextView address_address;

				}
			});
		}

	}

	/**
	 * Creates the non-cancelable loading dialog once and reuses it on later resumes, so the
	 * activity keeps a single dialog instance.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
	/**
	 * Logs in again with the stored credentials. A "success" state repeats
	 * getManagementFromServer; any other state, a network error or a parse error dismisses the
	 * dialog and shows an error toast.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(SelectAddressActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("state")
									.equals("success")) {
								getManagementFromServer();
							} else {
								loadbar.dismiss();
								Toast.makeText(SelectAddressActivity.this,
										R.string.server_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadbar.dismiss();
							Toast.makeText(SelectAddressActivity.this,
									R.string.internet_error,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
}
