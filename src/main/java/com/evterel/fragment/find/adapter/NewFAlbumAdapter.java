/*
 * Feeds a RecyclerView with work-set cards and an optional header view placed in front of the
 * data. While a header is set, every position method shifts by one: getItemCount adds it,
 * getItemViewType reports it at position 0, getRealPosition subtracts it, and the span lookup
 * stretches it across a grid row. The list can be replaced, cleared, prepended for refresh or
 * appended for paging, each followed by a full notifyDataSetChanged. Binding fills names, counts
 * and images with Glide and wires taps to the owner's profile or to one of three work screens,
 * chosen by ownership and work count.
 */
package com.evterel.fragment.find.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.find.Entity.FindAllworksetEntity.Data.SetInfo;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.worksset.activity.OtherWorkActivity;
import com.evterel.fragment.me.worksset.activity.PublicWorkSet;
import com.evterel.fragment.me.worksset.activity.WorkActivity;

import java.util.ArrayList;

/**
 * 发现界面专辑加载更多和头部刷新
 */

public class NewFAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    //ItemOnClick回调接口
    public interface OnItemClickListener {
        void onItemClick(int postion);
    }

    /**
     * 点击事件回调
     */
    private OnItemClickListener mListener;
    /**
     * 头部View
     */
    private View mHeaderView;
    /**
     * item类型
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private Activity mActivity;
    /**
     * 作品集合
     */
    private ArrayList<SetInfo> mDatas = new ArrayList<SetInfo>();

    /**
     * Id of the signed-in user, read once from the private "data" preferences under "userId"; when
     * it is null, no card counts as the user's own.
     */
    private final String loginuserId;

    //构造函数，传入参数
    public NewFAlbumAdapter(ArrayList<SetInfo> mDatas, Activity activity) {
        //登陆用户id
        SharedPreferences sharedata = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        loginuserId = sharedata.getString("userId", null);
        // The caller's list is kept by reference, not copied, so every add and clear below also
        // changes that list, and getList hands the same object back.
        this.mDatas = mDatas;
        this.mActivity = activity;
    }


    //设置回调监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        // This must be registered before cards are bound, because onBindViewHolder attaches the
        // card, avatar, name and cover listeners only when it is non-null.
        this.mListener = listener;
    }

    //设置头部
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reporting an insertion at position 0 lets the header appear while every card index
        // shifts up by one.
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }


    /**
     * 添加数据
     */
    public void addDatas(ArrayList<SetInfo> datas) {
        // datas must not be null here, since addAll is called on it directly; addMoreList is the
        // variant that ignores null or empty input.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 添加刷新数据
     */
    public void addNewList(ArrayList<SetInfo> datas) {
        if (datas == null || datas.isEmpty())
            return;
        // Refreshed items go in front of the current ones; three new sets before ten old ones give
        // 13 items, with the new three at indices 0 to 2.
        mDatas.addAll(0, datas);
        notifyDataSetChanged();
    }


    /**
     * 添加加载更多数据
     */
    public void addMoreList(ArrayList<SetInfo> datas) {
        if (datas == null || datas.isEmpty())
            return;
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
    //判断是不是头部
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }
    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The header view is wrapped as is, and the Holder constructor skips its field lookups
            // when given the header.
            return new Holder(mHeaderView);
        }


            View layout = null;
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_findalbum_grid, parent, false);

        Holder holder = new Holder(layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // The data index comes from the holder's layout position, not the position argument; with
        // a header, layout position 3 maps to mDatas index 2, and the tap listeners below capture
        // this index at bind time.
        final int pos = getRealPosition(holder);

        //配合Glide去加载
        if (holder instanceof Holder) {

            if (mDatas.get(pos).setName != null) {
                ((Holder) holder).name.setText(mDatas.get(pos).setName);
            }

            // Concatenating an empty string turns the count into its text form before setText.
            if (mDatas.get(pos).collectNum != null) {
                ((Holder) holder).attentionCount.setText(mDatas.get(pos).collectNum + "");
            }

            if (mDatas.get(pos).viewedNum != null) {
                ((Holder) holder).lookCount.setText(mDatas.get(pos).viewedNum);
            }


            //加载图片
            if (mDatas.get(pos).portrait != null) {
                // Glide keeps the memory cache on and caches both the source and resized images on
                // disk; a failed avatar load shows the default user icon.
                Glide.with(mActivity)
                        .load(mDatas.get(pos).portrait)
                        .error(R.mipmap.icon_uesr_big)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((Holder) holder).headPic);
            }

            // A missing cover path shows the empty-set image instead of starting a Glide request.
            if (mDatas.get(pos).coverPath != null) {
                Glide.with(mActivity)
                        .load(mDatas.get(pos).coverPath)
                        .error(R.drawable.load_new_tyj)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((Holder) holder).Pic);
            } else {
                ((Holder) holder).Pic.setImageResource(R.mipmap.workset_empty);
            }

            if (mListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
                ((Holder) holder).headPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击头像进入主人页
                        Intent intent = new Intent();
                        intent.putExtra("id", mDatas.get(pos).userId);  //用户id
                        intent.setClass(mActivity, PersonActivity.class);
                        mActivity.startActivity(intent);

                    }
                });
                ((Holder) holder).name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击名字进入主人页
                        Intent intent = new Intent();
                        intent.putExtra("id", mDatas.get(pos).userId);
                        intent.setClass(mActivity, PersonActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
                ((Holder) holder).Pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = null;
                                // userId on the card must be non-null for this check; a card the
                                // signed-in user owns goes to WorkActivity when worksNum parses
                                // above 0 and to PublicWorkSet otherwise, while other users' cards
                                // go to OtherWorkActivity, and worksNum must be a decimal integer
                                // string or parseInt throws.
                                if (mDatas.get(pos).userId.equals(loginuserId)) {

                                    //判断此人的作品数  大于0跳转 作品界面 否则跳转 没有作品页面
                                    if (Integer.parseInt(mDatas.get(pos).worksNum) > 0) {
                                        intent = new Intent(mActivity, WorkActivity.class);
                                        intent.putExtra("worksName", mDatas.get(pos).setName);

                                    } else {
                                        intent = new Intent(mActivity, PublicWorkSet.class);
                                        intent.putExtra("workname", mDatas.get(pos).setName);
                                    }
                                    // The own-work screens receive worksId as the raw string
                                    // together with find set to "2", while OtherWorkActivity below
                                    // receives it parsed to an int, so each reader must use the
                                    // matching extra type.
                                    intent.putExtra("find", "2");
                                    intent.putExtra("worksId", mDatas.get(pos).setId);
                                } else {

                                    intent = new Intent(mActivity, OtherWorkActivity.class);
                                    intent.putExtra("worksName", mDatas.get(pos).setName);
                                    intent.putExtra("worksId", Integer.parseInt(mDatas.get(pos).setId));
                                }
                                mActivity.startActivity(intent);

                            }
                        }
                );
            }

        }

    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // With a header, layout position 1 is data index 0; without one the position passes
        // through unchanged.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    //返回Item数量
    @Override
    public int getItemCount() {
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    //GridLayoutManager中头部占满一行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Only a GridLayoutManager gets this lookup; with a span count of 3 the header takes
            // all 3 columns and each card takes 1.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 返回当前容器的索引集合
     */
    public ArrayList<SetInfo> getList() {
        return mDatas;
    }

    /**
     * 更新数据
     */
    public void setList(ArrayList<SetInfo> list) {
        // Clearing first means a null or empty list leaves the adapter empty.
        mDatas.clear();
        if (list != null && !list.isEmpty())
            mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空列表
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        public ImageView Pic;
        public CircleImageView headPic;
        public TextView attentionCount;
        public TextView name;
        public TextView lookCount;


        public Holder(View itemView) {
            super(itemView);
            // The header keeps its own layout, so its card fields stay null and must not be
            // touched; onBindViewHolder returns early for it.
            if (itemView == mHeaderView) {
                return;
            }
            Pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            headPic = (CircleImageView) itemView.findViewById(R.id.iv_footpicture);
            attentionCount = (TextView) itemView.findViewById(R.id.tv_countattention);
            name = (TextView) itemView.findViewById(R.id.tv_albumname);
            lookCount = (TextView) itemView.findViewById(R.id.tv_countlook);

        }
    }
}
