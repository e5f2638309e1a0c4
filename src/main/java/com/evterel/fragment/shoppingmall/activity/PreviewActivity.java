/*
 * Shows a preview of one goods item in two swipeable tabs and lets the user publish it to the
 * server or delete it there. onCreate reads the stored credentials and the intent's goodsId and
 * mode, wires every button, and uses the mode to pick which button bar is visible and which pair
 * of info URLs goes into the static fields. Publishing runs through sendFinish; when the reply is
 * "noLogin" or "noSeller" it logs in again or requests a seller session, then calls sendFinish
 * again with the type kept in otype. Deleting runs through delDialog, deleteFromServer and
 * processDelData, and retries the same way through reLoginDel and getSellerFromManaGoods.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.shoppingmall.fragment.CollectionFragment;
import com.evterel.fragment.shoppingmall.fragment.DetaileFragment;
import com.evterel.fragment.shoppingmall.management.activity.CollectionManagement;
import com.evterel.fragment.shoppingmall.management.fragment.DelGoodsInfoBean;
import com.evterel.fragment.shoppingmall.orders.utils.DisplayUtil;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//点击预览按钮之后的预览界面
public class PreviewActivity extends FragmentActivity {
	private static final String TAG = "YuLanActivity";

	private ViewPager viewPager;
	private ScrollIndicatorView scrollIndicatorView;
	private IndicatorViewPager indicatorViewPager;
	private RelativeLayout rl_cangpin, rl_xiangqing;
	private View view_cangpin, view_xiangqing;

	private ImageView iv_back;// 返回按钮

	private CollectionFragment cangPinFragment;// 藏品界面
	private DetaileFragment xiangQingFragment; // 详情界面

	private FragmentTransaction transaction;

	private DisplayImageOptions displayImageOptions;// 图片缓取选项
	private LinearLayout ll_addBtn,ll_editBtn,ll_delBtn;
	/**
	 * Mode taken from the intent extra "addoredit"; onCreate compares it with "add", "edit" and
	 * "xia" to choose the bar, and sendFinish uses it again to decide which screens to close after
	 * a successful publish.
	 */
	private String addOrEdit;
	private TextView tv_continue;
	private TextView tv_finish;
	private TextView tv_del;
	/**
	 * Static, so it is overwritten each time a preview is created; sendFinish sends it as goodsId
	 * and delDialog wraps it in arrayList for deletion.
	 */
	public static String goodsId;
	/**
	 * Loading dialog built lazily by initProgressDialog and reused by every publish attempt; the
	 * publish callbacks dismiss it.
	 */
	private Dialog loadbar;
	/**
	 * Public static, so any class can read the URLs chosen in onCreate without a reference to this
	 * activity; they keep the last preview's values until another mode branch sets them.
	 */
	public static String  collectionUrl,detaileUrl;
	/**
	 * These three come from the "data" preferences and are null when the key was never stored;
	 * userPhone and password are posted by both re-login methods.
	 */
	private String userPhone;
	private String password;
	private String userId;
	private String top_text;
	private String top_draw;
	/**
	 * goodsType of the latest sendFinish call, saved so a retry after re-login or a session
	 * refresh resends the same type.
	 */
	private String otype;
	/**
	 * Holds only the current goodsId; its toString form, for example "[123]", is what
	 * deleteFromServer posts as goodsIds.
	 */
	private ArrayList<String> arrayList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys fall back to the null default, so later requests may post null credentials.
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone",null);
		password = sharedata.getString("password",null);
		userId = sharedata.getString("userId",null);
		Intent intent = getIntent();
		goodsId = intent.getStringExtra("goodsId");
		Log.d(TAG, "goodsIdgoodsIdgoodsIdgoodsIdgoodsIdgoodsId: "+goodsId);
		addOrEdit = intent.getStringExtra("addoredit");
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.art_yulan_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_addBtn = (LinearLayout) findViewById(R.id.ll_addBtn);
		
		ll_editBtn = (LinearLayout) findViewById(R.id.ll_editBtn);
		// If CollectionFragment.goodsRate is 0, the user chooses the goods type in a dialog first;
		// any other value publishes at once with type "0". tv_finish below follows the same rule.
		ll_editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CollectionFragment.goodsRate ==0){
				showOldNewDialog();
				}else{
					sendFinish("0");
				}
			}
		});
		
		ll_delBtn = (LinearLayout) findViewById(R.id.ll_delBtn);
		ll_delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog();
			}
		});
		
		// Only closes the preview and returns to the previous screen, without sending anything.
		tv_continue = (TextView) findViewById(R.id.tv_continue);
		tv_continue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CollectionFragment.goodsRate == 0) {
					showOldNewDialog();
				} else {
					sendFinish("0");
				}
			}
		});
		
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog();
				
			}
		});

		
		
		viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
		scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		// The selected tab text is 14 × 1.2 = 16.8 and the others 14; both colours are white, so
		// selection shows only as a size change.
		final float unSelectSize = 14;
		final float selectSize = unSelectSize * 1.2f;

		int selectColor = Color.parseColor("#ffffff");
		int unSelectColor = Color.parseColor("#ffffff");
		scrollIndicatorView
				.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(
						selectSize, unSelectSize));

		// A white slide bar of height 2 marks the current tab.
		ColorBar colorBar = new ColorBar(this, Color.parseColor("#ffffff"), 2);
		scrollIndicatorView.setScrollBar(colorBar);

		// With a limit of 1 and only two pages, the page that is not shown is kept alive, so both
		// fragments stay in memory.
		viewPager.setOffscreenPageLimit(1);

		indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

		// "add" and "edit" load the same info URLs and differ only in the visible bar; "xia" shows
		// the delete bar and uses the M variants. Any other mode leaves the bars as the layout
		// defines them and the static URLs unchanged.
		if(addOrEdit.equals("add")){
			//添加进来就需要加上添加布局
			ll_addBtn.setVisibility(View.VISIBLE);
			ll_editBtn.setVisibility(View.GONE);
			ll_delBtn.setVisibility(View.GONE);
			collectionUrl = URLTOServer.getCangPinInfo;// 藏品
			detaileUrl = URLTOServer.getXiangQingInfo; // 详情
		}else if(addOrEdit.equals("edit")){
			//编辑进来的时候布局中有个编辑按钮
			ll_addBtn.setVisibility(View.GONE);
			ll_delBtn.setVisibility(View.GONE);
			ll_editBtn.setVisibility(View.VISIBLE);
			collectionUrl = URLTOServer.getCangPinInfo;// 藏品
			detaileUrl = URLTOServer.getXiangQingInfo; // 详情
		}else if (addOrEdit.equals("xia")) {
			ll_addBtn.setVisibility(View.GONE);
			ll_editBtn.setVisibility(View.GONE);
			ll_delBtn.setVisibility(View.VISIBLE);
			collectionUrl = URLTOServer.getCangPinInfoM;// 藏品
			detaileUrl = URLTOServer.getXiangQingInfoM; // 详情
		}
	}
	
	//显示Loading..布局
	public void initProgressDialog(){
		// The dialog is created once and shown again on later calls, so a retried publish reuses
		// the same loading view; it cannot be cancelled by touching outside.
		if(loadbar == null){
			loadbar = new Dialog(this,R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load , null);
			loadbar.setContentView(v);//添加布局
			loadbar.show();
		}else{
			loadbar.show();
		}
		
	}
	

	/**
	 * 测量字体宽度
	 */
	private int getTextWidth(TextView textView) {
		if (textView == null) {
			return 0;
		}
		// bounds.left + bounds.width() gives the right edge of the drawn text measured from the
		// drawing origin, so any left offset of the first glyph counts toward the width.
		Rect bounds = new Rect();
		String text = textView.getText().toString();
		Paint paint = textView.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.left + bounds.width();

		return width;
	}

	/**
	 * 表头的Adapter
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * Tab titles; their count sets the page count, and the index matches the positions handled
		 * in getFragmentForPage.
		 */
		private String[] tabNames = { "藏品", "详情" };// top部显示的内容

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);

		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		// 设置标签文字和宽度
		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// A recycled tab view is reused, and only a missing one is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shopping_sellorprder_tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			int witdh = getTextWidth(textView);
			int padding = DisplayUtil.dipToPix(getApplicationContext(), 40);
			// Width is the measured text width plus 10% plus 40 dp converted to pixels; for
			// example, text 56 px wide with a conversion of 80 px gives (int) 61.6 + 80 = 141.
			textView.setWidth((int) (witdh * 1.1f) + padding);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each fragment is created on the first request and cached in its field, so later
			// requests return the same instance; any position other than 0 or 1 gets the empty
			// Fragment created here.
			Fragment fragment = new Fragment();
			if (position == 0) { // 藏品
				if (cangPinFragment != null) {
					fragment = cangPinFragment;
				} else {
					cangPinFragment = new CollectionFragment();
					fragment = cangPinFragment;
				}
			} else if (position == 1) { // 详情
				if (xiangQingFragment != null) {
					fragment = xiangQingFragment;
				} else {
					xiangQingFragment = new DetaileFragment();
					fragment = xiangQingFragment;
				}
			}
			return fragment;
		}
	}

	/**
	 * 点击事件的回调(启用返回键)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with no exit animation and reports the key as unhandled
		// (false); every other key is left to the default handling.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			finish();
			overridePendingTransition(0, 0);
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
	
	/*
	 * 显示上架商品是新品还是旧品的Dialog
	 */
	public void showOldNewDialog() {
		// Both buttons close the dialog and publish: cancel sends type "0" and save sends type
		// "1", so choosing cancel still publishes.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(getApplicationContext(), R.layout.oldnew_dialog, null); // 加载布局
		dialog.setContentView(view); // 设置为当前dialog显示的布局

		TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();// 消失
				sendFinish("0");
			}
		});
		tv_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendFinish("1");
			}
		});
		dialog.show();
	}

	public void sendFinish(final String type) {
		// Saved before the request so that reLogin and getSellerInfoByWeb can repeat this call
		// with the same type.
		otype = type;
		initProgressDialog();
		OkHttpUtils.post().url(URLTOServer.sendFinish).addParams("goodsId", goodsId).addParams("goodsType", type).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "response: "+response);
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String state = jsonObject.getString("state");
								// On "noLogin" or "noSeller" the loading dialog stays open while
								// the retry chain runs; sendFinish shows it again when it repeats.
								if (state.equals("noLogin")) {
									reLogin();
								} else if (state.equals("noSeller")) {
									getSellerInfoByWeb();
								} else if (state.equals("illegal")) {
									Toast.makeText(PreviewActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								} else if (state.equals("success")) {
									// After publishing from add mode, this screen closes, the
									// screens registered in TyjActivityManager under these keys
									// are finished, and a fresh CollectionManagement is started,
									// so only one management screen remains.
									if(addOrEdit.equals("add")){
									Toast.makeText(PreviewActivity.this, "上架成功！", Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
									finish();
									overridePendingTransition(0, 0);
									if (TyjActivityManager.activitys.containsKey("AddCpDrawActivity")) {
										TyjActivityManager.getActivity("AddCpDrawActivity").finish();
									}
									if (TyjActivityManager.activitys.containsKey("StoreGoodsShow")) {
										TyjActivityManager.getActivity("StoreGoodsShow").finish();
									}
									if (TyjActivityManager.activitys.containsKey("CollectionManagement")) {
										TyjActivityManager.getActivity("CollectionManagement").finish();
									}
									Intent intent = new Intent();
									intent.setClass(PreviewActivity.this, CollectionManagement.class);
									startActivity(intent);
								} else if(addOrEdit.equals("edit")){
									Toast.makeText(PreviewActivity.this, "上架成功！", Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
									overridePendingTransition(0, 0);
									if (TyjActivityManager.activitys.containsKey("EditCollectionInfoActivity")) {
										TyjActivityManager.getActivity("EditCollectionInfoActivity").finish();
									}
									if (TyjActivityManager.activitys.containsKey("EditCollectionDrawActivity")) {
										TyjActivityManager.getActivity("EditCollectionDrawActivity").finish();
									}
									if (TyjActivityManager.activitys.containsKey("CollectionManagement")) {
										TyjActivityManager.getActivity("CollectionManagement").finish();
									}
									Intent intent = new Intent();
									intent.setClass(PreviewActivity.this, CollectionManagement.class);
									startActivity(intent);
									finish();
								}
								} else {
									Toast.makeText(PreviewActivity.this, "上架失败！", Toast.LENGTH_SHORT).show();
									loadbar.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} // 服务器有数据返回的整个判断

					}

					@Override
					public void onError(Call call, Exception e) {
						// A transport failure ends the attempt and hides the loading dialog.
						Toast.makeText(PreviewActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
						loadbar.dismiss();
					}
				});

	}

	protected void reLogin() {
		// Posts the stored phone and password; only a "success" state triggers the repeated
		// publish, and any other state ends the chain with no message.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
		.addParams("password", password).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String state = jsonObject.getString("state");
					if(state.equals("success")){
						sendFinish(otype);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(PreviewActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
		});
		
	}

	/*
	 * 请求Session
	 */
	public void getSellerInfoByWeb() {
		// Requests a seller session without parameters; on "success" the publish is repeated with
		// the saved type.
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String state = jsonObject.getString("state");
						if (state.equals("success")) {
							sendFinish(otype);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(PreviewActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
				loadbar.dismiss();
			}
		});
	}
	
	
	
	// 从服务器删除数据
	private void deleteFromServer() {
		// Errors from this request are only logged, so the user sees no message when the delete
		// call fails.
		OkHttpUtils.post().url(URLTOServer.delGoods).addParams("goodsIds", arrayList.toString())// 发回服务器的商品ID
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e(TAG, "onError: " + e.getMessage());
					}

					@Override
					public void onResponse(String response1) {
						Log.i(TAG, "onResponse: "+response1);
						if (response1 == null) {
							Toast.makeText(PreviewActivity.this, "服务器返回为空", Toast.LENGTH_SHORT).show();
							
						} else {
							processDelData(response1);
						}
					}
				});
	}


	// 解析删除之后返回的数据
	private void processDelData(String response1) {
		try {
			Gson gson = new Gson();
			// Gson maps the reply onto DelGoodsInfoBean and its state field picks the outcome; if
			// state is missing, the null check throws inside the try and the error is only
			// printed.
			DelGoodsInfoBean delGoodsInfoBean = gson.fromJson(response1, DelGoodsInfoBean.class);
			String state = delGoodsInfoBean.state;
			// Only a successful delete closes the preview.
			if (state.equals("success")) {
				Toast.makeText(PreviewActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				finish();
				
			} else if (state.equals("fail")) {
				Toast.makeText(PreviewActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("error")) {
				Toast.makeText(PreviewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("illegal")) {
				Toast.makeText(PreviewActivity.this, "网路异常！", Toast.LENGTH_SHORT).show();
			} else if (state.equals("noLogin")) {
				// Both retry paths end in deleteFromServer, which posts the same arrayList again.
				reLoginDel();
			} else if (state.equals("noSeller")) {
				getSellerFromManaGoods();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器请求Session
	 */
	public void getSellerFromManaGoods() {
		// On "success" the delete is sent again; transport errors are only logged.
		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.e(TAG, "onError: " + e.getMessage());
			}

			@Override
			public void onResponse(String response1) {
				Log.i(TAG, "onResponse:" + response1);
				if (response1 != null) {
					try {
						JSONObject jsonObject = new JSONObject(response1);
						String state = jsonObject.getString("state");
						if (state.equals("success")) {
							deleteFromServer();// 从服务器删除
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * 删除操作中断线重连
	 */
	public void reLoginDel() {
		// Logs in again with the stored credentials and repeats the delete only when the state is
		// "success".
		OkHttpUtils.post()
				.url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Log.e(TAG, "onError: " + e.getMessage());
					}

					@Override
					public void onResponse(String response1) {
						try {
							JSONObject jsonObject = new JSONObject(response1);
							String state = jsonObject.getString("state");
							if (state.equals("success")) {
								deleteFromServer();// 从服务器删除
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	/**
	 * 删除商品
	 */
	public void delDialog(){
		// The list is rebuilt each time the dialog opens, so it always holds only the goodsId
		// current at that moment.
		arrayList = new ArrayList<>();
		arrayList.add(goodsId);
		final Dialog dialog = new Dialog(this,R.style.load_dialog);
		View Dialogview = View.inflate(this, R.layout.go_art_dialog, null);
		dialog.setContentView(Dialogview);
		TextView title = (TextView) Dialogview.findViewById(com.yongchun.library.R.id.title);
		title.setText("确定删除吗？");
		TextView message = (TextView) Dialogview.findViewById(R.id.message);
		message.setText("删除后不可恢复！");
		TextView tv_save_cancel = (TextView) Dialogview.findViewById(R.id.tv_save_cancel);
		TextView tv_save = (TextView) Dialogview.findViewById(R.id.tv_save);//确认删除按钮
		tv_save_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the confirm button sends the delete request; cancel just closes the dialog.
		tv_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteFromServer();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
