/*
 * Feeds a RecyclerView with store goods cards, optionally preceded by one header view that takes
 * position 0 and, under a GridLayoutManager, spans a whole row. When a header is set, adapter
 * positions are shifted down by one to index the goods list, both for binding and for the position
 * reported to the click listener. Each card shows the name, the price, a struck-through original
 * price, the browse count and a discount line derived from goodsRate and newPrice, and it loads a
 * mid-size image path through Glide. Callers grow or replace the list through the add, setList and
 * clear methods, and each change is followed by a notify call.
 */
package com.evterel.fragment.shoppingmall.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.shoppingmall.activity.buy.bean.SearchShopResultBean;

import java.util.ArrayList;

public class OtherStoreHomeRCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for position 0 while a header view is set; all other positions use TYPE_NORMAL.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private ArrayList<SearchShopResultBean.Data.Good> mDatas = new ArrayList<>();
    private OnItemClickListener mListener;
    private Activity activity;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private View mHeaderView;

    /**
     * Reports an insertion at 0 so the header appears in front of the existing cards; the header
     * view object itself becomes its holder's item view.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Appends to the end and redraws the whole list; addMoreList does the same but ignores null or
     * empty input.
     */
    public void addDatas(ArrayList<SearchShopResultBean.Data.Good> datas) {
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Puts the new goods ahead of the current ones; null or empty input changes nothing and sends
     * no notify.
     */
    public void addNewList(ArrayList<SearchShopResultBean.Data.Good> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(0, datas);
            notifyDataSetChanged();
        }
    }

    public void addMoreList(ArrayList<SearchShopResultBean.Data.Good> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list object itself, so later add, setList and clear calls change that
     * same list.
     */
    public OtherStoreHomeRCAdapter(ArrayList<SearchShopResultBean.Data.Good> datas, Activity activity) {
        mDatas = datas;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }

        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is returned as it is rather than inflated; every other type inflates a card
        // that uses parent only for layout parameters.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_cangpin_gridview_item, parent,
                false);
        return new Holder(layout);
    }

    class Holder extends RecyclerView.ViewHolder {

        public ImageView iv_draw;
        public TextView draw_name;
        public TextView draw_money;
        public TextView draw_xiangqing;
        public TextView attention;
        public TextView oldprice;
        public ImageView nfo;
        public TextView tv_tianbao;
        public Holder(View itemView) {
            super(itemView);
            // The header view has none of the card ids, so its fields stay null; onBindViewHolder
            // never touches them for a header.
            if (itemView == mHeaderView) return;
            iv_draw = (ImageView)itemView.findViewById(R.id.iv_draw);
            nfo = (ImageView) itemView.findViewById(R.id.nfo);
            draw_name = (TextView)itemView.findViewById(R.id.draw_name);
            draw_xiangqing = (TextView)itemView.findViewById(R.id.draw_xiangqing);
            draw_money = (TextView)itemView.findViewById(R.id.draw_money);
            attention =(TextView) itemView.findViewById(R.id.tv_attention);
            oldprice =(TextView) itemView.findViewById(R.id.yuan_price);
            tv_tianbao =(TextView) itemView.findViewById(R.id.tv_tianbao);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // 头部不绑定数据
        if (getItemViewType(position)!=TYPE_HEADER){
            // Read from the holder's layout position at bind time and captured for the click
            // listener below.
            final int pos = getRealPosition(holder);
            if (mDatas == null) return;
            // The index is shifted by one to step past the header at position 0, when a header is set.
            final int index = mHeaderView == null ? position : position - 1;
            String goodsRateText = mDatas.get(index).goodsRate;
            // goodsRate must be an integer string and newPrice a decimal string, or parsing throws
            // NumberFormatException.
            int goodsRate = Integer.valueOf(goodsRateText);
            // The discount is goodsRate percent of the new price, cut to whole 元 by the int cast:
            // a rate of 20 and a price of 150.5 give 30.1, shown as 30.
            double tianbao = (goodsRate * Double.valueOf(mDatas.get(index).newPrice)) / 100;
            int tianbaoYuan = (int) tianbao;
            String path = mDatas.get(index).mainImage.replace("bigAbbrImg", "midAbbrImg");
            // setFlags replaces all paint flags with the strike-through flag alone, so
            // anti-aliasing is turned back on right after it.
            if (holder instanceof Holder) {
                ((Holder) holder).oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ((Holder) holder).oldprice.getPaint().setAntiAlias(true);
                ((Holder) holder).draw_name.setText(mDatas.get(index).goodsName);
                ((Holder) holder).draw_money.setText("¥ " + mDatas.get(index).newPrice);
                ((Holder) holder).tv_tianbao.setText("添宝可抵" + tianbaoYuan + "元");
                ((Holder) holder).attention.setText(mDatas.get(index).browseCount);
                ((Holder) holder).oldprice.setText("¥ " + mDatas.get(index).orgPrice);

                // For goodsType 1 the icon is shown and the discount line is replaced by a fixed
                // promotion text; other types hide the icon.
                if ("1".equals(mDatas.get(index).goodsType)) {
                    ((Holder) holder).nfo.setVisibility(View.VISIBLE);
                    ((Holder) holder).tv_tianbao.setText("老带新活动享9折");
                } else {
                    ((Holder) holder).nfo.setVisibility(View.GONE);
                }

                // Glide keeps the image in memory and caches both the source and the resized
                // versions on disk, showing load_new_tyj if loading fails.
                Glide.with(activity)
                        .load(path)
                        .error(R.drawable.load_new_tyj)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((Holder) holder).iv_draw);

                // A click listener is attached only if one was registered before this bind.
                if (mListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClick(pos);
                        }
                    });
                }
            }
        }

    }

    /**
     * Converts a layout position to a goods index: with a header, layout position 3 is goods index
     * 2.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // With a header the count is the goods count plus one; a null list still reports one item,
        // which bind skips because mDatas is null.
        if (mDatas != null) {
            return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup; the header spans all columns and each card
        // takes one column.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    public ArrayList<SearchShopResultBean.Data.Good> getList() {
        return mDatas;
    }

    /**
     * Clears the list object the adapter holds and copies in the new items; null or empty input
     * leaves the list empty.
     */
    public void setList(ArrayList<SearchShopResultBean.Data.Good> list) {
        mDatas.clear();
        if (list != null && !list.isEmpty()) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the held list, which is also the list the caller passed to the constructor, then
     * redraws.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }


}
