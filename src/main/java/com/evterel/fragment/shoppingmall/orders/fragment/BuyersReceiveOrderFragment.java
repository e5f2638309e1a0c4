/*
 * Lists the buyer's orders that the server returns for type "3", in pages of twelve, with
 * pull-to-refresh and scroll-to-load-more. The view is inflated on the first onCreateView, and
 * loadData, once prepared and visible, runs initData to bind the refresh layout, list and
 * credentials before getDataFromServer posts the first page. A "success" response goes through
 * parseData, which sets pageCount and either builds a new adapter from page 1 or appends a later
 * page to albumlist. Errors swap the activity content to an exception page whose retry and back
 * buttons click wires; a "noLogin" state triggers reLogin, which on success fetches the same page
 * again and on request failure shows that exception page.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.evterel.fragment.shoppingmall.orders.adapter.BuyersReceiveOrderAdapter;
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

/**
 * 买家待收货
 *
 */
public class BuyersReceiveOrderFragment extends BaseFragment {

    /**
     * Cached root view; once it is non-null, neither a second inflation nor a second data load
     * happens.
     */
    private View view;
    private RefreshAndLoadMoreView mSwipeRefreshLayout; // 刷新
    private LoadMoreListView lv_listview;
    private BuyersReceiveOrderAdapter adapter;
    /**
     * Page to request; starts at 1 and returns to 1 on refresh.
     */
    private int currentPage = 1;
    /**
     * Set from the server on every successful parse, with 0 turned into 1; decides whether
     * load-more may advance.
     */
    private int pageCount;

    /**
     * Holds only the most recent page after the first; its items are copied into albumlist.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> newalbumlist;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    private String fun = "R";

    private String userPhone;
    private String password;
    /**
     * Backing list for the adapter; it starts empty so refresh can clear it before any response
     * has arrived.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> albumlist = new ArrayList<BuyerEntity.Data.OneOrder>();

    private int pageLayout = R.layout.fragment_shopping_buyerreceive_order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null check keeps a recreated fragment view from inflating again and restarting the
        // load.
        if(view == null){
            view = View.inflate(getActivity(), pageLayout, null);
            isPrepared = true;
            loadData();
        }
        return view;
    }

    /**
     * Runs only when both BaseFragment flags are true; isPrepared is set in onCreateView after
     * inflation, which initData needs.
     */
    @Override
    public void loadData() {
        if (isPrepared && isVisible) {
            initData();
            getDataFromServer();
        }
    }

    /**
     * Links the refresh layout and the list to each other, then registers refresh and load-more
     * handlers; it has to run before the fetch callbacks use mSwipeRefreshLayout and lv_listview.
     */
    public void initData() {

        // reLogin posts these stored credentials, which are null when the "data" preferences lack
        // them.
        SharedPreferences sharedata = getActivity().getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        mSwipeRefreshLayout = (RefreshAndLoadMoreView)view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
        //为mSwipeRefreshLayout设置刷新加载更多的数据列表
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        //为listview设置刷新加载更多视图
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // After one second, resetting currentPage to 1 before fetching makes parseData
                // take the replace branch instead of appending.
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

        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The check fires only when the final list row is fully visible, which is judged
                // by its position matching the adapter's last index and its bottom not passing the
                // list height.
                if (adapter != null
                        && lv_listview.getAdapter() != null
                        && lv_listview.getLastVisiblePosition() == lv_listview
                        .getAdapter().getCount() - 1
                        && (lv_listview.getChildAt(lv_listview
                        .getChildCount() - 1).getBottom() <= lv_listview
                        .getHeight())) {
                    // Example: with pageCount 2, load-more on page 1 requests page 2; on page 2
                    // the condition fails and the footer reports no more data.
                    if(currentPage<pageCount){
                        lv_listview.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                currentPage++;
                                getDataFromServer();
                            }
                        }, 1000);
                    }else{
                        lv_listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                }
            }
        });
    }

    private void getDataFromServer() {
        // Same request as the other order lists except type "3"; key is sent empty and the page
        // size is fixed at 12.
        OkHttpUtils.post().url(URLTOServer.GetBuyerOrders)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12")
                .addParams("key", "")
                .addParams("type", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A late callback after the fragment is detached returns here, since
                        // getActivity() is null.
                        if (getActivity() == null) {
                            return;
                        }
                        // Network failure: exception page first, then click to bind its buttons,
                        // then the spinner and footer are stopped and the network message shown.
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when "state" is missing, which
                                // the catch below turns into the exception page.
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // The list is not touched here; a successful reLogin issues
                                    // the same request again.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                getActivity().setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else{
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Every response that reaches here stops the refresh spinner and footer,
                        // whatever the state was.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });
    }

    /**
     * Gson maps the whole body to BuyerEntity; pageCount and orders are read from its data field.
     */
    private void parseData(String json) {
        if (json != null) {
            Gson gson = new Gson();
            BuyerEntity buyerEntity = gson.fromJson(json, BuyerEntity.class);
            if ("success".equals(buyerEntity.state)) {
                pageCount = buyerEntity.data.pageCount;
                // An empty result reports 0 pages; treating it as 1 lets page 1 show the empty tip
                // and disable load-more.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // Example: pageCount 2 and currentPage 3 skip both branches and only show the
                // all-loaded toast.
                if (currentPage <= pageCount) {
                    if(currentPage == 1){
                        if (albumlist != null) {
                            albumlist.clear();
                        }
                        albumlist = buyerEntity.data.orders;
                        // A single page means load-more is switched off as soon as page 1 arrives.
                        if (pageCount == 1) {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        // With no orders, the adapter is removed and the list's tip text shows the
                        // "no more data" message.
                        if(albumlist!=null){
                            if(albumlist.size()>0){
                                adapter = new BuyersReceiveOrderAdapter(getActivity(),albumlist);
                                lv_listview.setAdapter(adapter);
                            }else{
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无更多数据");
                            }
                        }else{
                            lv_listview.setAdapter(null);
                            lv_listview.getTipContext().setText("暂无更多数据");
                        }
                    }
                    // Later pages are added to the existing list rather than replacing the
                    // adapter, so scroll position is kept.
                    if(currentPage>1){
                        if(newalbumlist != null){
                            newalbumlist.clear();
                        }
                        newalbumlist = buyerEntity.data.orders;
                        if(albumlist!=null){
                            if(newalbumlist != null){
                                if(newalbumlist.size() == 0){
                                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The adapter created on page 1 received albumlist, so
                                    // notifying it after addAll redraws with the new rows.
                                    albumlist.addAll(newalbumlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            // When albumlist is null the network message is shown and the page is
                            // dropped.
                            Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if("error".equals(buyerEntity.state)){
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //重新登录
    protected void reLogin() {
        // Sends the stored phone and password to reLoginUrl; a failed request shows the exception
        // page with the network message.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Skips the UI work when the fragment has already left its activity.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state != null) {
                                    // Only a "success" state retries the order request, with
                                    // currentPage unchanged.
                                    if (state.equals("success")) {
                                        getDataFromServer();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void click() {
        // These views exist only after the exception page became the activity content, so click is
        // called right after each setContentView.
        RelativeLayout exception_page = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        exception_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reopens BuyersOrderActivity with item "3", matching the type sent in the
                // request, and finishes the current one without animation; taps for which
                // isFastClick returns true are ignored.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), BuyersOrderActivity.class);
                    intent.putExtra("item", "3");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        // Back simply finishes the activity that is showing the exception page.
        ImageView back = (ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
