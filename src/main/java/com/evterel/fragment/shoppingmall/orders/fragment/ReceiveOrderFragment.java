/*
 * Shows the seller's shipped orders (request type 3) as a paged list with pull-to-refresh and
 * load-more. onCreateView inflates the layout once and calls loadData, which reads saved
 * credentials, wires the list listeners and fetches page currentPage through getDataFromServer.
 * That response is routed by its "state" field: success goes to parseData, which replaces or
 * appends to albumlist. noSeller and noLogin start a session or login request that re-fetches on
 * success, and errors swap the activity's content for an exception page wired by click. The nested
 * adapter draws each order with a grid of its goods, and its logistics link calls getKDdata, which
 * opens the logistics screen or retries after reLoginInfo.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.management.fragment.BaseFragment;
import com.evterel.fragment.shoppingmall.orders.activity.OrderDetailsActivity;
import com.evterel.fragment.shoppingmall.orders.activity.SellorOrders;
import com.evterel.fragment.shoppingmall.orders.entity.SellorEntity;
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

/**
 * Keeps list state shared by the listeners and network callbacks: currentPage is the page to
 * request next, pageCount is the page total the server last reported, and albumlist holds the
 * orders the adapter shows.
 */
public class ReceiveOrderFragment extends BaseFragment{

    private View view;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_listview;
    private SuccessHereOrderAdapter adapter;
    /**
     * Starts at 1; pull-to-refresh resets it to 1 and load-more raises it by one just before each
     * fetch.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first successful parse, which raises a reported 0 to 1.
     */
    private int pageCount;
    /**
     * Filled from the "data" preferences in initData and sent as phone and password by both
     * re-login requests; null if never saved.
     */
    private String userPhone;
    private String password;
    private String userId;

    private String serverError = "服务器异常";
    private String serverOver = "网络异常";

    /**
     * Set by getKDdata from the server reply and passed to the logistics screen.
     */
    private String LogisticsNum;
    private String LogisticsType;
    /**
     * Kept so that reLoginInfo can retry the logistics lookup for the same order after logging in
     * again.
     */
    private String orderId;

