/*
 * RecyclerView adapter for search-result goods with an optional header at adapter position 0. When
 * a header is set, every goods row sits one position later than its list index, so getItemCount,
 * onBindViewHolder and getRealPosition each subtract or add one. The add, set and clear methods
 * change the shared list and notify the view. When the RecyclerView uses a GridLayoutManager, the
 * header spans all columns while each goods cell takes one column.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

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

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * For the header this holder skips all lookups, so its view fields stay null.
     */
    class Holder extends RecyclerView.ViewHolder {

        public ImageView img;
        public TextView name;
        public TextView price;
        public TextView yuan_price;
        public TextView tv_attention;
        public TextView tv_tianbao;
        public ImageView nfo;

        public Holder(View itemView) {
            super(itemView);
            if (itemView == mHeaderView) {
                return;
            }
            img = (ImageView) itemView.findViewById(R.id.iv_draw);
            nfo = (ImageView) itemView.findViewById(R.id.nfo);
            name = (TextView) itemView.findViewById(R.id.draw_name);
            price = (TextView) itemView.findViewById(R.id.draw_money);
            yuan_price = (TextView) itemView.findViewById(R.id.yuan_price);
            tv_attention = (TextView) itemView.findViewById(R.id.tv_attention);
            tv_tianbao = (TextView) itemView.findViewById(R.id.tv_tianbao);
        }
    }

    /**
     * The constructor replaces this with the caller's list; every mutator below changes that same
     * list.
     */
    private ArrayList<SearchShopResultBean.Data.Good> mDatas = new ArrayList<>();
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    private View mHeaderView;

    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;

    /**
     * Tells the RecyclerView a row appeared at position 0, which shifts all goods rows down by
     * one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    private Activity mActivity;

    public SearchResultAdapter(ArrayList<SearchShopResultBean.Data.Good> list, Activity context) {
        this.mDatas = list;
        mActivity = context;
    }

    /**
     * Unlike addMoreList it does not check for null or empty input before adding.
     */
    public void addDatas(ArrayList<SearchShopResultBean.Data.Good> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Prepends the new goods and skips null or empty input without notifying.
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
     * Only position 0 is the header, and only while a header view is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null)
            return TYPE_NORMAL;
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder;
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new Holder(mHeaderView);
        } else {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the view.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_cangpin_gridview_item, parent, false);
            holder = new Holder(layout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER)
            return;
        // Converts the adapter position to a list index, e.g. with a header set, position 3 reads
        // element 2.
        position = mHeaderView == null ? position : position - 1;
        // Taken from the layout position at bind time and captured by the click listener below.
        final int pos = getRealPosition(holder);
        String path = mDatas.get(position).mainImage;
        // Replaces the "bigAbbrImg" segment with "midAbbrImg" in the image path; a null path stays
        // null.
        path = path == null ? null : path.replace("bigAbbrImg", "midAbbrImg");

        if (holder instanceof Holder) {
            ((Holder) holder).yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            ((Holder) holder).yuan_price.getPaint().setAntiAlias(true);
            if (mDatas.size() > 0) {
                if (mDatas.get(position).mainImage != null) {
                    // Shows the placeholder drawable if the load fails and caches all versions on
                    // disk.
                    Glide.with(mActivity).load(path).error(R.drawable.load_new_tyj).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(((Holder) holder).img);
                } else {
                    // Loading the placeholder through Glide replaces any earlier request on this
                    // recycled ImageView.
                    Glide.with(mActivity).load(R.drawable.load_new_tyj).into(((Holder) holder).img);
                }
                ((Holder) holder).name.setText(mDatas.get(position).goodsName);
                ((Holder) holder).price.setText("¥ " + mDatas.get(position).newPrice);
                ((Holder) holder).yuan_price.setText("¥ " + mDatas.get(position).orgPrice);
                ((Holder) holder).tv_attention.setText(mDatas.get(position).browseCount);
                String goodsType = mDatas.get(position).goodsType;
                if ("1".equals(goodsType)) {
                    ((Holder) holder).nfo.setVisibility(View.VISIBLE);
                } else {
                    ((Holder) holder).nfo.setVisibility(View.GONE);
                }

                String goodsRateText = mDatas.get(position).goodsRate;
                if (goodsRateText != null) {
                    // The label is goodsRate percent of newPrice, truncated to whole yuan: price
                    // 120 and rate 15 give 18.0, shown as 18.
                    int goodsRate = Integer.valueOf(goodsRateText);
                    double tianbao = (Double.valueOf(mDatas.get(position).newPrice) * goodsRate / 100);
                    int tianbaoYuan = (int) tianbao;
                    ((Holder) holder).tv_tianbao.setText("添宝可抵" + tianbaoYuan + "元");
                    // For goodsType "1" the fixed promotion text replaces the computed label.
                    if ("1".equals(goodsType)) {
                        ((Holder) holder).tv_tianbao.setText("老带新活动享9折");
                    }
                }

            }
            // The click listener is attached only if one was set before this bind; a listener set
            // later reaches a row only when that row is bound again.
            if (mListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
            }
        }


    }

    /**
     * Layout position minus one for the header, e.g. layout position 1 gives index 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // The header adds one row to the list size.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; other layout managers keep their own
        // sizing.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Returns the adapter's own list, so changes to it change what the adapter shows.
     */
    public ArrayList<SearchShopResultBean.Data.Good> getList() {
        return mDatas;
    }

    /**
     * Empties the list first, so null or empty input leaves the adapter showing no goods.
     */
    public void setList(ArrayList<SearchShopResultBean.Data.Good> datas) {
        mDatas.clear();
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Receives the list index of the clicked goods, with the header already subtracted.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
