/*
 * Loads the seller's goods from the server page by page into a list shown through AllAdapter.
 * Pulling down refreshes from page 1, and scrolling to the end loads the next page automatically.
 * pageIndex is shared by the scroll handler, the refresh handler, the request callbacks and
 * processData: it is raised before a next-page request, lowered if that request fails, and clamped
 * to the server's page count. Page 1 replaces the list and builds a new adapter, while later pages
 * are appended to the same list. Replies saying the user is not logged in or is not a seller
 * trigger a login or seller-session request and then reload the current page.
 */
package com.evterel.fragment.shoppingmall.management.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.activity.buy.activity.CollectionDetailsActivity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理-所有商品
 */

public class AllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG ="AllFragment";
    /**
     * The root view is kept so a later onCreateView returns it instead of inflating and loading
     * again.
     */
    private View view;
    private ListView lv_art_information;
    private SwipeRefreshLayout mSwipeRefreshLayout;             //圈圈加载progeress
    /**
     * Pages are 1-based; the value is sent as the "page" parameter.
     */
    private int pageIndex = 1;                                  // 当前页
    private int pageSize = 30;                                  // 每页显示条数
    private ArrayList<AllBean.Data.Goods> goods;
    private AllAdapter allAdapter;
    private SharedPreferences shareData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, marks the fragment prepared and tries to load; later calls
        // return the kept view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_shopping_all, container, false);
            isPrepared = true;
            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        // isPrepared and isVisible are inherited from BaseFragment, and loading waits until both
        // hold.
        if (!isPrepared || !isVisible) {
            return;
        }
        // With no network, neither the request nor initData runs.
        if (!CheckNetConnect.isNetworkAvailable(getActivity())) {
            return;
        }else{
            // The request is asynchronous; initData runs right after it in this same call, so the
            // views used by the reply handler are set up before the reply is processed.
            getDataFromServer();                                       //忘服务器请求网络数据
            initData();
        }
    }

    public void initData() {
        mSwipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        //设置圈圈大小
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        //拉取刷新
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);
        // Row clicks and end-of-list paging are wired here, once per loadData that finds a
        // network.
        lv_art_information = (ListView) view.findViewById(R.id.lv_art_information);
        lv_art_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes goods directly, since this code adds no header rows.
                String goodsId=goods.get(position).getGoodsId();
                Intent intent=new Intent();
                intent.putExtra("pageInto","s");
                intent.putExtra("goodsid",goodsId);
                intent.setClass(getActivity(),CollectionDetailsActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 滚动到底部自动加载数据
         */
        lv_art_information.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row visible. With 30 rows
                        // loaded, for example, last position 29 equals 30 - 1, so page 2 is
                        // requested after a 1000 ms delay.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //当前展示条目的下一条页码
                                    pageIndex = pageIndex + 1;
                                    if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                                        getDataFromServer();
                                    } else {
                                        Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }, 1000);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * 初始化网络数据
     */
    private void  getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.manaGoods)
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // A failed next-page request lowers pageIndex again, so the next scroll
                        // asks for the same page; page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // The fragment may have been detached while waiting; in that case no UI is
                        // touched.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null) {
                            processData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解析json串数据
     * @param response
     */
    private void processData(String response) {
        try {
            Gson gson=new Gson();
            AllBean allBean=gson.fromJson(response,AllBean.class);
            String state=allBean.state;
            if(state.equals("success")){
                int pageCount=allBean.data.pageCount;
                // Asking past the last page only clamps pageIndex. For example, pageCount 2 and
                // pageIndex 3 set pageIndex back to 2, and nothing is appended.
                if (pageIndex > pageCount && pageIndex > 1) {
                    pageIndex = pageCount;
                } else if (pageIndex == 1) {//当前第一页，
                  // Page 1 replaces the list with a new object and a new adapter, so a refresh
                  // drops any pages appended earlier.
                  goods=allBean.data.goods;
                  allAdapter=new AllAdapter(getActivity(),goods);
                  lv_art_information.setAdapter(allAdapter);
                }else{
                  ArrayList<AllBean.Data.Goods> goodsNew=allBean.data.goods;
                  // Later pages go into the list the current adapter holds, so notifying it is
                  // enough to show them.
                  goods.addAll(goodsNew);
                  allAdapter.notifyDataSetChanged();
                }

            }else if(state.equals("error")){
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }else if(state.equals("noLogin")){
                  // Logs in again with the stored credentials; on success the same page is
                  // requested again.
                  reLogin();
            }else if(state.equals("noSeller")){
                //不是卖家
                getSellerFromManaGoods();
            }else if(state.equals("Illegal")){
                //参数错误
            }
        }catch (Exception e){
            // A parse failure or a missing state lands here and shows the generic server toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 顶部刷新处理
     */
    @Override
    public void onRefresh() {
        // A refresh waits 1000 ms, then reloads from page 1.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //从第一页开始刷新数据，所以置 pageIndex = 1
                pageIndex = 1;//重新回到第一页，

                if (CheckNetConnect.isNetworkAvailable(getActivity())) {
                    getDataFromServer();
                } else {
                    Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    protected void reLogin() {
        // Reads the phone and password stored in the "data" preferences; a missing value is sent
        // as the text "null".
        shareData = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String userPhone = shareData.getString("userPhone", null);
        String password = shareData.getString("password", null);
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", String.valueOf(userPhone))
                .addParams("password", String.valueOf(password))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                // Only a successful login requests the current page again; other
                                // replies are ignored.
                                getDataFromServer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests a seller session after a "noSeller" reply, and on success reloads the current page.
     */
    public void getSellerFromManaGoods() {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"onResponse:"+response);
                        // Only a non-null reply is parsed; one without a "state" key throws
                        // JSONException, which is caught and printed.
                        if(response!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("success")) {
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }
}
