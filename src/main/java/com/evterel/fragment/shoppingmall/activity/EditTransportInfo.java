/*
 * Lets a buyer enter the return shipment for an order: a typed tracking number plus a courier
 * picked from a bottom popup, posted together with the order id from the "theId" intent extra.
 * Phone and password are read from the "data" preferences in onCreate and are used only by
 * reLogin, which runs when the server answers "noLogin" and then resends through sendInfo. On
 * "success" it finishes any registered BuyerSHActivity and SearchReturnGoodDetail screens and
 * opens a new BuyerSHActivity with type "2". While the courier popup is open, the window is
 * dimmed, and closing the popup restores it.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTransportInfo extends Activity {

	/**
	 * Toast text ("server error") shown when the reply is null or not parseable JSON; serverOver
	 * ("network error") is shown when the request itself fails.
	 */
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private String userPhone;
	private String password;
	private String userId;
	private ImageView iv_back;
	private LinearLayout ll_all;
	private EditText et_number;
	private RelativeLayout rl_choose;
	private TextView tv_name;
	private TextView tv_commit;
	private String theId;
	private PopupWindow photoMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_edittransportinfo);
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);// 电话号码
		password = sharedata.getString("password", null);// 登录密码
		userId = sharedata.getString("userId", null);
		// May be null when the caller omits the extra; the commit handler then passes validation
		// but sends nothing.
		theId = getIntent().getStringExtra("theId");
		initview();
	}

	private void initview() {
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditTransportInfo.this.finish();
			}
		});
		et_number = (EditText) findViewById(R.id.et_number);
		tv_name = (TextView) findViewById(R.id.tv_name);
		rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
		rl_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow();
			}
		});
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission needs a non-empty tracking number and a courier name other than the
				// "tap to choose a courier" placeholder, so the user must pick from the popup
				// first.
				if (et_number.getText().toString() != null
						&& !"".equals(et_number.getText().toString())
						&& tv_name.getText().toString() != null
						&& !"".equals(tv_name.getText().toString())
						&& !"点击选择物流公司".equals(tv_name.getText().toString())) {
					if (theId != null) {
						sendInfo(theId);
					}
				} else {
					Toast.makeText(EditTransportInfo.this, "退货信息不完整",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends Id, the trimmed tracking number and the courier label as expressName. Reply "state"
	 * decides the outcome: "success" navigates away, "error" shows a toast, "noLogin" goes through
	 * reLogin, which calls back here, and any other value gives no feedback.
	 */
	private void sendInfo(String Id) {
		OkHttpUtils
				.post()
				.url(URLTOServer.SendBackTransportInfo)
				.addParams("Id", Id)
				.addParams("expressId", et_number.getText().toString().trim())
				.addParams("expressName", tv_name.getText().toString())
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(EditTransportInfo.this, serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String result = obj.getString("state");
								if ("success".equals(result)) {
									Toast.makeText(EditTransportInfo.this,
									"提交成功", Toast.LENGTH_SHORT)
									.show();
									// Finishing the earlier list and detail screens before
									// starting a new BuyerSHActivity leaves one copy on the back
									// stack; the containsKey checks stop getActivity from being
									// asked for screens that are not registered.
									if (TyjActivityManager.activitys
											.containsKey("BuyerSHActivity")) {
										TyjActivityManager.getActivity(
												"BuyerSHActivity").finish();
									}
									if (TyjActivityManager.activitys
											.containsKey("SearchReturnGoodDetail")) {
										TyjActivityManager.getActivity(
												"SearchReturnGoodDetail")
												.finish();
									}
									Intent intent = new Intent(
											EditTransportInfo.this,
											BuyerSHActivity.class);
									intent.putExtra("type", "2");
									startActivity(intent);
									finish();
								} else if ("error".equals(result)) {
									Toast.makeText(EditTransportInfo.this,
											"服务器异常", Toast.LENGTH_SHORT)
											.show();
								} else if ("noLogin".equals(result)) {
									reLogin();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(EditTransportInfo.this, serverError,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(EditTransportInfo.this, serverError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Posts the stored phone and password; only a "success" state resends the pending info, while
	 * other states and malformed JSON end silently.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(EditTransportInfo.this, serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String result = obj.getString("state");
								if (result.equals("success")) {
									if (theId != null) {
										sendInfo(theId);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Builds a new PopupWindow on every tap of the chooser row and keeps it in photoMenuWindow, so
	 * the dismiss calls below act on the latest one.
	 */
	public void initPopupWindow() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View popupWindowView = layoutInflater.inflate(
				R.layout.persondata_pop, null);
		photoMenuWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		photoMenuWindow.showAtLocation(
				getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);// 设置布局文件
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);// 设置弹出窗体可点击
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);// 设置动画效果
		ColorDrawable dw = new ColorDrawable(0x00000000);// 实例化一个ColorDrawable颜色为透明
		// A non-null background is what lets the popup close on the back key and on outside
		// touches.
		photoMenuWindow.setBackgroundDrawable(dw);// 设置背景颜色：透明并且覆盖back_key键
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The root view fills the width, and the area above pop_layout is empty; a finger
				// lifted above pop_layout's top closes the popup. Example: with a top of 400 px,
				// lifting at y=120 dismisses, while at y=500 it stays open. Returning true
				// consumes every touch on the root.
				int height = popupWindowView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Dims the whole activity window to 80% opacity; the dismiss listener resets it to 1, so
		// cancel, a courier choice and an outside tap all undim.
		backgroundAlpha(0.8f);// 使背景变暗
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);// 恢复背景
			}
		});
		// The shared popup layout's two option rows are relabelled with the two fixed courier
		// names.
		TextView tvSF = (TextView) popupWindowView
				.findViewById(R.id.tv_take_photo);
		tvSF.setText("顺丰快递");
		TextView tvEMS = (TextView) popupWindowView
				.findViewById(R.id.tv_pick_photo);
		tvEMS.setText("EMS");
		TextView tv_cancel = (TextView) popupWindowView
				.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
		tvSF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen label lands in tv_name, which the commit check validates and sendInfo
				// sends as expressName.
				photoMenuWindow.dismiss();
				tv_name.setText("顺丰快递");
			}
		});
		tvEMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
				tv_name.setText("EMS");
			}
		});
	}

	/**
	 * Rewrites the activity window's attributes with a new alpha; 1f is fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with no exit animation and consumes the key instead of passing it
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
