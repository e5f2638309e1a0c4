/*
 * Shows the works in one set as a three-column grid loaded ten per page, and lets the user pick
 * one as the set's cover. getWork posts setId and the page number, and parseData either builds a
 * new adapter for page 1 or appends later pages; pull-to-refresh resets to page 1 and load-more
 * moves to the next page, each after a one-second delay. When changetype is "1", a picked item's
 * id goes into sendid and update submits it, and a "noLogin" reply triggers reLogin, which calls
 * update again once it succeeds. With any other changetype, the picked image URL and id are
 * returned to the caller as result 101.
 */
package com.evterel.fragment.me.worksset.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.ChooseCoverAdapter;
import com.evterel.fragment.me.worksset.bean.WorkBean;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改封面
 */
public class ChooseCoverActivity extends BaseActivity implements
		CanRefreshLayout.OnRefreshListener,
		CanRecyclerViewHeaderFooter.OnLoadMoreListener {
	// 控件初始化
	private ProgressBar pb; // 提示加载
	private TextView tv_loadmore;
	private GoogleCircleHookRefreshView can_refresh_header;
	private CanRecyclerViewHeaderFooter footer; // 脚布局
	private CanRefreshLayout refresh; // 刷新
	private RecyclerView can_content_view; // 内容
	private ChooseCoverAdapter mAdapter;
	private WorkBean workBean;
	private ArrayList<WorkBean.Data.Works> workList;
	/**
	 * Starts at 1, is reset to 1 by onRefresh, is raised by onLoadMore, and is lowered on a
	 * network error so the failed page is requested again.
	 */
	private int currentPage = 1;
	private ImageView back;
	private SharedPreferences sharedata; // 存取用户密码必须
	private String password; // 存取用户密码必须
	private String userPhone; // 用户手机号
	private String share_userid;
	private String changetype;
	private String worksId; // 作品集id
	private int sendid;
	private String name;

	@Override
	protected void initVariables() {
		// Login values saved under the "data" preferences; any missing key is read as null.
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		share_userid = sharedata.getString("userId", null);
		userPhone = sharedata.getString("userPhone", null);
		password = sharedata.getString("password", null);
		Intent intent = getIntent(); // 获得作品集id
		// Sent as setId both when loading works and when submitting the cover change.
		worksId = intent.getStringExtra("worksId");
		// Only the value "1" sends the pick straight to the server; anything else, including null,
		// returns the pick to the caller.
		changetype = intent.getStringExtra("changetype");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.choosecover_activity);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
		footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
		can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
		refresh = (CanRefreshLayout) findViewById(R.id.refresh);
		pb = (ProgressBar) findViewById(R.id.pb);
		tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);

		refresh.setOnRefreshListener(this);
		refresh.setMaxFooterHeight((int) getResources().getDimension(
				R.dimen.dimen_super_super));
		refresh.setStyle(1, 0);
		// Three items per row.
		can_content_view.setLayoutManager(new GridLayoutManager(this, 3));
		footer.attachTo(can_content_view, false);
		footer.setLoadMoreListener(this);
		// 作品数据
		getWork();
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 作品数据
	 */
	public void getWork() {
		// Both callbacks end the refresh and load-more indicators, so the list never stays stuck
		// in a loading state after a reply or a failure.
		OkHttpUtils.post().url(URLTOServer.getWorks)
				.addParams("setId", worksId)
				.addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "10").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Example: a load-more for page 3 fails, so currentPage drops back to 2
						// and the next load-more asks for page 3 again; page 1 never drops to 0.
						if (currentPage > 1) {
							currentPage--;
						}
						Toast.makeText(ChooseCoverActivity.this, "网络异常！",
								Toast.LENGTH_SHORT).show();
						if (refresh != null) {
							refresh.refreshComplete();
							footer.loadMoreComplete();
						}
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							parseData(response);
						} else {
							Toast.makeText(ChooseCoverActivity.this,
									"服务器异常!", Toast.LENGTH_SHORT).show();
						}
						if (refresh != null) {
							refresh.refreshComplete();
							footer.loadMoreComplete();
						}
					}
				});
	}

	/**
	 * 解析数据
	 *
	 * @param response
	 */
	private void parseData(final String response) {
		if (response != null) {
			try {
				Gson gson = new Gson();
				// A malformed reply or a missing field throws here or below, and the catch block
				// stops the loading indicators.
				workBean = gson.fromJson(response, WorkBean.class);
				String state = workBean.state;
				if ("success".equals(state)) {
					int count = workBean.data.count;
					// An empty set shows the end text, hides the spinner and turns off load-more.
					if (count == 0) {
						tv_loadmore.setVisibility(View.VISIBLE);
						tv_loadmore.setText("");
						pb.setVisibility(View.GONE);
						footer.setLoadEnable(false);
					} else {
						// pageCount arrives as a string; a non-numeric value throws and is handled
						// by the catch. A value of 0 is treated as 1.
						int pageCount = Integer
								.valueOf(workBean.data.pageCount);
						if (pageCount == 0) {
							pageCount = 1;
						}
						// Example: with pageCount 3, a request for page 4 disables load-more,
						// while page 3 is still shown.
						if (currentPage > pageCount && pageCount != 0) {
							tv_loadmore.setVisibility(View.VISIBLE);
							tv_loadmore.setText("");
							pb.setVisibility(View.GONE);
							footer.setLoadEnable(false);
						} else {
							// 刷新
							if (currentPage == 1) {
								workList = workBean.data.works;
								mAdapter = new ChooseCoverAdapter(workList,
										ChooseCoverActivity.this);
								can_content_view.setAdapter(mAdapter);
								// 封面选择跳转
								mAdapter.setOnItemClickListener(new ChooseCoverAdapter.OnItemClickListener() {

									@Override
									public void onItemClick(int position) {
										// sendid holds the chosen work's id for update to send as
										// coverId.
										if ("1".equals(changetype)) { // 普通修改
											sendid = workList.get(position).id;// 获取id
											update(); // 确定跳转
										} else { // 修改作品集封面
											Intent intent = new Intent();
											intent.putExtra("imgUrl", workList
													.get(position).imgUrl);
											intent.putExtra("Id", workList
													.get(position).id);
											intent.setClass(
													ChooseCoverActivity.this,
													WorkEdit.class);
											// The caller receives imgUrl and Id under result code
											// 101.
											setResult(RESULT_CODE, intent);
											finish(); // 关闭该类
										}
									}
								});
							} else {
								// 上拉加载
								ArrayList<WorkBean.Data.Works> moreList = workBean.data.works;
								// An empty later page marks the end of the list; a non-empty one
								// is appended to the existing adapter.
								if (workList != null && moreList != null) {
									if (moreList.size() == 0) {
										tv_loadmore.setVisibility(View.VISIBLE);
										tv_loadmore.setText("");
										pb.setVisibility(View.GONE);
										footer.setLoadEnable(false);
									} else {
										mAdapter.addMoreList(moreList);
										refresh.loadMoreComplete();
									}
								}
							}
						}

					}
				}

				else if ("error".equals(state)) {
					// A server "error" state stops the indicators and shows a toast; other unknown
					// states do nothing here.
					if (refresh != null) {
						refresh.refreshComplete();
						footer.loadMoreComplete();
					}
					Toast.makeText(ChooseCoverActivity.this, "服务器异常！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (refresh != null) {
					refresh.refreshComplete();
					footer.loadMoreComplete();
				}
			}
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Waits 1000 ms on the UI thread before advancing the page and loading it.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage++;
				getWork();// 获取作品数据
			}
		}, 1000);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets paging and re-enables load-more, which an earlier end of list may have
				// disabled.
				currentPage = 1;
				tv_loadmore.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				footer.setLoadEnable(true);
				getWork();// 获取作品数据
			}
		}, 1000);
	}

	/**
	 * Result code sent back with the picked cover when changetype is not "1".
	 */
	final int RESULT_CODE = 101; // 确认修改结果

	/**
	 * 提交修改封面
	 */
	private void update() {
		// Sends the chosen work id as coverId for the set in worksId.
		PostFormBuilder builder = OkHttpUtils.post().url(URLTOServer.update);
		builder.addParams("coverId", String.valueOf(sendid));
		builder.addParams("setId", worksId);
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(ChooseCoverActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						String state = obj.getString("state");
						// After a successful re-login, reLogin calls update again with the same
						// sendid.
						if (state.equals("noLogin")) { // 重新获取userId
							reLogin();
						} else if (state.equals("success")) {
							// A reply without "data" throws a JSONException and ends in the
							// "服务器异常" toast instead of the success path.
							JSONObject object = (JSONObject) obj.get("data");
							Toast.makeText(ChooseCoverActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							// Finishes any registered MyWorksSetActivity before starting a new
							// one, so that screen is replaced rather than stacked.
							if (TyjActivityManager.activitys
									.containsKey("MyWorksSetActivity")) {
								TyjActivityManager.activitys.get(
										"MyWorksSetActivity").finish();
							}
							Intent intent = new Intent();
							intent.setClass(ChooseCoverActivity.this,
									MyWorksSetActivity.class);
							startActivity(intent);
							finish();
						} else if (state.equals("error")) {
							Toast.makeText(ChooseCoverActivity.this, "服务器异常",
									Toast.LENGTH_SHORT).show();
						} else if (state.equals("illegal")) {
							Toast.makeText(ChooseCoverActivity.this, "参数异常",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ChooseCoverActivity.this, "服务器异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 重新获取userId
	 */
	protected void reLogin() {
		// Logs in again with the saved phone and password; only a "success" state retries update,
		// and other states are ignored without a message.
		OkHttpUtils.post().url(URLTOServer.reLoginUrl)
				.addParams("phone", userPhone)
				.addParams("password", password).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Toast.makeText(ChooseCoverActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (response != null) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String state = obj.getString("state");
								if (state.equals("success")) {
									update();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
