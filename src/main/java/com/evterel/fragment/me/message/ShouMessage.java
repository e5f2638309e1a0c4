/*
 * Shows the server's collection messages as a paged list with pull-to-refresh and
 * scroll-to-load-more. initViews builds the layout and requests page 1. A refresh resets
 * currentPage to 1, and load-more advances it while it is below pageCount. queryCollectMess posts
 * the page number and passes the body to processData, which replaces the list on page 1 or appends
 * to it on later pages; currentPage, pageCount, arrayList and adapter are shared across these
 * callbacks. Failures swap in an exception page whose retry rebuilds the views, and a noLogin
 * state triggers reLogin with the stored credentials before the same page is requested again.
 */
package com.evterel.fragment.me.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.message.adapter.ShouMessageAdapter;
import com.evterel.fragment.me.message.bean.ShouMessageImgBean;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouMessage extends BaseActivity {
    private static final String TAG = "SundryMessage";
    public ShouMessageAdapter adapter;
    private LoadMoreListView listview;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private ShouMessageImgBean messageBean;
    /**
     * currentPage is 1-based and is sent as nowPage; pageCount comes from the server's totalPage
     * in processData and stays 0 until the first successful response.
     */
    private int currentPage = 1, pageCount;
    /**
     * After page 1 this field holds the parsed list object itself, which the adapter is built on,
     * so later pages appended here show up after notifyDataSetChanged.
     */
    private ArrayList<ShouMessageImgBean.Data.Lists> arrayList = new
            ArrayList<ShouMessageImgBean.Data.Lists>();
    private int pageLayout = R.layout.act_message;
    private String userPhone;
    private String password;

    @Override
    protected void initVariables() {
        // These credentials are read only by reLogin; either is null if it was never stored.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initView must run first because the request callbacks use listview and
        // mSwipeRefreshLayout, which it assigns.
        initView();
        queryCollectMess();
    }

    @Override
    protected void loadData() {

    }

    public void initView() {
        // Also called from the retry handler in click, so it re-inflates the page and rebinds
        // every field and listener to the new views.
        setContentView(pageLayout);
        // 添加返回按钮
        ImageView iv_back = (ImageView) this.findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ShouMessage.this.finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (LoadMoreListView) this.findViewById(R.id.lv_message);
        // 刷新加载
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // The refresh view and the list are linked both ways so each can reset the other's loading
        // state.
        mSwipeRefreshLayout.setLoadMoreListView(listview);
        listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh work runs after a 1000 ms delay.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is reset before the network check, so a failed check still
                        // leaves currentPage at 1.
                        currentPage = 1;
                        if (!CheckNetConnect.isNetworkAvailable(ShouMessage.this)) {
                            Toast.makeText(ShouMessage.this, "请检查网络！", Toast.LENGTH_SHORT).show
                                    ();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        } else {
                            // 判断网络正常，更改有没有可加载的状态
                            listview.setHaveMoreData(true);
                            // The preceding setHaveMoreData(true) re-enables load-more, which may
                            // have been switched off when the last page was reached earlier.
                            queryCollectMess();
                        }
                    }
                }, 1000);
            }
        });
        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Nothing is paged until page 1 has produced an adapter with items; the list is
                // then paged only when its last item is visible and that item's bottom fits inside
                // the list height.
                if (adapter == null || listview.getAdapter() == null) {

                } else if (listview.getLastVisiblePosition() == (listview.getAdapter().getCount() -
                        1) && listview
                        .getChildAt(listview.getChildCount() - 1).getBottom() <=
                        listview.getHeight()) {
                    // Example: with pageCount 3, currentPage 2 fetches page 3, and currentPage 3
                    // falls to the else branch that marks the list as complete.
                    if (currentPage < pageCount) {
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!CheckNetConnect.isNetworkAvailable(ShouMessage.this)) {
                                    Toast.makeText(ShouMessage.this, "请检查网络！", Toast
                                            .LENGTH_SHORT).show();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    listview.onLoadComplete();
                                } else {
                                    // The page advances only after the network check passes, so a
                                    // failed check does not skip a page.
                                    currentPage = currentPage + 1;
                                    queryCollectMess();
                                }
                            }
                        }, 1000);
                    } else {
                        listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        listview.onLoadComplete();
                    }
                }
            }
        });

        // 设置控件状态
        tv_title.setText("收藏");

    }

    /**
     * 联网请求收藏信息
     */
    private void queryCollectMess() {
        String url = URLTOServer.queryCollectMess;
        // Posts the current page as the nowPage parameter to the collection endpoint.
        OkHttpUtils.post().url(url).addParams("nowPage", String.valueOf(currentPage))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a transport error the content becomes the exception page, and click
                        // then wires its retry and back buttons.
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(ShouMessage.this, R.string.net_error, Toast
                                .LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        // A null body takes the same error path as a transport failure, with a
                        // server-empty toast.
                        if (response == null) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                            Toast.makeText(ShouMessage.this, "服务器返回为空！", Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            // The spinner and footer are stopped after parsing, whatever
                            // processData decided.
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 解析联网得到的信息
     */
    private void processData(String response) {
        try {
            Log.d(TAG, "processData: " + response);
            Gson gson = new Gson();
            // A malformed body, a missing state or data, or a non-numeric totalPage throws and
            // lands in the catch block below.
            messageBean = gson.fromJson(response, ShouMessageImgBean.class);
            String state = messageBean.state;
            if (state.equals("success")) {
                pageCount = Integer.valueOf(messageBean.data.totalPage);
                // Zero pages is treated as one, so an empty result counts as a single complete
                // page and load-more is disabled.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // A response for a page beyond pageCount is ignored.
                if (currentPage > pageCount && pageCount != 0) {
                } else {
                    if (currentPage == 1) {
                        // 第一次加载，以及重新刷新时第一次加载，需要重新设置控件的状态
                        arrayList = messageBean.data.list;
                        // With only one page there is nothing more to load, so load-more is turned
                        // off here.
                        if (pageCount == 1) {
                            listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                adapter = new ShouMessageAdapter(arrayList, this);
                                if (adapter != null) {
                                    listview.setAdapter(adapter);

                                }
                            } else {
                                // An empty or absent list detaches the adapter and shows the
                                // no-more-data tip text instead.
                                listview.setAdapter(null);
                                listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview.setAdapter(null);
                            listview.getTipContext().setText("暂无更多数据");
                        }
                    } else {// 如果不是第一页，直接在后面拼接数据就好了
                        ArrayList<ShouMessageImgBean.Data.Lists> morelist = messageBean.data
                                .list;
                        // Later pages are appended only when both lists exist; an empty page shows
                        // an all-loaded toast instead.
                        if (arrayList != null && morelist != null) {
                            if (morelist.size() == 0) {
                                Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                arrayList.addAll(morelist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (state.equals("error")) {
                // A server error state shows the exception page together with the server's own
                // message.
                setContentView(StaticData.exceptionPage);
                click();
                String message = messageBean.message;
                mSwipeRefreshLayout.setRefreshing(false);
                listview.onLoadComplete();
                Toast.makeText(ShouMessage.this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // reLogin repeats the request for the same currentPage once it succeeds.
                reLogin();
            }
        } catch (Exception e) {
            // Any parse or runtime failure ends in the exception page with a service-unavailable
            // toast.
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            listview.onLoadComplete();
            Toast.makeText(ShouMessage.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // Posts the stored phone and password to the re-login endpoint, then parses its state
        // field.
        String url = URLTOServer.reLoginUrl;
        OkHttpUtils.post().url(url).addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        showLoadError(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                // On success the original collection request is repeated with the
                                // unchanged currentPage.
                                queryCollectMess();
                            } else {
                                showLoadError("服务不可用！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadError("服务不可用！");
                        }
                    }
                });
    }

    /**
     * Shared failure path for reLogin: exception page, retry wiring, stop loading indicators,
     * toast.
     */
    private void showLoadError(String message) {
        setContentView(StaticData.exceptionPage);
        click();
        mSwipeRefreshLayout.setRefreshing(false);
        listview.onLoadComplete();
        Toast.makeText(ShouMessage.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after setContentView(StaticData.exceptionPage), because it looks up loading_again
     * and back in that layout.
     */
    public void click() {
        // 设置点击页面重新加载附加点击事件
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);

        exceptionPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick suppresses repeated taps, so a burst of taps starts only one reload.
                if (!NoDoubleClickListener.isFastClick()) {
                    // 重新加载界面
                    currentPage = 1;
                    // The page is reset to 1 before the views are rebuilt and page 1 is requested
                    // again.
                    initView();
                    // 请求网络加载数据
                    queryCollectMess();
                }

            }
        });

        // Rebinds back on the exception page, so it still closes the activity.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

}
