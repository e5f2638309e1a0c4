/*
 * Fetches a paged list of goods from the server with state "2", shows it in a pull-to-refresh,
 * load-more list, and opens a details screen when a row is tapped. onCreateView inflates the
 * layout once and calls loadData, which binds the views in initData and requests the current page.
 * processData either replaces the list on page 1 or appends later pages, records pageCount, and
 * routes the server's state field to reLogin or getSellerFromManaGoods; both of those call
 * getDataFromServer again on success. Failures replace the activity's content with an exception
 * page, and click() wires that page's retry and back buttons. pageIndex, pageCount, goods and
 * scheduledAdapter are shared by the listeners and the network callbacks.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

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

public class ScheduledFragment extends BaseFragment implements View.OnClickListener {

    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_art_information;
    private static final String TAG = "SoldFragment";
    /**
     * One-based page number sent as "page". The refresh listener resets it to 1, load-more
     * increments it, and processData clamps it when it exceeds pageCount.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Page total taken from the last successful response, raised to 1 when the server reports 0.
     * Load-more only requests another page while pageIndex is below it.
     */
    private int pageCount;
    private ScheduledAdapter scheduledAdapter;
    private View view;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    private int pageLayout;
    private SharedPreferences shareData;
    private ScheduledBean scheduledBean;
    /**
     * The list handed to the adapter when page 1 arrives. Later pages are appended to it and
     * followed by notifyDataSetChanged, so the list and the adapter must stay paired.
     */
    private ArrayList<ScheduledBean.Data.Goods> goods;
    public ScheduledFragment() {
        pageLayout = R.layout.fragment_shopping_scheduled;
    }

    // 生成view  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        // The inflated view is cached, so a later onCreateView returns it without binding
        // listeners or requesting data again.
        if (view == null) {
            // 生成view  
            view = inflater.inflate(pageLayout, container, false);
            // isPrepared is set before loadData so the guard there can pass if the fragment is
            // also visible.
            isPrepared = true;
            loadData();
        }

        return view;
    }

    @Override
    protected void loadData() {
        // Unless both flags are true, no views are bound and no request is made.
        if (!isPrepared || !isVisible) {
            return;
        }
        // initData must run first, because getDataFromServer and its callbacks use
        // lv_art_information and mSwipeRefreshLayout.
        initData();
        getDataFromServer();
    }

    public void initData() {
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_art_information = (LoadMoreListView) view.findViewById(R.id.lv_art_information);
        mSwipeRefreshLayout.setLoadMoreListView(lv_art_information);
        lv_art_information.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes goods directly, since the adapter was built from that same
                // list.
                String goodsId = goods.get(position).getGoodsId();
                Intent intent = new Intent();
                intent.putExtra("pageInto", "s");
                intent.putExtra("goodsid", goodsId);
                intent.setClass(getActivity(), CollectionDetailsActivity.class);
                startActivity(intent);
            }
        });
        // 滑动监听  
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work runs one second after the gesture.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新时回到第一页  
                        pageIndex = 1;
                        // Without a network, the activity content becomes the exception page and
                        // both indicators are stopped, so the spinner does not keep running.
                        if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                            getDataFromServer();
                        } else {
                            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                            // setContentView swaps out the whole activity layout, so click() has
                            // to run afterwards to find loading_again and back in the new content.
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });


        // 自动加载更多  
        lv_art_information.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The adapter is only created once page 1 has returned items, so load-more does
                // nothing for an empty or unloaded list.
                if (scheduledAdapter != null && lv_art_information.getAdapter() != null) {
                    // 判断是否滚到底部且是否合理  
                    if (lv_art_information.getLastVisiblePosition() == lv_art_information.getAdapter().getCount() - 1
                            && lv_art_information.getChildAt(lv_art_information.getChildCount() - 1)
                            .getBottom() <= lv_art_information.getHeight()) {
                        // With pageIndex 2 and pageCount 3, page 3 is requested. With pageIndex 3,
                        // the else branch turns off load-more instead.
                        if (pageIndex < pageCount) {
                            lv_art_information.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The page number is incremented inside the delayed task, so
                                    // it only changes when the request is actually made.
                                    pageIndex = pageIndex + 1;
                                    if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                                        getDataFromServer();
                                    } else {
                                        Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                                        getActivity().setContentView(StaticData.exceptionPage);
                                        click();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        lv_art_information.onLoadComplete();
                                    }
                                }
                            }, 1000);
                        } else {
                            // Tells the list there are no further pages and stops both indicators.
                            lv_art_information.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }

                    }
                }
            }
        });
    }

    /**
     * 联网请求数据
     */
    private void getDataFromServer() {
        // Load-more is re-enabled before every request. processData turns it off again when the
        // result fits in one page.
        lv_art_information.setHaveMoreData(true);
        // Posts page, pageSize and state "2" to URLTOServer.manaGoods. The result arrives
        // asynchronously in one of the two callbacks below.
        OkHttpUtils.post()
                .url(URLTOServer.manaGoods)
                .addParams("page",String.valueOf(pageIndex))
                .addParams("pageSize",String.valueOf(pageSize))
                .addParams("state","2")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        showExceptionPage();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // The callback can fire after the fragment has detached, and everything
                        // below needs getActivity().
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null) {
                            // Parsing runs before the indicators stop, so a new adapter or
                            // appended rows are in place when loading ends.
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        } else {
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                            Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解析及处理数据
     *
     * @param json
     */
    private void processData(String json) {
        try {
            Gson gson = new Gson();
            scheduledBean = gson.fromJson(json, ScheduledBean.class);
            // The response's state field selects the handling. Any other value leaves the list
            // unchanged, and onResponse then only stops the indicators.
            String state = scheduledBean.state;
            if (state.equals("success")) {
                // An empty result reporting 0 pages is treated as one page, so pageCount is always
                // at least 1 here.
                pageCount = scheduledBean.data.pageCount;
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // A page beyond the total is discarded and pageIndex is pulled back. For example,
                // page 4 with pageCount 3 sets pageIndex to 3 and leaves the list as it was.
                if (pageIndex > pageCount) {
                    if (pageCount == 0) {
                        pageIndex = 1;
                    } else {
                        pageIndex = pageCount;
                    }
                } else {
                    if (pageIndex == 1) {
                        // The old list is emptied before goods is pointed at the new page's list.
                        if (goods != null) {
                            goods.clear();
                        }
                        goods = scheduledBean.data.goods;
                        // With a single page there is nothing to load more, so load-more is
                        // disabled and both indicators are stopped.
                        if(pageCount == 1){
                            lv_art_information.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                        if (goods != null) {
                            // A null or empty page clears the adapter and shows the "no more data"
                            // tip text.
                            if (goods.size() > 0) {
                                scheduledAdapter = new ScheduledAdapter(getActivity(), goods);
                                lv_art_information.setAdapter(scheduledAdapter);
                            } else {
                                lv_art_information.setAdapter(null);
                                lv_art_information.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            lv_art_information.setAdapter(null);
                            lv_art_information.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        // Later pages are appended to the page-1 list and shown through the
                        // existing adapter. This relies on goods and scheduledAdapter having been
                        // set by page 1.
                        ArrayList<ScheduledBean.Data.Goods> goodsNew = scheduledBean.data.goods;
                        goods.addAll(goodsNew);
                        scheduledAdapter.notifyDataSetChanged();
                    }
                }
            } else if (state.equals("error")) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_art_information.onLoadComplete();
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // noLogin triggers a background login, which repeats the request for the current
                // page on success.
                reLogin();
            } else if (state.equals("noSeller")) {
                // noSeller asks the server to restore seller data to the session, which then
                // repeats the request.
                getSellerFromManaGoods();
            } else if (state.equals("Illegal")) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_art_information.onLoadComplete();
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().setContentView(StaticData.exceptionPage);
            click();
            mSwipeRefreshLayout.setRefreshing(false);
            lv_art_information.onLoadComplete();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 用户名和密码重新登录
     */
    protected void reLogin() {
        // Reads the stored credentials from the "data" preferences. A missing entry is sent as the
        // text "null", because String.valueOf on a null object returns that.
        shareData = getActivity().getSharedPreferences("data",
                getActivity().MODE_PRIVATE);
        String userPhone = shareData.getString("userPhone", null);
        String password = shareData.getString("password", null);
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        showExceptionPage();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String stateString = jsonObject.getString("state");
                            // Only a "success" state repeats the goods request, with the unchanged
                            // pageIndex. Any other state shows the exception page.
                            if (stateString.equals("success")) {
                                getDataFromServer();
                            } else {
                                showExceptionPage();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showExceptionPage();
                        }
                    }
                });
    }

    /**
     * 当session中没有商家信息时，重新获取
     */
    public void getSellerFromManaGoods() {
        // Sends no parameters. It relies on the existing HTTP session.
        OkHttpUtils.post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        showExceptionPage();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String stateString = jsonObject.getString("state");
                                // Only a "success" state repeats the request. Any other state, or
                                // a null response, leaves the screen unchanged.
                                if (stateString.equals("success")) {
                                    getDataFromServer();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showExceptionPage();
                            }
                        }
                    }
                });
    }

    private void showExceptionPage() {
        // Returns early if the fragment has detached, because getActivity() would be unavailable.
        if (getActivity() == null) {
            return;
        }
        getActivity().setContentView(StaticData.exceptionPage);
        click();
        mSwipeRefreshLayout.setRefreshing(false);
        lv_art_information.onLoadComplete();
    }

    public void click() {
        // The buttons are looked up on the activity, not on the fragment view, because the
        // exception page has replaced the activity's content.
        RelativeLayout loading_again = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeat taps, so the screen is not restarted twice.
                if (!NoDoubleClickListener.isFastClick()) {
                    // Retry relaunches CollectionManagement with type "1", finishes this activity,
                    // and turns off the transition animation so the swap looks like a reload.
                    Intent intent = new Intent(getActivity(), CollectionManagement.class);
                    intent.putExtra("type", "1");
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
                // Back simply closes the hosting activity.
                getActivity().finish();
            }
        });
    }

}
