/*
 * Lets the user change the carrier and tracking number recorded for one order. initVariables reads
 * the saved phone, password and user id plus the orderId extra. These must be set before loadData,
 * and initViews must already have bound tv_wuliu_name and et_wuliu_num, because getSendOrderInfo
 * fills those two views from the server's data. The carrier row opens a bottom popup with two
 * fixed carriers, and the send button posts the shown carrier name and the trimmed number through
 * sendOut. A noLogin reply to either request triggers a login with the saved credentials, and the
 * original request is sent again only if that login reports success.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSendGoodsActivity extends BaseActivity {
	private RelativeLayout rl_wuliu_company;
	private EditText et_wuliu_num;
	private RelativeLayout send_button;
	private ImageView iv_back;
	private static final String TAG="SendGoodsActivity";
	private String userPhone;
	private String password;
	private String userId;
	private String orderId;
	/**
	 * Created lazily by initProgressDialog and then reused; sendOut's callbacks dismiss it once a
	 * final state arrives.
	 */
	private Dialog loadbar;
	/**
	 * Replaced with a new window each time the carrier row is tapped.
	 */
	private PopupWindow photoMenuWindow;
	private TextView tv_take_photo;
	private TextView tv_pick_photo;
	private TextView tv_cancel;
	private String item;
	private TextView tv_wuliu_name;
	@Override
	protected void initVariables() {
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		orderId=getIntent().getStringExtra("orderId");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_send_goods);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_wuliu_company=(RelativeLayout)findViewById(R.id.rl_wuliu_company);
		rl_wuliu_company.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initWuliuPopupWindow();
			
			}
		});
		tv_wuliu_name = (TextView)findViewById(R.id.tv_wuliu_name);
		et_wuliu_num=(EditText)findViewById(R.id.et_wuliu_num);
		
		send_button=(RelativeLayout)findViewById(R.id.send_button);
		send_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendOut();
			}
		});
	}

	@Override
	protected void loadData() {
		getSendOrderInfo();
	}
	/**
	 * Builds and shows a fresh popup on each call. The two option rows come from a shared layout
	 * and are relabelled here with the carrier names. Picking one writes that name into
	 * tv_wuliu_name, which sendOut later posts.
	 */
	public void initWuliuPopupWindow() {

        // 获取弹出菜单布局的视图
        final View popupWindowView = getLayoutInflater().inflate(
                R.layout.persondata_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // 0x000000 has zero alpha, so the window background is fully transparent.
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        photoMenuWindow.showAtLocation(rl_wuliu_company, Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(0x000000);
        photoMenuWindow.setBackgroundDrawable(dw);
        // 添加触摸事件：点击弹框上方区域时关闭
        popupWindowView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of pop_layout counts as outside and closes the popup;
                // the listener returns true, so those touches go no further.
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
        // The screen is dimmed to 0.8 while the popup is open. The dismiss listener below restores
        // 1 however the popup closes: cancel, an option, or a tap above the panel.
        backgroundAlpha(0.8f); // 设置屏幕透明度0.0-1.0 1表示完全不透明
        photoMenuWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        tv_take_photo = (TextView) popupWindowView
                .findViewById(R.id.tv_take_photo);
        tv_take_photo.setText("顺丰快递");
        tv_pick_photo = (TextView) popupWindowView
                .findViewById(R.id.tv_pick_photo);
        tv_pick_photo.setText("EMS");
        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
        // 取消按钮
        tv_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
            	photoMenuWindow.dismiss();
            }
        });
        // 选择顺丰快递
        tv_take_photo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	tv_wuliu_name.setText("顺丰快递");
            	photoMenuWindow.dismiss();

            }
        });
        // 选择EMS
        tv_pick_photo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	tv_wuliu_name.setText("EMS");
            	photoMenuWindow.dismiss();
            }
        });
    }
    /**
     * Sets the alpha of the whole window, where 0 is transparent and 1 is opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
	/**
	 * Loads the current shipping record for orderId. Only the success state changes the views;
	 * illegal and error show a toast, noLogin hands off to reLoginInfo, and any other state or
	 * unparsable reply does nothing.
	 */
	public void getSendOrderInfo(){
		OkHttpUtils.post()
		.url(URLTOServer.getSendInfo)
		.addParams("orderId", orderId)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditSendGoodsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse66666666666666666:"+response);
				if(response!=null){
					try {
						JSONObject obj=new JSONObject(response);
						String state=obj.getString("state");
						if(state.equals("noLogin")){
							reLoginInfo();
						}
						else if(state.equals("illegal")){
							Toast.makeText(EditSendGoodsActivity.this, "参数错误!", Toast.LENGTH_SHORT).show();
						}else if(state.equals("error")){
							Toast.makeText(EditSendGoodsActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
						}else if(state.equals("success")){
							// Both fields must exist in data. If expressId is missing, the
							// JSONException skips the rest, so the carrier is set while the number
							// is not.
							JSONObject obj_data=obj.getJSONObject("data");
							tv_wuliu_name.setText(obj_data.getString("expressName"));
							et_wuliu_num.setText(obj_data.getString("expressId"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	/**
	 * Reads the inputs at call time, so a retry after reLogin posts whatever the fields hold by
	 * then; the values go out as read, even when empty.
	 */
	public void sendOut(){
		String yundan=et_wuliu_num.getText().toString().trim();
		String name=tv_wuliu_name.getText().toString();
		// Shown before the request. Each callback branch that ends the attempt dismisses it, while
		// the noLogin branch leaves it up across reLogin and the repeated sendOut, which calls
		// show again on the same dialog.
		initProgressDialog();
		OkHttpUtils.post()
		.url(URLTOServer.editSendOut)
		.addParams("orderId", orderId)
		.addParams("name", name)
		.addParams("number", yundan)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditSendGoodsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse66666666666666666:"+response);
				if(response!=null){
					try {
						JSONObject obj=new JSONObject(response);
						String state=obj.getString("state");
						if(state.equals("noLogin")){
							reLogin();
						}
						else if(state.equals("illegal")){
							Toast.makeText(EditSendGoodsActivity.this, "参数错误!", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}else if(state.equals("error")){
							Toast.makeText(EditSendGoodsActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
						}else if(state.equals("success")){
							Toast.makeText(EditSendGoodsActivity.this, "修改发货信息成功!", Toast.LENGTH_SHORT).show();
							loadbar.dismiss();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(EditSendGoodsActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}
				}
			}
			
		});
	}
	/**
	 * Logs in again with the stored phone and password and, on a success state, repeats sendOut. A
	 * network failure dismisses the loading dialog that sendOut opened.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone).addParams("password", password)
		.build().execute(new StringCallback() {
			

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(EditSendGoodsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						sendOut();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}
	/**
	 * Sends the same login request as reLogin, but on success it repeats getSendOrderInfo.
	 * Failures are silent because no dialog is shown while that data loads.
	 */
	protected void reLoginInfo() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone).addParams("password", password)
		.build().execute(new StringCallback() {
			

			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if (state.equals("success")) {
						getSendOrderInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}
	/**
	 * Because the dialog is created only once, repeated calls just show it again instead of
	 * stacking new dialogs. Touches outside it are ignored, so tapping around it does not close
	 * it.
	 */
	public void initProgressDialog() {
        if (loadbar == null) {
	        loadbar = new Dialog(this, R.style.load_dialog);
	        loadbar.setCanceledOnTouchOutside(false);
	        final View v=getLayoutInflater().inflate(R.layout.anim_load, null);
	        loadbar.setContentView(v);
	        loadbar.show();
        } else {
	        loadbar.show();
        }
     }
}
