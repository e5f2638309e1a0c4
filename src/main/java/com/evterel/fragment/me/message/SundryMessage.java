/*
 * Shows one of three message kinds — collections, comments or likes — as a paged list with
 * pull-to-refresh and scroll-to-load-more. The messageType intent extra selects the title and
 * endpoint in initView. querySundryMess posts the page number to that endpoint, and processData
 * replaces the list on page 1 or appends to it on later pages. currentPage, pageCount, arrayList,
 * adapter and url are shared across the callbacks. Failures swap in an exception page whose retry
 * rebuilds the views; a noLogin state triggers reLogin with the stored credentials and then
 * requests the same page again.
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
import com.evterel.fragment.me.message.adapter.SundryMessageAdapter;
import com.evterel.fragment.me.message.bean.MessageImgBean;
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

public class SundryMessage extends BaseActivity {
    private static final String TAG = "SundryMessage";
    public SundryMessageAdapter adapter;
    private LoadMoreListView listview;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Holds the messageType extra; it picks the title and url and is passed to the adapter.
     */
    private String type;
    private MessageImgBean messageBean;
    /**
     * currentPage is 1-based and sent as nowPage; pageCount is copied from the server's totalPage
     * and stays 0 until the first successful response.
     */
    private int currentPage = 1, pageCount;
    /**
     * After page 1 this holds the parsed list object that the adapter wraps, so pages appended
     * here appear after notifyDataSetChanged.
     */
    private ArrayList<MessageImgBean.Data.Lists> arrayList = new
            ArrayList<MessageImgBean.Data.Lists>();
    private int pageLayout = R.layout.act_message;
    /**
     * Set in initView from type, and read by every querySundryMess call.
     */
    private String url;
    private String userPhone;
    private String password;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // These credentials are used only by reLogin; each is null if never stored.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        type = getIntent().getStringExtra("messageType");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initView must come first because it assigns url and the views that querySundryMess and
        // its callbacks use.
        initView();
        querySundryMess();
    }

    public void initView() {
        // Re-run by the retry handler, so the layout, fields and listeners are rebuilt on fresh
        // views each time.
        setContentView(pageLayout);
        // 添加返回按钮
        ImageView iv_back = (ImageView) this.findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SundryMessage.this.finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (LoadMoreListView) this.findViewById(R.id.lv_message);
        // 刷新加载
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // The refresh view and the list are linked both ways so either can clear the other's
        // loading state.
        mSwipeRefreshLayout.setLoadMoreListView(listview);
        listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset happens before the network check, so even a failed check leaves
                        // the list on page 1.
                        currentPage = 1;
                        if (!CheckNetConnect.isNetworkAvailable(SundryMessage.this)) {
                            Toast.makeText(SundryMessage.this, "请检查网络！", Toast.LENGTH_SHORT).show
                                    ();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        } else {
                            // 判断网络正常，更改有没有可加载的状态
                            listview.setHaveMoreData(true);
                            // The preceding setHaveMoreData(true) re-enables load-more in case an
                            // earlier last page had turned it off.
                            querySundryMess();
                        }
                    }
                }, 1000);
            }
        });
        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Paging waits until page 1 built an adapter, and then runs only when the last
                // item is visible with its bottom inside the list height.
                if (adapter == null || listview.getAdapter() == null) {

                } else if (listview.getLastVisiblePosition() == (listview.getAdapter().getCount() -
                        1) && listview
                        .getChildAt(listview.getChildCount() - 1).getBottom() <=
                        listview.getHeight()) {
                    // Example: pageCount 2 and currentPage 1 loads page 2; at currentPage 2 the
                    // else branch marks the list as complete.
                    if (currentPage < pageCount) {
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!CheckNetConnect.isNetworkAvailable(SundryMessage.this)) {
                                    Toast.makeText(SundryMessage.this, "请检查网络！", Toast
                                            .LENGTH_SHORT).show();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    listview.onLoadComplete();
                                } else {
                                    // The page advances only after the network check passes, so a
                                    // failed check does not skip a page.
                                    currentPage = currentPage + 1;
                                    querySundryMess();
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
        if (type.equals("shou")) {
            tv_title.setText("收藏");
            url = URLTOServer.queryCollectMess;
        } else if (type.equals("ping")) {
            tv_title.setText("评论");
            url = URLTOServer.queryCommentMess;
        } else if (type.equals("dian")) {
            tv_title.setText("点赞");
            url = URLTOServer.queryFabulousMess;
        }
    }

    @Override
    protected void loadData() {
    }

    /**
     * 联网请求收藏/评论/点赞信息
     */
    private void querySundryMess() {
        // Posts the current page as nowPage to whichever endpoint initView chose.
        OkHttpUtils.post().url(url).addParams("nowPage", String.valueOf(currentPage))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A transport error shows the exception page, then click wires its retry
                        // and back buttons.
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(SundryMessage.this, R.string.net_error, Toast
                                .LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        // A null body is handled like a failure, with a server-empty toast.
                        if (response == null) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                            Toast.makeText(SundryMessage.this, "服务器返回为空！", Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            // Loading indicators are stopped after parsing, whatever processData
                            // decided.
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 解析联网得到的评论/点赞/收藏信息
     */
    private void processData(String response) {
        try {
            Log.d(TAG, "processData: " + response);
            Gson gson = new Gson();
            // Malformed JSON, a missing state or data, or a non-numeric totalPage throws and
            // reaches the catch block below.
            messageBean = gson.fromJson(response, MessageImgBean.class);
            String state = messageBean.state;
            if (state.equals("success")) {
                pageCount = Integer.valueOf(messageBean.data.totalPage);
                // Zero pages becomes one, so an empty result is treated as a single complete page.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // A response for a page beyond pageCount is ignored.
                if (currentPage > pageCount && pageCount != 0) {
                } else {
                    if (currentPage == 1) {
                        // Page 1, whether first load or refresh, replaces the whole list.
                        arrayList = messageBean.data.list;
                        // A single page means nothing more to load, so load-more is disabled.
                        if (pageCount == 1) {
                            listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                // The adapter also receives type, alongside the list it wraps.
                                adapter = new SundryMessageAdapter(arrayList, this, type);
                                if (adapter != null) {
                                    listview.setAdapter(adapter);

                                }
                            } else {
                                // An empty or missing list detaches the adapter and shows the
                                // no-more-data tip text.
                                listview.setAdapter(null);
                                listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview.setAdapter(null);
                            listview.getTipContext().setText("暂无更多数据");
                        }
                    } else {// 如果不是第一页，直接在后面拼接数据就好了
                        ArrayList<MessageImgBean.Data.Lists> morelist = messageBean.data.list;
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
                // A server error state shows the exception page with the server's message.
                setContentView(StaticData.exceptionPage);
                click();
                String message = messageBean.message;
                mSwipeRefreshLayout.setRefreshing(false);
                listview.onLoadComplete();
                Toast.makeText(SundryMessage.this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // reLogin re-requests the same currentPage on success.
                reLogin();
            }
        } catch (Exception e) {
            // Any other failure while parsing or binding ends in the exception page with a
            // service-unavailable toast.
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            listview.onLoadComplete();
            Toast.makeText(SundryMessage.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the stored phone and password to the re-login endpoint and reads the state field of
     * the reply.
     */
    protected void reLogin() {
        String url = URLTOServer.reLoginUrl;
        OkHttpUtils.post().url(url).addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        showReLoginError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                // Success repeats the message request for the unchanged
                                // currentPage and endpoint.
                                querySundryMess();
                            } else {
                                // A non-success reply, a transport error and unparseable JSON all
                                // end in the same net_error toast.
                                showReLoginError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showReLoginError();
                        }
                    }
                });
    }

    private void showReLoginError() {
        setContentView(StaticData.exceptionPage);
        click();
        mSwipeRefreshLayout.setRefreshing(false);
        listview.onLoadComplete();
        Toast.makeText(SundryMessage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must follow setContentView(StaticData.exceptionPage), since it looks up that layout's
     * loading_again and back views.
     */
    public void click() {
        // 设置点击页面重新加载附加点击事件
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);

        exceptionPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick filters rapid repeat taps, so only one reload starts.
                if (!NoDoubleClickListener.isFastClick()) {
                    // 重新加载界面
                    initView();
                    // Setting the page after initView is equivalent to setting it before, because
                    // initView does not read currentPage.
                    currentPage = 1;
                    // 请求网络加载数据
                    querySundryMess();
                }

            }
        });

        // Rebinds back on the exception page so it still closes the activity.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

}
