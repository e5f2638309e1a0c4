/*
 * Shows the user's works in a list that loads 40 per page and groups them under date headings,
 * using sort and category filters held in fields. initview reads the stored credentials and the
 * sort extras, wires pull-to-refresh and load-more, and makes the first request. getDataFromServer
 * posts the current page and filter fields and hands a "success" reply to parseData, which fills
 * the LinkedHashMap finalMap that the adapter renders. A "noLogin" state calls reLogin, which
 * repeats the request after logging in again. The menu activity's result can open a filter popup
 * whose confirm button resets paging and fetches again.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.myalbums.adapter.WorksLibraryAdapter;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.DensityUtils;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.utils.ChooseUtils;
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

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksLibraryActivity extends BaseActivity {

	private static final String TAG = "WorksLibraryActivity";

	private LoadMoreListView lv_listview;
	private ImageView iv_back, iv_menu;
	private PopupWindow popupWindow;

	private MyGridView gv_gridview;
	private RefreshAndLoadMoreView mSwipeRefreshLayout;

	/**
	 * Request code passed to startActivityForResult for the menu screen and matched again in
	 * onActivityResult.
	 */
	private final int WORKS_LIBRARY_SELECT = 2016;
	private SharedPreferences sharedata;
	private String userPhone;
	private String password;

	private String serverError = "服务器异常";
	private String serverOver = "网络异常";
	/**
	 * One-based page number sent as "page". It is reset to 1 by refresh, by filter confirm and by
	 * initview, and raised by one for each load-more request.
	 */
	private int currentPage = 1;

	/**
	 * Total page count from the last successful reply. Load-more only requests another page while
	 * currentPage is below it.
	 */
	private int pageCount;

	/**
	 * The group being filled while parseData walks the works; each finished group is stored in
	 * finalMap under its heading.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
	/**
	 * Works from the latest reply for page 2 or later, before they are appended to listAll.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> newworklist;
	/**
	 * Every work loaded so far. A page-1 reply replaces this reference with the reply's list, and
	 * later pages append to it.
	 */
	private ArrayList<LibraryWorkEntity2.Data.Work> listAll = new ArrayList<LibraryWorkEntity2.Data.Work>();

	/**
	 * Maps a heading (formatted entry time or work year) to the works under it. Insertion order is
	 * kept, so headings appear in the order the works arrived.
	 */
	public LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>> finalMap= new LinkedHashMap<String, ArrayList<LibraryWorkEntity2.Data.Work>>();
	public WorksLibraryAdapter adapter;

	private TextView tv_quanbu, tv_qita, tv_shanshui, tv_huaniao, tv_renwu, tv_shufa, tv_cancle, tv_sure;
	private ImageView iv_signature, iv_creat;
	private TextView tv_signature, tv_creat;
	private FrameLayout fl_signature, fl_creat;

	/**
	 * Direction chosen in the popup for the entry-time option. Each tap flips it between "1" and
	 * "2", and confirm copies it into sorttype.
	 */
	private String signatureSortOrder = "1";
	/**
	 * Direction chosen for the creation-time option. Tapping the entry-time option resets it to
	 * "2", so the next tap on creation time turns it to "1".
	 */
	private String creatSortOrder = "2";
	public String timestyle;// 按照录入时间、 作品创作时间排序，1是按照录入时间，2是按照作品创作时间
	public String sorttype;// 1为降序，2位升序
	private String firsttype = "8";// 作品分类，"8"为不按分类筛选
	/**
	 * Sub-category filter sent as "thirdClass". "8" sends no filter; otherwise it holds a JSON
	 * array string built on confirm.
	 */
	private String thirdtype = "8";
	/**
	 * Static, so the value from the latest intent is shared by every instance of this class.
	 */
	public static String intentSign;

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
	 * Heading of the group currently being filled during the grouping loops in parseData.
	 */
	private String timeone = "";// 第一个时间
	/**
	 * Runs from initViews. setContentView must come before any findViewById, and the list state is
	 * cleared so a reopened screen starts again from page 1.
	 */
	private void initview() {
		setContentView(R.layout.act_me_workslibrary);
		TyjActivityManager.addActivity(this,"WorksLibraryActivity");
		// A local variable that shadows the field of the same name; only userPhone and password
		// are kept from it.
		SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);

		if(listAll != null){
			listAll.clear();
		}
		if(currentPage != 1){
			currentPage = 1;
		}
		if(finalMap != null){
			finalMap.clear();
		}
		if(dateList != null){
			dateList.clear();
		}

		Intent intent = getIntent();
		timestyle = intent.getStringExtra("timestyle");
		sorttype =  intent.getStringExtra("sorttype");
		intentSign = intent.getStringExtra("intentSign");

		// A missing or empty extra falls back to "1", which means entry-time order, descending, as
		// the field comments describe.
		if(timestyle == null || "".equals(timestyle)){
			timestyle = "1";
		}
		if(sorttype == null || "".equals(sorttype)){
			sorttype = "1";
		}
		lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorksLibraryActivity.this, WorksLibraryMenuActivity.class);
				startActivityForResult(intent,WORKS_LIBRARY_SELECT);
				overridePendingTransition(0, 0);
			}
		});

		mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
		// The swipe layout and the list each hold the other, so load-more and the refresh spinner
		// can stop each other.
		mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
		lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a one-second delay, refresh goes back to entry-time descending order, page
				// 1, and load-more turned on. firsttype and thirdtype are left unchanged, so any
				// category filter stays in force.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						 lv_listview.setHaveMoreData(true);
						 timestyle="1";
						 sorttype="1";
						 currentPage = 1;
						 getDataFromServer();
					}
				}, 1000);
			}
		});

		lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// The list counts as scrolled to the end when it has rows, its last row is the
				// last one visible, and that row's bottom fits within the list's height.
				if (lv_listview.getAdapter() != null
						&& lv_listview.getAdapter().getCount() > 0
						&& lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
						&& lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
					 //并且最后一个可见的item的底部 在控件范围内
					if(currentPage < pageCount){

						mSwipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The page number is raised inside the delayed task, so it
								// advances only when the request actually goes out.
								currentPage ++;
								getDataFromServer();
							}
						}, 1000);
					}else{
						lv_listview.setHaveMoreData(false);
						mSwipeRefreshLayout.setRefreshing(false);
						lv_listview.onLoadComplete();
						return;
					}
				}
			}
		});

		getDataFromServer();
	}

	/**
	 * 请求网络获取数据
	 */
	private void getDataFromServer() {

		// Every request sends the same six parameters. pageSize is fixed at 40, and the sort and
		// class values come straight from the fields.
		OkHttpUtils.post().url(URLTOServer.NewgetMySigatureWorks).
				addParams("page", String.valueOf(currentPage)).
				addParams("pageSize", "40").
				addParams("orderByTimeType", timestyle).
				addParams("sortType", sorttype).
				addParams("firstClass", firsttype).
				addParams("thirdClass", thirdtype).
				build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				//异常页面
				setContentView(StaticData.exceptionPage);
				// click must follow setContentView because it looks up the retry and back views
				// inside the exception layout.
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				Toast.makeText(WorksLibraryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				// The state is read once here, and a "success" reply is parsed a second time by
				// Gson in parseData. Any other state is ignored, but the spinners still stop
				// below.
				if (response != null) {
					try {
						JSONObject jo = new JSONObject(response);
						String result = jo.getString("state");
						if ("success".equals(result)) {
							parseData(response);
						} else if ("error".equals(result)) {
							//异常页面
							setContentView(StaticData.exceptionPage);
							click();
							Toast.makeText(WorksLibraryActivity.this, serverError,
									Toast.LENGTH_SHORT).show();
						} else if ("noLogin".equals(result)) {
							reLogin();
						}
					} catch (JSONException e) {
						//异常页面
						setContentView(StaticData.exceptionPage);
						click();
						e.printStackTrace();
					}
				} else {
					//异常页面
					setContentView(StaticData.exceptionPage);
					click();
					Toast.makeText(WorksLibraryActivity.this, serverError,
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch of a non-null reply, including "noLogin", so the spinner
				// stops before the re-login request finishes.
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
			}
		});
	}

	/**
	 * 解析数据
	 *
	 * @param response
	 */
	private void parseData(String response) {
		// Only a "success" state with count above zero and a page within pageCount changes the
		// list. Page 1 rebuilds finalMap and the adapter; later pages append and regroup every
		// loaded work. Other outcomes only show a toast.
		if (response != null) {
			Gson gson = new Gson();
			LibraryWorkEntity2 entity = gson.fromJson(response, LibraryWorkEntity2.class);
			if ("success".equals(entity.state)) {
				if (entity.data.count > 0) {
					pageCount = entity.data.pageCount;

					if(currentPage <= pageCount){
						if (currentPage == 1) {
							if (finalMap != null) {
								finalMap.clear();
							}
							if (listAll != null) {
								listAll.clear();
							}
							if (dateList != null) {
								dateList.clear();
							}
							// A single page means nothing more can load, so load-more is turned
							// off right away.
							if (pageCount == 1) {
								lv_listview.setHaveMoreData(false);
								mSwipeRefreshLayout.setRefreshing(false);
								lv_listview.onLoadComplete();
							}
							listAll = entity.data.works;
							if (listAll != null) {

								if (listAll.size() == 0) {
								} else {
									// A new group starts each time a work's heading differs from
									// the previous work's. Headings A, A, B give A with works 1
									// and 2, then B with work 3.
									if("1".equals(timestyle)){
										// foundTime.time must be numeric text. Long.parseLong
										// throws NumberFormatException otherwise, and
										// JSONException handlers do not catch that.
										timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(0).foundTime.time));
										for (int x = 0; x < listAll.size(); x++) {
											if (timeone.equals(MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).foundTime.time)))) {
												dateList.add(listAll.get(x));
											} else {
												Log.d(TAG, "top:size() "+dateList.size());
												finalMap.put(timeone, dateList);
												timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).foundTime.time));
												dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();

												dateList.add(listAll.get(x));
											}

										}
										// The loop stores a group only when the heading changes,
										// so the last group has to be put after the loop.
										finalMap.put(timeone, dateList);
									}else if ("2".equals(timestyle)){
										// Year mode groups on the worksYear string as it is, with
										// no formatting.
										timeone =listAll.get(0).worksYear;
										for (int x = 0; x < listAll.size(); x++) {
											if (timeone.equals(listAll.get(x).worksYear)) {
												dateList.add(listAll.get(x));
											} else {
												finalMap.put(timeone, dateList);
												timeone =listAll.get(x).worksYear;
												dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
												dateList.add(listAll.get(x));
											}
										}
										finalMap.put(timeone, dateList);
									}
									// 设置适配器
									adapter = new WorksLibraryAdapter(this, finalMap);
									lv_listview.setAdapter(adapter);
								}
							} else {
								Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
							}

						}
						if (currentPage > 1) {

							// Clears the list object from the previous reply before the reference
							// is replaced with the new one.
							if (newworklist != null) {
								newworklist.clear();
							}

							newworklist =  entity.data.works;
							if (listAll != null) {

								// If nothing was loaded on page 1, replies for later pages are
								// dropped.
								if (listAll.size() == 0) {
								} else {
									if (newworklist != null) {

										listAll.addAll(newworklist);
										Log.d(TAG, "listAll.size(): "+listAll.size());
										if (newworklist.size() == 0) {
											Toast.makeText(this,"数据已全部加载", Toast.LENGTH_SHORT).show();
										} else {

											if("1".equals(timestyle)){
												if(dateList != null){
													// Regrouping starts again from the first loaded
													// work. put overwrites a heading that is already
													// present in finalMap with the new list.
													dateList.clear();
												}
												timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(0).foundTime.time));
												for (int x = 0; x < listAll.size(); x++) {
													if (timeone.equals(MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).foundTime.time)))) {
														dateList.add(listAll.get(x));
													} else {
														Log.d(TAG, "parseData:dateList.size() "+dateList.size());
														finalMap.put(timeone, dateList);
														timeone = MyWorkTimeUtils.GetTime(Long.parseLong(listAll.get(x).foundTime.time));
														dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
														dateList.add(listAll.get(x));
													}
												}
												finalMap.put(timeone, dateList);
											}else if("2".equals(timestyle)){
												if (dateList != null) {
													dateList.clear();
												}
												timeone = listAll.get(0).worksYear;
												for (int x = 0; x < listAll.size(); x++) {
													if (timeone.equals(listAll.get(x).worksYear)) {
														dateList.add(listAll.get(x));
													} else {
														Log.d(TAG, "parseData:YEAR.size() "+dateList.size());
														finalMap.put(timeone, dateList);
														timeone = listAll.get(x).worksYear;
														dateList = new ArrayList<LibraryWorkEntity2.Data.Work>();
														dateList.add(listAll.get(x));

													}
												}
												finalMap.put(timeone, dateList);
											}
											// Notifies the adapter created for page 1 instead of
											// building a new one.
											adapter.notifyDataSetChanged();
											Log.d(TAG, "最终的数量和页数: "+finalMap+"----------"+String.valueOf(currentPage));
										}
									} else {
										Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(this, serverOver, Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(this,"数据已全部加载", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this,"暂无签章作品", Toast.LENGTH_SHORT).show();
				}

			} else if ("error".equals(entity.state)) {
				// States other than "success" and "error" are ignored here.
				Toast.makeText(this, serverError, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 自动登陆
	 */
	protected void reLogin() {
		// Posts the stored phone and password. On "success" it repeats getDataFromServer with the
		// page and filters unchanged. Any other state or a JSON error is only logged, so the
		// screen stays as it was.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				//异常页面
				setContentView(StaticData.exceptionPage);
				click();
				mSwipeRefreshLayout.setRefreshing(false);
				lv_listview.onLoadComplete();
				Toast.makeText(WorksLibraryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("state");
						if (result.equals("success")) {
							// 重新登陆成功后，请求当前页面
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
	 * 接收结果的处理方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selection is read from WorksLibraryMenuActivity's static getter, not from the
		// returned Intent. One choice opens the filter popup, and the other opens the management
		// screen with the current sort.
		super.onActivityResult(requestCode, resultCode, data);
		//判断传递过来的返回码
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case WORKS_LIBRARY_SELECT:

					String selectitem = WorksLibraryMenuActivity.getSelect();
					if(selectitem != null && !"".equals(selectitem)){
						if("筛选".equals(selectitem)){
							initPopupWindow();
						}else if("管理作品".equals(selectitem)){
							Intent intent = new Intent(getApplicationContext(),ControlLibraryWorksActivity.class);
							intent.putExtra("timestyle", timestyle);
							intent.putExtra("sorttype", sorttype);
							startActivity(intent);
						}
					}
					break;
			}
		}
	}

	protected void initPopupWindow() {

//        将布局文件转换成view对象
		LayoutInflater inflater = getLayoutInflater();
		// The popup is inflated again on every call. Its category selection always starts with
		// tv_quanbu selected and the entry-time option showing the down arrow.
		View popupWindowView = inflater.inflate(R.layout.pop_me_worklibrary,
				null);

//        参数：view对象、宽、高、是否获取焦点
        int width = DensityUtils.dp2px(getApplicationContext(),296);
		popupWindow = new PopupWindow(popupWindowView,
				width, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 加上颜色：显示背景颜色
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.AnimationRightFade);

		View parentView = getLayoutInflater().inflate(R.layout.act_me_workslibrary, null);
		popupWindow.showAtLocation(parentView, Gravity.RIGHT, 0, 0);
        // Dims the window to 0.8 while the popup is shown; the dismiss listener sets it back to 1.
        backgroundAlpha(0.8f);//设置背景透明度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);//设置屏幕透明度
			}
		});
		tv_quanbu = (TextView) popupWindowView.findViewById(R.id.tv_quanbu);
		tv_quanbu.setSelected(true);
		tv_qita = (TextView) popupWindowView.findViewById(R.id.tv_qita);
		tv_shanshui = (TextView) popupWindowView.findViewById(R.id.tv_shanshui);
		tv_huaniao = (TextView) popupWindowView.findViewById(R.id.tv_huaniao);
		tv_renwu = (TextView) popupWindowView.findViewById(R.id.tv_renwu);
		tv_shufa = (TextView) popupWindowView.findViewById(R.id.tv_shufa);

		// tv_quanbu and tv_qita clear every other category. The other four clear only those two,
		// so they can be combined; each tap toggles the tapped view.
		tv_quanbu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_shanshui.setSelected(false);
				tv_huaniao.setSelected(false);
				tv_renwu.setSelected(false);
				tv_shufa.setSelected(false);
				tv_qita.setSelected(false);
				if (tv_quanbu.isSelected()) {
					tv_quanbu.setSelected(false);
				} else {
					tv_quanbu.setSelected(true);
				}
			}
		});
		tv_shanshui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tv_quanbu.setSelected(false);
				tv_qita.setSelected(false);
				if (tv_shanshui.isSelected()) {
					tv_shanshui.setSelected(false);
				} else {
					tv_shanshui.setSelected(true);
				}
			}
		});
		tv_huaniao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tv_quanbu.setSelected(false);
				tv_qita.setSelected(false);
				if (tv_huaniao.isSelected()) {
					tv_huaniao.setSelected(false);
				} else {
					tv_huaniao.setSelected(true);
				}
			}
		});
		tv_renwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tv_quanbu.setSelected(false);
				tv_qita.setSelected(false);
				if (tv_renwu.isSelected()) {
					tv_renwu.setSelected(false);
				} else {
					tv_renwu.setSelected(true);
				}
			}
		});
		tv_shufa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tv_quanbu.setSelected(false);
				tv_qita.setSelected(false);
				if (tv_shufa.isSelected()) {
					tv_shufa.setSelected(false);
				} else {
					tv_shufa.setSelected(true);
				}
			}
		});
		tv_qita.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tv_quanbu.setSelected(false);
				tv_shanshui.setSelected(false);
				tv_huaniao.setSelected(false);
				tv_renwu.setSelected(false);
				tv_shufa.setSelected(false);
				if (tv_qita.isSelected()) {
					tv_qita.setSelected(false);
				} else {
					tv_qita.setSelected(true);
				}
			}
		});

		tv_signature = (TextView) popupWindowView.findViewById(R.id.tv_signature);
		fl_signature = (FrameLayout) popupWindowView.findViewById(R.id.fl_signature);
		iv_signature = (ImageView) popupWindowView.findViewById(R.id.iv_signature);

		iv_creat = (ImageView) popupWindowView.findViewById(R.id.iv_creat);
		tv_creat = (TextView) popupWindowView.findViewById(R.id.tv_creat);
		fl_creat = (FrameLayout) popupWindowView.findViewById(R.id.fl_creat);
		// The entry-time option starts selected, so one of the two sort options is selected from
		// the start.
		fl_signature.setSelected(true);
		tv_signature.setSelected(true);
		iv_signature.setVisibility(View.VISIBLE);
		iv_signature.setImageResource(R.mipmap.me_workslibrarymenu_down);

		// Selects the entry-time option and flips its direction. Starting from "1", the first tap
		// sets "2" and shows the up arrow.
		fl_signature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				creatSortOrder = "2";
				fl_signature.setSelected(true);
				tv_signature.setSelected(true);
				iv_signature.setVisibility(View.VISIBLE);

				fl_creat.setSelected(false);
				tv_creat.setSelected(false);
				iv_creat.setVisibility(View.GONE);

				if ("1".equals(signatureSortOrder)) {
					signatureSortOrder = "2";
					iv_signature.setImageResource(R.mipmap.me_workslibrarymenu_up);
				} else if ("2".equals(signatureSortOrder)) {
					signatureSortOrder = "1";
					iv_signature.setImageResource(R.mipmap.me_workslibrarymenu_down);

				}
			}
		});

		fl_creat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting signatureSortOrder to "2" means the next tap on the entry-time option
				// turns it to "1".
				signatureSortOrder = "2";
				fl_creat.setSelected(true);
				tv_creat.setSelected(true);
				iv_creat.setVisibility(View.VISIBLE);

				fl_signature.setSelected(false);
				tv_signature.setSelected(false);
				iv_signature.setVisibility(View.GONE);

				if ("1".equals(creatSortOrder)) {
					creatSortOrder = "2";
					iv_creat.setImageResource(R.mipmap.me_workslibrarymenu_up);
				} else if ("2".equals(creatSortOrder)) {
					creatSortOrder = "1";
					iv_creat.setImageResource(R.mipmap.me_workslibrarymenu_down);
				}

			}
		});

		// 确定按钮对话框消失
		tv_sure = (TextView) popupWindowView.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clears the loaded works and notifies the adapter so the list empties before the
				// filtered request returns.
				if(listAll != null){
					listAll.clear();
				}
				if (finalMap != null) {
					finalMap.clear();
				}
				if (dateList != null) {
					dateList.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				currentPage = 1;

				ArrayList<String> firstlist = new ArrayList<String>();
				ArrayList<String> thirdlist = new ArrayList<String>();
				// Any of tv_shanshui, tv_huaniao or tv_renwu adds a sub-category and also its
				// shared parent class. tv_shufa adds a second parent class. Selecting only
				// tv_shufa gives one parent and no sub-categories.
				if (tv_shanshui.isSelected()) {
					thirdlist.add("山水");
				}
				if (tv_huaniao.isSelected()) {
					thirdlist.add("花鸟");
				}
				if (tv_renwu.isSelected()) {
					thirdlist.add("人物");
				}
				if (!thirdlist.isEmpty()) {
					firstlist.add("国画");
				}
				if (tv_shufa.isSelected()) {
					firstlist.add("书法");
				}
				firsttype = "8";
				thirdtype = "8";
				// 全部、其他(没有分类编号)以及书法与国画同选时不按分类筛选
				if (firstlist.size() == 1) {
					HashMap<String, ArrayList<String>> returnList = ChooseUtils.getReturnList(firstlist, thirdlist);
					// The lists returned by ChooseUtils are turned into JSON array strings and
					// sent as they are.
					firsttype = String.valueOf(new JSONArray(returnList.get("firstClass")));
					thirdtype = String.valueOf(new JSONArray(returnList.get("thirdClass")));
				}

				// Each sort tap selects one frame and clears the other, so exactly one of these
				// branches runs and sends the request.
				if (fl_signature.isSelected()) {
					timestyle = "1";
					sorttype = signatureSortOrder;
					getDataFromServer();
				} else if (fl_creat.isSelected()) {
					timestyle = "2";
					sorttype = creatSortOrder;
					getDataFromServer();
				}
				popupWindow.dismiss();
			}
		});

		// 取消对话框消失
		tv_cancle = (TextView) popupWindowView.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 设置背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window; 1 is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a transition and returns false, so the superclass never handles
		// the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	//重试按钮
	public void click() {
		// Only valid after the exception layout is set. Retry, guarded against fast double taps,
		// starts a fresh instance of this activity with no extras and finishes this one.
		RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
		exceptionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NoDoubleClickListener.isFastClick()){
					Intent intent=new Intent(WorksLibraryActivity.this,WorksLibraryActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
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
