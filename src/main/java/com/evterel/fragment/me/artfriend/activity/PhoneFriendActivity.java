/*
 * Loads phone contacts synchronously in onCreate into a list of name/phone maps shown by a
 * SimpleAdapter; tapping one asks for confirmation and posts the number. Title, confirmation text
 * and send are protected hooks, and post handles the reply, so a subclass can reuse the list for
 * another request. A noLogin reply logs in again and calls send, so a retry in a subclass goes
 * through that subclass's own send.
 */
package com.evterel.fragment.me.artfriend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.utils.ReLoginUtils;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 手机通讯录好友：列出联系人，点一位发送邀请短信（通讯录权限由上一页申请）
 */
public class PhoneFriendActivity extends Activity {
	/**
	 * readContacts fills this once before the adapter is created, and the adapter reads this same
	 * list.
	 */
	protected List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private String userPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_friend);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs on the main thread before the adapter is set, so a long contact list delays the
		// screen.
		readContacts();
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		// An empty list, including the one left by a null cursor, shows tv_empty instead.
		lv_contacts.setEmptyView(findViewById(R.id.tv_empty));
		lv_contacts.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2}));
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String phone = contacts.get(position).get("phone");
				new AlertDialog.Builder(PhoneFriendActivity.this)
						.setMessage(getConfirmText(contacts.get(position).get("name")))
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty number, from a contact with none stored, is still
								// posted.
								send(phone);
							}
						}).show();
			}
		});
	}

	protected String getTitleText() {
		return "通讯录好友";
	}

	protected String getConfirmText(String name) {
		return "邀请 " + name + " 加入？";
	}

	/** 对选中的号码发起请求 */
	protected void send(final String phone) {
		// Passes the number along so that a noLogin reply can retry it.
		post(OkHttpUtils.post().url(URLTOServer.sendPhoneFriend).addParams("phone", phone), phone);
	}

	protected void post(com.zhy.http.okhttp.builder.PostFormBuilder builder, final String phone) {
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(PhoneFriendActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					String state = new JSONObject(response).getString("state");
					if ("success".equals(state)) {
						Toast.makeText(PhoneFriendActivity.this, "已发送", Toast.LENGTH_SHORT).show();
					} else if ("noLogin".equals(state)) {
						reLogin(phone);
					} else {
						Toast.makeText(PhoneFriendActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Unparsable replies, or a reply with no state, show a server error.
					Toast.makeText(PhoneFriendActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void reLogin(final String phone) {
		ReLoginUtils.reLogin(userPhone, password, new Runnable() {
			@Override
			public void run() {
				send(phone);
			}
		});
	}

	private void readContacts() {
		// One row per phone number, sorted by display name, so a contact with two numbers is
		// listed twice. Without contacts permission the query throws SecurityException.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Map<String, String> contact = new HashMap<String, String>();
			contact.put("name", cursor.getString(0));
			// Keeps only digits and '+': '(010) 12-34' becomes '0101234', and a null number
			// becomes empty.
			contact.put("phone", cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9+]", ""));
			contacts.add(contact);
		}
		cursor.close();
	}
}
