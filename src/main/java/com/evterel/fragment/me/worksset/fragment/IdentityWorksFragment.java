/*
 * Shows grouped works in a single-column list, fetched page by page from
 * URLTOServer.MyWorksLibrary and parsed with Gson into Identityworkentity. initView wires the
 * pull-to-refresh layout and the load-more footer, resets state and starts the first request.
 * onRefresh restarts at page 1, onLoadMore advances currentPage, and both go through
 * getDataFromServer. parseData replaces groupWorksInfo and timelist on page 1 and merges later
 * pages into those same collections before notifying the adapter. A noLogin state triggers
 * reLogin, which repeats the request after a successful login. Failures swap the activity content
 * for an exception page whose buttons click() wires.
 */
package com.evterel.fragment.me.worksset.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.worksset.activity.NewWorksLibraryActivity;
import com.evterel.fragment.me.worksset.adapter.IdentityWorksFragmentAdapter;
import com.evterel.fragment.me.worksset.bean.Identityworkentity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemFindAlbumperson;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityWorksFragment extends BaseDiscoverFragment implements
        CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {

    /**
     * Log tag for the raw response dump in onResponse.
     */
    private static final String TAG = "FindAlbumFragment";
    private GoogleCircleHookRefreshView can_refresh_header;
    private RVHeaderFooter footer;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    private TextView tv_loadmore;
    /**
     * Toast text for a null response body; serverOver below is shown on network failure.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    /**
     * Page to request next. It is 1 after initView or onRefresh, onLoadMore increments it, and
     * parseData compares it with pageCount.
     */
    private int currentPage = 1;
    private IdentityWorksFragmentAdapter adapter;
    /**
     * Total pages from the last reply, raised from 0 to 1 so that an empty result still counts as
     * one page.
     */
    private int pageCount; // 总页数
    /**
     * Groups and group info of the latest page only, used while merging pages after the first.
     */
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> newgroup;
    /**
     * Groups accumulated since page 1. The adapter is built from this map and timelist, and later
     * pages are merged into them.
     */
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> groupWorksInfo;
    private ArrayList<Identityworkentity.Data.GroupInfo> newtimelist;
    private ArrayList<Identityworkentity.Data.GroupInfo> timelist;
    private SharedPreferences sharedata;
    /**
     * Credentials read in initView and sent again by reLogin.
     */
    private String userPhone;
    private String password;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_me_signwork, null);
        // Phone and password come from the "data" preferences; each is null if it was never saved.
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // Clears collections left from an earlier view, so a recreated view starts at page 1 with
        // no stale groups.
        if (groupWorksInfo != null) {
            groupWorksInfo.clear();
        }
        if (newgroup != null) {
            newgroup.clear();
        }
        if (timelist != null) {
            timelist.clear();
        }
        if (newtimelist != null) {
            newtimelist.clear();
        }
        currentPage = 1;
        can_refresh_header = view.findViewById(R.id.can_refresh_header);
        footer = view.findViewById(R.id.footer);
        can_content_view = view.findViewById(R.id.can_content_view);
        refresh = view.findViewById(R.id.refresh);
        pb = view.findViewById(R.id.pb);
        tv_loadmore = view.findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(
                R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A span count of 1 gives a single-column list.
        can_content_view.setLayoutManager(new GridLayoutManager(mActivity, 1));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemFindAlbumperson(0));
        // 从服务器取数据
        getDataFromServer();
        return view;
    }

    @Override
    public void initData() {

    }

    /**
     * Posts the request for currentPage with 12 items per page, worksLibClass 1 and empty class
     * filters. The callback handles the reply asynchronously: it parses it, shows the exception
     * page, or starts reLogin.
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.MyWorksLibrary)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12")
                .addParams("worksLibClass", "1")
                .addParams("firstClass", "")
                .addParams("thirdClass", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The exception page replaces the whole activity layout. click() must run
                        // after this because it looks up the retry and back views inside that new
                        // layout.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        // Stops the pull and load-more indicators so the user can try again.
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // Indicators are stopped up front, before any branch below, and once more
                        // at the end of the callback.
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        Log.d(TAG, "onResponse: 返回的精选json是" + response);
                        String result;
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                result = obj.getString("state");
                                // Only "success" is parsed. "error" shows the exception page,
                                // "noLogin" logs in again and retries, and any other state leaves
                                // the list unchanged.
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    mActivity.setContentView(StaticData.exceptionPage);
                                    click();
                                } else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that has no state key, also ends on
                                // the exception page.
                                mActivity.setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }

                        } else {
                            // A null body only shows a toast and keeps the current list.
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });

    }

    /**
     * Turns one successful reply into list updates. Page 1 replaces the collections and builds a
     * new adapter, later pages merge into them, and a page past pageCount only shows the
     * end-of-list footer.
     */
    private void parseData(String response) {
        try {
            if (response != null) {
                Gson gson = new Gson();
                Identityworkentity entity = gson
                        .fromJson(response, Identityworkentity.class);
                // Example: a pageCount of 0 becomes 1, so page 1 still enters the branch below and
                // turns load-more off at once.
                pageCount = entity.data.pageCount;
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // 判断是否能加载更多
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // A single page means there is nothing more to load, so the footer shows
                        // its end state: progress bar hidden, blank text, load-more off.
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        // The old collections are emptied and the current adapter is notified
                        // before the new reply's collections take their place.
                        if (groupWorksInfo != null) {
                            groupWorksInfo.clear();
                        }
                        if (newgroup != null) {
                            newgroup.clear();
                        }
                        if (timelist != null) {
                            timelist.clear();
                        }
                        if (newtimelist != null) {
                            newtimelist.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The reply's own map and list become the accumulated collections that
                        // later pages merge into.
                        groupWorksInfo = entity.data.groupWorksInfo;
                        timelist = entity.data.groupInfo;
                        if (groupWorksInfo != null) {
                            // An empty first page ends loading, and no new adapter is created in
                            // that case.
                            if (groupWorksInfo.size() == 0) {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else {// 设置适配器
                                // A fresh adapter is built from the accumulated map and list on
                                // every first-page load.
                                adapter = new IdentityWorksFragmentAdapter(
                                        groupWorksInfo, timelist, mActivity);
                                can_content_view.setAdapter(adapter);
                                adapter.setOnItemClickListener(new IdentityWorksFragmentAdapter.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });

                            }
                        }
                    }
                    // Merging relies on page 1 having already set groupWorksInfo, timelist and
                    // adapter. If any of them is missing, the exception is caught at the end of
                    // this method.
                    if (currentPage > 1) {
                        newgroup = entity.data.groupWorksInfo;
                        newtimelist = entity.data.groupInfo;
                        if (newgroup != null) {
                            // An empty later page marks the end of the list.
                            if (newgroup.size() == 0) {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            } else {
                                // i counts entries in newgroup's iteration order and picks the
                                // group info at the same position in newtimelist, so the two must
                                // arrive in matching order.
                                int i = 0;
                                for (Map.Entry<String, ArrayList<Identityworkentity.Data.Info>> entry : newgroup.entrySet()) {
                                    // Example: accumulated groups A and B with timelist [A, B],
                                    // and a new page with groups B and C and newtimelist [B', C'].
                                    // B's works are appended to the existing B list. C is added,
                                    // and since C is at i = 1, C' is appended to timelist, giving
                                    // [A, B, C'].
                                    ArrayList<Identityworkentity.Data.Info> old = groupWorksInfo.get(entry.getKey());
                                    if (old != null) {
                                        old.addAll(entry.getValue());
                                    } else {
                                        groupWorksInfo.put(entry.getKey(), entry.getValue());
                                        // The bound check skips the group info when newtimelist is
                                        // shorter than newgroup.
                                        if (i < newtimelist.size()) {
                                            timelist.add(newtimelist.get(i));
                                        }
                                    }
                                    i++;
                                }
                                // One notify after the loop covers both the appended works and the
                                // new groups.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                } else {
                    // currentPage is beyond pageCount: nothing is added and the footer shows its
                    // end state.
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
            }
        } catch (Exception e) {
            // Catches Gson failures, a reply with no data block, and merging before a first page
            // has loaded; the list keeps its current content.
            if (refresh != null) {
                refresh.refreshComplete();
                footer.loadMoreComplete();
            }
            e.printStackTrace();
        }
    }

    /**
     * Logs in again with the stored phone and password; on a success state it repeats
     * getDataFromServer for the same currentPage. Other states and unreadable replies are ignored
     * or only logged, and the indicators stay as the first request left them.
     */
    public void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure here ends on the same exception page as a failed data
                        // request.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("state").equals("success")) {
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
     * 处理异常加载的点击事件
     */
    public void click() {
        // Both views belong to the exception page, so these lookups only find them once that page
        // is the activity's content.
        RelativeLayout rl_loading_again = mActivity.findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when NoDoubleClickListener.isFastClick() returns false.
                if (!NoDoubleClickListener.isFastClick()) {
                    // Reloading restarts NewWorksLibraryActivity with type "2" and finishes this
                    // activity; overridePendingTransition(0, 0) hides the swap animation.
                    Intent intent = new Intent(mActivity,
                            NewWorksLibraryActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }

            }
        });
        ImageView back = mActivity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole activity.
                mActivity.finish();
            }
        });

    }

    // 上拉加载
    @Override
    public void onLoadMore() {
        // After a 1000 ms delay on the refresh view's handler, the page advances before the
        // request, so parseData sees currentPage above 1 and merges the result.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDataFromServer();
            }
        }, 1000);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // After the same delay, the page resets to 1 and the footer leaves its end state (text
        // hidden, progress shown, load-more on) before fetching, so parseData rebuilds the list
        // from scratch.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);

    }
}
