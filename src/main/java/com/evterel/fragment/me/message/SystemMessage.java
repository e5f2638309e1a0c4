/*
 * Shows the signed-in user's system notifications as a paged list with pull-to-refresh and
 * load-more at the bottom. When opened with a tzId extra, it first posts that notification's id to
 * mark it read. Refresh resets currentPage to 1 and load-more increments it; both then call
 * querySystemMess, which posts the page number and hands the body to processData. Page 1 replaces
 * the list and builds a new adapter, and later pages are appended to it. A "noLogin" reply posts
 * the stored phone and password to the relogin endpoint and repeats the request on success.
 * Failures swap in the exception page, whose retry control rebuilds the layout and queries again.
 */
package com.evterel.fragment.me.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.evterel.activity.BaseActivity;
import com.evterel.activity.MainActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.message.adapter.SystemMessageAdapter;
import com.evterel.fragment.me.message.bean.SysytemMessageBean;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage extends BaseActivity {
    private static final String TAG = "SystemMessage";
    private SysytemMessageBean messageBean;
    /**
     * One-based page number sent as nowPage. It is reset to 1 by refresh and retry, and raised by
     * load-more only after a network check passes.
     */
    private int currentPage = 1;
    /**
     * Total pages taken from the last successful reply, forced to at least 1. It stays 0 until
     * then, but load-more also needs a non-null adapter, so it cannot page before the first load.
     */
    private int pageCount;
    private LoadMoreListView listview;
    /**
     * Rows shown by the adapter. Page 1 replaces this reference with the reply's list, and later
     * pages are appended to it before notifyDataSetChanged.
     */
    private ArrayList<SysytemMessageBean.Data.Lists> arrayList = new ArrayList<SysytemMessageBean.Data.Lists>();
    public SystemMessageAdapter adapter;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private String userPhone;
    private String password;
    private String back;
    public static String userId;
    private int pageLayout = R.layout.act_message;
    /**
     * Kept in a field so reLogin_updateReadState can resend the same ids after logging in again.
     */
    private JSONArray idArray;
    private String tzId;

    @Override
    protected void initVariables() {
        // Either value is null when the key is absent. Both are later sent as form parameters by
        // the two relogin methods.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        //获得Intent对象
        Intent intent = getIntent();
        //从intent获得传送过来的参数
        back = intent.getStringExtra("back");
        tzId = intent.getStringExtra("tzId");
        // Only a launch that carries tzId marks anything read. The id is wrapped in a one-element
        // JSON array, so tzId "42" is sent as ids=["42"].
        if (tzId != null) {
            //将此条消息设置为已读状态
            idArray = new JSONArray();
            idArray.put(tzId);
            updateReadState(idArray);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The view must be built first, because every query callback touches listview and
        // mSwipeRefreshLayout.
        initView();
        querySystemMess();
    }

    /**
     * Also called by the retry handler in click(), which needs the normal layout inflated again
     * after the exception page replaced it. Each call looks up fresh views and rebinds all
     * listeners.
     */
    public void initView() {
        setContentView(pageLayout);
        ImageView iv_back = (ImageView) findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1".equals tolerates a null extra. Only the value "1" opens MainActivity before
                // finishing; any other value, or none, just finishes.
                if ("1".equals(back)) {
                    Intent intent = new Intent(SystemMessage.this, MainActivity.class);
                    SystemMessage.this.startActivity(intent);
                    SystemMessage.this.finish();
                } else {
                    SystemMessage.this.finish();
                }
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("系统");
        listview = (LoadMoreListView) findViewById(R.id.lv_message);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.mSwipeRefreshLayout);
        // The two views are linked both ways so each can drive the other's spinner and footer.
        mSwipeRefreshLayout.setLoadMoreListView(listview);
        listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs 1000 ms after the pull. It resets to page 1 and re-enables more data,
                // because reaching the last page earlier switched it off.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        boolean isAvailable = CheckNetConnect.isNetworkAvailable(SystemMessage.this);
                        if (isAvailable) {
                            listview.setHaveMoreData(true);
                            querySystemMess();
                        } else {
                            // With no network the spinner and footer are stopped here, since no
                            // request callback will stop them.
                            Toast.makeText(SystemMessage.this, "请检查网络！", Toast.LENGTH_SHORT)
                                    .show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                    }
                }, 1000);

            }
        });
        //加载
        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging continues only when an adapter exists, the last row is visible and its
                // bottom edge lies within the list's height, meaning the user has scrolled to the
                // very end.
                if (adapter != null) {
                    if (listview.getAdapter() != null) {
                        if (listview.getLastVisiblePosition() == (listview.getAdapter()
                                .getCount() - 1)) {
                            if (listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()){
                                // With pageCount 3, currentPage 2 schedules page 3. Once
                                // currentPage is 3, the else branch switches the footer off.
                                if (currentPage < pageCount) {
                                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean isAvailable = CheckNetConnect
                                                    .isNetworkAvailable(SystemMessage.this);
                                            if (isAvailable) {
                                                // The page is raised only after the network check
                                                // passes, so an offline attempt leaves it unchanged
                                                // for the next try.
                                                currentPage++;
                                                querySystemMess();
                                            } else {
                                                Toast.makeText(SystemMessage.this, "请检查网络！",
                                                        Toast.LENGTH_SHORT).show();
                                                mSwipeRefreshLayout.setRefreshing(false);
                                                listview.onLoadComplete();
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    listview.setHaveMoreData(false);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    listview.onLoadComplete();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    //查询系统通知的方法
    private void querySystemMess() {
        OkHttpUtils
                .post()
                .url(URLTOServer.querySystemMess)
                .addParams("nowPage", String.valueOf(currentPage))

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        // The whole content view is replaced by the exception page. click() must
                        // follow, because the retry and back views exist only in that layout.
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(SystemMessage.this, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        // A null body is handled like a network failure, but with its own toast.
                        if (response == null) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                            Toast.makeText(SystemMessage.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            processData(response);
                            // Spinner and footer are stopped after processData whatever state the
                            // reply carried.
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }
                    }
                });

    }

    //处理返回的json数据
    private void processData(String response) {
        try {
            Log.d(TAG, "processData: " + response);
            Gson gson = new Gson();
            // Any exception in this block, such as a null state or a failed page-count conversion,
            // falls to the catch and shows the exception page.
            messageBean = gson.fromJson(response, SysytemMessageBean.class);
            String state = messageBean.state;
            if (state.equals("success")) {
                //获取系统通知的总页数
                pageCount = Integer.valueOf(messageBean.data.totalPage);
                // Zero total pages is treated as one. An empty result then still takes the page-1
                // path, shows the empty tip and stops load-more.
                if (pageCount == 0) {
                    pageCount = 1;
                }

                //请求的页数在总页数之内
                if (currentPage <= pageCount || pageCount == 0) {
                    //第一次加载
                    if (currentPage == 1) {
                        // Replacing the reference rather than appending means a refresh discards
                        // all pages loaded earlier.
                        arrayList = messageBean.data.list;
                        //如果只有一页的数据，就不显示底部加载的布局了
                        if (pageCount == 1) {
                            listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            listview.onLoadComplete();
                        }

                        // A null or empty first page removes the adapter and shows the
                        // no-more-data tip in the footer.
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                adapter = new SystemMessageAdapter(arrayList, this);
                                if (adapter != null) {
                                    listview.setAdapter(adapter);
                                }
                            } else {
                                listview.setAdapter(null);
                                listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview.setAdapter(null);
                            listview.getTipContext().setText("暂无更多数据");
                        }
                    }
                    //后面加载
                    else {
                        // Later pages are appended in place. If page 1 produced a null list, the
                        // append is skipped because arrayList is null.
                        ArrayList<SysytemMessageBean.Data.Lists> morelist = messageBean.data.list;
                        if (arrayList != null && morelist != null) {
                            // An empty later page only shows a toast. The footer state is left
                            // unchanged here.
                            if (morelist.size() == 0) {
                                Toast.makeText(SystemMessage.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                arrayList.addAll(morelist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (state.equals("error")) {
                setContentView(StaticData.exceptionPage);
                click();
                String message = messageBean.message;
                mSwipeRefreshLayout.setRefreshing(false);
                listview.onLoadComplete();
                Toast.makeText(SystemMessage.this, message, Toast.LENGTH_SHORT).show();
            } else if (state.equals("noLogin")) {
                // After a successful relogin the same currentPage is requested again. States other
                // than the three checked are ignored.
                reLogin();
            }
        } catch (Exception e) {
            setContentView(StaticData.exceptionPage);
            click();
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
            listview.onLoadComplete();
            Toast.makeText(SystemMessage.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    //重新登录的方法，自动登录
    protected void reLogin() {
        // Posts the credentials read in initVariables. Only a "success" state repeats
        // querySystemMess; other states are ignored, and unparsable JSON is only printed.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        listview.onLoadComplete();
                        Toast.makeText(SystemMessage.this, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            String state = jo.getString("state");
                            if (state.equals("success")) {
                                querySystemMess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //修改用户提醒列表中的消息状态为已读
    public void updateReadState(JSONArray array) {
        // The list query never waits on this request. Its reply matters only for "noLogin", which
        // triggers a relogin and a resend, and "error", which shows a toast; success is silent.
        OkHttpUtils.post()
                .url(URLTOServer.updateReadState)
                .addParams("ids", String.valueOf(array))

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Toast.makeText(SystemMessage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "updateReadState response: " + response);
                        if (response != null){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("noLogin")){
                                    reLogin_updateReadState();
                                }else if (state.equals("error")){
                                    Toast.makeText(SystemMessage.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //同自动重新登录类似
    protected void reLogin_updateReadState() {
        // Relogins with the same stored credentials. On success it resends the idArray field
        // rather than a passed-in array; its onError does nothing.
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            String state = jo.getString("state");
                            if (state.equals("success")) {
                                updateReadState(idArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back icon from initView: it finishes, opening MainActivity
        // first when back is "1", and returns false.
        boolean falg = false;
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("1".equals(back)) {
                Intent intent = new Intent(SystemMessage.this, MainActivity.class);
                SystemMessage.this.startActivity(intent);
                SystemMessage.this.finish();
            } else {
                SystemMessage.this.finish();
            }
            return falg;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //重新点击界面
    public void click() {
        // Binds the controls of the exception page. Retry is ignored for rapid repeat taps;
        // otherwise it resets to page 1 and rebuilds the normal layout through initView before
        // querying.
        RelativeLayout loading_again = (RelativeLayout) findViewById(R.id.loading_again);
        loading_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    currentPage = 1;
                    SystemMessage.this.initView();
                    querySystemMess();
                }
            }
        });
        // On the exception page, the back icon only finishes the activity and does not read the
        // back extra.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessage.this.finish();
            }
        });

    }
}
