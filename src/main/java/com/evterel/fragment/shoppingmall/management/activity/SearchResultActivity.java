/*
 * Shows paged search results for the text passed in the launching Intent's "search" extra.
 * onCreate builds the views, then calls searchGoods only if the network is up. searchGoods posts
 * the query with the currentPage field and hands the JSON reply to processData, which replaces the
 * list on page 1 or appends to the shared goods list on later pages. Pull-to-refresh resets
 * currentPage to 1, scrolling to the last row advances it, and failed loads step it back. A
 * "noLogin" state calls reLogin, which posts the stored credentials and repeats the search if that
 * succeeds.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.management.fragment.SearchColAdapter;
import com.evterel.fragment.shoppingmall.management.fragment.SearchColBean;
import com.evterel.fragment.shoppingmall.management.fragment.SearchColBean.Data.Goods;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Query text read once in onCreate and sent unchanged as the "search" parameter of every page
     * request, including retries after reLogin.
     */
    private String search;

    private SharedPreferences sharedata;
    private SearchColAdapter searchColAdapter;
    /**
     * Rows backing the adapter. Page 1 sets this list and later pages are appended to it in place,
     * so a clicked position indexes straight into it.
     */
    private ArrayList<Goods> goods;
    private static final String TAG = "SearchResultActivity";

    /**
     * 刷新控件
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 当前显示页
     */
    private int currentPage = 1;

    /**
     * Result list; its adapter is created in processData when page 1 arrives.
     */
    private ListView lv_art_information;

    private TextView tv_null;

    private TextView tv_nonet;

    private Dialog loadbar;

    private ImageView index_back1;

    /**
     * Holds only the most recently fetched page before it is appended to goods.
     */
    private ArrayList<Goods> goodsNew;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managment_search_result);
        this.search = getIntent().getStringExtra("search");
        initdata();
        // tv_nonet is looked up in initdata, so initdata must run before this check.
        if (!CheckNetConnect.isNetworkAvailable(this)) {
            tv_nonet.setVisibility(View.VISIBLE); // 无网络连接时显示提示
        } else {
            searchGoods();
        }

    }

    private void initdata() {
        // 无网络连接
        tv_nonet = (TextView) findViewById(R.id.tv_nonet);
        // 无内容
        tv_null = (TextView) findViewById(R.id.tv_null);
        index_back1 = (ImageView) findViewById(R.id.index_back1);
        index_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and explicitly starts CollectionManagement instead of
                // returning to whatever screen launched this one.
                finish();
                Intent intentIndex = new Intent();
                intentIndex.setClass(SearchResultActivity.this, CollectionManagement.class);
                startActivity(intentIndex);
            }
        });


        // 刷新控件
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        // 刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 刷新的进度条的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        // 刷新的模式
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);

        /**
         * 列表控件
         */
        lv_art_information = (ListView) findViewById(R.id.lv_art_information);


        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was built on this same goods list, so list position i is the row's
                // index in it.
                String goodsId=goods.get(i).getGoodsId();
                Intent intent=new Intent();
                intent.putExtra("pageInto","s");
                intent.putExtra("goodsid",goodsId);
                intent.setClass(SearchResultActivity.this, CollectionDetailsActivity.class);
                startActivity(intent);
            }
        });

        lv_art_information.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, int state) {
                switch (state) {
                    //当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only once scrolling stops with the final row on screen; with 100
                        // rows loaded (count 100), position 99 must be visible.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            // The spinner is shown at once, and the request is sent one second
                            // later.
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    /*
                                    加载下一页数据
                                    */
                                    currentPage++;
                                    if (CheckNetConnect.isNetworkAvailable(SearchResultActivity.this)) {
                                        searchGoods();
                                        /**
                                         * 更新适配器，刷新数据
                                         */
                                    } else {
                                        // Undoes the increment so the next scroll to the bottom
                                        // retries the same page.
                                        currentPage--;
                                        Toast.makeText(SearchResultActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    public void searchGoods() {
        String url = URLTOServer.searchGoodsInfo;
        OkHttpUtils.post().url(url)
                .addParams("search",this.search)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "100")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // Rolls back a page-advance attempt but never goes below page 1.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(SearchResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        if (response == null) {
                            Toast.makeText(SearchResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response != null) {
                                processData(response);
                                // Runs after processData returns even when parsing failed inside
                                // it, because processData catches its own exceptions, so the
                                // spinner always stops.
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                Toast.makeText(SearchResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }


    private void processData(String response) {
        try {
            Gson gson = new Gson();
            // A missing or unparsable reply leads to an exception that the catch below takes; for
            // example, a null state makes the equals call below throw.
            SearchColBean searchColBean = gson.fromJson(response, SearchColBean.class);
            String state = searchColBean.state;
            if (state.equals("success")) {
                // On zero results the empty-state text is shown and the list keeps whatever it
                // already showed.
                if (searchColBean.data.count == 0) {
                    tv_null.setText("抱歉，没有找到符合条件的人物！");
                    tv_null.setVisibility(View.VISIBLE);
                } else {
                    tv_null.setVisibility(View.GONE);
                    int pageCount = searchColBean.data.pageCount;//总页数
                    // Clamps a request past the end without touching the list: with pageCount 3
                    // and currentPage 4 after a scroll, currentPage becomes 3 and nothing is
                    // appended, so the next scroll asks for page 4 again.
                    if (currentPage > pageCount){
                        //如果请求的当前页已大于总页数
                        if (pageCount == 0){
                            //如果总页数为0
                            currentPage = 1;
                        }else{
                            currentPage = pageCount;
                        }
                    }else{
                        // Page 1, reached on first load and after refresh, replaces the list with
                        // a new adapter. Later pages append instead.
                        if (currentPage == 1) {
                            goods = searchColBean.data.goods;
                            searchColAdapter = new SearchColAdapter(this, goods);
                            lv_art_information.setAdapter(searchColAdapter);
                        } else {
                            goodsNew = searchColBean.data.goods;
                            // Appends to the list the adapter already holds, so
                            // notifyDataSetChanged shows the new rows below the old ones.
                            goods.addAll(goodsNew);
                            searchColAdapter.notifyDataSetChanged();
                        }
                    }

                }

            } else if (state.equals("error")) {
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();

            } else if (state.equals("noLogin")) {
                reLogin();
            }

        } catch (Exception e) {
            // Parse failures are only logged; the screen keeps its current contents.
            e.printStackTrace();
        }
    }



    /**
     * 请求服务器重新登录
     */
    protected void reLogin() {
        sharedata = getSharedPreferences("data", MODE_PRIVATE);
        // The phone and password stored under "data"; if either is absent, String.valueOf sends it
        // as the text "null".
        final String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        String reLoginUrl = URLTOServer.reLoginUrl;
        OkHttpUtils.post().url(reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());

            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析json中自动登录成功
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("state").equals("success")) {
                        // Retries with the unchanged currentPage, so the page that got "noLogin"
                        // is the one fetched again.
                        searchGoods();
                    } else {
                        Toast.makeText(SearchResultActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onRefresh() {
        // The swipe gesture has already shown the spinner; the reload starts after a one-second
        // delay.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the request so processData takes the replace branch rather than
                // appending.
                currentPage = 1;
                if (CheckNetConnect.isNetworkAvailable(SearchResultActivity.this)) {
                    searchGoods();
                    /**
                     * 更新适配器，刷新数据
                     */
                } else {
                    Toast.makeText(SearchResultActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }





}
