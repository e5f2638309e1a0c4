/*
 * Lists the works filed under one day in a two-column paged grid, requesting them with
 * worksLibClass "0", and offers adding more works to that day. The "time" extra is split into
 * year, month and day labels in initVariables. intiview wires the refresh layout and footer, then
 * requests page 1. Each reply's "state" decides what happens: success goes to parseData, which
 * rebuilds the adapter on page 1 or appends on later pages; error rolls the page back; noLogin
 * triggers reLogin, which repeats the request. The add button opens DayWorkLibraryMenu, and
 * choosing "添加到" there launches ChooseDaySignWork for the same day.
 */
package com.evterel.fragment.me.worksset.activity;

import android.content.Context;
import android.content.Intent;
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
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.DaySignWorkAdapter;
import com.evterel.fragment.me.worksset.bean.DaySignworkentity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DaySignWorksActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        RVHeaderFooter.OnLoadMoreListener {
    @Override
    protected void initVariables() {
        // Phone and password stored in the "data" preferences are kept only for reLogin and may be
        // null when never saved.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        // The substring calls that follow assume a non-null time of at least nine characters; a
        // shorter or missing value throws.
        time = getIntent().getStringExtra("time");
        yeartime = time.substring(0, 4);
        // m and d are the first digits of the month and day, at offsets 5 and 8, assuming one
        // separator character after the year and after the month.
        String m = time.substring(5, 6);
        String d = time.substring(8, 9);

        // A "0" tens digit is skipped: "nnnn-03-25" gives monthtime "3", and "nnnn-12-25" gives
        // "12".
        if ("0".equals(m)) {
            monthtime = time.substring(6, 7);
        } else {
            monthtime = time.substring(5, 7);
        }
        // The day reads to the end of the string: "nnnn-03-05" gives "5" and "nnnn-03-25" gives
        // "25". Trailing characters after the day stay in daytime.
        if ("0".equals(d)) {
            daytime = time.substring(9);
        } else {
            daytime = time.substring(8);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        intiview();
    }

    @Override
    protected void loadData() {

    }

    private String time;
    private String yeartime;
    private String monthtime;
    private String daytime;
    private TextView tv_add;
    private TextView tv_title;
    private TextView tv_loadmore;
    private TextView tv_day;
    private TextView tv_month;
    private TextView tv_year;
    private ProgressBar pb;
    private ImageView iv_back;

    private String userPhone;
    private String password;
    private RVHeaderFooter footer;
    /**
     * 1-based page index. It is set to 1 by intiview and onRefresh, raised by onLoadMore, and
     * lowered after a failed or "error" reply so the same page is fetched again.
     */
    private int currentPage = 1;
    /**
     * Every work loaded so far. Page 1 replaces it, later pages are added to it, and the item
     * click listener looks up worksId here at tap time.
     */
    private ArrayList<DaySignworkentity.Data.GroupInfo> list_one;
    /**
     * Last page fetched after the first, held until it is appended to list_one.
     */
    private ArrayList<DaySignworkentity.Data.GroupInfo> newlist;
    /**
     * Server page total from the latest success, with 0 treated as 1.
     */
    private int pageCount;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    private CanRefreshLayout refresh;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    // 适配器
    private DaySignWorkAdapter adapter;
    /**
     * Request code checked in onActivityResult so only the result of the menu opened from tv_add
     * is handled.
     */
    private final int WORKS_LIBRARY_SELECT = 2017;

    //初始化视图。
    private void intiview() {
        setContentView(R.layout.act_me_dayworkslibrary);
        TyjActivityManager.addActivity(this, "DaySignWorksActivity");
        // Starts paging at page 1 and clears leftover lists before the first load.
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


        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (time != null) {

        }
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_year = (TextView) findViewById(R.id.tv_year);
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(DaySignWorksActivity.this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        can_content_view.setLayoutManager(new GridLayoutManager(DaySignWorksActivity.this, 2));
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(DaySignWorksActivity.this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16 / 2, false));
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is offered only when a day was supplied, since the follow-up screen
                // needs time.
                if (time != null) {
                    startActivityForResult(new Intent(DaySignWorksActivity.this, DayWorkLibraryMenu.class), WORKS_LIBRARY_SELECT);
                    overridePendingTransition(0, 0);
                }
            }
        });
        // The labels and first request come last, after every view the reply handler touches has
        // been found.
        if (time != null) {
            tv_year.setText(yeartime + "年");
            tv_day.setText(daytime);
            tv_month.setText(monthtime + "月");
            getDataFromServer();
        }
    }


    /**
     * 联网request
     */
    private void getDataFromServer() {
        // Requests 18 works of page currentPage for the day in time. worksLibClass "0"
        // distinguishes this list from the other day screen, and the class filters are left empty.
        OkHttpUtils.post().url(URLTOServer.MyDayWorksLibrary).addParams("page", String.valueOf(currentPage)).addParams("pageSize", "18")
                .addParams("foundTime", time).addParams("worksLibClass", "0")
                .addParams("firstClass", "").addParams("thirdClass", "").build().execute(new
                StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Both indicators are completed before the page is rolled back and serverOver is
                // shown.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();

                }
                // Reverses onLoadMore's increment so a retry asks for the same page; page 1 stays
                // at 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                Toast.makeText(DaySignWorksActivity.this, serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Spinners are stopped before the reply is examined, so no branch leaves them
                // running.
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A quick JSON read pulls out "state" before the full Gson parse in
                        // parseData. Malformed JSON or a missing key only prints the stack trace.
                        String result = object.getString("state");
                        if ("success".equals(result)) {
                            parseData(response);
                        } else if ("error".equals(result)) {
                            // A server "error" is handled like a network failure: page rolled back
                            // and serverError shown.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            Toast.makeText(DaySignWorksActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            reLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DaySignWorksActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }
                if (refresh != null) {
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void parseData(String response) {
        if (response == null) {
        } else {
            Gson gson = new Gson();
            // A reply with state "success" is mapped onto DaySignworkentity, and its pageCount and
            // groupInfo drive the branches below.
            DaySignworkentity entity = gson.fromJson(response, DaySignworkentity.class);
            pageCount = entity.data.pageCount;
            // A pageCount of 0 becomes 1: an empty day still passes the currentPage <= pageCount
            // check on page 1 and then disables load-more.
            if (pageCount == 0) {
                pageCount = 1;
            }
            // Example: with pageCount 2, a load-more that asks for page 3 skips to the else
            // branch, which shows the end marker and turns the footer off.
            if (currentPage <= pageCount) {
                if (currentPage == 1) {
                    // A one-page result turns off load-more straight away, before list_one is
                    // replaced.
                    if (pageCount == 1) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                    if (newlist != null) {
                        newlist.clear();
                    }
                    // The previous list is cleared and the adapter notified before list_one points
                    // at the new data.
                    if (list_one != null) {
                        list_one.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    list_one = entity.data.groupInfo;
                    if (list_one != null) {
                        // If page 1 has no works, no adapter is created; the end marker appears
                        // and load-more is disabled.
                        if (list_one.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            // Each successful page-1 load builds a new adapter over list_one. Its
                            // click handler opens SignWorksDetailsActivity with the worksId at the
                            // tapped position.
                            adapter = new DaySignWorkAdapter(list_one, DaySignWorksActivity.this);
                            can_content_view.setAdapter(adapter);
                            adapter.setOnItemClickListener(new DaySignWorkAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent = new Intent(DaySignWorksActivity.this, SignWorksDetailsActivity.class);
                                    intent.putExtra("worksId", list_one.get(position).worksId);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
                // Pages after the first add to list_one, the list given to the adapter at page 1,
                // and the adapter is then notified.
                if (currentPage > 1) {
                    if (newlist != null) {
                        newlist.clear();
                    }
                    newlist = entity.data.groupInfo;
                    if (newlist != null) {
                        // An empty later page ends paging: the footer is disabled and the end
                        // marker shown.
                        if (newlist.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            list_one.addAll(newlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
        }
    }

    public void reLogin() {
        // Logs in again with the stored phone and password. Only a "success" state repeats
        // getDataFromServer for the same currentPage; failures and other replies do nothing.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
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

//app下拉加载
    @Override
    public void onRefresh() {
        // Delays the reload by one second on the refresh view. The page reset, footer re-enable
        // and marker hiding all happen inside the delayed task.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                // Switches load-more back on after an earlier reply disabled it at the end of the
                // data.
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
                // The page is increased only when the delayed task runs; the request callback
                // decreases it again if loading fails.
                currentPage++;
                getDataFromServer();
            }
        }, 1000);
    }

    // 菜单的选择：添加到 → 选择当天的作品
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu's choice is taken from its static getSelect, not from data. Only RESULT_OK with
        // "添加到" opens ChooseDaySignWork for the same time.
        if (requestCode == WORKS_LIBRARY_SELECT && resultCode == RESULT_OK && "添加到".equals(DayWorkLibraryMenu.getSelect())) {
            Intent intent = new Intent(DaySignWorksActivity.this, ChooseDaySignWork.class);
            intent.putExtra("time", time);
            startActivity(intent);
        }
    }
}
