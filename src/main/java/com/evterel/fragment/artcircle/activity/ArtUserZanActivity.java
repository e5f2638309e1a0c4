/*
 * Shows a paged list of the users who liked one blog post, given by the blogId extra, with
 * pull-to-refresh and load-more on scroll. getDataFromServer posts blogId, the page and a fixed
 * page size of 20; parseData creates the adapter for page 1 and appends to the same list for later
 * pages. Refresh resets pageIndex to 1, an idle scroll at the bottom raises it, and a failed
 * request lowers it again. The activity adds itself to the application's destroy list, and reports
 * its visible time in onStop like the message screen.
 */
package com.evterel.fragment.artcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.adapter.ArtCircleZanAdapter;
import com.evterel.fragment.artcircle.bean.ArtCircleZanDetailBean;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ArtUserZanActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "ArtUserZanActivity";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView index_back;    //返回键
    private ListView lv_art_zan;

    /**
     * Taken from the "blogId" extra; it defaults to 0 when the extra is absent.
     */
    private int blogId;
    /**
     * One-based page sent as "page"; it is raised before a load-more request and stepped back in
     * onError.
     */
    private int pageIndex = 1;//请求页码

    private ArtCircleZanAdapter artCircleZanAdapter;
    private ArtCircleZanDetailBean artCircleZanDetailBean;
    private List<ArtCircleZanDetailBean.Data.Liker> liker;
    private List<ArtCircleZanDetailBean.Data.Liker> moreLiker;

    private String className;
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_user_zan);
        Intent intent = getIntent();
        blogId = intent.getIntExtra("blogId", 0);
        //销毁所有activity管理器
        TyjApplication.addDestoryActivityList(this);
        getDataFromServer();
        initRefresh();
    }

    private void initRefresh() {
        index_back = (ImageView) this.findViewById(R.id.index_back);
        index_back.setOnClickListener(this);
        //刷新控件 设置背景及其布局监听
        mSwipeRefreshLayout = (SwipeRefreshLayout) super.findViewById(
                R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新时的旋转颜色
        mSwipeRefreshLayout.setColorSchemeColors(0xffff0000);
        //设置刷新图标大小
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        //手指滚动距离
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);

        lv_art_zan = (ListView) findViewById(R.id.lv_art_zan);
        lv_art_zan.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:    //判断滚动到底部
                        // End of list means the last visible row is the last item; for example,
                        // with 20 likers loaded, the last visible position is 19.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            //设置刷新
                            mSwipeRefreshLayout.setRefreshing(true);
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // No network check happens here; if the request fails, onError
                                    // steps the page back so the same page is retried.
                                    pageIndex = pageIndex + 1;
                                    //加载更多数据
                                    getDataFromServer();
                                }
                            }, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    private void getDataFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.getArtZanDeatail)
                .addParams("blogId", String.valueOf(blogId))
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(20))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Page 1 is never stepped below 1, so a failed refresh keeps asking for
                        // the first page.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        Toast.makeText(ArtUserZanActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            parseData(response);
                            mSwipeRefreshLayout.setRefreshing(false);

                        } else {
                            Toast.makeText(ArtUserZanActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void parseData(String response) {
        Gson gson = new Gson();
        artCircleZanDetailBean = gson.fromJson(response, ArtCircleZanDetailBean.class);
        String state = artCircleZanDetailBean.state;
        if (state.equals("success")) {
            int pageCount = artCircleZanDetailBean.data.pageCount;
            // Pages past pageCount are ignored; with pageCount 2, a reply for page 3 leaves the
            // list unchanged.
            if (pageIndex <= pageCount) {
                if (pageIndex == 1) {
                    liker = artCircleZanDetailBean.data.liker;
                    artCircleZanAdapter = new ArtCircleZanAdapter(this, liker);
                    lv_art_zan.setAdapter(artCircleZanAdapter);
                } else if (liker == null) {
                    pageIndex = 1;
                    getDataFromServer();
                } else {
                    moreLiker = artCircleZanDetailBean.data.liker;
                    // Appends into the list the adapter already holds, then notifies it so the new
                    // rows are drawn.
                    liker.addAll(moreLiker);
                    artCircleZanAdapter.notifyDataSetChanged();
                }
            }
        } else if (state.equals("error")) {
            Toast.makeText(ArtUserZanActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
        } else if (state.equals("illegal")) {
            Toast.makeText(ArtUserZanActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second, then reloads from page 1, which replaces the list and adapter in
        // parseData.
        mSwipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageIndex = 1;
                getDataFromServer();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The span from the last onStart to now is what gets reported.
        endTime = System.currentTimeMillis();

        //统计用户行为,需要相关权限，若用户未给予当前需要的权限，则提示用户给权限，否则进行统计操作
        if (PermissionsUtil.hasPermission(ArtUserZanActivity.this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
            UserBehaviorUtils.sendUserBehavior(ArtUserZanActivity.this, className, startTime, endTime, null);
        } else {
            // Without both permissions they are requested; the report is sent only on grant, and a
            // denial drops it.
            PermissionsUtil.requestPermission(ArtUserZanActivity.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    UserBehaviorUtils.sendUserBehavior(ArtUserZanActivity.this, className, startTime, endTime, null);
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
        }
    }
}
