package com.evterel.fragment.me.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.message.adapter.MessageAdapter;
import com.evterel.fragment.me.message.bean.InviteBean;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	private LoadMoreListView lv_message ;
	private MessageAdapter messageAdapter;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private static final String TAG = "MessageActivity";
	private String userPhone,password;
	private RelativeLayout user_focuse,user_collection,user_comments,user_zan,user_system;
	private LinearLayout ll_focuse,ll_collection,ll_comments,ll_zan,ll_system;
	private TextView tv_focuse_num,tv_collection_num,tv_comments_num,tv_zan_num,tv_system_num ;
	private JSONArray arry;
	private InviteBean inviteBean;
	private int pageCount ;
	private List<Integer> dataCollect = new ArrayList<Integer>();
	private List<Integer> dataComm = new ArrayList<Integer>();
	private List<Integer> dataConcer = new ArrayList<Integer>();
	private List<Integer> dataFabulous = new ArrayList<Integer>();
	private List<Integer> dataSystem = new ArrayList<Integer>();
	private List<Integer> listAll = new ArrayList<Integer>();
	private String isHaveFocuse,isHaveBadge,backs,realnames;
	private int currentPage = 1;
	private ArrayList<InviteBean.Data.Lists> arrayList = new ArrayList<InviteBean.Data.Lists>();
	private int pageLayout = R.layout.act_my_message_sorts;

	@Override
	protected void initVariables() {
		TyjActivityManager.addActivity(this, "MessageActivity");
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent = getIntent();
		backs = intent.getStringExtra("back");
		realnames = intent.getStringExtra("realnames");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initView();
	}

	@Override
	protected void loadData() {
		
	}
	
	public void initView() {
		setContentView(pageLayout);
		TyjActivityManager.addActivity(this, "MessageActivity");
		if (realnames != null) {
			Toast.makeText(this, realnames, Toast.LENGTH_SHORT).show();
		}
		ImageView iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(this);
		
		lv_message = (LoadMoreListView) findViewById(R.id.lv_message);
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		
		mSwipeRefreshLayout.setLoadMoreListView(lv_message);
		lv_message.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.act_message_top, null,false);
		
		user_focuse = (RelativeLayout) view.findViewById(R.id.user_focuse);
		tv_focuse_num = (TextView) view.findViewById(R.id.tv_focuse_num);
		ll_focuse = (LinearLayout) view.findViewById(R.id.ll_focuse);
		user_focuse.setOnClickListener(this);
		
		user_collection = (RelativeLayout) view.findViewById(R.id.user_collection);
		tv_collection_num = (TextView) view.findViewById(R.id.tv_collection_num);
		ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection);
		user_collection.setOnClickListener(this);

		user_comments = (RelativeLayout) view.findViewById(R.id.user_comments);
		tv_comments_num = (TextView) view.findViewById(R.id.tv_comments_num);
		ll_comments = (LinearLayout) view.findViewById(R.id.ll_comments);
		user_comments.setOnClickListener(this);

		user_zan = (RelativeLayout) view.findViewById(R.id.user_zan);
		tv_zan_num = (TextView) view.findViewById(R.id.tv_zan_num);
		ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
		user_zan.setOnClickListener(this);

		user_system = (RelativeLayout) view.findViewById(R.id.user_system);
		tv_system_num = (TextView) view.findViewById(R.id.tv_system_num);
		ll_system = (LinearLayout) view.findViewById(R.id.ll_system);
		user_system.setOnClickListener(this);
		
		lv_message.addHeaderView(view);
		lv_message.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View item, int position, long id) {
				if (position < lv_message.getHeaderViewsCount() || position - lv_message.getHeaderViewsCount() >= arrayList.size()) {
					return;
				}
				InviteBean.Data.Lists invite = arrayList.get(position - lv_message.getHeaderViewsCount());
				Intent intent = new Intent(MessageActivity.this, PersonActivity.class);
				intent.putExtra("id", invite.sendUserId);
				intent.putExtra("type", "yaoqing");
				intent.putExtra("messageId", invite.id);
				intent.putExtra("recdState", invite.recdState);
				startActivity(intent);
			}
		});
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage = 1;
						if (CheckNetConnect.isNetworkAvailable(MessageActivity.this)) {
							lv_message.setHaveMoreData(true);
							getYao();
						} else {
							Toast.makeText(MessageActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
							mSwipeRefreshLayout.setRefreshing(false);
							lv_message.onLoadComplete();
						}
					}
				}, 1000);
			}
		});
		
		lv_message.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (messageAdapter != null) {
					if (lv_message.getAdapter() != null && lv_message.getLastVisiblePosition() == lv_message.getAdapter().getCount() - 1
							&& lv_message.getChildAt(lv_message.getChildCount() - 1).getBottom() <= lv_message.getHeight()) {
						if (currentPage < pageCount) {
							mSwipeRefreshLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (CheckNetConnect.isNetworkAvailable(MessageActivity.this)) {
										currentPage++;
										getYao();
									} else {
										Toast.makeText(MessageActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
										mSwipeRefreshLayout.setRefreshing(false);
										lv_message.onLoadComplete();
									}
								}
							}, 1000);
						} else {
							lv_message.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_message.onLoadComplete();
						}
					} 
				}
			}
		});
	}

	@Override  
	protected void onResume() {  
		super.onResume();
		
			getNum();
			currentPage = 1;
			lv_message.setHaveMoreData(true);
			getYao();
	} 
	
	/**
	 * 获取邀约数据
	 */
	public void getYao() {
		OkHttpUtils.post()
		.url(URLTOServer.queryInviteMess)
		.addParams("nowPage",String.valueOf(currentPage) ) 
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				setContentView(StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_message.onLoadComplete();
				Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}					
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: " + response);
				if (response == null) {
					setContentView(StaticData.exceptionPage);
					click();
					mSwipeRefreshLayout.setRefreshing(false);
					lv_message.onLoadComplete();
					Toast.makeText(MessageActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
				} else {
					processData(response);
				}
				mSwipeRefreshLayout.setRefreshing(false);
				lv_message.onLoadComplete();
			}
		});
	}

	
	private void processData(String response) {
		try {
			Log.d(TAG, "processData: " + response);
			Gson gson = new Gson();
			inviteBean = gson.fromJson(response,InviteBean.class);
			String state = inviteBean.state;
			if (state.equals("success")) {
				pageCount = Integer.valueOf(inviteBean.data.totalPage);
				if (pageCount == 0) {
					pageCount = 1;
				}
				if(currentPage <= pageCount || pageCount == 0){
					if (currentPage == 1) {
						arrayList = inviteBean.data.list;
						if (pageCount == 1) {
							lv_message.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_message.onLoadComplete();
						}
						if (arrayList != null) {
							if (arrayList.size() > 0) {
								messageAdapter = new MessageAdapter(arrayList,this);
								if (messageAdapter != null) {
									lv_message.setAdapter(messageAdapter);
								}
							} else {
								lv_message.setAdapter(null);
								lv_message.getTipContext().setText("暂无更多数据");
							}
						} else {
							lv_message.setAdapter(null);
							lv_message.getTipContext().setText("暂无更多数据");
						}
					} else {
						ArrayList<InviteBean.Data.Lists> morelist = inviteBean.data.list;
						if (arrayList != null) {
							if (morelist != null) {
								if (morelist.size() == 0) {
									Toast.makeText(this, "数据已全部加载",Toast.LENGTH_SHORT).show();
								} else {
									arrayList.addAll(morelist);
									messageAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			} else if (state.equals("error")) {
				setContentView(StaticData.exceptionPage);
				click();
				String message = inviteBean.message;
				Toast.makeText(MessageActivity.this, message, Toast.LENGTH_SHORT).show();
			} else if (state.equals("noLogin")) {
				reLogin_getYao();
			}
		} catch (Exception e) {
			setContentView(StaticData.exceptionPage);
			click();
			e.printStackTrace();
			Toast.makeText(MessageActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * 获取未读消息条数
	 */
	public void getNum() {
		OkHttpUtils.post().url(URLTOServer.getNum).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response: " + response);
				if (response == null) {
					Toast.makeText(MessageActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						String state = obj.getString("state");
						if (state.equals("noLogin")) {
							reLogin();
						} else if (state.equals("success")) {
							JSONObject obj_user = obj.getJSONObject("data");
							dataCollect.clear();
							dataComm.clear();
							dataConcer.clear();
							dataFabulous.clear();
							dataSystem.clear();
							
							JSONArray arr_dataCollect = obj_user.getJSONArray("dataCollect");
							for (int i = 0; i < arr_dataCollect.length(); i++) {
								dataCollect.add(Integer.valueOf(arr_dataCollect.get(i).toString()));
							}
							String allRowCollect = obj_user.getString("allRowCollect");
							if (!allRowCollect.equals("0")) {
								tv_collection_num.setText(allRowCollect);
								ll_collection.setVisibility(LinearLayout.VISIBLE);
							} else {
								ll_collection.setVisibility(LinearLayout.INVISIBLE);
							}

							JSONArray arr_dataComm = obj_user.getJSONArray("dataComm");
							for (int i = 0; i < arr_dataComm.length(); i++) {
								dataComm.add(Integer.valueOf(arr_dataComm.get(i).toString()));
							}
							String allRowComm = obj_user.getString("allRowComm");
							if (!allRowComm.equals("0")) {
								tv_comments_num.setText(allRowComm);
								ll_comments.setVisibility(LinearLayout.VISIBLE);
							} else {
								ll_comments.setVisibility(LinearLayout.INVISIBLE);
							}

							JSONArray arr_dataConcer = obj_user.getJSONArray("dataConcer");
							for (int i = 0; i < arr_dataConcer.length(); i++) {
								dataConcer.add(Integer.valueOf(arr_dataConcer.get(i).toString()));
							}
							String allRowConcer = obj_user.getString("allRowConcer");
							if (!allRowConcer.equals("0")) {
								tv_focuse_num.setText(allRowConcer);
								ll_focuse.setVisibility(LinearLayout.VISIBLE);
							} else {
								ll_focuse.setVisibility(LinearLayout.INVISIBLE);
							}

							JSONArray arr_dataFabulous = obj_user.getJSONArray("dataFabulous");
							for (int i = 0; i < arr_dataFabulous.length(); i++) {
								dataFabulous.add(Integer.valueOf(arr_dataFabulous.get(i).toString()));
							}
							String allRowFabulous = obj_user.getString("allRowFabulous");
							if (!allRowFabulous.equals("0")) {
								tv_zan_num.setText(allRowFabulous);
								ll_zan.setVisibility(LinearLayout.VISIBLE);
							} else {
								ll_zan.setVisibility(LinearLayout.INVISIBLE);
							}

							JSONArray arr_dataSystem = obj_user.getJSONArray("dataSystem");
							for (int i = 0; i < arr_dataSystem.length(); i++) {
								dataSystem.add(Integer.valueOf(arr_dataSystem.get(i).toString()));
							}
							String allRowSystem = obj_user.getString("allRowSystem");
							if (!allRowSystem.equals("0")) {
								tv_system_num.setText(allRowSystem);
								ll_system.setVisibility(LinearLayout.VISIBLE);
							} else {
								ll_system.setVisibility(LinearLayout.INVISIBLE);
							}
							Log.d(TAG, "收藏: " + dataCollect);
							Log.d(TAG, "评论: " + dataComm);
							Log.d(TAG, "关注: " + dataConcer);
							Log.d(TAG, "点赞: " + dataFabulous);
							Log.d(TAG, "系统: " + dataSystem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 更新消息的已读状态
	 */
	public void updateReadState() {
		OkHttpUtils.post().url(URLTOServer.updateReadState)
				.addParams("ids", String.valueOf(arry)).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "updateReadState response: " + response);
						if (response != null) {
							try {
								JSONObject jo = new JSONObject(response);
								String state = jo.getString("state");
								if (state.equals("noLogin")) {
									reLogin_updateReadState();
								} else if (state.equals("error")) {
									Toast.makeText(MessageActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		if (isWindowLocked()){
			return;
		}Intent intent = new Intent(); // 实例化Intent
		switch (v.getId()) {
		case R.id.user_focuse:
			arry = new JSONArray();
			listAll = dataConcer;
			for (int i = 0; i < listAll.size(); i++) {
				arry.put(listAll.get(i));
			}
			if (arry.length() > 0) {
				updateReadState();
			}
			intent.setClass(MessageActivity.this, FocuseMessage.class);
			startActivity(intent);
			break;

		case R.id.user_collection:
			arry = new JSONArray();
			listAll = dataCollect;
			for (int i = 0; i < listAll.size(); i++) {
				arry.put(listAll.get(i));
			}
			if (arry.length() > 0) {
				updateReadState();
			}
			intent.setClass(MessageActivity.this, ShouMessage.class);
			startActivity(intent);
			break;
		case R.id.user_comments:
			arry = new JSONArray();
			listAll = dataComm;
			for (int i = 0; i < listAll.size(); i++) {
				arry.put(listAll.get(i));
			}
			if (arry.length() > 0) {
				updateReadState();
			}
			intent.setClass(MessageActivity.this, SundryMessage.class);
			intent.putExtra("messageType", "ping");
			startActivity(intent);
			break;
		case R.id.user_zan:
			arry = new JSONArray();
			listAll = dataFabulous;
			for (int i = 0; i < listAll.size(); i++) {
				arry.put(listAll.get(i));
			}
			if (arry.length() > 0) {
				updateReadState();
			}
			intent.setClass(MessageActivity.this, SundryMessage.class);
			intent.putExtra("messageType", "dian");
			startActivity(intent);
			break;
		case R.id.user_system:
			arry = new JSONArray();
			listAll = dataSystem;
			for (int i = 0; i < listAll.size(); i++) {
				arry.put(listAll.get(i));
			}
			if (arry.length() > 0) {
				updateReadState();
			}
			intent.setClass(MessageActivity.this, SystemMessage.class);
			startActivity(intent);
			break;
		case R.id.back:
			if("1".equals(backs)){
				Intent intents = new Intent(this, MainActivity.class);
				startActivity(intents);
				finish();
			}else{
				finish();
			}
			break;
		}
	}

	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								getNum();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected void reLogin_updateReadState() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								updateReadState();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	protected void reLogin_getYao() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						setContentView(StaticData.exceptionPage);
						click();
						mSwipeRefreshLayout.setRefreshing(false);
						lv_message.onLoadComplete();
						Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if (state.equals("success")) {
								getYao();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("1".equals(backs)){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
	public void click(){	//点击重新加载。
		RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
		loading_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NoDoubleClickListener.isFastClick()){
					initView();
					getYao();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
