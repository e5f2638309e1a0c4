/*
 * Binds a RecyclerView grid of work sets in which position 0 is a fixed default-library card and
 * each later position p shows mDatas entry p-1. The card at position 0 shows the count passed to
 * the constructor. If a header view is set, getItemViewType reports it at position 0,
 * onBindViewHolder skips binding it, and onAttachedToRecyclerView and onViewAttachedToWindow make
 * that position span the full row. Taps on a card open a different activity depending on its
 * position and whether the set's worksNum is above zero, and a cover button opens
 * ChooseCoverActivity for that set. The list methods all change the one shared mDatas and then
 * call notifyDataSetChanged, so every row is rebound.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.fragment.me.worksset.activity.ChooseCoverActivity;
import com.evterel.fragment.me.worksset.activity.IdentityLibraryActivity;
import com.evterel.fragment.me.worksset.activity.MyWorksSetActivity;
import com.evterel.fragment.me.worksset.activity.NewWorksLibraryActivity;
import com.evterel.fragment.me.worksset.activity.PublicWorkSet;
import com.evterel.fragment.me.worksset.activity.WorkActivity;
import com.evterel.fragment.me.worksset.bean.MyWorkSetentity;

import java.util.ArrayList;

public class MyWorkSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * The constructor replaces this with the caller's list reference, not a copy, so later addAll
     * and clear calls also change the caller's list, and a null argument makes those calls throw
     * NullPointerException.
     */
    private ArrayList<MyWorkSetentity.Data.Set> mDatas = new ArrayList<MyWorkSetentity.Data.Set>();
    private View mHeaderView;

    private Activity mActivity;
    private OnItemClickListener mListener;
    /**
     * Count shown on the position-0 default card; only the constructor sets it, so a new count
     * needs a new adapter.
     */
    private int OneCount = 0;
    private String signcover = "http://www.artgallery.example/artAlbumCover/2017_05/orgImg/283838609219131.jpg";
    private String emptycover = "http://www.artgallery.example/artAlbumCover/2017_05/orgImg/417314775422441.jpg";

    /**
     * The listener is read during binding, so rows already bound before this call keep their old
     * click handling until they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public MyWorkSetAdapter(ArrayList<MyWorkSetentity.Data.Set> list, int oneCount,Activity activity) {
        this.mDatas = list;
        this.mActivity=activity;
        this.OneCount = oneCount;

    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // From here on position 0 reports TYPE_HEADER, and onBindViewHolder returns early for it.
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 添加数据
    public void addDatas(ArrayList<MyWorkSetentity.Data.Set> list) {
        // Unlike addMoreList there is no null or empty check, so a null list throws
        // NullPointerException from addAll.
        this.mDatas.addAll(list);
        notifyDataSetChanged();

    }


    public void addNewList(ArrayList<MyWorkSetentity.Data.Set> list) {
        if (list != null && !list.isEmpty() ) {
            // Inserts at the front, so every existing entry moves down by list.size(), e.g. 3 new
            // sets push the old first set from index 0 to 3.
            mDatas.addAll(0, list);
            notifyDataSetChanged();

        }
    }

    public void addMoreList(ArrayList<MyWorkSetentity.Data.Set> list) {
        if (list != null && !list.isEmpty() ) {
            mDatas.addAll(list);
            notifyDataSetChanged();

        }
    }
    /**
     * Only position 0 can be a header, and only after setHeaderView has stored a non-null view.
     */
    @Override
    public int getItemViewType(int position) {
        //第一个item应该加载Header
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //HeaderView不为null
        Holder holder;
        // The header holder wraps the one stored header view, and the Holder constructor skips the
        // findViewById lookups for it.
        if (mHeaderView != null && viewType == TYPE_HEADER) {

            holder = new Holder(mHeaderView);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workset_grid, parent, false);
           holder = new Holder(layout);
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // 如果是headerview，就直接返回
        if (getItemViewType(position) == TYPE_HEADER)
        {
            return;
        }
        // pos is the layout position, minus one when a header exists, and only the optional item
        // listener receives it; the card content is indexed with position-1 instead.
        final int pos = getRealPosition(viewHolder);
        if (viewHolder instanceof Holder) {

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.load_new_tyj).showImageOnFail(R.drawable.load_new_tyj).build();

            // Position 0 is the default-library card: OneCount as its count, a fixed name and
            // local cover, and no change-cover button.
            if (position == 0) {
                ((Holder) viewHolder).changecover.setVisibility(View.GONE);
                ((Holder) viewHolder).count.setText(String.valueOf(OneCount));
                ((Holder) viewHolder).name.setText("默认作品库");
                ((Holder) viewHolder).picture.setImageResource(R.mipmap.img_mrcover);
            } else {

                // worksNum is a string, so Integer.parseInt throws NumberFormatException on
                // non-numeric text; "3" shows the change-cover button, while "0" or null hides it.
                if (mDatas.get(position-1).worksNum != null && Integer.parseInt(mDatas.get(position-1).worksNum)>0){
                    ((Holder) viewHolder).changecover.setVisibility(View.VISIBLE);
                }else {
                    ((Holder) viewHolder).changecover.setVisibility(View.GONE);
                }
                // When worksNum or name is null, the recycled TextView keeps the text from
                // whatever item it showed before.
                if (mDatas.get(position-1).worksNum != null) {
                    ((Holder) viewHolder).count.setText(mDatas.get(position-1).worksNum);
                }

                if (mDatas.get(position-1).name != null) {
                    ((Holder) viewHolder).name.setText(mDatas.get(position-1).name);
                }

                if (mDatas.get(position-1).coverPath != null) {

                    Glide.with(mActivity).
                            load(mDatas.get(position-1).coverPath).
                            error(R.drawable.load_new_tyj).
                            skipMemoryCache(false).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(((Holder) viewHolder).picture);

                }else{
                    // Glide.clear cancels any pending load on this recycled ImageView, so a late
                    // image for an earlier item cannot replace the empty-set picture set next.
                    Glide.clear(((Holder) viewHolder).picture);
                    ((Holder) viewHolder).picture.setImageResource(R.mipmap.workset_empty);
                }

                ((Holder) viewHolder).changecover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(mActivity, ChooseCoverActivity.class);
                        intent.putExtra("changetype","1");
                        // setId goes out as-is here, while the card click below converts it with
                        // String.valueOf.
                        intent.putExtra("worksId",mDatas.get(position-1).setId);
                        mActivity.startActivity(intent);
                    }
                });

            }

            ((Holder) viewHolder).all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, not re-read when the click
                    // happens. At position 0 the target depends on MyWorksSetActivity.artistState:
                    // "1" opens NewWorksLibraryActivity and anything else opens
                    // IdentityLibraryActivity.
                    if (position == 0) {
                        if ("1".equals(MyWorksSetActivity.artistState))
                        {
                            Intent intent = new Intent(mActivity, NewWorksLibraryActivity.class);
                            mActivity.startActivity(intent);
                        }else {
                            Intent intent = new Intent(mActivity, IdentityLibraryActivity.class);
                            mActivity.startActivity(intent);
                        }

                    } else {

                        // Same parse rule as the cover button: a set with works opens WorkActivity
                        // with a "worksName" extra, and an empty set opens PublicWorkSet with a
                        // "workname" extra, so each target reads a different key.
                        if (mDatas.get(position-1).worksNum != null && Integer.parseInt(mDatas.get(position-1).worksNum)>0){
                            Intent intent = new Intent(mActivity, WorkActivity.class);
                            intent.putExtra("worksName", mDatas.get(position-1).name);
                            intent.putExtra("find", "1");
                            intent.putExtra("worksId",String.valueOf( mDatas.get(position-1).setId));
                            mActivity.startActivity(intent);
                        }else {
                            Intent intent = new Intent(mActivity, PublicWorkSet.class);
                            intent.putExtra("find", "1");
                            intent.putExtra("workname", mDatas.get(position-1).name);
                            intent.putExtra("worksId", String.valueOf(mDatas.get(position-1).setId));
                            mActivity.startActivity(intent);
                        }


                    }
                }
            });

            // Attached only if a listener exists at bind time and replaces any itemView click
            // handler from an earlier binding.
            if (mListener != null)
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });


        }
    }

    // 在getLayoutPosition和getAdapterPosition被调用时，HeaderView已经加进去了，但是我们是根据Type为Header还是为Normal来分类的，
    // 所以需要在这里进行一下转换
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // getLayoutPosition counts the header, so subtracting one maps, e.g., layout position 3 to
        // index 2 when a header is set.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, for the position-0 card; a null list still gives 1.
        return mDatas != null ? mDatas.size() + 1 : 1;

    }

    /**
     * 为Grid 设置HeaderView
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
                    // In a GridLayoutManager a header fills every column (span count 3 gives it
                    // width 3) and every other row takes one column; without a header no row
                    // reports TYPE_HEADER.
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a StaggeredGridLayoutManager, position 0 is made full width whether it holds the
        // header or the default card.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        public ImageView picture;
        public TextView name;
        public TextView count;
        public LinearLayout all;
        public RelativeLayout changecover;



        public Holder(View itemView) {
            super(itemView);
            // The header view has none of the card ids, so all five fields stay null for its
            // holder.
            if (itemView == mHeaderView) {
                return;
            }

            picture = (ImageView) itemView.findViewById(R.id.iv_pic);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            changecover=(RelativeLayout) itemView.findViewById(R.id.rl_changecover);

        }
    }
    /* 获取数据的方法 */
    public ArrayList<MyWorkSetentity.Data.Set> getList() {
        // Returns the live list, so a caller's changes skip notifyDataSetChanged until one of the
        // mutators runs.
        return mDatas;
    }

    // 更新数据
    public void setList(ArrayList<MyWorkSetentity.Data.Set> data) {
        // Clears before copying, so a null or empty argument leaves the adapter with only the
        // position-0 card.
        mDatas.clear();
        if (data != null && !data.isEmpty()) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }


    public void clear() {
        // Only the set entries go; the position-0 card and any header remain.
        mDatas.clear();
        notifyDataSetChanged();
    }
}
