/*
 * Shows the user's collected works in a two-column grid, fetched from the server by POST six items
 * per page. onResume and pull-to-refresh both reset to page 1 and refetch, while scrolling to the
 * footer raises currentPage and fetches the next page. parseData reads each reply with Gson: page
 * 1 builds a new adapter, and later pages are appended to it. A "noLogin" state calls reLogin,
 * which signs in again with the stored phone and password and then repeats the same request. The
 * views must be bound in onCreateView before onResume touches them.
 */
package com.evterel.fragment.me.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.me.worksset.activity.WorksDetailActivity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MeCollectOpusFrag extends Fragment implements
		CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
	private GridView gv_me_collect_figure;
	private static final String TAG = "MeCollectOpusFrag";
	public Activity mActivity;
	private View view;
	private CanRecyclerViewHeaderFooter footer;
	private RecyclerView can_content_view;
	private TextView tv_loadmore;
	private ProgressBar pb;
	private CanRefreshLayout refresh;
	private MeCollectOpusBean opusBean;
	private ArrayList<MeCollectOpusBean.DataBean.WorksCollList> opusList;
	private int pageCount;
	private ArrayList<MeCollectOpusBean.DataBean.WorksCollList> moreOpusList;
	private MeCollectOpusAdapter opusAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Server pages are 1-based. This value is the page the next request asks for, and it is shared
	 * by the request, the parser and both listeners.
	 */
	private int currentPage = 1;

	/**
	 * 获取activity，是fragment和activity关联表示
	 *
	 * @param mActivity
	 */
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		this.mActivity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_me_collect_figure, null);
		// Binds the views before returning, because onResume uses tv_loadmore, pb and footer right
		// after this.
		initRefresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 every time the fragment resumes, so coming back from the detail
		// screen shows fresh data.
		if (opusList != null) {
			opusList.clear();
		}
		if (moreOpusList != null) {
			moreOpusList.clear();
		}
		currentPage = 1;
		// Restores the footer to its loading state, since an earlier one-page result may have
		// disabled loading more.
		tv_loadmore.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		footer.setLoadEnable(true);
		getDataFromServer();
	}

	private void getDataFromServer() {
		OkHttpUtils.post().url(URLTOServer.worksForSetColl).addParams("page", String.valueOf(currentPage))
				.addParams("pageSize", "6").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				if (refresh != null) {
					refresh.refreshComplete();
					footer.loadMoreComplete();
				}
				// Undoes the increment made by onLoadMore. For example, a failed request for page
				// 3 sets the page back to 2, so the next load-more asks for page 3 again.
				if (currentPage > 1) {
					--currentPage;
				}
				Toast.makeText(mActivity, " 网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					parseData(response);
					if (refresh != null) {
						refresh.refreshComplete();
						footer.loadMoreComplete();
					}
				}
				if (refresh != null) {
					refresh.refreshComplete();
					footer.loadMoreComplete();
				}
			}
		});
	}

	/**
	 * 解析json数据
	 *
	 * @param response
	 */
	private void parseData(String response) {
		Gson gson = new Gson();
		opusBean = gson.fromJson(response, MeCollectOpusBean.class);
		// A "noLogin" state means the session has expired. reLogin repeats this request after
		// signing in again.
		if (opusBean.state.equals("noLogin")) {
			reLogin();
		} else if (opusBean.state.equals("success")) {
			if (opusBean.data != null) {
				pageCount = opusBean.data.pageCount;//获取页数
			}
			// A page count of 0 is treated as 1. With an empty first page, the check below then
			// still passes (1 <= 1) and reaches the branch that disables loading more.
			if (pageCount == 0) {
				pageCount = 1;
			}
			if (opusBean.data == null) {
				Toast.makeText(mActivity, "没有更多数据了", Toast.LENGTH_SHORT).show();
			} else {
				// A page past the last one, such as page 4 when pageCount is 3, falls through to
				// the "no more data" branch. That branch disables the footer without rolling
				// currentPage back.
				if (currentPage <= pageCount) {
					if (currentPage == 1) { //第一次执行
						if (pageCount == 1) { //只有一页时禁用上拉加载
							tv_loadmore.setVisibility(View.VISIBLE);
							tv_loadmore.setText("暂无更多数据...");
							pb.setVisibility(View.GONE);
							footer.setLoadEnable(false);
						}
						// Page 1 replaces the stored list and the adapter. The click handler below
						// looks up the works id in opusList by the clicked position.
						opusList = opusBean.data.worksCollList; //第一次存储作品数据
						if (opusList != null) {

							if (opusList.size() > 0) {
								opusAdapter = new MeCollectOpusAdapter(opusList, mActivity);
								can_content_view.setAdapter(opusAdapter);
								opusAdapter.setOnItemClickListener(new MeCollectOpusAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(int position) {
										Intent intent = new Intent(mActivity, WorksDetailActivity.class);
										intent.putExtra("worksId",String.valueOf(opusList.get(position).woksForSetId));
										startActivity(intent);
									}
								});
							} else {
								tv_loadmore.setVisibility(View.VISIBLE);
								tv_loadmore.setText("暂无更多数据...");
								pb.setVisibility(View.GONE);
								footer.setLoadEnable(false);
							}
						}
					} else {   //上拉加载时执行
						// Later pages are kept only in moreOpusList and are passed to the existing
						// adapter. This branch relies on page 1 having created opusAdapter.
						if (moreOpusList != null) {
							moreOpusList.clear();
						}
						moreOpusList = opusBean.data.worksCollList; //上拉时存储的作品数据
						if (moreOpusList != null) {
							if (moreOpusList != null) {
								if (moreOpusList.size() == 0) {
									Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
								} else {
									opusAdapter.addMoreList(moreOpusList);
									refresh.loadMoreComplete();
								}
							}
						} else {
							Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Reached when currentPage is greater than pageCount. It turns the footer into
					// a static end-of-list label.
					tv_loadmore.setVisibility(View.VISIBLE);
					tv_loadmore.setText("没有更多数据...");
					pb.setVisibility(View.GONE);
					footer.setLoadEnable(false);
				}
			}
		} else if ("error".equals(opusBean.state)) {
			Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
		}
	}

	protected void reLogin() {
		// Signs in again with the credentials saved in the "data" preferences. A missing value is
		// sent as the text "null" because String.valueOf is given a null String.
		final SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		String userPhone = sharedata.getString("userPhone", null);
		String password = sharedata.getString("password", null);
		OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", String.valueOf(userPhone))
				.addParams("password", String.valueOf(password)).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(mActivity, " 网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String state = object.getString("state");
					// On success the same currentPage is requested again, so the reply is parsed
					// as if the first attempt had succeeded.
					if (state.equals("success")) {
						getDataFromServer();
					} else {
						Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Binds the views and wires the pull-to-refresh and load-more listeners to this fragment. The
	 * footer is attached to the RecyclerView so that reaching the end calls onLoadMore.
	 */
	private void initRefresh() {
		footer = (CanRecyclerViewHeaderFooter)view.findViewById(R.id.footer);
		can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
		refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
		refresh.setOnRefreshListener(this);
		refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
		refresh.setStyle(1, 0);
		//设置recycleview为两列网格布局
		can_content_view.setLayoutManager(new GridLayoutManager(mActivity, 2));
		footer.attachTo(can_content_view,false);
		footer.setLoadMoreListener(this);
		//为recycleview设置边距
		can_content_view.addItemDecoration(new SpaceItemDecoration(16,false));
	}

	@Override
	public void onLoadMore() {//加载下一页
		// Waits 1000 ms and then moves to the next page. The currentPage increment is undone by
		// onError if the request fails.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				++currentPage;
				getDataFromServer();
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		// Does the same reset as onResume after a 1000 ms delay: it empties the lists, returns to
		// page 1, re-enables the footer and refetches.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (opusList != null) {
					opusList.clear();
				}
				if (moreOpusList != null) {
					moreOpusList.clear();
				}
				currentPage = 1;
				tv_loadmore.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				footer.setLoadEnable(true);
				getDataFromServer();
			}
		}, 1000);
	}
}
