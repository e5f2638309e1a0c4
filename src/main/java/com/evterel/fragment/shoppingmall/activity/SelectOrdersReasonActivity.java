/*
 * Shows a paged list of the buyer's orders that match the search text passed in the launching
 * intent's "search_content" extra, and lets the user act on each order by its state.
 * getDataFromServer fetches one page at a time, and parseData either replaces the list (page 1) or
 * appends to it (later pages). Pull-to-refresh goes back to page 1, and scrolling to the bottom
 * asks for the next page while currentPage is below pageCount. The inner adapter shares its list
 * object with orderlist, and for unpaid orders a one-second timer counts down timeLength. When any
 * request gets state "noLogin", a matching re-login call posts the stored phone and password, and
 * on success repeats the request using values saved in fields beforehand.
 */
package com.evterel.fragment.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.activity.BaseActivity;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PayOrderActivityN;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
import com.evterel.utils.URLTOServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrdersReasonActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    // 列表视图
    private ListView lv_listview;
    // 刷新控件
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // 当前页
    private int currentPage = 1;
    private PopupWindow photoMenuWindow;
    /**
     * tv_null is made visible in place of the refresh layout when the server reports zero pages
     * for the search.
     */
    private TextView tv_null, tv_otherReason, tv_notWant, tv_wrong, tv_payWrong, tv_infoWrong, tv_cancel;
    private ImageView iv_back;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    /**
     * Starts as an empty list, then page 1 replaces it with the server's own list object, which
     * the adapter also holds as listAll. Later pages are appended to it, and it becomes null if
     * page 1 carried no orders array.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> orderlist = new ArrayList<>();
    /**
     * Holds the orders of the most recent page above 1; its elements are copied into orderlist
     * before the next page replaces it.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> neworderlist;
    private String userPhone, password, userId;
    /**
     * Created with the activity on the main thread, so runnables the adapter's Timer posts here
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    private BuyersAllHereOrderAdapter adapter;
    /**
     * Total pages from the last successful response. It stays 0 until then, so the bottom-of-list
     * check (currentPage < pageCount, 1 < 0) loads nothing early.
     */
    private int pageCount;
    /**
     * Row index of the order being deleted, kept so reLoginDeleteOrder can repeat the delete after
     * logging in again.
     */
    private int deleteposition;
    /**
     * Dismissed by the cancel-order callbacks whenever it is non-null.
     */
    private Dialog loadbar;
    private String shopId;
    /**
     * Tag for the Log.d calls that print raw server responses.
     */
    private static final String TAG = "BuyersAllOrderFragment";
    /**
     * Courier code sent to ViewLogisticsActivity. It is set only for two company names, so any
     * other company reuses the code from the previous lookup (initially "").
     */
    private String kdName = "";
    /**
     * orderId of the last logistics lookup; reLogin_kd passes it to getkdNumAndName again.
     */
    private String id = "";
    /**
     * Saved by cancleOrders so reLogin_order can resend the same cancel request.
     */
    private String reason = "";
    private String cancleOrderId = "";

    @Override
    protected void initVariables() {
        // Reads the "data" preferences file; each value is null if it was never stored. userPhone
        // and password go into every re-login request, and userId goes to the store home page.
        SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must contain every id looked up below, or findViewById returns null and the
        // following calls throw.
        setContentView(R.layout.act_search_orders_reason);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectOrdersReasonActivity.this.finish();
            }
        });
        tv_null = (TextView) findViewById(R.id.tv_null);
        // 获取刷新控件实例
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        // Sets the color of the pull-to-refresh spinner.
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e60000"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        // Attaches the scroll listener that loads more pages; it checks adapter for null, so it is
        // safe to attach before any data arrives.
        initRefresh();
    }

    @Override
    protected void loadData() {
        // First load, with currentPage still 1, so parseData builds a new adapter.
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown timer so it no longer posts ticks to handler once the activity is
        // gone.
        if (adapter != null && adapter.timer != null) {
            adapter.timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Requests page currentPage with a fixed page size of 8, filtered by the search extra. On
     * "success" the whole response goes to parseData; "noLogin" triggers reLogin, which calls this
     * again with the same currentPage. Both callbacks end the refresh spinner, which the scroll
     * listener relies on before loading another page.
     */
    public void getDataFromServer() {
        // **获取服务器数据 */
        OkHttpUtils.post().url(URLTOServer.GetBuyerOrders)
                .addParams("page", String.valueOf(currentPage))// 首次获取是1
                .addParams("pageSize", "8")
                .addParams("key", getIntent().getStringExtra("search_content"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request leaves currentPage as it was set before the call.
                Toast.makeText(SelectOrdersReasonActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                // 刷新请求失败，则停止刷新
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // The response is parsed once here only to read "state". A missing key
                        // throws JSONException, which is printed, and the spinner is still stopped
                        // below.
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("state");
                        if ("success".equals(result)) {
                            // parseData parses the same text again with Gson to get typed order
                            // objects.
                            parseData(response);
                        } else if ("error".equals(result)) {
                            Toast.makeText(SelectOrdersReasonActivity.this, serverError, Toast.LENGTH_SHORT).show();
                        } else if (result.equals("noLogin")) {
                            // Relogs in and then repeats this same page request.
                            reLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body is treated like a server error.
                    Toast.makeText(SelectOrdersReasonActivity.this, serverError, Toast.LENGTH_SHORT).show();
                }

                // 请求完成，取消刷新
                if (mSwipeRefreshLayout.isRefreshing()) {
                    // Runs after every branch above, including a JSON failure, so the spinner
                    // never stays on after a response.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Maps the response onto BuyerEntity, then shows or hides the empty view using pageCount. It
     * then picks a branch by comparing currentPage with pageCount. For example, with pageCount 3,
     * page 1 replaces the adapter, pages 2 and 3 append, and a request for page 4 only shows the
     * "all loaded" toast.
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            BuyerEntity entity = gson.fromJson(response, BuyerEntity.class);
            if ("success".equals(entity.state)) {
                // 获取数据成功，则解析数据
                pageCount = entity.data.pageCount;
                // With zero pages the list is hidden, and the check below (1 <= 0 is false) shows
                // the "all loaded" toast without touching the adapter.
                if (pageCount == 0) {
                    tv_null.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    tv_null.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // orderlist becomes the server's list object, and the adapter receives
                        // that same object. If orders is null, no adapter is set and orderlist
                        // stays null.
                        if (adapter != null && adapter.timer != null) {
                            // Stops the old adapter's timer before replacing it, so the discarded
                            // adapter stops decrementing its list and refreshing itself.
                            adapter.timer.cancel();
                        }
                        orderlist = entity.data.orders;
                        if (orderlist != null) {
                            adapter = new BuyersAllHereOrderAdapter(SelectOrdersReasonActivity.this, orderlist);
                            lv_listview.setAdapter(adapter);
                        }
                    }
                    // Runs independently of the page-1 block; only one of the two conditions can
                    // hold for a given currentPage.
                    if (currentPage > 1) {
                        // Clearing the previous page's list leaves orderlist intact, because
                        // orderlist already holds those elements through addAll.
                        if (neworderlist != null) {
                            neworderlist.clear();
                        }
                        // 获取当前页的订单列表
                        neworderlist = entity.data.orders;
                        if (orderlist != null) {
                            if (neworderlist != null) {
                                // An empty later page means nothing more to show, so only a toast
                                // appears and the adapter stays as it is.
                                if (neworderlist.size() == 0) {
                                    Toast.makeText(SelectOrdersReasonActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    orderlist.addAll(neworderlist);
                                    // The adapter's listAll is this same orderlist object, so
                                    // notifying it is enough to show the appended rows.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // orderlist is null when page 1 had no orders array, so later pages
                            // have nothing to append to.
                            Toast.makeText(SelectOrdersReasonActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(SelectOrdersReasonActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(entity.state)) {
                // 获取数据失败
                Toast.makeText(SelectOrdersReasonActivity.this, serverError, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 实现下拉刷新，需要实现OnRefreshListener接口
     */
    @Override
    public void onRefresh() {
        // Waits one second, then restarts from page 1. orderlist is the list the adapter shows, so
        // clearing it empties the adapter's data until the page 1 response replaces it.
        mSwipeRefreshLayout.postDelayed(new Runnable() {

            // Runs on the main thread because postDelayed on a view posts to the UI thread.
            @Override
            public void run() {
                // 加载url网络数据
                if (orderlist != null) {
                    orderlist.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (neworderlist != null) {
                    neworderlist.clear();
                }
                // Reset before the request so parseData takes the page-1 branch and builds a fresh
                // adapter.
                currentPage = 1;
                getDataFromServer();
            }
        }, 1000);
    }

    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        // Loads the next page only when scrolling stops at the very bottom of the list.
        lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 滚动状态改变时调用
             */
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 正在滚动 当停止滚动时
                switch (scrollState) {
                    // Only the idle state is handled, so a fling triggers nothing until the list
                    // comes to rest.
                    case SCROLL_STATE_IDLE: {
                        // 判断滚动到底部
                        if (adapter != null && lv_listview.getAdapter() != null && lv_listview.getChildCount() > 0) {
                            // Bottom means the last adapter row is visible and the bottom edge of
                            // the last child fits within the list. For example, with 8 rows,
                            // getLastVisiblePosition must be 7 and that row must not be cut off.
                            if (lv_listview.getLastVisiblePosition() == (lv_listview.getAdapter().getCount() - 1)
                                    && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
                                // isRefreshing stays true until the response callback clears it,
                                // which blocks a second request while one is pending; currentPage
                                // < pageCount stops loading after the last page.
                                if (!mSwipeRefreshLayout.isRefreshing() && currentPage < pageCount) {
                                    // Shows the spinner during the 1.5 s delay and the request,
                                    // and also marks a load as pending for the check above.
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    // 加载下一页数据
                                    mSwipeRefreshLayout.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Incremented just before the request so parseData
                                            // sees a page above 1 and appends to the list.
                                            currentPage = currentPage + 1;
                                            getDataFromServer();

                                        }
                                    }, 1500);
                                }
                            }
                        }
                        break;
                    }
                }
            }

            /**
             * 滚动时调用
             */
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Dims or restores the whole activity window. Changing the attributes object alone does
     * nothing until it is written back with setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a yes/no confirmation from the del_dialog layout. "No" only dismisses. "Yes" sends
     * the cancel request and then dismisses, and the request carries on in the background. The
     * title view is found with an id from another library's R class.
     */
    public void showCancleDialog(final String cancleReason, final String orderId) {
        final Dialog dialog = new android.app.Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.del_dialog, null);
        dialog.setContentView(view);
        TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
        tv_del_cancel.setText("否");
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        tv_del.setText("是");
        TextView title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        title.setText("取消订单");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("取消后将无法恢复，是否取消?");
        tv_del_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_del.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleOrders(cancleReason, orderId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends orderId and reason to the cancel endpoint and reports the state it gets back in a
     * toast. On "noLogin" it relogs in and sends again with the reason and order id saved first.
     * On success nothing in the list changes, so the row shows its old state until the list is
     * loaded again.
     */
    public void cancleOrders(final String cancleReason, String orderId) {
        // 保存参数，重新登录后再次取消
        reason = cancleReason;
        cancleOrderId = orderId;
        OkHttpUtils.post().url(URLTOServer.cancleOrder).addParams("orderId", orderId).addParams("reason", cancleReason).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SelectOrdersReasonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                if (loadbar != null) {
                    loadbar.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
                // Logs the raw body under TAG.
                Log.d(TAG, "response: " + response);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        // loadbar is left as it is here, because the retry started by
                        // reLogin_order ends in one of the branches that dismiss it.
                        if (state.equals("noLogin")) {
                            reLogin_order();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(SelectOrdersReasonActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                            if (loadbar != null) {
                                loadbar.dismiss();
                            }
                        } else if (state.equals("error")) {
                            Toast.makeText(SelectOrdersReasonActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            if (loadbar != null) {
                                loadbar.dismiss();
                            }
                        } else if (state.equals("success")) {
                            Toast.makeText(SelectOrdersReasonActivity.this, "取消订单成功！", Toast.LENGTH_SHORT).show();
                            if (loadbar != null) {
                                loadbar.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查订单的支付状态，可以支付时去支付（与订单列表的付款相同）
     */
    public void payCheck(String orderId) {
        // Asks the server whether the order can still be paid. On "success" the data object's
        // orderId, totalPrice and maxTianbao strings are passed as extras to PayOrderActivityN.
        // "existed" with data type "1" reports the order as already paid, and any other state does
        // nothing.
        OkHttpUtils.post().url(URLTOServer.payCheck).addParams("orderId", orderId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SelectOrdersReasonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    if (state.equals("success")) {
                        JSONObject obj_data = obj.getJSONObject("data");
                        Intent intent = new Intent();
                        intent.putExtra("orderId", obj_data.getString("orderId"));
                        intent.putExtra("price", obj_data.getString("totalPrice"));
                        intent.putExtra("maxTianbao", obj_data.getString("maxTianbao"));
                        intent.setClass(SelectOrdersReasonActivity.this, PayOrderActivityN.class);
                        startActivity(intent);
                    } else if (state.equals("existed") && "1".equals(obj.getJSONObject("data").getString("type"))) {
                        Toast.makeText(SelectOrdersReasonActivity.this, "已经支付成功！", Toast.LENGTH_SHORT).show();
                    } else if (state.equals("error")) {
                        Toast.makeText(SelectOrdersReasonActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取快递编号和名称
     *
     * @param orderId
     */
    public void getkdNumAndName(final String orderId) {
        // Fetches the courier number and company name for an order and opens ViewLogisticsActivity
        // with them as "LogisticsNum" and "LogisticsType". A "noLogin" state relogs in and repeats
        // the lookup for the id field, which the state-3 button sets before calling this.
        OkHttpUtils.post().url(URLTOServer.getkdNumAndName).addParams("orderId", orderId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SelectOrdersReasonActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response: " + response);
                try {
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String state = obj.getString("state");
                        if (state.equals("noLogin")) {
                            reLogin_kd();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(SelectOrdersReasonActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(SelectOrdersReasonActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("success")) {
                            JSONObject obj_user = obj.getJSONObject("data");
                            String courierId = obj_user.getString("courierId");
                            String companyName = obj_user.getString("companyName");
                            // Only these two company names are mapped to a courier code; for any
                            // other name kdName keeps its previous value.
                            if (companyName.equals("顺丰快递")) {
                                kdName = "shunfeng";
                            } else if (companyName.equals("EMS")) {
                                kdName = "ems";
                            }
                            Intent intent = new Intent();
                            intent.putExtra("LogisticsNum", courierId);
                            intent.putExtra("LogisticsType", kdName);
                            intent.setClass(SelectOrdersReasonActivity.this, ViewLogisticsActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in again with the stored phone and password, and on "success" resends the cancel with
     * the saved reason and cancleOrderId. Failures, including network errors, are silent, so the
     * cancel is simply not retried.
     */
    protected void reLogin_order() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("state").equals("success")) {
                            cancleOrders(reason, cancleOrderId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same re-login as above, then repeats the logistics lookup for the order id saved in the id
     * field.
     */
    protected void reLogin_kd() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("state").equals("success")) {
                            getkdNumAndName(id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same re-login, then fetches currentPage again, so a list load interrupted by an expired
     * session picks up where it stopped.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("state").equals("success")) {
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
     * 买家全部订单
     */
    class BuyersAllHereOrderAdapter extends BaseAdapter {
        private int state = 0;
        private Context context;
        /**
         * These shadow the activity fields of the same names inside the adapter, and Deleteorder's
         * toasts read them.
         */
        private String serverError = "服务器异常";
        private String serverOver = "网络异常";
        /**
         * The same object as the activity's orderlist, so appends, clears and removals made
         * through either name change what this adapter shows.
         */
        public ArrayList<BuyerEntity.Data.OneOrder> listAll;
        /**
         * Filled in the constructor with the orders that still have time left; only its size is
         * used, to decide whether to start the timer.
         */
        public ArrayList<BuyerEntity.Data.OneOrder> times = new ArrayList<>();
        /**
         * Stays null when no order was counting down at construction. The activity cancels it when
         * it replaces the adapter and in onDestroy.
         */
        private Timer timer;
        /**
         * Posted once per second to the main thread. Each positive timeLength drops by 1000 ms
         * (65000 becomes 64000), then the notify redraws the visible rows, and getView calls
         * setTime to show the new value.
         */
        Runnable runs = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).timeLength > 0) {
                        listAll.get(i).timeLength = listAll.get(i).timeLength - 1000;
                    }
                }
                BuyersAllHereOrderAdapter.this.notifyDataSetChanged();//更新Listview
            }
        };


        /**
         * Only orders with a positive timeLength are collected. The timer starts only if at least
         * one exists, and each new adapter starts its own timer. listAlls must not be null. The
         * adapter keeps the given list object itself, so changes made through orderlist show up
         * here.
         */
        public BuyersAllHereOrderAdapter(Context context, ArrayList<BuyerEntity.Data.OneOrder> listAlls) {
            // times is initialised at its declaration, so it is never null here; it is cleared
            // before being filled.
            if (times != null) {
                times.clear();
            }
            this.context = context;
            listAll = listAlls;
            for (int i = 0; i < listAll.size(); i++) {
                if (listAll.get(i).timeLength > 0) {
                    times.add(listAll.get(i));
                }
            }
            if (times.size() > 0) {
                startSeckill();
            }
        }

        /**
         * Schedules a Timer with no delay and a 1000 ms period. The task runs on the timer's own
         * thread, so it only posts runs to the handler created with the activity, which changes
         * the data and refreshes the ListView. Each tick lowers every positive timeLength by
         * 1000, so 1500 becomes 500, then -500, then stops changing.
         */
        private void startSeckill() {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(runs);
                }
            }, 0, 1000);
        }

        @Override
        public int getCount() {
            // Counts the shared list, so rows appended through orderlist are included after the
            // next notify.
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, so row data is read from listAll by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the ViewHolder stored as the view's tag, and attaches all
         * click listeners again on every call. Because of that, each listener captures the
         * position this row is showing now, not the one it was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_buyerorders_alllist, null);
                viewHolder = new ViewHolder();
                viewHolder.shopPicture = (ImageView) convertView.findViewById(R.id.shop_pic);
                viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
                viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
                viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
                viewHolder.ll_topleft = (LinearLayout) convertView.findViewById(R.id.ll_topleft);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_topright = (TextView) convertView.findViewById(R.id.tv_topright);
                viewHolder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
                viewHolder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                viewHolder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
                viewHolder.shop_homepage = (LinearLayout) convertView.findViewById(R.id.shop_homepage);
                convertView.setTag(viewHolder);
            }
            // Opening details reads orderlist, which is the same object as listAll, by this row's
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // orderlist and listAll are the same object once parseData has built the
                    // adapter.
                    intent.putExtra("orderId", orderlist.get(position).orderId);
                    intent.putExtra("Type", "buy");
                    intent.setClass(SelectOrdersReasonActivity.this, OrderDetailsActivity.class);
                    startActivity(intent);
                }

            });
            // Built for each row but not passed to any image load in this method.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj)
                    .build();
            viewHolder.shop_homepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the shop id into the activity field, then opens that store's page
                    // with the current user's id.
                    shopId = listAll.get(position).shopId;
                    Intent intent = new Intent();
                    intent.putExtra("mUserId", userId);
                    intent.putExtra("shopId", shopId);
                    intent.setClass(SelectOrdersReasonActivity.this, OtherStoreHomeActivity.class);
                    startActivity(intent);
                }
            });
            if (listAll.size() > 0) {
                if (listAll.get(position).shopName != null) {
                    viewHolder.shopName.setText(listAll.get(position).shopName+"");
                }
                // Each bind gives the row a new GridAdapter over the order's goods, and
                // topposition lets taps on a goods cell open this same order.
                if (listAll.get(position).goods != null) {
                    viewHolder.totalworksCount.setText("共" + listAll.get(position).goods.size() + "幅藏品");
                    ArrayList<BuyerEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
                    GridAdapter gridAdapter = new GridAdapter(goods);
                    gridAdapter.topposition = position;
                    viewHolder.gridLisview.setAdapter(gridAdapter);
                }
                // The price is written as its plain numeric string, and only when it is not zero.
                if (listAll.get(position).price != 0) {

                    viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price) + "");
                }
                // State "1" awaits payment. setTime may redraw the row as closed once the countdown
                // reaches one second or less.
                if ("1".equals(listAll.get(position).state)) {
                    // 待支付
                    viewHolder.ll_topleft.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setVisibility(View.GONE);
                    viewHolder.tv_left.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("等待付款");
                    viewHolder.tv_left.setText("取消订单");
                    viewHolder.tv_right.setText("付款");
                    // setTime either writes the remaining time or, when one second or less is
                    // left, replaces the labels set just above with the closed-order labels.
                    setTime(viewHolder, position);

                } else if ("2".equals(listAll.get(position).state)) {
                    // 等待卖家发货
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("等待卖家发货");
                    viewHolder.tv_right.setText("催单");
                } else if ("3".equals(listAll.get(position).state)) {
                    // 卖家已发货
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("卖家已发货");
                    viewHolder.tv_left.setText("查看物流");
                    viewHolder.tv_right.setText("确认收货");
                } else if ("D".equals(listAll.get(position).state)) {
                    // 状态D不改变显示
                } else if ("0".equals(listAll.get(position).state)) {
                    // 交易关闭
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("交易关闭");
                    viewHolder.tv_right.setText("删除订单");
                } else if ("4".equals(listAll.get(position).state)) {
                    // 交易成功
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("交易成功");
                    viewHolder.tv_right.setText("申请售后");
                }
                // Left button: for a state-3 order it stores the order id in the activity's id
                // field, then looks up courier details, so a re-login retry uses the same order.
                // The other states only show a toast or do nothing.
                viewHolder.tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(listAll.get(position).state)) {
                            // 待支付
                            Toast.makeText(context, "取消订单", Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(listAll.get(position).state)) {
                            // 等待卖家发货

                        } else if ("3".equals(listAll.get(position).state)) {
                            // 卖家已发货
                            id = listAll.get(position).orderId;
                            getkdNumAndName(id);
                        } else if ("D".equals(listAll.get(position).state)) {
                        } else if ("0".equals(listAll.get(position).state)) {
                            // 交易关闭
                        } else if ("4".equals(listAll.get(position).state)) {
                        }
                    }
                });

                // Right button: pays, shows a toast, confirms receipt, or deletes, depending on
                // the order's state when it is clicked.
                viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(listAll.get(position).state)) {
                            // 待支付
                            if (listAll.get(position).timeLength > 0) {
                                payCheck(listAll.get(position).orderId);
                            } else {
                                Toast.makeText(context, "删除订单", Toast.LENGTH_SHORT).show();
                            }

                        } else if ("2".equals(listAll.get(position).state)) {
                            // 等待卖家发货
                            Toast.makeText(context, "赶紧发货吧", Toast.LENGTH_SHORT).show();
                        } else if ("3".equals(listAll.get(position).state)) {
                            // 卖家已发货
                            final Dialog dialog = new Dialog(context, R.style.load_dialog);
                            // The confirm-receipt dialog only shows a success toast and closes; no
                            // request is sent from it.
                            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_besure_received, null);
                            dialog.setContentView(contentView);
                            TextView closeBtn = (TextView) contentView.findViewById(R.id.tv_del_cancel);
                            closeBtn.setClickable(true);
                            closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            TextView sureBtn = (TextView) contentView.findViewById(R.id.tv_del);
                            sureBtn.setClickable(true);
                            sureBtn.setOnClickListener(new android.view.View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(context, "确认收货成功！", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if ("D".equals(listAll.get(position).state)) {
                        } else if ("0".equals(listAll.get(position).state)) {
                            // 交易关闭
                            deleteposition = position;
                            Deleteorder(deleteposition);
                        } else if ("4".equals(listAll.get(position).state)) {
                            Toast.makeText(context, "申请售后", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Formats hours, minutes and seconds as HH:MM:SS, first subtracting one second and
         * borrowing from minutes and then hours when a field goes below zero. For example, {0, 1,
         * 2, 0} gives seconds -1, which turns into 01:01:59. The day value is read but not shown.
         */
        public void setTimeShow(long[] times, final ViewHolder cache) {

            long day = times[0];

            long mhour = times[1];

            long mmin = times[2];

            // For example, from setTime with 3725 s left (h 1, m 2, s 5), this gives 4, and the
            // label reads 01:02:04.
            long msecond = times[3] - 1;//倒计时秒一位一位的减少

            if (msecond < 0) {

                mmin -= 1;

                msecond = 59;
                // If minutes also go below zero, they wrap to 59 and one hour is taken; for
                // example, {0, 1, 0, 0} shows 00:59:59.
                if (mmin < 0) {

                    // 分钟到00:00:00时倒计时结束

                    mmin = 59;

                    mhour = mhour - 1;

                }

            }
            // Values below 10 get a leading zero; larger hour values print all their digits, so
            // 100 hours shows as 100:00:00.
            String mhourtext = mhour < 10 ? "0" + mhour : "" + mhour, mmintext = mmin < 10 ? "0" + mmin : "" + mmin, msecondtext = msecond < 10 ? "0" + msecond : "" + msecond;

            // 在此处开始设置时间
            String strTime = mhourtext + ":" + mmintext + ":" + msecondtext;
            cache.tv_time.setText(strTime);
        }

        private void setTime(ViewHolder cache, int position) {
            // Above one second it splits the whole seconds into hours, minutes and seconds for
            // setTimeShow. For example, 1500 ms gives 1 s, and the label reads 00:00:00. At 1000
            // ms or less the row switches to the closed-order labels.
            if (listAll.get(position).timeLength > 1000) {

                long useTime = listAll.get(position).timeLength / 1000;
                int h = (int) (useTime / 3600);
                int m = (int) (useTime / 60 % 60);
                int s = (int) (useTime % 60);
                long[] times = {0, h, m, s};
                setTimeShow(times, cache);
            } else if (listAll.get(position).timeLength <= 1000) {
                cache.ll_topleft.setVisibility(View.GONE);
                cache.tv_topright.setVisibility(View.VISIBLE);
                cache.tv_left.setVisibility(View.GONE);
                cache.tv_topright.setText("交易关闭");
                cache.tv_right.setText("删除订单");
            }
        }


        /**
         * Caches a row's child views so recycled rows skip findViewById; getView stores it as the
         * row's tag.
         */
        public class ViewHolder {
            private ImageView shopPicture;
            private TextView shopName;
            private TextView totalworksCount;
            private TextView totalworksPrice;
            private TextView tv_time, tv_topright, tv_right, tv_left;
            private MyGridView gridLisview;
            private LinearLayout ll_topleft, shop_homepage;
        }

        /**
         * Caches the picture and name views of one goods cell in the grid.
         */
        public class Holder {
            private ImageView workPicture;
            private TextView workName;
        }

        /* ******************订单商品列表**************** */
        class GridAdapter extends BaseAdapter {
            /**
             * The goods of one order; GridAdapter is only built when this list is non-null, so
             * getCount can call size on it directly.
             */
            public ArrayList<BuyerEntity.Data.OneOrder.Good> goodList;
            public String id;
            /**
             * Index of the parent order in orderlist, set by getView right after construction and
             * used when a goods cell is tapped.
             */
            public int topposition;

            public GridAdapter(ArrayList<BuyerEntity.Data.OneOrder.Good> goodList) {
                this.goodList = goodList;
            }

            @Override
            public int getCount() {
                return goodList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = View.inflate(context, R.layout.item_buyerorder_sendlist_list, null);
                    holder = new Holder();
                    holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
                    holder.workName = (TextView) convertView.findViewById(R.id.work_name);
                    convertView.setTag(holder);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Tapping any goods cell opens the details of the parent order, not of the
                        // single item.
                        intent.putExtra("orderId", orderlist.get(topposition).orderId);
                        intent.putExtra("Type", "buy");
                        intent.setClass(SelectOrdersReasonActivity.this, OrderDetailsActivity.class);
                        startActivity(intent);
                    }

                });
                // Caches images in memory and on disk, and decodes them as RGB_565, which uses two
                // bytes per pixel instead of four. The same placeholder drawable is shown while
                // loading and when loading fails.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj)
                        .build();
                if (goodList.get(position).image != null) {
                    // ImageLoader loads the picture asynchronously into the recycled cell view.
                    ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
                }

                if (goodList.get(position).goodsName != null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }

                return convertView;
            }

        }

        /*******************************删除订单******************************/
        private void Deleteorder(final int deleteposition) {
            // Sends the order id found at the given index when the request is built. On "success"
            // the row at that same index is removed from listAll (the shared orderlist) and the
            // adapter is refreshed. A "noLogin" state relogs in and then deletes the row at
            // deleteposition.
            OkHttpUtils.post().url(URLTOServer.DeleteBuyerOrders)
                    .addParams("orderId", listAll.get(deleteposition).orderId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(SelectOrdersReasonActivity.this, serverOver, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("state");
                            if ("success".equals(result)) {
                                listAll.remove(deleteposition);
                                // adapter is the activity's field, which points to this adapter
                                // while it is the one on screen.
                                adapter.notifyDataSetChanged();
                                Toast.makeText(SelectOrdersReasonActivity.this, "订单删除成功", Toast.LENGTH_SHORT).show();
                            } else if ("error".equals(result)) {
                                // 服务器异常！
                                Toast.makeText(SelectOrdersReasonActivity.this, serverError, Toast.LENGTH_SHORT).show();
                            } else if (result.equals("noLogin")) {
                                reLoginDeleteOrder();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SelectOrdersReasonActivity.this, serverError, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        /**
         * Logs in again with the stored credentials, and on "success" calls Deleteorder with the
         * activity's deleteposition, the index saved when the delete button was pressed.
         */
        protected void reLoginDeleteOrder() {
            OkHttpUtils.post().url(URLTOServer.reLoginUrl).addParams("phone", userPhone).addParams("password", password).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("state").equals("success")) {
                                Deleteorder(deleteposition);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
