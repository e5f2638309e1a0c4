/*
 * Lists the shop account's income and expense records page by page, grouped under date headings.
 * getDataFromServer posts currentPage, and parseData rebuilds finalMap, a LinkedHashMap from a
 * formatted date string to that day's records, which QueryAcctRecordAdapter renders. Page 1
 * replaces the map and installs a new adapter; later pages are appended to listAll, the whole list
 * is regrouped, and the same adapter is notified. Scrolling to the bottom raises currentPage, and
 * pull-to-refresh resets it to 1. Failures and empty pages lower currentPage again, so the next
 * attempt requests the same page.
 */
package com.evterel.fragment.shoppingmall.activity.sell.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.shoppingmall.activity.sell.adapter.QueryAcctRecordAdapter;
import com.evterel.fragment.shoppingmall.activity.sell.bean.QueryAcctRecordBean;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额消费记录的dataAdapter的Activity
 */

public class BalancePayActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private static String TAG = "QueryAcctRecordActivity";
    private ListView lv_listview;
    private String userPhone;
    private String password;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based number of the page most recently requested; it is raised before a fetch and lowered
     * again when that page fails or comes back empty.
     */
    private int currentPage = 1;
    /**
     * Date key to records for that date. Insertion order fixes the order of the groups, and the
     * adapter holds this same instance, so refilling it and calling notifyDataSetChanged updates
     * the list.
     */
    public LinkedHashMap<String, ArrayList<QueryAcctRecordBean.Data.Record>> finalMap = new LinkedHashMap<String, ArrayList<QueryAcctRecordBean.Data.Record>>();
    private QueryAcctRecordAdapter adapter;
    /**
     * The group currently being filled while listAll is walked; each new date starts a fresh list.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();
    /**
     * Every record loaded so far, in server order; later pages are appended to it.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> listAll = new ArrayList<QueryAcctRecordBean.Data.Record>();
    /**
     * Formatted date of the group being filled.
     */
    private String date = "";
    /**
     * Records of the latest page after the first.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> newRecordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared static MyWorkTimeUtils.hav before this screen formats any record dates.
        MyWorkTimeUtils.hav = "b";
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        setContentView(R.layout.act_query_acctrecord);
        initviews();
    }

    private void initviews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BalancePayActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(com.yongchun.library.R.id.title);
        title.setText("收支明细");

        lv_listview = (ListView) findViewById(R.id.lv_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The scroll listener is attached before the first page is requested.
        initRefresh();
        getDataFromServer();
    }

    private void initRefresh() {
        //到底部刷新加载下一页的数据
        lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // 当不滑动时
                        // Fires when scrolling stops with the last row visible. If every row fits
                        // on screen, any idle scroll state counts as reaching the bottom.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) { // 判断是否滚到最底部
                            mSwipeRefreshLayout.setRefreshing(true);//到底部的时候，直接加载下一页的数据
                            // After a one-second delay, the next page is requested while the
                            // refresh spinner shows.
                            mSwipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPage = currentPage + 1;
                                    getDataFromServer();
                                }
                            }, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.appQueryAcctRecord)
                .addParams("shopAcctInfoId", "1")
                .addParams("currentPage", String.valueOf(currentPage))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        //如果网络数据获取异常，使ProgressbarWegit停止使用
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Undoes the increment from the scroll handler, so scrolling down again
                        // retries the same page; page 1 is never lowered.
                        if (currentPage > 1) {
                            currentPage = currentPage - 1;
                        }
                        Toast.makeText(BalancePayActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                // Stops the spinner as soon as the reply parses, whatever its
                                // state.
                                mSwipeRefreshLayout.setRefreshing(false);
                                if ("success".equals(result)) {
                                    // parseData parses the same text again with Gson into
                                    // QueryAcctRecordBean.
                                    parseData(response);
                                    mSwipeRefreshLayout.setRefreshing(false);

                                } else if (result.equals("noSeller")) {
                                    getSellerInfoByWeb();
                                } else if ("error".equals(result)) {
                                    // A server-side error also rolls the page back, so the failed
                                    // page is requested again next time.
                                    if (currentPage > 1) {
                                        currentPage = currentPage - 1;
                                    }
                                    Toast.makeText(BalancePayActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(BalancePayActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Opens a seller session. On "success" the current page is requested again; a transport
     * failure stops the spinner and rolls the page back.
     */
    public void getSellerInfoByWeb() {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (currentPage > 1) {
                            currentPage = currentPage - 1;
                        }
                        Toast.makeText(BalancePayActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String jsonresult = jsonObject.getString("state");
                                if (jsonresult.equals("success")) {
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
     * Groups records by their formatted date. For example, with records dated D1, D1 and D2: D1
     * collects the first two, the third stores D1 with 2 records and starts D2, and the final put
     * stores D2 with 1 record. Only adjacent records share a group. If a date comes back after
     * another date, put replaces that key's list but keeps the key's first position.
     */
    private void parseData(String response) {
        //解析数据,并设置适配器
        if (response != null) {
            Gson gson = new Gson();
            QueryAcctRecordBean entity = gson.fromJson(response, QueryAcctRecordBean.class);
            if ("success".equals(entity.state)) {
                //如果是第一页数据，直接添加到适配器中
                if (currentPage == 1) {
                    if (finalMap != null){
                        finalMap.clear();
                    }
                    if (listAll != null) {
                        listAll.clear();
                    }
                    // Page 1 replaces listAll with the page's list rather than appending to it.
                    listAll = (ArrayList<QueryAcctRecordBean.Data.Record>) entity.data.list;

                    if (listAll != null) {
                        // An empty first page builds no groups and installs no adapter.
                        if(listAll.size()!=0){
                            date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(0).recordDate.time));//第一个日期
                            for (int x = 0; x < listAll.size(); x++) {//遍历第一个个数组中的每一个值
                                if (date.equals(MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time)))) {//如果在个个数组中，继续添加
                                    dateList.add(listAll.get(x));//不是 一直add
                                } else {
                                    Log.d(TAG, "top:size() " + dateList.size());
                                    finalMap.put(date, dateList);
                                    // 这里重新add一遍  散列表
                                    date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time));//换个日期
                                    dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();//换一个新的对象。换一个日期
                                    dateList.add(listAll.get(x));//新日期的数组集合里加一个新的 里面对象
                                }
                            }
                            finalMap.put(date, dateList);
                            // A new adapter is created only for page 1, with finalMap and the mode
                            // string "sel"; later pages reuse it.
                            adapter = new QueryAcctRecordAdapter(this, finalMap,"sel");
                            lv_listview.setAdapter(adapter);
                        }
                        
                    } else {
                        Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }
                //如果是第二页数据，追加到适配器中
                if (currentPage > 1) {
                    if (newRecordList != null) {
                        newRecordList.clear();
                    }
                    newRecordList = (ArrayList<QueryAcctRecordBean.Data.Record>) entity.data.list;
                    if (listAll != null) {
                        if(listAll.size()!=0){
                            if (newRecordList != null) {
                                listAll.addAll(newRecordList);
                                Log.d(TAG, "listAll.size(): " + listAll.size());
                                // An empty page means nothing more to load, so currentPage drops
                                // back and a toast says everything has been loaded.
                                if (newRecordList.size() == 0) {
                                    currentPage = currentPage - 1;
                                    Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (dateList != null) {
                                        // The whole of listAll is regrouped from its first record,
                                        // re-putting every date key into the existing finalMap.
                                        dateList.clear();
                                    }
                                    date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(0).recordDate.time));//第一个日期
                                    for (int x = 0; x < listAll.size(); x++) {//遍历第一个个数组中的每一个值
                                        if (date.equals(MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time)))) {//如果在个个数组中，继续添加
                                            dateList.add(listAll.get(x));
                                        } else {
                                            Log.d(TAG, "parseData:dateList.size() " + dateList.size());
                                            finalMap.put(date, dateList);
                                            date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time));//换个日期
                                            dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();//换一个新的对象。换一个日期
                                            dateList.add(listAll.get(x));//新日期的数组集合里加一个新的 里面对象
                                        }
                                    }
                                    finalMap.put(date, dateList);
                                    // The map instance the adapter holds has changed, so notifying
                                    // it is enough.
                                    adapter.notifyDataSetChanged();//刷新Adapter 而不是setAdapter
                                    Log.d(TAG, "最终的数量和页数: " + finalMap+"----------"+String.valueOf(currentPage));
                                }
                            } else {
                                // A null list is treated like an empty page: roll back and report
                                // that everything has been loaded.
                                currentPage = currentPage - 1;
                                Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            }
                        }
                        
                    } else {
                        Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("error".equals(entity.state)) {
                Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        //重新加载第一页数据
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listAll != null) {
                    listAll.clear();
                }
                if (newRecordList != null) {
                    newRecordList = null;
                }
                if (finalMap != null) {
                    finalMap.clear();
                }
                if (dateList != null) {
                    dateList.clear();
                }
                currentPage = 1;
                getDataFromServer();
            }
        }, 1000);
    }
    
    /**
     * Signs in again with the saved phone and password and re-requests the current page on
     * "success". A transport failure stops the spinner and rolls the page back.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (currentPage > 1) {
                            currentPage = currentPage - 1;
                        }
                        Toast.makeText(BalancePayActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String jsonresult = jsonObject.getString("state");
                                if (jsonresult.equals("success")) {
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
