/*
 * Shows goods similar to the item whose id arrives in the "goodsid" argument, and lets the user
 * open one of them. onCreateView inflates the layout once, sets isPrepared and calls loadData,
 * which goes ahead only when isPrepared and isVisible both hold. getDataFromServer posts goodsId
 * to the similarGoods endpoint. On a "success" state, parseData refills goodsList and puts a new
 * adapter on the grid. A tap runs findGoodsState, which asks the server for that item's state and
 * then either opens CollectionDetailsActivity or shows DownDialog.
 */
package com.evterel.fragment.shoppingmall.activity.buy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.RecommendCollectionAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.bean.RecommendCollectionBean;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRecommendFragment extends BaseFragment {
	/**
	 * Kept across onCreateView calls: once it is set, later calls return it without inflating or
	 * loading again.
	 */
	private View view; 
	private Activity mActivity;
	private GridView grid_view;
	private RecommendCollectionAdapter adapter;
	/**
	 * Only parseData fills this list and findGoodsState reads it; it is cleared and refilled in
	 * place, so the field always holds the same list object.
	 */
	private ArrayList<RecommendCollectionBean.Data> goodsList = new ArrayList<RecommendCollectionBean.Data>();
	/**
	 * Stays null when the fragment has no arguments or the bundle has no "goodsid" entry.
	 */
	private String goodsId;
	private static String TAG = "CollectionRecommend";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			  goodsId =bundle.getString("goodsid");
		}	
		if(view==null)
		{
			 view = View.inflate(mActivity, R.layout.recomend_coll_fragment, null);
			// 设置当前fragment界面已初始完成
			isPrepared = true;	
			loadData();
		
		}	
		return view;
	}

	@Override
	public void loadData() {
		// initData must run before getDataFromServer, because parseData sets the adapter on
		// grid_view, which initData looks up.
		if (isPrepared && isVisible) {
			initData();
			getDataFromServer();
		
		}
	}


	private void initData() {
		grid_view = (GridView) view.findViewById(R.id.grid_view);
		
		// Each pass through loadData sets a new listener on the grid, replacing the earlier one.
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				findGoodsState(position);		
			}

		});

	}
	/**
	 * mPosition indexes goodsList. parseData fills that list from the same response as the
	 * grid's adapter, so grid positions match.
	 */
	public void findGoodsState(final int mPosition)
	{			
		// A request goes out on every tap and nothing opens until the reply arrives, so mPosition
		// must still be a valid index into goodsList at that point.
		OkHttpUtils.post()
		.url(URLTOServer.findGoodsState)
		.addParams("goodsId",goodsList.get(mPosition).goodsId)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();;
			}
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:"+response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
				         String state = obj.getString("state");
				         if(state.equals("success"))
						{				        	 
				        	 // A missing "date" object or inner "state" throws JSONException,
				        	 // which ends in the server_error toast below.
				        	 JSONObject dateObj = obj.getJSONObject("date");
				        	 String goodstate=dateObj.getString("state");
							// For example, an inner state of "1" or "2" opens the details page
							// with this item's id, while "0" or any other value shows the dialog
							// instead.
							if (goodstate.equals("1") || goodstate.equals("2")) {
								Intent intent = new Intent(mActivity,CollectionDetailsActivity.class);
								intent.putExtra("goodsid",goodsList.get(mPosition).goodsId);//将商品id传递给详情页	
								startActivity(intent);
							}	
							else {
								DownDialog();						
							}					
						}else if(state.equals("error")){
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}			
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();;
				}
			}
		});
	}
	/**
	 * Builds a new dialog from goods_down_dialog on each call; tapping ll_ok dismisses it.
	 */
	public void DownDialog()
	{
		//提示窗显示
		final Dialog dialog = new Dialog(mActivity,R.style.load_dialog);		
		//将布局转为view
		View view = View.inflate(mActivity.getApplicationContext(), R.layout.goods_down_dialog, null);
		//设置dialog的视图
		dialog.setContentView(view);	
		LinearLayout ll_ok=(LinearLayout) view.findViewById(R.id.ll_ok);
		//点击事件
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				dialog.dismiss();	
			}
		});					
		dialog.show();
	}
	
	// 获取网络数据
		private void getDataFromServer() {
			OkHttpUtils.post().url(URLTOServer.similarGoods).addParams("goodsId", goodsId).build()
			                                     .execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();
				}
				
				@SuppressLint("LongLogTag")
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "onResponse: "+response);
					if(response != null)
					{
						try {
							JSONObject obj = new JSONObject(response);
							// The body is parsed twice: here only to read "state", and then again
							// by Gson in parseData.
							String result = obj.getString("state");						 
							if ("success".equals(result)) 
							{
								parseData(response);
							}else if( "error".equals(result))
							{
								Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}else{
						Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();
					}
								
				}
			});
			


		}
		
		// 解析数据
		private void parseData(String result) {
			if (result != null) {
				Gson gson = new Gson();
				RecommendCollectionBean entity = gson.fromJson(result, RecommendCollectionBean.class);
				if ("success".equals(entity.state)) 
				{
					ArrayList<RecommendCollectionBean.Data> newGoodsList = new ArrayList<>();				
					newGoodsList = entity.data;
					// When "data" is absent, goodsList and the current adapter are left unchanged.
					if(newGoodsList != null)
					{
						goodsList.clear();
						goodsList.addAll(newGoodsList);				
							// A new adapter replaces the old one on each load; it holds
							// newGoodsList, whose elements and order match goodsList after the
							// addAll.
							adapter = new RecommendCollectionAdapter(mActivity, newGoodsList);
							grid_view.setAdapter(adapter);				
					}			
				}else if("error".equals(entity.state)){
					Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();
				}
			}
		}
			
				

}
