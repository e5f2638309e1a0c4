/*
 * Fills a RecyclerView with product cards built from a list of Good records, optionally preceded
 * by one header view. When a header is set it takes adapter position 0, so getItemCount adds one
 * and getRealPosition subtracts one to map an adapter position back to an index in mDatas.
 * onCreateViewHolder wraps either the header or an inflated card layout in the same Holder type,
 * and onBindViewHolder fills only cards, computing a derived amount from rate and price and
 * loading a rewritten image URL with Glide. The add, set and clear methods change the shared list
 * and then call notifyDataSetChanged, so the whole list is rebound.
 */
package com.evterel.fragment.shoppingmall.homepage.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean.Data.Good;

import java.util.ArrayList;

public class MyRCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener mListener;
    /**
     * The constructor replaces this initial list with its argument, so the adapter and its caller
     * share one list object, and getList hands out that same object.
     */
    private ArrayList<Good> mDatas = new ArrayList<>();
    private Activity mActivity;


    //headerview 部分
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * Null means no header. Setting one shifts every card down by one position, and setHeaderView
     * does not call notify itself.
     */
    private View mHeaderView;
//============================

    public MyRCAdapter(ArrayList<Good> datas, Activity activity) {
        mDatas = datas;
        mActivity = activity;
    }

    //点击事件回调接口,提供给外部调用
    public  interface OnItemClickListener{
        public void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }


    //headerview 部分
