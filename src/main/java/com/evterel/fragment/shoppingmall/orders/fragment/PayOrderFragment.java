/*
 * Shows a seller's orders in a paged, pull-to-refresh list and runs a countdown on each order,
 * dropping orders whose remaining time reaches 1000 ms or less. Control flows from onCreateView
 * through loadData and initData, which reads stored credentials and wires the refresh and
 * load-more listeners, into getDataFromServer. That request's "state" reply picks the next step:
 * parseData fills the list, while getSeller_getDataFromServer or reLogin first call another
 * endpoint and then fetch again. The paging fields, the order list and the adapter are shared by
 * all these callbacks. On failure the activity's content is swapped for an exception page whose
 * buttons click() wires.
 */
package com.evterel.fragment.shoppingmall.orders.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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

public class PayOrderFragment extends BaseFragment {
    /**
     * Read from the "data" preferences in initData; null if never stored. reLogin posts userPhone
     * and password to re-establish the session.
     */
    private String userPhone;

    private String password;

    private String userId;

    private RefreshAndLoadMoreView mSwipeRefreshLayout; //自定义刷新加载控件

    private LoadMoreListView lv_listview;

    private PayHereOrderAdapter adapter;

    /**
     * One-based page sent as "page". The refresh listener resets it to 1 and the load-more
     * listener raises it by one.
     */
    private int currentPage = 1;

    /**
     * Total pages reported by the server, raised to at least 1 in parseData. The load-more
     * listener compares currentPage against it.
     */
    private int pageCount;

    /**
     * Toast shown when the server answers with an error state or an empty response.
     */
    private String serverError = "服务器异常";

    /**
     * Toast shown when a request fails outright or no list is held to append to.
     */
    private String serverOver = "网络异常";

    private String fun = "R";

    /**
     * Cached root view, so onCreateView inflates the layout once and returns the same view on
     * later calls.
     */
    private View view;

    /**
     * Rows on screen. The adapter receives this same list object as listAll, so removals made by
     * the adapter's countdown shrink it too. Click handlers index into it by row position.
     */
    private ArrayList<SellorEntity.Data.OneOrder> albumlist = new ArrayList<SellorEntity.Data.OneOrder>();;

    /**
     * Orders of the latest page after the first, held only until they are appended to albumlist.
     */
    private ArrayList<SellorEntity.Data.OneOrder> newalbumlist;

    /**
     * Created in initData on the thread that calls it. The adapter's timer thread posts countdown
     * ticks and removals through it, so the list and adapter are changed on that thread.
     */
    private Handler handler = null;

    private int pageLayout = R.layout.fragment_shopping_pay_order;

