/*
 * Shows works grouped under found-time headings as a RecyclerView list, one row per group, with
 * each row holding a grid of thumbnails that can be ticked on and off. Rows follow the order of
 * receivetimelist, and each group's foundTime keys its works in mDatas. A selection is kept both
 * as the isSelected flag on each Info, which redraws the overlay on rebind, and in selectIds,
 * keyed by worksId; a tap changes both together. Each tap then writes the count, the select-all
 * label and flag, and the add-to button colour into static members of ChooseSignWorksActivity,
 * which must already hold their views.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.find.utils.MyGridView;
import com.evterel.fragment.me.worksset.activity.ChooseSignWorksActivity;
import com.evterel.fragment.me.worksset.bean.Signworkentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChooseSignWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;

    //用于存放作品数据
    public LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> mDatas=new LinkedHashMap<>();
    private View mHeaderView;
    private OnItemClickListener mListener;
    /**
     * Chosen worksId values, each used as both key and value; an id is held once, in the order it
     * was picked.
     */
    public LinkedHashMap<String,String> selectIds=new LinkedHashMap<>();
    /**
     * Group list that fixes row order and gives each row the foundTime key for its works in
     * mDatas.
     */
    public ArrayList<Signworkentity.Data.GroupInfo> receivetimelist;
    private Activity mActivity;
    private String signcover="http://images.example/artAlbumCover/2017_05/orgImg/283838609219131.jpg";
    private String emptycover="http://images.example/artAlbumCover/2017_05/orgImg/417314775422441.jpg";//普通empty封面
    /**
     * Stores the passed map by reference, so putAll and clear on mDatas also act on the caller's
     * map.
     */
    public ChooseSignWorksAdapter(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> list,ArrayList<Signworkentity.Data.GroupInfo> tmlist,Activity activity){
        this.mDatas=list;
        this.mActivity=activity;
        this.receivetimelist=tmlist;
    }

    public void setOnItemClickListener(OnItemClickListener li){
        this.mListener = li;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    //存储新数据
    public void addDatas(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> datas) {
        // A null map throws NullPointerException here; an existing foundTime key has its list
        // replaced rather than merged.
        mDatas.putAll(datas);
        notifyDataSetChanged();
    }
    //新列表添加
    public void addNewList(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> datas) {
        // Null or empty input is skipped and no redraw is requested.
        if(datas!=null&&!datas.isEmpty()){
            mDatas.putAll(datas);
            notifyDataSetChanged();
        }
    }
    //老列表下拉加载
    public void addMoreList(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> datas) {
        if(datas!=null&&!datas.isEmpty()){

            mDatas.putAll(datas);

            notifyDataSetChanged();
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Without a header view every position is a group row; with one, only position 0 is the
        // header.
        if(mHeaderView == null) return TYPE_NORMAL;
        if(position == 0) return TYPE_HEADER; //第一个item应该加载Header
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if(mHeaderView != null && viewType == TYPE_HEADER){
            return new Holder(mHeaderView);
        }
        // Each group row inflates item_choosesignworks_, and Holder finds its gv_pics grid and
        // tv_time label once.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosesignworks_,parent,false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //在这里进行赋值，每一个View的赋值，注意要区分不同类型的View
        if(getItemViewType(position) == TYPE_HEADER){
            return;
        }
        //这里需要注意的是 viewHolder的position。
        final int pos = getRealPosition(holder);
        if (holder instanceof Holder) {
            // The adapter position indexes receivetimelist, not mDatas; with a null or empty list,
            // a recycled row keeps whatever it last displayed.
            if(receivetimelist!=null&&receivetimelist.size()>0){
                ((Holder) holder).tv_time.setText(receivetimelist.get(position).foundTime);
                // The foundTime string must match the key in mDatas exactly, or the row is treated
                // as empty.
                ArrayList<Signworkentity.Data.Info> infos=mDatas.get(receivetimelist.get(position).foundTime);
                // A missing or empty group gets no grid adapter at all, so its grid shows no
                // cells; GridAdapter is built only for a non-empty list.
                if(infos!=null&&infos.size()>0){
                    ((Holder) holder).gridView.setAdapter(new GridAdapter(infos));
                }else {
                    ((Holder) holder).gridView.setAdapter(null);
                }

            }


        }
        // A listener is attached only if one was set before this row was bound.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos);
                }
            });
        }
    }
    /**
     * Maps a holder's layout position to a group index by skipping the header slot when there is
     * one.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }


    @Override
    public int getItemCount() {
        // One row per group in mDatas, plus one for a header when present.
        return mHeaderView == null ? mDatas.size() : mDatas.size()+1;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Any layout manager other than GridLayoutManager is left unchanged.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header spans every column; each group row takes a single column.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 目前，我们如果需要把一个ViewHolder当成满屏的Item，那我们只需要重写onViewAttachedToWindow
     *  当ViewHolder是StaggeredGridLayoutManager.LayoutParams时，强制要求setFullSpan为true。
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only the position is checked, so the holder at layout position 0 spans fully whether or
        // not it is a header.
        if(lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() == 0 ){
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }
    class Holder extends RecyclerView.ViewHolder{
        public MyGridView gridView;
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
            // The header has no gv_pics or tv_time, so those fields stay null; binding returns
            // early for the header and never reads them.
            if(itemView == mHeaderView){
                return;
            }
            gridView= (MyGridView) itemView.findViewById(R.id.gv_pics);
            tv_time= (TextView) itemView.findViewById(R.id.tv_time);

        }
    }
    public LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> getList() {
        return mDatas;
    }

    public void setList(LinkedHashMap<String, ArrayList<Signworkentity.Data.Info>> datas) {
        // Because clearing happens first, passing mDatas itself, as given by getList, ends with an
        // empty list.
        mDatas.clear();
        // Null or empty input leaves the list empty, but the redraw still runs.
        if(datas!=null&&!datas.isEmpty()){
            mDatas.putAll(datas);
        }
        notifyDataSetChanged();
    }
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    public interface OnItemClickListener{
        public void onItemClick(int position);
    }
    //item下的子gridview的设置

    class GridAdapter extends BaseAdapter {
        /**
         * The very list stored in mDatas for this group, so isSelected changes made here survive a
         * rebind of the row.
         */
        public ArrayList<Signworkentity.Data.Info> works;
        public int topposition;
        public String id;

        public GridAdapter(ArrayList<Signworkentity.Data.Info> worklist) {
            works=worklist;
        }

        @Override
        public int getCount() {
            // works is never null here, because a GridAdapter is created only for a non-empty
            // group.
            return works.size();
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
            GridHolder holder;
            final GridHolder finalHolder;
            // A reused cell brings its GridHolder in its tag, so findViewById runs only on first
            // inflation.
            if (convertView != null) {
                holder = (GridHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mActivity, R.layout.griditem_choosesignwork, null);
                holder = new GridHolder();
                holder.Pic = (ImageView) convertView.findViewById(R.id.iv_picone);
                holder.selectedcover=convertView.findViewById(R.id.backcover);
                holder.selectedpic= (ImageView) convertView.findViewById(R.id.selectedpic);
                holder.rl_pic= (RelativeLayout) convertView.findViewById(R.id.rl_pic);
                convertView.setTag(holder);
            }

            // Thumbnails are cached in memory and on disk and decoded as RGB_565, two bytes per
            // pixel with no alpha; load_new_tyj is shown while loading and on failure.
            DisplayImageOptions    options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.load_new_tyj)
                    .showImageOnFail(R.drawable.load_new_tyj).build();
            if(works.get(position).viewPicture!=null&&!"".equals(works.get(position).viewPicture)){
                // Every orgImg in the URL becomes samAbbrImg through String.replace; a URL without
                // it is loaded as given.
                ImageLoader.getInstance().displayImage(works.get(position).viewPicture.replace("orgImg","samAbbrImg"), holder.Pic, options);
            }else{
                // The placeholder replaces any image left from the work this recycled cell showed
                // before.
                holder.Pic.setImageResource(R.drawable.load_new_tyj);
            }

           // Visibility is set in both cases, since a recycled cell keeps the overlay of its
           // previous work.
           if (works.get(position).isSelected){
                holder.selectedcover.setVisibility(View.VISIBLE);
                holder.selectedpic.setVisibility(View.VISIBLE);
            }else {
                holder.selectedcover.setVisibility(View.GONE);
                holder.selectedpic.setVisibility(View.GONE);
            }
            finalHolder=holder;
            // The listener is replaced on each bind so that it captures this cell's position and
            // holder.
            holder.rl_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows the Info flag; the overlay and selectIds are changed to
                    // agree with it.
                    if(works.get(position).isSelected){
                        works.get(position).isSelected=false;
                        finalHolder.selectedcover.setVisibility(View.GONE);
                        finalHolder.selectedpic.setVisibility(View.GONE);
                        selectIds.remove(works.get(position).worksId);
                        // Removing any work always resets the select-all label and allchoose,
                        // because the selection is no longer complete.
                        ChooseSignWorksActivity.select_all.setText("全选");
                        ChooseSignWorksActivity.allchoose=false;
                    }else {
                        works.get(position).isSelected=true;
                        finalHolder.selectedcover.setVisibility(View.VISIBLE);
                        finalHolder.selectedpic.setVisibility(View.VISIBLE);
                        selectIds.put(works.get(position).worksId,works.get(position).worksId);

                        // Counts all works through the same foundTime lookup the rows use,
                        // skipping missing groups; groups of 4 and 1 give 5, so a fifth distinct
                        // selected worksId turns select-all on.
                        int count=0;
                        for(int i=0;i<receivetimelist.size();i++){
                            ArrayList<Signworkentity.Data.Info> infos=mDatas.get(receivetimelist.get(i).foundTime);
                            if(infos!=null){
                                count+=infos.size();
                            }
                        }
                        // Only the sizes are compared, and selectIds holds each worksId once.
                        if(selectIds.size()==count){
                            ChooseSignWorksActivity.select_all.setText("取消全选");
                            ChooseSignWorksActivity.allchoose=true;
                        }

                    }
                    // Runs after either branch, so the count text and button colour always reflect
                    // the current size of selectIds.
                    ChooseSignWorksActivity.selectcounts.setText(String.valueOf(selectIds.size()));
                    if (selectIds.size()>0){
                        // #e60000 while at least one work is chosen, #a5a5a5 once none are.
                        ChooseSignWorksActivity.rl_addto.setBackgroundColor(Color.parseColor("#e60000"));
                    }else {
                        ChooseSignWorksActivity.rl_addto.setBackgroundColor(Color.parseColor("#a5a5a5"));
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Per-cell view references stored in the cell's tag so that reuse skips the layout search.
     */
    public class GridHolder {

        private ImageView Pic;
        private View selectedcover;
        private ImageView selectedpic;
        private RelativeLayout rl_pic;
    }
}
