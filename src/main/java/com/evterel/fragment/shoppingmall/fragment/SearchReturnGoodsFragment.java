/*
 * Shows the signed-in user's return-goods records as a paged list with swipe-to-refresh and
 * load-more, and lets the user act on each record. initView reads the stored phone, password and
 * userId, links the refresh layout and list view to each other, and requests page 1.
 * getDataFromServer posts the page number with a page size of 12. A success state goes to
 * parseData, a "noLogin" state goes to reLogin, which signs in again and repeats the request, and
 * failures replace the screen with the exception page that click wires up. parseData replaces the
 * rows on page 1 and appends them on later pages, sharing currentPage and pageCount with the
 * scroll listeners. ReturnGoodAdapter draws each record by its state, confirms and sends return
 * cancellations, and opens the shipping-info, logistics and detail screens.
 */
package com.evterel.fragment.shoppingmall.fragment;

import android.app.Dialog;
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
import com.evterel.fragment.shoppingmall.activity.BuyerSHActivity;
import com.evterel.fragment.shoppingmall.activity.EditTransportInfo;
import com.evterel.fragment.shoppingmall.activity.SearchReturnGoodDetail;
import com.evterel.fragment.shoppingmall.activity.buy.activity.ViewLogisticsActivity;
import com.evterel.fragment.shoppingmall.orders.entity.SearchReturnGoodEntity;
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
 * Title: SearchReturnGoodsFragment
 * Description:
 * 退货
 */
public class SearchReturnGoodsFragment extends BaseDiscoverFragment {

    /**
     * Total page count from the last successful parse, compared with currentPage by load-more. It
     * stays 0 until a response arrives, so a load-more fired earlier takes the "no more data"
     * branch because 1 < 0 is false.
     */
    private int pageCount;
    /**
     * Toast text for a server-side failure; serverOver below is used for network failures.
     */
    private String serverError = "服务器异常";
    private String serverOver = "网络异常";
    private LoadMoreListView lv_listview;
    /**
     * Rows shown by the adapter. On page 1 this field is replaced by the parsed goods list rather
     * than filled, and later pages are appended into that same object.
     */
    private ArrayList<SearchReturnGoodEntity.Data.Goods> albumlist = new ArrayList<SearchReturnGoodEntity.Data.Goods>();//退货数据集合
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * 1-based page index sent as "page". Only load-more increments it, and a refresh resets it to
     * 1.
     */
    private int currentPage = 1;
    /**
     * userPhone and password are read from the "data" preferences and sent by both re-login
     * requests. They are null when nothing was stored.
     */
    private String userPhone;
    private String password;
    private ReturnGoodAdapter adapter;
    private String userId;
    private int sendposition;

