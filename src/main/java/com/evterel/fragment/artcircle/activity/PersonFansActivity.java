/*
 * Shows a paged list of a given user's fans, ten per request, with pull-to-refresh, load-more when
 * scrolled to the end, and taps that open PersonActivity for the tapped fan. loadData relies on
 * the views made in initViews: it shows the loading dialog, asks for page 1 and attaches the
 * scroll listener. Responses pass from getDataFromServer's callback to processData, which installs
 * a new list and adapter for page 1 and appends for later pages. currentPage is the cursor all of
 * these share: scrolling raises it, refresh resets it to 1, and failures step it back.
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
import com.evterel.fragment.artcircle.adapter.PersonFansAdapter;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.me.artfriend.bean.FansBean;
import com.evterel.utils.ACache;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.TyjApplication;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class PersonFansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "PersonFansActivity";
    private SwipeRefreshLayout lv_fans;
    /**
     * An instance field here, created anew by every page-1 response and notified after later pages
     * are appended to listFans.
     */
    private PersonFansAdapter adapter;
    private Dialog loadbar;
    private ListView listview_fans;
    private FansBean fansBean;
    private ACache mAcache;
    /**
     * Id of the user whose fans are listed, from the intent's "userId" extra; this, not the static
     * userId, is what the request sends.
     */
    private String iUserId=null;
    /**
     * Next page to request, starting at 1; processData reads it to decide between replacing and
     * appending, so it must still match the page that was requested.
     */
    private int currentPage=1;
    private String userPhone;
    private String password;
    public static String userId=null;
    private DisplayImageOptions displayImageOptions;
    /**
     * Starts empty, is swapped for the page-1 list and grows through addAll on later pages; item
     * clicks read from it by position.
     */
    private ArrayList<FansBean.Data.Fans> listFans =new ArrayList<>();
    private TextView tv_title;
    private String name;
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
        setContentView(R.layout.act_person_fans);
        TyjApplication.addDestoryActivity(this,"PersonFansActivity");
        ImageView iv_fans_back = (ImageView) findViewById(R.id.iv_fans_back);
        iv_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name+"的粉丝");
        lv_fans = (SwipeRefreshLayout) findViewById(R.id.lv_person_fans);
        lv_fans.setColorSchemeColors(Color.parseColor("#e60000"));
        listview_fans = (ListView) findViewById(R.id.listview_person_fans);
        listview_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listFans directly, since no header views are added. The id is
                // passed on under "id", not "userId".
                String fanId = listFans.get(position).userId;
                Intent intent = new Intent();
                intent.putExtra("id",fanId);
                intent.setClass(PersonFansActivity.this,PersonActivity.class);
                startActivity(intent);
            }
        });
        lv_fans.setOnRefreshListener(this);

    }



    @Override
    protected void loadData() {
        // The dialog is shown only on this first load; refresh and load-more show the
        // SwipeRefreshLayout spinner instead.
        initProgressDialog();
        getDataFromServer();
        initRefresh();
    }
    /**
     * Builds the loading dialog once and reuses it; taps outside do not close it, so it stays up
     * until a callback dismisses it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(PersonFansActivity.this,R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.anim_load,null);
            loadbar.setContentView(view);
            loadbar.show();
        } else {
            loadbar.show();
        }

    }
    private void initRefresh() {
        lv_fans.setOnRefreshListener(this);
        // Load-more on scroll: each time scrolling stops with the last row visible, the spinner is
        // shown and the next page is requested one second later.
        listview_fans.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Example: with 20 rows the check passes when row 19, that is getCount() -
                        // 1, is on screen.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                          lv_fans.setRefreshing(true);
                            lv_fans.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Raised before the network check so getDataFromServer sends
                                    // the new number; the offline branch undoes it.
                                    currentPage++;

                                    if (CheckNetConnect.isNetworkAvailable(PersonFansActivity.this)) {
                                        getDataFromServer();
                                    } else {
                                        currentPage--;
                                        Toast.makeText(PersonFansActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                        lv_fans.setRefreshing(false);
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
    /**
     * Posts iUserId, currentPage and a fixed page size of 10, so currentPage must already hold the
     * wanted page. The callback updates the list and hides the dialog and spinner.
     */
    private void getDataFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.myFans)
                .addParams("userId", iUserId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: "+e.getMessage());
                        Toast.makeText(PersonFansActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        // Steps back past the failed page but never below 1. Example: page 2
                        // fails, currentPage returns to 1, and the next scroll to the end asks for
                        // page 2 again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        loadbar.dismiss();
                        lv_fans.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: "+response);
                        if (response==null){
                            Toast.makeText(PersonFansActivity.this,"服务器返回为空！",Toast.LENGTH_SHORT).show();
                        }else{
                            // processData catches its own exceptions, so the dialog and spinner
                            // are cleared after it even when parsing fails.
                            processData(response);
                            loadbar.dismiss();
                            lv_fans.setRefreshing(false);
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
        Gson gson = new Gson();
        try {
            fansBean = gson.fromJson(response, FansBean.class);
            String state = fansBean.state;
            if (state.equals("success")) {
                // Keeps only the latest successful raw body under this key; error states and
                // unparsable bodies leave the previous entry.
                mAcache.remove("PersonFansAcitvity");
                mAcache.put("PersonFansAcitvity", response);
                int pageCount = fansBean.data.pageCount;
                // Example: with pageCount 3, a response for page 4 leaves the list as is and shows
                // the no-more-data toast below instead; with pageCount 0 that toast comes even for
                // page 1.
                if (currentPage<=pageCount){
                   if (currentPage==1){
                       // The fans list is read from the focus field. A null there leaves
                       // listFans null, so no adapter is set and later pages skip appending.
                       listFans = (ArrayList<FansBean.Data.Fans>) fansBean.data.focus;
                       if (listFans != null) {
                           // A new adapter on every page-1 response drops pages appended before,
                           // which is how a pull-to-refresh starts the list over.
                           adapter = new PersonFansAdapter(listFans,PersonFansActivity.this);
                           if (adapter !=null){
                               listview_fans.setAdapter(adapter);
                           }
                       }
                   }else {
                       ArrayList<FansBean.Data.Fans> morelist = (ArrayList<FansBean.Data.Fans>) fansBean.data.focus;
                       if (listFans != null && morelist != null) {
                           // An empty page within pageCount only shows a toast; the list stays as
                           // it is.
                           if (morelist.size()==0){
                               Toast.makeText(PersonFansActivity.this,"数据已全部加载",Toast.LENGTH_SHORT).show();
                           }else {
                               listFans.addAll(morelist);
                               adapter.notifyDataSetChanged();
                           }
                       }
                   }
                }else {
                    Toast.makeText(PersonFansActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                }
            } else if (state.equals("error")) {
                String message = fansBean.message;
                Toast.makeText(PersonFansActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(PersonFansActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void onRefresh() {
        // After a one-second delay, resets to page 1 so processData takes the replace branch; when
        // offline it only stops the spinner.
        lv_fans.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                if (CheckNetConnect.isNetworkAvailable(PersonFansActivity.this)) {
                    getDataFromServer();
                } else {
                    Toast.makeText(PersonFansActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    lv_fans.setRefreshing(false);
                }
            }

        }, 1000);
    }
}
