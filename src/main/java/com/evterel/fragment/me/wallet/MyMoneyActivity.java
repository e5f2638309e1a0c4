/*
 * Shows the user's wallet balance and decides, through a chain of server checks, whether a
 * withdrawal may start. On creation it reads the stored phone and password, fetches the total and
 * available amounts with queryAcctInfo, and derives flags from the amount and today's date.
 * Tapping withdraw, when the flags allow it, runs isBindAli and then existsAcctPwd, which either
 * opens WithdrawActivity or shows a popup leading to account binding, real-name verification or
 * password setup. A "noLogin" answer triggers a re-login POST with the stored credentials and then
 * repeats the interrupted request; sessionFlag tells reLogin which request to repeat. All popups
 * share the photoMenuWindow field and dim the window while they are shown.
 */
package com.evterel.fragment.me.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.me.account.RechargeActivity;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.BuyerAccountActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的零钱
 */
public class MyMoneyActivity extends Activity{
	private TextView tv_total;//零钱总额
	private TextView tv_available;//零钱可用金额
	private TextView tv_tixian;//提现
	private TextView tv_how;//如何提现？
	private ImageView iv_back;
	private static final String TAG = "MyMoneyActivity";
	/**
	 * Each popup method assigns a new PopupWindow here, and every dismiss listener closes
	 * whichever window was assigned last.
	 */
	private PopupWindow photoMenuWindow;
	private TextView tv_tip;//提现提示
	private TextView tv_cancle;//取消
	private TextView tv_ok;//确定
	/**
	 * Opened in onCreate on the private "data" preferences, which are only read here for the phone
	 * and password.
	 */
	private SharedPreferences sharedata;
	/**
	 * userPhone and password are read once in onCreate and sent as the form parameters of both
	 * re-login requests.
	 */
	private String userPhone;
	private String password;
	private TextView add_receive;

