/*
 * Shows the user's signature works from the server as a paged, pull-to-refresh list and sends the
 * ones the user ticks to a second endpoint. Rows come from getDataFromServer, are turned into
 * entities by parseData and kept in listAll behind a MoveToAlbumAdapter. The adapter reports each
 * selection change through ChooseIds, which also sets the move button's state. Tapping that button
 * builds a JSON array of ids for moveToPersonalProducts. A "noLogin" reply from either request
 * runs a matching re-login call, which repeats the request on success. Failed fetches replace the
 * layout with StaticData.exceptionPage, whose retry control runs initview again from page 1.
 */
package com.evterel.fragment.me.myalbums.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.data.persondata.PeopleInstruction;
import com.evterel.fragment.me.myalbums.adapter.MoveToAlbumAdapter;
import com.evterel.fragment.me.myalbums.entity.LibraryWorkEntity2;
import com.evterel.fragment.me.myalbums.utils.ChooseListener;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as ChooseListener so the adapter can hand back the selected ids, and as
 * View.OnClickListener for the move button only.
 */
public class MoveToPersonalProductActivity extends BaseActivity implements ChooseListener, View.OnClickListener {
    private static final String TAG = "MoveToPersonalProductActivity";

    private ImageView iv_back;
    private TextView tv_cancle;
    private TextView tv_moveinto;
    private TextView tv_count;
    private LoadMoreListView lv_listview;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private MyGridView gv_gridview;
    private LinearLayout ll_foot;
    private String title,userId;
    public String timestyle,sorttype;
    /**
     * Total pages reported by the last successful page. It starts at 0, so a load-more before any
     * data arrives takes the no-more-data branch.
     */
    private int pageCount;
    /**
     * JSON array text of the ids last submitted, kept so reLoginMoveToPersonalProducts can resend
     * the same payload after logging in again.
     */
    private String worksId;

    /**
     * Read from the "data" shared preferences in initview and used only by the two re-login
     * requests.
     */
    private String userPhone;
    private String password;



    private String serverError ="服务器异常";
    private String serverOver = "网络异常";

    /**
     * 1-based page number sent as the "page" parameter. Refresh and initview reset it to 1, and
     * load-more advances it.
     */
    private int currentPage = 1;
    /**
     * Created on first use by initProgressDialog, then reused and dismissed by every outcome of
     * moveToPersonalProducts.
     */
    private Dialog loadbar = null;
    /**
     * Rows behind the adapter. A page-1 reply replaces this reference with the server's list, and
     * later pages are appended to it.
     */
    private ArrayList<LibraryWorkEntity2.Data.Work> listAll = new ArrayList<>();
    /**
     * Holds only the most recent page after the first; its rows are then merged into listAll.
     */
    private ArrayList<LibraryWorkEntity2.Data.Work> listMore = new ArrayList<>();
    private MoveToAlbumAdapter adapter;
    /**
     * Rebuilt from getIdsMap's values on each tap of the move button.
     */
    private ArrayList<String> Ids = new ArrayList<String>();
    /**
     * Latest selection map received from the adapter. Only its values, the work ids, are sent to
     * the server.
     */
    private Map<String, String> getIdsMap = new HashMap<String, String>();
    private HashMap<String, String> chooseMap = new HashMap<String, String>();


    @Override
    protected void initVariables() {

    }

