/*
 * Shows a paged list of the user's works and adds the chosen ones to the album named by the
 * "albumId" intent extra. initview builds the screen, reads the saved phone and password, wires
 * pull-to-refresh and load-more, and fetches page 1 through getDataFromServer and parseData. The
 * adapter reports each selection change through ChooseIds, which enables the move button. onClick
 * turns the chosen IDs into a JSON array and sends it with moveToAlbum. On success it closes any
 * registered album screens and opens LookOneAlbumActivity. A "noLogin" reply triggers a re-login
 * that repeats the same request.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.adapter.MoveToAlbumAdapter;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChooseListener so the adapter can report selections back, and OnClickListener for the
 * move button registered in initview.
 */
public class MoveToAlbumActivity extends BaseActivity implements ChooseListener, OnClickListener {

	@Override
	protected void initVariables() {

	}

	/**
	 * Rebuilt from the values of getIdsMap on every move click.
	 */
	private ArrayList<String> Ids = new ArrayList<String>();
	/**
	 * JSON array string of the last submitted IDs, kept so reLoginMoveToAlbum can resend exactly
	 * the same list.
	 */
	private String worksId;
	/**
	 * Replaced by reference with the adapter's map in ChooseIds; its values are the work IDs to
	 * move.
	 */
	private Map<String, String> getIdsMap = new HashMap<String, String>();
	private HashMap<String, String> chooseMap = new HashMap<String, String>();

	private ImageView iv_back;
	private TextView tv_cancle;
	private TextView tv_moveinto;
	private LoadMoreListView lv_listview;

	private RefreshAndLoadMoreView mSwipeRefreshLayout;

	private String albumId;

	/**
	 * Total pages reported by the server; load-more compares currentPage against it.
	 */
	private int pageCount;

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * One-based page number sent as "page"; set back to 1 by initview and by pull-to-refresh.
	 */
	private int currentPage = 1;

	private MoveToAlbumAdapter adapter;
	/**
	 * Created lazily by initProgressDialog and reused afterwards.
	 */
	private Dialog loadbar = null;
	private MyGridView gv_gridview;