	/**
	 * Only reLogin reads this flag; when it is still 0, a successful re-login repeats nothing.
	 */
	private int sessionFlag = 0;//0 默认值  1重新登录后回调queryAcctInfo  2.重新登录后回调isBindAli
	/**
	 * Set to 1 by a successful queryAcctInfo when the available amount is nonzero, and read by the
	 * withdraw click handler.
	 */
	private int withdrawFlag = 0;//是否可提现标识
	/**
	 * Set to 1 by queryAcctInfo when today falls within the last seven days of the current month.
	 */
	private int dayFlag = 0;//是否为每月最后7天
	/**
	 * Set to 1 by queryAcctInfo when the available amount is at least 1000, which lets a
	 * withdrawal start on any day.
	 */
	private int enoughFlag = 0;//可用零钱是否不少于1000元
	private SharedPreferences editor;
	/**
	 * Set to 1 by isBindAli when the server reports isBind true; existsAcctPwd uses it to choose
	 * between WithdrawActivity and the noBind popup.
	 */
	private int bindFlag = 0;
	/**
	 * Created lazily by initProgressDialog and shown only in the existsAcctPwd flow, whose
	 * callbacks and those of reLogin_existsAcctPwd dismiss it.
	 */
	private Dialog loadbar;
	private ImageView iv_cancle;//托管服务说明弹窗的X
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mymoney);
		//初始化个人信息
		sharedata=getSharedPreferences("data", Context.MODE_PRIVATE);
    	 // If a key is missing the value is null, and that null is what later re-login requests
    	 // send.
    	 userPhone = sharedata.getString("userPhone",null);
    	 password = sharedata.getString("password",null);

		//初始化控件
		initViews();
		//调取接口，获取零钱总额和零钱可用额，总额和可用额共用一个借口
		queryAcctInfo();
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提现
		tv_tixian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A withdrawal needs a nonzero balance plus either at least 1000 available or a
				// date in the month's last week. For example, 500 available on day 20 of a 30-day
				// month gives withdrawFlag 1, enoughFlag 0 and dayFlag 0, so the toast shows; 1200
				// available reaches isBindAli on any day.
				if (withdrawFlag==1) {
					if (enoughFlag==1) {
						//可以跳转
						isBindAli();
					}else if (dayFlag==1) {
						isBindAli();
					}else {
						Toast toast = Toast.makeText(getApplicationContext(), "可用零钱小于1000元需每月最后7天申请提现", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else if (tv_available.length()==0) {
					queryAcctInfo();
				}else {
					Toast.makeText(MyMoneyActivity.this, "您没有可用于提现的余额", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//托管服务说明
		tv_how.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//托管服务说明弹窗
				escrow();
			}
		});

		// Opens the account list in BuyerAccountActivity with the extra type "ling".
		add_receive = (TextView) findViewById(R.id.add_receive);
		add_receive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyMoneyActivity.this, BuyerAccountActivity.class);
				intent.putExtra("type", "ling");
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_recharge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyMoneyActivity.this, RechargeActivity.class));
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_available = (TextView) findViewById(R.id.tv_available);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		tv_how = (TextView) findViewById(R.id.tv_how);
		iv_back = (ImageView) findViewById(R.id.imageView);
	}
	/**
	 * 托管服务说明弹窗
	 */
	protected void escrow() {
		// The popup is created focusable, and the background drawable is set so that outside
		// touches can dismiss it.
		View popupWindowView = getLayoutInflater().inflate(R.layout.how_pop,null);
		//内容，宽度，高度
		photoMenuWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		//菜单背景色
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_mymoney,null), Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		dw = new ColorDrawable(0x00000000);
		photoMenuWindow.setBackgroundDrawable(dw);
		//添加pop窗口关闭事件
		popupWindowView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are local to the popup view, so releasing a touch above the top edge
				// of how_layout closes the popup. For example, with the panel top at 400, a
				// release at y 150 dismisses it and a release at y 500 does not. Returning true
				// consumes every touch on the popup view.
				int height = popupWindowView.findViewById(R.id.how_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Dims the activity while the popup is open; the dismiss listener below restores full
		// opacity, whichever way the popup closes.
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		//关闭
		iv_cancle = (ImageView) popupWindowView.findViewById(R.id.iv_cancle);
		iv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
	}
	
	//没有绑定支付宝弹窗
	private void noBind() {
		//初始化pop
		View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup,null);
		//内容，宽度，高度
		photoMenuWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		//菜单背景色
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_mymoney,null), Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		dw = new ColorDrawable(0x00000000);
		photoMenuWindow.setBackgroundDrawable(dw);
		//添加pop窗口关闭事件
		popupWindowView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		//修改提示
		TextView tip_tv = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		// Reuses the generic boundal_poup layout and changes only the prompt text; the touch
		// handler measures against bind_layout inside it.
		tip_tv.setText("您还没有绑定支付宝，是否立即绑定");

		//取消
		tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
		//绑定
		tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first so the dismiss listener restores the window alpha, then opens
				// BindAccountActivity with jumpFlag "1" and finishes this screen.
				photoMenuWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyMoneyActivity.this, BindAccountActivity.class);
				intent.putExtra("jumpFlag", "1");
				startActivity(intent);
				finish();
			}
		});
	}
	//没有实名认证弹窗
	private void noRealname() {
		//初始化pop
		View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup,null);
		//内容，宽度，高度
		photoMenuWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		//菜单背景色
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_mymoney,null), Gravity.CENTER, 0, 0);
		photoMenuWindow.setContentView(popupWindowView);
		photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
		photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		photoMenuWindow.setFocusable(true);
		photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		dw = new ColorDrawable(0x00000000);
		photoMenuWindow.setBackgroundDrawable(dw);
		//添加pop窗口关闭事件
		popupWindowView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						photoMenuWindow.dismiss();
					}
				}
				return true;
			}
		});
		backgroundAlpha(0.8f);
		photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		//修改提示
		TextView tip_tv = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
		tip_tv.setText("您还没有进行实名认证，是否立即认证");

		//取消
		tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoMenuWindow.dismiss();
			}
		});
		//去认证
		tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same sequence as the binding popup, but the target is RealNameActivity with
				// jumpFlag "1".
				photoMenuWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyMoneyActivity.this, RealNameActivity.class);
				intent.putExtra("jumpFlag", "1");
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * * 设置添加屏幕的背景透明度
	 * * @param bgAlpha
	 */   
	        public void backgroundAlpha(float bgAlpha)   
	        {   
	                // Changes the alpha of the whole activity window, not a single view: 0.8 while
	                // a popup is shown and 1 when it is dismissed.
	                WindowManager.LayoutParams lp = getWindow().getAttributes();   
	                lp.alpha = bgAlpha; //0.0-1.0   
	                getWindow().setAttributes(lp);   
	       } 
	    /**
	     * 零钱：根据是否设置支付密码显示不同弹窗
	     */
		private void existsAcctPwd() {
			//显示进度
			initProgressDialog();
			OkHttpUtils.get().url(URLTOServer.existsAcctPwd)
	        .build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					loadbar.dismiss();
					 Toast.makeText(MyMoneyActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
					
				}
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "onResponse: "+response);
					if (response!=null) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							// sessionFlag is set here, but reLogin_existsAcctPwd does not read it;
							// that method calls existsAcctPwd directly after it logs in
							// successfully.
							if (state.equals("noLogin")) {//重新登录
								sessionFlag = 1;
								reLogin_existsAcctPwd();
							}else if (state.equals("success")) {
								loadbar.dismiss();
								// bindFlag comes from the isBindAli call that preceded this
								// request. On success the screen finishes after opening
								// WithdrawActivity.
								if (bindFlag==1) {
									Intent intent = new Intent();
									intent.setClass(MyMoneyActivity.this, WithdrawActivity.class);
									startActivity(intent);
									finish();
								}else {
									//绑定提醒
									noBind();
								}
							}else if (state.equals("fail")) {
								///未设置密码
								loadbar.dismiss();
								// The "fail" state is handled as "no payment password set" and
								// leads to the setup popup rather than to an error toast.
								noPayPassword();
							}else if (state.equals("error")) {
								loadbar.dismiss();
								Toast.makeText(MyMoneyActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
							}else {
								loadbar.dismiss();
								Toast.makeText(MyMoneyActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							loadbar.dismiss();
							Toast.makeText(MyMoneyActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					
				}
			});
		}
		/**
		 * 未设置支付密码弹窗
		 */
		protected void noPayPassword() {
			View popupWindowView = getLayoutInflater().inflate(R.layout.boundal_poup,null);
			//内容，宽度，高度
			photoMenuWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
			//菜单背景色
			ColorDrawable dw = new ColorDrawable(0x00000000); 
			photoMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
			photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_mymoney,null), Gravity.CENTER, 0, 0);
			photoMenuWindow.setContentView(popupWindowView);
			photoMenuWindow.setWidth(LayoutParams.MATCH_PARENT);
			photoMenuWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可获取焦点
			photoMenuWindow.setFocusable(true);
			photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			dw = new ColorDrawable(0x00000000);
			photoMenuWindow.setBackgroundDrawable(dw);
			//添加pop窗口关闭事件
			popupWindowView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = popupWindowView.findViewById(R.id.bind_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							photoMenuWindow.dismiss();
						}
					}
					return true;
				}
			});
			backgroundAlpha(0.8f);
			photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			tv_tip = (TextView) popupWindowView.findViewById(R.id.tv_take_photo);
			tv_tip.setText("您还没有设置支付密码，是否需要设置");
			tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
			tv_cancle.setText("取消");
			tv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photoMenuWindow.dismiss();
				}
			});
			tv_ok = (TextView) popupWindowView.findViewById(R.id.tv_ok);
			tv_ok.setText("去设置");
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens SetPasswordAct without finishing this screen, so after returning the
					// user must tap withdraw again to rerun the checks.
					Intent intent = new Intent();
					intent.setClass(MyMoneyActivity.this, SetPasswordAct.class);
					startActivity(intent);
					photoMenuWindow.dismiss();
				}
			});
		}
		/**
		 * 零钱：重新登陆，然后回调查询是否设置支付密码方法
		 */
		protected void reLogin_existsAcctPwd() {
			// Posts the stored credentials. On success it reruns existsAcctPwd, which calls
			// initProgressDialog again and reshows the same dialog instance.
			OkHttpUtils.post().url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build().execute(new StringCallback() {
				@Override
				public void onResponse(String response) {
					if (response!=null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d(TAG, "onResponse: 重新登陆"+response);
							String state = jsonObject.getString("state");
							if (state.equals("success")) {
								existsAcctPwd();
							}else {
								// Any state other than "success" ends the flow here, and the
								// loader is dismissed.
								loadbar.dismiss();
								Toast.makeText(MyMoneyActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							loadbar.dismiss();
							e.printStackTrace();
						}
						
					}
				}
				@Override
				public void onError(Call call, Exception e) {
					loadbar.dismiss();
					Toast.makeText(MyMoneyActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
			});
		}
		/**
		 * 显示加载进度
		 */
		public void initProgressDialog() {
			// Only the first call builds the dialog from anim_load with the load_dialog style;
			// every later call just shows the existing instance again.
			if (loadbar==null) {
				/**
				 * //lodbar 的style
				 */
				loadbar = new Dialog(this,R.style.load_dialog);
				//点击外部属性dialog消失
				loadbar.setCanceledOnTouchOutside(false);
				View v = getLayoutInflater().inflate(R.layout.anim_load, null);
				loadbar.setContentView(v);
				loadbar.show();
			}else {
				loadbar.show();
			}
			
		}
		/**
		 * 提现接口异常回调，重新登录
		 */
		protected void reLogin() {
			// Used by queryAcctInfo and isBindAli. It touches no loader, and a non-"success" state
			// ends silently without a toast.
			OkHttpUtils.post().url(URLTOServer.reLoginUrl)
			.addParams("phone", userPhone)
			.addParams("password", password)
			.build().execute(new StringCallback() {
				@Override
				public void onResponse(String response) {
					if (response!=null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d(TAG, "onResponse: 重新登陆"+response);
							String state = jsonObject.getString("state");
							if (state.equals("success")) {
								// Dispatches on the flag that the interrupted request set: 1
								// repeats the balance query, 2 repeats the binding check, and 0
								// does nothing.
								if (sessionFlag==1) {
									//回调查询零钱
									queryAcctInfo();
								}else if (sessionFlag==2){
									isBindAli();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(MyMoneyActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
			});
		}
		/**
		 * 查询零钱总额和零钱可用额
		 */
		private void queryAcctInfo() {
			// Runs from onCreate, from a withdraw tap while the available text is still empty, and
			// from reLogin after a session expiry.
			OkHttpUtils.get().url(URLTOServer.queryAcctInfo)
	        .build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(MyMoneyActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "onResponse: "+response);
					if (response!=null) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("noLogin")) {// 需要重新登陆后继续调用该方法
								sessionFlag = 1;
								reLogin();
							}else if (state.equals("success")) {
								JSONObject obj_user = obj.getJSONObject("data");
								//零钱总额
								tv_total.setText(obj_user.getString("total"));
								//零钱可用额
								tv_available.setText(obj_user.getString("available"));
								//判断今天是否为每个月最后7天
								Calendar ca=Calendar.getInstance();
								// Finds the last seven days of the month from its actual length.
								// For example, a 31-day month gives 25..31, a 30-day month gives
								// 24..30, and a 28-day February gives 22..28.
								int lastday = ca.getActualMaximum(Calendar.DATE);
								int lastWeekStart = lastday-6;
								int today = ca.get(Calendar.DATE);
								if (lastWeekStart<=today&&today<=lastday) {
									dayFlag = 1;
								}
								//是否有提现所用的额度
								if (Double.valueOf(obj_user.getString("available"))!=0) {
									withdrawFlag = 1;
									//是否大于最低标准
									if (Double.valueOf(obj_user.getString("available"))>=1000) {
										enoughFlag = 1;
									}
								}
								//可用零钱小于1000元但处于每月最后7天
								if (enoughFlag!=1&&dayFlag==1) {
									//可以跳转
								}
							}else if (state.equals("fail")) {
								Toast.makeText(MyMoneyActivity.this,"服务器异常，请重试！", Toast.LENGTH_SHORT).show();
							}else if (state.equals("illegal")) {
								Toast.makeText(MyMoneyActivity.this,"参数非法！", Toast.LENGTH_SHORT).show();
							}else if (state.equals("error")) {
								Toast.makeText(MyMoneyActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyMoneyActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		/**
		 * 判断是否绑定支付宝
		 */
		private void isBindAli() {
			// Runs only from an allowed withdraw tap or from reLogin with sessionFlag 2, and
			// starts the real-name, binding and password checks.
			OkHttpUtils.get().url(URLTOServer.isBindAli)
	        .build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(MyMoneyActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "onResponse: "+response);
					if (response!=null) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("noLogin")) {//重新登陆
								sessionFlag = 2;
								reLogin();
							}else if (state.equals("success")) {
								JSONObject obj_user = obj.getJSONObject("data");
								//判断实名状态
								if (obj_user.getString("isRealName").equals("3")) {
									//是否有支付宝标识
									if (obj_user.getBoolean("isBind")) {
										bindFlag = 1;
									}
									//校验是否设置支付密码
									existsAcctPwd();
									
								}else if (obj_user.getString("isRealName").equals("0")||obj_user.getString("isRealName").equals("1")||obj_user.getString("isRealName").equals("6")) {
									noRealname();
								}else if (obj_user.getString("isRealName").equals("2")) {
									//审核中，稍后重试
									Toast.makeText(MyMoneyActivity.this,"认证正在处理中，请稍后重试",Toast.LENGTH_SHORT).show();;
								}
							}else if (state.equals("fail")) {
								Toast.makeText(MyMoneyActivity.this,"服务器异常，请重试！", Toast.LENGTH_SHORT).show();
							}else if (state.equals("illegal")) {
								Toast.makeText(MyMoneyActivity.this,"参数非法！", Toast.LENGTH_SHORT).show();
							}else if (state.equals("error")) {
								Toast.makeText(MyMoneyActivity.this, "错误，请稍后重试！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyMoneyActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also finishes the activity registered as "ITPay" in TyjActivityManager when
		// present, then finishes this one and returns false. Other keys keep their default
		// handling.
		boolean flag = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if( TyjActivityManager.activitys.containsKey("ITPay")){
				TyjActivityManager.getActivity("ITPay").finish();
			}
			finish();

		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


}