    /**
     * Builds the list screen, registers the refresh and load-more callbacks, and starts the first
     * request before returning the inflated view.
     */
    @Override
    public View initView() {
        //获取手机号码和密码
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // getString returns the null default when a key is absent, so these fields may be null for
        // the rest of the fragment's life.
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);
        userId = sharedata.getString("userId", null);
        View view = View.inflate(mActivity, R.layout.fragment_shop_returngood, null);
        mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.mSwipeRefreshLayout);
        lv_listview = (LoadMoreListView)view.findViewById(R.id.lv_listviews);
        // The two views keep references to each other so that refreshing and loading more can
        // coordinate their spinner and footer. Both calls are needed.
        mSwipeRefreshLayout.setLoadMoreListView(lv_listview);
        lv_listview.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reset and reload run 1000 ms after the pull gesture, on the layout's
                        // message queue.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // newalbumlist stays null until a page above 1 has been parsed.
                                // Its entries were already copied into albumlist by addAll, so
                                // clearing it does not remove shown rows.
                                if(newalbumlist!=null){
                                    newalbumlist.clear();
                                }
                                // Re-enables load-more, because reaching the last page turns it
                                // off.
                                lv_listview.setHaveMoreData(true);
                                currentPage = 1;
                                getDataFromServer();
                            }
                        }, 1000);

                    }
                });
        lv_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Proceeds only when the list is scrolled fully to its end: the last adapter row
                // is the last visible position and the bottom of the last child fits within the
                // list height. For example, with 12 rows the last visible position must be 11.
                if (lv_listview.getAdapter() != null
                        && lv_listview.getAdapter().getCount() > 0
                        && lv_listview.getLastVisiblePosition() == lv_listview
                        .getAdapter().getCount() - 1
                        && lv_listview.getChildAt(
                        lv_listview.getChildCount() - 1)
                        .getBottom() <= lv_listview.getHeight()
                        ) {
                    // With pageCount 3, pages 2 and 3 are requested. Once currentPage reaches 3,
                    // the else branch turns loading off and stops the spinner and footer.
                    if (currentPage < pageCount) {
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The increment happens inside the delayed task, so currentPage
                                // changes only when the request is actually sent.
                                currentPage++;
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
        // First load, for currentPage 1.
        getDataFromServer();
        return view;
    }

    /**
     * 访问服务器获取数据
     */
    private void getDataFromServer() {
        // Posts the current page with a fixed page size of 12. The callbacks then update the list
        // and always stop the refresh spinner and load-more footer.
        OkHttpUtils
                .post()
                .url(URLTOServer.getBackGoodsInfo)
                .addParams("page", String.valueOf(currentPage))
                .addParams("pageSize", "12")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        // Replaces the whole activity content with the exception layout. click()
                        // must run after this because it looks up the retry and back views inside
                        // that layout.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            //要根据api返回的数据来指定请求成功和请求失败
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // getString throws JSONException when "state" is missing, which
                                // sends control to the catch block and the exception page.
                                String result = jsonObject.getString("state");
                                if ("success".equals(result)) {
                                    // The same response string is parsed again, this time with
                                    // Gson, inside parseData.
                                    parseData(response);
                                }else if("error".equals(result)){
                                    mActivity.setContentView(StaticData.exceptionPage);
                                    click();
                                    Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                }else if("noLogin".equals(result)){
                                    // After signing in again, reLogin repeats the request for the
                                    // same currentPage.
                                    reLogin();
                                }
                            } catch (JSONException e) {
                                mActivity.setContentView(StaticData.exceptionPage);
                                click();
                                e.printStackTrace();
                            }

                        } else {
                            mActivity.setContentView(StaticData.exceptionPage);
                            click();
                            Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch, including the catch, so the spinner and footer
                        // stop once any response arrives.
                        mSwipeRefreshLayout.setRefreshing(false);
                        lv_listview.onLoadComplete();
                    }

                });
    }
    /**
     * Goods from the most recent page above 1. It is used only for that response before being
     * appended.
     */
    private ArrayList<SearchReturnGoodEntity.Data.Goods> newalbumlist; //下一页的数据集合
    /**
     * 解析数据
     */
    private void parseData(String response) {
        if(response!=null){
            Gson gson = new Gson();
            SearchReturnGoodEntity entity = gson.fromJson(response,SearchReturnGoodEntity.class);
            if("success".equals(entity.state)){
                int count = entity.data.count;
                if(count>0){
                    //解析页数
                    pageCount = entity.data.pageCount;
                    // A server pageCount of 0 is treated as a single page, so load-more stops at
                    // page 1.
                    if(pageCount==0){
                        pageCount = 1;
                    }
                    // For example, currentPage 4 with pageCount 3 gets the "all loaded" toast and
                    // no list change.
                    if(currentPage<=pageCount){
                        if (currentPage==1) {
                            if(albumlist!=null){
                                // This clears the list object that the previous adapter holds. A
                                // new adapter is created below for the replacement list.
                                albumlist.clear();
                            }
                            albumlist = entity.data.goods;
                            // With a single page, load-more is turned off right away, so scrolling
                            // to the end sends no request.
                            if(pageCount==1){//说明数据只有一页
                                lv_listview.setHaveMoreData(false);
                                mSwipeRefreshLayout.setRefreshing(false);
                                lv_listview.onLoadComplete();
                            }
                            // A null goods list removes the adapter and sets the "no data" tip on
                            // the list. An empty non-null list leaves the current adapter in
                            // place.
                            if(albumlist!=null){//首先判断是否有数据
                                if (albumlist.size()>0) {
                                    adapter = new ReturnGoodAdapter(mActivity, albumlist);
                                    lv_listview.setAdapter(adapter);
                                }
                            }else{
                                lv_listview.setAdapter(null);
                                lv_listview.getTipContext().setText("暂无数据");
                            }
                        }

                        // Pages above 1 are appended. The adapter built on page 1 holds the same
                        // albumlist object, so notifyDataSetChanged shows the new rows.
                        if (currentPage>1) {
                            if(newalbumlist!=null){
                                newalbumlist.clear();
                            }
                            newalbumlist = entity.data.goods;
                            if(albumlist!=null){//首先判断是否有数据
                                if(newalbumlist!=null){
                                    if(newalbumlist.size()==0){
                                        Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                    }else{
                                        albumlist.addAll(newalbumlist);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }else{
                                // When albumlist is null on a later page, the network-error text
                                // is shown instead of appending.
                                Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        Toast.makeText(mActivity, "数据已全部加载", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(mActivity, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }else if("error".equals(entity.state)){
                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the stored phone and password. Only a "success" state triggers getDataFromServer
     * again; any other state or a parse failure ends the chain with nothing shown.
     */
    protected void reLogin() {
        OkHttpUtils.post()
                .url(URLTOServer.reLoginUrl)
                .addParams("phone", userPhone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure here also swaps in the exception page and wires its
                        // buttons.
                        mActivity.setContentView(StaticData.exceptionPage);
                        click();
                        Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("state");
                                // getString never returns null here; a missing "state" throws and
                                // is caught below.
                                if (result.equals("success")) {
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
     * 点击页面
     */
    public void click(){
        RelativeLayout exceptionPage =(RelativeLayout)mActivity.findViewById(R.id.loading_again);
        exceptionPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//重试
                if (!NoDoubleClickListener.isFastClick()) {
                    Intent intent = new Intent(mActivity, BuyerSHActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        //抬头箭头点击事件
        ImageView back = (ImageView)mActivity.findViewById(R.id.back);
        // The header back arrow closes the hosting activity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }
    /**
     * Adapter over the same list object that albumlist held when it was created. cancelPosition
     * and cancelId record the row of the last confirmed cancel tap for CancleBackGood, so only one
     * cancellation is tracked at a time.
     */
    class ReturnGoodAdapter extends BaseAdapter{
        private Context context;
        public ArrayList<SearchReturnGoodEntity.Data.Goods> listAll;
        private int cancelPosition;
        private int state=0;
        private String cancelId;
        private String serverError = "服务器异常";
        private String serverOver = "网络异常";
        public ReturnGoodAdapter(Context context,ArrayList<SearchReturnGoodEntity.Data.Goods> listAll){
            this.context = context;
            this.listAll = listAll;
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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
            // findViewById lookups.
            if(convertView!=null){
                viewHolder = (ViewHolder) convertView.getTag();
            }else{
                convertView = View.inflate(context,R.layout.searchitem_list_returnback, null);
                viewHolder = new ViewHolder();
                viewHolder.workpic = (ImageView)convertView.findViewById(R.id.work_pic);
                viewHolder.shopname = (TextView)convertView.findViewById(R.id.shop_name);
                viewHolder.orderstate = (TextView)convertView.findViewById(R.id.order_state);
                viewHolder.workname = (TextView)convertView.findViewById(R.id.work_name);
                viewHolder.workprice = (TextView)convertView.findViewById(R.id.tv_price);
                viewHolder.ordertime = (TextView)convertView.findViewById(R.id.tv_fukuantime);
                viewHolder.returnmoney = (TextView)convertView.findViewById(R.id.tv_returnmoney);
                viewHolder.returntianbao = (TextView)convertView.findViewById(R.id.tv_returntianbao);
                viewHolder.tvcancle = (TextView)convertView.findViewById(R.id.tv_canclereturn);
                viewHolder.tvlook = (TextView)convertView.findViewById(R.id.tv_lookplace);
                viewHolder.tvback = (TextView)convertView.findViewById(R.id.tv_returnback);
                convertView.setTag(viewHolder);
            }
            //设置默认图标
            DisplayImageOptions options = new DisplayImageOptions.Builder() //
                    .cacheInMemory(true)//
                    .cacheOnDisk(true)//
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj)
                    .showImageOnFail(R.drawable.load_new_tyj).build();
            // State "1" shows the cancel and return buttons; states "2" and "3" show only the
            // logistics button. Any other value changes neither the buttons nor the label.
            if(listAll.size()>0){
                if(listAll.get(position).state!=null){
                    if("1".equals(listAll.get(position).state)){
                        viewHolder.tvcancle.setVisibility(View.VISIBLE);
                        viewHolder.tvback.setVisibility(View.VISIBLE);
                        viewHolder.tvlook.setVisibility(View.GONE);
                        viewHolder.orderstate.setText("申请退货");
                    }else if("2".equals(listAll.get(position).state)){
                        viewHolder.tvcancle.setVisibility(View.GONE);
                        viewHolder.tvback.setVisibility(View.GONE);
                        viewHolder.tvlook.setVisibility(View.VISIBLE);
                        viewHolder.orderstate.setText("买家已发货");
                    }else if("3".equals(listAll.get(position).state)){
                        viewHolder.tvcancle.setVisibility(View.GONE);
                        viewHolder.tvback.setVisibility(View.GONE);
                        viewHolder.tvlook.setVisibility(View.VISIBLE);
                        viewHolder.orderstate.setText("退货成功");
                    }
                }
                if(listAll.get(position).showPicture!=null){
                    ImageLoader.getInstance().displayImage(listAll.get(position).showPicture, viewHolder.workpic,options);
                }
                if(listAll.get(position).shopName!=null){
                    viewHolder.shopname.setText(listAll.get(position).shopName);
                }
                if(listAll.get(position).goodsName!=null){
                    viewHolder.workname.setText(listAll.get(position).goodsName);
                }
                if(listAll.get(position).newPrice!=null){
                    viewHolder.workprice.setText("￥"+listAll.get(position).newPrice);
                }
                if(listAll.get(position).backDate!=null){
                    //去掉毫秒部分
                    int dotIndex = listAll.get(position).backDate.indexOf(".");
                    String time = dotIndex >= 0 ? listAll.get(position).backDate.substring(0,dotIndex) : listAll.get(position).backDate;
                    viewHolder.ordertime.setText(time);
                }
                if(listAll.get(position).amount!=null){
                    viewHolder.returnmoney.setText("￥"+listAll.get(position).amount);
                }
                if(listAll.get(position).tianbao!=null){
                    viewHolder.returntianbao.setText(listAll.get(position).tianbao);
                }
                //设置监听
                //取消退货的监听
                viewHolder.tvcancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the row position and id before the dialog opens, because
                        // CancleBackGood reads them from the adapter fields.
                        cancelPosition = position;
                        cancelId = listAll.get(position).id;
                        final Dialog dialog = new Dialog(mActivity,R.style.load_dialog);
                        View view = View.inflate(mActivity,R.layout.save_dialog, null);
                        dialog.setContentView(view);

                        // The title view id comes from the library's R class, while the other ids
                        // come from the app's R class.
                        TextView title=(TextView)view.findViewById(com.yongchun.library.R.id.title);
                        TextView message=(TextView) view.findViewById(R.id.message);

                        title.setText("取消退货");
                        message.setText("您确认要取消退货吗?");

                        TextView tv_save_cancel=(TextView)view.findViewById(R.id.tv_save_cancel);
                        TextView tv_save=(TextView)view.findViewById(R.id.tv_save);

                        tv_save_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tv_save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed before the request is sent; the outcome
                                // is reported only by toast.
                                dialog.dismiss();
                                CancleBackGood();
                            }
                        });

                        dialog.show();

                    }
                });
                //退货
                viewHolder.tvback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, EditTransportInfo.class);
                        // Passes the record id as "theId" and a caller tag as "act" to the
                        // shipping-info screen.
                        intent.putExtra("theId", listAll.get(position).id);
                        intent.putExtra("act", "SearchReturnGoodsFragment");
                        startActivity(intent);
                    }
                });
                //查看
                viewHolder.tvlook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ViewLogisticsActivity.class);
                        String expressId = listAll.get(position).expressId;
                        String expressName = listAll.get(position).expressName;
                        intent.putExtra("LogisticsNum", listAll.get(position).expressId);
                        // The express name is compared with a single courier literal: a match
                        // sends "shunfeng", and every other name, including null, sends "ems". The
                        // tracking number is taken from expressId.
                        intent.putExtra("LogisticsType", "顺丰快递".equals(expressName) ? "shunfeng" : "ems");
                        startActivity(intent);
                    }
                });
                //item监听
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, SearchReturnGoodDetail.class);
                        // Opens the detail screen with the id that albumlist holds at this
                        // position.
                        intent.putExtra("Id", albumlist.get(position).id);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
        /**
         * Caches the row's views after the first inflate so recycled rows can be rebound without
         * new lookups.
         */
        public class ViewHolder{
            private ImageView workpic;  //商品图
            private TextView workname;  //商品名称
            private TextView workprice;  //商品价格
            private TextView shopname;  //店名
            private TextView orderstate;  //订单状态
            private TextView ordertime;  //订单时间
            private TextView returnmoney;  //退款金额
            private TextView returntianbao;  //退款天宝
            private TextView tvcancle;  //取消退货
            private TextView tvlook;  //查看在途
            private TextView tvback;  //退货
        }
        /**
         * 取消退货
         */
        private void CancleBackGood() {
            OkHttpUtils
                    .post()
                    .url(URLTOServer.CancleBackGood)
                    .addParams("Id",cancelId)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                //要根据api返回的数据来指定请求成功和请求失败
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    String result = jsonObject.getString("state");
                                    if ("success".equals(result)) {
                                        // listAll is the object passed in from albumlist, so this
                                        // index removal shrinks both. The fragment's adapter field
                                        // is then notified to redraw.
                                        listAll.remove(cancelPosition);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(mActivity, "取消退货成功", Toast.LENGTH_SHORT).show();
                                    }else if("error".equals(result)){
                                        Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                                    }else if("noLogin".equals(result)){
                                        reLoginCancleBackGood();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(mActivity, serverError, Toast.LENGTH_SHORT).show();
                            }

                        }

                    });
        }
        /**
         * 再次登录
         */
        protected void reLoginCancleBackGood() {
            // Posts the stored credentials. Only a "success" state calls CancleBackGood again,
            // using the cancelId and cancelPosition saved by the last dialog.
            OkHttpUtils.post()
                    .url(URLTOServer.reLoginUrl)
                    .addParams("phone", userPhone)
                    .addParams("password", password)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(mActivity, serverOver, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    String result = jsonObject.getString("state");
                                    if (result.equals("success")) {
                                        CancleBackGood();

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
