/*
 * Lists the users the current user follows, ten per page, with pull-to-refresh and load-more.
 * currentPage decides the mode: refresh sets it to 1, and load more raises it while it is below
 * pageCount. getDataFromServer posts that page, and processData parses the reply with Gson. Page 1
 * replaces listConcerns and builds a new static adapter over it; later pages append to that same
 * list. Failures swap the content for a shared exception page, whose retry button calls initView
 * and fetches again. A noLogin state logs in with the saved phone and password and then refetches
 * the same page.
 */
package com.evterel.fragment.me.artfriend.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.artfriend.adapter.ConcernAdapter;
import com.evterel.fragment.me.artfriend.bean.ConcernBean;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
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

public class ConcernActivity extends BaseActivity {
    private static final String TAG = "ConcernActivity";

    //    自定义控件LoadMoreListView，实现了下拉刷新和加载
    private LoadMoreListView listview_concern;
    /**
     * Built once by initProgressDialog and shown again on later calls.
     */
    private Dialog loadbar;//网络加载界面

    /**
     * The value 1 means the response replaces the list; any higher value means it is appended.
     */
    private int currentPage = 1; //记录当前页的变量id值，默认为1
    /**
     * Taken from each success response, with 0 raised to 1; load more is allowed only while
     * currentPage is below it.
     */
    private int pageCount;//记录总页数

    /**
     * Read from the "data" preferences; any of them may be null when nobody has logged in.
     */
    private String userId, userPhone, password;

    /**
     * After page 1 this is the very list the adapter was built with, which is why appending to it
     * updates the rows shown.
     */
    private ArrayList<ConcernBean.Data.Focus> listConcerns = new ArrayList<ConcernBean.Data.Focus>();

    private ConcernBean concernBean;
    private String iUserId = null;//被关注用户的id

    private DisplayImageOptions displayImageOptions;//图片显示配置

    /**
     * Kept in a field because initView sets this layout again after the exception page has
     * replaced it.
     */
    private int pageLayout = R.layout.act_my_concern;
    //自定义下拉刷新布局
    private RefreshAndLoadMoreView lv_concern;

    /**
     * Holds the last successful raw response under the key "ConcernAcitvity"; this class only
     * writes that key and never reads it.
     */
    private ACache mAcache;

    @Override
    protected void initVariables() {
        //首先获取ACache实例
        mAcache = ACache.get(this);
        //初始化ImageLoader
        ImageLoaderUtils.initBigImageLoader(this);
        //获取显示图片的属性
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        // userId is sent with every fetch, and phone and password are used by reLogin.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone =  sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initView();
    }

