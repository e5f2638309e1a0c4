/*
 * Shows a paged list of goods fetched by POST from URLTOServer.manaGoods with state "3", inside a
 * swipe-to-refresh view linked to a load-more list. onCreateView inflates the layout once and
 * calls loadData, which binds the views and sends the first request only when the inherited
 * isPrepared and isVisible flags both hold. Refresh resets pageIndex to 1 and load-more increments
 * it; both then call getDataFromServer, whose response processData parses with Gson into SoldBean,
 * replacing the list on page 1 and appending to it on later pages. The noLogin and noSeller states
 * start a re-login or seller-session request, and each of these calls getDataFromServer again on
 * success. Network, parse and server failures replace the host activity's content with
 * StaticData.exceptionPage and wire its buttons through click.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

/**
 * 已售出
 */
public class SoldFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One-based page to request next. Refresh resets it to 1, load-more increments it, and
     * processData reads it to choose between replacing and appending.
     */
    private int pageIndex = 1;
    /**
     * Total page count from the last successful response, forced to at least 1. Load-more only
     * requests another page while pageIndex is below it.
     */
    private int pageCount;
    private int pageSize = 10;
    /**
     * Rows behind the adapter. On page 1 it becomes the parsed list itself, later pages are
     * appended into it, and item clicks index into it by position.
     */
    private ArrayList<SoldBean.Data.Goods> goods;
    private SoldBean soldBean;
    private SoldAdapter soldAdapter;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_art_information;
    private SharedPreferences shareData;

    /**
     * Cached root view; once it is non-null, onCreateView returns it without inflating or loading
     * again.
     */
    private View view;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    private int pageLayout = R.layout.fragment_shopping_sold;
    private static final String TAG = "SoldFragment";

    /**
     * Inflates only on the first call. isPrepared is set before loadData so the visibility check
     * can pass when the fragment is already visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        if (view == null) {
            view = inflater.inflate(pageLayout, container, false);
            isPrepared = true;
            loadData();
        }
        return view;
    }

    /**
     * BaseFragment hook. When both flags hold it rebinds the list views and listeners through
     * initData, then requests the current pageIndex.
     */
    @Override
    protected void loadData() {
        // 准备就绪并且用户可见
        if (isPrepared && isVisible) {

            initData();

            // 获取数据源
            getDataFromServer();
        }
    }

    /**
     * Finds the refresh container and the list, links them to each other so refresh and load-more
     * can coordinate their spinners, and installs the click, refresh and load-more listeners.
     */
    public void initData() {

        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);

        lv_art_information = (LoadMoreListView) view.findViewById(R.id.lv_art_information);

        mSwipeRefreshLayout.setLoadMoreListView(lv_art_information);
        lv_art_information.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Takes the clicked row's goods id from goods by position and opens
                // CollectionDetailsActivity with it, plus a pageInto extra of "s".
                String goodsId = goods.get(position).getGoodsId();
                Intent intent = new Intent();
                intent.putExtra("pageInto", "s");
                intent.putExtra("goodsid", goodsId);
                intent.setClass(getActivity(), CollectionDetailsActivity.class);
                SoldFragment.this.startActivity(intent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Waits 1000 ms before acting. pageIndex is set to 1 inside the runnable, so the
                // coming response takes processData's replace-the-list branch.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                            getDataFromServer();
                        } else {
                            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                            // Offline: the activity content becomes the exception page first,
                            // because click looks up its buttons in that new content; both
                            // spinners are then stopped.
                            SoldFragment.this.getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });

        lv_art_information.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads more only when the adapter exists, the last row is the last visible one
                // and its bottom fits inside the list, meaning the user has scrolled to the very
                // end.
                if (soldAdapter != null && lv_art_information.getAdapter() != null
                        && lv_art_information.getLastVisiblePosition() == (lv_art_information.getAdapter().getCount() - 1)
                        && lv_art_information.getChildAt(lv_art_information.getChildCount() - 1).getBottom() <= lv_art_information.getHeight()) {
                    // Example: with pageCount 3, loads run for pageIndex 1 to 2 and 2 to 3; at 3
                    // the else branch marks that no more data exists.
                    if (pageIndex < pageCount) {
                        lv_art_information.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex++;
                                if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                                    getDataFromServer();
                                } else {
                                    Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                                    SoldFragment.this.getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    lv_art_information.onLoadComplete();
                                }
                            }
                        }, 1000);
                    } else {
                        // Last page reached: the footer is told there is no more data and both
                        // spinners stop, with no request.
                        lv_art_information.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_art_information.onLoadComplete();
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        // Re-enables the more-data state before every request; processData turns it off when there
        // is a single page. The POST carries page, pageSize and state "3".
        lv_art_information.setHaveMoreData(true);
        OkHttpUtils
                .post()//使用post请求
                .url(URLTOServer.manaGoods)
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("state", "3")
                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Any transport failure goes to showReLoginError, which shows the
                        // exception page.
                        Log.e(TAG, "onError: " + e.getMessage());
                        showReLoginError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        // The callback runs after the request finishes. If the fragment has been
                        // detached by then, getActivity is null and the handler stops before
                        // touching any view.
                        if (getActivity() == null) return;
                        if (response != null) {
                            // Spinners stop only after processData, so a newly set adapter or an
                            // appended page is already in place.
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        } else {
                            Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void processData(String response) {
        // Gson maps the JSON onto SoldBean and the state field picks the branch. Any exception,
        // such as unparseable text or a missing state or data field, lands in the catch and shows
        // the exception page.
        try {
            Gson gson = new Gson();
            soldBean = gson.fromJson(response, SoldBean.class);

            String state = soldBean.state;
            if (state.equals("success")) {
                pageCount = soldBean.data.pageCount;
                int count = soldBean.data.count;

                // A server pageCount of 0 becomes 1, so page 1 counts as the only page and
                // load-more stops at once.
                if (pageCount == 0) {
                    pageCount = 1;
                }

                // A page past the total is not shown. Example: pageCount 2 and pageIndex 3 set
                // pageIndex back to 2 and leave the list unchanged.
                if (pageIndex > pageCount) {
                    if (pageCount == 0) {
                        pageIndex = 1;
                    } else {
                        pageIndex = pageCount;
                    }
                } else {
                    // Page 1 replaces the data: the old list is cleared, then the field points at
                    // the freshly parsed list.
                    if (pageIndex == 1) {

                        if (goods != null) {
                            goods.clear();
                        }
                        goods = soldBean.data.goods;

                        // With a single page, the footer is set to no more data right away, so no
                        // load-more request follows.
                        if (pageCount == 1) {
                            lv_art_information.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_art_information.onLoadComplete();
                        }
                        // A null or empty page 1 removes the adapter and shows a tip text in the
                        // list footer instead of rows.
                        if (goods != null) {
                            if (goods.size() > 0) {
                                soldAdapter = new SoldAdapter(getActivity(), goods);
                                lv_art_information.setAdapter(soldAdapter);
                            } else {
                                lv_art_information.setAdapter(null);
                                lv_art_information.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            lv_art_information.setAdapter(null);
                            lv_art_information.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        // Later pages append into the existing list and refresh the adapter. The
                        // load-more guard needs soldAdapter, so this branch follows a page 1 that
                        // had rows. The local name shadows the field, hence this.goods.
                        ArrayList<SoldBean.Data.Goods> goods = soldBean.data.goods;
                        this.goods.addAll(goods);
                        soldAdapter.notifyDataSetChanged();
                    }
                }
            } else if (state.equals("error")) {              //服务器异常
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                mSwipeRefreshLayout.setRefreshing(false);
                lv_art_information.onLoadComplete();
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {            //未登录
                // noLogin and noSeller each start a follow-up request that retries
                // getDataFromServer with the same pageIndex on success.
                reLogin();
            } else if (state.equals("noSeller")) {           //没有卖家身份
                getSellerFromManaGoods();
            } else if (state.equals("Illegal")) {           //参数非法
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
    public void onClick(View view) {

    }

    /**
     * 重登录
     */
    protected void reLogin() {
        // Reads the stored userPhone and password from the private "data" preferences.
        // String.valueOf turns a missing (null) value into the text "null" before it is sent.
        shareData = this.getActivity().getSharedPreferences("data", Context.MODE_PRIVATE); //私有数据
        String userPhone = shareData.getString("userPhone", null);
        String password = shareData.getString("password", null);

        OkHttpUtils
                .post()//使用post请求
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        showReLoginError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response that is not JSON or lacks a state key throws
                            // JSONException and shows the exception page, as any state other than
                            // success does.
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                //重新请求数据
                                getDataFromServer();
                            } else {
                                showReLoginError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showReLoginError();
                        }
                    }
                });
    }

    /**
     * Shared failure path for network errors and failed follow-up requests. It returns early when
     * detached, and sets the exception page before click so click can find that page's views.
     */
    private void showReLoginError() {
        if (getActivity() == null) return;
        getActivity().setContentView(StaticData.exceptionPage);
        click();
        mSwipeRefreshLayout.setRefreshing(false);
        lv_art_information.onLoadComplete();
    }

    /**
     * 获取卖家session
     */
    public void getSellerFromManaGoods() {
        // POST with no parameters. Only a success state triggers a retry of the list request; a
        // JSON parse error shows the exception page.
        OkHttpUtils
                .post()//使用post请求
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        showReLoginError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    //重新请求数据
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showReLoginError();
                            }
                        }
                    }
                });
    }

    /**
     * 点击事件监听
     */
    public void click() {
        //重新请求数据
        RelativeLayout loadingAgain = (RelativeLayout) SoldFragment.this.getActivity().findViewById(R.id.loading_again);
        //设置点击事件
        loadingAgain.setOnClickListener(new View.OnClickListener() {
            // click looks up loading_again and back in the activity's current content. Every
            // caller sets StaticData.exceptionPage just before calling it, so these ids are read
            // from that page.
            @Override
            public void onClick(View v) {
                // isFastClick suppresses quick repeat taps. Otherwise the tap starts
                // CollectionManagement with type "3", finishes this activity and passes 0 for both
                // transition animations, so the reload appears in place.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(SoldFragment.this.getActivity(), CollectionManagement.class);
                    intent.putExtra("type", "3");
                    SoldFragment.this.startActivity(intent);
                    SoldFragment.this.getActivity().finish();
                    SoldFragment.this.getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        // The back button on the exception page only finishes the host activity.
        ImageView back = (ImageView) SoldFragment.this.getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoldFragment.this.getActivity().finish();
            }
        });
    }
}
