/*
 * Shows a list of signed works, fetched page by page from the works-library endpoint and grouped
 * under group keys, in a pull-to-refresh RecyclerView with a load-more footer. initView wires the
 * views and sends the first request. getDataFromServer posts the current page, and parseData
 * either replaces the grouped data (page 1) or merges it into the existing map and header list
 * (later pages). onRefresh resets currentPage to 1 and onLoadMore increments it, so currentPage
 * decides between replacing and merging. A "noLogin" state calls reLogin, which repeats the fetch
 * on success; failures swap in an exception page that click() wires up.
 */
package com.evterel.fragment.me.worksset.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.fragment.find.Entity.FindAlbumNewEntity;
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.find.utils.RVHeaderFooter;
import com.evterel.fragment.me.worksset.activity.NewWorksLibraryActivity;
import com.evterel.fragment.me.worksset.adapter.SignWorksFragmentAdapter;
import com.evterel.fragment.me.worksset.bean.Signworkentity;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemFindAlbumperson;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.canrefresh.google.GoogleCircleHookRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 个人主页参加作品，签约作品
 */

public class SignWorksFragment extends BaseDiscoverFragment implements CanRefreshLayout.OnRefreshListener,RVHeaderFooter.OnLoadMoreListener{

    private static final String TAG = "FindAlbumFragment";
    private SignWorksFragmentAdapter adapter;
    private String serverError = "服务器异常";
    private String serverOver="网络异常";
    private GoogleCircleHookRefreshView can_refresh_header;
    private RVHeaderFooter footer;
    private RecyclerView can_content_view;
    private CanRefreshLayout refresh;
    private ArrayList<FindAlbumNewEntity.Data> newalbumlist;
    /**
     * Sent as the "page" parameter. A value of 1 makes parseData replace all data, and anything
     * higher makes it merge the response into what is already shown.
     */
    private int currentPage=1;
    /**
     * Total page count from the last response, raised to at least 1 so that a reported count of
     * zero still lets page 1 render.
     */
    private int pageCount;
    private ProgressBar pb;
    private TextView tv_loadmore;
    /**
     * Works keyed by group, kept in insertion order by LinkedHashMap. The adapter is built on this
     * same instance, so later pages merged into it appear after notifyDataSetChanged.
     */
    private LinkedHashMap<String,ArrayList<Signworkentity.Data.Info>> groupWorksInfo;
    /**
     * Group headers given to the adapter together with groupWorksInfo; later pages append to this
     * same list.
     */
    private ArrayList<Signworkentity.Data.GroupInfo> timelist;
    /**
     * Holds a later page's groups only until they are merged into groupWorksInfo.
     */
    private LinkedHashMap<String,ArrayList<Signworkentity.Data.Info>> newgroup;
    private ArrayList<Signworkentity.Data.GroupInfo> newtimelist;
    private  SharedPreferences sharedata;
    /**
     * Phone and password are read in initView and re-posted by reLogin.
     */
    private String userPhone;
    private String password;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_me_signwork, null);
        
        
        // Values are null when nothing was saved under these keys.
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        
        // Emptying old collections and resetting currentPage makes a recreated view start again
        // from page one instead of merging into earlier data.
        if(groupWorksInfo != null){
            groupWorksInfo.clear();
        }
        if(newgroup!=null){
            newgroup.clear();
        }
        if(timelist != null){
            timelist.clear();
        }
        if(newtimelist != null){
            newtimelist.clear();
        }
        
        currentPage=1;
        can_refresh_header = (GoogleCircleHookRefreshView) view.findViewById(R.id.can_refresh_header);
        footer = (RVHeaderFooter) view.findViewById(R.id.footer);
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout)view.findViewById(R.id.refresh);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight((int)getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1,0);
        //初始化RecyclerView
        can_content_view.setLayoutManager(
                new GridLayoutManager(mActivity, 1));
        // The footer triggers onLoadMore on this fragment when the list is scrolled to its end.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);

        can_content_view.addItemDecoration(new SpaceItemFindAlbumperson(0));

        // The request is sent before the view is returned, but its callbacks only run later, after
        // the views above have been assigned.
        getDataFromServer();

        return view;
    }

    @Override
    public void initData() {

    }

    private void getDataFromServer() {

        // Only "page" varies between calls; the page size of 12 and the class filters are fixed.
        OkHttpUtils.post()
                .url(URLTOServer.MyWorksLibrary)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12")
                .addParams("worksLibClass", "0")
                .addParams("firstClass", "")
                .addParams("thirdClass", "")

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The whole activity content is replaced by the exception page. click()
                        // must run after this, because it looks up the retry and back views in
                        // that new layout.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        if(refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // The loading indicators are stopped both before parsing and again
                        // afterwards.
                        if(refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }

                        Log.d(TAG, "onResponse: 返回的精选json是"+response);
                        if(response!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String result=jsonObject.getString("state");
                                // "success" parses the body, "error" shows the exception page, and
                                // "noLogin" logs in again and then refetches. Any other state only
                                // stops the indicators.
                                if("success".equals(result)){
                                    parseData(response);
                                }else if("error".equals(result)){
                                    mActivity.setContentView(StaticData.exceptionPage);
                                    click();

                                }else if ("noLogin".equals(result)){
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON or has no "state" key is handled like a
                                // server error.
                                mActivity.setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }
                        if(refresh != null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });

    }

    /**
     * Gson maps the whole body onto Signworkentity. Any exception, for example a missing data
     * object, is caught below and leaves the current list unchanged.
     */
    private void parseData(String response) {
        try {
            if(response != null) {

                Gson gson = new Gson();
                Signworkentity datas = gson.fromJson(response, Signworkentity.class);
                pageCount = datas.data.pageCount;

                // Example: a response with pageCount 0 is treated as one page, so page 1 is still
                // shown.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                // When currentPage exceeds pageCount, the else branch below only marks the end of
                // the list. Example: with pageCount 3, a fourth load-more sets currentPage to 4,
                // and the response is ignored.
                if (currentPage <= pageCount) {


                //第一页数据
                if (currentPage == 1) {
                    // With a single page, the footer shows blank text and stops requesting page 2.
                    if (pageCount == 1) {
                        tv_loadmore.setVisibility(View.VISIBLE);
                        tv_loadmore.setText("");
                        pb.setVisibility(View.GONE);
                        footer.setLoadEnable(false);
                    }
                    // The old collections are cleared and the current adapter is notified before
                    // the new lists replace them.
                    if(groupWorksInfo != null){
                        groupWorksInfo.clear();
                    }
                    if(newgroup!=null){
                        newgroup.clear();
                    }
                    if(timelist != null){
                        timelist.clear();
                    }
                    if(newtimelist != null){
                        newtimelist.clear();
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    groupWorksInfo = datas.data.groupWorksInfo;
                    timelist = datas.data.groupInfo;

                    if (groupWorksInfo != null) {
                        // An empty first page disables load-more and creates no new adapter.
                        if(groupWorksInfo.size() == 0){
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }else {
                            // A new adapter is created for each first page and shares the
                            // groupWorksInfo and timelist instances that later pages mutate.
                            adapter = new SignWorksFragmentAdapter(groupWorksInfo, timelist, mActivity);

                            can_content_view.setAdapter(adapter);

                            adapter.setOnItemClickListener(new SignWorksFragmentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {


                                }
                            });

                        }
                    }
                }
                // For pages after the first, the response is merged into the page-1 collections,
                // which must already exist.
                if (currentPage > 1) {
                    newgroup= datas.data.groupWorksInfo;
                    newtimelist = datas.data.groupInfo;



                    if(newgroup!=null){
                        // An empty later page is taken as the end of the data, so load-more is
                        // turned off.
                        if(newgroup.size()==0){
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }else {
                            // Checks whether the first group of this page already exists, meaning
                            // the group spans a page boundary. Example: page 1 ends inside group
                            // A, and page 2 has keys A and B with headers [A, B]. A's works are
                            // appended, B is inserted, and only [B] is added to timelist.
                            boolean merged = groupWorksInfo.containsKey(newgroup.keySet().iterator().next());
                            for (String key : newgroup.keySet()) {
                                // A key with a non-null list has the new works appended. A missing
                                // key, or one mapped to null, gets the new list put in.
                                if (groupWorksInfo.containsKey(key) && groupWorksInfo.get(key) != null) {
                                    groupWorksInfo.get(key).addAll(newgroup.get(key));
                                } else {
                                    groupWorksInfo.put(key, newgroup.get(key));
                                }
                            }
                            // Skipping the first header relies on the first groupInfo entry being
                            // the header of the continued group. When the first key is new, every
                            // header is appended.
                            timelist.addAll(merged && newtimelist.size() > 0 ? newtimelist.subList(1, newtimelist.size()) : newtimelist);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    }



            }else{
                tv_loadmore.setVisibility(View.VISIBLE);
                tv_loadmore.setText("");
                pb.setVisibility(View.GONE);
                footer.setLoadEnable(false);
            }
            }
        }catch (Exception e){
            // Only stops the indicators and logs the error; the adapter keeps its current data.
            if(refresh != null) {
                refresh.refreshComplete();
                footer.loadMoreComplete();
            }
            e.printStackTrace();
        }
    }
    /**
     * Posts the stored phone and password. On "success" it refetches the same currentPage; any
     * other state or a parse failure leaves the screen unchanged.
     */
    public void reLogin() {
        //重新登录接口的参数
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone",userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure here is handled the same way as in getDataFromServer.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String result=jsonObject.getString("state");
                                if(result.equals("success")){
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
     * Wires the exception page. Retry restarts NewWorksLibraryActivity and finishes this one
     * without a transition animation, and back just finishes the activity.
     */
    public void click(){
        RelativeLayout rl_loading_again = (RelativeLayout) mActivity.findViewById(R.id.loading_again);
        rl_loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick reports as too quick are ignored, so rapid taps do not
                // start several activities.
                if(!NoDoubleClickListener.isFastClick()) {

                    Intent intent = new Intent(mActivity,NewWorksLibraryActivity.class);

                    startActivity(intent);

                    getActivity().finish();
                    getActivity().overridePendingTransition(0,0);

                }
            }
        });

        ImageView back = (ImageView) mActivity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onLoadMore() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getDataFromServer();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                //重新加载第一页数据
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                getDataFromServer();
            }
        }, 1000);
    }
    
}
