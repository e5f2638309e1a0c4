/*
 * Routes the user after an authentication payment, using the works ID, an entry flag and a display
 * type read from shared preferences. Unless the flag is "1" it forwards to WorksFalse; otherwise
 * it asks the server for works info, whose answer leads to the works showcase, the no-info screen,
 * a listing check through verifyTag, or a permission toast. A "noLogin" reply from either request
 * triggers reLogin, which reads the shared sessionFlag to repeat the request that was refused.
 * verifyTag may call getSellerInfoByWeb, which calls verifyTag again once the seller session
 * reports success. onCreate sets no content view, so this screen only redirects.
 */
package com.evterel.fragment.homepage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.homepage.activity.help.NoInfoACT;
import com.evterel.fragment.homepage.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.activity.sell.StoreGoodsShowN;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证支付成功界面
 */
public class IdentifyPaySuccess extends Activity {

	private static final String TAG = "IdentifyPaySuccess";
	private ImageView iv_back;
	private TextView tv_author;
	private TextView tv_worksname;// 作品名称
	private TextView tv_worksort;// 作品种类
	private TextView tv_workssize;// 作品尺寸
	private TextView tv_worksyear;// 作品创建年份
	private TextView tv_worksdescription;// 作品描述
	private ImageView imageView7;// 作者头像
	private GridView my_grid_view;
	private SharedPreferences sharedata;
	private SharedPreferences sharedata3;
	private String signal;
	private String userPhone;
	private String password;
	/**
	 * Records which request got a "noLogin" reply so reLogin can repeat it: 0 none, 1 the
	 * works-info request, 2 the tag check.
	 */
	private int sessionFlag = 0;
	private String userId10;
	private SharedPreferences sharedata4;
	private String worksId;
	ArrayList<String> allImageUrl = new ArrayList<String>();
	private LinearLayout ll_autor;
	private String worksInfo;
	private String ShowTypeS;//传过来展现形式
	/**
	 * Parsed from ShowTypeS; stays 0 when that preference is absent, which selects the showcase
	 * branch in sendToWorksShow.
	 */
	private int showType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗体标题栏

		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);// 手机号码
		password = sharedata.getString("password", null);// 密码
		sharedata3 = getSharedPreferences("isSignal", Context.MODE_PRIVATE);
		signal = sharedata3.getString("signal", null);// 判断是不是验证和购买后直接进入
		ShowTypeS = sharedata3.getString("ShowTypeS", null);
		sharedata4 = getSharedPreferences("worksId", Context.MODE_PRIVATE);
		worksId = sharedata4.getString("worksId", null);// 获取作品ID
		if(ShowTypeS!=null){
			showType = Integer.parseInt(ShowTypeS);
		}
		// Only the exact string "1" leads to the server lookup; null or any other value sends the
		// user to WorksFalse with the stored works ID.
		if ("1".equals(signal)) {
			// 请求作品信息
			sendToWorksShow();
		} else {
			Intent intent = new Intent();
			intent.setClass(IdentifyPaySuccess.this, WorksFalse.class);
			intent.putExtra("loginid10", userId10);
			intent.putExtra("worksid", worksId);
			// CLEAR_TOP closes any activities above an existing instance of the target in the task
			// instead of stacking a new copy on top of them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		// The isSignal preferences are wiped once read, so signal and ShowTypeS apply to this one
		// entry only; their values were already copied into fields above.
		Editor editor3 = sharedata3.edit();
		editor3.clear();
		editor3.commit();
	}

	/* 发送请求到作品展示界面 */
	private void sendToWorksShow() {//是否为已购买作者
		// The callback runs later on the library's delivery thread, after onCreate has returned,
		// so this activity stays open until a branch below finishes it.
		OkHttpUtils.post()
				.url(URLTOServer.getWrtInfo)
				.addParams("worksId", worksId)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						Toast.makeText(IdentifyPaySuccess.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: +6666" + response);

						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								Log.d(TAG, "data " + obj);
								String state = obj.getString("state");
								// Setting sessionFlag to 1 before reLogin makes a successful login
								// post this same request again.
								if (state.equals("noLogin")) {
									sessionFlag = 1;
									reLogin();
								} else if (state.equals("success")) {
									JSONObject data = (JSONObject) obj.get("data");
									
									JSONObject worksInfo = (JSONObject) data.get("worksInfo");
									//判断两点
									Editor editor4 = sharedata4.edit();
									editor4.clear();
									editor4.commit();
									//是否为作者本人
									String isAuthor = data.get("isAuthor").toString();
									Log.d(TAG, "是否为作者本人"+isAuthor);
									//是否为购买者
									String paidAuthor = data.get("isPay").toString();
									// Only a buyer who is not the author goes on; for example
									// isAuthor false with isPay true continues, while isAuthor
									// true gets the permission toast whatever isPay says. toString
									// turns both a JSON boolean and a string into "true" for the
									// comparison.
									if(!isAuthor.equals("true")&&paidAuthor.equals("true")){
										String hasAuthorInfo = data.get("hasAuthorInfo").toString();
										if(hasAuthorInfo.equals("true")){
											// showType 0 opens the showcase with the works JSON
											// passed as a string, 1 runs the listing check, and
											// any other value leaves this activity open with
											// nothing more done.
											switch (showType) {
											case 0:
												Intent intent = new Intent();
												intent.setClass(IdentifyPaySuccess.this,
														WorksShowActivity.class);
												intent.putExtra("worksid", worksId);
												intent.putExtra("json",worksInfo.toString());
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
												break;
											case 1:
												verifyTag();
												break;
											default:
												break;
											}
										}else{
											Intent intent = new Intent();
											intent.setClass(IdentifyPaySuccess.this,
													NoInfoACT.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}else{
										Toast.makeText(IdentifyPaySuccess.this, "你没有权限查看该作品",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								}else if (state.equals("fail")) {
									Toast.makeText(IdentifyPaySuccess.this, "服务器异常，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}else if (state.equals("illegal")) {
									Toast.makeText(IdentifyPaySuccess.this, "你没有权限使用认证功能",
											Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(IdentifyPaySuccess.this, "服务器异常，请稍后再试",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}

					}
				});
	}

	/**
	 * Each lookup returns null unless a content view holding these IDs has been set first.
	 */
	private void initViews() {
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_worksname = (TextView) findViewById(R.id.tv_worksname);
		tv_worksort = (TextView) findViewById(R.id.tv_workssort);
		tv_workssize = (TextView) findViewById(R.id.tv_wokssize);
		tv_worksyear = (TextView) findViewById(R.id.tv_worksyear);
		tv_worksdescription = (TextView) findViewById(R.id.tv_worksdescription);
		imageView7 = (ImageView) findViewById(R.id.imageView7);// 头像
		my_grid_view = (GridView) findViewById(R.id.my_grid_view);
		iv_back = (ImageView) findViewById(R.id.imageView);

	}

	/**
	 * 校验标签信息
	 */
	protected void verifyTag() {
		OkHttpUtils.post()
				.url(URLTOServer.verifyTag)
				.addParams("worksId", worksId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						Toast.makeText(IdentifyPaySuccess.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse: +7777" + response);
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								Log.d(TAG, "data " + obj);
								String state = obj.getString("state");
								if (state.equals("noLogin")) {
									// Setting sessionFlag to 2 makes a successful reLogin repeat
									// this check.
									sessionFlag = 2;
									reLogin();
								}  
								else if (state.equals("noSeller")) {
									// getSellerInfoByWeb calls verifyTag again when the seller
									// session request succeeds.
									getSellerInfoByWeb();
								}
								else if (state.equals("success")) {
									// Called before goodsState is read, so it runs for every
									// success reply, including the refusal cases below.
									TyjActivityManager.removeAllActivity();
									JSONObject data = obj.getJSONObject("data");
									String goodsState = data.getString("goodsState");
									// OYT, ILL and NOY each refuse listing with a toast and close;
									// any other goodsState opens StoreGoodsShowN for the work.
									if(goodsState.equals("OYT")){
										Toast.makeText(IdentifyPaySuccess.this, "该作品处于在售/预定/下架状态，不可上新", 
												Toast.LENGTH_SHORT).show();
										finish();
									}else if(goodsState.equals("ILL")){
										Toast.makeText(IdentifyPaySuccess.this, "标签信息不完整，不可上新", 
												Toast.LENGTH_SHORT).show();
										finish();
									}else if(goodsState.equals("NOY")){
										Toast.makeText(IdentifyPaySuccess.this, "此作品已在另外店铺中处于上架编辑状态！！", 
												Toast.LENGTH_SHORT).show();
										finish();
									}else{
										Intent intent = new Intent();
										intent.setClass(IdentifyPaySuccess.this, StoreGoodsShowN.class);
										intent.putExtra("worksid", worksId);
										startActivity(intent);
										finish();
									}
								}else if(state.equals("error")){
									Toast.makeText(IdentifyPaySuccess.this, "服务器异常，请稍后再试", 
											Toast.LENGTH_SHORT).show();
								}else if (state.equals("Illegal")) {
									Toast.makeText(IdentifyPaySuccess.this, "作品标签信息验证验证异常", 
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Parse errors are only logged; the activity stays open with no
								// message.
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	// 判断是否是商家
	public void getSellerInfoByWeb() {
		// Sends no parameters and retries verifyTag only when state is "success"; other states and
		// parse errors leave the activity as it is.
		OkHttpUtils.post().url(URLTOServer.sellerSession)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						Toast.makeText(IdentifyPaySuccess.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "onResponse:" + response);
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								if (state.equals("success")) {
									verifyTag();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		// Posts the stored phone and password; on success it repeats the request named by
		// sessionFlag, and with flag 0 or a failed login nothing further happens.
		OkHttpUtils.post()
				.url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.d(TAG, "异常打印" + e);
						Toast.makeText(IdentifyPaySuccess.this, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								Log.d(TAG, "onResponse: " + response);
								if (jsonObject.getString("state").equals("success")) {
									//重新登陆成功
									if (sessionFlag == 1) {// 是否是查看作品展示
										sendToWorksShow();
									} else if (sessionFlag == 2) {// 是否是校验标签
										verifyTag();
									}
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back also finishes the activity registered as "ITPay" in TyjActivityManager, when
			// present, before closing this one; returning false reports the key as not consumed
			// after finishing.
			if (TyjActivityManager.activitys.containsKey("ITPay")) {
				TyjActivityManager.getActivity("ITPay").finish();
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
