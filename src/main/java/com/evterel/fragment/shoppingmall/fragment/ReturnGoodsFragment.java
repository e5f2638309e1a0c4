/*
 * Shows the buyer's return-goods orders as a paged list with pull-to-refresh and load-more,
 * fetching twelve orders per page. initView reads the stored login data, wires the refresh and
 * load-more listeners around the shared currentPage counter, and requests page 1.
 * getDataFromServer posts that page number. A success reply whose page still matches currentPage
 * goes to parseData, which replaces the list for page 1 and appends to it for later pages. A
 * noLogin reply triggers reLogin, which logs in again with the stored phone and password and then
 * repeats the fetch; failures swap the activity to a shared error layout, and click binds that
 * layout's reload and back buttons.
 */
package com.evterel.fragment.shoppingmall.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.evterel.fragment.find.fragment.BaseDiscoverFragment;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.shoppingmall.activity.BuyerSHActivity;
import com.evterel.fragment.shoppingmall.activity.ReturnBackActivity2;
import com.evterel.fragment.shoppingmall.activity.ReturnGoodOrderDetail;
import com.evterel.fragment.shoppingmall.orders.entity.BuyerReturnGoodEntity;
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

public class ReturnGoodsFragment extends BaseDiscoverFragment {

    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LoadMoreListView lv_listview;
    /**
     * Toast text for an error state or a null reply; serverOver is used for network failures and
     * for a later page that arrives while albumlist is null.
     */
    private String serverError="服务器异常";//服务器数据出错
    private String serverOver="网络异常";
    /**
     * Read, like password, from the private "data" preferences in initView, and sent by reLogin to
     * re-authenticate.
     */
    private String userPhone;
    /**
     * Rows backing the adapter: a page-1 reply replaces this reference with the parsed list, and
     * later pages are copied into it, so it grows by one page per load.
     */
    private ArrayList<BuyerReturnGoodEntity.Data.OneOrder> albumlist=new ArrayList<>();
    /**
     * Holds only the orders of the latest page above 1 until they are copied into albumlist; it is
     * null until the first such page arrives.
     */
    private ArrayList<BuyerReturnGoodEntity.Data.OneOrder> newalbumlist;
    private ReturnGoodAdapter adapter;
    private String password;
    /**
     * Page to request next, starting at 1; refresh resets it to 1, and load-more raises it just
     * before calling getDataFromServer, which snapshots it so that stale replies can be dropped.
     */
    private int currentPage = 1; //当前页
    /**
     * Total pages reported by the server, raised to at least 1 in parseData; load-more stops once
     * currentPage reaches it, and it stays 0 until a reply with orders arrives.
     */
    private int pageCount;//总页数
    private String userId;


