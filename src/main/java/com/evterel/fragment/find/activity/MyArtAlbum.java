/*
 * Shows the signed-in user's art albums in a paged list whose first row is a fixed entry for
 * creating a new album, followed by albums fetched page by page from the server. initVariables
 * seeds that entry and reads the stored credentials, and initViews wires the layout and shows any
 * cached JSON for the current page. onResume, pull-to-refresh and scrolling to the bottom all call
 * getOwnAlbum with the page counter index. A successful response is parsed by JsonParseAlbum into
 * pageList, appended to albumList and cached per page, while a noLogin state calls reLogin, which
 * repeats the request once the session is renewed. Failures swap the content for an exception page
 * whose retry tap restarts the activity.
 */
package com.evterel.fragment.find.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.Entity.ArtAlbum;
import com.evterel.fragment.find.adapter.ArtAlbumAdapter;
import com.evterel.fragment.find.jsonparse.JsonParseArtAlbum;
import com.evterel.fragment.me.myalbums.activity.WorksLibraryActivity;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.ACache;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：MyArtAlbum
 * 功能：个人艺术馆.
 */
public class MyArtAlbum extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "MyArtAlbum";
    public GridView gridview = null;                    //gridview
    private String serverError = "\u670d\u52a1\u5668\u5f02\u5e38";
    private String serverOver = "\u7f51\u7edc\u5f02\u5e38";
    private String userPhone;
    private String password;
    /**
     * Page number sent as "page" and appended to the cache key, starting at 1; refresh, onResume
     * and initVariables set it back to 1, and the scroll listener increments it just before asking
     * for the next page.
     */
    private int index=1;
    /**
     * Set when a next-page load is scheduled and cleared in both network callbacks, so the scroll
     * listener does not queue a second request while one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Holds only the most recently parsed page; an empty list tells the scroll listener that the
     * last page has been reached.
     */
    ArrayList<ArtAlbum> pageList=new ArrayList<>() ;
    public static Handler handler = null;
    /**
     * Backs the adapter: position 0 is the new-album entry, then every loaded page in request
     * order.
     */
    private ArrayList<ArtAlbum> albumList = new ArrayList<ArtAlbum>();
    private ListView listView;                          //listview
    private String cacheJson;                           //缓存
    public static Context ctxt = null;
    /**
     * Cache keyed by the getMyArtAlbum URL plus the page number, so page 2 is stored under that
     * URL followed by "2".
     */
    private ACache mAcache;                             //aCache工具类
    private SwipeRefreshLayout mSwipeRefreshLayout;     //下拉刷新
    private PullToRefreshLayout vis;
    @Override
    protected void initVariables() {
        TyjApplication.addDestoryActivity(this, "MyArtAlbum");
        TyjActivityManager.addActivity(this, "MyArtAlbum");

        //缓存工具
        mAcache=ACache.get(this);
        //读取sharedpreference存储，还用是否登录的标记
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        //读取手机号码
        userPhone = sharedata.getString("userPhone", null);
        //读取密码
        password = sharedata.getString("password", null);
        //清除存储的数据
        if (albumList != null && !albumList.equals("")) {
            albumList.clear();
        }
        //清除从服务端取得的数据
        if (pageList != null && !pageList.equals("")) {
            pageList.clear();
        }
        //重置页数
        if (index != 1) {
            // Puts the first request and the cache lookup in initData on page 1.
            index=1;
        }
        //添加一个新建艺术馆的入口实体
        ArtAlbum artalbum = new ArtAlbum();
        // Only the cover path is set on this entry; it occupies position 0, ahead of the server
        // albums.
        artalbum.setArtAlbumCoverPath("http://images.example/app_img/new_album.png");
        albumList.add(artalbum);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_art_album);
        //获取界面中的listview
        listView = (ListView) findViewById(R.id.lv_album);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        //给下拉刷新初始化颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
        // Pull-down gestures go to this activity's onRefresh, which reloads from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出当前界面
                finish();
            }
        });
        //作品库点击事件
        TextView works_library = (TextView) findViewById(R.id.works_library);
        works_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning from the works library runs onResume here, which reloads page 1.
                Intent intent = new Intent(MyArtAlbum.this,WorksLibraryActivity.class);
                startActivity(intent);
            }
        });
        //滚动到底部加载更多
        initRefresh();
        //初始化缓存数据
        initData();
    }

    /**
     *
     * 功能：初始化缓存数据
     */
    private void initData() {
        //获取缓存数据
        cacheJson=mAcache.getAsString(URLTOServer.getMyArtAlbum+index);
        //判断缓存数据是否存在
        if(!TextUtils.isEmpty(cacheJson)) {
            //解析数据
            JsonParseAlbum(cacheJson);
        }
    }

    /**
     * 功能：获取个人作品接口
     */
    private void getOwnAlbum() {

        // Requests 11 albums for page index; the same method serves the first load, refresh, next
        // page and the retry after reLogin.
        OkHttpUtils.post().url(URLTOServer.getMyArtAlbum)
                .addParams("page", String.valueOf(index)).addParams("pageSize", "11").build().execute
                (new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Cleared here as well so a later scroll can try again after a failed request.
                loadingMore = false;
                // Replaces the whole layout, so the list and refresh views are no longer on
                // screen; click() has to follow because it looks up the retry and back views in
                // this new layout.
                setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MyArtAlbum.this,R.string.net_error,Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onResponse(String response) {
                loadingMore = false;
                Log.d(TAG, "onResponse: "+response);
                // A null body is handled in the else branch below with the same exception page.
                if (response != null) {
                    try {
                        // 解析登陆
                        JSONObject jsonObject = new JSONObject(response);
                        // 登录状态
                        String state = jsonObject.getString("state");
                        // The session has expired: reLogin renews it and, on success, calls
                        // getOwnAlbum again with the same index.
                        if (state.equals("noLogin")) {
                            reLogin();
                        } else if ("error".equals(state)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(MyArtAlbum.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if (state.equals("success")) {
                            // On page 1 albumList is rebuilt from the entry row alone, so a
                            // refresh or onResume replaces the earlier rows instead of appending
                            // duplicates.
                            if (index == 1) {
                                albumList.clear();
                                ArtAlbum artalbum = new ArtAlbum();
                                artalbum.setArtAlbumCoverPath("http://images.example/app_img/new_album.png");
                                albumList.add(artalbum);

                            }
                            // Appends this page to albumList and updates the list, creating the
                            // adapter when index is 1.
                            JsonParseAlbum(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            // The response overwrites any earlier cache for this page; initData
                            // reads the entry for the current index on the next start.
                            mAcache.remove(URLTOServer.getMyArtAlbum + index);
                            mAcache.put(URLTOServer.getMyArtAlbum + index, response);
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON or has no "state" key, since getString
                        // throws for a missing key.
                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                }else{
                    // Null body: same handling as a server error.
                    Toast.makeText(MyArtAlbum.this, serverError, Toast.LENGTH_SHORT).show();
                    setContentView(StaticData.exceptionPage);
                    click();
                }
            }
        });
    }

    /**
     *
     *
     * 功能：解析艺术圈数据
     */
    private void JsonParseAlbum(String response) {
        //判断arrayList1数据是否存在
        if (pageList!=null){
            //清空原来数据
            pageList.clear();
        }
        //解析艺术圈数据
        pageList = JsonParseArtAlbum.parseArtAlbums(response);
        //判断解析数据是否存在
        if (pageList!=null){
            //遍历解析数据
            for (ArtAlbum ar:pageList){
                // albumList accumulates every page, while pageList keeps only the most recent
                // page. The scroll listener uses pageList's size to tell whether more pages
                // remain.
                albumList.add(ar);
            }
        }
        //更新界面显示数据
        updateUi();
    }

    /**
     *
     * 功能：更新界面显示界面
     */
    private void updateUi() {

        //判断时候第一次请求数据
        if (index==1){
            //初始化艺术圈适配器
            adapter=new ArtAlbumAdapter(MyArtAlbum.this,albumList);
            //数据显示到界面上
            listView.setAdapter(adapter);

        }else if (index>1) {
            //判断时候为空
            if (pageList != null && pageList.size() != 0) {
                //如果不为空更新数据
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Left empty; loading is started from onResume, refresh and scrolling instead.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Created in updateUi for page 1 and only notified for later pages, so a page above 1 relies
     * on page 1 having built it.
     */
    public ArtAlbumAdapter adapter = null;
    public List<Integer> listGridview = null;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

        }
    }
    /**
     *错误界面点击事件
     * */
    public void click() {
        // Looks up views in the exception layout set by setContentView, so it is only called after
        // that layout is shown.
        RelativeLayout exceptionspage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionspage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out repeated taps, so one retry starts only one new
                // activity.
                if (!NoDoubleClickListener.isFastClick()) {
                    // Retrying launches a fresh instance of this activity and finishes the current
                    // one, which runs the whole setup again from page 1.
                    Intent intent = new Intent(MyArtAlbum.this,MyArtAlbum.class);
                    startActivity(intent);
                    finish();
                    // Zero animations make the restart look like an in-place reload.
                    overridePendingTransition(0, 0);
                }
            }
        });
        // The exception layout has its own back view, which needs its own listener.
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 传递用户手机号、密码信息请求刷新sessionId功能
     */
    protected void reLogin() {
        // 通过OkHttpUtils向服务器提交用户信息请求
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The pending refresh spinner is stopped because no reload will follow.
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MyArtAlbum.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    // Only a "success" state repeats the album request; any other state ends with
                    // the server-error toast.
                    if (state.equals("success")) {
                        getOwnAlbum();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(MyArtAlbum.this, serverError, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged and the spinner is left as it is.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 滚动到底部时加载更多
     */
    private void initRefresh(){
        // Next-page loading is driven from scroll-state changes rather than onScroll, so it is
        // checked once each time scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断滚动到底部
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row visible and no load
                        // pending; with the entry plus 11 albums the count is 12, so last position
                        // 11 triggers page 2.
                        if (!loadingMore && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            //加载更多操作
                            if (pageList!=null){
                                //判断是否为最后一页
                                if (pageList.size()==0){
                                    //隐藏加载动画
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }else{
                                    //继续加载下一页数据
                                    loadingMore = true;
                                    // The index is incremented inside the delayed task, so it
                                    // changes just before the request is sent.
                                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            index++;
                                            getOwnAlbum();
                                        }
                                    }, 100);
                                }
                            }else {
                                // A null pageList, from a parse that returned nothing, does not
                                // stop paging; the next page is still requested.
                                loadingMore = true;
                                mSwipeRefreshLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        index++;
                                        getOwnAlbum();
                                    }
                                }, 100);
                            }

                        }
                        break;

                }
            }

            //滚动时调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }
    /**
     * 实现下拉刷新方法
     */
    @Override
    public void onRefresh() {
        // After a one-second delay, page 1 is requested, and its success branch rebuilds albumList
        // from the entry row.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageList!=null){
                    // Clearing the last page also resets the scroll listener's end-of-list check
                    // until the new response arrives.
                    pageList.clear();

                }
                index=1;
                getOwnAlbum();
            }
        },1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground and reloads from page 1.
        index = 1;
        // This runs on first display as well, after the cached page from initData, so the cached
        // rows are replaced once the server responds.
        getOwnAlbum();
    }
}
