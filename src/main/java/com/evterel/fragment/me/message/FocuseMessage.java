/*
 * Shows follow messages as a paged list that supports pull-to-refresh, loading more at the bottom
 * and a retry screen. initVariables reads the stored login data, and initViews builds the list and
 * requests page 1. queryfocuseMess sends currentPage as "nowPage" and passes each reply to
 * processData, which replaces the list for page 1 and appends to it for later pages. Network
 * errors, empty replies, an "error" state and exceptions while parsing switch the screen to
 * StaticData.exceptionPage; click then wires its retry control, which rebuilds the layout and
 * starts again from page 1. A "noLogin" state calls reLogin, which repeats the query once the
 * login succeeds.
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
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.message.adapter.FocuseMessageAdapter;
import com.evterel.fragment.me.message.bean.FocuseMessageBean;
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

public class FocuseMessage extends BaseActivity {
    private static final String TAG = "FocuseMessage";
    public FocuseMessageAdapter adapter;
    private LoadMoreListView listview;

    // 下拉刷新

    private RefreshAndLoadMoreView mSwipeRefreshLayout;

    /**
     * Page sent as "nowPage". Load-more raises it just before its request, and refresh and retry
     * set it back to 1.
     */
    private int currentPage = 1;
    /**
     * Total pages from the last successful reply; load-more only requests while currentPage is
     * below it.
     */
    private int pageCount;
    // 保存新数据
    private ArrayList<FocuseMessageBean.Data.Lists> arrayList = new ArrayList<FocuseMessageBean.Data.Lists>();
    private FocuseMessageBean messageBean;
    private String userPhone;
    private String password;
    /**
     * Kept in a field so initView can bring back the normal layout after the exception page has
     * replaced it.
     */
    private int pageLayout = R.layout.act_message;

    @Override
    protected void initVariables() {
        // 本地数据保存
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initView must run before the first request because the response handlers use listview
        // and mSwipeRefreshLayout.
        initView();
        queryfocuseMess();
    }

    public void initView() {
        // A repeated call from retry replaces the old views, and the lookups below bind the fields
        // and listeners to the new ones.
        setContentView(pageLayout);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listview = (LoadMoreListView) findViewById(R.id.lv_message);
        // 下拉刷新
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // Links the refresh layout and the list both ways so either can end the other's loading
        // state.
        mSwipeRefreshLayout.setLoadMoreListView(listview);

        listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        // 下拉刷新数据
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 延时1S执行刷新
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The page resets to 1 even without a network. Only with a network is
                        // paging switched back on and page 1 requested; otherwise the indicators
                        // are just hidden.
                        currentPage = 1;
                        if (CheckNetConnect.isNetworkAvailable(FocuseMessage.this)) {
                            listview.setHaveMoreData(true);// 重新加载
                            queryfocuseMess();
                        } else {
                            Toast.makeText(FocuseMessage.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                            listview.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });
        // 加载更多数据
        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // adapter stays null until a page 1 with items arrives, so no load-more happens
                // before that.
                if (adapter != null && listview.getAdapter() != null) {
                    // Same bottom test: the last adapter item is visible and the last child's
                    // bottom lies within the list's height.
                    if (listview.getLastVisiblePosition() == listview.getAdapter().getCount() - 1
                            && listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()) {

                        // Example: with pageCount 4 and currentPage 3, page 4 is requested; at
                        // currentPage 4, paging is switched off.
                        if (currentPage < pageCount) {
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The network check runs after the 1000 ms delay, and
                                    // currentPage only rises when a request is actually sent.
                                    if (CheckNetConnect.isNetworkAvailable(FocuseMessage.this)) {
                                        currentPage = currentPage + 1;
                                        queryfocuseMess();
                                    } else {
                                        Toast.makeText(FocuseMessage.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载圆圈
                                        listview.onLoadComplete();
                                    }
                                }
                            }, 1000);
                        } else {
                            listview.setHaveMoreData(false);// 结束加载
                            mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                            listview.onLoadComplete();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * 关注消息接口
     */
    private void queryfocuseMess() {
        // Only the page number is sent; the login is expected to be held by the HTTP client, and a
        // "noLogin" reply leads to reLogin.
        OkHttpUtils.post().url(URLTOServer.queryfocuseMess)
                .addParams("nowPage", String.valueOf(currentPage)).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // On failure the whole screen becomes the exception page, and click wires its
                // controls; the indicator calls then act on the list views found by the last
                // initView.
                setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                listview.onLoadComplete();
                Toast.makeText(FocuseMessage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response: " + response);
                if (response == null) {
                    setContentView(StaticData.exceptionPage);
                    click();
                    mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                    listview.onLoadComplete();
                    Toast.makeText(FocuseMessage.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // processData shows its own exception page when needed; the indicators are
                    // stopped here after it returns in either case.
                    processData(response);
                    mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                    listview.onLoadComplete();
                }
            }
        });
    }

    /**
     * 处理json数据
     *
     * @param response 服务器返回的json
     */
    private void processData(String response) {
        try {
            Log.d(TAG, "processData: " + response);
            Gson gson = new Gson();
            // Gson parse errors, a null state and any exception thrown while reading the reply all
            // reach the catch below, which shows the exception page.
            messageBean = gson.fromJson(response, FocuseMessageBean.class);
            String state = messageBean.state;
            if (state.equals("success")) {

                // Zero pages is mapped to one so the page-1 branch still runs and shows the empty
                // tip.
                pageCount = Integer.valueOf(messageBean.data.totalPage);
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // 判断是否加载下一页数据
                if (currentPage <= pageCount || pageCount == 0) {
                    // Page 1 replaces arrayList and creates a new adapter; other pages go to the
                    // append branch.
                    if (currentPage == 1) {
                        // 保存获取数据
                        arrayList = messageBean.data.list;

                        // With a single page, paging is switched off at once so the bottom of the
                        // list requests nothing more.
                        if (pageCount == 1) {// 如果只有一页数据
                            listview.setHaveMoreData(false);// 结束加载
                            mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                            listview.onLoadComplete();
                        }
                        // A null or empty page-1 list removes the adapter and shows a tip text in
                        // its place.
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                adapter = new FocuseMessageAdapter(arrayList, this);
                                if (adapter != null) {
                                    listview.setAdapter(adapter);
                                }
                            } else {
                                listview.setAdapter(null);
                                listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview.setAdapter(null);
                            listview.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        // A later page with no items only shows a toast; a null list is ignored;
                        // otherwise the items are appended and the adapter redraws.
                        ArrayList<FocuseMessageBean.Data.Lists> morelist = messageBean.data.list;
                        if (arrayList != null) {
                            if (morelist != null) {
                                if (morelist.size() == 0) {
                                    Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    arrayList.addAll(morelist);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                }

            } else if (state.equals("error")) {
                // An "error" state shows the exception page along with the message text the server
                // sent.
                setContentView(StaticData.exceptionPage);
                click();
                String message = messageBean.message;
                mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                listview.onLoadComplete();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // After a successful login, reLogin repeats the same page request.
                reLogin();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            listview.onLoadComplete();
            Toast.makeText(this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重新登陆
     */
    protected void reLogin() {
        // Logs in with the stored phone and password and, on success, queries currentPage again
        // unchanged; any other state, or a reply that cannot be parsed, ends without a message.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);// 隐藏加载布局
                listview.onLoadComplete();
                Toast.makeText(FocuseMessage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("success")) {
                        queryfocuseMess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //重新加载
    public void click() {
        // Looks up controls in the current content view, so it must run right after
        // setContentView(StaticData.exceptionPage), which is what each caller here does.
        RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that isFastClick reports as too quick; otherwise it resets to page
                // 1, rebuilds the normal layout and requests again.
                if (!NoDoubleClickListener.isFastClick()) {
                    currentPage = 1;
                    initView();
                    queryfocuseMess();
                }
            }
        });
        //返回
        ImageView back = (ImageView) findViewById(R.id.back);
        // Back on the exception page closes the activity, as on the normal layout.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