	/**
	 * Holds every loaded work; page 1 replaces it with the server's list, and later pages are
	 * appended to it.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> listAll = new ArrayList<LibraryWorkEntity2.Data.Work>();
	private ArrayList<LibraryWorkEntity2.Data.Work> listMore = new ArrayList<LibraryWorkEntity2.Data.Work>();
	private LinearLayout ll_foot;
	private TextView tv_count;
	private String password;
	private String userPhone;
	private String title;
	private static final String TAG = "MoveToAlbumActivity";
	public String sorttype;
	public String timestyle;

	@Override
	protected void initViews(Bundle savedInstanceState) {

		initview();

	}

	@Override
	protected void loadData() {

	}

	/**
	 * Also run by the retry button of the exception page, so it restores the normal layout and
	 * resets all paging and selection state before loading page 1.
	 */
	private void initview() {

		setContentView(R.layout.act_me_movetoalbum);

		currentPage = 1;

		if (listAll != null) {
			listAll.clear();
		}

		if (listMore != null) {
			listMore = null;
		}

		if (getIdsMap != null) {
			getIdsMap.clear();
		}

		if (Ids != null) {
			Ids.clear();
		}

		// The stored phone and password are only used by reLogin and reLoginMoveToAlbum.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);

		albumId = getIntent().getStringExtra("albumId");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_cancle = (TextView) findViewById(R.id.tv_cancle); // 取消
		tv_moveinto = (TextView) findViewById(R.id.tv_moveinto); // 移入相册
		tv_moveinto.setOnClickListener(this);

		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		View footView = View.inflate(MoveToAlbumActivity.this,
				R.layout.act_me_chooseworkfoot, null);
		ll_foot = (LinearLayout) footView.findViewById(R.id.ll_foot);
		// Stays hidden until a later page comes back empty, and is then used to show the total
		// count.
		ll_foot.setVisibility(View.GONE);
		tv_count = (TextView) footView.findViewById(R.id.tv_count);
		lv_listview.addFooterView(footView);

		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// After one second it resets paging and puts the move button back to its
						// grey, unclickable state, because page 1 clears getIdsMap when it is
						// parsed.
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								lv_listview.setHaveMoreData(true);
								currentPage = 1;
								ll_foot.setVisibility(View.GONE);
								tv_moveinto.setBackgroundColor(Color
										.parseColor("#999999"));
								tv_moveinto.setText("移入");
								tv_moveinto.setClickable(false);
								getDataFromServer();
							}
						}, 1000);
					}
				});
		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Loads more only when the last adapter position is visible and the bottom of the
				// last child fits inside the list's height.
				if (lv_listview.getAdapter() != null
						&& lv_listview.getAdapter().getCount() > 0) {
					if (lv_listview.getLastVisiblePosition() == (lv_listview
							.getAdapter().getCount() - 1)
							&& (lv_listview.getChildAt(lv_listview
									.getChildCount() - 1).getBottom() <= (lv_listview
									.getHeight()))) {
						// For example, with pageCount 3 and currentPage 3 no request is made;
						// load-more is turned off and both indicators stop.
						if (currentPage < pageCount) {
							mSwipeRefreshLayout.postDelayed(new Runnable() {

								@Override
								public void run() {
									currentPage = currentPage + 1;
									getDataFromServer();
								}
							}, 1000);

						} else {
							lv_listview.setHaveMoreData(false);
							mSwipeRefreshLayout.setRefreshing(false);
							lv_listview.onLoadComplete();
						}
					}
				}
			}
		});

		getDataFromServer();

	}

	private void getDataFromServer() {

		// Every request asks for 40 works with fixed sort and class filters; only "page" changes.
		OkHttpUtils
				.post()
				.url(URLTOServer.NewgetMySigatureWorks)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "40").addParams("orderByTimeType", "1")
				.addParams("sortType", "1").addParams("firstClass", "1")
				.addParams("thirdClass", "1").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						mSwipeRefreshLayout.setRefreshing(false);

						lv_listview.onLoadComplete();

						// Error paths replace the whole layout with StaticData.exceptionPage, and
						// click() must then wire that layout's retry and back views.
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(getApplicationContext(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {

						if (response != null) {
							try {
								String result = new JSONObject(response)
										.getString("state");
								if ("success".equals(result)) {
									parseData(response);
									mSwipeRefreshLayout.setRefreshing(false);
								} else if ("error".equals(result)) {
									setContentView(StaticData.exceptionPage);
									click();
									Toast.makeText(getApplicationContext(),
											serverError, Toast.LENGTH_SHORT)
											.show();
								} else if ("noLogin".equals(result)) {
									// reLogin signs in again and, on success, repeats this request
									// with the same currentPage.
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
							Toast.makeText(getApplicationContext(),
									serverError, Toast.LENGTH_SHORT).show();
						}
						// Reached after every path that does not throw, so both the refresh and
						// load-more indicators stop.
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}
				});
	}

	/**
	 * Parses the same response again with Gson; the state checks repeat those already made in
	 * onResponse.
	 */
	private void parseData(String response) {

		if (response != null) {
			Gson gson = new Gson();
			LibraryWorkEntity2 entity = gson.fromJson(response,
					LibraryWorkEntity2.class);
			if ("success".equals(entity.state)) {

				// With a count of 0 only a toast is shown, and pageCount keeps its previous value.
				if (entity.data.count > 0) {
					pageCount = entity.data.pageCount;
					// A page past pageCount shows "all loaded" and leaves the list untouched.
					if (currentPage <= pageCount) {
						/** 第一次刷新 **/
						if (currentPage == 1) {
							if (listAll != null) {
								listAll.clear();
							}

							if (listMore != null) {
								listMore = null;
							}

							if (getIdsMap != null) {
								getIdsMap.clear();
							}

							if (Ids != null) {
								Ids.clear();
							}
							// With a single page, load-more is switched off immediately.
							if (pageCount == 1) {
								lv_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
							// listAll becomes the server's list object, and the adapter wraps that
							// same object, so a later addAll followed by notifyDataSetChanged
							// shows the appended rows.
							listAll = entity.data.works;

							if (listAll != null) {
								adapter = new MoveToAlbumAdapter(
										MoveToAlbumActivity.this, listAll);
								lv_listview.setAdapter(adapter);
								adapter.setOnClickListener(MoveToAlbumActivity.this);
							} else {
								Toast.makeText(MoveToAlbumActivity.this,
										serverOver, Toast.LENGTH_SHORT).show();
							}
						} else if (currentPage > 1) {
							/* 加载更多 */
							if (listMore != null) {
								listMore.clear();
							}

							listMore = entity.data.works;
							if (listMore != null) {
								// An empty later page shows the footer with the running total, for
								// example 80 loaded works gives "共80张签章作品".
								if (listMore.size() <= 0) {
									ll_foot.setVisibility(View.VISIBLE);
									tv_count.setText("共"
											+ String.valueOf(listAll.size())
											+ "张签章作品");
								} else {
									listAll.addAll(listMore);
									adapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						Toast.makeText(MoveToAlbumActivity.this, "数据已全部加载",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MoveToAlbumActivity.this, "暂无签章作品",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("error".equals(entity.state)) {

				Toast.makeText(MoveToAlbumActivity.this, serverError,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), serverError,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Errors are ignored here; only a "success" state retries getDataFromServer.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {

						if (response != null) {
							try {
								String state = new JSONObject(response)
										.getString("state");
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

	@Override
	public void ChooseIds(Map<String, String> map) {
		getIdsMap = map;

		Log.d(TAG, "map.size: " + map.size());

		if (map.size() > 0) {
			tv_moveinto.setBackgroundColor(Color.parseColor("#e60000"));
			tv_moveinto.setText("移入(" + String.valueOf(map.size()) + ")");
			tv_moveinto.setClickable(true);
		} else if (map.size() <= 0) {
			tv_moveinto.setBackgroundColor(Color.parseColor("#999999"));
			tv_moveinto.setText("移入");
			tv_moveinto.setClickable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_moveinto:
			// Cleared first so that repeated clicks do not pile up IDs from earlier attempts.
			Ids.clear();
			Log.d(TAG, "getIdsMap: " + getIdsMap.size());

			if (getIdsMap != null && !"".equals(getIdsMap)) {
				if (getIdsMap.size() == 0) {
					Toast.makeText(getApplicationContext(), "请选择要移入的作品",
							Toast.LENGTH_SHORT).show();
					return;
				}

				/* 将ID添加到ArrayList中 */
				for (Object key : getIdsMap.keySet()) {// 获取所选作品的ID
					Ids.add(getIdsMap.get(key));
				}

				JSONArray worksIds = new JSONArray();
				for (int i = 0; i < Ids.size(); i++) {
					worksIds.put(Ids.get(i));
				}

				// Kept in a field so reLoginMoveToAlbum can resend the same list, e.g. IDs "a1" and "b2"
				// become ["a1","b2"].
				worksId = String.valueOf(worksIds);
				// The non-cancelable dialog stays up until moveToAlbum resolves; on "noLogin" it
				// keeps showing while reLoginMoveToAlbum retries.
				initProgressDialog();// 显示进度条
				moveToAlbum(worksId);

			} else {
				Toast.makeText(getApplicationContext(), "请选择要移入的作品",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	//移入相册
	private void moveToAlbum(String worksIds) {
		// Sends the album ID with the IDs as a single JSON-array string in "worksIds".
		OkHttpUtils
				.post()
				.url(URLTOServer.AddWorksToMyAlbums)
				.addParams("albumId", albumId)
				.addParams("worksIds", worksIds)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (loadbar != null) {
							loadbar.dismiss();
						}
						Toast.makeText(MoveToAlbumActivity.this, serverOver,
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								String state = new JSONObject(response)
										.getString("state");
								if ("success".equals(state)) {

									loadbar.dismiss();// 关闭进度条
                                    //结束上个页面
									if (TyjActivityManager.activitys.containsKey("LookOneAlbumActivity"))
									{
										TyjActivityManager.getActivity("LookOneAlbumActivity").finish();
									}
									if (TyjActivityManager.activitys.containsKey("LookOneAlbumEmptyActivity"))
									{
										TyjActivityManager.getActivity("LookOneAlbumEmptyActivity").finish();
									}

									Toast.makeText(MoveToAlbumActivity.this,
											"添加成功", Toast.LENGTH_SHORT).show();
									// After any registered LookOneAlbumActivity or
									// LookOneAlbumEmptyActivity has been finished, a fresh
									// LookOneAlbumActivity for the same album takes their place
									// and this screen closes.
									Intent intent =new Intent(getApplicationContext(),LookOneAlbumActivity.class);
									intent.putExtra("albumId", albumId);
									startActivity(intent);
									finish();
								} else if ("error".equals(state)) {
									if (loadbar != null) {
										loadbar.dismiss();
									}
									Toast.makeText(MoveToAlbumActivity.this,
											"服务器异常，添加失败", Toast.LENGTH_SHORT)
											.show();
								} else if ("noLogin".equals(state)) {
									// The progress dialog is left open here; reLoginMoveToAlbum
									// resends the stored worksId after signing in again.
									reLoginMoveToAlbum();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (loadbar != null) {
									loadbar.dismiss();
								}
								Toast.makeText(MoveToAlbumActivity.this,
										serverError, Toast.LENGTH_SHORT).show();
							}
						} else {
							if (loadbar != null) {
								loadbar.dismiss();
							}
							Toast.makeText(MoveToAlbumActivity.this,
									serverError, Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Builds the dialog once from bar_load_wait, with back-press dismissal disabled; later calls
	 * only show it again.
	 */
	public void initProgressDialog() {

		if (loadbar == null) {
			loadbar = new Dialog(this, R.style.load_dialog);
			View v = getLayoutInflater().inflate(R.layout.bar_load_wait, null);// 引入布局
			loadbar.setContentView(v);
			loadbar.setCancelable(false);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}
	
	/**
	 * A network error dismisses the progress dialog and shows a toast. A "success" state calls
	 * moveToAlbum again with the field worksId.
	 */
	protected void reLoginMoveToAlbum() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone).addParams("password", password)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (loadbar != null) {
							loadbar.dismiss();
						}
						Toast.makeText(MoveToAlbumActivity.this, serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {

						if (response != null) {
							try {
								String state = new JSONObject(response)
										.getString("state");
								if (state.equals("success")) {
									moveToAlbum(worksId);
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	
	
	
	/**
	 * Back finishes the activity and returns false. All other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;

	}

	
	/**
	 * Looks up loading_again and back, so it only works after StaticData.exceptionPage has been
	 * set as the content view. Retry is debounced by NoDoubleClickListener.isFastClick before it
	 * reruns initview.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) this
				.findViewById(R.id.loading_again);

		exceptionPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()) {
					initview();

				}
			}
		});

		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