    /**
     * initVariables and loadData are empty, so all setup and the first request run from here.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        initview();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Also run by the retry control on the exception page. Because setContentView swaps the whole
     * layout, every view and listener is looked up and bound again, and paging and selection state
     * are reset first.
     */
    private void initview() {
        setContentView(R.layout.act_me_movetoalbum);
        currentPage = 1;
        if (listAll != null)
            listAll.clear();
        if (listMore != null)
            listMore = null;
        if (getIdsMap != null)
            getIdsMap.clear();
        if (Ids != null)
            Ids.clear();
        // Stored credentials are loaded here so a later "noLogin" reply can log in again without
        // asking the user.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        // Passed on to PeopleInstruction after a successful move.
        userId = getIntent().getStringExtra("userId");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_moveinto = (TextView) findViewById(R.id.tv_moveinto);
        tv_moveinto.setOnClickListener(this);
        lv_listview = (LoadMoreListView) findViewById(R.id.lv_listview);
        // The footer has its own layout and stays hidden until a later page comes back empty; it
        // then shows the total number of works.
        View footView = View.inflate(this, R.layout.act_me_chooseworkfoot, null);
        ll_foot = (LinearLayout) footView.findViewById(R.id.ll_foot);
        ll_foot.setVisibility(View.GONE);
        tv_count = (TextView) footView.findViewById(R.id.tv_count);
        lv_listview.addFooterView(footView);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // Both views are linked to each other so the swipe layout and the list can coordinate
        // refresh and load-more state.
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //设置刷新控件的监听事件
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay, refresh re-enables load-more, returns to page 1, hides
                // the footer and puts the move button back in its disabled grey state, as on a
                // fresh screen.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_listview.setHaveMoreData(true);
                        currentPage = 1;
                        ll_foot.setVisibility(View.GONE);
                        tv_moveinto.setBackgroundColor(Color.parseColor("#999999"));
                        tv_moveinto.setText("移入");
                        tv_moveinto.setClickable(false);
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        //设置加载更多的监听事件
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                /**
                 * 判断拉倒底的依据：getAdapter().getCount()是数据Data的总数,getLastVisiblePosition()是最后的从0开始的下标索引值
                 * getChildCount() 是Listview所有的item 数量
                 * getChildAt(getChildCount()-1).getBottom() 最后一个可见item距离顶部的距离
                 * getHeight() Listview的高度
                 * 所以要判断到底部的条件是：
                 * 1、数据总量大于0；（getAdapter().getCount()>0）
                 * 2、最后可见的item为最后一个Item;(getLastVisiblePosition()==getAdapter().getCount()-1)
                 * 3、最后一个item底部距离顶部的距离必须小于ListView的高度，才能说明Listview已经拉倒底部了
                 * (getChildAt(getChildCount()-1).getBottom() <= getHeight())
                 */
                if (lv_listview.getAdapter() != null
                        && lv_listview.getAdapter().getCount() > 0 //有数据存在
                        && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1 //最后一个可见条目是Listview的最后一个条目
                        && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {//ListView显示的所有item的高度和没有大于ListView的高度
                    //判断是否已经没有更多数据了
                    if (currentPage < pageCount) {
                        // Example: with pageCount 3 and currentPage 2, a pull at the bottom
                        // fetches page 3 after 1000 ms. At page 3 the else branch runs instead.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentPage = currentPage + 1;
                                getDataFromServer();
                            }
                        }, 1000);
                    } else {
                        // Turns off further load-more and stops both indicators, so no more
                        // requests go out until a refresh.
                        lv_listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                }
            }
        });

        getDataFromServer();
    }
    //获取用户签章作品信息
    private void getDataFromServer() {
        // Posts fixed filter values with page size 40 and the current page. Every reply ends by
        // stopping the refresh spinner and the load-more indicator, so the list can trigger again.
        OkHttpUtils.post().url(URLTOServer.NewgetMySigatureWorks)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "40")
                .addParams("orderByTimeType", "1")
                .addParams("sortType", "1")
                .addParams("firstClass", "1")
                .addParams("thirdClass", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                lv_listview.onLoadComplete();
                // The error page replaces the list layout, so click() has to run afterwards to
                // bind that page's own retry and back views.
                setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("state");
                        if ("success".equals(result)) {
                            // The state field is checked here first; parseData then parses the
                            // full body into entities.
                            parseData(response);
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else if ("error".equals(result)) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
                        } else if ("noLogin".equals(result)) {
                            // Logs in again, and on success repeats this same request with the
                            // unchanged currentPage.
                            reLogin();// 重新登陆

                        }
                    } catch (JSONException e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        e.printStackTrace();
                    }
                } else {
                    setContentView(StaticData.exceptionPage);
                    click();
                    Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                lv_listview.onLoadComplete();
            }
        });

    }

    //解析数据
    private void parseData(String response) {
        // Works in three cases: page 1 replaces the list and builds a new adapter, a later page
        // appends to listAll, and a page number above pageCount only shows a toast.
        if (response != null) {
            Gson gson = new Gson();
            LibraryWorkEntity2 entity = gson.fromJson(response, LibraryWorkEntity2.class);
            if ("success".equals(entity.state)) {
                // A zero count leaves the current list unchanged and only shows a toast.
                if (entity.data.count > 0) {
                    pageCount=entity.data.pageCount;
                    if (currentPage<=pageCount)
                    {if (currentPage==1)
                    {
                        // A first-page load drops all earlier rows and any earlier selection
                        // before the new rows are shown.
                        if (listAll != null)
                            listAll.clear();
                        if (listMore != null)
                            listMore = null;
                        if (getIdsMap != null)
                            getIdsMap.clear();
                        if (Ids != null)
                            Ids.clear();
                        // With only one page there is nothing more to fetch, so load-more is
                        // turned off at once.
                        if(pageCount==1)
                        {lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();}

                        // The adapter is rebuilt for every page-1 load and given this activity as
                        // its listener, so selection changes arrive in ChooseIds.
                        listAll = entity.data.works;
                        if (listAll != null) {
                            if (listAll.size() == 0) {
                                Toast.makeText(this, "您还没有签章作品", Toast.LENGTH_SHORT).show();
                            } else {
                                adapter = new MoveToAlbumAdapter(this, listAll);
                                lv_listview.setAdapter(adapter);
                                adapter.setOnClickListener(this);
                            }
                        } else
                            Toast.makeText(this, "您还没有签章作品", Toast.LENGTH_SHORT).show();
                    }else if(currentPage>1)
                    {
                        // Pages after the first go through listMore.
                        if (listMore!=null)
                        {
                            listMore.clear();
                        }
                        listMore = entity.data.works;
                        if (listMore!=null)
                        {
                            if (listMore.size()<=0)
                            {
                                // An empty later page shows the footer with the total count.
                                // Example: two full pages of 40 show 80.
                                ll_foot.setVisibility(View.VISIBLE);
                                tv_count.setText("共" + String.valueOf(listAll.size()) + "张签章作品");

                            }else
                            {
                                //将当前页的数据与总数据合并
                                listAll.addAll(listMore);
                                //更新adapter
                                adapter.notifyDataSetChanged();
                            }

                        }

                    }}else
                    {
                        // Shown when the requested page is above the server's pageCount.
                        Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "暂无签章作品", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(entity.state)) {
                Toast.makeText(this, serverError, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_SHORT).show();
        }
    }

    //登陆失效，重新登陆
    protected void reLogin() {
        // Posts the stored phone and password. Only a "success" state repeats the fetch; other
        // states and unparsable replies do nothing further.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(getApplicationContext(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultString = jsonObject.getString("state");
                                if (resultString.equals("success")) {
                                    getDataFromServer();// 再次获取数据

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                });
    }

    //用户选择的作品id
    @Override
    public void ChooseIds(Map<String, String> map) {
        // The adapter's map is stored as-is. Example: three ticked works give a red button reading
        // "移入(3)" that can be clicked; an empty map turns it grey and not clickable.
        getIdsMap=map;
        if (map.size() > 0) {
            tv_moveinto.setBackgroundColor(Color.parseColor("#e60000"));
            tv_moveinto.setText("移入(" + String.valueOf(map.size()) + ")");
            tv_moveinto.setClickable(true);
        } else if (map.size() <= 0) {
            tv_moveinto.setBackgroundColor(Color.parseColor("#999999"));
            tv_moveinto.setText("移入");
            tv_moveinto.setClickable(false);
        }
        }
    @Override
    public void onClick(View v) {
        // Only the move button is handled. Every value in the selection map becomes one element of
        // a JSON array, and that text is sent after the wait dialog is shown.
        switch (v.getId()) {
            case R.id.tv_moveinto:
                Ids.clear();
                if (getIdsMap != null && !"".equals(getIdsMap)) {
                    if (getIdsMap.size() == 0)
                        Toast.makeText(getApplicationContext(), "请选择要移入的作品", Toast.LENGTH_SHORT).show();
                    else {
                        for (String key : getIdsMap.keySet()) {
                            Ids.add(getIdsMap.get(key));
                        }
                        JSONArray worksIds = new JSONArray();
                        for (int i = 0; i < Ids.size(); i++) {
                            worksIds.put(Ids.get(i));
                        }
                        // Concatenating the JSONArray with "" uses its toString, giving compact
                        // JSON text such as ["a","b"].
                        worksId = worksIds + "";
                        System.out.print("shuju----------------" + worksId);
                        initProgressDialog();
                        moveToPersonalProducts(worksId);
                    }
                } else
                    Toast.makeText(getApplicationContext(), "请选择要移入的作品", Toast.LENGTH_SHORT).show();
                return;

            default:
                return;

        }
    }
    //移入到个人作品
    private void moveToPersonalProducts(String worksIds) {
        // Sends the ids as one "worksId" parameter. On success, any PeopleInstruction registered
        // in TyjActivityManager is finished, a new one is started with userId and select "2", and
        // this screen closes.
        OkHttpUtils.post().url(URLTOServer.AddPersonalProducts)
                .addParams("worksId",worksIds)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (loadbar != null)
                            loadbar.dismiss();
                        Toast.makeText(MoveToPersonalProductActivity.this, serverOver, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if (loadbar != null)
                                    loadbar.dismiss();
                                if ("success".equals(result)) {//请求成功需要做的操作
                                    // Finishing the registered instance first leaves only the
                                    // newly started one open.
                                    if (TyjActivityManager.activitys.containsKey("PeopleInstruction")) {
                                        TyjActivityManager.getActivity("PeopleInstruction").finish();
                                    }
                                    Toast.makeText(MoveToPersonalProductActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), PeopleInstruction.class);
                                    intent.putExtra("userId", userId);
                                    intent.putExtra("select","2");
                                    startActivity(intent);
                                    finish();

                                } else if ("error".equals(result)) {
                                    Toast.makeText(MoveToPersonalProductActivity.this, "服务器异常，添加失败", Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // Logs in again, then resends the saved worksId.
                                    reLoginMoveToPersonalProducts();
                                } else if ("illegal".equals(result)) {
                                    Toast.makeText(MoveToPersonalProductActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(MoveToPersonalProductActivity.this, serverError, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MoveToPersonalProductActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Also covers the null-response and JSON-error paths, so the wait dialog
                        // never stays on screen after a reply.
                        if (loadbar != null)
                            loadbar.dismiss();
                    }
                });
    }
    public void initProgressDialog() {
        // The dialog cannot be cancelled, so the user cannot dismiss it while the move request is
        // pending.
        if (loadbar == null) {
            loadbar = new Dialog(this,R.style.load_dialog);
            View v = getLayoutInflater().inflate(R.layout.bar_load_wait, null);
            loadbar.setContentView(v);
            loadbar.setCancelable(false);
            loadbar.show();
        } else {
            loadbar.show();
        }



    }
    //登陆失效，重新登陆
    protected void reLoginMoveToPersonalProducts() {
        // Same login request as reLogin, but on success it repeats the move with the saved worksId
        // instead of the list fetch.
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MoveToPersonalProductActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultString = jsonObject.getString("state");
                                if (resultString.equals("success")) {
                                    moveToPersonalProducts(worksId);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back simply closes this screen, and returning false stops the event from being passed
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听系统物理返回键

            MoveToPersonalProductActivity.this.finish();//当前activity关闭
            return false;//不再送出
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the retry area and back icon, which exist only in the exception layout. Retry runs
     * initview again unless isFastClick returns true.
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NoDoubleClickListener.isFastClick())
                {
                    initview();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
