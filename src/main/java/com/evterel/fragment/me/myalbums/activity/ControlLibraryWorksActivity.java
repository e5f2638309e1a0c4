/*
 * Shows the user's signature works from the server in pages of 40, grouped into sections by
 * creation date (timestyle "1") or by work year (timestyle "2"), and lets the user pick works to
 * move into an album. initview resets all list state, reads the stored phone and password and the
 * sort options from the Intent, wires pull-to-refresh and load-more, and starts the first request.
 * getDataFromServer posts the current page; parseData then rebuilds the grouped data in totalMap
 * and checkmap, which the adapter is given, from listAll, the list of every work loaded so far.
 * ChooseIds, the ChooseListener callback, stores the selection and enables the move button;
 * onClick turns the selection into work ids and opens AddChooseAlbumActivity. A "noLogin" reply
 * runs reLogin, which repeats the fetch after a successful login; failures swap in an exception
 * page whose retry runs initview again.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.adapter.ControlLibraryAdapter;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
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
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlLibraryWorksActivity extends BaseActivity implements ChooseListener,
		View.OnClickListener {
	/**
	 * Toast text for a server-side failure: an "error" state or a null response. serverOver is
	 * used for network failures and for a success reply with no works list.
	 */
	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	// 当前页
	private int currentPage = 1;
	// 总页数
	private int pageCount;
	private LoadMoreListView lv_listview;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;
	private ImageView iv_back;
	private String password;
	private String userPhone;
	private SharedPreferences sharedata;
	private static final String TAG = "ControlLibraryWorks";
	/**
	 * Works from the latest page after the first; they are appended to listAll.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> newworklist;

	/**
	 * The section being filled while grouping. Each time the key changes, a new list is started,
	 * so the finished sections in totalMap do not share it.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
	/**
	 * Every work loaded so far, in server order. Grouping is always redone from its first element.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> listAll = new ArrayList<LibraryWorkEntity2.Data.Work>();
	/**
	 * Maps a section key (a formatted date or a year) to its works, in the order the keys first
	 * appear; the adapter gets this same map object.
	 */
	public LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> totalMap = new LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>>();
	/**
	 * Work ids for the move request; cleared on each tap of the move button.
	 */
	private ArrayList<String> Ids = new ArrayList<String>();
	private TextView tv_moveinto;
	/**
	 * Last selection passed to ChooseIds. It is set to null whenever the list is rebuilt, so a
	 * selection from before a reload is not sent.
	 */
	private Map<String, String> getIdsMap;
	private HashMap<String, String> chooseMap = new HashMap<String, String>();
	/**
	 * Key of the section currently being filled during grouping.
	 */
	private String timeone = "";
	/**
	 * One false flag per section key, the same keys as totalMap; the adapter gets this same map.
	 */
	public Map<String, Boolean> checkmap = new LinkedHashMap<String, Boolean>();
	public ControlLibraryAdapter adapter;
	public String timestyle;// 1代表按创建时间排序，2代表按年份排序
	/**
	 * Sent as sortType; defaults to "1" when the Intent lacks it.
	 */
	public String sorttype;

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
	 * Called both at creation and from the exception page's retry, so it reinflates the layout,
	 * rebinds every view and resets paging and lists before fetching page 1 again.
	 */
	private void initview() {

		setContentView(R.layout.act_me_controllibraryworks);
		TyjActivityManager.addActivity(ControlLibraryWorksActivity.this,
				"ControlLibraryWorksActivity");
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		// Clearing matters on retry: without it, sections from the earlier attempt would stay in
		// totalMap and checkmap.
		if (listAll != null) {
			listAll.clear();
		}
		if (totalMap != null) {
			totalMap.clear();
		}
		if (checkmap != null) {
			checkmap.clear();
		}
		if (dateList != null) {
			dateList.clear();
		}
		if (currentPage != 1) {
			currentPage = 1;
		}
		getIdsMap = null;
		Intent intent = getIntent();
		timestyle = intent.getStringExtra("timestyle");
		sorttype = intent.getStringExtra("sorttype");
		// A missing or empty extra falls back to "1", grouping by creation date.
		if (timestyle == null || "".equals(timestyle)) {
			timestyle = "1";
		}
		if (sorttype == null || "".equals(sorttype)) {
			sorttype = "1";
		}
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_moveinto = (TextView) findViewById(R.id.tv_moveinto);
		tv_moveinto.setOnClickListener(this);
		/**
		 * 刷新加载控件设置listview
		 */
		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		// Links the refresh layout and the list in both directions so each can stop the other's
		// loading indicator.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

		/**
		 * 刷新监听
		 */
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// After a 1000 ms delay, re-enables load-more and resets to page 1, so
						// parseData rebuilds every section from scratch.
						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								lv_listview.setHaveMoreData(true);
								currentPage = 1;
								getDataFromServer();
							}
						}, 1000);
					}
				});

		/**
		 * 加载监听
		 */
		lv_listview
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Loads more only when the adapter has items, the last item is visible and
						// its bottom is inside the list, that is, when the list is scrolled fully
						// to the end.
						if (lv_listview.getAdapter() != null
								&& lv_listview.getAdapter().getCount() > 0
								&& lv_listview.getLastVisiblePosition() == lv_listview
										.getAdapter().getCount() - 1
								&& lv_listview
										.getChildAt(
												lv_listview.getChildCount() - 1)
										.getBottom() <= lv_listview.getHeight()) {
							// For example, with pageCount 3, pages 2 and 3 are requested; at
							// currentPage 3 the else branch turns load-more off.
							if (currentPage < pageCount) {
								mSwipeRefreshLayout.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												currentPage++;
												getDataFromServer();
											}
										}, 1000);
							} else { // 如果全部加载完毕就不再监听加载
								lv_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
						}
					}
				});
		getDataFromServer();
	}

	/**
	 * Sends the page number, a fixed pageSize of 40, the ordering and sort types, and fixed
	 * firstClass and thirdClass values of "1".
	 */
	private void getDataFromServer() {
		OkHttpUtils
				.post()
				.url(URLTOServer.NewgetMySigatureWorks)
				.addParams("page", currentPage + "")
				.addParams("pageSize", "40")
				.addParams("orderByTimeType", timestyle).addParams("sortType", sorttype).addParams("firstClass", "1").addParams("thirdClass", "1").build().execute(new StringCallback() {

					// On a network failure, stops both indicators and replaces the content with
					// the exception page. click() must come after setContentView because it looks
					// up views in that layout.
					@Override
					public void onError(Call call, Exception e) {
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(getApplicationContext(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								// The state string chooses the path: "success" is parsed, "error"
								// shows the exception page, "noLogin" logs in again and refetches.
								// Any other value only stops the indicators below.
								String result = json.getString("state");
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
						// Runs after every response outcome, including a JSON parse failure, so
						// the indicators never stay on.
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
					}

				});
	}

	/**
	 * Parses the reply a second time, now with Gson into LibraryWorkEntity2. The state was already
	 * checked with JSONObject in getDataFromServer.
	 */
	private void parseData(String response) {
		if (response != null) {
			Gson gson = new Gson();
			LibraryWorkEntity2 entity = gson.fromJson(response,
					LibraryWorkEntity2.class);
			if ("success".equals(entity.state)) {
				// A count of 0 shows the no-works toast and leaves the list as it was.
				if (entity.data.count > 0) {
					pageCount = entity.data.pageCount;
					// A page number past pageCount shows only the all-loaded toast.
					if (currentPage <= pageCount) {
						// The first page replaces all earlier data, both on first load and on
						// refresh.
						if (currentPage == 1) {
							if (listAll != null) {// 清空，避免缓存累积
								listAll.clear();
							}
							if (newworklist != null) {
								newworklist.clear();
							}
							if (totalMap != null) {
								totalMap.clear();
							}
							if (checkmap != null) {
								checkmap.clear();
							}
							if (dateList != null) {
								dateList.clear();
							}
							// listAll now refers to the parsed reply's own list, not a copy.
							listAll = entity.data.works;
							if (pageCount == 1) {// 只有一页时不再加载更多
								lv_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
							if (listAll != null) {
								if (listAll.size() != 0) {
									// Consecutive works with the same formatted creation time form
									// one section. For example, keys A,A,B give {A:[w0,w1],
									// B:[w2]}. If a key comes back later, put replaces that key's
									// list but keeps its first position.
									if ("1".equals(timestyle)) {
										timeone = MyWorkTimeUtils.GetTime(Long
												.parseLong(listAll.get(0).foundTime.time));
										for (int x = 0; x < listAll.size(); x++) {
											if (timeone.equals(MyWorkTimeUtils.GetTime(Long
													.parseLong(listAll.get(x).foundTime.time)))) {
												dateList.add(listAll.get(x));
											} else {
												// A key change closes the current section under its
												// key, with an unchecked flag.
												totalMap.put(timeone, dateList);
												checkmap.put(timeone, false);
												timeone = MyWorkTimeUtils.GetTime(Long
														.parseLong(listAll
																.get(x).foundTime.time));
												dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
												dateList.add(listAll.get(x));
											}
										}
										// The last section is stored after the loop, because
										// inside the loop a section is stored only when the key
										// changes.
										totalMap.put(timeone, dateList);
										checkmap.put(timeone, false);
									} else if ("2".equals(timestyle)) {
										// Same grouping as above, keyed by the worksYear string.
										timeone = listAll.get(0).worksYear;
										for (int x = 0; x < listAll.size(); x++) {
											if (timeone
													.equals(listAll.get(x).worksYear)) {
												dateList.add(listAll.get(x));
											} else {
												totalMap.put(timeone, dateList);
												checkmap.put(timeone, false);
												timeone = listAll.get(x).worksYear;
												dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
												dateList.add(listAll.get(x));
											}
										}
										totalMap.put(timeone, dateList);
										checkmap.put(timeone, false);
									}
									// A new adapter is built over the same map objects, and any
									// selection is dropped.
									adapter = new ControlLibraryAdapter(this,
											checkmap, totalMap);
									getIdsMap = null;
									lv_listview.setAdapter(adapter);
									adapter.setOnClickListener(this);
								}
							} else {
								Toast.makeText(ControlLibraryWorksActivity.this,
										serverOver, Toast.LENGTH_SHORT).show();
							}
						}
						// For later pages, the new works are appended and every section is
						// regrouped from listAll's first work.
						if (currentPage > 1) {
							if (newworklist != null) {
								newworklist.clear();
							}
							newworklist = entity.data.works;
							if (listAll != null) {
								if (listAll.size() != 0) {
									if (newworklist != null) {
										listAll.addAll(newworklist);
										// An empty page shows the all-loaded toast and leaves the
										// sections unchanged.
										if (newworklist.size() == 0) {
											Toast.makeText(
													ControlLibraryWorksActivity.this,
													"数据已全部加载",
													Toast.LENGTH_SHORT).show();
										} else {
											if ("1".equals(timestyle)) {
												// The reused dateList is cleared before regrouping.
												// Every flag in checkmap is put back to false, so
												// section checks reset on each page load.
												if (dateList != null) {
													dateList.clear();
												}
												// Same date grouping as for the first page, now run
												// over the whole accumulated listAll.
												timeone = MyWorkTimeUtils.GetTime(Long
														.parseLong(listAll
																.get(0).foundTime.time));
												for (int x = 0; x < listAll
														.size(); x++) {
													if (timeone
															.equals(MyWorkTimeUtils.GetTime(Long
																	.parseLong(listAll
																			.get(x).foundTime.time)))) {
														dateList.add(listAll
																.get(x));
													} else {
														checkmap.put(timeone,
																false);
														totalMap.put(timeone,
																dateList);
														timeone = MyWorkTimeUtils.GetTime(Long
																.parseLong(listAll
																		.get(x).foundTime.time));
														dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
														dateList.add(listAll
																.get(x));
													}
												}
												totalMap.put(timeone, dateList);
												checkmap.put(timeone, false);
											} else if ("2".equals(timestyle)) {
												if (dateList != null) {
													dateList.clear();
												}
												// Same year grouping as for the first page, run over
												// all loaded works.
												timeone = listAll.get(0).worksYear;
												for (int x = 0; x < listAll
														.size(); x++) {
													if (timeone
															.equals(listAll
																	.get(x).worksYear)) {
														dateList.add(listAll
																.get(x));
													} else {
														checkmap.put(timeone,
																false);
														totalMap.put(timeone,
																dateList);
														timeone = listAll
																.get(x).worksYear;
														dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
														dateList.add(listAll
																.get(x));
													}
												}
												totalMap.put(timeone, dateList);
												checkmap.put(timeone, false);
											}
											// The adapter holds these same totalMap and checkmap
											// objects, so a notify is enough to show the regrouped
											// data.
											adapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(
												ControlLibraryWorksActivity.this,
												"数据已全部加载",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(ControlLibraryWorksActivity.this,
										serverOver, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(ControlLibraryWorksActivity.this,
								"数据已全部加载", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ControlLibraryWorksActivity.this, "暂无签章作品",
							Toast.LENGTH_SHORT).show();
				}
				// Set again after each successful reply; tapping a row only shows a toast with its
				// position.
				lv_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> adapterView, View view,
									int position, long l) {
								Toast.makeText(getApplicationContext(),
										String.valueOf(position),
										Toast.LENGTH_SHORT).show();
							}
						});
			} else if ("error".equals(entity.state)) {
				Toast.makeText(ControlLibraryWorksActivity.this, serverError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the stored phone and password. On success it reruns getDataFromServer with the current
	 * page; any other outcome shows the exception page.
	 */
	protected void reLogin() {
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						setContentView(StaticData.exceptionPage);
						click();
						Toast.makeText(getApplicationContext(), serverOver,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							if (response != null) {
								JSONObject json = new JSONObject(response);
								String reponsemessage = json.getString("state");
								if (reponsemessage.equals("success")) {
									getDataFromServer();
								} else {
									setContentView(StaticData.exceptionPage);
									click();
									Toast.makeText(getApplicationContext(),
											serverError, Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								setContentView(StaticData.exceptionPage);
								click();
								Toast.makeText(getApplicationContext(),
										serverError, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							setContentView(StaticData.exceptionPage);
							click();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Looks up each key in the adapter's choosemap in getIdsMap to get a work id, then sends
		// the ids as a JSON array string along with the current sort options.
		case R.id.tv_moveinto:
			Ids.clear();
			// Needs a non-empty selection from ChooseIds; otherwise it shows the pick-works toast.
			if (getIdsMap != null && !getIdsMap.isEmpty()) {
				for (String key : adapter.choosemap.keySet()) {
					Ids.add(getIdsMap.get(key));
				}
				JSONArray worksIds = new JSONArray();
				for (int i = 0; i < Ids.size(); i++) {
					worksIds.put(Ids.get(i));
				}
				Intent intent = new Intent(this, AddChooseAlbumActivity.class);
				intent.putExtra("worksIds", String.valueOf(worksIds));
				intent.putExtra("timestyle", timestyle);
				intent.putExtra("sorttype", sorttype);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "请选择要移入的作品",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A non-empty map colours the move button red and makes it clickable; an empty one makes it
	 * grey and not clickable.
	 */
	@Override
	public void ChooseIds(Map<String, String> map) {
		getIdsMap = map;
		if (map.size() > 0) {
			tv_moveinto.setBackgroundColor(Color.parseColor("#e60000"));
			tv_moveinto.setClickable(true);
		} else {
			tv_moveinto.setBackgroundColor(Color.parseColor("#999999"));
			tv_moveinto.setClickable(false);
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no transition animation and returns false; every other key goes to
		// the base class.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, 0); // 界面跳转动画
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Binds the exception page's views, so it works only after
	 * setContentView(StaticData.exceptionPage). Retry reruns initview unless
	 * NoDoubleClickListener.isFastClick reports a rapid repeat tap, and back finishes the
	 * activity.
	 */
	public void click() {
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NoDoubleClickListener.isFastClick()) {
					initview();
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
