/*
 * Lists an album's pictures page by page, grouped under time labels, and posts the pictures the
 * user selects for removal from that album. initview reads the album id and saved credentials,
 * getDataFromServer fetches a page of 20, and parseData groups the pictures loaded so far into
 * finalMap, which feeds RemoveWorkAdapter. Scrolling to the last row requests the next page and
 * pull-to-refresh restarts from page 1; both go through currentPage. The adapter reports
 * selections through ChooseIds, and tapping tv_moveinto sends them to moveOutAlbum, which on
 * success finishes the album screens registered in TyjActivityManager and opens a new one. A
 * "noLogin" state triggers a re-login with the stored phone and password, then repeats the failed
 * request.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.adapter.RemoveWorkAdapter;
import com.evterel.fragment.me.myalbums.entity.OneAlbumDetailEntity;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveWorksActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, ChooseListener, OnClickListener {

	private static final String TAG = "ControlLibraryWorks";
	private ListView lv_listview;
	private ImageView iv_back;
	private TextView tv_moveinto;
	/**
	 * Latest selection map passed in by the adapter through ChooseIds; its values are the ids sent
	 * for removal, looked up by the keys of adapter.choosemap.
	 */
	private Map<String, String> getIdsMap;
	private String albumId;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	private int currentPage=1;
	/**
	 * Pictures from the most recent page after the first. It is null until such a page arrives or
	 * after a refresh, and empty once a page came back with none, which stops scroll paging.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> newpicturelist;
	/**
	 * Group being built while walking listAll; its items share the label held in timeone.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> dateList=new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
	/**
	 * Every picture loaded so far across pages, in server order; after each later page it is
	 * regrouped from the start.
	 */
	private ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo> listAll=new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
	public RemoveWorkAdapter adapter;
	/**
	 * Ordered map from time label to its pictures, handed to RemoveWorkAdapter; insertion order is
	 * the order of the groups.
	 */
	public LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>> finalMap=new LinkedHashMap<String, ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>>();
	private String timeone="";
	/**
	 * Taken from the album info in each successful response and compared with the loaded count in
	 * allWorksLoaded.
	 */
	private String picturePages;
	private String title;
	private String albumTitle;
	private Dialog loadbar = null;
	/**
	 * JSON array text of the last removal request, kept so reLoginMoveOutAlbum can resend it.
	 */
	private String pictureId;
	private SharedPreferences sharedata;
	private ArrayList<String> Ids=new ArrayList<String>();
	/**
	 * Read from the "data" preferences in initview and posted again by both re-login calls.
	 */
	private String userPhone;
	private String password;
	public String sorttype;
	public String timestyle;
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
	 * Resets paging and grouping state before loading, because click() calls this again as the
	 * retry action after the exception page has replaced the layout; the reset makes a retry start
	 * from page 1 with empty groups.
	 */
	private void initview() {
		setContentView(R.layout.act_me_removeworks);
		// Registers this screen by name in TyjActivityManager, the same registry moveOutAlbum uses
		// to finish album screens.
		TyjActivityManager.addActivity(this, "RemoveWorksActivity");
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		if (listAll != null) {
			listAll.clear();
		}
		if (finalMap != null) {
			finalMap.clear();
		}
		if (dateList != null) {
			dateList.clear();
		}
		if (currentPage != 1) {
			currentPage = 1;
		}
		Intent intent = getIntent();
		albumId = intent.getStringExtra("albumId");
		albumTitle = intent.getStringExtra("title");

		lv_listview = (ListView)findViewById(R.id.lv_listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_moveinto = (TextView) findViewById(R.id.tv_moveinto);
		tv_moveinto.setOnClickListener(this);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The scroll listener is attached before the first fetch; the fetch is asynchronous, and
		// its results arrive later in the callback.
		initRefresh();
		getDataFromServer();
	}

	/**
	 * Posts albumId and currentPage with a page size of 20. A "success" state hands the whole text
	 * to parseData and stops the spinner. "error", a null body, unparsable JSON or a network
	 * failure swap in the exception page and wire its buttons through click(). "noLogin" goes to
	 * reLogin, which calls this again with the same page, and any other state is ignored.
	 */
	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.lookForAlbumPictures)
				.addParams("albumId", albumId)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "20").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {

							try {
								JSONObject jsonstate = new JSONObject(response);
								String result = jsonstate.getString("state");
								if ("success".equals(result)) {
									parseData(response);
									mSwipeRefreshLayout.setRefreshing(false);
								} else if ("error".equals(result)) {

									setContentView(StaticData.exceptionPage);
									click();
									Toast.makeText(getApplicationContext(),
											serverError, Toast.LENGTH_SHORT).show();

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
							Toast.makeText(getApplicationContext(), serverError,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Parses the response with Gson and rebuilds finalMap. Grouping walks listAll in order and
	 * starts a new group whenever MyWorkTimeUtils.GetTime gives a different label, so only
	 * consecutive pictures share a group. For labels A, A, B: items 0 and 1 go into dateList, item
	 * 2 puts A→[0,1] and starts [2], and the final put adds B→[2].
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			OneAlbumDetailEntity oneAlbumDetailEntity = gson.fromJson(response,OneAlbumDetailEntity.class);
			if ("success".equals(oneAlbumDetailEntity.state)) {
				picturePages = oneAlbumDetailEntity.data.ArtPictureAlbum.picturePages;
				if (currentPage==1) {
					if (finalMap!=null) {
						finalMap.clear();
					}
					if (listAll!=null) {
						listAll.clear();
					}
					// Page 1 replaces listAll with the response list instead of appending to it.
					listAll = oneAlbumDetailEntity.data.ArtPictureInfos;
					if (listAll != null) {
						// 按时间顺序将数据封装在Map里面
						if (!listAll.isEmpty()) {
							timeone = MyWorkTimeUtils.GetTime(Long
									.parseLong(listAll.get(0).createTime.time));
						}
						for (int x = 0; x < listAll.size(); x++) {
							if (timeone.equals(MyWorkTimeUtils.GetTime(Long
									.parseLong(listAll.get(x).createTime.time)))) {
								dateList.add(listAll.get(x));
							} else {
								finalMap.put(timeone, dateList);
								timeone = MyWorkTimeUtils.GetTime(Long
										.parseLong(listAll.get(x).createTime.time));
								dateList = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
								dateList.add(listAll.get(x));
							}
						}
						// Skips the final put when nothing was grouped, so an empty page 1 leaves
						// finalMap empty but still installs a new adapter.
						if (!dateList.isEmpty()) {
							finalMap.put(timeone, dateList);
						}
						// A new adapter is built only for page 1; later pages reuse it and only
						// notify it.
						adapter = new RemoveWorkAdapter(RemoveWorksActivity.this,finalMap);
						lv_listview.setAdapter(adapter);
						adapter.setOnClickListener(RemoveWorksActivity.this);
					} else {
						Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
					}
				}
				// Later pages append to listAll and regroup all of it. A put on an existing label
				// replaces its list, while LinkedHashMap keeps that label in its original
				// position.
				if (currentPage>1) {
					if (newpicturelist!=null) {
						newpicturelist.clear();
					}
					newpicturelist = oneAlbumDetailEntity.data.ArtPictureInfos;
					if (listAll != null) {
						if (newpicturelist != null) {
							listAll.addAll(newpicturelist);
							Log.d(TAG, ("listAll.size(): " + listAll.size()));
							if (newpicturelist.size() == 0) {
								Toast.makeText(RemoveWorksActivity.this, "数据已全部加载",
										Toast.LENGTH_SHORT).show();
							} else {
								if (dateList!=null) {
									dateList.clear();
								}
								// The loop restarts from listAll.get(0), so every label is
								// recomputed over all loaded pages, not only the new one.
								timeone = MyWorkTimeUtils.GetTime(Long
										.parseLong(listAll.get(0).createTime.time));
								for (int x = 0; x < listAll.size(); x++) {
									if (timeone.equals(MyWorkTimeUtils.GetTime(Long
											.parseLong(listAll.get(x).createTime.time)))) {
										dateList.add(listAll.get(x));
									} else {
										Log.d(TAG,("parseData:dateList.size() "+ dateList.size()));
										finalMap.put(timeone, dateList);
										timeone = MyWorkTimeUtils.GetTime(Long
												.parseLong(listAll.get(x).createTime.time));
										dateList = new ArrayList<OneAlbumDetailEntity.Data.ArtPictureInfo>();
										dateList.add(listAll.get(x));
									}
								}
								finalMap.put(timeone, dateList);
								// The adapter created for page 1 received finalMap, so only a
								// change notification is sent here.
								adapter.notifyDataSetChanged();
								Log.d(TAG, "最终的数量和页数: " + finalMap+ "----------"+ String.valueOf(currentPage));
							}
						} else {
							Toast.makeText(RemoveWorksActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
					}

				}

			} else if ("error".equals(oneAlbumDetailEntity.state)) {
				Toast.makeText(this,serverError,Toast.LENGTH_SHORT).show();

			}
		}
	}
	/**
	 * Posts the stored phone and password. Only a "success" state repeats getDataFromServer;
	 * failures leave the screen as it is.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone",userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonstate  = new JSONObject(response);
								String state = jsonstate.getString("state");
								if (state.equals("success")) {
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
	 * Same re-login request as reLogin, but on success it resends the removal with the stored
	 * pictureId, and a network failure shows a toast.
	 */
	protected void reLoginMoveOutAlbum() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone",userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(RemoveWorksActivity.this,
								serverOver, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonstate  = new JSONObject(response);
								String state = jsonstate.getString("state");
									if (state.equals("success")) {
									moveOutAlbum(pictureId);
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
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_moveinto:
			// Ids is cleared first, so a repeated tap does not resend ids from an earlier
			// selection.
			Ids.clear();
			
			// Until the adapter's first ChooseIds callback, getIdsMap stays null and a tap only
			// shows the choose-works toast.
			if (getIdsMap==null||"".equals(getIdsMap)) {
				Toast.makeText(getApplicationContext(), "请选择要移出的作品", Toast.LENGTH_SHORT).show();
			} else {
				if (getIdsMap.size()!=0) {
					 // Walks the keys of the adapter's choosemap and maps each one through
					 // getIdsMap to the id that is sent.
					 Iterator<String> Keys = adapter.choosemap.keySet().iterator();
					 while (Keys.hasNext()) {
						 String key = Keys.next();
						String ids = getIdsMap.get(key);
						Ids.add(ids);
					}
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < Ids.size(); i++) {
						jsonArray.put(Ids.get(i));
					}
					// For ids 12 and 15 this gives the text ["12","15"], sent as the pictureIds
					// parameter and kept for a retry.
					pictureId = String.valueOf(jsonArray);
					// The dialog is shown before the request and dismissed in every outcome that
					// moveOutAlbum handles.
					initProgressDialog();
					moveOutAlbum(pictureId);
				}
			}
			break;
		default:
			break;
		}
	}

	// 回调函数
	@Override
	public void ChooseIds(Map<String, String> map) {
		// 将得到的参数赋值
		getIdsMap = map;
		// An empty map greys out and disables the button, so removal can be sent only while
		// something is selected.
		if (map.size() > 0) {
			// 改变删除按钮的颜色和可以否点击
			tv_moveinto.setBackgroundColor(Color.parseColor("#e60000"));
			tv_moveinto.setClickable(true);
		} else {
			// 改变删除按钮的颜色和可以否点击
			tv_moveinto.setBackgroundColor(Color.parseColor("#999999"));
			tv_moveinto.setClickable(false);
		}

	}

	// 从选中的专辑中移出作品
	private void moveOutAlbum(final String pictureIds) {
		// Posts albumId and the JSON id list. On "success" it finishes the album screens
		// registered under the two names, opens a new album view and closes itself. "error" and
		// "noPrivilege" only show a toast, and "noLogin" logs in again and retries.
		OkHttpUtils.post().url(URLTOServer.DeleteAlbumWorks)
				.addParams("albumId", albumId)
				.addParams("pictureIds", pictureIds).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (loadbar != null) {
							loadbar.dismiss();
						}
						Toast.makeText(RemoveWorksActivity.this,
								serverOver, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonstate = new JSONObject(response);
								String result = jsonstate.getString("state");
								loadbar.dismiss();
								if ("success".equals(result)) {
									
									if (TyjActivityManager.activitys.containsKey("LookOneAlbumActivity")) {
										TyjActivityManager.getActivity("LookOneAlbumActivity").finish();
									}
									if (TyjActivityManager.activitys.containsKey("LookOneAlbumEmptyActivity")) {
										TyjActivityManager.getActivity("LookOneAlbumEmptyActivity").finish();
									}
									   // listAll still holds the pictures loaded before removal
									   // and is not updated here; when it is empty, the regular
									   // album view opens.
									   if (listAll.size()<=0){
											Toast.makeText(RemoveWorksActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(RemoveWorksActivity.this,LookOneAlbumActivity.class);
											intent.putExtra("albumId",albumId);
											startActivity(intent);
											RemoveWorksActivity.this.finish();
											} else{
												// listAll holds only the pages loaded so far. When
												// every page has been loaded and the selection count
												// equals that count, the empty-album view is
												// opened with the album title.
												if (listAll.size()==getIdsMap.size() && allWorksLoaded()) {
													Toast.makeText(RemoveWorksActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(RemoveWorksActivity.this,LookOneAlbumEmptyActivity.class);
													intent.putExtra("albumId",albumId);
													intent.putExtra("title", albumTitle);
													startActivity(intent);
													RemoveWorksActivity.this.finish();
												}else{
													Toast.makeText(RemoveWorksActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(RemoveWorksActivity.this,LookOneAlbumActivity.class);
													intent.putExtra("albumId",albumId);
													startActivity(intent);
													RemoveWorksActivity.this.finish();
												}
											}
								} else if ("error".equals(result)) {
									Toast.makeText(
											RemoveWorksActivity.this,
											"服务器异常，添加失败", Toast.LENGTH_SHORT).show();

								} else if ("noLogin".equals(result)) {
									// After a successful re-login, reLoginMoveOutAlbum repeats the removal
									// with the stored pictureId.
									reLoginMoveOutAlbum();
								}else if("noPrivilege".equals(result)){
									Toast.makeText(
											RemoveWorksActivity.this,
											"您的权限不足", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (loadbar != null) {
									loadbar.dismiss();
								}
								Toast.makeText(RemoveWorksActivity.this,
										serverError, Toast.LENGTH_SHORT).show();
							}
						} else {
							if (loadbar != null) {
								loadbar.dismiss();
							}
							Toast.makeText(RemoveWorksActivity.this,
									serverError, Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Compares the loaded count with picturePages as strings: 37 loaded with picturePages "37"
	 * gives true, while a null picturePages gives false.
	 */
	private boolean allWorksLoaded() {
		return String.valueOf(listAll.size()).equals(picturePages);
	}

	/**
	 * Creates the non-cancelable dialog on first use and reuses it afterwards, so every removal
	 * shows the same instance.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			//加载自定义圆形进度条布局
			View v = this.getLayoutInflater()
					.inflate(R.layout.bar_load_wait, null);
			
			loadbar.setContentView(v);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and reports the key as not consumed; other keys go to the
		// superclass.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {

			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	private void initRefresh() {
			lv_listview.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						// Paging fires only when scrolling stops with the last row visible; the
						// request is posted 500 ms after the spinner starts.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// A null newpicturelist means no later page has been loaded yet, so
							// paging continues. An empty one means the last request returned
							// nothing.
							if (newpicturelist!=null) {
								if (newpicturelist.size()==0) {
									mSwipeRefreshLayout.setRefreshing(false);
								} else {
									mSwipeRefreshLayout.setRefreshing(true);
									mSwipeRefreshLayout.postDelayed(new Runnable() {
										public void run() {
											// currentPage advances only when the delayed task
											// runs, so the page sent is one past the last one
											// requested.
											currentPage = currentPage + 1 ;
											getDataFromServer();
										}
									}, 500);
								}
							} else {
								mSwipeRefreshLayout.setRefreshing(true);
								mSwipeRefreshLayout.postDelayed(new Runnable() {
									public void run() {
										currentPage = currentPage + 1 ;
										getDataFromServer();
									}
								}, 500);
							}

						}
						break;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// After a 1000 ms delay, resets newpicturelist to null so a past end-of-data no longer
		// blocks scroll paging, clears dateList so grouping for page 1 starts empty, and fetches
		// page 1 again.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			public void run() {
				if (newpicturelist!=null) {
					newpicturelist = null;
				}
				if (dateList!=null) {
					dateList.clear();
				}
				currentPage=1;
				getDataFromServer();
			}
		}, 1000);
	}

	/* 重新加载界面 */
	public void click() {
		// Wires the retry and back buttons of the exception layout; it runs only after
		// setContentView(StaticData.exceptionPage), which supplies these views.
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry rebuilds the whole screen through initview and is skipped when
				// NoDoubleClickListener.isFastClick() returns true.
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
				}
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RemoveWorksActivity.this.finish();
			}
		});
	}
}
