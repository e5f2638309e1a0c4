/*
 * Shows a seller's orders of every state in a paged, pull-to-refresh list, fetching eight orders
 * per page and drawing each with buyer, goods grid, price and a status or action for its state.
 * getDataFromServer posts the page request and dispatches on the reply's state: success goes to
 * parseData, which rebuilds the list on page 1 or appends later pages, while noSeller and noLogin
 * first restore a seller session or log in again and then repeat the fetch. The inner adapter runs
 * a one-second Timer that counts down orders with time left and redraws the list, so the timer is
 * cancelled whenever the adapter is replaced and when the fragment is destroyed. Shipping and
 * logistics buttons open other screens, with getKDdata fetching courier data first and retrying
 * after a re-login. Failures swap the activity content for an exception page whose retry and back
 * controls click wires up.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evterel.fragment.shoppingmall.activity.sell.SendGoodsActivity;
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
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 卖家的"全部"订单
 */
public class AllOrderFragment extends BaseFragment{

    /**
     * Root view, inflated once and then reused, so coming back to this fragment does not rebuild
     * the layout or lose the loaded rows.
     */
    private View view;
    /**
     * One-based page index sent to the server; pull-to-refresh resets it to 1, and load-more
     * raises it only while it is below pageCount.
     */
    private int currentPage=1;
    /**
     * Toast text shown for a server-side failure; it reads "server error".
     */
    private String serverError="服务器异常";
    /**
     * Toast text shown for a network failure; it reads "network error".
     */
    private String serverOver="网络异常";
    private String fun="R";
    private LoadMoreListView lv_listview;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Rows shown by the list. After page 1 it is the same list object the adapter holds as
     * listAll, so appending to it here is enough for the adapter to see new orders.
     */
    private ArrayList<SellorEntity.Data.OneOrder> albumlist=new ArrayList<SellorEntity.Data.OneOrder>();
    /**
     * Orders of the most recent later page, kept only until they are appended to albumlist.
     */
    private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;
    private SellorAllHereOrderAdapter adapter;
    /**
     * Total pages reported by the server, raised to 1 when the server reports 0.
     */
    private int pageCount;
    /**
     * Login phone and password read in initData; reLogin and reLoginInfo send them again when the
     * server answers noLogin.
     */
    private String userPhone;
    private String password;
    /**
     * Created in initData on the thread running it; the countdown timer posts its ticks here so
     * that list changes and redraws happen on this thread rather than on the timer's thread.
     */
    private Handler handler=null;
    private String kdName="";
    private String id="";
    private String userId;
    private int pageLayout =R.layout.fragment_shopping_all_order;