    private String fun = "R";
    private ArrayList<SellorEntity.Data.OneOrder> albumlist = new ArrayList<>();
    /**
     * Holds only the most recent page after page 1, before it is appended to albumlist.
     */
    private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;
    private String kdName = "";
    private String id = "";
    private int pagelayout = R.layout.fragment_shopping_receive_order;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so a second onCreateView returns the same hierarchy and does not
        // call loadData again.
        if (view == null) {
            view = View.inflate(getActivity(), pagelayout, null);
            // Set before loadData so that loadData's guard can pass now that the view exists.
            isPrepared = true;
            loadData();
        }
        return view;
    }

    @Override
    public void loadData() {
        //实现网络请求
        if (isPrepared && isVisible) {
            // initData must come first because the fetch callbacks use mSwipeRefreshLayout and
            // lv_listview, which it assigns.
            initData();
            getDataFromServer();
        }
    }

    public void initData() {
        // Credentials are read again on every load, so a changed login is picked up the next time
        // the fragment loads.
        SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);
        //设置下拉刷新、上拉加载更多时要相互影响，从而避免冲突
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //设置下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay, the shown list is cleared in place and the adapter is
                // notified so the rows vanish, then page 1 is fetched again.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (albumlist != null) {
                            albumlist.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (newalbumlist != null) {
                            newalbumlist.clear();
                        }
                        // Going back to page 1 makes parseData take its replace branch instead of
                        // appending.
                        currentPage = 1;
                        getDataFromServer();
                    }
                }, 1000);
            }
        });

        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fires only when the last row is visible and its bottom lies within the list's
                // height, meaning the list is scrolled fully to the end; for example, with 8 rows
                // the last visible position must be 7.
                if (adapter != null && lv_listview.getAdapter() != null && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1 && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) {
                    // For example, at currentPage 2 of pageCount 3, page 3 is fetched; at 3 of 3
                    // the list is marked as having no more data and the spinners stop.
                    if (currentPage < pageCount) {
                        lv_listview.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The page number rises inside the delayed task, so it only
                                // changes when a request is actually sent.
                                currentPage = currentPage + 1;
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
        });
    }




    private void getDataFromServer() {
        // Posts the page number with a fixed page size of 8, an empty key and type "3"; the JSON
        // reply is routed by its "state" field.
        OkHttpUtils
                .post()
                .url(URLTOServer.GetSellorOrders)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "8")
                .addParams("key", "")
                .addParams("type", "3")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // The callback can arrive after the fragment has left its activity, in
                        // which case getActivity is null and nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        // This replaces the whole activity layout; click must run after it because
                        // it looks up the exception page's views in the activity.
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A state other than the four handled here falls through, and only the
                        // spinners below are stopped.
                        if (response != null) {
                            try {
                                JSONObject job = new JSONObject(response);
                                String result = job.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("noSeller".equals(result)) {
                                    getSeller_getDataFromServer();
                                } else if ("error".equals(result)) {
                                    getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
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
                        // Reached on every path with a live activity, including parse failures, so
                        // the refresh and load-more indicators never stay on.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });


    }

    /**
     * The same JSON is parsed again with Gson into SellorEntity to reach the page count and the
     * order list.
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            SellorEntity entity = gson.fromJson(response, SellorEntity.class);
            if ("success".equals(entity.state)) {
                pageCount = entity.data.pageCount;
                // An empty result reports 0 pages; using 1 lets page 1 display and makes load-more
                // stop right away.
                if (pageCount == 0) {
                    pageCount = 1;
                }


                // For example, currentPage 4 with pageCount 3 only shows the toast and leaves the
                // list unchanged.
                if (currentPage > pageCount) {
                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (currentPage == 1) {
                    // The server's list object becomes albumlist, and the adapter created below
                    // wraps this same object, so later addAll calls show up in the adapter.
                    albumlist = entity.data.orders;
                    // With only one page, the footer is switched to no-more-data right away.
                    if (pageCount == 1) {
                        lv_listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                    if (albumlist != null) {
                        if (albumlist.size() > 0) {
                            adapter = new SuccessHereOrderAdapter(getActivity(), albumlist);
                            lv_listview.setAdapter(adapter);
                        } else {
                            // With null or empty orders, the adapter is removed and the footer tip
                            // text is shown instead.
                            lv_listview.setAdapter(null);
                            lv_listview.getTipContext().setText("暂无更多数据");
                        }
                    } else {
                        lv_listview.setAdapter(null);
                        lv_listview.getTipContext().setText("暂无更多数据");
                    }
                }

                if (currentPage > 1) {
                    if (newalbumlist != null) {
                        // The previous page was already copied into albumlist by addAll, so
                        // clearing it does not remove any displayed rows.
                        newalbumlist.clear();
                    }
                    newalbumlist = entity.data.orders;
                    if (albumlist != null) {
                        if (newalbumlist != null) {
                            // An empty later page means the end was reached, so a toast is shown
                            // and nothing is appended.
                            if (newalbumlist.size() == 0) {
                                Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                            } else {
                                // Load-more starts only while adapter is non-null, so page 1 had
                                // orders and the adapter already wraps albumlist; appending and
                                // notifying redraws the longer list.
                                albumlist.addAll(newalbumlist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("error".equals(entity.state)) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in again with the saved phone and password; on "success" it repeats getDataFromServer
     * for the same currentPage, and any other state is ignored.
     */
    protected void reLogin() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject job_reLogin = new JSONObject(response);
                        String state_reLogin = job_reLogin.getString("state");
                        if (state_reLogin.equals("success")) {
                            getDataFromServer();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws one row per order; listAll is the list object passed in, so changes made to albumlist
     * before notifyDataSetChanged show up here.
     */
    class SuccessHereOrderAdapter extends BaseAdapter {
        private int state = 0;
        private Context context;
        public ArrayList<SellorEntity.Data.OneOrder> listAll;
        private String serverError = "服务器异常";
        private String serverOver = "网络异常";

        public SuccessHereOrderAdapter(Context context, ArrayList<SellorEntity.Data.OneOrder> listAll) {
            this.context = context;
            this.listAll = listAll;
        }

        @Override
        public int getCount() {
            // The row count comes straight from the shared list, so it grows as pages are
            // appended.
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled row carries its ViewHolder in its tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_sellororders_receivelist, null);
                viewHolder = new ViewHolder();
                viewHolder.buyer_pic = (CircleImageView) convertView.findViewById(R.id.buyer_pic);
                viewHolder.buyer_name = (TextView) convertView.findViewById(R.id.buyer_name);
                viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
                viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
                viewHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
                viewHolder.look_transport = (TextView) convertView.findViewById(R.id.look_transport);

                viewHolder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
                convertView.setTag(viewHolder);
            }
            // The listener is set on every bind, because a recycled row would otherwise still open
            // the order of the row it last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId",albumlist.get(position).orderId);
                    intent.putExtra("type","seller");
                    intent.setClass(getActivity(), OrderDetailsActivity.class);
                    startActivity(intent);
                }
            });


            // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes
            // per pixel instead of 4. The same placeholder is shown while loading and on failure.
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
                    .showImageOnFail(R.drawable.load_new_tyj)
                    .build();
            if(listAll.size()>0){
                // Null portrait or nickname fields skip their setters.
                if (listAll.get(position).portrait != null) {
                    ImageLoader.getInstance().displayImage(listAll.get(position).portrait, viewHolder.buyer_pic, options);
                }
                if (listAll.get(position).nickName != null) {
                    viewHolder.buyer_name.setText(listAll.get(position).nickName);
                }

                // Every row gets the same red status text, because this list only holds one order
                // type.
                viewHolder.orderTime.setText("已发货");
                viewHolder.orderTime.setTextColor(Color.parseColor("#e60000"));

                if (listAll.get(position).goods != null) {
                    // The count text uses the number of goods; for example, 3 goods gives "共3幅藏品".
                    // A new grid adapter that knows this row's position is bound on each call.
                    viewHolder.totalworksCount.setText("共"+listAll.get(position).goods.size()+"幅藏品");
                    ArrayList<SellorEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
                    viewHolder.gridLisview.setAdapter(new GridAdapter(position ,goods));
                }
                // A price of exactly 0 leaves the price text unset.
                if (listAll.get(position).price != 0) {
                    viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
                }
                // The logistics link looks up shipping data for this row's order id through
                // getKDdata.
                viewHolder.look_transport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getKDdata(listAll.get(position).orderId);
                    }

                });

            }
            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip their lookups.
         */
        public class ViewHolder {

            private CircleImageView buyer_pic;
            private TextView buyer_name;
            private TextView orderTime;
            private TextView totalworksCount;
            private TextView totalworksPrice;
            private TextView look_transport;
            private MyGridView gridLisview;

        }
        /**
         * Caches one grid cell's picture and name views.
         */
        public class Holder {
            private ImageView workPicture;
            private TextView workName;

        }
        /**
         * Shows the goods of one order; listPosition records the parent row so that a tap on any
         * cell opens that row's order.
         */
        class GridAdapter extends BaseAdapter {

            public ArrayList<SellorEntity.Data.OneOrder.Good> goodList;
            public String id;
            public int listPosition;
            public int topposition;
            public GridAdapter(int listPosition, ArrayList<SellorEntity.Data.OneOrder.Good> goodList) {
                this.goodList=goodList;
                this.listPosition= listPosition;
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
                // Every cell reports the same id, 0.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView != null) {
                    holder = (Holder) convertView.getTag();
                }
                else {
                    convertView = View.inflate(context, R.layout.item_buyerorder_sendlist_list, null);
                    holder = new Holder();
                    holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
                    holder.workName = (TextView)convertView.findViewById(R.id.work_name);
                    convertView.setTag(holder);
                }
                // Tapping any good opens the detail screen of the whole order, found by the parent
                // row position in albumlist.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("orderId",albumlist.get(listPosition).orderId);
                        intent.putExtra("type","seller");
                        intent.setClass(getActivity(), OrderDetailsActivity.class);
                        startActivity(intent);
                    }
                });
                DisplayImageOptions options;
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj)
                        .showImageOnFail(R.drawable.load_new_tyj)
                        .build();
                // Image and name are only set when present; the image uses the same cache and
                // placeholder options as the row picture.
                if (goodList.get(position).image != null) {
                    ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
                }
                if (goodList.get(position).goodsName!= null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }

                return convertView;
            }
        }
    }

    /**
     * Called when the order request answers "noSeller"; it posts to the seller session URL without
     * parameters and fetches the orders again once the reply state is "success".
     */
    public void getSeller_getDataFromServer() {
        OkHttpUtils.post().url(URLTOServer.sellerSession)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject job_reLogin = new JSONObject(response);
                        String state_reLogin = job_reLogin.getString("state");
                        if (state_reLogin.equals("success")) {
                            getDataFromServer();
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Stores the order id before posting it, so that a retry after logging in again asks for the
     * same order.
     */
    public void getKDdata(String orderid) {
        orderId = orderid;
        OkHttpUtils.post().url(URLTOServer.getSendInfo)
                .addParams("orderId", orderId)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject obj=new JSONObject(response);
                        String state = obj.getString("state");
                        // "noLogin" starts reLoginInfo, which repeats this lookup if logging in
                        // succeeds; "illegal" and "error" only show a toast.
                        if (state.equals("noLogin")) {
                            reLoginInfo();
                        } else if (state.equals("illegal")) {
                            Toast.makeText(getContext(), "参数错误!", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("error")) {
                            Toast.makeText(getContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
                        } else if (state.equals("success")) {
                            // Reads the tracking number from "expressId" and the courier name from
                            // "expressName".
                            JSONObject obj_data=obj.getJSONObject("data");
                            LogisticsNum=obj_data.getString("expressId");
                            String type=obj_data.getString("expressName");
                            // Only two courier names are mapped, to "shunfeng" and "ems"; any
                            // other name leaves LogisticsType at the value from an earlier lookup,
                            // or null if there was none.
                            if (type.equals("顺丰快递")) {
                                LogisticsType="shunfeng";
                            } else if (type.equals("EMS")) {
                                LogisticsType="ems";
                            }
                            // Opens the logistics screen with the tracking number and courier code
                            // as extras.
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ViewLogisticsActivity.class);
                            intent.putExtra("LogisticsNum", LogisticsNum);
                            intent.putExtra("LogisticsType", LogisticsType);
                            startActivity(intent);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }
    /**
     * Does the same login as reLogin but, on "success", repeats getKDdata for the stored orderId
     * instead of reloading the list; a failed request is ignored.
     */
    protected void reLoginInfo() {
        OkHttpUtils.post().url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject job_reLogin = new JSONObject(response);
                    String state_reLogin = job_reLogin.getString("state");
                    if (state_reLogin.equals("success")) {
                        getKDdata(orderId);
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Wires the exception page shown by setContentView. Retrying restarts SellorOrders with item
     * "3" and closes this activity with no transition animation, and
     * NoDoubleClickListener.isFastClick filters rapid repeat taps.
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout)getActivity(). findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(),SellorOrders.class);
                    intent.putExtra("item","3");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0,0);
                }

            }
        });
        // The back arrow on the exception page simply closes the hosting activity.
        ImageView back = (ImageView)getActivity(). findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

}