//============================================================================================
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }
    //=================================================================


    /**
     * 添加数据
     * @param list
     */
    public void addDatas(ArrayList<Good> list){
        // Appends to the end and rebinds everything. list must be non-null because it goes
        // straight to addAll.
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 添加最新数据
     * @param list
     */
    public void addNewList(ArrayList<Good> list){
        if (null==list||list.isEmpty())return;
        // Inserts at index 0, so new items appear before the existing ones and after the header if
        // there is one. Null or empty input returns without notifying.
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * 添加更多数据
     * @param list
     */
    public void addMoreList(ArrayList<Good> list){
        if (null==list||list.isEmpty())return;
        mDatas.addAll(list);
        notifyDataSetChanged();
    }


    //headerview 部分
//=============================================================================================
    /**
     * --------需要能区分 HeaderView
     * 判断 position == 0 即是头部 ,注意加了headerview the items' position also increased
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a card. With one, only position 0 is the header.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }
    //======================================================================

    /**
     * ----------需要处理Headerview
     * @param viewGroup
     * @param type
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Holder holder = null;
        // 如果有HeaderView并且传进来的是TYPE_HEADER则返回Header类
        if(mHeaderView != null && type == TYPE_HEADER) {
            // The header view instance itself becomes the holder's itemView. Holder's constructor
            // recognises it by identity and skips the card view lookups.
            holder = new Holder(mHeaderView);
        }else{
            // 根据layout生成一个view，并返回自定义的ViewGolder类
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_cangpin_gridview_item,viewGroup,false);
            holder = new Holder(layout);
        }
        return holder;
    }
    //=========================================================================================

    /**
     * --------需要处理Headerview
     * 在这个方法要筛选是否是headerview
     * 设置数据之前都要经过，getItemViewType这个方法，这个方法取得position
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type =  getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }else if (getItemViewType(position) == TYPE_NORMAL) {
            // The index comes from the holder's layout position rather than the position argument,
            // minus one when a header exists. For example, with a header, position 3 maps to
            // mDatas index 2.
            final int pos = getRealPosition(holder);
            //1.先将下面商品特惠的处理完成,包含图片加载
            String goodsRate = mDatas.get(pos).goodsRate;
            // goodsRate must be whole-number text and newPrice numeric text. Otherwise
            // Integer.valueOf or Double.valueOf throws NumberFormatException and binding stops.
            int i = Integer.valueOf(goodsRate);
            double aDouble = Double.valueOf(mDatas.get(pos).newPrice);
            double v = i * aDouble;
            double tianbaoAmount = v / 100;
            // The rate is applied as a percentage of newPrice and the result is truncated toward
            // zero. For example, rate "15" and price "39.9" give 15 × 39.9 = 598.5, then /100 =
            // 5.985, shown as 5.
            int tianbao = (int) tianbaoAmount;
            String imgUrl = mDatas.get(pos).mainImage;
            String bigAbbrImg = "bigAbbrImg";
            String midAbbrImg = "midAbbrImg";
            // String.replace swaps every occurrence of the marker, so a URL without it is loaded
            // unchanged.
            String newUrl = imgUrl.replace(bigAbbrImg, midAbbrImg);
            // 如果是Item类型
            if (holder instanceof Holder) {
                //0.添加中划线
                ((Holder) holder).oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ((Holder) holder).oldprice.getPaint().setAntiAlias(true);

                //1.显示名称
                ((Holder) holder).draw_name.setText(mDatas.get(pos).goodsName);
                //2.优惠价
                ((Holder) holder).draw_money.setText("¥ " + mDatas.get(pos).newPrice);
                //3.返的添宝
                ((Holder) holder).tv_tianbao.setText("添宝可抵" + tianbao + "元");
                //4.观看人数
                ((Holder) holder).attention.setText(mDatas.get(pos).browseCount);
                //5.原价
                ((Holder) holder).oldprice.setText("¥ " + mDatas.get(pos).orgPrice);
               //6.闪电标识先设置 隐藏
                String goodsType = mDatas.get(pos).goodsType;
                // Only goodsType "1" shows the nfo icon and overwrites the amount text set above.
                // Any other value, including null, hides the icon with GONE.
                if ("1".equals(goodsType)){
                    ((Holder) holder).nfo.setVisibility(View.VISIBLE);
                    ((Holder) holder).tv_tianbao.setText("老带新活动享9折");
                }else {
                    ((Holder) holder).nfo.setVisibility(View.GONE);
                }
                    //7.加载图片
                Glide.with(mActivity).load(newUrl).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(((Holder) holder).iv_draw);

                //给item注册点击事件
                if(mListener != null){
                    // Registered only when a listener exists at bind time. The callback receives
                    // pos, the mDatas index captured during this bind, not the adapter position.
                    holder.itemView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            mListener.onItemClick(pos);
                        }
                    });
                }


            }
        }

    }
    //=======================================================================================

    //获得商品数据
    public ArrayList<Good> getList() {
        return mDatas;
    }
    /**
     * 为Item 提供摆放的数据
     * 设置商品数据
     * @param list
     */
    public void setList(ArrayList<Good> list) {
        // Clears first and notifies even when the new list is null or empty, so passing null
        // empties the display.
        mDatas.clear();
        if (null == list || list.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    //清除商品数据
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }



/**
     * Headerview处理
     * @param holder
     * @return
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // getLayoutPosition is the position from the last layout pass, which can differ from the
        // adapter position while updates are pending.
        return mHeaderView == null ? position : position - 1;
    }
//=================================================================================================


    @Override
    public int getItemCount() {
        //--------Headerview后增加的处理
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    /**
     * //headview 需要处理的 占满一行,对于GridLayoutManager的情况
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes every column of a GridLayoutManager so it sits alone on its
                    // row, and each card takes one column. This lookup is installed only if the
                    // layout manager is already set when the adapter is attached.
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * //headview 需要处理的 占满一行,对于StaggeredGridLayoutManager的情况
     * @param holder
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Handled per view because StaggeredGridLayoutManager has no span lookup. Its LayoutParams
        // carry the full-span flag for each item view.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Position 0 is made full-span in a staggered grid only when a header is set.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && mHeaderView != null
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }
//=============================================================================================


    class Holder extends RecyclerView.ViewHolder {

        public ImageView iv_draw,nfo;
        public TextView draw_name, draw_xiangqing, draw_money, attention,oldprice,tv_tianbao;

        public Holder(View itemView) {
            super(itemView);
            // 如果是headerview
            if(itemView == mHeaderView) {
                // Header holders keep every view field null. onBindViewHolder returns before
                // touching them when the type is TYPE_HEADER.
                return;
            }
            // These lookups expect the ids of the new_cangpin_gridview_item layout inflated in
            // onCreateViewHolder.
            iv_draw = (ImageView) itemView.findViewById(R.id.iv_draw);
            nfo = (ImageView) itemView.findViewById(R.id.nfo);
            draw_name = (TextView) itemView.findViewById(R.id.draw_name);
            draw_xiangqing = (TextView) itemView.findViewById(R.id.draw_xiangqing);
            draw_money = (TextView) itemView.findViewById(R.id.draw_money);
            attention = (TextView) itemView.findViewById(R.id.tv_attention);
            oldprice = (TextView) itemView.findViewById(R.id.yuan_price);
            tv_tianbao = (TextView) itemView.findViewById(R.id.tv_tianbao);
        }
    }

}
