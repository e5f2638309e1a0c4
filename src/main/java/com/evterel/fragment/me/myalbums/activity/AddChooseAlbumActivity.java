/*
 * Lets the user pick one of their albums to receive the works whose ids arrive in the launching
 * intent. initview reads the stored login data and intent extras, wires the views and fetches page
 * 1. parseData fills albumlist; scrolling to the bottom loads later pages of 18, and
 * pull-to-refresh starts again from page 1. Tapping an album shows a blocking dialog and posts
 * that album's id with worksIds. A noLogin reply re-logs in with the stored phone and password and
 * repeats the failed request; other failures switch to the shared exception page, whose reload
 * button reruns initview.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.activity.MyArtAlbum;
import com.evterel.fragment.me.myalbums.adapter.AddChooseAlbumAdapter;
import com.evterel.fragment.me.myalbums.entity.OneAlbumEntity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择专辑
 * 
 */
public class AddChooseAlbumActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Read from the "data" preferences in initview and sent only by the two re-login methods.
	 */
	private String password;
	private String userPhone;
	private SharedPreferences sharedata;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView lv_listview;

	private ImageView iv_back;
	
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * Set on each album tap so that reLoginSendWorkIds can retry with the same album after a
	 * re-login.
	 */
	private String sendalbumId;
	private TextView tv_creat;
	public String timestyle;
	public String sorttype;
	/**
	 * Page sent to the server. Page 1 replaces the list, and any higher page is appended to it.
	 */
	private int currentPage =1;
	private String worksIds;
	/**
	 * Created lazily by initProgressDialog and reused afterwards; the send paths dismiss it when a
	 * request ends.
	 */
	private Dialog loadbar = null;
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
	 * Holds the most recent page after the first. Null means no later page has loaded since the
	 * last reset, and an empty list means the server returned nothing more. initRefresh reads it
	 * to decide whether to fetch again.
	 */
	private ArrayList< com.evterel.fragment.me.myalbums.entity.OneAlbumEntity.Data> newalbumlist;
	private ArrayList<com.evterel.fragment.me.myalbums.entity.OneAlbumEntity.Data> albumlist = new ArrayList<com.evterel.fragment.me.myalbums.entity.OneAlbumEntity.Data>();
	private AddChooseAlbumAdapter adapter;
	private static final String TAG = "AddChooseAlbumActivity";
	private void initview() {
		setContentView(R.layout.act_add_choose_album);
		TyjActivityManager.addActivity(this, "AddChooseAlbumActivity");
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
				
		// initview also runs again from the exception page's reload button, so the paging state is
		// reset here before page 1 is fetched.
		if (newalbumlist!=null) {
			newalbumlist = null;
		}
		if (albumlist!=null) {
			albumlist.clear();
		}
		if (currentPage !=1){
			currentPage = 1;
		}
		
		Intent intent = getIntent();
		timestyle = intent.getStringExtra("timestyle");
		sorttype = intent.getStringExtra("sorttype");
		worksIds = intent.getStringExtra("worksIds");
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		tv_creat = (TextView)findViewById(R.id.tv_creat);
		tv_creat.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ChooseCreatAlbum.class);
				// String.valueOf turns a missing worksIds extra into the text "null" rather than
				// null.
				intent.putExtra("worksIds", String.valueOf(worksIds));
				intent.putExtra("timestyle", timestyle);
				intent.putExtra("sorttype", sorttype);
				startActivity(intent);
			}
		});
		
		lv_listview = (ListView)findViewById(R.id.lv_listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddChooseAlbumActivity.this.finish();
			}
		});
		
		initRefresh();
		getDataFromServer();
	}

	
	/**
	 * Posts the current page with a page size of 18. On success the raw reply goes to parseData
	 * and the spinner stops. An error state, a null reply or unparsable JSON replaces the screen
	 * with the exception page. noLogin re-logs in and then calls this method again for the same
	 * page, and any other state leaves the screen unchanged.
	 */
	private void getDataFromServer() {
		OkHttpUtils
		.post()
		.url(URLTOServer.getMyAlbums)
		.addParams("page", String.valueOf(currentPage))
		.addParams("pageSize","18")
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				setContentView(StaticData.exceptionPage);
				// click must follow setContentView, because it looks up the reload and back views
				// inside the exception layout.
				click();
				Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							parseData(response);
							mSwipeRefreshLayout.setRefreshing(false);
						}else if ("error".equals(result)) {
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(AddChooseAlbumActivity.this, serverError,
									Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							reLogin();
						}
					} catch (JSONException e) {
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				} else {
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(AddChooseAlbumActivity.this, serverError, Toast.LENGTH_SHORT)
					.show();
				}
			}
		});

	
	}
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			OneAlbumEntity fromJson = gson.fromJson(response, OneAlbumEntity.class);
			if ("success".equals(fromJson.state)) {
				// Example: page 1 with 18 albums becomes albumlist and gets a new adapter. Page 2
				// with 5 albums is appended to that same albumlist, giving 23 rows. A later empty
				// page only shows the all-loaded toast and leaves newalbumlist empty, which stops
				// further scroll fetches.
				if (currentPage ==1) {
					albumlist = fromJson.data;
					if (albumlist !=null) {
						adapter = new AddChooseAlbumAdapter(this, albumlist);
							lv_listview.setAdapter(adapter);
					}else {
						Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
					}
				}

				if (currentPage >1) {
					if (newalbumlist !=null) {
						// Clearing the previous page leaves albumlist intact, because addAll
						// already copied its element references into albumlist.
						newalbumlist.clear();
					}
					newalbumlist = fromJson.data;
					if (albumlist !=null) {
						if (newalbumlist != null) {
							if (newalbumlist.size() == 0) {
								Toast.makeText(AddChooseAlbumActivity.this, "数据已全部加载",
										Toast.LENGTH_SHORT).show();
							}else {
								albumlist.addAll(newalbumlist);
								adapter.notifyDataSetChanged();
								Log.d(TAG, "最终的数量和页数: " + String.valueOf(albumlist.size())+"----------"+String.valueOf(currentPage));
							}
						}
						
					}else {
						Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
					}
				}
				// Registered again after every successful page; position is used directly as an
				// index into albumlist.
				lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						initProgressDialog();
						sendalbumId = albumlist.get(position).albumId;
						sendWorkIds(sendalbumId);
					}
				});
				
			} else if ("error".equals(fromJson.state)) {
				Toast.makeText(AddChooseAlbumActivity.this, serverError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	/**
	 * Posts albumId together with the worksIds from the intent. An error state, a null reply or
	 * unparsable JSON dismisses the dialog and stays on this screen. A noLogin reply keeps the
	 * dialog up while reLoginSendWorkIds retries.
	 */
	private void sendWorkIds(String albumId) {
		OkHttpUtils
		.post()
		.url(URLTOServer.AddWorksToMyAlbums)
		.addParams("albumId", albumId)
		.addParams("worksIds", worksIds)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if ("success".equals(result)) {
							loadbar.dismiss();
							Toast.makeText(AddChooseAlbumActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							//添加到专辑之后要去销毁ControlLibraryWorksActivity
							//并且要销毁MyArtAlbum去重新获取专辑
							TyjActivityManager.getActivity("ControlLibraryWorksActivity").finish();
							// Unlike the works screen above, MyArtAlbum is finished only when
							// TyjActivityManager has it registered under that key. A new
							// MyArtAlbum is then started in its place.
							if (TyjActivityManager.activitys.containsKey("MyArtAlbum")) {
								TyjActivityManager.getActivity("MyArtAlbum").finish();
							}
							Intent intent = new Intent(AddChooseAlbumActivity.this,MyArtAlbum.class);
							startActivity(intent);
							AddChooseAlbumActivity.this.finish();
						}else if ("error".equals(result)) {
							loadbar.dismiss();
							Toast.makeText(AddChooseAlbumActivity.this, "服务器异常，添加失败", Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							reLoginSendWorkIds();
						}
					} catch (JSONException e) {
						loadbar.dismiss();
						e.printStackTrace();
					}
				} else {
					loadbar.dismiss();
					Toast.makeText(AddChooseAlbumActivity.this, serverError, Toast.LENGTH_SHORT).show();
				}
				}
		});
	}
	/**
	 * Re-logs in with the stored phone and password. Only a success reply refetches, and
	 * currentPage is left as is, so the same page is requested again. A network failure just stops
	 * the spinner and shows the network toast.
	 */
	protected void reLogin() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// 拿到结果
						String result = jsonObject.getString("state");
						if (result.equals("success")) {
							//再次请求数据
							getDataFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}
	/**
	 * Uses the same re-login as reLogin, but on success it repeats sendWorkIds with the album held
	 * in sendalbumId. A network error dismisses the progress dialog.
	 */
	protected void reLoginSendWorkIds() {
		OkHttpUtils
		.post()
		.url(URLTOServer.reLoginUrl)
		.addParams("phone", userPhone)
		.addParams("password", password)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(AddChooseAlbumActivity.this, serverOver, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// 拿到结果
						String result = jsonObject.getString("state");
						if (result.equals("success")) {
							//再次请求数据
							sendWorkIds(sendalbumId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Builds the wait dialog once from the bar_load_wait layout and shows the same instance on
	 * later calls. Because it is not cancelable, it stays until a request path dismisses it.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.bar_load_wait, null);
			loadbar.setContentView(v);
			loadbar.setCancelable(false);// 不能手动取消加载
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
	/**
	 * Back finishes the screen with no exit animation and returns false. All other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AddChooseAlbumActivity.this.finish();
			overridePendingTransition(0, 0);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * When scrolling stops with the last row visible, the spinner shows and the next page is
	 * fetched after 1000 ms. Example: with 18 rows loaded, the last visible position 17 equals the
	 * count 18 minus 1, so currentPage becomes 2. Only an empty newalbumlist skips the fetch.
	 */
	private void initRefresh(){
		lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() ==view.getCount()-1) {
						if (newalbumlist !=null) {
							if (newalbumlist.size() == 0) {
								mSwipeRefreshLayout.setRefreshing(false);
							}else {
								mSwipeRefreshLayout.setRefreshing(true);
								mSwipeRefreshLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										currentPage++;
										getDataFromServer();
									}
								}, 1000);
							}
						}else {
							mSwipeRefreshLayout.setRefreshing(true);
							mSwipeRefreshLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									currentPage++;
									getDataFromServer();
								}
							}, 1000);
						}
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * After a 1000 ms delay, drops the last later page, empties albumlist and notifies the adapter
	 * so the rows disappear at once. It then refetches from page 1, where parseData builds a new
	 * adapter.
	 */
	@Override
	public void onRefresh() {
		mSwipeRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (newalbumlist!=null) {
					newalbumlist = null;
				}
				if (albumlist!=null) {
					albumlist.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				currentPage =1;
				getDataFromServer();
			}
		}, 1000);	
	}
	
	/**
	 * Wires the exception page's reload and back views, so it works only after that layout is set.
	 * Reload reruns initview only when NoDoubleClickListener.isFastClick returns false.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
				}
			}
		});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddChooseAlbumActivity.this.finish();
			}
		});

	}
}
