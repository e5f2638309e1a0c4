/*
 * Shows a paged list of the users who liked one works-set item and lets the viewer follow them.
 * onCreate reads stored credentials and the worksId extra, binds the views in initview and
 * requests page 1. getDataFromServer posts one page, and parseData either builds a new adapter
 * over liker (page 1) or appends the page (later pages). Pull-to-refresh, load-more and a login
 * return each reset or advance pageIndex before calling getDataFromServer again. Tapping a row
 * sends a follow through focusUser, which on a noLogin reply logs in via reLoginFocus and repeats
 * the follow after a success reply.
 */
package com.evterel.fragment.me.worksset.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.LoginActivity;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.artcircle.utils.UserBehaviorUtils;
import com.evterel.fragment.me.worksset.adapter.WorksZanAdapter;
import com.evterel.fragment.me.worksset.bean.WorkLikedUsersBean;
import com.evterel.fragment.shoppingmall.homepage.decoration.SpaceItemDecoration;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.canrefresh.CanRefreshLayout;
import com.evterel.utils.granter.PermissionListener;
import com.evterel.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：新作品集点赞用户列表
 */

public class WorksZanActivity extends Activity implements CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener, View.OnClickListener {
    private CanRefreshLayout refresh;
    private ProgressBar pb;
    private TextView tv_loadmore;
    private RecyclerView can_content_view;
    private CanRecyclerViewHeaderFooter footer;
    private RelativeLayout empty;
    /**
     * Read from the "data" preferences in onCreate and again after a login return; userId is
     * compared with a row's userId to block following oneself, and phone and password are posted
     * by reLoginFocus.
     */
    private String userPhone;
    private String password;
    private String userId;
    private ImageView index_back;
    /**
     * Name of the concrete class, sent in onStop with the start and stop times to identify this
     * screen.
     */
    private String className;
    /**
     * Set in onStart and onStop; together they give the visit span reported when the screen stops.
     */
    private long startTime;
    private long endTime;
    /**
     * Id from the launching intent's worksId extra, posted as worksForSetId for every page.
     */
    private String worksId;
    /**
     * 1-based page to request next; onLoadMore increments it before requesting, while refresh and
     * a login return reset it to 1.
     */
    private int pageIndex = 1;
    /**
     * Rows of the first page; the item and avatar click listeners index into this field by adapter
     * position.
     */
    private ArrayList<WorkLikedUsersBean.Data.LikedUsers> liker = new ArrayList<>();
    /**
     * Rows of the latest page beyond the first, kept only until they are handed to addMoreList.
     */
    private ArrayList<WorkLikedUsersBean.Data.LikedUsers> newliker;
    private WorksZanAdapter mAdapter;
    private String portrait;
    private String nickName;
    /**
     * Total page count from the last successful reply, raised to 1 when the server reports 0 so
     * that an empty result still counts as a single page.
     */
    private int pageCount;
    /**
     * Row and user chosen for the pending follow. They stay set so that reLoginFocus can repeat
     * focusUser for the same user and the success branch can mark that row.
     */
    private int focusPosition;
    private String focusUserId;
    private static final String TAG = "WorksZanActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = this.getClass().getName();
        super.onCreate(savedInstanceState);
        SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        setContentView(R.layout.act_work_zan);
        // worksId must be set before getDataFromServer runs, since it is the only key of the
        // request.
        worksId = getIntent().getStringExtra("worksId");
        //为 TyjApplication 的集合 list 增添活动
        TyjApplication.addDestoryActivityList(this);
        // Views are bound before the first request because the response handlers write to refresh,
        // footer, tv_loadmore and pb.
        initview();
        getDataFromServer();

    }

    private void initview() {
        index_back = (ImageView) findViewById(R.id.index_back);
        index_back.setOnClickListener(this);
        empty = (RelativeLayout) findViewById(R.id.empty);
        footer = (CanRecyclerViewHeaderFooter) findViewById(R.id.footer);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        refresh.setOnRefreshListener(this);
        // getDimension converts the dimension resource to pixels, and the result caps the pull
        // footer's height.
        refresh.setMaxFooterHeight((int) getResources().getDimension(R.dimen.dimen_super_super));
        refresh.setStyle(1, 0);
        // A one-column grid lays the rows out as a plain vertical list.
        can_content_view.setLayoutManager(new GridLayoutManager(this, 1));
        // The load-more footer is attached to the list and reports through onLoadMore.
        footer.attachTo(can_content_view, false);
        footer.setLoadMoreListener(this);
        can_content_view.addItemDecoration(new SpaceItemDecoration(0, true));
    }
    private void getDataFromServer() {
        // Posts the works id, pageIndex and a fixed page size of 20 to wLikedUsers. Both callbacks
        // stop the refresh and load-more indicators so that a later pull or scroll can fire again.
        OkHttpUtils
                .post()
                .url(URLTOServer.wLikedUsers)
                .addParams("worksForSetId", worksId)	//作品Id
                .addParams("page",String.valueOf(pageIndex))   //当前页
                .addParams("pageSize",String.valueOf(20))   //每页显示条数
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: "+e.getMessage());
                        if (refresh != null){
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                        Toast.makeText(WorksZanActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        // A non-null body goes to parseData, and the indicators are stopped
                        // afterwards in either case.
                        if (response!=null) {
                            parseData(response);
                        }else{
                            Toast.makeText(WorksZanActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                        if (refresh!=null) {
                            refresh.refreshComplete();
                            footer.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Turns one JSON page into list state, and only a state of success is used. Page 1 builds a
     * fresh adapter with its listeners over liker, later pages are appended, and a pageIndex
     * beyond pageCount switches the footer to its end text and disables load-more. Any exception
     * raised while parsing or applying the page is caught and shown as a server-error toast.
     */
    private void parseData(String response) {
        try {
            if (response!=null){
            Gson gson = new Gson();
            WorkLikedUsersBean entity = gson.fromJson(response, WorkLikedUsersBean.class);//解析
            if ("success".equals(entity.state)) {
                //得到总页数
                pageCount = entity.data.pageCount;
                // Example: a pageCount of 0 becomes 1, so page 1 passes the pageIndex <= pageCount
                // check and the single-page branch turns load-more off.
                if (pageCount==0){
                    pageCount = 1;
                }
                if (pageIndex <= pageCount) {
                    if (pageIndex == 1) {
                        // With only one page, load-more is disabled at once and the footer shows
                        // the end text in place of the spinner.
                        if (pageCount == 1) {
                            tv_loadmore.setVisibility(View.VISIBLE);
                            tv_loadmore.setText("暂无更多数据...");
                            pb.setVisibility(View.GONE);
                            footer.setLoadEnable(false);
                        }
                        // Page 1 replaces liker rather than appending to it, so rows left from a
                        // previous load are dropped.
                        liker = entity.data.likedUsers;
                        // A missing list shows the empty view. An empty list keeps the empty view
                        // hidden and only switches the footer to its end state.
                        if (liker != null) {
                            empty.setVisibility(View.GONE);
                            if (liker.size()>0) {
                                // A new adapter is created for each first page, so the listeners
                                // below are attached again after every refresh or login return.
                                mAdapter = new WorksZanAdapter(liker, this);
                                can_content_view.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new WorksZanAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Following requires a login state of "true". Otherwise
                                        // LoginActivity starts with request code 1 and
                                        // needCallback set, and onActivityResult reloads from page
                                        // 1 on RESULT_OK.
                                        if (GetLoginStateUtils.getLoginState(WorksZanActivity.this).equals("true")){
                                            // The stored userId is compared with the row's userId;
                                            // when they are equal a toast is shown and no follow
                                            // is posted.
                                            if (userId.equals(liker.get(position).userId)) {
                                                Toast.makeText(WorksZanActivity.this,"不能关注自己",Toast.LENGTH_SHORT).show();
                                            } else {
                                                focusPosition = position;
                                                focusUserId = liker.get(position).userId;
                                                focusUser();
                                            }
                                        }else {
                                            Intent intent = new Intent(WorksZanActivity.this,LoginActivity.class);
                                            intent.putExtra("needCallback",true);
                                            startActivityForResult(intent,1);
                                        }

                                    }
                                });
                                mAdapter.setOnUserIconClickListener(new WorksZanAdapter.OnUserIconClickListener() {
                                    @Override
                                    public void onUserIconClick(int position) {
                                         // The avatar opens PersonActivity with the row's userId
                                         // under the key id, whether or not the viewer is logged
                                         // in.
                                         String id = liker.get(position).userId;
                                        Intent intent = new Intent();
                                        intent.putExtra("id", id);
                                        intent.setClass(WorksZanActivity.this, PersonActivity.class);
                                        startActivity(intent);
                                    }
                                });

                            }else{
                                tv_loadmore.setVisibility(View.VISIBLE);
                                tv_loadmore.setText("暂无更多数据...");
                                pb.setVisibility(View.GONE);
                                footer.setLoadEnable(false);
                            }
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                    // For pages after the first, an empty list means the end was reached and only
                    // a toast is shown; a non-empty list is appended through mAdapter.
                    if (pageIndex > 1) {
                        if (newliker != null) {
                            newliker.clear();
                        }
                        newliker = entity.data.likedUsers;
                        if (liker != null) {
                            if (newliker != null) {
                                if (newliker.size() == 0) {
                                    Toast.makeText(this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    mAdapter.addMoreList(newliker);
                                    refresh.loadMoreComplete();
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Example: with pageCount 3, a load-more that raises pageIndex to 4 lands
                    // here, and load-more is disabled with the end text.
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setText("没有更多数据...");
                    pb.setVisibility(View.GONE);
                    footer.setLoadEnable(false);
                }
            } else if ("error".equals(entity.state)){
                Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts focusUserId to artAttention and acts on the reply's state. sucFoc marks the row at
     * focusPosition as focus and redraws the list, error and illegal show toasts, noLogin calls
     * reLoginFocus, and the other listed states do nothing.
     */
    private void focusUser() {
        OkHttpUtils
                .post()
                .url(URLTOServer.artAttention)
                .addParams("userId", focusUserId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(WorksZanActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("sucFoc")) {
                                    // focusPosition is read when the reply arrives, so it points
                                    // at the row tapped most recently.
                                    liker.get(focusPosition).setRelation("focus");
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(WorksZanActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("sucFocCancle")) {
                                } else if (state.equals("fail")) {
                                } else if (state.equals("error")) {
                                    Toast.makeText(WorksZanActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(WorksZanActivity.this, R.string.param_error, Toast.LENGTH_SHORT).show();
                                } else if (state.equals("noLogin")) {
                                    reLoginFocus();
                                } else if (state.equals("none")) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the login started from a row tap, is handled. On RESULT_OK the
        // credentials are read again and the list is rebuilt from page 1 for the new user.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
                    userPhone = sharedata.getString("userPhone", null);
                    password = sharedata.getString("password", null);
                    userId = sharedata.getString("userId", null);
                    if (liker != null) {
                        liker.clear();
                    }
                    if (newliker != null) {
                        newliker.clear();
                    }
                    // Footer and load-more are reset here, undoing any end state left from the
                    // previous load.
                    tv_loadmore.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    footer.setLoadEnable(true);
                    pageIndex = 1;
                    getDataFromServer();
                }
                break;
        }
    }
    /**
     * Posts the stored phone and password to reLoginUrl. When the reply state is success it
     * repeats focusUser for the same focusUserId; network errors and other states end without any
     * message.
     */
    protected void reLoginFocus() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                focusUser();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onRefresh() {
        // After a one-second delay, clears the rows, resets the footer and requests page 1 again.
        // The adapter is notified at once so the emptied list is drawn before the new page
        // arrives.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liker != null) {
                    liker.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (newliker != null) {
                    newliker.clear();
                }
                tv_loadmore.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                footer.setLoadEnable(true);
                pageIndex = 1;
                getDataFromServer();
            }
        }, 1000);

    }
    @Override
    public void onClick(View v) {
        // Only the back icon is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.index_back:
                this.finish();
                break;
        }
    }
    //记录用户停留时间
    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Records the stop time and uploads the span from onStart to onStop. When the storage or
        // phone-state permission is missing, it asks for them and uploads only if they are
        // granted, so a denial drops this visit's record.
        endTime = System.currentTimeMillis();
        //验证动态权限
        if (PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
            //上传用户信息
            UserBehaviorUtils.sendUserBehavior(this, className, startTime, endTime, null);
        } else {
            //申请权限
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    //上传用户行为
                    UserBehaviorUtils.sendUserBehavior(WorksZanActivity.this,className, startTime, endTime, null);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {

                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
        }

    }
    @Override
    public void onLoadMore() {
        // Waits one second, then advances pageIndex and requests that page; parseData decides
        // whether it is appended or ends loading.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                getDataFromServer();
            }
        }, 1000);

    }
}