    /**
     * Only the first call inflates the view and marks it prepared; loadData then still waits for
     * the base class's visibility flag.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = View.inflate(getActivity(), pageLayout, null);
            isPrepared = true;
            loadData();
        }
        return view;
    }

    @Override
    public void loadData() {
        // Both flags from the base class must be set. Each call that passes builds a new handler,
        // re-wires the listeners and fetches the current page.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initData();
            getDataFromServer();
        }
    }

    public void initData() {

        handler = new Handler();

        // Missing keys come back as null.
        SharedPreferences sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);

        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview = (LoadMoreListView) view.findViewById(R.id.lv_listview);


        // The refresh layout and the list view are linked both ways, so each can end the other's
        // loading state.
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);


        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);


        // After a one-second delay, clears the shown list and refreshes the adapter at once.
        // Because the adapter shares that list, its rows disappear before page 1 is fetched again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                            // Clearing the last appended page does not touch albumlist, which
                            // already holds copies of its references.
                            newalbumlist.clear();
                        }
                        currentPage = 1;
                        getDataFromServer();
                    }
                }, 1000);
            }
        });


        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads more only when the last row is visible and its bottom edge sits inside the
                // list's height, so the list is truly at its end. The adapter check skips this
                // before the first page has arrived.
                if (adapter != null && lv_listview.getAdapter() != null && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1
                        //判断是否滚动到底部
                        && (lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) //判断ListView是否能滚动
                        ) {
                    // For example, with pageCount 3 and currentPage 2, page 3 is requested after
                    // one second. At currentPage 3 the else branch runs instead.
                    if (currentPage < pageCount) {
                        lv_listview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentPage += 1;
                                // 加载更多
                                getDataFromServer();
                            }
                        }, 1000);
                    } else {
                        // No pages are left: mark the list as complete and stop both loading
                        // indicators.
                        lv_listview.setHaveMoreData(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                }

            }
        });
    }

    /**
     * Posts page, a fixed pageSize of 8, an empty key and type "1". Every route through the
     * callbacks ends by stopping the spinners, unless the fragment has been detached.
     */
    private void getDataFromServer() {

        OkHttpUtils
                .post()
                .url(URLTOServer.GetSellorOrders)
                .addParams("page", "" + currentPage)
                .addParams("pageSize", "8")
                .addParams("key", "")
                .addParams("type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A detached fragment has no activity, so the reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Replaces the whole activity layout with the exception page. click() must
                        // follow, because it looks up that page's views in the activity.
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
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // getString throws if "state" is absent; that lands in the catch,
                                // which also shows the exception page.
                                String result = obj.getString("state");
                                if ("success".equals(result)) {
                                    parseData(response);
                                } else if ("noSeller".equals(result)) {
                                    // No seller session: calling the session endpoint leads to a
                                    // fresh fetch once it succeeds.
                                    getSeller_getDataFromServer();
                                } else if ("error".equals(result)) {
                                    getActivity().setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
                                } else if ("noLogin".equals(result)) {
                                    // Session lost: log in again with the stored credentials, then
                                    // fetch again. Any other state only stops the spinners below.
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
                        // Stops the refresh and load-more indicators whichever branch ran above.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });
    }

    /**
     * Gson maps the same reply into SellorEntity. Page 1 replaces the list and builds a new
     * adapter, later pages append, and a page beyond pageCount only shows a toast.
     */
    private void parseData(String response) {
        if (response != null) {
            Gson gson = new Gson();
            SellorEntity entity = gson.fromJson(response, SellorEntity.class);
            if ("success".equals(entity.state)) {
                pageCount = entity.data.pageCount;
                // An empty result is treated as a single page, so a first request with pageCount 0
                // still renders as page 1 of 1.
                if (pageCount == 0) {
                    pageCount = 1;
                }
                if (currentPage <= pageCount) {
                    if (currentPage == 1) {
                        // Page 1 takes the server's list as the new shown list.
                        albumlist = entity.data.orders;
                        if (adapter != null) {
                            // The old adapter's timer is cancelled before a replacement is built,
                            // so it stops posting ticks for its previous list.
                            adapter.timer.cancel();
                        }
                        // With one page, load-more is switched off straight away.
                        if (pageCount == 1) {
                            lv_listview.setHaveMoreData(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                            lv_listview.onLoadComplete();
                        }
                        if (albumlist != null) {
                            if (albumlist.size() > 0) {
                                // The new adapter starts its own timer and gets albumlist itself
                                // as listAll.
                                adapter = new PayHereOrderAdapter(getActivity(), albumlist);
                                lv_listview.setAdapter(adapter);
                            } else {
                                // An empty or missing list detaches the adapter and puts the tip
                                // text in its place.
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
                            newalbumlist.clear();
                        }
                        // The previous page's list is cleared before the reference is replaced;
                        // its entries were already added to albumlist.
                        newalbumlist = entity.data.orders;
                        if (albumlist != null) {
                            if (newalbumlist != null) {
                                if (newalbumlist.size() == 0) {
                                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The adapter's listAll is this same list, so one notify is
                                    // enough to show the new rows.
                                    albumlist.addAll(newalbumlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "数据已全部加载", Toast.LENGTH_SHORT).show();
                }
            } else if ("error".equals(entity.state)) {
                getActivity().setContentView(StaticData.exceptionPage);
                click();
                Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the phone and password read in initData. Only a "success" state re-runs
     * getDataFromServer; other states and parse errors end silently, and a network failure shows a
     * toast.
     */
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
                       if (getActivity() != null) {
                           Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                       }
                   }

                   @Override
                   public void onResponse(String response) {
                       if (response != null) {
                           try {
                               JSONObject object = new JSONObject(response);
                               String state = object.getString("state");
                               if (state.equals("success")) {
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
     * Binds one row per order, with the order's goods in a nested grid. A per-second timer drives
     * the countdown stored in each order's timeLength.
     */
    class PayHereOrderAdapter extends BaseAdapter {

        private int state = 0;

        private Context context;

        private String serverError = "服务器异常";

        private String serverOver = "网络异常";

        /**
         * The fragment's albumlist object itself, so index positions here match those used in the
         * click handlers.
         */
        public ArrayList<SellorEntity.Data.OneOrder> listAll;

        /**
         * Fires first at once and then every 1000 ms. It is cancelled when page 1 is reloaded and
         * in onDestroy.
         */
        private Timer timer;

        /**
         * Posted through the handler by the timer. Its notifyDataSetChanged rebinds the visible
         * rows, and each bind calls setTime, which removes expired orders.
         */
        Runnable countdownTick = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).timeLength > 1000) {
                        listAll.get(i).timeLength -= 1000;
                    }
                }
                notifyDataSetChanged();
            }
        };

        /**
         * The countdown starts as soon as the adapter is built.
         */
        public PayHereOrderAdapter(Context context, ArrayList<SellorEntity.Data.OneOrder> listAll) {
            this.context = context;
            this.listAll = listAll;
            startCountdown();
        }

        // 每秒递减剩余时间并刷新列表
        private void startCountdown() {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Every second each order's timeLength drops by 1000 ms while it is above
                    // 1000, so it stops at a value in (0, 1000], e.g. 2500 → 1500 → 500. The list
                    // is changed and refreshed in countdownTick, posted through the fragment's handler.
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
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses the ViewHolder stored in the row's tag when a row is recycled. Fields are set
         * only when present, so a recycled row keeps whatever text or image it last showed for a
         * null name, null portrait, null goods or zero price.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_sellororders_paylist, null);
                viewHolder = new ViewHolder();
                viewHolder.buyer_pic = (CircleImageView) convertView.findViewById(R.id.buyer_pic);
                viewHolder.buyer_name = (TextView) convertView.findViewById(R.id.buyer_name);
                viewHolder.totalworksCount = (TextView) convertView.findViewById(R.id.tv_workscount);
                viewHolder.totalworksPrice = (TextView) convertView.findViewById(R.id.tv_totalprice);
                viewHolder.gridLisview = (MyGridView) convertView.findViewById(R.id.gv_lisview);
                convertView.setTag(viewHolder);
            }
            // The listener is attached on every bind so the captured position always matches the
            // row now shown. It opens the order details as the seller's pay view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", albumlist.get(position).orderId);
                    intent.putExtra("type", "seller");
                    intent.putExtra("bands", "sellerpay");
                    intent.setClass(getActivity(), OrderDetailsActivity.class);
                    startActivity(intent);
                }
            });

            //创建配置过得DisplayImageOption对象
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj)
                    .showImageOnFail(R.drawable.load_new_tyj)
                    .build();

            // Guards against binding after every order has been removed.
            if (listAll.size() > 0) {
                if (listAll.get(position).portrait != null) {
                    ImageLoader.getInstance().displayImage(listAll.get(position).portrait, viewHolder.buyer_pic, options);
                }
                if (listAll.get(position).nickName != null) {
                    viewHolder.buyer_name.setText(listAll.get(position).nickName);
                }
                if (listAll.get(position).goods != null) {
                    // The count text uses the number of goods in this order.
                    viewHolder.totalworksCount.setText("共" + listAll.get(position).goods.size() + "幅藏品");
                    ArrayList<SellorEntity.Data.OneOrder.Good> goods = listAll.get(position).goods;
                    // A new grid adapter is built for each bind and gets the row position, so a
                    // tap on a grid cell opens the same order as a tap on the row.
                    GridAdapter gridAdapter = new GridAdapter(position, goods, getActivity());
                    viewHolder.gridLisview.setAdapter(gridAdapter);
                }
                if (listAll.get(position).price != 0) {
                    viewHolder.totalworksPrice.setText(String.valueOf(listAll.get(position).price));
                }
                // Either formats the remaining time or schedules removal of expired orders.
                setTime(viewHolder, position);
            }

            return convertView;
        }

        public class ViewHolder {

            private CircleImageView buyer_pic;

            private TextView buyer_name;

            private TextView totalworksCount;

            private TextView totalworksPrice;

            private MyGridView gridLisview;
        }

        /**
         * Lists the goods of one order, filling only the picture and the name.
         */
        class GridAdapter extends BaseAdapter {

            /**
             * Row index of the parent order in albumlist, used when a cell is tapped.
             */
            public int listPosition;

            public int topposition;

            public ArrayList<SellorEntity.Data.OneOrder.Good> goodList;

            public Activity mActivity;

            public String id;

            /**
             * The activity passed in is used both to inflate the cells and as the origin of the
             * details intent.
             */
            public GridAdapter(int listPosition, ArrayList<SellorEntity.Data.OneOrder.Good> goodList, Activity activity) {
                this.goodList = goodList;
                this.mActivity = activity;
                this.listPosition = listPosition;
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

                    convertView = View.inflate(mActivity, R.layout.item_buyerorder_sendlist_list, null);
                    holder = new Holder();

                    holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
                    holder.workName = (TextView) convertView.findViewById(R.id.work_name);
                    holder.workprice = (TextView) convertView.findViewById(R.id.work_price);

                    holder.work_s_f_class = (TextView) convertView.findViewById(R.id.work_s_f_class);
                    holder.workwclass = (TextView) convertView.findViewById(R.id.work_wclass);
                    holder.worksize = (TextView) convertView.findViewById(R.id.work_size);

                    convertView.setTag(holder);
                }
                // Opens the parent order through albumlist.get(listPosition), not the good's own
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("orderId", albumlist.get(listPosition).orderId);
                        intent.putExtra("type", "seller");
                        intent.putExtra("bands", "sellerpay");
                        intent.setClass(mActivity, OrderDetailsActivity.class);
                        startActivity(intent);
                    }
                });

                //创建配置过得DisplayImageOption对象
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.load_new_tyj)
                        .showImageOnFail(R.drawable.load_new_tyj)
                        .build();

                if (goodList.get(position).image != null) {
                    ImageLoader.getInstance().displayImage(goodList.get(position).image, holder.workPicture, options);
                }

                if (goodList.get(position).goodsName != null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }

                return convertView;
            }
        }

        /**
         * Expects {unused, hours, minutes, seconds}. It takes away one second, borrowing from
         * minutes and hours, then zero-pads each part into "HH:MM:SS". For example, {0, 2, 5, 30}
         * gives "02:05:29", and {0, 1, 0, 0} borrows twice: seconds become 59, minutes become 59,
         * hours become 0, so the result is "00:59:59".
         */
        public void setTimeShow(long[] times, ViewHolder cache) {
            long l = times[0];

            long mhour = times[1];
            long mmin = times[2];
            long msecond = times[3] - 1;

            if (msecond < 0) {
                mmin = mmin - 1;
                msecond = 59;
                if (mmin < 0) {
                    mmin = 59;
                    mhour = mhour - 1;
                }
            }

            String mhourtext;
            String mmintext;
            String msecondtext;

            if (mhour < 10) {
                mhourtext = "0" + mhour;
            } else {
                mhourtext = mhour + "";
            }
            if (mmin < 10) {
                mmintext = "0" + mmin;
            } else {
                mmintext = mmin + "";
            }
            if (msecond < 10) {
                msecondtext = "0" + msecond;
            } else {
                msecondtext = msecond + "";
            }
            String strTime = mhourtext + ":" + mmintext + ":" + msecondtext;
        }

        public class Holder {

            private ImageView workPicture;

            private TextView workName;

            private TextView workprice;

            private TextView work_s_f_class;

            private TextView workwclass;

            private TextView worksize;
        }

        /**
         * Above 1000 ms, the milliseconds are split into whole hours, minutes and seconds. For
         * example, 3725000 ms becomes 3725 s, giving h = 1, m = 2 and s = 5, which setTimeShow
         * formats as "01:02:04". At 1000 ms or below, which the countdown tick eventually reaches,
         * removal is scheduled instead.
         */
        private void setTime(ViewHolder cache, int position) {
            if (listAll.get(position).timeLength > 1000) {
                long useTime = listAll.get(position).timeLength;
                useTime = useTime / 1000; // 毫秒转为秒

                int h = (int) (useTime / 3600);
                int m = (int) (useTime / 60 % 60);
                int s = (int) (useTime % 60);

                long l = 0;

                long[] times = {l, h, m, s};

                setTimeShow(times, cache);
            } else if (listAll.get(position).timeLength <= 1000) {
                // The removal is posted rather than done inline, so the list does not shrink while
                // getView is still binding the current row.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Walks backwards so that removing index i does not shift the entries not
                        // yet checked. Every order at or below 1000 ms is removed, not only this
                        // row's.
                        for (int i = listAll.size() - 1; i >= 0; i--) {
                            if (listAll.get(i).timeLength <= 1000) {
                                listAll.remove(i);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Stops the adapter's timer so that no more ticks are posted through the handler once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts to the seller-session endpoint with no parameters. A "success" state triggers another
     * fetch of the current page; a network failure only shows a toast, and parse errors are only
     * printed.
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
                           Toast.makeText(getActivity(), serverOver, Toast.LENGTH_SHORT).show();
                       }
                   }

                   @Override
                   public void onResponse(String response) {
                       try {
                           if (response != null) {
                               JSONObject obj = new JSONObject(response);
                               String state = obj.getString("state");
                               if (state.equals("success")) {
                                   getDataFromServer();
                               }
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
               });

    }

    /**
     * Wires the buttons of the exception page now set as the activity's content, so it must run
     * after setContentView. Retry restarts SellorOrders with item "1", closes this activity and
     * turns off the transition animation. It does this only when
     * NoDoubleClickListener.isFastClick() returns false.
     */
    public void click() {
        RelativeLayout exceptionPage = (RelativeLayout) getActivity().findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(getActivity(), SellorOrders.class);
                    intent.putExtra("item", "1");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        // The back arrow on the exception page just closes the activity.
        ImageView back = (ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
