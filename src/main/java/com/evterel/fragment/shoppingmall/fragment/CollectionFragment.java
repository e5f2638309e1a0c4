/*
 * Shows one goods item's detail page: once the fragment is prepared, visible and online, it binds
 * its views, reads stored login fields and posts the goods id to the detail endpoint. A success
 * reply fills the item, author and shop views, computes the deduction text and caches the raw
 * reply. A noLogin reply starts a re-login and a noSeller reply a seller-session call, and each
 * repeats the detail request when it succeeds. Static fields on PreviewActivity and StaticData
 * carry the goods id, URL, shop id and preview image in and out.
 */
package com.evterel.fragment.shoppingmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.activity.PhotoviewActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.PreviewActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ScenesActivity;
import com.evterel.fragment.shoppingmall.adapter.UpWallListAdapter;
import com.evterel.fragment.shoppingmall.bean.DetaileBean;
import com.evterel.fragment.shoppingmall.entity.HoritainalListItem;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.utils.HorizontalListView1;
import com.evterel.utils.ACache;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends BaseFragment {

	/**
	 * Scene names for the horizontal list; index i pairs with placepics[i], so both arrays must
	 * keep the same order.
	 */
	private String[] places = new String[] { "客厅", "卧室", "餐厅", "书房", "办公室" };
	private int[] placepics = new int[] { R.drawable.staypeopleplace,
			R.drawable.sleeproom, R.drawable.eatingplace, R.drawable.bookroom,
			R.drawable.officeback };
	/**
	 * Filled once from places and placepics and backs mAdapter.
	 */
	private ArrayList<HoritainalListItem> placelist = new ArrayList<HoritainalListItem>();
	private TextView work_read, tv_hua, tv_shese, tv_chicun, coll_nun, tv_fans1, yuan_price,
			tv_liulanliang, tv_num1, cangpin_name, tv_money, tv_tianbao,
			tv_fans, store_name, store_fensi, user_nickname;
	private HorizontalListView1 effect_listview;
	private Activity mActivity;
	private View view;
	private CircleImageView user_icon,storelogo;
	/**
	 * Set from authorId in the detail reply and sent as the id extra when the author icon is
	 * tapped; null until then.
	 */
	private String aUserId; //作者id
	private UpWallListAdapter mAdapter;
	private ACache mAcache;
	private final static String TAG = "CangPinFragment";
	private ImageView iv_top;
	private DetaileBean bean;

	/**
	 * goodsId comes from PreviewActivity, userId from stored preferences and iuserId from
	 * shopUserId in the reply; comparing the last two picks which store screen opens.
	 */
	private String goodsId, userId,iuserId;

	private DisplayImageOptions displayImageOptions;
	
	private String userPhone;
	private String password;
	/**
	 * Static, so the last loaded rate is shared by every instance and readable from other classes;
	 * parsed as an integer from the reply.
	 */
	public static int goodsRate;// 商品返宝率 单位:%
	/**
	 * Extra key for the photo viewer's start index, always 0 here because only one image is
	 * passed.
	 */
	public final static String PHOTO_POSITION = "photo_position"; // 位置

	/**
	 * Inflates the layout only on the first call and keeps it in view, so later calls return the
	 * same tree and do not reach loadData from here; isPrepared is set first so the guard in
	 * loadData can pass.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();

		if (view == null) {
			view = View.inflate(mActivity, R.layout.art_cangpin_fragment, null);

			isPrepared = true;
	        loadData();
		}

		return view;
	}
	
	/**
	 * Does nothing unless the view is prepared, the fragment is visible and the network is
	 * available; otherwise it binds views before starting the request, so the views exist before
	 * any reply arrives.
	 */
	@Override
	public void loadData() {
		if (!isPrepared || !isVisible || !CheckNetConnect.isNetworkAvailable(getActivity())) {
            return;
        }
		initData();
		getCangPinInfoByWeb();
	}
	
	
	/**
	 * Runs on every successful loadData, so the click listeners are set again each time, while the
	 * list items are guarded below.
	 */
	private void initData() {
		mAcache = ACache.get(mActivity);

		ImageLoaderUtils.initBigImageLoader(mActivity);
		this.displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		
		// These values stay null if they were never saved; reLogin checks phone and password
		// before posting.
		SharedPreferences sharedata = mActivity.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);	
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		// goodsId must be set on PreviewActivity before this runs, as it is the only parameter of
		// the detail request.
		goodsId = PreviewActivity.goodsId;

		iv_top = (ImageView) view.findViewById(R.id.iv_top);
		cangpin_name = (TextView) view.findViewById(R.id.cangpin_name);
		tv_hua = (TextView) view.findViewById(R.id.tv_hua);
		tv_shese = (TextView) view.findViewById(R.id.tv_shese);
		tv_chicun = (TextView) view.findViewById(R.id.tv_chicun);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_tianbao = (TextView) view.findViewById(R.id.tv_tianbao);
		yuan_price = (TextView) view.findViewById(R.id.yuan_price);
		yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
		yuan_price.getPaint().setAntiAlias(true); // 去锯齿

		tv_liulanliang = (TextView) view.findViewById(R.id.tv_liulanliang);
		user_icon = (CircleImageView) view.findViewById(R.id.user_icon);
		// aUserId stays null until a reply is parsed, so a tap before that passes a null id.
		user_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", aUserId);
				intent.setClass(mActivity, PersonActivity.class);
				startActivity(intent);
			}
		});
		user_nickname = (TextView) view.findViewById(R.id.user_nickname);
		tv_num1 = (TextView) view.findViewById(R.id.tv_num1);
		tv_fans1 = (TextView) view.findViewById(R.id.tv_fans1);
		tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		work_read = (TextView) view.findViewById(R.id.work_read);
		
		storelogo = (CircleImageView) view.findViewById(R.id.storelogo);
		storelogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// iuserId is null until the reply arrives, so early taps open the other-store
				// screen; a match with the logged-in userId opens the user's own store with no
				// extras.
				if(iuserId != null && iuserId.equals(userId)) {
					Intent intent_my_shop = new Intent();
					intent_my_shop.setClass(mActivity, StoreHomeActivity.class);
					startActivity(intent_my_shop);
				}else {
					Intent intent = new Intent();
					intent.setClass(mActivity, OtherStoreHomeActivity.class);
					// The shop id is read from StaticData, not from this fragment's reply.
					intent.putExtra("shopId", StaticData.storeId);
					intent.putExtra("mUserId", userId);
					startActivity(intent);
				}
			}
		});
		store_name = (TextView) view.findViewById(R.id.store_name);
		coll_nun = (TextView) view.findViewById(R.id.coll_nun);
		store_fensi = (TextView) view.findViewById(R.id.store_fensi);

		// The null check keeps the five items from being appended again when initData runs more
		// than once.
		if (effect_listview == null) {
			// 商品展示
			effect_listview = (HorizontalListView1) view
					.findViewById(R.id.effect_listview);

			// The loop is bounded by places.length, so placepics needs at least as many entries.
			for (int i = 0; i < places.length; i++) {
				HoritainalListItem placeItem = new HoritainalListItem();
				placeItem.title = places[i];
				placeItem.imgRes = placepics[i];
				placelist.add(placeItem);
			}
			mAdapter = new UpWallListAdapter(mActivity, placelist);
			effect_listview.setAdapter(mAdapter);
		}
		effect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mActivity, ScenesActivity.class);
				it.putExtra("goodsId", goodsId);
				it.putExtra("type", "xia");
				// Positions 0 to 4 follow the order of places; any other position would start the
				// activity without a scePath extra.
				if (position == 0) {
					it.putExtra("scePath",
							"http://img.artmall.example/app_img/mall/scene/scenes_parlour.jpg");
				} else if (position == 1) {
					it.putExtra("scePath",
							"http://img.artmall.example/app_img/mall/scene/scenes_bedroom.jpg");
				} else if (position == 2) {
					it.putExtra("scePath",
							"http://img.artmall.example/app_img/mall/scene/scenes_restaurant.jpg");
				} else if (position == 3) {
					it.putExtra("scePath",
							"http://img.artmall.example/app_img/mall/scene/scenes_study.jpg");
				} else if (position == 4) {
					it.putExtra("scePath",
							"http://img.artmall.example/app_img/mall/scene/scenes_office.jpg");
				}
				startActivity(it);
			}
		});

	}

	
	
	/**
	 * Posts goodsId to PreviewActivity.collectionUrl and handles the reply in the callback;
	 * reLogin and getSellerInfoByWeb call it again after they succeed.
	 */
	public void getCangPinInfoByWeb() {

		OkHttpUtils.post().url(PreviewActivity.collectionUrl).addParams("goodsId", goodsId).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// A transport failure only shows a toast; nothing is retried or cached.
				Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						// Only success, noLogin and noSeller are handled; any other state leaves
						// the views unchanged.
						if (state.equals("success")) {
							// Every field is read with getString, so a missing key throws
							// JSONException, jumps to the catch and leaves the remaining views
							// unfilled.
							JSONObject obj_user = obj
									.getJSONObject("data");
							// 商铺用户id
							iuserId = obj_user.getString("shopUserId");
							// 商品名称
							String goodsName = obj_user
									.getString("goodsName");
							cangpin_name.setText(goodsName);
							// 花型：工艺
							String fClass = obj_user.getString("skill");
							tv_hua.setText(fClass);
							// 颜色：材质
							String sClass = obj_user.getString("material");
							tv_shese.setText(sClass);
							// 尺寸
							String goodsSize = obj_user
									.getString("goodsSize");
							tv_chicun.setText(goodsSize + "cm");
							// 价格
							String newPrice = obj_user
									.getString("newPrice");
							tv_money.setText("¥ " + newPrice);
							// 获得添宝率
							goodsRate = Integer.valueOf(obj_user
									.getString("goodsRate"));
							// 用商品价格 X （商品添宝率/100） 若为 小数则不取小数后面的余数 （即向下取整且不考虑四舍五
							// 入）
							double tianbao = (double) goodsRate
									* (Double.valueOf(newPrice)) / 100;
							// Example: rate 15 and price 199.9 give 15 * 199.9 / 100 = 29.985, and
							// the int cast keeps 29, so the text reads 添宝可抵29元.
							int tianbaoYuan = (int) tianbao;// 只取整数部分
							tv_tianbao.setText("添宝可抵" + tianbaoYuan + "元");
							// 原价
							String orgPrice = obj_user
									.getString("orgPrice");
							yuan_price.setText("¥ " + orgPrice);
							// 浏览量
							String browseCount = obj_user
									.getString("browseCount");
							tv_liulanliang.setText(browseCount);
							// 艺术品描述
							String goodDes = obj_user.getString("goodDes");
							// org.json returns the text null for a JSON null, so this check leaves
							// the layout's default description in place.
							if (!goodDes.equals("null")) {
								work_read.setText(goodDes);
							}
							// 作者头像
							String authorPath = obj_user
									.getString("authorPortrait");

							if (authorPath != null) {
								ImageLoader.getInstance().displayImage(
										authorPath, user_icon,
										displayImageOptions);
							}

							user_nickname.setText(obj_user
									.getString("authorName"));
							// "作品数量："
							tv_num1.setText("作品数量  "
									+ obj_user.getString("worksCount"));
							// "粉丝："
							tv_fans1.setText("粉丝  "
									+ obj_user.getString("authorFansCount"));
							// 作者id
							aUserId = obj_user.getString("authorId");

							// 店铺logo
							final String logoUrl = obj_user.getString("logoUrl");
							ImageLoader.getInstance().displayImage(logoUrl, storelogo, displayImageOptions);
							// "店铺名称："
							final String shopName = obj_user.getString("shopName");
							store_name.setText(shopName);
							// "在售量："
							final String sellingCount = obj_user
									.getString("sellingCount");
							coll_nun.setText("在售量  " + sellingCount);
							// "成交量："
							final String tradedCount = obj_user
									.getString("tradedCount");
							store_fensi.setText("成交量  " + tradedCount);

							// 商品预览图
							StaticData.productImg = obj_user
									.getString("viewPicture");

							final String mainImage = obj_user
									.getString("mainImage");
							ImageLoader.getInstance().displayImage(mainImage,
									iv_top, displayImageOptions);
							// 点击图片
							iv_top.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<String> arrayPath = new ArrayList<String>();
									arrayPath.add(mainImage);
									Intent intent = new Intent();
									intent.setClass(mActivity, PhotoviewActivity.class);
									intent.putExtra(PHOTO_POSITION, 0);
									intent.putStringArrayListExtra("url", arrayPath);
									mActivity.startActivity(intent);
								}
							});
							
							//缓存数据
							mAcache.remove(TAG);
							mAcache.put(TAG, response);
							
						} else if (state.equals("noLogin")) {
							// reLogin repeats the detail request on success, so the details appear
							// without another user action.
							reLogin();
						} else if (state.equals("noSeller")) {
							// The seller-session call also repeats the detail request when it
							// succeeds.
							getSellerInfoByWeb();
						}
					} catch (JSONException e) {

						// Malformed or incomplete JSON shows the same network error toast as a
						// transport failure.
						e.printStackTrace();
						Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

	}
	
	
	/**
	 * Posts the saved phone and password to the re-login URL and only prompts for login when
	 * either is missing. A success state calls getCangPinInfoByWeb again; other states and parse
	 * errors end quietly, and transport errors show a toast.
	 */
	protected void reLogin() {
		if (userPhone == null || password == null) {
			Toast.makeText(mActivity, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String state = json.getString("state");
							if (state.equals("success")) {
								getCangPinInfoByWeb();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	/**
	 * Posts to the seller session URL with no parameters; a success state repeats the detail
	 * request, while other states and parse errors end without feedback.
	 */
	public void getSellerInfoByWeb() {

		OkHttpUtils.post().url(URLTOServer.sellerSession).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:" + response);
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response);
						String state = json.getString("state");
						if (state.equals("success")) {
							getCangPinInfoByWeb();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
