/*
 * Shows a paged list of balance records in a pull-to-refresh RecyclerView with a load-more footer.
 * Pull-down resets currentPage to 1 and load-more increments it, each after a one-second delay,
 * and both paths end in getDataFromServer, which posts nowPage with a fixed pageSize of 20.
 * parseData replaces the list on page 1 and appends later pages into list_one, the list the
 * adapter holds. A "noLogin" reply triggers a login with the stored phone and password and then
 * the same page is requested again. The footer text and its load-enable flag mark an empty list or
 * the end of the data.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.shoppingmall.adapter.SmallMoneyAdapter;
import com.evterel.fragment.shoppingmall.bean.SmallMoneyDetailEntity;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小金库详情
 */
public class SmallMoneyDetails extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        RVHeaderFooter.OnLoadMoreListener {

    private ImageView iv_back;
    private CanRefreshLayout refresh;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    private RVHeaderFooter footer;
    private ProgressBar pb;
    private TextView tv_loadmore;

    /**
     * A 1-based page index sent as nowPage; it is changed by initViews, onRefresh and onLoadMore.
     */
    private int currentPage = 1;
    /**
     * Copied from the latest response, with 0 turned into 1 so an empty result still counts as one
     * page.
     */
    private int totalPage;
    public String userId;
    public String userPhone;
    public String password;

    /**
     * serverError is shown for bad or unexpected replies, and serverOver is shown when the request
     * itself fails.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private SmallMoneyAdapter smallMoneyAdapter;

    /**
     * The list the adapter displays; page 1 replaces it with the parsed list, and later pages are
     * appended to it with addAll.
     */
    private ArrayList<SmallMoneyDetailEntity.Data.List> list_one = new ArrayList<>();

    /**
     * Holds only the most recent page after the first; its rows are copied into list_one.
     */
    private ArrayList<SmallMoneyDetailEntity.Data.List> newlist;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_small_money_details);
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // Resets paging and both lists so the screen always starts from page 1.
        currentPage = 1;
        if (newlist != null) {
            newlist.clear();
        }
        if (list_one != null) {
            list_one.clear();
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        //        添加头布局属性监听
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // With a span count of 1, the grid lays the records out as a single column.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        getDataFromServer();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // Each call posts the current page with a fixed size of 20 rows.
        OkHttpUtils
                .post()
                .url(URLTOServer.SmallMoneydetails)
                .addParams("nowPage", String.valueOf(currentPage))
                .addParams("pageSize","20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Both the refresh header and the footer are stopped on a failure as well
                        // as on a reply, so neither spinner stays running.
                        if(refresh!=null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        Toast.makeText(SmallMoneyDetails.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(refresh!=null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("state");
                                // success is parsed, error shows a toast, noLogin re-logs in, and
                                // any other state ends without a message.
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    Toast.makeText(SmallMoneyDetails.this, serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(SmallMoneyDetails.this, serverError, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SmallMoneyDetails.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        if(refresh!=null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * 解析服务器返回数据
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            SmallMoneyDetailEntity entity = gson.fromJson(response, SmallMoneyDetailEntity.class);
            // For example, a reply with totalPage 0 (no records) becomes 1, so page 1 still passes
            // the check below and shows the empty-list text.
            totalPage = entity.data.totalPage;
            if(totalPage==0){
                totalPage=1;
            }
            // For example, with totalPage 3, a load-more to page 4 lands in the else branch: the
            // end text is shown, loading is disabled and no rows are added.
            if (currentPage <=totalPage) {
                if (currentPage == 1) {
                    // With a single page, loading is turned off at once; if that page is also
                    // empty, the empty-list text below replaces the end text.
                    if(totalPage==1){
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("暂无更多数据");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                    if (newlist != null) {
                        newlist.clear();
                    }

                    // This clears the previous list object that the old adapter held, and list_one
                    // is then pointed at the new page.
                    if (list_one != null) {
                        list_one.clear();
                    }
                    list_one = entity.data.list;
                    if (list_one != null) {
                        if (list_one.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无数据");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            // A new adapter is built on every page-1 load, so a refresh replaces
                            // the rows rather than appending to them; the item click handler does
                            // nothing.
                            smallMoneyAdapter = new SmallMoneyAdapter(list_one, this);
                            can_content_view.setAdapter(smallMoneyAdapter);
                            smallMoneyAdapter.setOnItemClickListener(new SmallMoneyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                }
                            });

                        }
                    }
                }
                // Appending relies on smallMoneyAdapter already existing from a non-empty page 1,
                // because notifyDataSetChanged is called on it.
                if (currentPage > 1) {
                    // Clearing the previous page's list is harmless because its rows were already
                    // copied into list_one by addAll.
                    if (newlist != null) {
                        newlist.clear();
                    }
                    newlist = entity.data.list;

                    if (newlist != null) {
                        if (newlist.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("数据已全部加载");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            list_one.addAll(newlist);
                            smallMoneyAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else {
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("暂无更多数据");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * On a "success" login it requests currentPage again; network errors, other states and parse
     * errors are ignored, leaving the list unchanged.
     */
    public void reLogin() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)//登陆url
                .addParams("phone", userPhone)//手机
                .addParams("password", password)//密码
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            //  判断服务器返回的json中的state是否等于success
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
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
    @Override
    public void onRefresh() {
        // After a one-second delay, paging is reset and the footer is re-enabled with its progress
        // bar shown, undoing any end-of-data state from earlier loads.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number is advanced before the request, and parseData decides from
                // totalPage whether there is anything left to append.
                currentPage = currentPage + 1;
                getDataFromServer();
            }
        }, 1000);
    }
}
