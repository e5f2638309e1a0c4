/*
 * Shows a paged, pull-to-refresh and load-more list of the buyer orders that the server returns
 * for type "2", fetched 12 per page. onCreateView inflates the layout once and calls loadData,
 * which continues only when the inherited isPrepared and isVisible flags are both true, then wires
 * the views in initData and requests page currentPage. The request callback sends "success"
 * replies to parseData, which replaces the list on page 1 and appends on later pages, and sends
 * "noLogin" to reLogin, which requests the same page again once login succeeds. Failures swap the
 * hosting activity's content for an exception page, whose retry and back buttons click wires up.
 * The refresh, load-more and parse paths all share currentPage, pageCount and albumlist.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.adapter.BuyersSendOrderAdapter;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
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

// 买家待发货订单
public class BuyersSendOrderFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so the layout is inflated and loaded only once per
     * fragment instance; later calls return this same view.
     */
    private View view;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_listview;
    private String userPhone;
    private String password;
    private BuyersSendOrderAdapter adapter;
    /**
     * 1-based page number sent to the server; refresh resets it to 1 and load-more raises it only
     * while it is below pageCount.
     */
    private int currentPage = 1;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String fun = "R";
    /**
     * Rows currently shown; a page-1 load replaces it with the response's list object, which the
     * new adapter is built on, and later pages are appended into it.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> albumlist = new ArrayList<>();//服务器返回集合
    /**
     * Holds only the most recent page after the first, kept until its rows are appended to
     * albumlist.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> newalbumlist;//服务器返回集合
    /**
     * Page total from the last successful response, raised to at least 1 in parseData.
     */
    private int pageCount;
    private int pageLayout = R.layout.fragment_shopping_buyersend_order;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = View.inflate(getActivity(), pageLayout, null);
            isPrepared = true;
            // Loads immediately in case the fragment is already visible when its view is first
            // created.
            loadData();
        }
        return view;
    }

    @Override
    public void loadData() {
        // isPrepared is set only in onCreateView, so a call made before the view exists returns
        // without touching any views.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
        getDataFromServer();
    }

    //初始化数据
    public void initData() {
        // initData is public, so it inflates the same layout itself if called before onCreateView
        // has set view.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.fragment_shopping_buyersend_order, null);
        }
        SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
        // Links the refresh layout and the list in both directions so each can drive the other's
        // refresh and load-more state.
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay, clears the shown rows and notifies the adapter so the
                // list empties before the page-1 request fills it again.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (albumlist != null) {
                            albumlist.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        currentPage = 1;
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        /**
         * 加载更多
         */
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    // Loads more only when the list is scrolled fully to the end: the last visible
                    // position is the adapter's last row and that row's bottom lies within the
                    // list's height.
                    if (lv_listview.getAdapter() != null && lv_listview.getLastVisiblePosition() == (lv_listview.getAdapter().getCount() - 1) && (lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight())) {
                        // Example: with pageCount 3 and currentPage 2, page 3 is requested after
                        // one second; at currentPage 3 the else branch turns off load-more and
                        // stops both indicators.
                        if (currentPage < pageCount) {
                            lv_listview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPage = currentPage + 1;
                                    getDataFromServer();
                                }
                            }, 1000);
                        } else {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                    }
                }
            }
        });
    }

    // 获取买家订单
    private void getDataFromServer() {
        // Page is read from currentPage when the request is built; page size is fixed at 12, key
        // is empty and type is "2".
        OkHttpUtils.post().url(URLTOServer.GetBuyerOrders).addParams("page", currentPage + "")
                .addParams("pageSize", "12").addParams("key", "").addParams("type", "2")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Returns early once the fragment is detached, since there is no activity to show
                // the exception page or a toast.
                if (getActivity() == null) {
                    return;
                }
                // Replaces the whole activity content with the exception layout; click must come
                // after this because it looks up that layout's retry and back views.
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_listview.onLoadComplete();
                Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                if (s != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(s);
                        // A reply without "state" throws JSONException and shows the exception
                        // page; any state other than the three handled values only stops the
                        // indicators below.
                        String result = object.getString("state");
                        if ("success".equals(result)) {
                            parseData(s);
                        } else if ("error".equals(result)) {
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            reLogin();
                        }
                    } catch (JSONException e) {
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                } else {
                    getActivity().setContentView(StaticData.exceptionPage);
                    click();
                    Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                }
                // Reached after every branch, including right after the asynchronous reLogin call,
                // so the spinner and load-more footer always stop.
                mSwipeRefreshLayout.setRefreshing(false);
                lv_listview.onLoadComplete();
            }
        });
    }

    private void parseData(String s) {
        if (s != null) {
            Gson gson = new Gson();
            BuyerEntity buyerEntity = gson.fromJson(s, BuyerEntity.class);
            // The same reply is parsed again with Gson, and its state is checked a second time.
            if ("success".equals(buyerEntity.state)) {
                pageCount = buyerEntity.data.pageCount;
                // A total of zero pages counts as one, so the page-1 path runs and shows the empty
                // tip; for example, pageCount 0 becomes 1, currentPage 1 is at most 1, and an
                // empty order list clears the adapter.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        if (albumlist != null) {
                            albumlist.clear();
                        }
                        // albumlist now points at the response's list; the clear above empties the
                        // previous list object before the new adapter replaces the old one.
                        albumlist = buyerEntity.data.orders;
                        // With a single page there is nothing more to load, so load-more is turned
                        // off at once.
                        if (pageCount == 1) {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        if (albumlist != null) {
                            if (albumlist.size() > 0) {
                                // Each page-1 load builds a new adapter; later pages reuse it
                                // through notifyDataSetChanged.
                                adapter = new BuyersSendOrderAdapter(getActivity(), albumlist);
                                lv_listview.setAdapter(adapter);
                            } else {
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            lv_listview.setAdapter(null);
                            lv_listview.getTipContext().setText("暂无更多数据");
                        }
                    }
                    // Example: page 2 with 5 orders grows albumlist from 12 rows to 17; an empty
                    // page only shows the all-loaded toast.
                    if (currentPage > 1) {
                        if (newalbumlist != null) {
                            // Clears the previous extra page's list, whose rows were already
                            // copied into albumlist by addAll, so the shown rows are unaffected.
                            newalbumlist.clear();
                        }
                        newalbumlist = buyerEntity.data.orders;
                        if (albumlist != null) {
                            if (newalbumlist != null) {
                                if (newalbumlist.size() == 0) {
                                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    albumlist.addAll(newalbumlist);
                                    // Relies on the adapter created by an earlier page-1 load that
                                    // had rows.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when currentPage is greater than the page total in the reply; the
                    // list is left unchanged.
                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(buyerEntity.state)) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 登录失效时重新登录
    protected void reLogin() {
        // Posts the phone and password read in initData; on a "success" reply it requests
        // currentPage again, while any other state or a parse error does nothing further.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone)
                .addParams("password", password).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s) {
                        if (s != null) {
                            JSONObject object;
                            try {
                                object = new JSONObject(s);
                                String result = object.getString("state");
                                if (result.equals("success")) {
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Wires the exception page: retry restarts BuyersOrderActivity with extra "item" set to "2"
     * and no transition animation, and back finishes the activity.
     */
    public void click() {
        RelativeLayout loading_again = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps, so one tap starts only one restart.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), BuyersOrderActivity.class);
                    intent.putExtra("item", "2");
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
                getActivity().finish();
            }
        });
    }
}
