/*
 * Turns a work into a goods record, then collects and submits its sale details. loadData calls
 * addGoodsInfo, which posts worksId and stores the returned goodsId. The Next button runs
 * checkGoodsInfo, then checks the three spinners, and calls uploadText only once goodsId is known.
 * On success, uploadText opens AddCpDrawActivity. Both requests share one progress dialog, and on
 * noLogin or noSeller, renewSession repeats whichever request failed. Scene choices travel through
 * the static map, which the grid adapter fills and this class reads.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.activity.AddCpDrawActivity;
import com.evterel.fragment.shoppingmall.utils.SellerSession;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品上新：由作品（worksid）建商品（addGoodsInfo），填价格、尺寸、技法、材质、成色和使用场景后
 * 提交文字信息（uploadText），再去 AddCpDrawActivity 添加藏品图
 */
public class StoreGoodsShowN extends BaseActivity {
	private static final String TAG = "StoreGoodsShowN";
	/** 场景可选项，与编辑藏品界面相同 */
	private static final String USES_SCOPES = "{\"usesScopes\":[\"客厅\",\"卧室\",\"餐厅\",\"办公室\",\"书房\"]}";
	/**
	 * The entry chosen here is sent as its display text in the "skill" parameter; index 0 is the
	 * placeholder.
	 */
	private static final String[] SKILLS = { "点击选择", "工笔", "写意", "白描", "青绿", "金碧", "水墨", "泼墨", "浅降", "重彩",
			"兼工代笔", "书法" };
	private static final String[] MATERIALS = { "点击选择", "纸本", "绢本", "绫本", "其他" };
	/**
	 * Sent verbatim as the "rate" parameter; for example, choosing "15" posts the string "15".
	 */
	private static final String[] RATES = { "点击选择", "0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50",
			"55", "60", "65", "70", "75", "80", "85", "90", "95", "100" };

	/** 已选场景（HobbyAdapter 增删，最多五个） */
	public static Map<String, String> map = new HashMap<String, String>();
	/** 已选场景原文（"客厅*书房"），新上架时为 null */
	public static String usesScopeDetail;
	public static String[] usesScopess;