    /**
     * Order whose courier data getKDdata last requested, kept so that reLoginInfo can repeat the
     * same request after logging in.
     */
    private String orderId;
    /**
     * Tracking number and courier type code passed to the logistics screen; LogisticsType keeps
     * its previous value when the courier name matches neither mapped name.
     */
    private String LogisticsNum;
    private String LogisticsType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached view and do not call
        // loadData again.
        if (view==null){
            view=View.inflate(getActivity(), pageLayout,null);
            // Marks the view as ready so that loadData may proceed once the fragment is also
            // visible.
            isPrepared=true;
            loadData();
        }
        return view;
    }

    @Override
    public void loadData() {
        // Both flags must hold: isPrepared is set in onCreateView and isVisible comes from
        // BaseFragment. Otherwise nothing is set up or fetched on this call.
        if (isPrepared&&isVisible) {
            // initData must run first because the callbacks of getDataFromServer use the list and
            // refresh views that it looks up.
            initData();
            getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its TimerTask does not keep posting ticks to the handler
        // after the fragment is gone.
        if (adapter != null && adapter.timer != null) {
            adapter.timer.cancel();
        }
    }

    private void initData() {
        // A new handler is made at each setup; the adapter's timer posts to whichever handler this
        // field holds when the tick fires.
        handler=new Handler();
        // Credentials and user id come from the private "data" preferences; each is null if it was
        // never stored.
        SharedPreferences sharedata = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview= (LoadMoreListView) view.findViewById(R.id.lv_listview);
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 下拉刷新数据加载
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (albumlist != null) {
                                    // Clearing albumlist also empties the adapter, because the
                                    // adapter holds the same list object.
                                    albumlist.clear();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                if (newalbumlist != null) {
                                    newalbumlist.clear();
                                }
                                currentPage = 1;
                                getDataFromServer();
                            }
                        }, 1000);
                    }
                });
        // 监听无限滚动加载
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more does nothing until the first page has created an adapter.
                if (adapter != null) {
                    if (lv_listview.getAdapter() != null) {
                        // Loads more only when the last row is both the last visible position and
                        // fully on screen. Example: with 8 rows, the last visible position must be
                        // 7 and the final child's bottom must be at or above the list's bottom
                        // edge.
                        if (lv_listview.getLastVisiblePosition() == lv_listview
                                .getAdapter().getCount() - 1
                                && (lv_listview.getChildAt(lv_listview
                                .getChildCount() - 1).getBottom() <= lv_listview
                                .getHeight())) {

                            // Example: with pageCount 3 and currentPage 2, page 3 is requested
                            // after one second. At currentPage 3 the list is told instead that no
                            // more data remains.
                            if (currentPage < pageCount) {
                                lv_listview.postDelayed(
                                        new Runnable() {
                                            @SuppressWarnings("deprecation")
                                            @Override
                                            public void run() {
                                                currentPage++;
                                                getDataFromServer();
                                            }
                                        }, 1000);
                            } else {
                                // Stops both indicators so that the footer does not keep spinning
                                // when no page remains.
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
     * Posts the current page with a fixed page size of 8 and an empty key; the callback below
     * handles the reply.
     */
    private void getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.GetSellorOrders)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize","8")
                .addParams("key","")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Skips all UI work when the fragment is no longer attached to an
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // Replaces the whole activity content with the exception page. click then
                        // wires its retry and back controls, which exist only after this call.
                        getActivity().setContentView(StaticData.exceptionPage);
                        click();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                        Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (response!=null){
                            try {
                                JSONObject object=new JSONObject(response);
                                String result=object.getString("state");
                                // noSeller and noLogin each start a recovery request whose success
                                // calls getDataFromServer again for the same page. A state
                                // matching none of these four only stops the indicators below.
                                if ("noSeller".equals(result)) {
                                    getSeller_getDataFromServer();
                                } else if ("success".equals(result)){
                                    parseData(response);
                                }else if ("error".equals(result)) {
                                    getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getActivity(),serverError,Toast.LENGTH_SHORT).show();
                                }else if ("noLogin".equals(result)){
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                getActivity().setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }
                        }else {
                            getActivity().setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(getActivity(),serverError,Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every handled reply. It stops the refresh spinner and the
                        // load-more footer even while a recovery request is still pending.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });
    }

    /**
     * Parses the reply again with Gson into SellorEntity, then either rebuilds the list for page 1
     * or appends orders for a later page.
     */
    private void parseData(String response) {
        if (response!=null){
            Gson gson = new Gson();
            SellorEntity entity=gson.fromJson(response, SellorEntity.class);
            if ("success".equals(entity.state)){
                pageCount=entity.data.pageCount;
                // A reply of 0 pages is treated as one page, so page 1 still passes the range
                // check below and shows the empty tip.
                if (pageCount==0){
                    pageCount=1;
                }
                // A page beyond pageCount is not shown; only the all-loaded toast ("数据已全部加载")
                // appears.
                if (currentPage<=pageCount){
                    if (currentPage==1){
                        // The old adapter's timer must be cancelled before the adapter is
                        // replaced, or its ticks would keep decrementing and redrawing rows no
                        // longer displayed.
                        if (adapter != null && adapter.timer != null) {
                            adapter.timer.cancel();
                        }
                        // albumlist becomes the server's list itself, and the new adapter below
                        // keeps this same reference.
                        albumlist=entity.data.orders;
                        // With a single page there is nothing more to load, so the footer is
                        // switched off at once.
                        if (pageCount==1){
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        if (albumlist != null) {
                            if (albumlist.size() > 0) {
                                // A fresh adapter is made for each first page; its constructor
                                // starts the countdown when any order has time left.
                                adapter = new SellorAllHereOrderAdapter(getActivity(),albumlist);
                                lv_listview.setAdapter(adapter);
                            } else {
                                // An empty order list removes the adapter and shows the "no more
                                // data" tip in place of rows; a missing list does the same below.
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无更多数据");
                            }
                        } else {
                            lv_listview.setAdapter(null);
                            lv_listview.getTipContext().setText("暂无更多数据");
                        }
                    }
                    // For pages after the first, the new orders are appended to the shown rows. An
                    // empty page only reports that everything is loaded.
                    if (currentPage > 1){
                        if (newalbumlist != null) {
                            // Clears the previous page's list, whose orders addAll already copied
                            // into albumlist, so the shown rows are not affected.
                            newalbumlist.clear();
                        }
                        newalbumlist = entity.data.orders;
                        if (albumlist != null) {
                            if (newalbumlist != null) {
                                if (newalbumlist.size() == 0) {
                                    Toast.makeText(getActivity(),"数据已全部加载",Toast.LENGTH_SHORT).show();
                                } else {
                                    // Relies on the adapter created for page 1, which holds
                                    // albumlist, so a single notify shows the appended rows.
                                    albumlist.addAll(newalbumlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(getActivity(),"数据已全部加载",Toast.LENGTH_SHORT).show();
                }
            }else if ("error".equals(entity.state)) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(),serverError,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in again with the stored phone and password. On a success state it repeats
     * getDataFromServer for the current page; any other reply is ignored.
     */
    protected void reLogin() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response!=null) {
                            try {
                                JSONObject object=new JSONObject(response);
                                String result=object.getString("state");
                                if (result.equals("success")){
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
     * Requests a seller session with no parameters. On success the order request is repeated;
     * otherwise the server-error toast is shown if the fragment is still attached.
     */
    public void getSeller_getDataFromServer() {
        OkHttpUtils
                .post()
                .url(URLTOServer.sellerSession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),serverOver,Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JSONObject object=new JSONObject(response);
                                String result=object.getString("state");
                                if (result.equals("success")){
                                    getDataFromServer();
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(),serverError,Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adapter over the order list: one row per order, with a nested grid of that order's goods and
     * a once-per-second countdown for orders that still have time left.
     */
    class SellorAllHereOrderAdapter extends BaseAdapter {

        private Context context;
        private int state=0;
        /**
         * Countdown timer, created only when at least one order starts with a positive timeLength.
         * The fragment cancels it before replacing the adapter and on destroy.
         */
        private Timer timer;
        private  String serverError="服务器异常";
        private  String serverOver="网络异常";
        public ArrayList<SellorEntity.Data.OneOrder> listAll=new ArrayList<SellorEntity.Data.OneOrder>();
        /**
         * Orders whose timeLength was positive at construction; used only to decide whether to
         * start the timer.
         */
        public ArrayList<SellorEntity.Data.OneOrder> times=new ArrayList<SellorEntity.Data.OneOrder>();

        public SellorAllHereOrderAdapter(Context context,ArrayList<SellorEntity.Data.OneOrder> orderList) {
            if (times!=null){
                times.clear();
            }
            this.context=context;
            // Keeps the caller's list rather than a copy, which lets the fragment append pages to
            // albumlist and then simply notify.
            listAll=orderList;
            for (int i = 0; i < listAll.size(); i++) {
                if (listAll.get(i).timeLength>0){
                    times.add(listAll.get(i));
                }
            }
            if (times.size()>0){
                startCountdown();
            }
        }

        private void startCountdown(){
            // The TimerTask runs on the timer's own thread, so it only posts countdownTick to the
            // fragment's handler, and the list is changed and redrawn on the handler's thread. The
            // first tick runs at once, then one follows every 1000 ms.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(countdownTick);
                }
            }, 0, 1000);
        }
        Runnable countdownTick = new Runnable() {
            @Override
            public void run() {
                // Each tick takes 1000 ms off every order that still has time left, across all
                // rows and not only the visible ones, then redraws so that setTime works out the
                // shown value again. Example: 5000 ms becomes 4000 ms.
                for (int i = 0; i < listAll.size(); i++) {
                    if(listAll.get(i).timeLength>0){
                        listAll.get(i).timeLength-=1000;
                    }
                }
                notifyDataSetChanged();
            }
        };

        @Override
        public int getCount() {
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row reuses its holder from the tag. A new row is inflated, and its views
            // are looked up once and stored in the tag.
            if (convertView!=null){
                viewHolder=(ViewHolder) convertView.getTag();
            }else {
                convertView=View.inflate(context, R.layout.item_sellororders_alllist,null);
                viewHolder=new ViewHolder();
                viewHolder.buyer_pic= (CircleImageView) convertView.findViewById(R.id.buyer_pic);
                viewHolder.buyer_name = (TextView) convertView.findViewById(R.id.buyer_name);
                viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
                viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
                viewHolder.ll_topleft = (LinearLayout) convertView.findViewById(R.id.ll_topleft);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_topright = (TextView) convertView.findViewById(R.id.top_right);
                viewHolder.bottom = (RelativeLayout) convertView.findViewById(R.id.bottom);
                viewHolder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                viewHolder.gridLisview= (MyGridView) convertView.findViewById(R.id.gv_lisview);
                convertView.setTag(viewHolder);
            }

            // Tapping a row opens the order details of albumlist at this position as a seller
            // view, then finishes the host activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    String orderid= albumlist.get(position).orderId;
                    intent.putExtra("orderId",orderid);
                    intent.putExtra("type","seller");
                    intent.putExtra("bands","sellerall");
                    intent.setClass(getActivity(), OrderDetailsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            // Every row uses the same options: images cached in memory and on disk, decoded as
            // RGB_565, with one placeholder shown while loading and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj)
                    .build();
            if (listAll.size() > 0) {
                // A missing portrait cancels any pending load for this recycled view, so an
                // earlier row's image cannot arrive later and replace the placeholder.
                if (listAll.get(position).portrait != null) {
                    ImageLoader.getInstance().displayImage(listAll.get(position).portrait, viewHolder.buyer_pic, options);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.buyer_pic);
                    viewHolder.buyer_pic.setImageResource(R.drawable.load_new_tyj);
                }
                if (listAll.get(position).nickName != null) {
                    viewHolder.buyer_name.setText(listAll.get(position).nickName);
                } else {
                    viewHolder.buyer_name.setText("");
                }
                // The count text shows the number of goods in the order, and the grid gets a new
                // adapter bound to this row's position.
                if (listAll.get(position).goods != null) {
                    viewHolder.totalworksCount.setText("共"+listAll.get(position).goods.size()+"幅藏品");
                    ArrayList<SellorEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
                    viewHolder.gridLisview.setAdapter(new GridAdapter(position, goods));
                }
                // A zero price is shown as empty text rather than 0.0.
                if (listAll.get(position).price != 0.0f) {
                    viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
                } else {
                    viewHolder.totalworksPrice.setText("");
                }

                // State codes choose the header and the bottom bar. 1 shows the countdown area; 2
                // shows "awaiting shipment" with a ship button; 3 shows "shipped" with a
                // view-logistics button; D hides all three areas; 0 shows "cancelled" and 4 shows
                // "completed", both in grey with no buttons.
                if ("1".equals(listAll.get(position).state)){
                    viewHolder.bottom.setVisibility(View.GONE);
                    viewHolder.ll_topleft.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setVisibility(View.GONE);
                    // setTime may switch the header to the order time once the countdown is at or
                    // below one second.
                    setTime(viewHolder,position);
                }else if ("2".equals(listAll.get(position).state)){
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("待发货");
                    viewHolder.tv_topright.setTextColor(Color.parseColor("#e60000"));
                    viewHolder.bottom.setVisibility(View.VISIBLE);
                    viewHolder.tv_right.setText("发货");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("orderId", listAll.get(position).orderId);
                            intent.putExtra("item", "0");
                            intent.putExtra("type", "dingall");
                            intent.setClass(getActivity(), SendGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                }else if ("3".equals(listAll.get(position).state)){
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("已发货");
                    viewHolder.tv_topright.setTextColor(Color.parseColor("#e60000"));
                    viewHolder.bottom.setVisibility(View.VISIBLE);
                    viewHolder.tv_right.setText("查看物流");
                    viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getKDdata(listAll.get(position).orderId);
                        }
                    });
                }else if ("D".equals(listAll.get(position).state)){
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.GONE);
                    viewHolder.bottom.setVisibility(View.GONE);
                }else if ("0".equals(listAll.get(position).state)){
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("交易已取消");
                    viewHolder.tv_topright.setTextColor(Color.parseColor("#999999"));
                    viewHolder.bottom.setVisibility(View.GONE);
                }else if ("4".equals(listAll.get(position).state)){
                    viewHolder.ll_topleft.setVisibility(View.GONE);
                    viewHolder.tv_topright.setVisibility(View.VISIBLE);
                    viewHolder.tv_topright.setText("已完成");
                    viewHolder.tv_topright.setTextColor(Color.parseColor("#999999"));
                    viewHolder.bottom.setVisibility(View.GONE);
                }

                // Replaces the listener set in the branches above, so the order's state at tap
                // time decides the action: 2 opens the ship-goods screen, 3 fetches courier data,
                // and any other state does nothing.
                viewHolder.tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("2".equals(listAll.get(position).state)){
                            Intent intent = new Intent();
                            intent.putExtra("orderId", listAll.get(position).orderId);
                            intent.putExtra("item", "0");
                            intent.putExtra("type", "dingall");
                            intent.setClass(getActivity(), SendGoodsActivity.class);
                            startActivity(intent);
                        }else if ("3".equals(listAll.get(position).state)){
                            getKDdata(listAll.get(position).orderId);
                        }
                    }
                });
            }
            return convertView;
        }

        // 倒计时显示为 时:分:秒，秒数先减一
        public void setTimeShow(long[] times, ViewHolder cache) {
            // times[0] is read but not used in the output; hours, minutes and seconds come from
            // indexes 1 to 3.
            long l = times[0];
            long mhour = times[1];
            long mmin = times[2];
            long msecond = times[3] - 1;
            // Borrowing: seconds below zero wrap to 59 and take one minute, and minutes below zero
            // wrap to 59 and take one hour. Example: 1:00:00 becomes 00:59:59.
            if (msecond < 0) {
                mmin--;
                msecond = 59;
                if (mmin < 0) {
                    mmin = 59;
                    mhour--;
                }
            }
            String mhourtext;
            // Each part below 10 gets a leading zero, and larger values print in full. Example:
            // hours 1, minutes 2, seconds 4 give "01:02:04".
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

        private void setTime(ViewHolder cache, int position) {
            // Above one second, the milliseconds are cut to whole seconds and split into hours,
            // minutes and seconds. Example: 3725000 ms gives 3725 s, so h=1, m=2, s=5, which
            // setTimeShow shows as 01:02:04 after its one-second decrement.
            if (listAll.get(position).timeLength > 1000) {
                long useTime = listAll.get(position).timeLength;
                useTime = useTime / 1000;
                int h = (int) (useTime / 3600);
                int m = (int) (useTime / 60 % 60);
                int s = (int) (useTime % 60);
                long[] times = {0, h, m, s};
                setTimeShow(times, cache);
            } else if (listAll.get(position).timeLength <= 1000) {
                // 倒计时结束，改为显示时间
                cache.ll_topleft.setVisibility(View.GONE);
                // The header is shown again even though the state branch hid it, and it uses the
                // same grey as completed orders. Without a time value, only the visibility
                // changes.
                cache.tv_topright.setVisibility(View.VISIBLE);
                if (listAll.get(position).time != null) {
                    cache.tv_topright.setText(listAll.get(position).time);
                    cache.tv_topright.setTextColor(Color.parseColor("#999999"));
                }
            }
        }

        /**
         * Views of one order row, looked up once per inflated row and reused through the view tag.
         */
        public class ViewHolder {
            private CircleImageView buyer_pic;
            private TextView buyer_name;
            private TextView totalworksCount;
            private TextView totalworksPrice;
            private LinearLayout ll_topleft;
            private TextView tv_time;
            private TextView tv_topright;
            private RelativeLayout bottom;
            private TextView tv_right ;
            private MyGridView gridLisview;
        }

        /**
         * Views of one goods cell in the nested grid.
         */
        public class Holder{
            private ImageView workPicture;
            private TextView workName;
        }

        /**
         * Grid of one order's goods. listPosition ties every cell back to its order row, so
         * tapping a cell opens that order.
         */
        class GridAdapter extends BaseAdapter {
            public int listPosition;
            public ArrayList<SellorEntity.Data.OneOrder.Good> goodList;
            public String id;
            public int topposition;
            /**
             * position is the index of the order row, not the index of a good.
             */
            public GridAdapter(int position, ArrayList<SellorEntity.Data.OneOrder.Good> goodList){
                this.listPosition=position;
                this.goodList=goodList;
            }
            @Override
            public int getCount() {
                // One cell per good; the row builds this adapter only when the order's goods list
                // is not null.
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
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder=null;
                if (convertView!=null){
                    holder=(Holder) convertView.getTag();
                }else{
                    convertView=View.inflate(context, R.layout.item_buyerorder_sendlist_list,null);
                    holder=new Holder();
                    holder.workPicture= (ImageView) convertView.findViewById(R.id.work_pic);
                    holder.workName = (TextView) convertView.findViewById(R.id.work_name);
                    convertView.setTag(holder);
                }
                // Tapping any goods cell opens the parent order's details, just as tapping the row
                // does, and finishes the host activity.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        String orderid= albumlist.get(listPosition).orderId;
                        intent.putExtra("orderId",orderid);
                        intent.putExtra("type","seller");
                        intent.putExtra("bands","sellerall");
                        intent.setClass(getActivity(), OrderDetailsActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj)
                        .build();
                // Goods images use the same cache and placeholder options as the buyer portrait.
                if (goodList.get(position).image!=null) {
                    ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
                }
                if (goodList.get(position).goodsName!=null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }
                return convertView;
            }
        }

    }



    /**
     * Fetches the shipping info for one order and opens the logistics screen with its tracking
     * number and courier type. A noLogin reply starts reLoginInfo, which repeats this call for the
     * stored orderId.
     */
    public void getKDdata(final String orderid){
        // Stored before the request so that a re-login can retry the same order.
        orderId = orderid;
        OkHttpUtils
                .post()
                .url(URLTOServer.getSendInfo)
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response!=null){
                                JSONObject obj = new JSONObject(response);
                                String state = obj.getString("state");
                                if (state.equals("noLogin")){
                                    reLoginInfo();
                                }else if (state.equals("illegal")){
                                    Toast.makeText(getContext(),"参数错误!",Toast.LENGTH_SHORT).show();
                                }else if (state.equals("error")){
                                    Toast.makeText(getContext(),"服务器异常!",Toast.LENGTH_SHORT).show();
                                }else if (state.equals("success")){
                                    // A success payload must carry expressId and expressName; if
                                    // either is missing, JSONException is raised and no screen is
                                    // opened.
                                    JSONObject obj_data = obj.getJSONObject("data");
                                    LogisticsNum = obj_data.getString("expressId");
                                    String type = obj_data.getString("expressName");
                                    // Maps the server's courier name to the type code that the
                                    // logistics screen receives; only two names are mapped.
                                    if(type.equals("顺丰快递")){
                                        LogisticsType = "shunfeng";
                                    }else if(type.equals("EMS")){
                                        LogisticsType = "ems";
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(),ViewLogisticsActivity.class);
                                    intent.putExtra("LogisticsNum",LogisticsNum);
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

    /**
     * Does the same re-login as reLogin, but success repeats getKDdata for the stored orderId
     * instead of the order list. Network failures are ignored without any message.
     */
    protected void reLoginInfo() {
        OkHttpUtils
                .post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password",password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object=new JSONObject(response);
                            String result=object.getString("state");
                            if (result.equals("success")){
                                getKDdata(orderId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Must run after the exception page is set as content, because both views are looked up in the
     * activity's current layout.
     */
    public void click(){
        RelativeLayout exceptionPage=(RelativeLayout) getActivity().findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored. Otherwise the orders screen is started again with
                // item "0", this activity is closed, and no transition animation is shown.
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), SellorOrders.class);
                    intent.putExtra("item","0");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0,0);
                }
            }
        });
        // Back simply closes the activity.
        ImageView back=(ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