    /**
     * Links the refresh container and the list to each other before any listener can fire,
     * registers the refresh and load-more handlers, then loads page 1 at once.
     */
    @Override
    public View initView() {
        SharedPreferences sharedata = mActivity.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone", null);
        password=sharedata.getString("password",null);
        userId=sharedata.getString("userId",null);
        View view= View.inflate(mActivity, R.layout.fragment_shop_returngood, null);
        mSwipeRefreshLayout=(RefreshAndLoadMoreView)view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview=(LoadMoreListView)view.findViewById(R.id.lv_listviews);
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs 1000 ms after the pull; it resets paging to page 1 and turns load-more back
                // on, because reaching the last page earlier set haveMoreData to false.
                mSwipeRefreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (newalbumlist!=null) {
                            newalbumlist.clear();
                        }
                        // 下拉开启后的代码
                        lv_listview.setHaveMoreData(true);
                        currentPage=1;
                        getDataFromServer();

                    }
                }, 1000);
            }
        });
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads more only when the list has rows, the last row is the last visible
                // position, and that row's bottom edge lies inside the list, that is, when the
                // list is scrolled fully to its end.
                if (lv_listview.getAdapter() != null && lv_listview.getAdapter().getCount() > 0  //adapter已经实现
                        && lv_listview.getLastVisiblePosition() == lv_listview.getAdapter().getCount() - 1  //屏幕显示在listview的adapter的最后一个位置
                        && lv_listview.getChildAt(lv_listview.getChildCount() - 1).getBottom() <= lv_listview.getHeight()) { //listview的最后一个的bottom小于listview的高度
                    // Example: with pageCount 3, pages 2 and 3 are each fetched after a one-second
                    // delay; at currentPage 3 the else branch marks the list as exhausted and
                    // stops both spinners.
                    if (currentPage < pageCount) {  //页数没到最后一页
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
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
        // The first load runs with currentPage 1, so parseData takes its replace branch.
        getDataFromServer();
        return view;
    }


    /**
     * Posts the current page with a fixed pageSize of 12 and routes the reply by its state field;
     * both spinners are stopped after the error callback and after every reply, whatever its
     * outcome.
     */
    private void getDataFromServer() {
        // Captured before the asynchronous call. If a refresh changes currentPage while this
        // request is in flight, a success reply for the old page is dropped rather than merged.
        // Example: page 2 is requested, the user refreshes to page 1, and the page-2 reply then
        // arrives with currentPage 1, so it is ignored.
        final int requestedPage = currentPage;
        OkHttpUtils.post()
                .url(URLTOServer.BuyerReturnGoods)
                .addParams("page", String.valueOf(requestedPage))
                .addParams("pageSize", "12")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The whole activity content is replaced with the shared error layout, so
                        // click must run afterwards to bind the reload and back buttons that exist
                        // only in that layout.
                        mActivity.setContentView(StaticData.exceptionPage);//加载自定义异常页面
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response!=null) {
                            try {
                                JSONObject ob= new JSONObject(response);
                                String result=ob.getString("state");
                                // Only a success state with a matching page is parsed; error shows
                                // the error page, noLogin re-authenticates, and any other state
                                // just stops the spinners.
                                if ("success".equals(result)) {
                                    if (requestedPage == currentPage) {
                                        parseData(response);
                                    }
                                }else if ("error".equals(result)) {
                                    mActivity.setContentView(StaticData.exceptionPage);//加载自定义异常页面
                                    click();
                                    Toast.makeText(mActivity,serverError, Toast.LENGTH_SHORT).show();
                                }else if ("noLogin".equals(result)) { //需要重新登录
                                    // reLogin refetches on success with whatever currentPage holds
                                    // at that moment.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                mActivity.setContentView(StaticData.exceptionPage);//加载自定义异常页面
                                click();
                                e.printStackTrace();
                            }
                        }else {
                            mActivity.setContentView(StaticData.exceptionPage);//加载自定义异常页面
                            click();
                            Toast.makeText(mActivity,serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every reply, including the noLogin path, so the spinners stop
                        // while the re-login request is still pending.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }
                });

    }

    /**
     * Converts the reply with Gson and applies it by page: page 1 replaces the adapter data and
     * later pages are appended. A count of 0 only shows a toast and leaves the current list
     * unchanged.
     */
    private void parseData(String response) {
        if(response!=null){
            Gson gson=new Gson();
            BuyerReturnGoodEntity entity=gson.fromJson(response,BuyerReturnGoodEntity.class);
            if ("success".equals(entity.state)) {
                int count=entity.data.count;
                if(count>0){
                    pageCount=entity.data.pageCount;
                    // A zero page count is treated as one page, so a single-page reply still
                    // disables load-more below.
                    if (pageCount==0) {
                        pageCount=1;
                    }
                    // When currentPage is past the reported total, nothing is added and only a
                    // toast is shown.
                    if (currentPage<=pageCount) {
                        if (currentPage==1) {
                            // Clearing empties the list the current adapter holds before the
                            // reference is switched to the new page's orders.
                            if (albumlist!=null) {
                                albumlist.clear();
                            }
                            albumlist = entity.data.orders;
                            // With a single page, the list is marked as having no more data right
                            // away and both spinners are stopped.
                            if (pageCount==1) { //总页数为1时
                                lv_listview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                lv_listview.onLoadComplete();
                            }
                            // A new adapter is built only for a non-empty page. A null orders list
                            // removes the adapter and shows a tip, while an empty non-null list
                            // leaves the adapter untouched.
                            if (albumlist!=null) {
                                if (albumlist.size()>0) {
                                    adapter = new ReturnGoodAdapter(mActivity, albumlist);
                                    lv_listview.setAdapter(adapter);
                                }

                            } else {
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无数据");
                            }
                        }

                        // Later pages are copied into albumlist, which is the list the adapter was
                        // built with, so notifyDataSetChanged is enough without a new adapter.
                        // Example: 12 rows on page 1 plus 5 on page 2 gives 17 rows.
                        if (currentPage>1) {
                            if (newalbumlist!=null) {
                                newalbumlist.clear();
                            }
                            newalbumlist=entity.data.orders;
                            if (albumlist!=null) {
                                if(newalbumlist!=null){
                                    if (newalbumlist.size()==0) {
                                        Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    }else{
                                        albumlist.addAll(newalbumlist);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }else {
                                Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }


                }else {
                    Toast.makeText(mActivity, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }else if ("error".equals(entity.state)){
                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // Posts the stored phone and password to the re-login endpoint, and on a success state
        // repeats getDataFromServer for the current page; a network failure, any other state or a
        // malformed reply is ignored without feedback.
        OkHttpUtils.post()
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
                        if (response!=null) {
                            try {
                                JSONObject ob = new JSONObject(response);
                                String result = ob.getString("state");
                                if (result.equals("success")) { //成功登录后，获取数据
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
     * 当前页面的点击事件
     */
    public void click() {
        /**
         * 点击重新加载
         */
        RelativeLayout loadagain=(RelativeLayout)mActivity.findViewById(R.id.loading_again);
        // Both views are looked up on the activity rather than the fragment because they belong to
        // the error layout set by setContentView, so this method must run only after that swap.
        loadagain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeated taps; a reload starts BuyerSHActivity and
                // finishes the current activity with no transition animation.
                if( !NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(mActivity, BuyerSHActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        /**
         * 返回
         */
        ImageView back = (ImageView) mActivity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    /**
     * Renders one row per order from listAll, which is the fragment's albumlist, so rows appended
     * by parseData show up after notifyDataSetChanged.
     */
    class ReturnGoodAdapter extends BaseAdapter {
        private Context context;
        private int state=0;
        private String serverError="服务器异常";
        private String serverOver="网络异常";
        public ArrayList<BuyerReturnGoodEntity.Data.OneOrder> listAll;
        public ReturnGoodAdapter(Context context,ArrayList<BuyerReturnGoodEntity.Data.OneOrder> orderList) {
            this.context = context;
            this.listAll=orderList;
        }
        @Override
        public int getCount() {
            return listAll.size();
        }

        /**
         * getItem returns null, so the click handlers read orders straight from listAll by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views of one goods cell in the nested grid; ViewHolder below holds the views of the
         * order row itself.
         */
        public class Holder {
            /**
             * 产品名称
             */
            private TextView workName;
            /**
             * 产品图片
             */
            private ImageView workPicture;
            private TextView tv_require;


        }
        public class ViewHolder{
            //商铺图片
            private ImageView shoppic;
            //订单编号
            private TextView orderid;
            //日期时间
            private TextView ordertime;
            //订单状态
            private TextView orderstate;
            //店铺名称
            private TextView shopname;
            //商品
            private MyGridView gridLisview;
        }

        /**
         * Inflates and tags a ViewHolder only for new rows; recycled rows reuse the tag, and their
         * texts are then set from the order at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();

            }else{
                convertView = View.inflate(context, R.layout.item_list_returnback, null);
                viewHolder = new ViewHolder();
                viewHolder.shoppic=(ImageView)convertView.findViewById(R.id.shop_pic);
                viewHolder.orderid=(TextView)convertView.findViewById(R.id.tv_id);
                viewHolder.ordertime=(TextView)convertView.findViewById(R.id.tv_time);
                viewHolder.orderstate=(TextView)convertView.findViewById(R.id.tv_state);
                viewHolder.shopname=(TextView)convertView.findViewById(R.id.shop_name);
                viewHolder.gridLisview=(MyGridView) convertView.findViewById(R.id.gv_lisviews);

                convertView.setTag(viewHolder);

            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)// 是否缓存都内存中
                    .cacheOnDisk(true)// 是否缓存到sd卡上
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置最低配置
                    .showImageOnLoading(R.drawable.load_new_tyj)// 设置图片下载中显示的图片
                    .showImageOnFail(R.drawable.load_new_tyj)// 设置下载失败后显示的图片
                    .build();
            if(listAll.size()>0)
            {
                // Only state codes "2", "3" and "4" map to labels. Other codes leave the label
                // empty.
                if (listAll.get(position).state!=null) {
                    if ("2".equals(listAll.get(position).state)) {
                        viewHolder.orderstate.setText("待发货");
                    }else if ("3".equals(listAll.get(position).state)) {
                        viewHolder.orderstate.setText("待收货");
                    }else if ("4".equals(listAll.get(position).state)) {
                        viewHolder.orderstate.setText("已收货");
                    }else {
                        viewHolder.orderstate.setText("");
                    }

                }
                if (listAll.get(position).shopName!=null) {
                    viewHolder.shopname.setText(listAll.get(position).shopName);
                }
                if (listAll.get(position).orderId!=null) {
                    viewHolder.orderid.setText(listAll.get(position).orderId);
                }
                if (listAll.get(position).time!=null) {
                    viewHolder.ordertime.setText(listAll.get(position).time);
                }
                // Each row gets a new GridAdapter for its goods, along with the row position, so
                // taps inside the grid resolve to this same order.
                if (listAll.get(position).goods!=null) {
                    ArrayList<BuyerReturnGoodEntity.Data.OneOrder.Good> grouplist=listAll.get(position).goods;
                    viewHolder.gridLisview.setAdapter(new GridAdapter(grouplist,position));
                }

                // Tapping the row opens ReturnGoodOrderDetail with this order's orderId.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ReturnGoodOrderDetail.class);
                        intent.putExtra("orderId", listAll.get(position).orderId);
                        startActivity(intent);


                    }
                });
            }
            return convertView;
        }

        /**
         * Lists the goods of one order inside the row's MyGridView; topposition is the order's
         * index in listAll and is used to look up the orderId when a goods cell is tapped.
         */
        class GridAdapter extends BaseAdapter{
            public ArrayList<BuyerReturnGoodEntity.Data.OneOrder.Good> goodList;
            public String id;
            public int topposition;
            public GridAdapter(ArrayList<BuyerReturnGoodEntity.Data.OneOrder.Good> goodList,int topposition){
                this.goodList=goodList;
                this.topposition=topposition;
            }
            @Override
            public int getCount() {
                return goodList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            /**
             * getItem returns null and the id is always 0, so cells are identified only by their
             * position.
             */
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                if (convertView != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = View.inflate(context, R.layout.listitem_shop_returngoods, null);
                    holder = new Holder();
                    holder.workPicture = (ImageView) convertView.findViewById(R.id.work_pic);
                    holder.workName = (TextView) convertView.findViewById(R.id.work_name);
                    holder.tv_require = (TextView) convertView.findViewById(R.id.tv_require);
                    convertView.setTag(holder);
                }
                // Tapping a goods cell opens the same order detail screen as tapping its row.
                convertView.setOnClickListener(new View.OnClickListener() {//该商品跳转到详情页

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ReturnGoodOrderDetail.class);
                        intent.putExtra("orderId", listAll.get(topposition).orderId);
                        startActivity(intent);


                    }
                });

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)// 是否缓存都内存中
                        .cacheOnDisk(true)// 是否缓存到sd卡上
                        .bitmapConfig(Bitmap.Config.RGB_565) // 设置最低配置
                        .showImageOnLoading(R.drawable.load_new_tyj)// 设置图片下载中显示的图片
                        .showImageOnFail(R.drawable.load_new_tyj)// 设置下载失败后显示的图片
                        .build();

                // Images load through the ImageLoader singleton with memory and disk caching and a
                // placeholder while loading and on failure; a null image URL skips loading.
                if (goodList.get(position).image != null) {
                    ImageLoader.getInstance()
                            .displayImage(goodList.get(position).image, holder.workPicture, options);
                }
                //商品名称
                if (goodList.get(position).goodsName != null) {
                    holder.workName.setText(goodList.get(position).goodsName);
                }
                // The tv_require view opens ReturnBackActivity2 for this single goods line,
                // passing its goodsOrderId as theId and "ReturnGoodsFragment" as act.
                holder.tv_require.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ReturnBackActivity2.class);
                        intent.putExtra("theId", goodList.get(position).goodsOrderId);
                        intent.putExtra("act", "ReturnGoodsFragment");
                        startActivity(intent);
                    }
                });
                return convertView;
            }

        }

    }

}
