/*
 * Shows a paged list of the accounts a given user follows, fetched ten at a time, and opens
 * PersonActivity for a tapped row. initVariables reads the target user id and display name from
 * the intent, and initViews builds the views. loadData needs those views: it shows the loading
 * dialog, requests page 1 and attaches the scroll listener. Every request goes through
 * getDataFromServer, whose callback hands the body to processData; page 1 replaces the list and
 * adapter, and later pages append to it. currentPage is the shared cursor: scrolling to the end
 * raises it, pull-to-refresh resets it to 1, and failures step it back.
 */
package com.evterel.fragment.artcircle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.adapter.PersonConcernAdapter;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.artfriend.bean.ConcernBean;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class PersonConcernActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "PersonConcernActivity";
    private SwipeRefreshLayout lv_concern;
    private ImageView iv_concern_back;
    private ListView listview_concern;
    /**
     * This is replaced by every page-1 response. Later pages only call notifyDataSetChanged on it,
     * after appending to listConcern.
     */
    public static PersonConcernAdapter adapter;
    private Dialog loadbar;
    private ConcernBean concernBean;
    private ACache mAcache;
    /**
     * Next page to request, starting at 1. processData reads it when the response arrives to
     * choose between replacing and appending, so it must still hold the page that was requested.
     */
    private int currentPage=1;
    private String userPhone;
    private String password;
    /**
     * Filled from the "userId" entry of the "data" preferences; the request sends iUserId instead.
     */
    public static String userId=null;
    /**
     * Id of the user whose follow list is shown, from the intent's "userId" extra, sent as the
     * request's userId parameter.
     */
    private String iUserId;
    private TextView tv_title;
    private String name;
    /**
     * Starts empty, is swapped for the page-1 list, and grows through addAll on later pages; item
     * clicks read from it by position.
     */
    private ArrayList<ConcernBean.Data.Focus> listConcern =new ArrayList<>();
    private DisplayImageOptions displayImageOptions;
    @Override
    protected void initVariables() {
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone",null);
        password = sharedata.getString("password",null);
        userId = sharedata.getString("userId",null);
        Intent intent = getIntent();
        iUserId = intent.getStringExtra("userId");
        name = intent.getStringExtra("userName");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_person_concern);
        TyjApplication.addDestoryActivity(this,"PersonConcernActivity");
        iv_concern_back = (ImageView) findViewById(R.id.iv_concern_back);
        iv_concern_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name+"的关注");
        lv_concern = (SwipeRefreshLayout) findViewById(R.id.lv_person_concern);
        lv_concern.setColorSchemeColors(Color.parseColor("#e60000"));
        listview_concern = (ListView) findViewById(R.id.listview_person_concern);
        listview_concern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listConcern directly, since no header views are added to this
                // ListView. The id is passed on under "id", not "userId".
                String focusId = listConcern.get(position).userId;
                Intent intent = new Intent();
                intent.putExtra("id",focusId);
                intent.setClass(PersonConcernActivity.this,PersonActivity.class);
                startActivity(intent);
            }
        });
        lv_concern.setOnRefreshListener(this);

    }

    @Override
    protected void loadData() {
        // The dialog is shown only here, on the first load; pull-to-refresh and scroll paging use
        // the SwipeRefreshLayout spinner instead.
        initProgressDialog();
        getDataFromServer();
        initRefresh();
    }
    /**
     * Builds the loading dialog once and reuses it afterwards; taps outside do not close it, so it
     * stays up until a callback dismisses it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(PersonConcernActivity.this,R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.anim_load,null);
            loadbar.setContentView(view);
            loadbar.show();
        } else {
            loadbar.show();
        }

    }
    /**
     * Posts iUserId, currentPage and a fixed page size of 10, so currentPage must already hold the
     * wanted page when this is called. The callback, not this method, updates the list and hides
     * the dialog and spinner.
     */
    private void getDataFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.myConcern)
                .addParams("userId", iUserId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: "+e.getMessage());
                        Toast.makeText(PersonConcernActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        // Steps back past the page that failed, but never below 1. Example: a
                        // scroll request for page 3 fails, currentPage drops to 2, and the next
                        // scroll to the end asks for page 3 again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        loadbar.dismiss();
                        lv_concern.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: "+response);
                        if (response!=null){
                            // processData catches its own exceptions, so the dialog and spinner
                            // are cleared after it even when the body cannot be parsed.
                            processData(response);
                            loadbar.dismiss();
                            lv_concern.setRefreshing(false);
                        }
                    }
                });

    }
    /**
     * Parsing sits inside the try. An empty body parses to null and fails on the state read
     * below, which lands in the catch.
     */
    private void processData(String response) {
        Log.d(TAG, "processData: " + response);
        try{
            Gson gson = new Gson();
            concernBean = gson.fromJson(response, ConcernBean.class);
            String state = concernBean.state;
            if (state.equals("success")) {
                // Keeps only the latest successful raw body under this key; error states and
                // unparsable bodies leave the previous entry in place.
                mAcache.remove("PersonConcernAcitvity");
                mAcache.put("PersonConcernAcitvity", response);
                int pageCount = concernBean.data.pageCount;
                // Pages past pageCount leave the list untouched. Example: with pageCount 3, a
                // response for page 4 falls through here; with pageCount 0 even page 1 does, so
                // whatever list was shown before stays on screen.
                if (currentPage <= pageCount) {
                if (currentPage==1){
                    // A null focus leaves listConcern null. No adapter is set then, and later pages
                    // skip appending until a page-1 response brings a list.
                    listConcern = (ArrayList<ConcernBean.Data.Focus>) concernBean.data.focus;
                    if (listConcern != null) {
                        // A new adapter on every page-1 response drops any pages appended earlier,
                        // which is how pull-to-refresh starts the list over.
                        adapter = new PersonConcernAdapter(listConcern,PersonConcernActivity.this);
                        if (adapter !=null){
                            listview_concern.setAdapter(adapter);
                        }
                    }
                }else {
                    ArrayList<ConcernBean.Data.Focus> morelist = (ArrayList<ConcernBean.Data.Focus>) concernBean.data.focus;
                    if (listConcern != null && morelist != null) {
                        // An empty page within pageCount only shows a toast; the list stays as it
                        // is.
                        if (morelist.size()==0){
                            Toast.makeText(PersonConcernActivity.this,"数据已全部加载",Toast.LENGTH_SHORT).show();
                        }else {
                            listConcern.addAll(morelist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                }
            } else if (state.equals("error")) {
                String message = concernBean.message;
                Toast.makeText(PersonConcernActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(PersonConcernActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }



    }
    private void initRefresh() {
        lv_concern.setOnRefreshListener(this);
        // Load-more on scroll: each time scrolling stops with the last row visible, the spinner is
        // shown and, one second later, the next page is requested.
        listview_concern.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Example: with 10 rows, getCount() - 1 is 9, so the check passes whenever
                        // row 9 is on screen when scrolling stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                          lv_concern.setRefreshing(true);
                            lv_concern.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Raised before the network check so getDataFromServer sends
                                    // the new number; the offline branch undoes it.
                                    currentPage++;

                                    if (CheckNetConnect.isNetworkAvailable(PersonConcernActivity.this)) {
                                        getDataFromServer();
                                    } else {
                                        currentPage--;
                                        Toast.makeText(PersonConcernActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        lv_concern.setRefreshing(false);
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is static and shared across instances, so another PersonConcernActivity may have
        // replaced it; it is cleared only while it is still the one attached to this list.
        if (adapter != null && adapter == listview_concern.getAdapter()) {
            adapter = null;
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, resets to page 1 so processData takes the replace branch; when
        // offline it only stops the spinner.
        lv_concern.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                if (CheckNetConnect.isNetworkAvailable(PersonConcernActivity.this)) {
                    getDataFromServer();
                } else {
                    Toast.makeText(PersonConcernActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    lv_concern.setRefreshing(false);
                }
            }

        }, 1000);
    }
}
