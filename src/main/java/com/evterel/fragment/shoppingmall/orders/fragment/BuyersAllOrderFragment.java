/*
 * Shows the signed-in buyer's orders in a paged pull-to-refresh list and runs the per-order
 * actions: cancel, pay, remind the seller to ship, track the parcel, confirm receipt, extend the
 * receiving period and delete. onCreateView inflates once and loadData calls initData and then
 * getDataFromServer. parseData turns each JSON page into BuyerEntity orders and either builds a
 * new BuyersAllHereOrderAdapter or appends the page to the shared albumlist. Row buttons store the
 * tapped order's id, position and list in fragment fields before opening a confirm dialog, because
 * the network callbacks and the "noLogin" re-login retries read those fields instead of their own
 * arguments. A Timer owned by the adapter ticks pending-payment countdowns through the fragment's
 * handler, and it must be cancelled whenever the adapter is replaced or the fragment is destroyed.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.SignUtils;
import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.OtherStoreHomeActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.MallZfbPayActivity;
import com.evterel.fragment.shoppingmall.activity.buy.activity.PayOrderActivityN;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.BuyersOrderActivity;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerEntity;
import com.evterel.utils.NoDoubleClickListener;
import com.evterel.utils.StaticData;
import com.evterel.utils.URLTOServer;
import com.evterel.utils.refresh.LoadMoreListView;
import com.evterel.utils.refresh.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:买家全部订单--fragment
 */
public class BuyersAllOrderFragment extends BaseFragment {

    /**
     * Log tag, used only when printing the raw cancel-order and payment responses.
     */
    private static final String TAG = "BuyersAllOrderFragment";
    private View view;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_listview;
    /**
     * One-based page index sent as "page". Pull-to-refresh resets it to 1, load-more increments
     * it, and parseData compares it with pageCount to choose between replacing and appending.
     */
    private int currentPage = 1;
    /**
     * Rebuilt on every page-1 load. The previous instance's timer must be cancelled first, or it
     * keeps posting ticks for a list nobody shows.
     */
    private BuyersAllHereOrderAdapter adapter;
    private String userPhone;
    private String password;
    /**
     * Total pages reported by the server. parseData turns 0 into 1 so an empty account still
     * counts as one loaded page.
     */
    private int pageCount;
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private String fun = "R";
    /**
     * Backing list of the current adapter. On page 1 it is replaced by the list object Gson
     * produced, and later pages are appended to that same object, so the adapter's listAll and
     * this field stay one list.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> albumlist =
            new ArrayList<BuyerEntity.Data.OneOrder>();
    private String userId;
    /**
     * Holds only the most recently fetched page (page 2 or later) until it is appended to
     * albumlist.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> newalbumlist;
    /**
     * Static, so the last tapped shop id outlives this fragment instance. It is set from the shop
     * header click before opening the store page.
     */
    public static String shopId;
    /**
     * Created in initData on the calling thread. The adapter's Timer thread posts its countdown
     * ticks here so that list changes and notifyDataSetChanged run on that thread, not on the
     * timer's.
     */
    private Handler handler = null;
    private PopupWindow photoMenuWindow;
    private String reason = "";
    private Dialog loadbar;
    private String cancleOrderId = "";
    private String LogisticsNum;
    private String LogisticsType;
    private String kdName = "";
    /**
     * Row index of the order behind the pending action. Cancel, confirm-receipt and delete remove
     * this index from the list on success, and they read it when the response arrives, not when
     * the request is sent.
     */
    private int mPosition;
    /**
     * List that the re-login retries pass back to cancel, confirm and delete. Row taps set it
     * together with orderid and mPosition.
     */
    private ArrayList<BuyerEntity.Data.OneOrder> mlistAll;
    private String id = "";
    private String orderId;
    /**
     * Chosen cancellation reason, copied from the tapped reason label. An empty string means
     * nothing is selected, and the save button then refuses to submit. reLogin_cancle resends this
     * value.
     */
    private String message = "";
    private String name;
    private TextView tv_cancel;
    private Boolean isTiXing = false;
    /**
     * Ids of orders whose remind-to-ship request succeeded during this fragment's lifetime. It is
     * kept only in memory, so a new fragment instance allows reminding again.
     */
    private ArrayList<String> tiXingOrders = new ArrayList<String>();
    /**
     * The four reason flags act as a radio group: selecting one reason sets the other three to
     * false, so at most one is true.
     */
    private boolean isCheckWant;
    private boolean isCheckWrong;
    private boolean isCheckProblem;
    private boolean isCheckOtherReason;
    private TextView tv_notWant;
    private TextView tv_wrong;
    private TextView tv_payWrong;
    private TextView tv_otherReason;
    private TextView tv_infoWrong;
    /**
     * Set to "notime" just before a cancellation is submitted and passed on as
     * cancleOrdersForWeb's third argument, including on the re-login retry.
     */
    private String isTime;
    private IWXAPI api;
    /**
     * Order id of the action in progress. Row taps set it. payCheck, the pay requests and several
     * re-login retries read it, and payCheck's "existed" branch overwrites it with the id returned
     * by the server.
     */
    private String orderid;
    /**
     * Amount returned by payCheck's "existed" branch, reused when a WeChat or Alipay request has
     * to be retried after re-login.
     */
    private String amount;
    /**
     * Receiving-period extensions already used for the tapped order, read from the
     * "Dyanchangevent" preferences in the row handler. longReceived stores this value plus one on
     * success.
     */
    private int event_yanchang = 0;
    private boolean isYanChang;
    private int deleteposition;
    private int pageLayout = R.layout.fragment_shopping_buyerallorder;

