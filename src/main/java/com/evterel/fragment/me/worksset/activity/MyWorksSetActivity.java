/*
 * Lists the user's work sets in a two-column grid, with pull-to-refresh and paged load-more.
 * Loading runs as a chain of three POSTs: the sign-file count for userId, then the identity-check
 * state (kept in the static artistState), then one page of sets, which parseData turns into the
 * adapter's list. A network error, an "error" state or an unreadable reply swaps the whole layout
 * for StaticData.exceptionPage, and click() wires that page's retry to rerun initview. A "noLogin"
 * state calls reLogin, which restarts the chain from the sign count on success. currentPage,
 * list_one and count are shared by the refresh, load-more and parse paths.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.MyWorkSetAdapter;
import com.evterel.fragment.me.worksset.bean.MyWorkSetentity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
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
 * 作品集界面
 */
public class MyWorksSetActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, RVHeaderFooter.OnLoadMoreListener {
    // 当前页
    private int currentPage = 1;
    // 总页数
    private int pageCount;
    private RecyclerView can_content_view;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RVHeaderFooter footer;
    private ImageView iv_back;
    private CanRefreshLayout refresh;
    private MyWorkSetAdapter adapter;//适配器
    private String userId;
    private ProgressBar pb;
    private TextView tv_loadmore,tv_creat;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Backing list for the adapter; the first page replaces it with the server's list and later
     * pages are appended to it.
     */
    private ArrayList<MyWorkSetentity.Data.Set> list_one = new ArrayList<>();
    /**
     * Holds only the latest page after the first, until its items are appended to list_one.
     */
    private ArrayList<MyWorkSetentity.Data.Set> newlist;//新作品集
    private int signcount = 0;//签名文件个数
    /**
     * Never assigned in this class, so it stays 0 and the empty-list adapter gets signcount alone.
     */
    private int identitycount = 0;
    /**
     * Total number of sets reported with page 1; the create button refuses once it reaches 50.
     */
    private int count=0;
    private String userPhone;
    private String password;
    /**
     * Public and static, so it keeps the last identity-check state from the server after this
     * screen closes and can be read without an instance.
     */
    public static String artistState;

    @Override
    protected void initVariables() {
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        //读取用户手机号和密码（持久签名要用）
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        //读取当前用户的ID信息
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // All view setup lives in initview so that the exception page's retry can call it again;
        // loadData stays empty because initview already starts the request chain.
        initview();
    }

    @Override
    protected void loadData() {

    }

