/*
 * Shows the buyer's account messages as a paged list loaded from the server. Pulling down reloads
 * page one, and stopping a scroll at the last row loads the next page. currentPage is shared
 * state: the scroll listener raises it, onRefresh resets it to 1, and onLoadFailed lowers it again
 * so a failed page can be requested once more. A successful response is parsed into newMessList
 * and appended to messList, and updateUi either binds a new adapter or notifies the existing one.
 * A "noLogin" state sends the stored phone and password to reLogin, which then repeats the same
 * page request.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.shoppingmall.activity.sell.JsonParseShopMessage.JsonParseShopMessage;
import com.evterel.fragment.shoppingmall.activity.sell.adapter.ShopAccountMessageAdapter;
import com.evterel.fragment.shoppingmall.activity.sell.bean.ShopAccountMessBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:买家账户消息
 */

public class BuyerAccoutMessActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String userPhone;
    private String password;
    private ListView lv_listview;
    private static String TAG = "BuyerAccoutMessActivity";
    /**
     * Page number starting at 1, sent to the server as "Page" and used by updateUi to choose
     * between rebinding and notifying.
     */
    private int currentPage = 1;
    /**
     * Holds only the rows of the most recent response; updateUi checks it to see whether a later
     * page added anything.
     */
    ArrayList<ShopAccountMessBean> newMessList = new ArrayList<>();
    /**
     * Rows of all pages loaded so far; the adapter is built on this same list, so appending to it
     * and notifying shows the new rows.
     */
    private ArrayList<ShopAccountMessBean> messList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ShopAccountMessageAdapter adapter;

    @Override
    protected void initVariables() {
        // Either value is null if nothing was ever saved under these keys in the "data"
        // preferences.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_shop_account_message);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Must run after lv_listview has been looked up, because it attaches the scroll listener
        // to it.
        initRefresh();
    }

    @Override
    protected void loadData() {
        getDataFromServer();
    }

    /**
     * 从服务器端请求数据
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.findAcctByUserId)
                .addParams("Page", String.valueOf(currentPage))
                .addParams("pageSize", 12 + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        onLoadFailed();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:zhanghu " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                // After a successful re-login, reLogin calls this method again
                                // with the same currentPage, so the spinner keeps turning until
                                // that second answer arrives.
                                if (state.equals("noLogin")) {
                                    reLogin();
                                } else if (state.equals("success")) {
                                    //解析数据
                                    JsonParseShopAccountMess(response);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                } else {
                                    onLoadFailed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onLoadFailed();
                            }
                        }
                    }
                });
    }

    private void onLoadFailed() {
        // Example: a scroll on page 2 raises currentPage to 3; if that request fails, it drops
        // back to 2, so the next scroll asks for page 3 again. Page 1 never goes below 1.
        if (currentPage > 1) {
            currentPage--;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        Toast.makeText(BuyerAccoutMessActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 解析账户信息的数据
     *
     * @param response
     */
    private void JsonParseShopAccountMess(String response) {
        if (newMessList != null) {
            newMessList.clear();
        }
        // On page 1 the old rows are dropped, so a reload replaces the list rather than adding to
        // it.
        if (currentPage == 1) {
            if (messList != null) {
                messList.clear();
            }
        }
        // The parser may return null, and then nothing is appended, but updateUi still runs.
        newMessList = JsonParseShopMessage.parseShopMessages(response);
        if (newMessList != null) {
            for (ShopAccountMessBean sm : newMessList) {
                messList.add(sm);
            }
        }
        updateUi();
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // Page 1 always gets a new adapter bound to messList. Later pages reuse that adapter and
        // notify it only when the latest page brought rows, so an empty page leaves the list
        // unchanged.
        if (currentPage == 1) {
            adapter = new ShopAccountMessageAdapter(this, messList);
            lv_listview.setAdapter(adapter);
        } else if (currentPage > 1) {
            if (newMessList != null && newMessList.size() != 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // After one second, both lists are emptied and the adapter is notified so old rows vanish
        // before page 1 is fetched again.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newMessList != null) {
                    newMessList.clear();
                }
                if (messList != null) {
                    messList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                currentPage = 1;
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * 上拉刷新
     */
    private void initRefresh() {
        lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                        // State 0 is the idle scroll state. The next page loads only when
                        // scrolling has stopped on the last row and no refresh is running. Setting
                        // refreshing to true blocks further triggers until the response or
                        // onLoadFailed clears it.
                        if (!mSwipeRefreshLayout.isRefreshing() && view.getLastVisiblePosition() == view.getCount() - 1) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            // 滑到底部停止后延迟1秒加载下一页
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPage++;
                                    getDataFromServer();
                                }
                            }, 1000);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // Posts the phone and password read in initVariables. Any failure goes through
        // onLoadFailed, so the spinner stops and a failed next page steps currentPage back.
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        onLoadFailed();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only "success" retries the page request; any other state counts as a
                            // failed load.
                            if (jsonObject.getString("state").equals("success")) {
                                getDataFromServer();
                            } else {
                                onLoadFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        }
                    }
                });
    }
}
