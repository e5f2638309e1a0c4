/*
 * Shows a paged list of account records fetched by HTTP POST, grouped into sections by the day
 * text of each record's time. onCreate reads the stored login values and the target URL, and
 * initviews wires the back button, pull-to-refresh and load-more. onResume, each refresh and each
 * load-more call getDataFromServer with the current page number. A successful response goes to
 * parseData, which either rebuilds everything from page 1 or appends a later page and regroups the
 * whole accumulated list into finalMap for the adapter. Other response states lead to a
 * seller-session call or a re-login that repeat the fetch on success, or to an exception page
 * whose reload button restarts from page 1.
 */
package com.evterel.fragment.shoppingmall.activity.sell.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.shoppingmall.activity.sell.adapter.QueryAcctRecordAdapter;
import com.evterel.fragment.shoppingmall.activity.sell.bean.QueryAcctRecordBean;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAcctRecordActivity extends Activity
{
    private static String TAG = "QueryAcctRecordActivity";
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_listview;
    private String url;
    /**
     * Page number (starting at 1) sent as nowPage. Reset to 1 on refresh, resume and reload, and
     * incremented only by load-more.
     */
    private int currentPage = 1;
    /**
     * Records of the most recently loaded later page (page 2 or beyond). Null until such a page
     * arrives, and set back to null by a refresh.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> newRecordList;
    /**
     * Total pages from the last successful response, raised to at least 1 in parseData. Load-more
     * stops once currentPage reaches it.
     */
    private int pageCount;
    /**
     * The group being built while regrouping. Each finished group is stored in finalMap under its
     * day text, and a new list takes its place.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();
    /**
     * Every record loaded since page 1, in server order. Page 1 replaces it, later pages are
     * appended, and then the whole list is regrouped.
     */
    private ArrayList<QueryAcctRecordBean.Data.Record> listAll = new ArrayList<QueryAcctRecordBean.Data.Record>();
    /**
     * Day text mapped to that day's records, handed to the adapter. Insertion order follows the
     * order in which days first appear in listAll. A put for an existing day replaces its list but
     * keeps its position.
     */
    public LinkedHashMap<String, ArrayList<QueryAcctRecordBean.Data.Record>> finalMap = new LinkedHashMap<String, ArrayList<QueryAcctRecordBean.Data.Record>>();
    /**
     * Day text of the group currently being built.
     */
    private String date = "";
    private QueryAcctRecordAdapter adapter;
    /**
     * Taken from the launching intent and passed to the adapter unchanged.
     */
    private String type;
    /**
     * Set again by initviews when the exception page has replaced the content view.
     */
    private int pageLayout = R.layout.act_query_acctrecord;
    /**
     * Read together with password from the "data" preferences. Both are null when never stored,
     * and reLogin sends them as they are.
     */
    private String userPhone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyWorkTimeUtils.hav="a";
        //获取userPhone和password
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        //获取传过来的数据
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Falls back to queryBill when the intent carries no url extra, so a launch without extras
        // still loads bills.
        if (url == null)
        {
            url = URLTOServer.queryBill;
        }
        type = intent.getStringExtra("type");
        // No request is made here; onResume, which runs after onCreate, issues the first one.
        initviews();
    }

    /**
     * Sets the layout and looks up the views again on every call, so click() can use it to replace
     * the exception page with the list. The list and the refresh layout are linked both ways so
     * each can drive the other's loading state.
     */
    private void initviews()
    {
        //填充布局
        setContentView(pageLayout);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // After a one second delay, drops all loaded records and groups and refetches page
                // 1.
                mSwipeRefreshLayout.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (listAll != null)
                        {
                            listAll.clear();
                        }
                        if (newRecordList != null)
                        {
                            newRecordList = null;
                        }
                        if (finalMap != null)
                        {
                            finalMap.clear();
                        }
                        if (dateList != null)
                        {
                            dateList.clear();
                        }
                        currentPage = 1;
                        lv_listview.setHaveMoreData(true);  //这句话很重要，触发刷新的时候把是否存在更多数据信息重置为true，直到在上拉的时候，判断currentpage==pagecount的时候再将这个变量设置为false
                        getDataFromServer();
                    }
                }, 1000);

            }
        });

        //************************如果是上拉加载************************************
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {

                // The adapter is set only after a non-empty page 1, so load-more does nothing
                // while the list is empty or not yet loaded.
                if (adapter != null && lv_listview.getAdapter() != null)
                {
                    // True only when the last adapter row is visible and its bottom lies inside
                    // the list's height, i.e. the user has scrolled fully to the end.
                    boolean end = lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
                            && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight();

                    if (end)
                    {
                        // Example: with pageCount 3, pages 2 and 3 are each requested one second
                        // after a pull. Once currentPage is 3, the else branch switches load-more
                        // off.
                        if (currentPage < pageCount)
                        {
                            mSwipeRefreshLayout.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    currentPage++;
                                    getDataFromServer();
                                }
                            }, 1000);
                        } else
                        {
                            //提示没有更多数据了，并且将上拉刷新去掉
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                    }
                }
            }
        });

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Every return to the screen reloads from page 1, and parseData's page-1 branch clears the
        // old groups before filling them again.
        currentPage = 1;
        lv_listview.setHaveMoreData(true);
        getDataFromServer();
    }

    // 从服务器获取数据
    private void getDataFromServer()
    {
        // Only the page number is posted; the target is the url chosen in onCreate.
        OkHttpUtils
                .post()
                .url(url)
                //请求参数
                .addParams("nowPage", String.valueOf(currentPage))
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        // On network failure the indicators are stopped first. Then the whole
                        // content view becomes the exception page, and click() wires its buttons,
                        // which exist only after that setContentView.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when state is missing, which
                                // lands in the catch and shows the exception page. States other
                                // than the four handled leave the current list as it is.
                                String result = jsonObject.getString("state");
                                if ("success".equals(result))
                                {
                                    // parseData reads the same text again, this time with Gson
                                    // into the bean.
                                    parseData(response);
                                } else if (result.equals("noSeller"))
                                {
                                    // noSeller and noLogin each make one extra request. They call
                                    // getDataFromServer again, with the same currentPage, only if
                                    // that request reports success.
                                    getSellerInfoByWeb();
                                } else if ("error".equals(result))
                                {
                                    //跳转到异常界面
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result))
                                {
                                    //重新登录
                                    reLogin();
                                }
                            } catch (JSONException e)
                            {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }

                            // Indicators are stopped here and again after the if, so every path
                            // that gets a response ends with refreshing off.
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();

                        } else
                        {
                            Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });
    }

    /**
     * Must run right after setContentView(StaticData.exceptionPage), since it looks up
     * loading_again and back in that layout.
     */
    public void click()
    {
        //重新加载
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isFastClick keeps rapid repeated taps from starting several reloads.
                if (!NoDoubleClickListener.isFastClick())
                {
                    // initviews restores the list layout and its listeners before page 1 is
                    // requested. listAll and finalMap are not cleared here; parseData's page-1
                    // branch does that.
                    initviews();
                    currentPage = 1;
                    getDataFromServer();
                }
            }
        });

        //返回
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Posts with no parameters to the seller session address and retries the record fetch on
     * success. Any other state is ignored and bad JSON is only printed.
     */
    public void getSellerInfoByWeb()
    {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if (result.equals("success"))
                                {
                                    getDataFromServer();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 解析数据的方法
    private void parseData(String response)
    {
        if (response != null)
        {
            Gson gson = new Gson();
            QueryAcctRecordBean entity = gson.fromJson(response, QueryAcctRecordBean.class);
            if ("success".equals(entity.state))
            {
                // totalPage arrives as text. Zero is raised to 1 so an empty result still counts
                // as one page, which lets the page-1 branch run and show the empty tip.
                pageCount = Integer.valueOf(entity.data.totalPage);
                if (pageCount == 0)
                {
                    pageCount = 1;
                }
                // A page past the total, e.g. currentPage 4 with pageCount 3, skips both branches
                // and only shows the all-loaded toast.
                if (currentPage <= pageCount)
                {
                    if (currentPage == 1)
                    {
                        if (finalMap != null)
                        {
                            finalMap.clear();
                        }

                        if (listAll != null)
                        {
                            listAll.clear();
                        }

                        if (dateList != null)
                        {
                            dateList.clear();
                        }

                        // The page-1 list becomes the base that later pages are appended to.
                        listAll = (ArrayList<QueryAcctRecordBean.Data.Record>) entity.data.list;
                        // With a single page, load-more is switched off at once, so the footer
                        // never asks for page 2.
                        if (pageCount == 1)
                        {
                            //提示没有更多数据了，并且将上拉刷新去掉
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        if (listAll != null)
                        {
                            if (listAll.size() == 0)
                            {
                                // With no adapter on the list, onLoadMore's check fails and
                                // load-more stays idle.
                                lv_listview.setAdapter(null);

                                lv_listview.getTipContext().setText("暂无数据");
                            } else
                            {
                                // The first record's day text opens the first group. A record with
                                // the same day text joins that group, while a different one closes
                                // the group into finalMap and opens a new one. Example: days A, A,
                                // B give A:[r1,r2] and B:[r3]. A later A then replaces A's list
                                // with [r4], keeping A first.
                                date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(0).recordDate.time));
                                for (int x = 0; x < listAll.size(); x++)
                                {
                                    if (date.equals(MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time))))
                                    {
                                        dateList.add(
                                                listAll.get(x));
                                    } else
                                    {
                                        Log.d(TAG, "top:size() " + dateList.size());
                                        finalMap.put(date, dateList);
                                        date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time));
                                        dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();
                                        dateList.add(
                                                listAll.get(x));
                                    }
                                }
                                // The last group is never closed inside the loop, so it is stored
                                // here.
                                finalMap.put(date, dateList);
                                // A new adapter is built only for page 1; later pages reuse it and
                                // only send a change notice.
                                adapter = new QueryAcctRecordAdapter(QueryAcctRecordActivity.this, finalMap, type);
                                lv_listview.setAdapter(adapter);
                            }
                        } else
                        {
                            Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // A separate if rather than an else. On page 1 this is false, so one response
                    // fills only one branch.
                    if (currentPage > 1)
                    {
                        if (newRecordList != null)
                        {
                            // The previous later page is emptied before being replaced; its
                            // records were already copied into listAll by addAll.
                            newRecordList.clear();
                        }

                        newRecordList = (ArrayList<QueryAcctRecordBean.Data.Record>) entity.data.list;
                        if (listAll != null)
                        {
                            // When listAll is empty, as after an empty page 1, later pages are
                            // neither appended nor shown.
                            if (listAll.size() != 0)
                            {
                                if (newRecordList != null)
                                {
                                    listAll.addAll(newRecordList);
                                    Log.d(TAG, "listAll.size(): " + listAll.size());
                                    // An empty later page only shows the all-loaded toast and
                                    // leaves the groups unchanged.
                                    if (newRecordList.size() == 0)
                                    {
                                        Toast.makeText(QueryAcctRecordActivity.this,
                                                "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    } else
                                    {
                                        // Instead of grouping only the new records, the whole of
                                        // listAll is regrouped from its first record, and put
                                        // overwrites each day's entry. A day split across two
                                        // pages therefore ends up as one group, since its records
                                        // sit next to each other in listAll.
                                        if (dateList != null)
                                        {
                                            dateList.clear();
                                        }
                                        date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(0).recordDate.time));
                                        for (int x = 0; x < listAll.size(); x++)
                                        {
                                            if (date.equals(MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time))))
                                            {
                                                dateList.add(listAll.get(x));
                                            } else
                                            {
                                                Log.d(TAG, "parseData:dateList.size() " + dateList.size());
                                                finalMap.put(date, dateList);
                                                date = MyWorkTimeUtils.GetTimeBillxie(Long.parseLong(listAll.get(x).recordDate.time));
                                                dateList = new ArrayList<QueryAcctRecordBean.Data.Record>();
                                                dateList.add(
                                                        listAll.get(x));
                                            }
                                        }
                                        finalMap.put(date, dateList);
                                        // The adapter was built with this same finalMap instance,
                                        // so only a change notice is sent here.
                                        adapter.notifyDataSetChanged();
                                        Log.d(TAG, "最终的数量和页数: " + finalMap + "----------" + String.valueOf(currentPage));
                                    }
                                } else
                                {
                                    Toast.makeText(QueryAcctRecordActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else
                        {
                            Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }

                    }

                } else
                {
                    Toast.makeText(QueryAcctRecordActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(entity.state))
            {
                Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the stored phone and password to the re-login address and repeats the page fetch, with
     * the same currentPage, when the state is success. Any other state changes nothing, and a
     * network error shows the exception page.
     */
    protected void reLogin()
    {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e)
                    {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(QueryAcctRecordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        if (response != null)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if (result.equals("success"))
                                {
                                    getDataFromServer();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
