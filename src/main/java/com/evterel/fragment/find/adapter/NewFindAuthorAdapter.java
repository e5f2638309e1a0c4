/*
 * Feeds a RecyclerView with a list of author entries, optionally preceded by one header view that
 * shifts every data index by one. The constructor, addNewList and addMoreList set each entry's
 * isSelected flag from its relationship string. Binding combines that flag with other flags on the
 * entry to show or hide the follow icon. The user id read from the "data" preferences at
 * construction hides the icon on the signed-in user's own entry. The backing list is exposed
 * directly, and each change method notifies the view.
 */
package com.evterel.fragment.find.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evterel.fragment.artcircle.activity.PersonActivity;
import com.evterel.fragment.find.Entity.FindAuthorEntity;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.find.utils.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class NewFindAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; TYPE_HEADER is only returned for position 0 while a
     * header view is set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * Backing list; the constructor keeps the caller's list instance, so later add, set and clear
     * calls change that same list.
     */
    private ArrayList<FindAuthorEntity.Data.Character> mDatas;
    private View mHeaderView;
    /**
     * Read once from the "data" preferences at construction; userId is compared with each entry's
     * user id during binding and stays null when no value was stored.
     */
    public String userId;
    public String userPhone;
    public String password;

    public NewFindAuthorAdapter(ArrayList<FindAuthorEntity.Data.Character> datas, Activity activity) {
        this.mDatas = new ArrayList<FindAuthorEntity.Data.Character>();
        this.mDatas = datas;
        mActivity = activity;

        SharedPreferences sharedata = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        userPhone = sharedata.getString("userPhone", null);
        password = sharedata.getString("password", null);

        // Marks the initial entries so binding sees isSelected already set for followed or
        // mutually followed authors.
        markFriendShip(mDatas);
    }

    /**
     * 按关系标记是否已关注
     */
    private static void markFriendShip(List<FindAuthorEntity.Data.Character> lists) {
        // Maps the relationship string: "friend" and "focus" set isSelected true, "fans" and
        // "noRelation" set it false, and any other value, including null, leaves the flag as it
        // was. The list is changed in place.
        for (int i = 0; i < lists.size(); i++) {
            if ("friend".equals(lists.get(i).frindShip)) {
                lists.get(i).isSelected = true;
            } else if ("fans".equals(lists.get(i).frindShip)) {
                lists.get(i).isSelected = false;
            } else if ("focus".equals(lists.get(i).frindShip)) {
                lists.get(i).isSelected = true;
            } else if ("noRelation".equals(lists.get(i).frindShip)) {
                lists.get(i).isSelected = false;
            }
        }
    }

    /**
     * Optional; while it is null, onBindViewHolder attaches no click listeners, including the name
     * tap that opens the profile.
     */
    private OnItemClickListener mListener;
    private Activity mActivity;

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Announces one insertion at position 0, since getItemCount counts one more item once a
        // header is set.
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * 提供给Activity刷新数据
     */
    public void addDatas(ArrayList<FindAuthorEntity.Data.Character> list) {
        // Appends without running markFriendShip, so these entries keep whatever isSelected value
        // they arrived with.
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 添加全新数据
     */
    public void addNewList(ArrayList<FindAuthorEntity.Data.Character> lists) {
        // Null or empty input returns early without notifying the view.
        if (lists == null || lists.isEmpty()) {
            return;
        }
        markFriendShip(lists);
        // Inserts at index 0, ahead of existing entries; with a header set they appear right after
        // it.
        mDatas.addAll(0, lists);
        notifyDataSetChanged();
    }

    /***
     * 在列表后面添加更多数据
     */
    public void addMoreList(ArrayList<FindAuthorEntity.Data.Character> lists) {
        if (lists == null || lists.isEmpty()) {
            return;
        }
        markFriendShip(lists);
        mDatas.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder;
        if ((mHeaderView != null) && (viewType == TYPE_HEADER)) {
            holder = new Holder(this.mHeaderView);
            return holder;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(R.layout.item_find_findauthor, parent, false);
        holder = new Holder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Header rows carry no data, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Derives the data index from the holder's layout position minus the header offset, e.g.
        // with a header, layout position 3 maps to mDatas index 2.
        final int pos = getRealPosition(viewHolder);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.icon_uesr_big)
                .showImageOnFail(R.mipmap.icon_uesr_big)
                .build();

        if (viewHolder instanceof Holder) {
            final FindAuthorEntity.Data.Character one = mDatas.get(pos);
            ((Holder) viewHolder).name.setText(one.userCoreInfo.nickName);
            ((Holder) viewHolder).signature.setText(one.userCoreInfo.signature);
            // The signed-in user's own entry is forced to isSelected true, and since this is
            // stored in the entry the follow icon stays hidden on later binds too.
            if (userId!=null && userId.equals(one.userCoreInfo.userId)) {
                one.isSelected = true;
                ((Holder) viewHolder).attention.setVisibility(View.GONE);
            }
            // The checks below run in order and the last match wins: isSelected decides first,
            // isAttened then hides the icon, and iscancleAttened shows it again even if both
            // earlier flags were set.
            if (one.isSelected) {
                ((Holder) viewHolder).attention.setVisibility(View.GONE);
            } else {
                ((Holder) viewHolder).attention.setVisibility(View.VISIBLE);
            }

            if (one.isAttened) {
                ((Holder) viewHolder).attention.setVisibility(View.GONE);
            }
            if (one.iscancleAttened) {
                ((Holder) viewHolder).attention.setVisibility(View.VISIBLE);
            }

            // Loads the portrait into the round image, showing the error drawable if loading
            // fails.
            Glide.with(mActivity)
                    .load(one.userCoreInfo.portrait)
                    .error(R.drawable.load_new_tyj)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((Holder) viewHolder).headPic);

            if (mListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is captured at bind time, so a click reports the data index this row
                        // had when it was last bound.
                        mListener.onItemClick(pos);
                    }
                });
                ((Holder) viewHolder).name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the name opens the profile screen, passing the entry's user id
                        // in the "id" extra.
                        Intent intent = new Intent();
                        intent.putExtra("id", one.userCoreInfo.userId);
                        intent.setClass(mActivity, PersonActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // With a header, e.g. 10 entries give 11 items.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class Holder extends RecyclerView.ViewHolder {
        public MyGridView gridView;
        public CircleImageView headPic;//头像
        public TextView name;//名字
        public TextView signature;//签名
        public ImageView attention;

        public Holder(View itemView) {
            super(itemView);
            // One holder class serves both view types; for the header view the constructor returns
            // before any lookup, leaving all view fields null.
            if (itemView == mHeaderView) {
                return;
            }
            headPic = (CircleImageView) itemView.findViewById(R.id.iv_headpicture);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            signature = (TextView) itemView.findViewById(R.id.tv_signature);
            gridView = (MyGridView) itemView.findViewById(R.id.gv_pics);
            attention = (ImageView) itemView.findViewById(R.id.iv_attentions);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read when the adapter is attached, so it has to be set on the
        // RecyclerView before the adapter for the span rule to apply.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header spans every column while each author takes one, e.g. with 3 spans
                    // the header fills a full row and authors sit three per row.
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    //数据源的操作
    public ArrayList<FindAuthorEntity.Data.Character> getList() {
        // Returns the live backing list, not a copy; edits made through it reach the view only
        // after a notify call.
        return mDatas;
    }

    public void setList(ArrayList<FindAuthorEntity.Data.Character> list) {
        // Clears first, so a null or empty list leaves the adapter empty.
        mDatas.clear();
        if (list == null || list.isEmpty()) {
            // do nothing
        } else {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }


}
