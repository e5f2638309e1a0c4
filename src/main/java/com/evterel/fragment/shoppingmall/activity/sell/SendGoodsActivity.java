/*
 * Lets a seller mark an order as shipped. It reads the stored login credentials and the order id,
 * item and type from the launching intent, lets the user pick one of two couriers from a bottom
 * popup, and takes a tracking number. It then posts the order id, courier name and number to the
 * ship endpoint. A "noLogin" reply runs a re-login with the stored phone and password, and when
 * that succeeds the ship request is sent again. On success the type decides which order screen is
 * passed to TyjApplication.destoryActivity and which seller order tab is opened before this screen
 * finishes.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: SendGoodsActivity   
 * Description: 发货
 *
 */
public class SendGoodsActivity extends BaseActivity{
	
private ImageView iv_back;
	
	/**物流公司*/
	private RelativeLayout rl_wuliu_company;
	
	/**物流单号*/
	private EditText et_wuliu_num;
	
	/**
	 * Shows the chosen courier; sendOut posts whatever text it holds as "name", so if nothing was
	 * picked the layout's initial text is what gets sent.
	 */
	private TextView tv_wuliu_name;
	
	/**选择物流公司的弹出框菜单*/
	private PopupWindow photoMenuWindow;
	

	/**
	 * These two popup rows are relabelled in initWuliuPopupWindow with the two courier names; each
	 * click writes its label into tv_wuliu_name.
	 */
	private TextView tv_take_photo;
	
	private TextView tv_pick_photo;
	