    // 动态修改界面
    public void initView() {
        // The content view is set again on every call, so a retry from the exception page gets
        // fresh list views and listeners. The new list view has no adapter until one is attached.
        setContentView(pageLayout);
        ImageView iv_concern_back = (ImageView) findViewById(R.id.iv_concern_back);
        iv_concern_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_concern = (RefreshAndLoadMoreView) findViewById(R.id.lv_concern);
        listview_concern = (LoadMoreListView) findViewById(R.id.listview_concern);
        lv_concern.setLoadMoreListView(listview_concern);
        listview_concern.setRefreshAndLoadMoreView(lv_concern);
        listview_concern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listConcerns directly, so the adapter must be showing
                // listConcerns in the same order.
                iUserId = listConcerns.get(position).userId;
                Intent intent = new Intent();
                intent.putExtra("id", iUserId);
                intent.setClass(ConcernActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
        // Both values must be null for the warning to show, and loading still goes ahead.
        if (userPhone == null && password == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }

        // 设置刷新加载事件
        lv_concern.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after a 1000 ms delay.
                lv_concern.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The page is reset before the network check, so even an offline refresh
                        // leaves the next fetch on page 1.
                        currentPage = 1;
                        if (CheckNetConnect.isNetworkAvailable(ConcernActivity.this)) {
                            //还原数据.
                            listview_concern.setHaveMoreData(true);
                            getDataFromServer();
                        } else {
                            Toast.makeText(ConcernActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            // Offline, both the refresh spinner and the load-more footer are
                            // stopped so they do not keep spinning.
                            lv_concern.setRefreshing(false);
                            listview_concern.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });
        listview_concern.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The static adapter stays null until a non-empty first page arrives, so load more
                // does nothing before that.
                if (adapter != null && listview_concern.getAdapter() != null) {
                    // Continues only when the last row is visible and its bottom fits inside the
                    // list, which means the list is scrolled to the end.
                    if (listview_concern.getLastVisiblePosition() == listview_concern.getAdapter().getCount() - 1 &&
                            listview_concern.getChildAt(listview_concern.getChildCount() - 1).getBottom() <= listview_concern.getHeight()
                    //验证是否触发事件
                    ) {
                        // With pageCount 3, a currentPage of 2 loads page 3; at 3, the else branch
                        // marks that there is no more data.
                        if (currentPage < pageCount) {

                            lv_concern.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (CheckNetConnect.isNetworkAvailable(ConcernActivity.this)) {
                                        // The page is raised only when online, so a failed offline
                                        // attempt retries the same page next time.
                                        currentPage = currentPage + 1;
                                        getDataFromServer();
                                    } else {
                                        Toast.makeText(ConcernActivity.this,
                                                "请检查网络！", Toast.LENGTH_SHORT).show();
                                        lv_concern.setRefreshing(false);
                                        listview_concern.onLoadComplete();
                                    }
                                }
                            }, 1000);
                        } else {
                            listview_concern.setHaveMoreData(false);
                            lv_concern.setRefreshing(false);
                            listview_concern.onLoadComplete();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The dialog is shown before the first fetch; the fetch callbacks dismiss it.
        initProgressDialog();
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        // The field is static and the adapter was built with this activity, so it is dropped here
        // to stop the destroyed activity from staying reachable.
        adapter = null;
        super.onDestroy();
    }

    /**
     * 加载数据加载提示
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Static, so the field is shared by every instance; it is cleared when the activity is destroyed.
     */
    public static ConcernAdapter adapter;
    private void getDataFromServer() {
        // Sends the current page as a string with a fixed page size of 10; userId is sent even
        // when null.
        OkHttpUtils.post().url(URLTOServer.myConcern).addParams("userId", userId)
                .addParams("page", String.valueOf(currentPage)).addParams("pageSize", "10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
                // The fields still point at the old list views, so the calls below act on views
                // that are no longer shown.
                setContentView(StaticData.exceptionPage);
                click();
                lv_concern.setRefreshing(false);
                listview_concern.onLoadComplete();
                Toast.makeText(ConcernActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                loadbar.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response: " + response);
                if (response == null) {
                    setContentView(StaticData.exceptionPage);
                    click();
                    lv_concern.setRefreshing(false);
                    listview_concern.onLoadComplete();
                    Toast.makeText(ConcernActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // Whatever state processData finds, the dialog and both indicators are stopped
                    // afterwards.
                    processData(response);
                    loadbar.dismiss();
                    lv_concern.setRefreshing(false);
                    listview_concern.onLoadComplete();
                }
            }
        });
    }

    private void processData(String response) {
        Log.d(TAG, "processData: " + response);
        Gson gson = new Gson();
        // The response is parsed inside the try block, where state, data and focus are also read.
        try {
            concernBean = gson.fromJson(response, ConcernBean.class);
            // A missing state makes equals throw, and the catch below shows the exception page.
            String state = concernBean.state;
            if (state.equals("success")) {
                // Remove followed by put replaces the cached copy with this newest successful
                // response.
                mAcache.remove("ConcernAcitvity");
                mAcache.put("ConcernAcitvity", response);
                pageCount = concernBean.data.pageCount;
                // A count of 0 (nobody followed) is treated as one page, so page 1 still runs and
                // shows the empty tip.
                if (pageCount == 0)
                    pageCount = 1;
                // A page beyond pageCount is ignored and changes nothing.
                if (currentPage <= pageCount) {
                    //刷新数据
                    if (currentPage == 1) {
                        listConcerns = (ArrayList<ConcernBean.Data.Focus>) concernBean.data.focus;
                        // With only one page, load more is switched off straight away.
                        if (pageCount == 1) {
                            listview_concern.setHaveMoreData(false);
                            lv_concern.setRefreshing(false);
                            listview_concern.onLoadComplete();
                        }
                        if (listConcerns != null) {
                            if (listConcerns.size() > 0) { //不为空就显示，为空就不显示
                                // A new adapter is built for every first page; the static field
                                // keeps it so click() can reattach it later.
                                adapter = new ConcernAdapter(listConcerns, ConcernActivity.this);
                                if (adapter != null)
                                    listview_concern.setAdapter(adapter);
                            } else {
                                // For an empty or absent list the adapter is removed and the
                                // footer tip reads "no more data".
                                listview_concern.setAdapter(null);
                                listview_concern.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview_concern.setAdapter(null);
                            listview_concern.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        // Later pages are appended to listConcerns, the list the adapter was built
                        // with, and the adapter is then notified.
                        ArrayList<ConcernBean.Data.Focus> morelist = (ArrayList<ConcernBean.Data.Focus>) concernBean.data.focus;
                        if (listConcerns != null && morelist != null) {
                            if (morelist.size() == 0) {
                                // An empty later page only shows an "all data loaded" toast;
                                // currentPage has already been raised.
                                Toast.makeText(ConcernActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                listConcerns.addAll(morelist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (state.equals("error")) {
                // The server's own message is shown in the toast.
                setContentView(StaticData.exceptionPage);
                click();
                lv_concern.setRefreshing(false);
                listview_concern.onLoadComplete();
                String message = concernBean.message;
                Toast.makeText(ConcernActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // Re-login refetches currentPage, so a session that expires mid-paging resumes on
                // the same page.
                reLogin();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            lv_concern.setRefreshing(false);
            listview_concern.onLoadComplete();
            Toast.makeText(this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重新登录方法
     */
    protected void reLogin() {
        // A failed login request shows the error page, whose retry button refetches.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                setContentView(StaticData.exceptionPage);
                click();
                lv_concern.setRefreshing(false);
                listview_concern.onLoadComplete();
                Toast.makeText(ConcernActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject retObject = new JSONObject(response);
                    if (retObject.getString("state").equals("success")) {
                        getDataFromServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击事件
     */
    public void click() {
        // Looks up views of the exception page, which is why it is called only right after that
        // page has been set.
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the retry when the tap comes too soon after the previous one.
                if (!NoDoubleClickListener.isFastClick()) {
                    initView();
                    // Past page 1 the existing adapter, which already holds the appended rows, is
                    // reattached; on page 1 the fetch builds a new adapter.
                    if (currentPage > 1 && adapter != null) {
                        listview_concern.setAdapter(adapter);
                    }
                    getDataFromServer();
                }
            }
        });

        // The exception page has its own back button, which also closes the activity.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
