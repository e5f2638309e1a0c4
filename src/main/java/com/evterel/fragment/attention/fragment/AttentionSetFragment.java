/*
 * Shows the user's collected sets as a paged one-column list with pull-to-refresh and load-more,
 * 16 items per request. initView reads login data from the "data" preferences, wires the refresh
 * layout and footer, then calls getDataFromServer. Its callback routes on the response's state
 * field: success goes to parseData, error rolls the page back, and noLogin goes to reLogin, which
 * posts the stored phone and password and then fetches again. currentPage is the shared cursor:
 * onRefresh sets it to 1, onLoadMore adds one, and failed requests take one back; parseData
 * replaces the list on page 1 and appends on later pages.
 */
package com.evterel.fragment.attention.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.attention.adapter.AttentionSetAdapter;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.collect.FindcollectsetEntity;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.WorkActivity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.ACache;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的首页的关注专辑
 */

public class AttentionSetFragment extends BaseDiscoverFragment implements CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {
    private static final String TAG = "AttentionAlbumFragment";
    private View view;
    private ListView lv_album;
    /**
     * Rows shown by the adapter; page 1 replaces this reference with the parsed list, and later
     * pages addAll into it before notifying the adapter.
     */
    private ArrayList<FindcollectsetEntity.Data.Set> setCollList;
    private ACache mAcache;
    private String cacheJson;
    private AttentionSetAdapter adapter;
    private ImageView iv_empty;
    private String userPhone;
    private String password;
    private CanRefreshLayout refresh;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    private RVHeaderFooter footer;
    private ProgressBar pb;
    private TextView tv_loadmore;
    /**
     * One-based page sent to the server; initView and onRefresh reset it, onLoadMore raises it,
     * and failures lower it again when above 1.
     */
    private int currentPage = 1;
    /**
     * Page total from the last successful response, never left at 0 because parseData turns 0 into
     * 1.
     */
    private int pageCount;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String fun = "R";
    /**
     * Compared with each item's userId on click to choose between WorkActivity and
     * OtherWorkActivity.
     */
    private String loginuserId;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_attention_album, null);
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        loginuserId = sharedata.getString("userId", null);
        // The fragment can outlive its view, so a recreated view starts from an empty list instead
        // of rows from an earlier load.
        if (setCollList != null) {
            setCollList.clear();
        }

        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);

        // Makes the first request after (re)creating the view ask for page 1 regardless of how far
        // load-more had gone.
        currentPage = 1;
        can_refresh_header = (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) view.findViewById(R.id.footer);
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A span count of 1 lays the grid out as a single column.
        can_content_view.setLayoutManager(new GridLayoutManager(mActivity, 1));
        // The footer watches the RecyclerView and calls onLoadMore on this fragment through the
        // listener set below.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);

        can_content_view.addItemDecoration(new SpaceItemDecoration(0, false));
        // The request is asynchronous, so the view is returned empty and filled when the callback
        // arrives.
        getDataFromServer();


        return view;
    }

    /**
     * Posts currentPage and a fixed pageSize of 16; for example, after two load-mores currentPage
     * is 3 and the request asks for page 3.
     */
    public void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.RequestcollectSets)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "16")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops both the pull-down and the load-more indicators so neither keeps
                        // spinning after a failure.
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        // Rolls the cursor back so the next load-more asks for the same page
                        // again: a failed page 3 leaves currentPage at 2, and the next onLoadMore
                        // raises it back to 3.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // iv_empty is made visible on any network failure, including failures
                        // while loading a later page.
                        iv_empty.setVisibility(View.VISIBLE);
                        Toast.makeText(mActivity, " 网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: 返回的数据是" + response);
                        if (response != null) {
                            String result = null;
                            try {
                                JSONObject object = new JSONObject(response);
                                // getString throws JSONException if state is absent; that is
                                // caught below and the indicators are still stopped afterwards.
                                result = object.getString("state");
                                if ("success".equals(result)) {

                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    if (currentPage > 1) {
                                        currentPage--;
                                    }
                                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }

                        // Runs after every branch, including unknown states and JSON failures, so
                        // the indicators always stop on a response.
                        if (refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }


    /**
     * Turns a success response into rows and footer state; every outcome is decided by comparing
     * currentPage with pageCount.
     */
    protected void parseData(String response) {
        Gson gson = new Gson();
        FindcollectsetEntity entity = gson.fromJson(response, FindcollectsetEntity.class);
        // totalCount alone decides whether the empty image shows, independent of how many rows
        // this page returned.
        int count = entity.data.totalCount;
        if (count > 0) {
            iv_empty.setVisibility(View.GONE);
        } else {
            iv_empty.setVisibility(View.VISIBLE);
        }
        pageCount = entity.data.pageCount;
        // Treating 0 as 1 lets page 1 of an empty result pass the check below and reach the
        // empty-list handling.
        if (pageCount == 0) {
            pageCount = 1;
        }
        //当前页数不超过总页数
        if (currentPage <= pageCount) {
            if (currentPage == 1) {
                if (setCollList != null) {
                    setCollList.clear();
                }

                // A single page means nothing more can be loaded, so load-more is switched off
                // right after the first page.
                if (pageCount == 1) {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("暂无更多数据");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
                // Each page-1 load builds a new adapter and click listener around the new list, so
                // a refresh fully replaces earlier rows.
                setCollList = entity.data.setCollList;
                if (setCollList != null) {
                    if (setCollList.size() > 0) {
                        adapter = new AttentionSetAdapter(setCollList, mActivity);
                        can_content_view.setAdapter(adapter);
                        adapter.setOnItemClickListener(new AttentionSetAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent;
                                //0删除，1未删除
                                if ("0".equals(adapter.mDatas.get(position).state)) {
                                    Toast.makeText(mActivity, "该作品集已删除", Toast.LENGTH_SHORT).show();
                                } else if ("0".equals(adapter.mDatas.get(position).showState)) {
                                    Toast.makeText(mActivity, "该作品集已删除", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Own sets open WorkActivity with worksId as a String, others
                                    // open OtherWorkActivity with worksId parsed to an int plus
                                    // lookset "1", so each receiver must read the matching extra
                                    // type.
                                    if (adapter.mDatas.get(position).userId.equals(loginuserId)) {
                                        intent = new Intent(mActivity, WorkActivity.class);
                                        intent.putExtra("worksId", adapter.mDatas.get(position).setId);
                                    } else {
                                        intent = new Intent(mActivity, OtherWorkActivity.class);
                                        intent.putExtra("lookset", "1");
                                        intent.putExtra("worksId", Integer.parseInt(adapter.mDatas.get(position).setId));
                                    }
                                    intent.putExtra("worksName", adapter.mDatas.get(position).name);
                                    mActivity.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // Page 1 returned no rows, so the footer shows its no-data text and
                        // load-more is turned off.
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("暂无数据");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                }
            }

            // Later pages reuse the adapter built for page 1; an empty page marks everything
            // loaded instead of appending.
            if (currentPage > 1) {
                ArrayList<FindcollectsetEntity.Data.Set> newlist = entity.data.setCollList;
                if (newlist != null) {
                    if (newlist.size() == 0) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("数据已全部加载");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    } else {
                        setCollList.addAll(newlist);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // The requested page is past pageCount, so the footer shows no more data and stops
            // further load-more calls.
            tv_loadmore.setVisibility(View.VISIBLE);
            tv_loadmore.setText("暂无更多数据");
            pb.setVisibility(View.GONE);
            footer.setLoadEnable(false);
        }
    }


    /*
   * 请求重新登录
   * */
    protected void reLogin() {
        // Credentials are read again here, and String.valueOf sends a missing value as the text
        // "null".
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {
                    // Failure here does nothing; the indicators were already stopped by the
                    // callback that called reLogin.
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        String state = null;
                        try {
                            JSONObject object = new JSONObject(response);
                            state = object.getString("state");
                            // On success the same page is requested again; any other state only
                            // shows the server-error toast.
                            if (state.equals("success")) {
                                getDataFromServer();
                            } else {
                                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onLoadMore() {
        // The page only advances when the delayed runnable runs, 1000 ms after the footer asks for
        // more.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDataFromServer();
            }
        }, 1000);

    }

    @Override
    public void onRefresh() {
        // After 1000 ms it resets to page 1, hides the footer text, shows the progress bar and
        // re-enables load-more that parseData may have disabled.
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
