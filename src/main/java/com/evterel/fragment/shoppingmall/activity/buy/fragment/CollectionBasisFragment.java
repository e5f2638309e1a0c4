/*
 * Shows the basic-info tab for one collection item. It reads the goods ID from the fragment
 * arguments, inflates the layout once, and on loadData binds the views, reads the saved login from
 * the "data" preferences and posts the goods ID to the detail endpoint. The response callback
 * fills the name, material, size, price, credit, author and shop views. It also stores shopUserId,
 * shopId and authorId, which the logo and avatar click handlers read later. The five-room
 * horizontal list opens a scene preview with the goods ID, the tapped position and the size text
 * currently shown.
 */
package com.evterel.fragment.shoppingmall.activity.buy.fragment;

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
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.StoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ScenesActivity;
import com.evterel.fragment.shoppingmall.adapter.UpWallListAdapter;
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

/**
 * 藏品列表页面点藏品，藏品的基本资料fragment
 *
 */
public class CollectionBasisFragment extends BaseFragment {

	/**
	 * Set from getActivity in onCreateView; every view lookup, Intent and Toast in this fragment
	 * goes through it.
	 */
	private Activity mActivity;
	private View view;
	private ImageView iv_top;
	private TextView cangpin_name;
	private TextView tv_hua;
	private TextView tv_shese;
	private TextView tv_chicun;
	private TextView tv_money;
	private TextView tv_tianbao;
	private TextView sellingNum;//藏品数量
	private TextView tradedNum;//成交量
	private TextView liulanliang;
	private TextView des;
	private CircleImageView dianou_logo;//店铺头像
	private TextView store_name;
	private CircleImageView user_icon;
	private TextView user_nickname;
	private TextView tv_num;
	private TextView tv_fans;
	private TextView yuan_price;
	private HorizontalListView1 effect_listview;
	public static final String PHOTO_POSITION = "photo_position";
	// 横向滑动的listview
	private String[] places = { "客厅", "卧室", "餐厅", "书房", "办公室" };
	/**
	 * Parallel to places: index i pairs a room title with its drawable, so both arrays must keep
	 * the same length and order or the loop in initData reads past the end of placepics.
	 */
	private int[] placepics = { R.drawable.staypeopleplace, R.drawable.sleeproom, R.drawable.eatingplace,
			R.drawable.bookroom, R.drawable.officeback };
	private UpWallListAdapter mAdapter;
	/**
	 * Kept as a field, so entries survive repeated initData calls; it is filled only under the
	 * effect_listview null check.
	 */
	private ArrayList<HoritainalListItem> placelist = new ArrayList<HoritainalListItem>();
	private ACache mAcache;
	/**
	 * Read from the "goodsid" argument; sent to the server and to ScenesActivity, and stays null
	 * when no arguments were given.
	 */
	private String goodsId;
	private String shopUserId;//店铺拥有者的ID
	private String shopId;//本藏品所属店铺的ID
	private String authorId;//作者ID
	private String userPhone;
	private String password;
	private String userId;
	private static final String TAG = "CollectionBasisFragment";
	private DisplayImageOptions displayImageOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		Bundle bundle = getArguments();
		if(bundle != null) {
			goodsId = bundle.getString("goodsid");//藏品ID
		}
		// The root view is cached, so only the first onCreateView call inflates the layout and
		// triggers loadData; later calls return the same view unchanged.
		if (view == null) {
			view = View.inflate(mActivity, R.layout.basiss_coll_fragment, null);
			// isPrepared is set before loadData so its first check passes; whether anything is
			// fetched now depends only on the inherited isVisible flag.
			isPrepared = true;
			loadData();
		}
		return view;
	}

	@Override
	public void loadData() {
		// Both inherited flags must be true; if the tab is not visible yet this call does nothing,
		// and each call that passes re-runs initData and the request.
		if (!isPrepared || !isVisible) {
			return;
		}
		initData();
		getCollectionBasisFromServer();
	}

	private void initData() {
		// The image loader is set up before any displayImage call in the response handler needs
		// these options.
		ImageLoaderUtils.initBigImageLoader(mActivity);
		displayImageOptions = ImageLoaderUtils.getDisplayOptions();
		// Missing keys leave nulls; userId is later compared with shopUserId when the store logo
		// is tapped.
		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		userId = sharedata.getString("userId", null);
		iv_top = (ImageView) view.findViewById(R.id.iv_top);
		cangpin_name = (TextView) view.findViewById(R.id.cangpin_name);
		tv_hua = (TextView) view.findViewById(R.id.tv_hua);
		tv_shese = (TextView) view.findViewById(R.id.tv_shese);
		tv_chicun = (TextView) view.findViewById(R.id.tv_chicun);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_tianbao = (TextView) view.findViewById(R.id.tv_tianbao);
		sellingNum = (TextView) view.findViewById(R.id.coll_nun);
		tradedNum = (TextView) view.findViewById(R.id.store_fensi);
		liulanliang = (TextView) view.findViewById(R.id.liulanliang);
		des = (TextView) view.findViewById(R.id.des);
		dianou_logo = (CircleImageView) view.findViewById(R.id.dianou_logo);
		dianou_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop owner ID from the detail response is compared with the logged-in user
				// to open either the own-store page or another store's page. shopUserId is only set
				// once a successful response arrives.
				if(shopUserId == null) {
					return;
				}
				// When userId is null, equals returns false and the other-store page opens.
				if(shopUserId.equals(userId)) {
					Intent intent_my_shop = new Intent();
					intent_my_shop.setClass(mActivity,StoreHomeActivity.class);
					startActivity(intent_my_shop);
				} else {
					Intent intent = new Intent();
				intent.setClass(mActivity, OtherStoreHomeActivity.class);
				// This uses the shop ID held by this fragment from its own detail response.
				intent.putExtra("shopId",shopId);
				intent.putExtra("mUserId",userId);
				startActivity(intent);
				}
			}
		});
		store_name = (TextView) view.findViewById(R.id.store_name);
		user_icon = (CircleImageView) view.findViewById(R.id.user_icon);
		user_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   Intent intent = new Intent();
			   // authorId is null until a successful response arrives, so an earlier tap sends a
			   // null "id".
			   intent.putExtra("id", authorId);
				intent.setClass(mActivity,PersonActivity.class);
				startActivity(intent);
			}
		});
		user_nickname = (TextView) view.findViewById(R.id.user_nickname);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		yuan_price = (TextView) view.findViewById(R.id.yuan_price);
		// setFlags replaces all paint flags with strike-through only, which clears anti-aliasing,
		// so the next line turns it back on.
		yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
		yuan_price.getPaint().setAntiAlias(true);// 抗锯齿
		// initData runs on every passing loadData; this guard stops placelist from gaining five
		// more entries each time (5, then 10, then 15).
		if (effect_listview == null) {
			effect_listview = (HorizontalListView1) view
					.findViewById(R.id.effect_listview);
			for (int i = 0; i < places.length; i++) {
				HoritainalListItem placeItem = new HoritainalListItem();
				placeItem.title = places[i];
				placeItem.imgRes = placepics[i];
				placelist.add(placeItem);
			}
			mAdapter = new UpWallListAdapter(mActivity, placelist);
			effect_listview.setAdapter(mAdapter);
		}
		// Reassigned on every pass, replacing the previous listener.
		effect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mActivity, ScenesActivity.class);
				it.putExtra("goodsId", goodsId);
				// Sends the size text as displayed, e.g. "60×40cm" after a response, or the
				// layout's initial text if no response has arrived yet.
				it.putExtra("goodsSize", tv_chicun.getText().toString());
				it.putExtra("position", position);
				startActivity(it);
			}
		});
	}

	/**
	 * Posts goodsId to the detail URL; onResponse parses a {state, data} object and fills the
	 * views, while onError only shows a network-error toast.
	 */
	private void getCollectionBasisFromServer() {
		OkHttpUtils
				.post()
				.url(URLTOServer.viewDetails)
				.addParams("goodsId",goodsId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(mActivity,R.string.net_error,Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						Log.d(TAG,"onResponse:"+response);
						if (response != null) {
							try {
								// A malformed body or a missing key throws JSONException, caught
								// at the end, so every view after the failing key keeps its
								// previous text.
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("state");
								if(state.equals("success")){
									JSONObject obj_one_goods = obj.getJSONObject("data");
									// Read first, so the logo click can work even if a later key
									// is missing.
									shopUserId = obj_one_goods.getString("shopUserId");
									String goodsName = obj_one_goods.getString("goodsName");
									if(goodsName!=null){
										cangpin_name.setText(goodsName);
									}
									String fClass = obj_one_goods.getString("firstClass");
									String material = obj_one_goods.getString("material");
									String skill = obj_one_goods.getString("skill");
									// material and skill are joined with no separator, e.g. "A"
									// and "B" show as "AB".
									if(material!=null&&skill!=null){
										tv_shese.setText(material+skill);
									}
									if(material!=null&&skill==null){
										tv_shese.setText(material);
									}
									if(skill!=null&&material==null){
										tv_shese.setText(skill);
									}
									String size = obj_one_goods.getString("goodsSize");
									if(size!=null){
										// Every "*" is replaced, e.g. "60*40" becomes "60×40cm".
										tv_chicun.setText(size.replace("*","×")+"cm");
									}
									String goodDes =obj_one_goods.getString("goodDes");
									if(goodDes!=null){
										// Android's JSONObject.getString turns a JSON null into
										// the text "null", and this check keeps that text off the
										// screen.
										if(!goodDes.equals("null")){
											des.setText(goodDes);
										}
									}
									String browseNum = obj_one_goods.getString("browseCount");
									if(browseNum!=null){
										liulanliang.setText(browseNum);
									}
									String newPrice = obj_one_goods.getString("newPrice");
									if(newPrice!=null){
										tv_money.setText("¥ "+newPrice);
									}
									String discount = obj_one_goods.getString("goodsRate");
									try {
										// goodsRate is a percentage of newPrice: rate 10 on price
										// 3500 gives 350.0, shown as 350; rate 12.5 on 99 gives
										// 12.375, and the int cast truncates it to 12. Non-numeric
										// text throws NumberFormatException, which is caught below
										// and leaves the previous text.
										double tianbao = Double.valueOf(discount)*Double.valueOf(newPrice)/100;
										int tianbaoYuan = (int)tianbao;
										tv_tianbao.setText("添宝可抵"+tianbaoYuan+"元");
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									//举办了活动，就不显示抵用了。
									String goodsType = obj_one_goods.getString("goodsType");
									// Runs after the credit text is set, so goodsType "1"
									// overwrites it; any other value keeps the credit line.
									if("1".equals(goodsType)) {
										tv_tianbao.setText("老带新活动享9折");
									}
									String authorPath = obj_one_goods.getString("authorPortrait");
									if(authorPath!=null){
										ImageLoader
												.getInstance()
												.displayImage(authorPath,
														user_icon,
														displayImageOptions);
									}
									// Read without checks: a missing key throws and skips
									// everything after it, including authorId and the whole shop
									// block.
									user_nickname.setText(obj_one_goods.getString("authorName"));
									tv_num.setText("作品数量  "+obj_one_goods.getString("worksCount"));//作品数量

									tv_fans.setText("粉丝  "+obj_one_goods.getString("authorFansCount"));
									authorId = obj_one_goods.getString("authorId");//拿到作者ID
									String orgPrice = obj_one_goods.getString("orgPrice");
									if(orgPrice!=null){
										yuan_price.setText("¥ " + orgPrice);
										// This is kept in this fragment for the store-logo click
										// and also written to a shared static field.
										shopId = obj_one_goods.getString("shopId");
										// Static, so it holds the shop of whichever goods loaded
										// last in the process.
										StaticData.storeId = shopId;
										String shopname = obj_one_goods.getString("shopName");
										if(shopname!=null){
											store_name.setText(shopname);
										}
										String cangpinshuliang = obj_one_goods.getString("sellingCount");
										if(cangpinshuliang!=null){
											sellingNum.setText("藏品数量    "+cangpinshuliang);
										}
										String chengjiaoliang = obj_one_goods.getString("tradedCount");
										if(chengjiaoliang!=null){
											tradedNum.setText("成交量   "+chengjiaoliang);
										}

										String logopath = obj_one_goods.getString("logoUrl");
										if(logopath!=null){
											ImageLoader
													.getInstance()
													.displayImage(logopath,
															dianou_logo,
															displayImageOptions);
										}
										// final so the click listener below can capture it; the
										// same mainImage URL is used for display and for the
										// viewer.
										final String pic = obj_one_goods.getString("mainImage");
										Log.d(TAG,"onResponse: 原来的地址"+pic);
										ImageLoader
												.getInstance()
												.displayImage(
														pic,
														iv_top,
														displayImageOptions);
										// Set only after a successful response that has orgPrice,
										// so the top image cannot be tapped before then.
										iv_top.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ArrayList<String> arrayPath = new ArrayList<String>();
												arrayPath.add(pic);
												Intent intent = new Intent();
												intent.setClass(mActivity,PhotoviewActivity.class);
												// The viewer gets a one-item list and opens at index
												// 0.
												intent.putExtra(PHOTO_POSITION, 0);
												intent.putStringArrayListExtra("url", arrayPath);
												mActivity.startActivity(intent);
											}
										});
									}
								} else if(state.equals("error")){
									// Any state other than "success" or "error" is ignored without
									// a message.
									Toast.makeText(mActivity,R.string.server_error,Toast.LENGTH_SHORT).show();
								}
							}  catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

}
