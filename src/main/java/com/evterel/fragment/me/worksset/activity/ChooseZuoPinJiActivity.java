/*
 * Shows the signed-in user's work sets as a paged list, lets the user pick one to hand back to the
 * calling screen, and opens a creation screen while the user has fewer than 50 sets. initVariables
 * reads the stored user id, and initViews wires the views and requests page 1 through getDraw.
 * Each response goes to parseData, which builds the adapter on page 1, appends on later pages and
 * turns off load-more once past the last page. Pull-to-refresh and load-more both wait one second,
 * then change currentPage and call getDraw again. currentPage, count, workList and mAdapter are
 * shared across these callbacks.
 */
package com.evterel.fragment.me.worksset.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.bean.PersonBean;
import com.evterel.fragment.me.myalbums.utils.TyjActivityManager;
import com.evterel.fragment.me.worksset.adapter.ChooseZuoPinJiAdapter;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 作品集选择的界面
 */
public class ChooseZuoPinJiActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    private static final String TAG = "ChooseZuoPinJiActivity";
    private ImageView back;

    //用于存储数据
    private String userPhone;
    private String password;
    private String loginstate;
    private String userId;

    //recyclerview相关变量声明
    private PersonBean            personBean;
    private ArrayList<PersonBean.Data.Sets> workList;
    private ChooseZuoPinJiAdapter mAdapter;
    private GoogleCircleHookRefreshView can_refresh_header;
    private CanRecyclerViewHeaderFooter footer;
    private RecyclerView     can_content_view;
    private CanRefreshLayout refresh;
    private ProgressBar      pb;
    private TextView tv_loadmore; //没有更多数据
    /**
     * Page number sent with the next request. onLoadMore raises it, onRefresh sets it back to 1,
     * and a failed request lowers it again.
     */
    private int      currentPage = 1;
    private TextView add;
    /**
     * Result code passed to setResult when a set is picked.
     */
    final int RESULT_WORKCODE=55;

    @Override
    protected void initVariables() {
        // Reads credentials from the private "data" preferences file. userId is the only one of
        // these values that getDraw sends; it is null if nothing was stored.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        loginstate= GetLoginStateUtils.getLoginState(this);
        TyjActivityManager.addActivity(ChooseZuoPinJiActivity.this, "ChooseZuoPinJiActivity");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_publish_zuopinji);
        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add=(TextView) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count comes from the last successful response and is 0 until one arrives. With
                // count 49 the creation screen opens; with 50 the limit toast is shown instead.
                if(count<50) {
                    Intent intent = new Intent(ChooseZuoPinJiActivity.this, NewWorkSet.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(ChooseZuoPinJiActivity.this, "作品集数量已达上限！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        can_refresh_header = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        footer             = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);

        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);

        pb             = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore    = (TextView) findViewById(R.id.tv_loadmore);

        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);

        // A one-column grid, so the sets appear as a single vertical list.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        can_content_view.addItemDecoration(new SpaceItemDecoration(16,false));

        // The footer triggers onLoadMore when the list is scrolled to its end.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        // The first page is requested here because loadData is empty.
        getDraw();

    }

    @Override
    protected void loadData() {

    }

    public void getDraw() {
        // Requests one page of the user's sets with a fixed page size of 10, using currentPage as
        // it stands when the call is made.
        OkHttpUtils.post().url(URLTOServer.getWorkForId)
                .addParams("userId", userId)
                .addParams("page",String.valueOf(currentPage))
                .addParams("pageSize",String.valueOf(10))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: "+e.getMessage());
                // Undoes the increment from onLoadMore so that the next load-more asks for the
                // same page again. Page 1 is never lowered.
                if(currentPage>1){
                    currentPage--;
                }
                Toast.makeText(ChooseZuoPinJiActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                // Either a refresh or a load-more may have started this request, so both
                // indicators are stopped.
                if(refresh!=null){
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response: "+response);
                if(response!=null){
                    parseData(response);
                }else{
                    Toast.makeText(ChooseZuoPinJiActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
                }
                if(refresh!=null){
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Total number of sets reported by the server. It is read by the add button.
     */
    private int count=0;
    private void parseData(String response) {
        if(response!=null){
            try{
                Gson gson=new Gson();
                // Malformed JSON, or a missing data object in a success response, throws here and
                // is handled by the catch at the end.
                personBean=gson.fromJson(response,PersonBean.class);
                String state=personBean.state;
                if("success".equals(state)){
                    count=personBean.data.count;
                    // A count of 0 means the user has no sets. The footer is disabled and the
                    // list that was shown is cleared.
                    if(count!=0) {

                        // pageCount arrives as a string. A value that is not a number throws
                        // NumberFormatException, which the catch below handles.
                        int pageCount = Integer.valueOf(personBean.data.pageCount);
                        if(pageCount==0) {
                            pageCount = 1;
                        }
                        // Example: with pageCount 3, a load-more that raises currentPage to 4
                        // lands here. The footer is disabled and nothing is added, and currentPage
                        // stays at 4 until a refresh resets it.
                        if( currentPage > pageCount&&pageCount!=0){

                            //刷新控件不可用
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);

                        }else {
                            // Page 1 replaces the list and the adapter entirely, so a refresh
                            // drops every page that was appended before it.
                            if (currentPage == 1) {

                                workList = personBean.data.sets;

                                mAdapter = new ChooseZuoPinJiAdapter(workList, ChooseZuoPinJiActivity.this);
                                can_content_view.setAdapter(mAdapter);
                                // The click handler reads workList when the click happens, so
                                // position is looked up in the list held at that moment.
                                mAdapter.setOnItemClickListener(new ChooseZuoPinJiAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent();
                                        intent.putExtra("name", workList.get(position).name);
                                        intent.putExtra("setId", workList.get(position).setId);
                                        intent.setClass(ChooseZuoPinJiActivity.this, PublishedWorks.class);
                                        // The picked set's name and setId are returned to
                                        // whichever activity started this one for a result. The
                                        // class set on the intent does not change where the result
                                        // goes.
                                        setResult(RESULT_WORKCODE, intent);
                                        finish();
                                    }
                                });
                            } else {

                                // Later pages are only appended after a first page has created
                                // workList and mAdapter.
                                if (workList != null) {

                                    ArrayList<PersonBean.Data.Sets> morelist = personBean.data.sets;
                                    if (morelist != null) {
                                        // An empty later page is treated as the end of the data,
                                        // the same way as going past pageCount.
                                        if (morelist.size() == 0) {

                                            //刷新控件不可用
                                            tv_loadmore.setVisibility(View.VISIBLE);
                                            tv_loadmore.setText("");
                                            pb.setVisibility(View.GONE);
                                            footer.setLoadEnable(false);

                                        } else {

                                            mAdapter.addMoreList(morelist);
                                            // Stops the load-more indicator after the new items
                                            // are appended.
                                            refresh.loadMoreComplete();

                                        }
                                    }
                                }
                            }

                        }
                    }else{
                        // A total of 0 clears the list and the adapter, so any sets shown before
                        // this response disappear.
                        workList = null;
                        mAdapter = null;
                        can_content_view.setAdapter(null);
                        //刷新控件不可用
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                }else if("error".equals(state)){
                    // An "error" state stops both indicators and shows a toast. Any other state
                    // leaves the indicators to the caller, getDraw, which stops them after
                    // parseData returns.
                    if(refresh!=null){
                        refresh.refreshComplete();
                        footer.loadMoreComplete();
                    }
                    Toast.makeText(ChooseZuoPinJiActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }

            }catch(Exception e){
                // Any parse or update failure stops the indicators so that they do not keep
                // spinning.
                e.printStackTrace();
                if(refresh!=null){
                    refresh.refreshComplete();
                    footer.loadMoreComplete();
                }
            }

        }
    }
    @Override
    public void onLoadMore() {
        // Waits 1000 ms before moving to the next page and fetching it.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDraw();

            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets paging and undoes the end-of-list footer state, so load-more works again
                // after a refresh.
                currentPage = 1;
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDraw();

            }
        }, 1000);
    }
}
