/*
 * Shows the goods that a search inside one shop returned, as a two-column paged grid, using the
 * shop id and search text taken from the starting Intent. onResume asks for page 1 while no later
 * page is loaded, pull-to-refresh resets to page 1, and the footer's load-more raises currentPage
 * before each request. Every request posts a form through getDataFromServer, checks the reply's
 * state, and passes it to parseData, which replaces the list for page 1 and appends to the adapter
 * for later pages. The fields currentPage, pageCount, goodsList and mAdapter are shared by these
 * paths. On failure the whole content view becomes an exception page whose retry rebuilds the
 * layout and fetches page 1 again.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.buy.adapter.SearchResultAdapter;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.fragment.shoppingmall.shoppingcarts.MyShoppingCart;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *店内搜索结果
 */

public class SearchInStoreReResult extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    private CanRefreshLayout refresh;
    private CanRecyclerViewHeaderFooter footer;
    private RecyclerView can_content_view;
    private GridView grid_view;
    private Dialog loadbar;
    /**
     * Log tag, written before each raw server reply.
     */
    private static String TAG = "SearchShopResultActivity";
    private String serverError ="服务器异常";
    private String serverOver ="网络异常";
    private String intentContent;
    /**
     * One-based page number sent with every request. onLoadMore raises it, and onRefresh and the
     * exception-page retry set it back to 1.
     */
    private int currentPage = 1;
    private String shopId;
    /**
     * Total page count from the last successful reply. It is forced to at least 1 so that an empty
     * result still passes the page check in parseData.
     */
    private int pageCount;
    /**
     * Starts as an empty list and is replaced by the page-1 list. Later pages go to the adapter
     * and are not added here.
     */
    private ArrayList<SearchShopResultBean.Data.Good> goodsList = new ArrayList<>();
    /**
     * Holds the goods of the latest page after page 1. It is cleared before each replacement and
     * again on refresh.
     */
    private ArrayList<SearchShopResultBean.Data.Good> newGoodsList;
    private SearchResultAdapter mAdapter;
    private TextView tv_loadmore;
    private ProgressBar pb;
    /**
     * Normal layout. init sets it again on retry, because error handling swaps the content view
     * for the exception page.
     */
    private int pageLayout = R.layout.act_search_in_store;
    @Override
    protected void initVariables() {
        // Makes the first request after setup ask for page 1.
        if(currentPage!=1){
            currentPage = 1;
        }
        Intent intent = getIntent();
        // Either extra may be null. createBulider drops null values, so a missing shopId or search
        // text is simply not sent.
        shopId = intent.getStringExtra("shopId");
        intentContent = intent.getStringExtra("search_content");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        init();
    }

    /**
     * Left empty: the first fetch happens in onResume instead.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first one. It requests page 1 again only while
        // no later page has been loaded, so returning from another screen adds no repeated items.
        if (currentPage == 1) {
            getDataFromServer();
        }
    }
    /*
      初始化视图
    */
    private void init() {
        // Setting the layout here, and not once at creation, lets the retry handler call init to
        // rebuild the views after the exception page replaced them. All views and listeners are
        // looked up and bound again.
        setContentView(pageLayout);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
        iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is compared as the string "true". Any other value shows the
                // login toast instead of opening the cart.
                String loginState = GetLoginStateUtils.getLoginState(SearchInStoreReResult.this);
                if(loginState.equals("true")){
                    Intent intent = new Intent(SearchInStoreReResult.this, MyShoppingCart.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(SearchInStoreReResult.this,"请先登录！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout ll_search = (RelativeLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this activity with TyjApplication under the name
                // "SearchInStoreReResult", then opens the search screen for the same shop.
                TyjApplication.addDestoryActivity(SearchInStoreReResult.this,"SearchInStoreReResult");
                Intent intent = new Intent(SearchInStoreReResult.this,SearchShopActivity.class);
                intent.putExtra("shopId",shopId);
                startActivity(intent);
            }
        });
        // Does the same as the search bar above, so both views start a new search in this shop.
        TextView auto_search = (TextView) findViewById(R.id.auto_search);
        auto_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyjApplication.addDestoryActivity(SearchInStoreReResult.this,"SearchInStoreReResult");
                Intent intent = new Intent(SearchInStoreReResult.this,SearchShopActivity.class);
                intent.putExtra("shopId",shopId);
                startActivity(intent);
            }
        });
        // 内容和refreshView
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        // This activity handles pull-to-refresh itself, through onRefresh.
        refresh.setOnRefreshListener(this);
        //底部或者顶部的刷新视图总的高度
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // Two-column grid. The footer is attached to the same RecyclerView and reports reaching
        // the end through onLoadMore.
        can_content_view.setLayoutManager(new GridLayoutManager(this,2));
        footer.attachTo(can_content_view,false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16,false));
    }
    /*
   进度条
    */
    public void initProgressDialog() {
        // The dialog is built once and reused: every request calls this method and every finished
        // request dismisses it.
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
    /*
      从服务器获取数据
    */
    @SuppressLint("LongLogTag")
    private void getDataFromServer() {
        // Each request sends page, a fixed pageSize of 8, shopId, sort "ud" and the search text.
        // For example, after two load-more calls from page 1, the request sends page=3.
        initProgressDialog();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("page",String.valueOf(currentPage));
        dataMap.put("pageSize","8");
        dataMap.put("shopId",shopId);
        dataMap.put("shopSort","ud");
        dataMap.put("shopSearch",intentContent);
        PostFormBuilder bulider = createBulider(URLTOServer.shopGoods, dataMap);
        bulider.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
               // Network failure: hides the loader, stops both refresh animations, and shows the
               // exception page with its handlers bound by click().
               loadbar.dismiss();
                Toast.makeText(SearchInStoreReResult.this, serverOver, Toast.LENGTH_SHORT).show();
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                setContentView(StaticData.exceptionPage);
                click();
            }

            @Override
            public void onResponse(String response) {
                // The state field is read here with JSONObject, and parseData parses the same text
                // a second time with Gson into the bean.
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if ("success".equals(state)) {
                            parseData(response);
                            if (refresh != null) {
                                refresh.refreshComplete();
                                footer.loadMoreComplete();
                            }
                        } else if ("error".equals(state)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(SearchInStoreReResult.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("Illegal".equals(state)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(SearchInStoreReResult.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                    // The refresh and footer are completed again after every branch, so neither
                    // stays in its loading state whatever the reply was.
                    if (refresh != null) {
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                } else {
                    setContentView(StaticData.exceptionPage);
                    click();
                    Toast.makeText(SearchInStoreReResult.this, serverError, Toast.LENGTH_SHORT).show();
                }
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                // The loader is hidden only after all branches, including the exception-page ones.
                loadbar.dismiss();
            }
        });
    }

    /*
       点击事件
     */
    public void click() {
        // Must run just after setContentView(StaticData.exceptionPage), because findViewById
        // searches the current content view.
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated clicks are ignored. init restores the normal layout before page 1
                // is fetched again.
                if (!NoDoubleClickListener.isFastClick()) {
                    init();
                    currentPage = 1;
                    getDataFromServer();
                }
            }
        });
        // The exception page has its own back button, so it gets its own finish handler.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //关闭activity
            }
        });
    }
    /**
     * Copies only the non-null entries into form parameters. The order follows the HashMap's
     * iteration order.
     */
    private PostFormBuilder createBulider(String url,Map<String, String> map) {
        PostFormBuilder bulider = OkHttpUtils.post().url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                bulider.addParams(entry.getKey(), entry.getValue());
            }
        }
        return bulider;
    }
    /*
      解析数据
    */
    private void parseData(String response) {
        // Called only after the reply's state was already "success", so the Gson state check
        // repeats that test.
        if (response != null) {
            Gson gson = new Gson();
            SearchShopResultBean entity = gson.fromJson(response, SearchShopResultBean.class);
            //分页
            if ("success".equals(entity.state)) {
                //总页数
                pageCount = entity.data.pageCount;
                // A pageCount of 0 means no results. Treating it as 1 lets page 1 run the
                // empty-list branch and show the no-more text. For example, if pageCount is 3,
                // pages 1 to 3 are parsed, page 3 still leaves loading on, and the next request
                // for page 4 falls to the final else branch.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // Page 1 replaces the list instead of appending to it. The item click
                        // handler below reads goodsId from goodsList by position.
                        goodsList = entity.data.goods;
                        // When only one page exists, load-more is turned off at once, even when
                        // that page has goods.
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        if (goodsList != null) {
                            if (goodsList.size() > 0) {
                                // A new adapter is created on every page-1 load, which also drops
                                // rows added by earlier load-more calls. "pageInto" is passed to
                                // the details screen as "b".
                                mAdapter = new SearchResultAdapter(goodsList,SearchInStoreReResult.this);
                                can_content_view.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent(SearchInStoreReResult.this,CollectionDetailsActivity.class);
                                        intent.putExtra("goodsid",goodsList.get(position).goodsId);
                                        intent.putExtra("pageInto","b");
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("暂无更多数据...");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                        } else {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                    }
                    // Later pages are appended through the adapter created on page 1. An empty
                    // page only shows the "all loaded" toast and leaves load-more on.
                    if (currentPage > 1) {
                        if (newGoodsList != null) {
                            newGoodsList.clear();
                        }
                        newGoodsList = entity.data.goods;
                        if (goodsList != null) {
                            if (newGoodsList != null) {
                                if (newGoodsList.size() == 0) {
                                    Toast.makeText(SearchInStoreReResult.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    mAdapter.addMoreList(newGoodsList);
                                    refresh.loadMoreComplete();
                                }
                            }
                        } else {
                            // goodsList is null here when page 1 returned no goods list, and that
                            // case is reported with the network-error text.
                            Toast.makeText(SearchInStoreReResult.this, serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("没有更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
            } else if ("error".equals(entity.state)) {
                Toast.makeText(SearchInStoreReResult.this, serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Waits 1000 ms before sending the request. currentPage is raised inside the delayed task,
        // so it changes just before the request that uses it.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                ++currentPage;
                getDataFromServer();
            }
        },1000);
    }

    @Override
    public void onRefresh() {
        // After the same 1000 ms delay, clears both lists, which also empties the list the current
        // adapter was built from. It then resets the footer to its loading state and turns
        // load-more back on before fetching page 1.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (goodsList != null) {
                    goodsList.clear();
                }
                if (newGoodsList != null) {
                    newGoodsList.clear();
                }
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        },1000);
    }
}
