/*
 * Shows a paged list of customer-service goods entries loaded from the server, with
 * pull-to-refresh and scroll-to-load-more. Each load goes through getSellerCustomerInfo, which
 * posts the current page with a page size of 10. The reply goes to processData, which either
 * replaces the list (page 1) or appends to it (later pages). currentPage, pageCount, listCustomer
 * and mAdapter are shared between the listeners, the request callback and the parser. Failures
 * swap in an exception page whose retry button click() wires up. A "noLogin" reply triggers a
 * background re-login with the stored phone and password, then repeats the request.
 */
package com.evterel.fragment.shoppingmall.orders.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.artcircle.utils.CheckNetConnect;
import com.evterel.fragment.shoppingmall.orders.adapter.CustomerServiceAdapter;
import com.evterel.fragment.shoppingmall.orders.entity.CustomerServiceBean;
import com.evterel.utils.ACache;
import com.evterel.utils.GetLoginStateUtils;
import com.evterel.utils.ImageLoaderUtils;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity {


    private static final String TAG = "CustomerServiceActivity";
    private String userId=null;
    private RefreshAndLoadMoreView lv_customer;
    private LoadMoreListView listview_customer;
    /**
     * Rows bound to the list; it is replaced when page 1 arrives and extended when later pages
     * arrive.
     */
    private ArrayList<CustomerServiceBean.Data.Goods> listCustomer;
    /**
     * 1-based page number sent with the next request; resume, pull-to-refresh and retry all reset
     * it to 1 before fetching.
     */
    private int currentPage = 1;
    private ACache mAcache;
    private ImageView iv_back;
    private CustomerServiceBean customerServiceBean;
    private CustomerServiceAdapter mAdapter;
    /**
     * Total page count from the last successful reply, forced to at least 1; load-more stops
     * asking once currentPage reaches it.
     */
    private int pageCount;
    private String loginstate;
    private DisplayImageOptions displayImageOptions;
    private Dialog loadbar;
    /**
     * Kept in a field because the retry button rebuilds the screen from this layout after the
     * exception page has replaced it.
     */
    private int pageLayout = R.layout.art_customer_service_activity;
    private   String userPhone;
    /**
     * Stored login credentials, read in initVariables and sent unchanged by reLogin.
     */
    private   String password;

    @Override
    protected void initVariables() {

        //初始化全局变量
        mAcache = ACache.get(this);
        ImageLoaderUtils.initBigImageLoader(this);
        displayImageOptions = ImageLoaderUtils.getDisplayOptions();
        //获取数据
        SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
        // Each lookup yields null when nothing was saved under that key.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        loginstate = GetLoginStateUtils.getLoginState(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }


    /**
     * 初始化界面数据
     */
    public void initView() {
        // Also called by the exception page's retry button, so it must inflate the layout again
        // and look up every view afresh rather than reuse old references.
        setContentView(pageLayout);
        //返回按钮
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceActivity.this.finish();
            }
        });
        lv_customer = (RefreshAndLoadMoreView) findViewById(R.id.lv_customer);//刷新view
        listview_customer = (LoadMoreListView) findViewById(R.id.listview_customer);//加载更多
        // Links the refresh container and the list both ways so each can end the other's loading
        // state.
        lv_customer.setLoadMoreListView(listview_customer);
        listview_customer.setRefreshAndLoadMoreView(lv_customer);
        //下拉刷新逻辑处理
        lv_customer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second before reloading, which leaves the refresh spinner visible for
                // at least that long.
                lv_customer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        //判断是否网络连接成功
                        if (CheckNetConnect.isNetworkAvailable(CustomerServiceActivity.this)) {
                            // Re-enables load-more, which an earlier last-page reply may have
                            // turned off.
                            listview_customer.setHaveMoreData(true);
                            getSellerCustomerInfo();
                        } else {
                            //提示网络不可用
                            Toast.makeText(CustomerServiceActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                            // Without these two calls the spinner and the footer would stay active
                            // when no request is sent.
                            lv_customer.setRefreshing(false);
                            listview_customer.onLoadComplete();
                        }
                    }
                }, 1000);
            }
        });
        //加载逻辑处理
        listview_customer.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No adapter exists until a non-empty first page arrives, so scrolling an empty
                // list does nothing.
                if (mAdapter == null || listview_customer.getAdapter() == null) {
                    return;
                }
                // Proceeds only when the last row is both the last visible item and fully inside
                // the list's bottom edge.
                if (listview_customer.getLastVisiblePosition() == listview_customer.getAdapter().getCount() - 1 &&
                        (listview_customer.getChildAt(listview_customer.getChildCount() - 1).getBottom() <= listview_customer.getHeight())) {

                    // For example, with pageCount 3 the second and third pages load from here, and
                    // a scroll while on page 3 takes the else branch.
                    if (currentPage < pageCount) {
                        //加载下一页
                        lv_customer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Incremented before the request because getSellerCustomerInfo
                                // reads currentPage when building its parameters.
                                currentPage++;

                                if (CheckNetConnect.isNetworkAvailable(CustomerServiceActivity.this)) {
                                    getSellerCustomerInfo();
                                } else {
                                    // Rolls the page back so the next scroll asks for the same
                                    // page again.
                                    currentPage--;
                                    //提示网络不可用
                                    Toast.makeText(CustomerServiceActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                                    lv_customer.setRefreshing(false);
                                    listview_customer.onLoadComplete();
                                }
                            }
                        }, 1000);
                    } else {
                        // Marks the end of the data and clears both loading indicators.
                        listview_customer.setHaveMoreData(false);
                        lv_customer.setRefreshing(false);
                        listview_customer.onLoadComplete();
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取界面数据
        currentPage = 1;
        // Assumes initView has already set listview_customer; each return to the screen reloads
        // from page 1.
        listview_customer.setHaveMoreData(true);
        getSellerCustomerInfo();
    }

    /**
     * 获取界面数据
     */
    public void getSellerCustomerInfo() {
        // The page parameter is read at call time, so callers set currentPage before calling.
        OkHttpUtils.post().url(URLTOServer.getSellerCustomerInfo)
                .addParams("key","")
                .addParams("page",String.valueOf(currentPage))
                .addParams("pageSize","10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A transport failure replaces the whole screen with the exception page;
                        // click() then wires that page's buttons.
                        setContentView(StaticData.exceptionPage);
                        click();
                        lv_customer.setRefreshing(false);
                        listview_customer.onLoadComplete();
                        Toast.makeText(CustomerServiceActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        if (response == null) {
                            setContentView(StaticData.exceptionPage);
                            click();
                            lv_customer.setRefreshing(false);
                            listview_customer.onLoadComplete();
                            Toast.makeText(CustomerServiceActivity.this, "服务器返回为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            // processData runs first; the indicators are cleared afterwards on
                            // every path, including its early return.
                            processData(response);
                            lv_customer.setRefreshing(false);
                            listview_customer.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 解析返回的数据，并进行显示数据
     * @param response
     */
    private void processData(String response) {
        Log.d(TAG, "processData: " + response);
        Gson gson = new Gson();
        try {
            // Malformed JSON, or a reply missing the state or data fields, throws here or just
            // below, and the catch block handles it.
            customerServiceBean = gson.fromJson(response, CustomerServiceBean.class);
            if (customerServiceBean.state.equals("success")) {//判断返回状态是否成功
                // A reported count of 0 becomes 1, so an empty result counts as a single page.
                pageCount = customerServiceBean.data.pageCount;//联网获取返回的总页数
                if(pageCount == 0){
                    pageCount = 1;
                }
                // currentPage can only exceed pageCount if the server's page count shrinks between
                // requests; such a page is then ignored.
                if(currentPage <= pageCount || pageCount == 0){//当前页数小于总页数继续加载，否则不加载

                    // Page 1 replaces the list and adapter outright, which is what makes refresh
                    // discard previously appended pages.
                    if (currentPage == 1) {//是否为首页
                        listCustomer = customerServiceBean.data.goods;

                        //判断是否为总页数不多一页
                        if (pageCount == 1) {
                            listview_customer.setHaveMoreData(false);
                            lv_customer.setRefreshing(false);
                            listview_customer.onLoadComplete();
                        }

                        if (listCustomer != null) {
                            //判断listsize数量是否大于0
                            if (listCustomer.size() > 0) {
                                //设置adapter
                                mAdapter = new CustomerServiceAdapter(listCustomer,this);
                                if(mAdapter != null){
                                    listview_customer.setAdapter(mAdapter);
                                }

                            } else {
                                // Clearing the adapter also makes later load-more callbacks return
                                // early; the footer text says there is no more data.
                                listview_customer.setAdapter(null);
                                listview_customer.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            listview_customer.setAdapter(null);
                            listview_customer.getTipContext().setText("暂无更多数据");
                        }
                    } else {

                        // Later pages are appended to the rows already shown.
                        ArrayList<CustomerServiceBean.Data.Goods> morelist = customerServiceBean.data.goods;

                        //判断已有数据和新加载的数据是否为空
                        if(listCustomer == null || morelist == null){
                           // If page 1 had no rows or this reply has none, the page is skipped.
                           return;
                        }
                        //判断集合size数量
                        if (morelist.size() == 0) {
                            Toast.makeText(CustomerServiceActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // The new rows are added to listCustomer and the adapter is told to
                            // redraw.
                            listCustomer.addAll(morelist);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (customerServiceBean.state.equals("error")){//判断数据获取是否正常
                // A server-side "error" state shows the exception page with the server's own
                // message.
                setContentView(StaticData.exceptionPage);
                click();
                lv_customer.setRefreshing(false);
                listview_customer.onLoadComplete();
                String message = customerServiceBean.message;
                Toast.makeText(CustomerServiceActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (customerServiceBean.state.equals("noLogin")) {
                //重新登陆
                reLogin();
            }
        } catch (Exception e) {
            //服务不可用页面
            setContentView(StaticData.exceptionPage);
            click();
            lv_customer.setRefreshing(false);
            listview_customer.onLoadComplete();
            e.printStackTrace();
            Toast.makeText(CustomerServiceActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs when the server replies "noLogin": it logs in again with the stored credentials and, on
     * success, repeats the data request for the same currentPage.
     */
    protected void reLogin() {
        //后台登陆获取下
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)//登陆接口
                .addParams("phone",userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Every failure path ends in showReLoginError, so the user sees the
                        // exception page instead of an empty screen.
                        showReLoginError();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if(state.equals("success")){
                             getSellerCustomerInfo();//调用接口
                            } else {
                                showReLoginError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showReLoginError();
                        }
                    }
                });
    }

    /**
     * Shows the exception page, wires its buttons and stops both loading indicators.
     */
    private void showReLoginError() {
        setContentView(StaticData.exceptionPage);
        click();
        lv_customer.setRefreshing(false);
        listview_customer.onLoadComplete();
        Toast.makeText(CustomerServiceActivity.this, "服务不可用！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载对话框
     */
    public void initProgressDialog() {
        // Creates the dialog on first use and reuses the same instance afterwards.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Must run after the exception page is set as content, because it looks up views that exist
     * only in that layout.
     */
    public void click(){
        //点击事件
        RelativeLayout exceptionPage = (RelativeLayout) findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that NoDoubleClickListener reports as too quick, so a double tap
                // does not send two requests.
                if(!NoDoubleClickListener.isFastClick()) {
                    // Restores the list layout before fetching; otherwise the response callbacks
                    // would update views that are no longer on screen.
                    initView();
                    currentPage = 1;
                    getSellerCustomerInfo();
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