	/**
	 * Taken from the launching Intent; posted as worksId and forwarded to AddCpDrawActivity.
	 */
	private String worksid;
	/**
	 * Stays null until addGoodsInfo succeeds; the Next button refuses to submit while it is null.
	 */
	private String goodsId;
	/**
	 * Forwarded as the goodDes extra; nothing in this class changes it from the empty string.
	 */
	private String goodDes = "";
	private String userPhone;
	private String password;
	private TextView tv_worksname, tv_wfClass, tv_wClass;
	private EditText et_originalprice, et_presentprice, et_workslength, et_workswidth;
	private Spinner sp_fclasses, sp_sclasses, sp_goodsRate;
	private MyGridView mGridView;
	private Dialog loadbar;

	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		worksid = getIntent().getStringExtra("worksid");
		// Resets the static state so picks from an earlier opening of this screen are not
		// submitted again.
		map.clear();
		usesScopeDetail = null;
		usesScopess = null;
		// PreviewActivity 上架成功后按此名关闭本页
		TyjActivityManager.addActivity(this, "StoreGoodsShow");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_store_goods_show);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_worksname = (TextView) findViewById(R.id.tv_worksname);
		tv_wfClass = (TextView) findViewById(R.id.tv_wfClass);
		tv_wClass = (TextView) findViewById(R.id.tv_wClass);
		et_originalprice = (EditText) findViewById(R.id.et_originalprice);
		et_presentprice = (EditText) findViewById(R.id.et_presentprice);
		et_workslength = (EditText) findViewById(R.id.et_workslength);
		et_workswidth = (EditText) findViewById(R.id.et_workswidth);
		sp_fclasses = spinner(R.id.sp_fclasses, SKILLS);
		sp_sclasses = spinner(R.id.sp_sclasses, MATERIALS);
		sp_goodsRate = spinner(R.id.sp_goodsRate, RATES);
		mGridView = (MyGridView) findViewById(R.id.mGridView);
		mGridView.setAdapter(new HobbyAdapter(IdentityStateJsonParse.parseScopes(USES_SCOPES), this));
		TextView tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkGoodsInfo returns the first failing rule, so price errors are shown before
				// size or scene errors.
				String error = checkGoodsInfo(text(et_originalprice), text(et_presentprice), text(et_workslength),
						text(et_workswidth), map);
				String[] names = { "技法", "材质", "返利比例" };
				Spinner[] picks = { sp_fclasses, sp_sclasses, sp_goodsRate };
				// Runs only while no error is found; it stops at the first spinner still on its
				// placeholder.
				for (int i = 0; i < picks.length && error == null; i++) {
					// 第 0 项是"点击选择"
					error = picks[i].getSelectedItemPosition() == 0 ? "请选择" + names[i] : null;
				}
				if (error != null) {
					Toast.makeText(StoreGoodsShowN.this, error, Toast.LENGTH_SHORT).show();
				} else if (goodsId == null) {
					Toast.makeText(StoreGoodsShowN.this, "作品信息未加载", Toast.LENGTH_SHORT).show();
				} else {
					uploadText();
				}
			}
		});
	}

	private Spinner spinner(int id, String[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		// Uses a separate single-line layout for the open drop-down list.
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/**
	 * Trimmed, so "  12 " is checked and sent as "12".
	 */
	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * 校验上新信息，返回要提示的错误，都合格时返回 null：价格为整数或最多两位小数，现价不高于原价，
	 * 长宽非空且不为 0，至少选一个使用场景
	 */
	public static String checkGoodsInfo(String orgPrice, String newPrice, String length, String width,
			Map<String, String> scopes) {
		// Allows digits with an optional dot and one or two decimals: "12", "12.5" and "12.50"
		// pass; "12.", ".5", "12.345" and "-1" fail.
		String reg = "^[0-9]+(\\.[0-9]{1,2})?$";
		if (!orgPrice.matches(reg) || !newPrice.matches(reg)) {
			return "价格格式不合法！";
		}
		// The regex above guarantees both strings parse. Example: orgPrice "100" with newPrice
		// "120" fails; equal prices pass.
		if (Double.valueOf(orgPrice) < Double.valueOf(newPrice)) {
			return "请您修改现价（现价小于原价）";
		}
		// Only an empty text or the exact text "0" is rejected for either dimension.
		if (length.equals("") || width.equals("") || length.equals("0") || width.equals("0")) {
			return "请输入正确的尺寸信息！";
		}
		// Checked last, so an empty selection is reported only after prices and sizes pass.
		if (scopes.isEmpty()) {
			return "请选择使用场景";
		}
		return null;
	}

	/**
	 * 已选场景以 "*" 连接，如 "客厅*书房"
	 */
	public static String joinScopes(Map<String, String> scopes) {
		// For values "客厅" and "书房" the result is "客厅*书房". A single value gets no separator, an
		// empty map gives "", and order follows the map's iteration order.
		StringBuilder sb = new StringBuilder();
		for (String s : scopes.values()) {
			if (sb.length() > 0) {
				sb.append("*");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	@Override
	protected void loadData() {
		addGoodsInfo();
	}

	/**
	 * 由作品建商品，取回 goodsId 与作品名、分类
	 */
	private void addGoodsInfo() {
		initProgressDialog();
		// If the Intent carried no worksid, String.valueOf sends the text "null".
		OkHttpUtils.post().url(URLTOServer.addGoodsInfo).addParams("worksId", String.valueOf(worksid)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(StoreGoodsShowN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						// Dismissed before parsing, so a JSONException cannot leave the dialog on
						// screen.
						loadbar.dismiss();
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("noLogin") || state.equals("noSeller")) {
								// false makes the renewal callback repeat addGoodsInfo rather than
								// uploadText.
								renewSession(state, false);
							} else if (state.equals("success")) {
								JSONObject data = obj.getJSONObject("data");
								// getString throws if goodsId is missing, which skips the label
								// updates and leaves goodsId null. The optString calls give "" for
								// missing names.
								goodsId = data.getString("goodsId");
								tv_worksname.setText(data.optString("worksName"));
								tv_wfClass.setText(data.optString("wfClass"));
								tv_wClass.setText(data.optString("wClass"));
							} else if (state.equals("illegal")) {
								Toast.makeText(StoreGoodsShowN.this, "参数异常!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(StoreGoodsShowN.this, R.string.server_error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 提交文字信息，成功后去添加藏品图
	 */
	private void uploadText() {
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.uploadText).addParams("goodsId", goodsId)
				.addParams("orgPrice", text(et_originalprice)).addParams("newPrice", text(et_presentprice))
				.addParams("goodsSize", text(et_workslength) + "*" + text(et_workswidth))
				.addParams("skill", sp_fclasses.getSelectedItem().toString())
				.addParams("material", sp_sclasses.getSelectedItem().toString())
				.addParams("scene", joinScopes(map)).addParams("rate", sp_goodsRate.getSelectedItem().toString())
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(StoreGoodsShowN.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						loadbar.dismiss();
						try {
							String state = new JSONObject(response).getString("state");
							if (state.equals("noLogin") || state.equals("noSeller")) {
								// true makes the retry call uploadText again, which re-reads every
								// field at that moment.
								renewSession(state, true);
							} else if (state.equals("success")) {
								// This activity is not finished here; it stays registered under
								// "StoreGoodsShow" for later closing.
								Intent intent = new Intent(StoreGoodsShowN.this, AddCpDrawActivity.class);
								intent.putExtra("goodsId", goodsId);
								intent.putExtra("worksId", worksid);
								intent.putExtra("goodDes", goodDes);
								startActivity(intent);
							} else if (state.equals("illegal")) {
								Toast.makeText(StoreGoodsShowN.this, "参数异常!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(StoreGoodsShowN.this, R.string.server_error, Toast.LENGTH_SHORT).show();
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
	private void renewSession(String state, final boolean upload) {
		SellerSession.renew(state, userPhone, password, new Runnable() {
			@Override
			public void run() {
				// The flag captured from the failing request picks which request to run again.
				if (upload) {
					uploadText();
				} else {
					addGoodsInfo();
				}
			}
		});
	}

	private void initProgressDialog() {
		// Creates one dialog and reuses it. Each request shows it and each of its callbacks
		// dismisses it.
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			loadbar.setContentView(getLayoutInflater().inflate(R.layout.anim_load, null));
		}
		loadbar.show();
	}
}