    protected void initview() {
        // Re-inflating also discards the exception page when this runs from the retry button.
        setContentView(R.layout.act_me_myworksset);
        TyjActivityManager.addActivity(this, "MyWorksSetActivity");
        //默认从第一页开始加载
        currentPage=1;
        // Resetting the page and both lists matters on retry: the chain starts over from page 1,
        // so stale rows must not be appended to.
        if(newlist!=null){
            newlist.clear();
        }
        if(list_one!=null ){
            list_one.clear();
        }
        //返回键
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //创建
        tv_creat=(TextView)findViewById(R.id.tv_creat);
        //刷新时的头部
        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        // 刷新界面的布局
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        //下拉刷新和上拉加载的监听
        refresh.setOnRefreshListener(this);
        //底部的最大高度
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        // 设置风格
        refresh.setStyle(1, 0);
        can_content_view.setLayoutManager(new GridLayoutManager(MyWorksSetActivity.this, 2));
        // 底部 关联 可刷新的control
        footer.attachTo(can_content_view, false);
        // The footer calls onLoadMore when the grid is scrolled to its end.
        footer.setLoadMoreListener(this);
        //设置item间的间距
        can_content_view.addItemDecoration(new SpaceItemDecoration(8, false));
        tv_creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count comes from the first page's reply, and until that reply it is still 0, so
                // creation is allowed. Example: count 49 opens NewWorkSet with find=3, while count
                // 50 shows the limit toast.
                if(count<50) {
                    Intent intent = new Intent();
                    intent.putExtra("find", "3");
                    intent.setClass(MyWorksSetActivity.this, NewWorkSet.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(MyWorksSetActivity.this, "作品集数量已达上限！", Toast.LENGTH_SHORT).show();
                }
            }
        });
            //获取签名文件数量
            getSignFromServer();
    }
    private void getUserValidateState() {
        // Posts no parameters; on success it stores data.artistState and only then requests the
        // first page, so the set list never loads before this state is known.
        OkHttpUtils.post().url(URLTOServer.appQueryIdenSate)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(MyWorksSetActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject obj=new JSONObject(response);
                                String result=obj.getString("state");
                                if ("success".equals(result)) {
                                    JSONObject data=obj.getJSONObject("data");
                                    artistState=data.getString("artistState");
                                    //获取作品集数据
                                    getDataFromServer();
                                }else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(MyWorksSetActivity.this, serverError,Toast.LENGTH_SHORT).show();
                                }else if ("noLogin".equals(result)) {//重新认证登录
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    private void getSignFromServer() {
        // First link of the chain: it posts userId and reads data.count into signcount, which the
        // adapter later receives, before the identity state is requested.
        OkHttpUtils.post().url(URLTOServer.MyWorksNumbers)
                .addParams("userId", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                            Toast.makeText(MyWorksSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    JSONObject data=jsonObject.getJSONObject("data");
                                    signcount=data.getInt("count");
                                    getUserValidateState();
                                }
                                else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(MyWorksSetActivity.this, serverError,Toast.LENGTH_SHORT).show();
                                }else if ("noLogin".equals(result)) {
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks "state" or "data" lands here
                                // and shows the exception page without a toast.
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else{
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(MyWorksSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void getDataFromServer() {
        // Requests page currentPage with 15 sets per page; the same method serves the first load,
        // refresh and load-more, which differ only in currentPage.
        OkHttpUtils.post().url(URLTOServer.MyWorksSet)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "15")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        // Stops the pull header and footer spinners on failure as well.
                        if (refresh != null) {//刷新和加载隐藏
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        Toast.makeText(MyWorksSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject obj=new JSONObject(response);
                                String result=obj.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);//显示作品集界面
                                }else if ("error".equals(result)) {
                                    setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(MyWorksSetActivity.this, serverError,Toast.LENGTH_SHORT).show();
                                }else if ("noLogin".equals(result)) {//重新认证登录
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else{//没有返回数据时显示异常页面
                            setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(MyWorksSetActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every reply that reached onResponse, whichever branch above
                        // was taken.
                        if (refresh != null) {//刷新和加载隐藏
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Parses with Gson into MyWorkSetentity and compares currentPage with pageCount: page 1
     * rebuilds the adapter, later pages append to it, and a page past the end only turns the
     * footer off.
     */
    private void parseData(String response) {
        if(response!=null){
            Gson gson = new Gson();
            MyWorkSetentity mywork =  gson.fromJson(response, MyWorkSetentity.class);
            pageCount = mywork.data.pageCount;
            // Example: an empty account reporting pageCount 0 becomes 1, so page 1 still passes
            // the check below and the empty state is drawn.
            if(pageCount==0){//防止服务器返回的是0
                pageCount=1;
            }
            if (currentPage<= pageCount) {//请求的页数不大于总页数
                if (currentPage == 1) {
                    count = mywork.data.count;
                    if (count == 0) {
                        // 数据为空时显示适配器
                        adapter = new MyWorkSetAdapter(list_one, signcount + identitycount, MyWorksSetActivity.this);
                        can_content_view.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MyWorkSetAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        });
                    }
                    // With a single page there is nothing more to load, so the footer is turned
                    // off and its text is blanked.
                    if (pageCount == 1) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                    if(newlist!=null){
                        newlist.clear();
                    }
                    if(list_one!=null ){
                        list_one.clear();
                    }
                    // list_one now refers to the server's list, and the adapter created below
                    // holds this same list, which is why later pages append to it rather than
                    // replace it.
                    list_one = mywork.data.sets;
                    if(list_one!=null){
                        if (list_one.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            // A new adapter for each first page drops rows from any earlier page;
                            // the click listener is set but does nothing.
                            adapter = new MyWorkSetAdapter(list_one, signcount, this);
                            can_content_view.setAdapter(adapter);
                            //设置item的点击事件
                            adapter.setOnItemClickListener(new MyWorkSetAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        }
                    }
                }
                // Example with pageCount 3: pages 2 and 3 arrive here and are appended, while a
                // load-more asking for page 4 falls to the else below.
                if (currentPage > 1) {
                    if (newlist != null) {
                        newlist.clear();
                    }
                    // Clearing newlist above leaves list_one intact, because addAll had already
                    // copied the earlier references into it.
                    newlist = mywork.data.sets;
                    if (newlist != null) {
                        if (newlist.size() == 0) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        } else {
                            list_one.addAll(newlist);
                            // notifyDataSetChanged redraws the grid from list_one, the list the
                            // adapter shares.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {//请求页码大于总的页码
                // A requested page beyond pageCount only disables load-more, so no further page is
                // asked for until a refresh re-enables it.
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
        }
    }

    //服务器返回未登录状态时，重新认证登录
    public void reLogin() {
        //持久签名
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    // reLogin posts the phone and password saved in preferences; if either was
                    // never saved, getString returned null for it.
                    @Override
                    public void onError(Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(MyWorksSetActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String state=jsonObject.getString("state");
                                // Success restarts the whole chain from the sign count, not only
                                // the request that returned noLogin. A network error shows the
                                // exception page; any other state leaves the screen as it is.
                                if(state.equals("success")){
                                    getSignFromServer();
                                }
                            } catch (JSONException e) {
                                // A parse failure here is only printed, and the screen stays as it
                                // is.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // The request is posted 1000 ms later on the refresh view's message queue, so the spinner
        // stays visible at least that long.
        refresh.postDelayed(new Runnable() {
            public void run() {
                // The page is advanced before the request, so parseData sees the new number; from
                // page 1 this asks for page 2.
                currentPage++;
                getDataFromServer();// 加载更多
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        refresh.postDelayed(new Runnable() {
            public void run() {
                //刷新后在重请求数据的时候
                currentPage = 1;
                // Refresh restores the footer that a last or empty page switched off, and restarts
                // from page 1 so that parseData rebuilds the adapter.
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();// 重新加载数据
            }
        }, 1000);
    }

    /**
     * Works only while StaticData.exceptionPage is the content view, because loading_again and
     * back are looked up in that layout; each failure path calls it right after setContentView.
     */
    public void click() {
        //再次加载数据
        RelativeLayout rl_loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps, so a burst of taps does not start several
                // request chains.
                if (!NoDoubleClickListener.isFastClick()) {
                    initview();
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back on the exception page closes the screen instead of retrying.
                MyWorksSetActivity.this.finish();
            }
        });
    }
}
