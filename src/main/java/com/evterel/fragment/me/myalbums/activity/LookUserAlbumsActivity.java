/*
 * Lists the albums of the user whose id arrives in the "userId" extra, twelve per page, in a
 * pull-to-refresh list. A cached copy of an earlier reply, stored under the request URL, is shown
 * first, and then the server is asked for the current page. A shared mode flag tells the parser
 * whether a reply replaces the list and the cache ("R") or is appended to it ("L"). Refresh and
 * load-more set that flag and the page before each request. On failure, the layout is swapped for
 * a retry page whose button rebuilds the screen through initview.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.Entity.FindAlbumNewEntity;
import com.evterel.fragment.find.adapter.LookUserAlbumAdapter;
import com.evterel.utils.ACache;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class LookUserAlbumsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

	
	private String serverError = "服务器异常";   //服务器异常
	private String serverOver = "网络异常";      //网络异常
	private ImageView iv_back;
	private String userPhone;
	private String password;
	private String lookUserAlbumsDATA;//用户画册缓存
	private TextView tv_name;
	/**
	 * The page sent with the next request. It starts at 1 and rises by one on each load-more.
	 */
	private int currentPage = 1;
	private String senduserId;
	private String sendname;
	/**
	 * parseUserAlbums reads this when a reply arrives, not when the request is sent. It must
	 * therefore be set before each request.
	 */
	private String fun = "R";
	/**
	 * Each "R" reply replaces this with the server's list, so the new adapter holds that list. "L"
	 * replies grow it in place.
	 */
	private ArrayList<FindAlbumNewEntity.Data> albumlist = new ArrayList<FindAlbumNewEntity.Data>();//用户画册数据
	private PullListView	lv_album;
	private PullToRefreshLayout mRefreshLayout;
	private LookUserAlbumAdapter adapter;
	private ACache mAcache;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Left empty, because all setup happens in initViews.
	 */
	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initview();
	}

	@Override
	protected void loadData() {
		
	}
	
	/**
	 * This is also the retry entry point. click() calls it again after the exception page has
	 * replaced the layout, so it reinstalls the layout, clears the list and resets the page and
	 * mode to 1 and "R" before asking again.
	 */
	private void initview() {
		setContentView(R.layout.me_pageuseralbums);	
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		mAcache = ACache.get(LookUserAlbumsActivity.this);
		
		Intent intent = getIntent();
		senduserId = intent.getStringExtra("userId");
		
		if(albumlist!=null){
			albumlist.clear();
		}
		if(currentPage!=1){
			currentPage = 1;
			fun = "R";
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_album = (PullListView) findViewById(R.id.lv_album);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mRefreshLayout.setOnRefreshListener(this);
		// The cache key is the request URL alone, not the user id. The cached reply is parsed
		// while the mode is "R", so it fills the list and is written back to the cache before the
		// live request runs.
		lookUserAlbumsDATA = mAcache.getAsString(URLTOServer.lookUserAlbums);		
		if (!TextUtils.isEmpty(lookUserAlbumsDATA)) {
			parseUserAlbums(lookUserAlbumsDATA);
		}
		getUserAlbumsFromServer();
	}
	/**
	 * 访问服务器
	 */
	private void getUserAlbumsFromServer() {
		// Each call posts userId, currentPage and pageSize 12. With currentPage at 3, the body
		// carries page "3".
		OkHttpUtils.post()
		.url(URLTOServer.lookUserAlbums)
		.addParams("userId", senduserId)
		.addParams("page", String.valueOf(currentPage))
		.addParams("pageSize","12")
		.build()
		.execute(new MyStringCallback());
	}
	 
	private class MyStringCallback extends StringCallback {
		@Override
		public void onError(Call call, Exception e) {
		    // Swapping in the exception page removes the list views. click() must run afterwards,
		    // because its buttons exist only in that layout.
		    setContentView(StaticData.exceptionPage);
		    click();
			Toast.makeText(LookUserAlbumsActivity.this, serverOver, Toast.LENGTH_SHORT).show();	
		}

		@Override
		public void onResponse(String response) {
			if(response ==null) {//数据获取端上为空
			    setContentView(StaticData.exceptionPage);
			    click();
				Toast.makeText(LookUserAlbumsActivity.this, serverError, Toast.LENGTH_SHORT).show();		
			}else{//服务器返回的数据不是空
				parseUserAlbums(response);
			}
		}
	}

	/**
	 * Gson maps the reply onto FindAlbumNewEntity. Only "success" and "error" states are acted on,
	 * and any other state leaves the screen as it is.
	 */
	private void parseUserAlbums(String response) {
		if(response!=null){
				Gson gson = new Gson();
				FindAlbumNewEntity findAlbumNewEntity = gson.fromJson(response, FindAlbumNewEntity.class);
				if ("success".equals(findAlbumNewEntity.state)) {//成功
					if("R".equals(fun)){
						mAcache.remove(URLTOServer.lookUserAlbums);
						mAcache.put(URLTOServer.lookUserAlbums, response);
						albumlist = findAlbumNewEntity.data;
						if(albumlist!=null){
							if(albumlist.size()>0){
								// The title is the first album's owner nickname followed by "的画册".
								// An empty list clears the title but still sets an adapter, so the
								// list shows as empty.
								tv_name.setText(albumlist.get(0).userCoreInfo.nickName+"的画册");
								adapter = new LookUserAlbumAdapter(LookUserAlbumsActivity.this, albumlist);
								if(adapter!=null){
									lv_album.setAdapter(adapter);
								}
								
							}else{
								tv_name.setText("");
								adapter = new LookUserAlbumAdapter(LookUserAlbumsActivity.this, albumlist);
								lv_album.setAdapter(adapter);
							}
						}else{
							// A null data list under "success" is reported as a network error, and
							// the list adapter is not replaced.
							Toast.makeText(LookUserAlbumsActivity.this, serverOver, Toast.LENGTH_SHORT).show();	
						}

					}
					if("L".equals(fun)){
						ArrayList<FindAlbumNewEntity.Data> newalbumlist = findAlbumNewEntity.data;
						if(albumlist!=null){
							if(newalbumlist!=null){
								// An empty page is taken as the end of the list and shows the "all
								// data loaded" toast.
								if(newalbumlist.size()==0){
									Toast.makeText(LookUserAlbumsActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
								}else{
									albumlist.addAll(newalbumlist);
									// The adapter is created here if the earlier "R" load had no albums.
									if(adapter==null){
										adapter = new LookUserAlbumAdapter(LookUserAlbumsActivity.this, albumlist);
										lv_album.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
								}
							}
						}else{
							Toast.makeText(LookUserAlbumsActivity.this, serverOver, Toast.LENGTH_SHORT).show();	
						}
					}
				}else if ("error".equals(findAlbumNewEntity.state)) {//失败
				    setContentView(StaticData.exceptionPage);
				    click();
					Toast.makeText(LookUserAlbumsActivity.this, serverError, Toast.LENGTH_SHORT).show();	
				}
			}
		
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 500 ms, then closes the refresh indicator before sending the request, so the
		// indicator does not wait for the reply. It then restarts from page 1 in "R" mode.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.refreshFinish(true);
				if(albumlist!=null){
					albumlist.clear();
				}
                currentPage=1;
                fun="R";
                getUserAlbumsFromServer();
			}
		}, 500);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Uses the same delay. The page is raised and the mode set to "L" before the request, so
		// the reply is appended to the current list.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.loadMoreFinish(true);
				currentPage = currentPage+1;
				fun = "L";
				getUserAlbumsFromServer();
			}
		}, 500);
	}
	
	//再次载入的点击事件
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
	    exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that NoDoubleClickListener.isFastClick reports as fast are ignored, so
				// quick repeat taps do not start a second rebuild.
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
				}
					
			}
		});
	    
		//返回键
		ImageView back = (ImageView)findViewById(R.id.back);
	    back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}	
		});
	}
}