	private TextView tv_cancel;
	/**
	 * 立即发货
	 */
	private RelativeLayout send_button;
	/**
	 * 订单id
	 */
	private String orderId;
	/**
	 * 判断跳转到订单的类型
	 */
	private String type;
	/**
	 * 电话
	 */
	private String userPhone;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 用户Id
	 */
	private String userId;
	private String item;
	/**
	 * 标识
	 */
	private final static String TAG="SendGoodsActivity";
	/**
	 * 等待动画框
	 */
	private Dialog loadbar;
	@Override
	protected void initVariables() {
		// Phone and password default to null when absent and are used only by reLogin; userId is
		// read here but no request in this class sends it.
		SharedPreferences sharedata=getSharedPreferences("data",Context.MODE_PRIVATE);
		userPhone=sharedata.getString("userPhone", null);
		password=sharedata.getString("password", null);
		userId=sharedata.getString("userId", null);
		Intent intent=getIntent();
		// The type chosen here decides navigation after a successful shipment: "de", "dingall" and
		// "dingsend" each lead to a different branch in sendOut.
		orderId=intent.getStringExtra("orderId");
		item=intent.getStringExtra("item");
		type=intent.getStringExtra("type");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_send_goods);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_wuliu_company=(RelativeLayout) findViewById(R.id.rl_wuliu_company);
		rl_wuliu_company.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				initWuliuPopupWindow();
				
			}
		});
		
		tv_wuliu_name=(TextView) findViewById(R.id.tv_wuliu_name);
		et_wuliu_num=(EditText) findViewById(R.id.et_wuliu_num);
		
		send_button=(RelativeLayout) findViewById(R.id.send_button);
		send_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A number of only spaces counts as empty because of trim(); the courier choice is
				// not checked here.
				if(et_wuliu_num.getText().toString().trim().equals("")){
					Toast.makeText(SendGoodsActivity.this, "您还没有填写物流单号！", Toast.LENGTH_SHORT).show();
				}else{
					sendOut();
				}
			}
		});
		
	}
	
	@Override
	protected void loadData() {
		
	}
	
	/**
	 * 从屏幕下方弹出物流公司选择菜单
	 */
	public void initWuliuPopupWindow(){
		LayoutInflater inflater = getLayoutInflater();
		// The view is inflated with no parent, and a new PopupWindow is built on every tap of the
		// courier row, which replaces the previous photoMenuWindow reference.
		final View popupWindowView = inflater.inflate(R.layout.persondata_pop, null);
		photoMenuWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The popup is anchored at the bottom of the window that holds rl_wuliu_company, with no
		// offset.
		photoMenuWindow.showAtLocation(rl_wuliu_company, Gravity.BOTTOM, 0, 0);

		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);

		ColorDrawable dw = new ColorDrawable(0);
		photoMenuWindow.setBackgroundDrawable(dw);

		popupWindowView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

				int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
				// y is relative to the popup's root view, and pop_layout's top marks where the
				// menu starts. For example, with that top at 300px, a release at y=120 dismisses
				// the popup and a release at y=450 does nothing.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		
		// 设置背景色
		backgroundAlpha(0.8f);
		
		// 监听菜单的关闭事件
		photoMenuWindow.setOnDismissListener(new OnDismissListener() {

			// Runs on every dismissal path (cancel, a courier choice, or a tap above the menu), so
			// the dimming set to 0.8 before always returns to full opacity.
			@Override
			public void onDismiss() {
				//关闭的时候 也设置背景颜色
				backgroundAlpha(1.0f);
			}
		});
		
		tv_take_photo=(TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		tv_take_photo.setText("顺丰快递");
		tv_pick_photo=(TextView) popupWindowView.findViewById(R.id.tv_pick_photo);
		tv_pick_photo.setText("EMS");
		tv_cancel=(TextView) popupWindowView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
        
        tv_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// tv_wuliu_name is the only place the choice is stored; sendOut reads it back as
				// text.
				tv_wuliu_name.setText("顺丰快递");
				photoMenuWindow.dismiss();	
			}
		});
        
        tv_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_wuliu_name.setText("EMS");
				photoMenuWindow.dismiss();	
			}
		});
	}
	
	/**
	 * 设置窗口的背景颜色
	 * 从0.0-1.0
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha){
		// Changing the copied attributes has no effect until setAttributes pushes them back to the
		// activity window, where 1.0 is opaque and lower values dim it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * 商家发货
	 */
	public void sendOut()
	{
		
		//物流单号
		String yundan= et_wuliu_num.getText().toString().trim();
		//物流公司名字
		String name=tv_wuliu_name.getText().toString();
		// The dialog is shown before the request. Each reply branch below hides it except
		// "noLogin", which leaves it up while reLogin runs; reLogin's onError hides it.
		initProgressDialog();
		// Posts the order id, the courier name taken from tv_wuliu_name, and the trimmed tracking
		// number.
		OkHttpUtils.post().url(URLTOServer.sendOut)
		        .addParams("orderId", orderId)
		        .addParams("name",name)
		        .addParams("number", yundan)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call,Exception e) {
						Toast.makeText(SendGoodsActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
						
					}
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse66666666666666666:" + response);
						try {

							if (response != null) {
								JSONObject json;

									json = new JSONObject(response);
									// A reply without "state" makes getString throw, which falls
									// to the catch that shows the network-error toast and hides
									// the dialog.
									String state = json.getString("state");
									if (state.equals("noLogin")) {// 重新登录
										reLogin();
									} else if(state.equals("illegal")){
										Toast.makeText(SendGoodsActivity.this,"参数错误!",Toast.LENGTH_SHORT).show();
										loadbar.dismiss();
									} else if(state.equals("error")){
										Toast.makeText(SendGoodsActivity.this,"服务器错误!",Toast.LENGTH_SHORT).show();
										loadbar.dismiss();
									} else if(state.equals("success")){
										Toast.makeText(SendGoodsActivity.this,"发货成功!",Toast.LENGTH_SHORT).show();
										loadbar.dismiss();
										// "de" targets the order details screen and reopens the
										// seller orders list with item "3". Otherwise the seller
										// orders screen is destroyed and reopened with item "0"
										// for "dingall" or "3" for "dingsend"; any other type
										// opens nothing.
										if(type.equals("de"))
										{
											//关闭订单详情页
											TyjApplication.destoryActivity("OrderDetailsActivity");
											Intent intent=new Intent();
											intent.setClass(SendGoodsActivity.this, SellorOrders.class);
											intent.putExtra("item", "3");
											startActivity(intent);
										}else
										{
											//关闭SellorOrders页面
											TyjApplication.destoryActivity("SellorOrders");
											if(type.equals("dingall"))
											{
												Intent intent=new Intent();
												intent.setClass(SendGoodsActivity.this, SellorOrders.class);
												intent.putExtra("item", "0");
												startActivity(intent);
											}
											if(type.equals("dingsend"))
											{
												Intent intent=new Intent();
												intent.setClass(SendGoodsActivity.this, SellorOrders.class);
												intent.putExtra("item", "3");
												startActivity(intent);
											}
										}
										// Reached on every success branch, so this screen closes
										// even when no new screen was started.
										SendGoodsActivity.this.finish();
									}
	
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SendGoodsActivity.this,
									R.string.net_error, Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}

					}
				});
		}

		//重登
		protected void reLogin() {
			// Logs in again with the credentials read in initVariables. Only a "success" state
			// leads anywhere: it calls sendOut again, which re-reads both input fields.
			OkHttpUtils.post().url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build().execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(SendGoodsActivity.this,
							R.string.net_error, Toast.LENGTH_SHORT).show();
					loadbar.dismiss();
					
				}
				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						String state=json.getString("state");
						if (state.equals("success")) {
							sendOut();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		public void initProgressDialog() {
			// Built once and reused, so a retry after re-login shows the same dialog again. Only
			// outside taps are blocked; cancelable is left at its default, so the back key can
			// still close it.
			if (loadbar == null) {
				loadbar = new Dialog(SendGoodsActivity.this, R.style.load_dialog);
				loadbar.setCanceledOnTouchOutside(false);
				View v = getLayoutInflater().inflate(R.layout.anim_load, null);
				loadbar.setContentView(v);
				loadbar.show();
			} else {
				loadbar.show();
			}
		}

}
