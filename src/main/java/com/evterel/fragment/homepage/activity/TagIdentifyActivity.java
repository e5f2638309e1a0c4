/*
 * Reads an NfcV tag through foreground dispatch and then chains three steps. getInstructionCode
 * asks the server for a read command by tag UID, logging in again with stored credentials on
 * noLogin. readTag runs that command against the tag, and onTagRead checks the checksum over the
 * record area. Intact data goes straight to the record-writing screen; otherwise the server's
 * stored records are fetched and handed to the resume screen. onNewIntent sets tag and uidFlag,
 * which the later steps read, and subclasses override layoutId and onTagRead to reuse the read
 * path.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evterel.fragment.homepage.utils.CodeAndCMD;
import com.evterel.utils.URLTOServer;
import com.example.tyjcustom.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

/**
 * 认证：读取作品的唯然透标签(NfcV)。
 * 先按标签UID向服务器取指令，用读指令读出标签数据；校验与数据相符时到ITWriteRecordActivity写入本次访问记录，
 * 不相符(上次写入未完成)时取服务器保存的记录到ITRecordResume重写标签。
 */
public class TagIdentifyActivity extends Activity {

	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	/**
	 * Set by onNewIntent and read later by readTag, so it refers to the most recently tapped tag.
	 */
	private Tag tag;
	/**
	 * Hex form of the tag UID; it is protected so that onTagRead overrides can use it.
	 */
	protected String uidFlag;
	/**
	 * ShowTypeS is only passed on to the next screen and defaults to "0". The login values feed
	 * reLogin and the loginid extra.
	 */
	private String ShowTypeS, userPhone, password, loginId10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId());
		ShowTypeS = getIntent().getStringExtra("ShowTypeS");
		if (ShowTypeS == null) {
			ShowTypeS = "0";
		}
		// Credentials saved under "data" are read once here and reused by every reLogin.
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		loginId10 = sharedata.getString("userId", null);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View ll_help = findViewById(R.id.ll_help);
		// A layout supplied by a layoutId override may lack the help entry, hence the null check.
		if (ll_help != null) {
			ll_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TagIdentifyActivity.this, ITQuest.class));
				}
			});
		}
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// finish() does not end onCreate, so on a device without usable NFC the dispatch fields
		// stay null and onResume and onPause skip NFC.
		if (mAdapter == null) {
			Toast.makeText(this, "此设备不支持NFC功能", Toast.LENGTH_LONG).show();
			finish();
		} else if (!mAdapter.isEnabled()) {
			Toast.makeText(this, "请开启NFC功能", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Targets getClass(), so a subclass receives its own tags. SINGLE_TOP delivers them to
			// onNewIntent of this instance instead of starting a new one.
			mPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
			// Only tags that expose NfcV are dispatched to this screen.
			mTechLists = new String[][]{new String[]{NfcV.class.getName()}};
		}
	}

	protected int layoutId() {
		return R.layout.act_tag_identify;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPendingIntent != null) {
			// Foreground dispatch is only allowed while the activity is resumed, so it is paired
			// with the disable call in onPause.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPendingIntent != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents other than a tech discovery, and discoveries without a tag, are ignored.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null) {
				uidFlag = CodeAndCMD.bytesToHexString(tag.getId());
				getInstructionCode();
			}
		}
	}

	/** 按标签UID获取读写指令 */
	private void getInstructionCode() {
		OkHttpUtils.post().url(URLTOServer.getInstructionCode_url)
				.addParams("UIDFlag", uidFlag)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(TagIdentifyActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String state = obj.getString("state");
					// success reads the tag, and noLogin logs in again and repeats the request.
					// illegal is compared ignoring case, and any other state means the tag is not
					// recognised.
					if ("success".equals(state)) {
						// Uses data.readcmd. The tag must still be in range when the reply
						// arrives; otherwise readTag returns null and the user is asked to tap
						// again.
						byte[] readResponse = readTag(obj.getJSONObject("data").getString("readcmd"));
						if (readResponse == null) {
							Toast.makeText(TagIdentifyActivity.this, "读取失败，请重刷读取！", Toast.LENGTH_SHORT).show();
						} else {
							// The whole server response is passed on so that onTagRead overrides
							// can forward it.
							onTagRead(response, readResponse);
						}
					} else if ("noLogin".equals(state)) {
						reLogin();
					} else if ("illegal".equalsIgnoreCase(state)) {
						Toast.makeText(TagIdentifyActivity.this, "你没有认证功能使用权限", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TagIdentifyActivity.this, "无法识别的标签", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(TagIdentifyActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 发送读指令，返回去掉状态字节的标签数据，失败返回null */
	private byte[] readTag(String readcmd) {
		// Returns null when the tag does not support NfcV.
		NfcV nfcv = NfcV.get(tag);
		if (nfcv == null) {
			return null;
		}
		try {
			nfcv.connect();
			byte[] command = CodeAndCMD.command(readcmd, "");
			// Writes the tag UID from offset 2, where an addressed ISO 15693 request carries it
			// after the flags and command bytes. The command must therefore hold at least 2 + UID
			// length bytes.
			System.arraycopy(tag.getId(), 0, command, 2, tag.getId().length);
			byte[] response = nfcv.transceive(command);
			// Byte 0 is the ISO 15693 response flags byte, and 0x00 means no error. The 193 bytes
			// cover that flag plus the 192 data bytes whose offsets onTagRead and recordsIntact
			// rely on.
			if (response == null || response.length < 193 || response[0] != 0x00) {
				return null;
			}
			return Arrays.copyOfRange(response, 1, response.length);
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every exit, including the early null returns after connect.
			try {
				nfcv.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onTagRead(String json, byte[] readResponse) {
		// The UID is stored before branching, so it is saved on both paths.
		getSharedPreferences("uidflag", MODE_PRIVATE).edit().putString("uidflag", uidFlag).apply();
		// The 192 data bytes become 384 hex characters, two per byte.
		String data = CodeAndCMD.bytesToHexString(readResponse);
		final Intent intent = new Intent();
		intent.putExtra("readResponse", readResponse);
		// Today's date as eight yyyyMMdd digits.
		intent.putExtra("currentDate", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
		intent.putExtra("uidflag", uidFlag);
		intent.putExtra("loginid", loginId10);
		// The work id is the first 16 bytes, i.e. hex characters 0 to 31.
		intent.putExtra("worksid", data.substring(0, 32));
		intent.putExtra("json", json);
		intent.putExtra("ShowTypeS", ShowTypeS);
		// Both paths share the intent built above; the restore path adds the server records to it
		// before starting ITRecordResume.
		if (recordsIntact(data)) {
			intent.setClass(this, ITWriteRecordActivity.class);
			intent.putExtra("UID", uidFlag);
			startActivity(intent);
			finish();
			return;
		}
		//取服务器保存的访问记录
		OkHttpUtils.post().url(URLTOServer.getUsedTagInfo_url)
				.addParams("UIDFlag", uidFlag)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(TagIdentifyActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Any state other than success stops here with a toast and leaves this screen
					// open.
					if (!"success".equals(obj.getString("state"))) {
						Toast.makeText(TagIdentifyActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject record = obj.getJSONObject("data");
					String empty = "00000000000000000000000000000000";
					// A missing persist1 defaults to 16 zero characters, the tail of the
					// 32-character string; each missing visit defaults to all 32.
					intent.putExtra("persist1", record.optString("persist1", empty.substring(16)));
					String[] keys = {"visitOne", "visitTwo", "visitThree", "visitFour", "visitFive", "visitSix", "visitSeven"};
					for (String key : keys) {
						// Extra keys are lower-cased, e.g. visitOne is sent as visitone, so the
						// receiving screen must read the lower-case names.
						intent.putExtra(key.toLowerCase(Locale.ROOT), record.optString(key, empty));
					}
					intent.setClass(TagIdentifyActivity.this, ITRecordResume.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					Toast.makeText(TagIdentifyActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 标签上的校验(176-192字节)是否为持久化数据和7条访问记录(56-176字节)的MD5 */
	static boolean recordsIntact(String data) {
		// Works on hex text, so byte offsets double. Bytes 56-176 are characters 112-352 (240
		// characters) and bytes 176-192 are characters 352-384. A shorter string, or a digest that
		// differs ignoring case, returns false and sends the caller to the server restore path.
		return data.length() >= 384 && CodeAndCMD.md5Hex(data.substring(112, 352)).equalsIgnoreCase(data.substring(352, 384));
	}

	/**
	 * Logs in again with the stored phone and password. On success getInstructionCode repeats with
	 * the current uidFlag; any other outcome, including unparsable JSON, ends in the expiry toast.
	 */
	private void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(TagIdentifyActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					if ("success".equals(new JSONObject(response).getString("state"))) {
						getInstructionCode();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(TagIdentifyActivity.this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