    /**
     * The view is inflated only once and cached in the field. Later calls return the same view, so
     * the list, adapter and paging state survive when the fragment's view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = View.inflate(getActivity(), pageLayout, null);
            // isPrepared must be set before loadData, which refuses to run until the layout
            // exists.
            isPrepared = true;
            loadData();
        }
        return view;
    }

    /**
     * Data loads only once both flags are true: isPrepared comes from onCreateView and isVisible
     * from BaseFragment. Each call that passes runs initData again, which re-wires the listeners
     * and creates a new handler, and then fetches the current page.
     */
    @Override
    public void loadData() {
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initData();
            getDataFromServer();
        }
    }

    //初始化数据
    public void initData() {
        // The adapter's countdown depends on this handler, and the handler is always created here
        // before getDataFromServer can build an adapter.
        handler = new Handler();
        //得到SharedPreferences
        SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Stored login credentials, sent by every re-login request. They are null when the keys
        // were never saved.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        //用来判断登录成功失败状态的
        userId = sharedata.getString("userId", null);
        //初始化加载更多view
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        //拿到listview组件
        lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
        //给swipereLoadMoreView加载更多listview组件
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        //监听刷新加载更多的view与listview
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits 1000 ms, then clears the lists, resets paging and fetches page 1 again.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears albumlist in place and notifies the old adapter so the rows
                        // disappear before the new request completes. Because the adapter shares
                        // this list object, clearing it empties the adapter's rows too.
                        if (albumlist != null && albumlist != null) {
                            albumlist.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (newalbumlist != null && newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        // Going back to page 1 makes parseData take its replace branch and build a
                        // fresh adapter.
                        currentPage = 1;
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        //listview的设置加载更多的回调监听
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Before the first page arrives there is no adapter, so a load-more gesture is
                // ignored.
                if (adapter != null) {
                    //判断是否滚到最后一个条目
                    if (lv_listview.getAdapter() != null && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1) {
                        //判断最后一个view是否全部显示在listview,如果最后一个view完全显示在listview上面，那么认为是加载更多
                        if (lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
                            //表明上拉有意愿加载更多
                            if (currentPage < pageCount) {
                                lv_listview.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        //让命数自增
                                        currentPage++;
                                        //现在加载数据
                                        getDataFromServer();
                                    }
                                }, 1000);
                            } else {
                                lv_listview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                lv_listview.onLoadComplete();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the page number, a fixed page size of 8 and an empty key. "success" goes to parseData,
     * "error" and unparsable JSON replace the screen with the exception page, and "noLogin" logs
     * in again, which then calls this method for the same page.
     */
    private void getDataFromServer() {
        OkHttpUtils.post()
                .url(URLTOServer.GetBuyerOrders)
                .addParams("page", String.valueOf(currentPage))//页码数
                .addParams("pageSize", "8")//页条数
                .addParams("key", "")//查询赛选条件
                .build()
                .execute(new StringCallback() {
                    //请求异常发生的方法
                    @Override
                    public void onError(Call call, Exception e) {
                        // The callback can arrive after the fragment is detached. In that case
                        // getActivity is null and the method returns without touching any views.
                        if (getActivity() == null) {
                            return;
                        }
                        // Replaces the whole activity layout with the shared exception page. click
                        // must run afterwards because it looks up the retry and back views in that
                        // new layout.
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }

                    //请求成功以后返回的方法
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                // Only the "state" field is read here. The full Gson parse is left
                                // to parseData and happens only on success.
                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("error".equals(result)) {
                                    getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    //登陆超时,用户信息出现异常，异地登陆导致失效
                                    reLogin();
                                }

                            } catch (JSONException e) {
                                getActivity().setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        } else {
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every branch of a non-null response, including the JSON
                        // error path, so the refresh spinner and the load-more footer always stop.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });

    }

    //数据的解析
    private void parseData(String s) {
        if (s != null) {
            Gson gson = new Gson();
            BuyerEntity entity = gson.fromJson(s, BuyerEntity.class);
            if ("success".equals(entity.state)) {
                // Example: an account with no orders returns pageCount 0, which becomes 1.
                // currentPage 1 then takes the page-1 branch and, with an empty list, shows the
                // no-data tip.
                pageCount = entity.data.pageCount;
                if (pageCount== 0) {
                    pageCount = 1;
                }
                //加载第一页数据,或者当前请求的页数小于总页数是加载数据
                if (currentPage <= pageCount) {
                    //为第一次加载和刷新做准本
                    if (currentPage == 1) {
                        // The Gson list is used directly as the adapter's backing list without
                        // copying. Later appends and removals act on this same object.
                        albumlist = entity.data.orders;
                        // With a single page there is nothing more to load, so the footer and the
                        // spinner are stopped here.
                        if (pageCount == 1) {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        if (albumlist != null) {
                            if (albumlist.size() > 0) {
                                // Stops the previous adapter's Timer before it is dropped.
                                // Otherwise its thread keeps posting countdown ticks every second.
                                if (adapter != null && adapter.timer != null) {
                                    adapter.timer.cancel();
                                }
                                adapter = new BuyersAllHereOrderAdapter(getActivity(), albumlist);
                                lv_listview.setAdapter(adapter);
                            } else {
                                // Removing the adapter and writing into the footer tip shows the
                                // empty state instead of an empty list.
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            lv_listview.setAdapter(null);
                            lv_listview.getTipContext().setText("暂无更多数据");
                        }
                    }
                    //加载更多的数据追加到列表
                    if (currentPage > 1) {
                        // Clearing the previous page's list is harmless to albumlist, because
                        // addAll copied its element references into albumlist earlier.
                        if (newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        newalbumlist = entity.data.orders;
                        if (albumlist != null) {
                            if (newalbumlist != null) {
                                if (newalbumlist.size() == 0) {
                                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The appended orders also count down, because the tick walks
                                    // the whole listAll. This happens only if the adapter's Timer
                                    // exists, which requires page 1 to have held an order with
                                    // positive timeLength.
                                    albumlist.addAll(newalbumlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    //上拉滚到底部
                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(entity.state)) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
            }
        }

    }


    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLogin() {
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    //重新登陆成功后的回调
                                    getDataFromServer();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    //背景色灰色
    public void backgroundAlpha(float bgAlpha) {
        // Sets the window's alpha from 0.0 (transparent) to 1.0 (opaque) to dim or restore the
        // whole activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    //加载页面
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(getActivity(), R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getActivity().getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else
            loadbar.show();
    }

    /**
     * 1.买家取消订单
     */
    public void cancleOrdersDialog(final ArrayList<BuyerEntity.Data.OneOrder> listAll, final String orderid) {
        // Resets the reason flags and message at the start of every dialog, so a reason picked in
        // an earlier dialog cannot be submitted for this order.
        isCheckWant = false;
        isCheckWrong = false;
        isCheckProblem = false;
        isCheckOtherReason = false;
        message = "";
        final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
        View view = View.inflate(getActivity(), R.layout.cancle_orders_dialog, null);
        dialog.setContentView(view);
        final TextView tv_noWant = (TextView) view.findViewById(R.id.tv_noWant);
        final ImageView iv_noWant = (ImageView) view.findViewById(R.id.iv_noWant);
        final TextView tv_messageWrong = (TextView) view.findViewById(R.id.tv_messageWrong);
        final ImageView iv_messageWrong = (ImageView) view.findViewById(R.id.iv_messageWrong);
        final TextView tv_problem = (TextView) view.findViewById(R.id.tv_problem);
        final ImageView iv_problem = (ImageView) view.findViewById(R.id.iv_problem);
        final TextView tv_otherReason = (TextView) view.findViewById(R.id.tv_otherReason);
        final ImageView iv_otherReason = (ImageView) view.findViewById(R.id.iv_otherReason);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        RelativeLayout rl_dontwant = (RelativeLayout) view.findViewById(R.id.rl_dontwant);
        RelativeLayout rl_wrong = (RelativeLayout) view.findViewById(R.id.rl_wrong);
        RelativeLayout rl_problem = (RelativeLayout) view.findViewById(R.id.rl_problem);
        RelativeLayout rl_otherReason = (RelativeLayout) view.findViewById(R.id.rl_otherReason);
        // Tapping a reason row toggles it. Deselecting clears message. Selecting checks this icon,
        // unchecks the other three, resets their flags and copies the row's label into message.
        // The next three rows repeat this pattern for their own reasons.
        rl_dontwant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckWant) {
                    iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWant = false;
                    message = "";
                } else {
                    iv_noWant.setBackgroundResource(R.mipmap.cart_check);
                    iv_messageWrong.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWrong = isCheckProblem = isCheckOtherReason = false;
                    isCheckWant = true;
                    message = tv_noWant.getText().toString();
                }
            }
        });
        rl_wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckWrong) {
                    iv_messageWrong.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWrong = false;
                    message = "";
                } else {
                    iv_messageWrong.setBackgroundResource(R.mipmap.cart_check);
                    iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWant = isCheckProblem = isCheckOtherReason = false;
                    isCheckWrong = true;
                    message = tv_messageWrong.getText().toString();
                }
            }
        });
        rl_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckProblem) {
                    iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckProblem = false;
                    message = "";
                } else {
                    iv_problem.setBackgroundResource(R.mipmap.cart_check);
                    iv_messageWrong.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWant = isCheckWrong = isCheckOtherReason = false;
                    isCheckProblem = true;
                    message = tv_problem.getText().toString();
                }
            }
        });
        rl_otherReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckOtherReason) {
                    iv_otherReason.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckOtherReason = false;
                    message = "";
                } else {
                    iv_otherReason.setBackgroundResource(R.mipmap.cart_check);
                    iv_messageWrong.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_problem.setBackgroundResource(R.mipmap.cart_not_selected);
                    iv_noWant.setBackgroundResource(R.mipmap.cart_not_selected);
                    isCheckWant = isCheckWrong = isCheckProblem = false;
                    isCheckOtherReason = true;
                    message = tv_otherReason.getText().toString();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reason chosen the dialog stays open and only a toast appears.
                if (message.equals("")) {
                    Toast.makeText(getActivity(), "您还没有选择理由！", Toast.LENGTH_SHORT).show();
                } else {
                    isTime = "notime";
                    cancleOrdersForWeb(listAll, message, isTime, orderid);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the order id and the reason. On "success" it removes row mPosition from listAll, so
     * for a tap on row 2 the third order disappears. On "noLogin" it logs in again through
     * reLogin_cancle, which resends using the stored fields mlistAll, message, isTime and orderid
     * rather than these arguments.
     */
    public void cancleOrdersForWeb(final ArrayList<BuyerEntity.Data.OneOrder> listAll, String cancelReason, String str,
                                   String orderid) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.cancleOrder)
                .addParams("orderId", orderid)//订单id
                .addParams("reason", cancelReason)//取消理由
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        // The loading dialog shown by initProgressDialog is dismissed on every
                        // terminal outcome. On the "noLogin" path it stays up until the retry
                        // finishes.
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse取消订单:" + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLogin_cancle();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(getActivity(), "参数错误!", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if (state.equals("error")) {
                                    Toast.makeText(getActivity(), "服务器错误!", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if (state.equals("success")) {
                                    Toast.makeText(getActivity(), "取消订单成功!", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                    // Removal by index relies on mPosition still pointing at the
                                    // order that was cancelled. A refresh between the tap and the
                                    // response could change which order sits at that index.
                                    listAll.remove(mPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLogin_cancle() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    //重新登陆成功后的回调
                                    cancleOrdersForWeb(mlistAll, message, isTime, orderid);
                                } else {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 2.买家提醒发货dialog
     */
    public void RemindDeliveryDialog(final String orderId) {
        // Confirm dialog for reminding the seller to ship. The message tells the buyer that only
        // one reminder is allowed per 6 hours. Confirming calls RemindDelivery with this order id.
        final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
        View view = View.inflate(getActivity(), R.layout.go_art_dialog, null);
        dialog.setContentView(view);
        // The title view id comes from the R class of the imported library, because the
        // go_art_dialog layout uses that id.
        TextView text_title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        text_title.setText("提醒卖家发货");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("6小时内只能催单一次");
        TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setTextColor(Color.parseColor("#333333"));
        tv_save_cancel.setTextColor(Color.parseColor("#333333"));
        //取消
        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindDelivery(orderId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //买家提醒发货
    public void RemindDelivery(final String orderId) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.RemindDelivery)
                .addParams("orderId", orderId)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    tiXingOrders.add(orderId);
                                    Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                    adapter.notifyDataSetChanged();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if ("noLogin".equals(result)) {
                                    reLoginRemindDelivery();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginRemindDelivery() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    RemindDelivery(orderid);
                                } else {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 3.确认收货
     */
    public void confirmReceivedDialog(final ArrayList<BuyerEntity.Data.OneOrder> listAll, final String orderid) {
        final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
        View view = View.inflate(getActivity(), R.layout.confirm_received_dialog, null);
        dialog.setContentView(view);
        TextView textNum = (TextView) view.findViewById(R.id.textNum);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(listAll.get(mPosition).goods.get(0).goodsName);
        textNum.setText("等" + listAll.get(mPosition).goods.size() + "幅作品");
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setTextColor(Color.parseColor("#333333"));
        tv_cancel.setTextColor(Color.parseColor("#333333"));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceived(listAll, orderid);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //确认收货
    public void confirmReceived(final ArrayList<BuyerEntity.Data.OneOrder> listAll, String orderid) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.confirmReceived)
                .addParams("orderId", orderid)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    Toast.makeText(getActivity(), "确认收货成功", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                    listAll.remove(mPosition);
                                    adapter.notifyDataSetChanged();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if ("noLogin".equals(result)) {
                                    reLoginConfirmReceived();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginConfirmReceived() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    confirmReceived(mlistAll, orderid);
                                } else {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 删除订单
     */
    public void DelOrdersDialog(final ArrayList<BuyerEntity.Data.OneOrder> listAll, final String orderid) {
        final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
        View view = View.inflate(getActivity(), R.layout.go_art_dialog, null);
        dialog.setContentView(view);
        TextView text_title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        text_title.setText("确定删除订单？");
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("订单删除后不可恢复！");
        TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setTextColor(Color.parseColor("#333333"));
        tv_save_cancel.setTextColor(Color.parseColor("#333333"));
        //取消
        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定	
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelOrders(listAll, orderid);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //删除订单
    private void DelOrders(final ArrayList<BuyerEntity.Data.OneOrder> listAll, String orderid) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.DeleteBuyerOrders)
                .addParams("orderId", orderid)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    Toast.makeText(getActivity(), "订单删除成功", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                    listAll.remove(mPosition);
                                    adapter.notifyDataSetChanged();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if ("noLogin".equals(result)) {
                                    reLoginDeleteOrder();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginDeleteOrder() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    DelOrders(mlistAll, orderid);
                                } else {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 3.延长收货
     */
    public void longReceivedDialog(final String orderid) {
        final Dialog dialog = new Dialog(getActivity(), R.style.load_dialog);
        View view = View.inflate(getActivity(), R.layout.go_art_dialog, null);
        dialog.setContentView(view);
        TextView text_title = (TextView) view.findViewById(com.yongchun.library.R.id.title);
        text_title.setText("延长收货");
        TextView message = (TextView) view.findViewById(R.id.message);
        //只允许延长收货,一次，15天
        message.setText("只允许延长一次，共计15天");
        TextView tv_save_cancel = (TextView) view.findViewById(R.id.tv_save_cancel);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setTextColor(Color.parseColor("#333333"));
        tv_save_cancel.setTextColor(Color.parseColor("#333333"));
        //取消
        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定	
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longReceived(orderid);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //延长收货
    public void longReceived(String orderid) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.longReceived)
                .addParams("orderId", orderid)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    //存储这个订单号
                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("Dyanchangevent",
                                            getContext().MODE_PRIVATE);
                                    // 实例化SharedPreferences.Editor对象
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // 用putInt的方法保存延长次数
                                    editor.putInt(orderid.toString(), event_yanchang + 1);
                                    // 提交当前数据
                                    editor.commit();
                                    Toast.makeText(getActivity(), "延长收货成功", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if ("fail".equals(result)) {
                                    Toast.makeText(getActivity(), "只能延长收货一次", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();

                                } else if ("error".equals(result)) {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();
                                } else if ("noLogin".equals(result)) {
                                    reLoginLongReceived();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginLongReceived() {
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    longReceived(orderid);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //检查订单的支付状态
    public void payCheck() {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(URLTOServer.payCheck)
                .addParams("orderId", orderid)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                        loadbar.dismiss();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {

                                JSONObject obj = new JSONObject(response);
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    JSONObject obj_data = obj.getJSONObject("data");
                                    //表明这个订单存在，可以支付
                                    loadbar.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("orderId", obj_data.getString("orderId"));
                                    intent.putExtra("price", obj_data.getString("totalPrice"));
                                    intent.putExtra("maxTianbao", obj_data.getString("maxTianbao"));
                                    intent.setClass(getActivity(), PayOrderActivityN.class);
                                    startActivity(intent);
                                } else if ("existed".equals(result)) {
                                    JSONObject obj_data = obj.getJSONObject("data");
                                    // Overwrites orderid and amount so that reLoginWxPayReq and
                                    // reLoginAliPayReq can resend the same payment after a
                                    // "noLogin" reply.
                                    orderid = obj_data.getString("orderId");
                                    amount = obj_data.getString("amount");
                                    String type = obj_data.getString("type");
                                    if (type.equals("1")) {
                                        Toast.makeText(getActivity(), "已经支付成功！", Toast.LENGTH_SHORT).show();
                                    } else if (type.equals("2")) {
                                        WxPayReq(orderid, amount);
                                    } else if (type.equals("3")) {
                                        AliPayReq(orderid, amount);
                                    }
                                    loadbar.dismiss();
                                } else if ("error".equals(result)) {
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                    loadbar.dismiss();

                                } else if ("noLogin".equals(result)) {
                                    reLogin_payCheck();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLogin_payCheck() {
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    //重新登陆成功后的回调
                                    payCheck();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    //微信支付
    private void WxPayReq(String id, String price) {
        OkHttpUtils.post().url(URLTOServer.appWxPayReq)
                .addParams("orderId", id)//订单id
                .addParams("nowPay", price)//订单要支付的总价
                .addParams("orderType", "1")//订单类型
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast
                                .LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        if (response != null) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginWxPayReq();
                                } else if (state.equals("success")) {
                                    //拿到微信支付所需的数据
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    // The API object is created and registered again on each
                                    // successful response, and then used immediately for the
                                    // installation check and sendReq.
                                    api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
                                    api.registerApp("YOUR_WX_APP_ID");
                                    if (!isWXAppInstalledAndSupported()) {
                                        Toast.makeText(getActivity(), "未安装微信客户端", Toast
                                                .LENGTH_LONG).show();
                                    } else {
                                        PayReq req = new PayReq();
                                        req.appId = obj_user.getString("appid");
                                        req.partnerId = obj_user.getString("partnerid");
                                        req.prepayId = obj_user.getString("prepayid");
                                        req.nonceStr = obj_user.getString("noncestr");
                                        req.timeStamp = obj_user.getString("timestamp");
                                        req.packageValue = obj_user.getString("package");
                                        req.sign = obj_user.getString("sign");
                                        Toast.makeText(getActivity(), "正常调起支付", Toast
                                                .LENGTH_SHORT).show();

                                        api.sendReq(req);
                                    }
                                } else if (state.equals("fail")) {
                                    Toast.makeText(getActivity(), "支付失败", Toast
                                            .LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(getActivity(), "错误", Toast
                                            .LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(getActivity(), "参数非法", Toast
                                            .LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * True only when the WeChat app is installed and reports support for the SDK's API. It needs
     * api to be set first, which WxPayReq does just before calling it.
     */
    private boolean isWXAppInstalledAndSupported() {
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Requests Alipay order data, signs it locally and starts MallZfbPayActivity with the
     * resulting payInfo string. Only partner, seller_id, out_trade_no, subject, body, total_fee
     * and notify_url go into getOrderInfo. The service name, payment type, charset and timeout
     * come from the fixed text in that method, and sign_type is appended after the signature.
     */
    private void AliPayReq(String id, String price) {
        OkHttpUtils.post().url(URLTOServer.appAliPayReq)
                .addParams("orderId", id)//订单id
                .addParams("nowPay", price)//订单要支付的总价
                .addParams("orderType", "1")//订单类型
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast
                                .LENGTH_SHORT).show();
                        loadbar.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:" + response);
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginAliPayReq();
                                } else if (state.equals("success")) {
                                    JSONObject obj_user = obj.getJSONObject("data");
                                    String body = obj_user.getString("body");
                                    String input_charset = obj_user.getString("input_charset");
                                    String it_b_pay = obj_user.getString("it_b_pay");
                                    String subject = obj_user.getString("subject");
                                    String total_fee = obj_user.getString("total_fee");
                                    String sign_type = obj_user.getString("sign_type");
                                    String notify_url = obj_user.getString("notify_url");
                                    String service = obj_user.getString("service");
                                    String PARTNER = obj_user.getString("partner");
                                    String SELLER = obj_user.getString("seller_id");
                                    String orderInfo = obj_user.getString("out_trade_no");
                                    String payment_type = obj_user.getString("payment_type");

                                    String order = getOrderInfo(PARTNER, SELLER, orderInfo, subject,
                                            body, total_fee, notify_url);
                                    // The signature covers exactly the string built by
                                    // getOrderInfo and is then URL-encoded as UTF-8. If UTF-8 were
                                    // unsupported, the unencoded signature would be used.
                                    String signSHOP = sign(order);
                                    try {
                                        signSHOP = URLEncoder.encode(String.valueOf(signSHOP), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Example shape:
                                    // partner="P"&...&return_url="m.alipay.com"&sign="<encoded
                                    // signature>"&sign_type="<type from server>". The same order
                                    // text that was signed comes first, unchanged.
                                    String payInfo = order + "&sign=\"" + signSHOP + "\"&sign_type=\""
                                            + sign_type + "\"";
                                    Intent intent = new Intent(getActivity(), MallZfbPayActivity
                                            .class);
                                    intent.putExtra("payInfo", payInfo);
                                    startActivity(intent);
                                } else if (state.equals("fail")) {
                                    Toast.makeText(getActivity(), "支付失败", Toast
                                            .LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(getActivity(), "错误", Toast
                                            .LENGTH_SHORT).show();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(getActivity(), "参数非法", Toast
                                            .LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginWxPayReq() {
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    //重新登陆成功后的回调
                                    WxPayReq(orderid, amount);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginAliPayReq() {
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String state_user = obj.getString("state");
                                if (state_user.equals("success")) {
                                    //重新登陆成功后的回调
                                    AliPayReq(orderid, amount);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //支付宝订单签名
    public String sign(String content) {
        return SignUtils
                .sign(content,
                        "YOUR_RSA_PRIVATE_KEY");
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String PARTNER, String SELLER, String orderNum, String subject, String body,
                               String price, String notify_url) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // The charset pair is hard-coded as utf-8, matching the charset AliPayReq uses to
        // URL-encode the signature.
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付完成后跳转的页面路径
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    //根据订单id获得快递信息
    public void getKDdata(String orderid) {
        // Stores the id in orderId so that reLoginInfo can repeat this lookup after a "noLogin"
        // reply.
        orderId = orderid;
        OkHttpUtils.post().url(URLTOServer.getSendInfo)
                .addParams("orderId", orderId)//订单id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getContext(), R.string.net_error, Toast
                                .LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")) {
                                    reLoginInfo();
                                } else if (state.equals("illegal")) {
                                    Toast.makeText(getContext(), "参数错误!", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("error")) {
                                    Toast.makeText(getContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
                                } else if (state.equals("success")) {
                                    JSONObject obj_data = obj.getJSONObject("data");
                                    LogisticsNum = obj_data.getString("expressId");//物流号
                                    String type = obj_data.getString("expressName");
                                    //物流单位
                                    if (type.equals("顺丰快递")) {
                                        LogisticsType = "shunfeng";
                                    } else if (type.equals("EMS")) {
                                        LogisticsType = "ems";
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), ViewLogisticsActivity.class);
                                    intent.putExtra("LogisticsNum", LogisticsNum);
                                    intent.putExtra("LogisticsType", LogisticsType);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //用户信息出现异常或者异地登录，此时就该登录一次
    protected void reLoginInfo() {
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
                            JSONObject obj = new JSONObject(response);
                            String state_user = obj.getString("state");
                            if (state_user.equals("success")) {
                                getKDdata(orderId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer stops its background thread from posting ticks to the handler after
        // the fragment is gone. It runs before super.onDestroy.
        if (adapter != null && adapter.timer != null) {
            adapter.timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * List adapter over the shared order list. It renders each order according to its state code,
     * wires the action buttons to the fragment's dialogs, and counts down pending-payment orders
     * through a 1-second Timer.
     */
    class BuyersAllHereOrderAdapter extends BaseAdapter {
        private int state = 0;
        private String serverError = "服务器异常";
        private String serverOver = "网络异常";
        private Context context;
        public ArrayList<BuyerEntity.Data.OneOrder> listAll;
        /**
         * Orders with positive timeLength at construction time. The constructor uses it only to
         * decide whether to start the Timer.
         */
        public ArrayList<BuyerEntity.Data.OneOrder> times = new ArrayList<BuyerEntity.Data.OneOrder>();
        private Timer timer;


        /**
         * Collects the orders that still have payment time left. If there is at least one, the
         * 1-second countdown starts right away. With none, no Timer is created.
         */
        public BuyersAllHereOrderAdapter(Context context,
                                         ArrayList<BuyerEntity.Data.OneOrder> orderList) {
            if (times != null) {
                times.clear();
            }
            this.context = context;
            this.listAll = orderList;
            //在这里首先判断那几个订单是待付款的订单 给他加上时间
            for (int i = 0; i < listAll.size(); i++) {
                if (listAll.get(i).timeLength > 0L) {
                    times.add(listAll.get(i));
                }
            }
            //判断times大于零 就开启计时器
            if (times.size() > 0) {
                startCountdown();
            }
        }

        //刷新列表
        Runnable countdownTick = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).timeLength > 0L) {
                        listAll.get(i).timeLength -= 1000L;
                    }
                }
                BuyersAllHereOrderAdapter.this.notifyDataSetChanged();
            }
        };


        /**
         * 开启倒计时定时器，每隔1秒减少剩余时间并刷新列表
         */
        private void startCountdown() {
            // A fixed-rate Timer whose first run has no delay and which repeats every 1000 ms. It
            // only posts countdownTick to the handler, so the list is never changed from the
            // Timer's own thread. It is stopped only from outside: by parseData when a new adapter
            // replaces this one, or by onDestroy.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(countdownTick);
                }
            }, 0, 1000);
        }

        @Override
        public int getCount() {
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null. Every caller reads orders straight from listAll by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the ViewHolder stored in the tag of a recycled row. Because rows are recycled,
         * every listener is set again on each call and captures the current position.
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
                viewHolder.tv_yanchang = (TextView) convertView.findViewById(R.id.tv_yanchangs);
                viewHolder.shop_homepage = (LinearLayout) convertView.findViewById(R.id.shop_homepage);
                convertView.setTag(viewHolder);
            }
            //RelativeLayout item里面作品
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    String clickedOrderId = albumlist.get(position).orderId;
                    intent.putExtra("orderId", clickedOrderId);
                    intent.putExtra("type", "buyer");
                    intent.putExtra("bands", "buyall");
                    intent.setClass(getActivity(), OrderDetailsActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                }
            });
            //全局图片载入模型定义
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)//内存缓存
                    .cacheOnDisk(true)//磁盘缓存
                    .bitmapConfig(Bitmap.Config.RGB_565)//图片位深
                    .showImageOnLoading(R.drawable.load_new_tyj)//在载入时显示图片
                    .showImageOnFail(R.drawable.load_new_tyj) //图片加载失败的显示图片
                    .build();//生成选项

            // The shop header opens that seller's store page, passing the logged-in user's id and
            // the order's shop id through the static shopId field.
            viewHolder.shop_homepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shopId = listAll.get(position).shopId;
                    Intent intent = new Intent();
                    intent.putExtra("mUserId", userId);
                    intent.putExtra("shopId", shopId);
                    intent.setClass(getActivity(), OtherStoreHomeActivity.class);
                    startActivity(intent);
                }
            });

            if (listAll.size() > 0) {
                // The extend button starts hidden, and only the shipped state ("3") shows it
                // again, so a recycled row never keeps an earlier order's button.
                viewHolder.tv_yanchang.setVisibility(View.GONE);
                if (listAll.get(position).shopName != null) {
                    viewHolder.shopName.setText(listAll.get(position).shopName);
                }
                if (listAll.get(position).goods != null) {
                    viewHolder.totalworksCount.setText("共" + listAll.get(position).goods.size() + "幅藏品");
                    ArrayList<BuyerEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
                    // A new GridAdapter is set on every bind, and it carries the row position so a
                    // tap on a goods tile opens the right order.
                    viewHolder.gridLisview.setAdapter(new GridAdapter(position, goods));
                }
                // A zero price leaves the label's current text as it is.
                if (listAll.get(position).price != 0f) {
                    viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
                }

                // State codes, as shown by the labels: "1" awaiting payment, "2" paid, "3"
                // shipped, "0" cancelled, "4" completed. Each branch sets the labels and which
                // views are visible.
                if ("1".equals(listAll.get(position).state)) {
                    viewHolder.ll_topleft.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setVisibility(View.GONE);
                    viewHolder.tv_left.setVisibility(View.VISIBLE);
                    viewHolder.tv_yanchang.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("等待付款");
                    viewHolder.tv_left.setText("取消订单");
                    // This listener and the tv_right listeners set in the branches below are
                    // replaced later in this method. The handlers that take effect are the two
                    // state-dispatching listeners set after the branches.
                    viewHolder.tv_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            cancleOrdersDialog(listAll, listAll.get(position).orderId);
                        }
                    });
                    viewHolder.tv_right.setText("付款");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            payCheck();
                        }
                    });
                    // Runs after the awaiting-payment setup. When 1000 ms or less remain, setTime
                    // switches the row to the closed look with a delete action.
                    setTime(viewHolder, position);
                } else if ("2".equals(listAll.get(position).state)) {
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_yanchang.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("已付款");
                    viewHolder.tv_right.setText("提醒发货");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            RemindDeliveryDialog(listAll.get(position).orderId);
                        }
                    });
                } else if ("3".equals(listAll.get(position).state)) {
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.VISIBLE);
                    viewHolder.tv_yanchang.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("已发货");
                    viewHolder.tv_left.setText("查看物流");
                    viewHolder.tv_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getKDdata(listAll.get(position).orderId);
                        }
                    });
                    viewHolder.tv_right.setText("确认收货");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            confirmReceivedDialog(listAll, listAll.get(position).orderId);
                        }
                    });
                } else if ("D".equals(listAll.get(position).state)) {

                } else if ("0".equals(listAll.get(position).state)) {
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_yanchang.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("已取消");
                    viewHolder.tv_right.setText("删除订单");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            DelOrdersDialog(listAll, orderid);
                        }
                    });
                } else if ("4".equals(listAll.get(position).state)) {
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_yanchang.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_left.setVisibility(View.GONE);
                    viewHolder.tv_topright.setText("已完成");
                    viewHolder.tv_right.setText("删除订单");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            DelOrdersDialog(listAll, orderid);
                        }
                    });
                }
                // Left button dispatch that stays in effect: awaiting payment opens the cancel
                // dialog, shipped opens logistics tracking, and other states do nothing.
                viewHolder.tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(listAll.get(position).state)) {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            cancleOrdersDialog(listAll, listAll.get(position).orderId);

                        } else if ("2".equals(listAll.get(position).state)) {

                        } else if ("3".equals(listAll.get(position).state)) {
                            getKDdata(listAll.get(position).orderId);
                        }

                    }
                });
                //延长收货
                viewHolder.tv_yanchang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderid = listAll.get(position).orderId;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("Dyanchangevent",
                                context.MODE_PRIVATE);
                        // 使用getInt方法获得已延长次数，第2个参数是默认值
                        event_yanchang = sharedPreferences.getInt(orderid.toString(), 0);
                        if (event_yanchang < 1) {
                            longReceivedDialog(orderid);
                        } else {
                            Toast.makeText(context, "只能延长收货一次!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Right button dispatch that stays in effect. It stores orderid, and where the
                // later call removes a row it also stores mPosition and mlistAll before opening a
                // dialog, because the requests and re-login retries read those fields.
                viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(listAll.get(position).state)) //待付款
                        {
                            // With payment time left the order goes through payCheck. With none it
                            // offers deletion instead, matching the closed-trade look that setTime
                            // gives expired rows.
                            if (listAll.get(position).timeLength > 0) //未超时
                            {
                                orderid = listAll.get(position).orderId;
                                payCheck();
                            } else  //已超时则删除订单
                            {
                                orderid = listAll.get(position).orderId;
                                mPosition = position;
                                mlistAll = listAll;
                                DelOrdersDialog(listAll, orderid);
                            }
                        } else if ("2".equals(listAll.get(position).state)) //已付款
                        {
                            orderid = listAll.get(position).orderId;
                            // A reminder that already succeeded during this fragment's lifetime is
                            // refused locally without contacting the server.
                            if (tiXingOrders.contains(listAll.get(position).orderId)) //如果催单成功过
                            {
                                Toast.makeText(context, "提醒次数过多!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                RemindDeliveryDialog(listAll.get(position).orderId);
                            }
                        } else if ("3".equals(listAll.get(position).state)) //已发货
                        {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            confirmReceivedDialog(listAll, listAll.get(position).orderId);
                        } else if ("0".equals(listAll.get(position).state)) //已取消
                        {
                            deleteposition = position;
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            DelOrdersDialog(listAll, orderid);
                        } else if ("4".equals(listAll.get(position).state)) //已完成
                        {
                            orderid = listAll.get(position).orderId;
                            mPosition = position;
                            mlistAll = listAll;
                            DelOrdersDialog(listAll, orderid);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Formats times[1..3] as hours, minutes and seconds with two-digit padding after taking
         * off one more second. times[0] is not read. Example: {0, 1, 0, 0} borrows to 00:59:59.
         * Hours of 100 or more are printed in full.
         */
        public void setTimeShow(long[] times, ViewHolder cache) {
            long l = times[0];
            long mhour = times[1];
            long mmin = times[2];
            // The extra subtraction borrows from minutes, and then from hours, when seconds drop
            // below zero.
            long msecond = times[3] - 1;
            if (msecond < 0) {
                mmin -= 1;
                msecond = 59;
                if (mmin < 0) {
                    mmin = 59;
                    mhour = mhour - 1;
                }
            }
            String mhourtext;
            if (mhour < 10) {
                mhourtext = "0" + mhour;
            } else {
                mhourtext = "" + mhour;
            }
            String mmintext;
            if (mmin < 10) {
                mmintext = "0" + mmin;
            } else {
                mmintext = "" + mmin;
            }
            String msecondtext;
            if (msecond < 10) {
                msecondtext = "0" + msecond;
            } else {
                msecondtext = "" + msecond;
            }
            String strTime = mhourtext + ":" + mmintext + ":" + msecondtext;
            cache.tv_time.setText(strTime);
        }

        /**
         * Example: timeLength 3,725,000 ms gives 3725 s, so h = 1, m = 2, s = 5, and the display
         * after setTimeShow's one-second step is 01:02:04. Values of 1000 ms or less switch the
         * row to the closed-trade layout instead.
         */
        private void setTime(ViewHolder cache, final int position) {
            if (listAll.get(position).timeLength > 1000) {
                long useTime = listAll.get(position).timeLength / 1000;
                int h = (int) (useTime / 60 / 60);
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
                // getView sets tv_right's listener again after calling this method, so the handler
                // in effect is the state dispatcher set there.
                cache.tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderid = listAll.get(position).orderId;
                        mPosition = position;
                        mlistAll = listAll;
                        DelOrdersDialog(listAll, orderid);
                    }
                });
            }

        }


        /**
         * Cached views of one goods tile in the nested grid.
         */
        public class Holder {
            private ImageView workPicture;
            private TextView workName;
        }

        /**
         * Cached views of one order row, stored in the row's tag so recycled rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            private ImageView shopPicture;
            private TextView shopName;
            private TextView totalworksCount;
            private TextView totalworksPrice;
            private MyGridView gridLisview;
            private TextView tv_left;
            private TextView tv_right;
            private TextView tv_time;
            private TextView tv_topright;
            private TextView tv_yanchang;
            private LinearLayout ll_topleft;
            private LinearLayout shop_homepage;
        }

        /**
         * Grid of the goods inside one order. listPosition is the order's row index in the outer
         * list and is used when a tile is tapped.
         */
        class GridAdapter extends BaseAdapter {
            public int listPosition;
            public ArrayList<BuyerEntity.Data.OneOrder.Good> goodList;
            public String id;
            public int topposition;

            public GridAdapter(int listPosition,
                               ArrayList<BuyerEntity.Data.OneOrder.Good> goodList) {
                this.listPosition = listPosition;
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
                // Tapping a goods tile opens the same order details as tapping the row, using the
                // outer list position, and finishes the host activity.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String clickedOrderId = albumlist.get(listPosition).orderId;
                        intent.putExtra("orderId", clickedOrderId);
                        intent.putExtra("type", "buyer");
                        intent.putExtra("bands", "buyall");
                        intent.setClass(getActivity(), OrderDetailsActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                //全局图片载入模型定义
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)//内存缓存
                        .cacheOnDisk(true)//磁盘缓存
                        .bitmapConfig(Bitmap.Config.RGB_565)//图片位深
                        .showImageOnLoading(R.drawable.load_new_tyj)//在载入时显示图片
                        .showImageOnFail(R.drawable.load_new_tyj) //图片加载失败的显示图片
                        .build();//生成选项

                // A null image URL or name leaves the recycled tile's previous picture or text in
                // place.
                if (goodList.get(position).image != null) {
                    ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
                }
                if (goodList.get(position).goodsName != null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }
                return convertView;
            }
        }
    }

    /**
     * Wires the retry area and the back arrow of the exception page. It must run after the
     * activity's content has been replaced with that page, because both views are looked up in the
     * activity.
     */
    public void click() {
        //异常页面点击重新加载
        RelativeLayout exceptionPage = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps. A retry restarts BuyersOrderActivity with
                // item "0" and finishes this activity with no transition animation.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), BuyersOrderActivity.class);
                    intent.putExtra("item", "0");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }

            }
        });
        //返回键
        ImageView back = (ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
