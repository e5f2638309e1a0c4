/*
 * Shows a paged list of goods from the server, with pull-to-refresh, scroll-to-bottom paging and a
 * detail screen on item tap. loadData continues only when the inherited isPrepared and isVisible
 * flags are both set; it then wires the widgets in initData and requests a page. getDataFromServer
 * sends pageIndex and pageSize, and processData either replaces the list (page 1) or appends to
 * it, storing pageCount for the load-more check. The server states "noLogin" and "noSeller" run
 * reLogin or getSellerFromManaGoods, and each re-requests the page on success. Failures replace
 * the activity content with an exception page whose buttons are wired by click.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.fragment.shoppingmall.management.activity.CollectionManagement;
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

public class SaleFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SaleFragment" ;
    private int pageLayout = R.layout.fragment_shopping_sale;
    private View view;
    /**
     * Sent as "page" with each request; it is reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int pageIndex = 1;//当前页面，从1开始
    private int pageSize = 30;// 每页显示的条目数
    private SaleAdapter saleAdapter;
    /**
     * Total pages from the last successful response, forced to at least 1; load-more only requests
     * while pageIndex is below it.
     */
    private int pageCount;
    private Bundle savedInstanceState;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Backing list of the current adapter: replaced on page 1 and extended by later pages, and
     * read by the item click listener to find the tapped goods id.
     */
    private ArrayList<SaleBean.Data.Goods> goods;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_art_information;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field, so a later call reuses it and does not load
        // again; isPrepared is set before loadData so that its guard can pass.
        if (view == null) {
            view = inflater.inflate(pageLayout, container, false);
            isPrepared = true;

            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        // Both flags must be true, otherwise nothing is wired or requested and a later call to
        // loadData has to do the work.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
        getDataFromServer();
    }

    public void initData() {

        // Runs each time loadData passes its guard, finding the views again and registering the
        // listeners again.
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_art_information = (LoadMoreListView) view.findViewById(R.id.lv_art_information);
        // The two widgets are linked both ways so that either one can end the other's loading
        // state.
        mSwipeRefreshLayout.setLoadMoreListView(lv_art_information);
        lv_art_information.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's goods id goes to the details screen together with a "pageInto"
                // value of "s".
                String goodsId = goods.get(position).getGoodsId();
                Intent intent = new Intent();
                intent.putExtra("pageInto", "s");
                intent.putExtra("goodsid", goodsId);
                intent.setClass(getActivity(), CollectionDetailsActivity.class);
                startActivity(intent);

            }
        });
        // 下拉刷新：回到第一页重新加载
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after 1000 ms; pageIndex goes back to 1 so that processData
                // replaces the list instead of appending to it.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                            getDataFromServer();
                        } else {
                            // With no network, the activity content becomes the exception page,
                            // click wires its buttons, and both loading indicators are stopped.
                            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                            //加载异常显示页面
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });

        // 上拉加载下一页
        lv_art_information.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Acts only once an adapter exists, which happens after a first page with items
                // has loaded.
                if (saleAdapter != null && lv_art_information.getAdapter() != null) {
                    // 判断数据不为空，并且ListView滑到底部
                    if (lv_art_information.getLastVisiblePosition() == (lv_art_information.getAdapter().getCount() - 1)
                            && lv_art_information.getChildAt(lv_art_information.getChildCount() - 1).getBottom() <= lv_art_information
                            .getHeight()) {
                        // Example: with pageCount 3, pages 2 and 3 are fetched; at pageIndex 3 the
                        // else branch marks that there is no more data.
                        if (pageIndex < pageCount) {
                            lv_art_information.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The increment happens inside the delayed run before the
                                    // network check, so pageIndex advances even when the check
                                    // then fails.
                                    pageIndex++;
                                    if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                                        getDataFromServer();
                                    } else {
                                        Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                                        //加载异常显示页面
                                        getActivity().setContentView(StaticData.exceptionPage);
                                        click();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        lv_art_information.onLoadComplete();
                                    }
                                }
                            }, 1000);
                        } else {
                            lv_art_information.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 从服务器获取数据
     * 如果成功，解析数据并展示
     */

    private void getDataFromServer() {
        // Sets the more-data flag before each request; processData clears it when there is only
        // one page, and onLoadMore clears it at the last page.
        lv_art_information.setHaveMoreData(true);
        OkHttpUtils
                .post()
                .url(URLTOServer.manaGoods)
                .addParams("state", "1")
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        showLoadError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // The callback can arrive after the fragment is detached, when
                        // getActivity() is null; returning early avoids touching a missing
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null) {
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        } else {
                            Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                            //加载异常显示页面
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 解析json数据
     *
     * @param json
     */

    private void processData(String json) {
        try {
            Gson gson = new Gson();
            // A parse failure or a missing field, such as a null state or data, throws into the
            // catch below, which shows the exception page.
            SaleBean saleBean = gson.fromJson(json, SaleBean.class);
            String state = saleBean.state;
            if (state.equals("success")) {
                // A reported pageCount of 0 becomes 1, so an empty result counts as a single page.
                pageCount = saleBean.data.pageCount;
                if (pageCount == 0) {
                    pageCount = 1;
                }

                // A page past the count is not shown; for example, pageIndex 4 with a reported
                // count of 3 is pulled back to 3.
                if (pageIndex > pageCount) {
                    if (pageCount == 0) {
                        pageIndex = 1;
                    } else {
                        pageIndex = pageCount;
                    }
                } else {
                    // Page 1 replaces the backing list and builds a new adapter; later pages
                    // append to the existing list.
                    if (pageIndex == 1) {
                        if (goods != null) {
                            goods.clear();
                        }

                        goods = saleBean.data.goods;
                        // A single page leaves nothing further to load, so the footer switches to
                        // its no-more-data state.
                        if(pageCount==1){
                            // 显示没有更多数据的布局
                            lv_art_information.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                        if (goods != null) {
                            if (goods.size() > 0) {
                                saleAdapter = new SaleAdapter(getActivity(), goods);
                                lv_art_information.setAdapter(saleAdapter);
                            } else {
                                // An empty first page removes the adapter and shows the list's tip
                                // text instead.
                                lv_art_information.setAdapter(null);
                                lv_art_information.getTipContext().setText("暂无更多数据");
                            }

                        } else {
                            lv_art_information.setAdapter(null);
                            lv_art_information.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        // Later pages are appended to goods and the existing adapter is notified;
                        // this depends on page 1 having created both goods and saleAdapter.
                        ArrayList<SaleBean.Data.Goods> goodsNew = saleBean.data.goods;
                        goods.addAll(goodsNew);
                        saleAdapter.notifyDataSetChanged();
                    }
                }
            } else if (state.equals("error")) {
                //加载异常显示页面
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_art_information.onLoadComplete();
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                reLogin();
            } else if (state.equals("noSeller")) {
                getSellerFromManaGoods();
            } else if (state.equals("Illegal")) {
                //加载异常显示页面
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_art_information.onLoadComplete();
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            //加载异常显示页面
            getActivity().setContentView(StaticData.exceptionPage);
            click();
            mSwipeRefreshLayout.setRefreshing(false);
            lv_art_information.onLoadComplete();
        }
    }

    private SharedPreferences sharedata;

    /**
     * Reads the phone and password saved in the "data" preferences; String.valueOf turns a missing
     * value into the text "null" and does not drop the parameter.
     */
    protected void reLogin() {
        sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = sharedata.getString("userPhone", null);
        String password = sharedata.getString("password", null);
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
                showLoadError();
            }

            @Override
            public void onResponse(String response) {

                try {
                    // "success" runs getDataFromServer again with the same pageIndex; any other
                    // state, or a response that cannot be parsed, shows the exception page.
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("success")) {
                        getDataFromServer();
                    } else {
                        Toast.makeText(getActivity(), "登录失败！", Toast.LENGTH_SHORT).show();
                        showLoadError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        });
    }

    /**
     * 获得卖家id
     */
    public void getSellerFromManaGoods() {
        // Posts with no parameters; only a "success" state requests the page again, and other
        // states leave the view as it is.
        String url = URLTOServer.sellerSession;
        OkHttpUtils.post()
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
                showLoadError();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse:" + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.getString("state");
                        if (state.equals("success")) {
                            getDataFromServer();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoadError();
                    }
                }
            }
        });
    }

    private void showLoadError() {
        // Returns early when the fragment is detached, so a late network error does not use a null
        // activity.
        if (getActivity() == null) {
            return;
        }
        //加载异常显示页面
        getActivity().setContentView(StaticData.exceptionPage);
        click();
        mSwipeRefreshLayout.setRefreshing(false);
        lv_art_information.onLoadComplete();
    }

    public void click() {
        // Both views are looked up in the activity, so this works only after the exception page
        // has been set as the content.
        RelativeLayout exceptionPage = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters rapid repeat taps; a retry starts CollectionManagement with
                // type "0" and finishes this activity with no transition animation.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), CollectionManagement.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }

            }
        });
        ImageView back = (ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
    }
}
