/*
 * Shows the user's inviter and a paged list of invited friends in a pull-to-refresh RecyclerView,
 * with the inviter block used as the adapter's header. initViews wires the views and requests page
 * 1. onRefresh resets currentPage to 1 and onLoadMore increments it, each after a one-second
 * delay, and both then call getDataForWeb. parseData builds a new adapter on page 1 and appends to
 * it on later pages, and it stops loading when the page is past the total or comes back empty.
 * Each response or network error ends the refresh and load-more animations once refresh is set.
 */
package com.evterel.fragment.me.oldnew.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.myalbums.utils.MyWorkTimeUtils;
import com.evterel.fragment.me.oldnew.adapter.BoundfriendsRCAdapter;
import com.evterel.fragment.me.oldnew.bean.BoundFriendBean;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class BoundFriendActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        CanRecyclerViewHeaderFooter.OnLoadMoreListener{

    private CanRecyclerViewHeaderFooter footer;
    private GoogleCircleHookRefreshView can_refresh_header;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;

    private ProgressBar pb;
    private TextView tv_loadmore;
    private ImageView back;
    private View headView;
    private CircleImageView user_icon;
    private TextView user_name;
    private TextView user_time;
    private RelativeLayout rl_nohaveyao;
    private RelativeLayout rl_haveyao;

    private BoundFriendBean boundFriendBean;
    /**
     * One-based page index sent as nowPage; onRefresh sets it back to 1 and onLoadMore advances it
     * by one.
     */
    private int currentPage = 1;
    private BoundfriendsRCAdapter boundAdapter;
    /**
     * The first page's list, handed to the adapter; later pages are appended only while this is
     * non-null.
     */
    private ArrayList<BoundFriendBean.Data.Invitedlist> arrlist;
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before setContentView, since window features can't be requested once content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.boundfriend_activity);
        // Inflated without a parent and attached later as the adapter header in parseData, so its
        // child views are looked up through headView rather than the activity.
        headView = View.inflate(this, R.layout.boundfriend_head, null);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);

        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);

        user_icon = (CircleImageView) headView.findViewById(R.id.user_icon);
        user_name = (TextView) headView.findViewById(R.id.user_name);
        user_time = (TextView) headView.findViewById(R.id.user_time);
        rl_nohaveyao = (RelativeLayout) headView.findViewById(R.id.rl_nohaveyao);
        rl_haveyao = (RelativeLayout) headView.findViewById(R.id.rl_haveyao);

        //刷新
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));//footer最大长度
        refresh.setStyle(1, 0);

        //布局
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, true));

        //加载
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        // Page 1 is requested straight away; loadData stays empty.
        getDataForWeb();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 联网请求数据
     */
    public void getDataForWeb(){
        // Posts the current page with a fixed page size of 10. After parseData runs, the refresh
        // and load-more indicators are stopped whether or not parsing succeeded.
        OkHttpUtils
                .post()
                .url(URLTOServer.queryRelation)
                .addParams("nowPage",String.valueOf(currentPage))
                .addParams("pageSize","10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null){
                            parseData(response);
                        }else{
                            Toast.makeText(BoundFriendActivity.this,"服务器异常!",Toast.LENGTH_SHORT ).show();
                        }
                        if (refresh != null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(BoundFriendActivity.this,"网络异常!",Toast.LENGTH_SHORT ).show();
                        if (refresh != null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * 解析数据
     */
    private void parseData(String json) {
        if(null != json){
            try {
                Gson gson = new Gson();
                boundFriendBean = gson.fromJson(json, BoundFriendBean.class);
                String state = boundFriendBean.state;
                if("success".equals(state)){
                    // totalPage arrives as a string, and a non-numeric value throws into the catch
                    // below. A total of 0 is treated as one page, so an empty result still takes
                    // the page-1 path and shows the empty message.
                    int pageCount = Integer.valueOf(boundFriendBean.data.totalPage);
                    if(pageCount == 0){
                        pageCount = 1;
                    }

                    //填充邀请人数据
                    BoundFriendBean.Data.Invitedata invitedata = boundFriendBean.data.invitedata;
                    // A null invitedata means there is no inviter, so the alternate header block
                    // is shown instead.
                    if(invitedata != null){
                        rl_haveyao.setVisibility(View.VISIBLE);
                        rl_nohaveyao.setVisibility(View.GONE);
                        String path = boundFriendBean.data.invitedata.portrait;
                        Glide.with(this).load(path).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(user_icon);
                        user_name.setText(boundFriendBean.data.invitedata.nickName);

                        // inviteDate.time is parsed as a long millisecond-style value and
                        // formatted by MyWorkTimeUtils; a non-numeric value throws before the list
                        // is built.
                        long times = Long.parseLong(boundFriendBean.data.invitedata.inviteDate.time);
                        String time = MyWorkTimeUtils.GetTimeBillTime(times);
                        user_time.setText(time);
                    }else{
                        rl_haveyao.setVisibility(View.GONE);
                        rl_nohaveyao.setVisibility(View.VISIBLE);
                    }

                    //已加载完所有数据
                    if((currentPage  > pageCount) && pageCount!=0){
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("没有更多数据...");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);

                    }else{//准备刷新和加载
                        if (currentPage == 1){
                            // A refresh replaces the whole adapter with a new one over the first
                            // page's list, so any pages appended earlier are dropped.
                            arrlist = boundFriendBean.data.invitedlist;
                            // With a single page, load-more is turned off at once; a null list
                            // shows the invite-friends prompt, and otherwise the no-more-data text
                            // is shown.
                            if (pageCount == 1){
                                tv_loadmore.setVisibility(View.VISIBLE);
                                if(arrlist ==null){
                                    tv_loadmore.setText("还没有绑定的好友，快邀请好友吧");
                                }else{
                                    tv_loadmore.setText("暂无更多数据...");
                                }
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                            boundAdapter = new BoundfriendsRCAdapter(arrlist,this);
                            boundAdapter.setHeaderView(headView);
                            can_content_view.setAdapter(boundAdapter);
                            boundAdapter.setOnItemClickListener(new BoundfriendsRCAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {

                                }
                            });
                        }else{
                            ArrayList<BoundFriendBean.Data.Invitedlist> morelist = boundFriendBean.data.invitedlist;
                            // If page 1 produced a null list, later pages are ignored.
                            if(arrlist != null && morelist != null ){
                                // 没有新数据就停止加载
                                if (morelist.size() == 0) {
                                    tv_loadmore.setVisibility(View.VISIBLE);
                                    tv_loadmore.setText("没有更多数据...");
                                    pb.setVisibility(View.GONE);
                                    footer.setLoadEnable(false);
                                }else{//在记录原来数据的基础上加载更多数据
                                    // Appends the new page to the existing adapter; the caller's
                                    // callback also stops the footer afterwards.
                                    boundAdapter.addMoreList(morelist);
                                    refresh.loadMoreComplete();
                                }
                            }
                        }
                    }
                }else if("error".equals(state)){
                    // The error state stops both indicators before the toast.
                    if (refresh!= null){
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(this,"服务器异常！",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Gson, number parsing or view errors are logged here, and the indicators are
                // stopped.
                e.printStackTrace();
                if (refresh!= null){
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Waits one second, then advances the page and fetches it; postDelayed runs the task on
        // the UI thread.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDataForWeb();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // After one second, resets to page 1, hides the end text, shows the progress bar and turns
        // load-more back on, undoing what the last-page branches of parseData set.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataForWeb();
            }
        }, 1000);
    }
}
