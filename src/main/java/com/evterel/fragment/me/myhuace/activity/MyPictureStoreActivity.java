/*
 * Shows the signed-in user's own albums in a paged list with pull-to-refresh and load-more, and
 * lets the user open, delete or share each album. initVariables reads stored credentials, initview
 * builds the layout and listeners, and loadData calls getDataFromServer, which posts the page
 * request and passes successful JSON to parseData. parseData either replaces the list for page 1
 * or appends later pages. currentPage, pageCount and albumlist are shared by the refresh,
 * load-more and parse paths. A "noLogin" state triggers a re-login with the stored phone and
 * password, then repeats the request.
 */
package com.evterel.fragment.me.myhuace.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.example.tyjcustom.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.artcircle.utils.SharePopWindow;
import com.evterel.fragment.me.MeActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.myhuace.entity.MyXiangCeEntity;
import com.evterel.fragment.me.myhuace.entity.MyXiangCeEntity.Data.userAlbum;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册activity
 */
public class MyPictureStoreActivity extends BaseActivity {
	//分享消息的渠道
	public static final String SHARE_TO_FRIENDS = "shareTOFriends";
	/**
	 * Sent as the shareToWhere extra when the iv_friend_icon entry of the share menu is chosen,
	 * while SHARE_TO_FRIENDS is sent for iv_friends_icon.
	 */
	public static final String SHARE_TO_FRIENDS_CIRCLE = "shareTOFriendsCircle";
	/**
	 * 1-based page index sent as the "page" parameter. initview and pull-to-refresh reset it to 1,
	 * and load-more raises it only while it is below pageCount.
	 */
	private int currentPage=1;
	/**
	 * Total pages from the last successful parse, with 0 stored as 1. Until the first response it
	 * stays 0, so currentPage<pageCount is false and load-more reports no more data.
	 */
	private int pageCount;
	private ImageView iv_back;
	private TextView tv_creatalbum;
	private LoadMoreListView lv_listview;
	/**
	 * The page-1 list from the server replaces this reference, and the adapter is built on that
	 * same object. Later pages are added to it with addAll and shown through notifyDataSetChanged.
	 */
	private ArrayList<MyXiangCeEntity.Data.userAlbum> albumlist=new ArrayList<MyXiangCeEntity.Data.userAlbum>();
	/**
	 * Holds only the most recent page after the first, before it is appended to albumlist.
	 */
	private ArrayList<MyXiangCeEntity.Data.userAlbum> newalbumlist;
	private XCListAdapter adapter;
	private String serverError="服务器异常";
	private String serverOver="网络异常";
	/**
	 * The "number" extra. The value "1" makes back simply finish this screen. It is also forwarded
	 * to SubmitActivity and ShowMBActivity.
	 */
	private String number;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	/**
	 * Phone and password are read from preferences in initVariables and resent by reLogin and
	 * reLogindelete when the server answers "noLogin". getString returns null if a key was never
	 * stored.
	 */
	private String userPhone;
	private String password;
	private String nickname;
	//底部分享弹出菜单
	private SharePopWindow menuWindow;
	@Override
	protected void initVariables() {
		//向activity管理器中添加activity
		TyjActivityManager.addActivity(this,"MyPictureStoreActivity");
		// Reads the private "data" preferences file that holds the saved login fields.
		SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
		userPhone=sharedata.getString("userPhone", null);
		password=sharedata.getString("password", null);
		nickname=sharedata.getString("nickname", null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initview();
	}
	/**
	 * Also called from the exception page's retry. setContentView replaces the whole view tree, so
	 * the lists and page index are reset and every view is looked up and wired again.
	 */
	public void initview() {
		setContentView(R.layout.activity_me_mypicturestore);
		if(albumlist!=null){
			albumlist.clear();
		}
		if(newalbumlist!=null){
			newalbumlist.clear();
		}
		if(currentPage!=1){
			currentPage=1;
		}
		number = getIntent().getStringExtra("number");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With number "1" the screen only finishes. Otherwise any MeActivity registered in
				// TyjActivityManager is finished and a fresh one is started with no transition
				// animation, so the user lands on a new MeActivity. onKeyDown repeats this for the
				// hardware back key.
				if("1".equals(number)){
					MyPictureStoreActivity.this.finish();
				}else{
					//添加判断，如果key存在，就销毁activity
					if (TyjActivityManager.activitys.containsKey("MeActivity")) {
						TyjActivityManager.getActivity("MeActivity").finish();
					}
				Intent intent=new Intent(MyPictureStoreActivity.this, MeActivity.class);
				MyPictureStoreActivity.this.startActivity(intent);
				MyPictureStoreActivity.this.finish();
				MyPictureStoreActivity.this.overridePendingTransition(0, 0);
				}
			}
		});
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		// Links the swipe layout and the list in both directions so each can reach the other while
		// refreshing and loading more.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		//设置lv_listview与footView
		View footView = View.inflate(this, R.layout.foot_xiangce_bottom, null);
		// The footer is added here, before parseData sets any adapter on the list.
		lv_listview.addFooterView(footView);
		tv_creatalbum = (TextView) findViewById(R.id.tv_creatalbum);
		tv_creatalbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//6.0之后的动态权限申请
				if(PermissionsUtil.hasPermission(MyPictureStoreActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA})){
					Intent intent=new Intent(MyPictureStoreActivity.this, SubmitActivity.class);
					intent.putExtra("number", number);
					startActivity(intent);
				}else{
					PermissionsUtil.requestPermission(MyPictureStoreActivity.this, new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							Intent intent=new Intent(MyPictureStoreActivity.this, SubmitActivity.class);
							intent.putExtra("number", number);
							startActivity(intent);
						}
						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							Toast.makeText(MyPictureStoreActivity.this, "有必要权限未授权，无法进入应用", Toast.LENGTH_SHORT).show();
						}
					}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA});
				}
				
			}
		});
		//下拉刷新
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a one-second delay the refresh clears the pending page, turns load-more
				// back on and requests page 1. parseData then replaces albumlist.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(newalbumlist!=null){
							newalbumlist.clear();
						}
						lv_listview.setHaveMoreData(true);
						currentPage=1;
						getDataFromServer();
					}
				}, 1000);
			}
		});
		//上拉加载更多
		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Fires only when the adapter has rows, the last adapter position is visible and
				// the bottom of the last child fits within the list height, meaning the list is
				// scrolled fully to its end.
				if (lv_listview.getAdapter() != null && lv_listview.getAdapter().getCount() > 0
						&& lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1   
						&& lv_listview.getChildAt(lv_listview.getChildCount() - 1) 
						.getBottom() <= lv_listview.getHeight()) {
					// With pageCount 3, scrolling to the end at page 1 loads page 2 and then page
					// 3. At page 3 the else branch turns off more data and stops both indicators.
					if(currentPage<pageCount){
						//显示loading图标
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The page is advanced inside the delayed runnable, just before
								// the request for it is sent.
								currentPage+=1;
								getDataFromServer();
							}
						}, 1000);
					}else{
						lv_listview.setHaveMoreData(false);
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}
				}
			}
		});
	}
	
	@Override
	protected void loadData() {
		getDataFromServer();
	}
	/**
	 * 从服务器获取相册数据
	 */
	private void getDataFromServer() {
		// Posts range "own", the current page and a fixed pageSize of 12. For example, the second
		// load-more sends page=3, pageSize=12.
		OkHttpUtils.post().url(URLTOServer.GetAllXiangCe).addParams("range", "own").addParams("page", currentPage+"").addParams("pageSize", "12").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// Replaces the list layout with the shared exception page, so click() must run
				// next to wire its buttons. The later indicator calls act on the list views from
				// the replaced layout.
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(MyPictureStoreActivity.this, serverOver, Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
			@Override
			public void onResponse(String response) {
				if(response!=null){
					try {
						JSONObject jsonObject=new JSONObject(response);
						// getString throws JSONException when "state" is absent, which leads to
						// the exception page. "success" passes the same raw string to parseData
						// for Gson parsing, "error" shows the exception page and "noLogin" starts
						// reLogin. Any other state leaves the view as it is.
						String result=jsonObject.getString("state");
						if("success".equals(result)){
							parseData(response);
						}else if("error".equals(result)){
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(MyPictureStoreActivity.this, serverError, Toast.LENGTH_SHORT).show();
						}else if("noLogin".equals(result)){
							reLogin();
						}
					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				}else{
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(MyPictureStoreActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
				// Runs on every non-null or parsed response path, including after reLogin starts,
				// so the refresh and load-more indicators stop.
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	}
	/**
	 * 解析数据
	 * @param response
	 */
	private void parseData(String response) {
		if(response!=null){
			Gson gson=new Gson();
			MyXiangCeEntity xiangCeEntity=gson.fromJson(response, MyXiangCeEntity.class);
			if("success".equals(xiangCeEntity.state)){
				pageCount=xiangCeEntity.data.pageCount;
				// An empty account can report 0 pages. Treating it as 1 lets the page-1 branch run
				// and turns off load-more.
				if(pageCount==0){
					pageCount=1;
				}
				// A page above pageCount adds nothing and only tells the user everything has been
				// loaded.
				if(currentPage<=pageCount){
					if(currentPage==1){
						//第一次请求数据会走这里
						if(albumlist!=null){
							// Clearing the old list first also empties any adapter still bound to
							// that object, until a new adapter is set below.
							albumlist.clear();
						}
						albumlist=xiangCeEntity.data.userAlbums;
						// With a single page there is nothing more to load, so load-more is turned
						// off and the indicators are stopped right away.
						if(pageCount==1){
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
						//设置管理者
						if(albumlist!=null){
							if(albumlist.size()>0){
								adapter=new XCListAdapter(this, albumlist);
								lv_listview.setAdapter(adapter);
							}else{
								lv_listview.setAdapter(null);
								lv_listview.getTipContext().setText("暂无数据");
							}
						}else{
							lv_listview.setAdapter(null);
							lv_listview.getTipContext().setText("暂无数据");
						}
					}
					// Pages after the first are appended. An empty page only shows the all-loaded
					// toast.
					if(currentPage>1){
						if(newalbumlist!=null){
							newalbumlist.clear();
						}
						newalbumlist=xiangCeEntity.data.userAlbums;
						if(albumlist!=null){
							if(newalbumlist!=null){
								if(newalbumlist.size()==0){
									Toast.makeText(MyPictureStoreActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
								}else{
									albumlist.addAll(newalbumlist);
									// The adapter shares the albumlist object, so notifying it is
									// enough to show the appended rows.
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							Toast.makeText(MyPictureStoreActivity.this, serverOver, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(MyPictureStoreActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
				}
			}else if("error".equals(xiangCeEntity.state)){
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(MyPictureStoreActivity.this, serverError, Toast.LENGTH_SHORT).show();
			}
		}	
	}
	/**
	 * 重登操作
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone",userPhone).addParams("password",password).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				setContentView(StaticData.exceptionPage);
				click();
				Toast.makeText(MyPictureStoreActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				if(response!=null){
					try {
						JSONObject jsonObject=new JSONObject(response);
						String result=jsonObject.getString("state");
						if(result.equals("success")){
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false ;
		 if(keyCode == KeyEvent.KEYCODE_BACK ){
				if("1".equals(number)){
					MyPictureStoreActivity.this.finish();
				}else{
					//添加判断，如果key存在，就销毁activity
					if (TyjActivityManager.activitys.containsKey("MeActivity")) {
						TyjActivityManager.getActivity("MeActivity").finish();
					}
				Intent intent=new Intent(MyPictureStoreActivity.this, MeActivity.class);
				MyPictureStoreActivity.this.startActivity(intent);
				MyPictureStoreActivity.this.finish();
				MyPictureStoreActivity.this.overridePendingTransition(0, 0);
				}
		 }else{
			result = super.onKeyDown(keyCode, event) ;
		 }
			return result;
	}
	/**
	 * Looks up loading_again and back, which exist in the exception layout, so it is called right
	 * after setContentView(StaticData.exceptionPage). Retry is skipped for rapid repeat taps,
	 * rebuilds the list layout with initview and requests page 1.
	 */
	public void click() {
		// 异常重新加载
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NoDoubleClickListener.isFastClick()){
						initview();
						getDataFromServer();
				}
			}
		});
		//异常页面查看GO返回
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPictureStoreActivity.this.finish();
			}
		});
	}
	
	/**
	 * Binds one row per album and wires row, delete and share clicks. Alllist is the same list
	 * object as the activity's albumlist, so removals here also change that list.
	 */
	class XCListAdapter extends BaseAdapter{
		private ArrayList<userAlbum> Alllist=new ArrayList<MyXiangCeEntity.Data.userAlbum>();
		private Context context;
		/**
		 * The id and position of the album being deleted are kept so reLogindelete can retry the
		 * same delete after logging in again.
		 */
		private String deleteid;
		private int deleteposition;
		/**
		 * The share page URL chosen from the album's layoutId. If no known layoutId matches, it
		 * keeps the value from the last share.
		 */
		private String showMoban;
		public XCListAdapter(Context context,ArrayList<MyXiangCeEntity.Data.userAlbum> alllist){
			this.context=context;
			this.Alllist=alllist;
		}
		@Override
		public int getCount() {
			return Alllist.size();
		}
		/**
		 * Always returns null. Row data is read from Alllist by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView!=null){
				viewHolder=(ViewHolder) convertView.getTag();
			}else{
				convertView=View.inflate(context, R.layout.item_me_huacelist, null);
				viewHolder=new ViewHolder();
				viewHolder.coverpic=(ImageView) convertView.findViewById(R.id.iv_coverpic);
				viewHolder.name=(TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.describe=(TextView) convertView.findViewById(R.id.tv_detail);
				viewHolder.count=(TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.delete=(RelativeLayout) convertView.findViewById(R.id.rl_delete);
				viewHolder.share=(RelativeLayout) convertView.findViewById(R.id.rl_share);
				convertView.setTag(viewHolder);
			}
			// Caches covers in memory and on disk, decodes them as RGB_565 and shows the same
			// placeholder drawable while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.load_new_tyj)
			.showImageOnFail(R.drawable.load_new_tyj)
			.build();
			if(Alllist.size()>0){
				//封面
				if(Alllist.get(position).coverUrl!=null){
					ImageLoader.getInstance().displayImage(Alllist.get(position).coverUrl, viewHolder.coverpic,options);
				}
				//相册描述
				if(Alllist.get(position).describe!=null){
					viewHolder.describe.setText(Alllist.get(position).describe);
				}else{
					viewHolder.describe.setText("");
				}
				//图片数量
				if(Alllist.get(position).photoCount!=null){
					// The count is shown with the "张" suffix, so a photoCount of 8 reads "8张".
					viewHolder.count.setText(Alllist.get(position).photoCount+"张");
				}else{
					viewHolder.count.setText("");
				}
				//相册名称
				if(Alllist.get(position).title!=null){
					viewHolder.name.setText(Alllist.get(position).title);
				}else{
					viewHolder.name.setText("");
				}
				
				//点击哪一条item进到相应的相册内容界面
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, ShowMBActivity.class);
						intent.putExtra("albumId", Alllist.get(position).albumId);
						intent.putExtra("number", number);
						startActivity(intent);
					}
				});
				//删除按钮
				viewHolder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//自定义样式的dialog
						final Dialog dialog = new Dialog(context,R.style.load_dialog);
						View view = View.inflate(getApplicationContext(),R.layout.save_dialog, null);
						dialog.setContentView(view);
						//设置dialog内容
						TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
						TextView message = (TextView) view.findViewById(R.id.message);
						title.setText("删除相册");
						message.setText("您确认要删除此相册吗?");
						TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
						TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
						// 关闭确认框，不删除
						tv_save_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// 发起删除相册请求
						tv_save.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Records the album id and position before the request so a
								// "noLogin" answer can replay the same delete.
								deleteid=Alllist.get(position).albumId;
								deleteposition=position;
								DeleteXC(Alllist.get(position).albumId,position);
							}
						});
						dialog.show();
					}
				});
				//分享按钮
				viewHolder.share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//判断登录状态
						if(GetLoginStateUtils.getLoginState(MyPictureStoreActivity.this).equals("true")){
							//判断相册状态 为展示状态则把url传过去
							if("0".equals(Alllist.get(position).state)){
								menuWindow = new SharePopWindow(MyPictureStoreActivity.this, new OnClickListener() {
									@Override
									public void onClick(View view) {
										menuWindow.dismiss();
										switch (view.getId()) {
										//分享消息到朋友圈
										case R.id.iv_friend_icon:
											if(CheckNetConnect.isNetworkAvailable(MyPictureStoreActivity.this)){
												Intent intent=new Intent();
												String layoutId=Alllist.get(position).layoutId;
												//判断layoutId来取对应的前端页面
												if("20160000".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban1;
												}else if("20160001".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban2;
												}else if("20160002".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban3;
												}
												intent.setClass(MyPictureStoreActivity.this, WXEntryActivity.class);
												intent.putExtra("contentStr", showMoban+"?albumId="+Alllist.get(position).albumId+"&share");
												intent.putExtra("shareType","blogShare");
												intent.putExtra("shareToWhere", SHARE_TO_FRIENDS_CIRCLE);
												intent.putExtra("nickName", Alllist.get(position).title);
												intent.putExtra("iconUrl", Alllist.get(position).coverUrl);
												if(Alllist.get(position).describe!=null){
													intent.putExtra("content", Alllist.get(position).describe);
												}else{
													intent.putExtra("content", "");
												}
												MyPictureStoreActivity.this.startActivity(intent);
												MyPictureStoreActivity.this.overridePendingTransition(0, 0);
											}else{
												Toast.makeText(MyPictureStoreActivity.this,"请检查网络！", Toast.LENGTH_SHORT).show();
											}
											break;
										// Same intent as the branch above, except shareToWhere is
										// SHARE_TO_FRIENDS.
										case R.id.iv_friends_icon:
											//分享消息到朋友			
											//网络监测
											if(CheckNetConnect.isNetworkAvailable(MyPictureStoreActivity.this)){
												Intent intent=new Intent();
												String layoutId=Alllist.get(position).layoutId;
												//判断layoutId来取对应的前端页面
												if("20160000".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban1;
												}else if("20160001".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban2;
												}else if("20160002".equals(layoutId)){
													showMoban=URLTOServer.ShowMoban3;
												}
												intent.setClass(MyPictureStoreActivity.this, WXEntryActivity.class);
												intent.putExtra("contentStr", showMoban+"?albumId="+Alllist.get(position).albumId+"&share");
												intent.putExtra("shareType","blogShare");
												intent.putExtra("shareToWhere", SHARE_TO_FRIENDS);
												intent.putExtra("nickName", Alllist.get(position).title);
												intent.putExtra("iconUrl", Alllist.get(position).coverUrl);
												if(Alllist.get(position).describe!=null){
													intent.putExtra("content", Alllist.get(position).describe);
												}else{
													intent.putExtra("content", "");
												}
												MyPictureStoreActivity.this.startActivity(intent);
												MyPictureStoreActivity.this.overridePendingTransition(0, 0);
											}else{
												Toast.makeText(MyPictureStoreActivity.this,"请检查网络！", Toast.LENGTH_SHORT).show();
											}
											break;
										default:
											break;
										}
									}
								});
								//显示窗口 设置shareWindow布局(设置为底部显示)
								menuWindow.showAtLocation((View) MyPictureStoreActivity.this.findViewById(R.id.rl_myPicture_store), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}else{
								Toast.makeText(MyPictureStoreActivity.this,"非展示状态的相册不能分享", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MyPictureStoreActivity.this,"未登录！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return convertView;
		}
		
		
		/**
		 * Posts the album id. On "success" it removes the row at the position captured when
		 * confirm was tapped, refreshes the list and shows the empty tip if no albums remain.
		 * "noLogin" starts reLogindelete, and other failures show a toast.
		 */
		private void DeleteXC(String albumid,final int theposition) {
			OkHttpUtils.post().url(URLTOServer.deleteXc).addParams("albumId",albumid).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(context, serverOver, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					if(response!=null){
						try {
							JSONObject jsonObject=new JSONObject(response);
							String result=jsonObject.getString("state");
							if("success".equals(result)){
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
								Alllist.remove(theposition);
								// Calls the activity's adapter field, which is this adapter when
								// it is the one currently set on the list.
								adapter.notifyDataSetChanged();
								if(Alllist.size()==0){
									lv_listview.getTipContext().setText("暂无数据");
								}
							}else if("error".equals(result)){
								Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
							}else if("noLogin".equals(result)){
								reLogindelete();
							}
						} catch (JSONException e) {
							Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * 重登操作
		 */
		protected void reLogindelete() {
			OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone",userPhone).addParams("password",password).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(context, serverOver, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					if(response!=null){
						try {
							JSONObject jsonObject=new JSONObject(response);
							String result=jsonObject.getString("state");
							if(result.equals("success")){
								DeleteXC(deleteid,deleteposition);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		public class ViewHolder{
			private ImageView coverpic;
			private TextView name,describe,count;
			private RelativeLayout delete,share;
		}
	}
	
}
