/*
 * Reads the saved phone and password, binds a two-line list to the people list, then takes the
 * last known position. If there is one, it posts the position to the nearby endpoint. A success
 * response replaces the contents of people and notifies the adapter. A noLogin state logs in again
 * through ReLoginUtils and then repeats the same search with the same location. Any other state,
 * or a malformed body, shows a server-error toast.
 */
package com.evterel.fragment.me.artfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 附近的人：按本机最近的位置（定位权限由上一页申请）查附近的用户，点一位进入其主页
 */
public class AddNearbyFriendsAct extends Activity {
	/**
	 * The SimpleAdapter holds this same list object, so it must be changed in place and followed
	 * by notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> people = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private TextView tv_empty;
	/**
	 * Kept only so a noLogin response can log in again without asking the user.
	 */
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby_friends);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ListView lv_nearby = (ListView) findViewById(R.id.lv_nearby);
		// Each map's nickName goes to the first text line and distance to the second; userId is
		// stored in the map but not displayed.
		adapter = new SimpleAdapter(this, people, android.R.layout.simple_list_item_2,
				new String[]{"nickName", "distance"}, new int[]{android.R.id.text1, android.R.id.text2});
		lv_nearby.setAdapter(adapter);
		lv_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddNearbyFriendsAct.this, PersonActivity.class);
				// The position indexes people directly, which works because the adapter shows that
				// list in the same order.
				intent.putExtra("id", people.get(position).get("userId"));
				startActivity(intent);
			}
		});
		Location location = lastLocation();
		// With no position, no request is sent at all and the empty text explains why.
		if (location == null) {
			tv_empty.setText("无法获取当前位置");
		} else {
			search(location);
		}
	}

	private Location lastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A GPS fix is preferred; the network provider is used only when GPS has none. If both
			// are null, the result is null.
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	private void search(final Location location) {
		// Coordinates are sent as decimal strings. Only page 1 with 20 entries is requested, and
		// there is no paging beyond it.
		OkHttpUtils.post().url(URLTOServer.getNearBy)
				.addParams("lng", String.valueOf(location.getLongitude()))
				.addParams("lat", String.valueOf(location.getLatitude()))
				.addParams("page", "1").addParams("pageSize", "20")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(AddNearbyFriendsAct.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					if ("noLogin".equals(state)) {
						ReLoginUtils.reLogin(userPhone, password, new Runnable() {
							@Override
							public void run() {
								// The retry reuses the captured location instead of reading a new
								// fix.
								search(location);
							}
						});
					} else if ("success".equals(state)) {
						JSONArray users = obj.getJSONObject("data").getJSONArray("users");
						// Cleared before refilling, so a repeated search after re-login does not
						// duplicate rows.
						people.clear();
						for (int i = 0; i < users.length(); i++) {
							JSONObject u = users.getJSONObject(i);
							Map<String, String> person = new HashMap<String, String>();
							// A user entry missing userId, nickName or distance makes getString
							// throw, and the catch below reports a server error.
							person.put("userId", u.getString("userId"));
							person.put("nickName", u.getString("nickName"));
							person.put("distance", u.getString("distance"));
							people.add(person);
						}
						adapter.notifyDataSetChanged();
						// The empty message ("no art friends nearby for now") is shown only for an
						// empty result; otherwise the text is cleared.
						tv_empty.setText(people.isEmpty() ? "附近暂时没有艺友" : "");
					} else {
						// Any state other than noLogin or success is reported as a server error.
						Toast.makeText(AddNearbyFriendsAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(AddNearbyFriendsAct.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
