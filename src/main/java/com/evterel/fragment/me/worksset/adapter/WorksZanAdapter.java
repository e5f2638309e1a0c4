/*
 * Lists the users who liked a work in a RecyclerView, with an optional header at position 0 that
 * shifts every row by one, as getRealPosition handles. The constructor reads the stored login
 * values from the "data" SharedPreferences. onBindViewHolder compares the stored userId with each
 * row's userId to hide the follow button on the viewer's own row. Each row shows a Glide-loaded
 * portrait, nickname and signature (null becomes empty), with follow-button visibility taken from
 * the relation string. Follow-button and avatar taps report the list index to listeners set before
 * binding.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.utils.CircleImageView;
import com.evterel.fragment.me.worksset.bean.WorkLikedUsersBean;

import java.util.ArrayList;

public class WorksZanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's list by reference, so edits on either
     * side are shared.
     */
    private ArrayList<WorkLikedUsersBean.Data.LikedUsers> mDatas = new ArrayList<>();
    public final static int TYPE_HEADER = 0;  //说明是带有Header的
    public final static int TYPE_NORMAL = 1;

    private View mHeaderView;
    private Activity mActivity;

    private String userPhone;
    private String password;
    private String userId;
    private String nickName;
    private String portrait;

    public WorksZanAdapter(ArrayList<WorkLikedUsersBean.Data.LikedUsers> list, Activity activity){
        mDatas=list;
        mActivity = activity;
        //加载保存的userPhone、password、userId
        SharedPreferences sharedata = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userPhone = sharedata.getString("userPhone",null);
        password = sharedata.getString("password",null);
        // Stays null when no user is stored; the comparison in onBindViewHolder then never
        // matches, so the follow button stays visible for "fans" and "noRelation".
        userId = sharedata.getString("userId",null);
    }

    //     点击监听
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener l){
        this.mListener=l;
    }


    //     点击监听
    public interface OnUserIconClickListener{
        /**
         * Fired by a tap on the avatar image only.
         */
        void onUserIconClick(int position);
    }
    private OnUserIconClickListener mUserListener;

    public void setOnUserIconClickListener(OnUserIconClickListener l){
        this.mUserListener=l;
    }


    /**
     * Adds one row at position 0; every liked-user row then sits one position lower.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Appends with no null check, while addMoreList skips null or empty batches.
     */
    public void addDatas(ArrayList<WorkLikedUsersBean.Data.LikedUsers> datas){
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Puts the batch before the existing users, in its own order.
     */
    public void addNewList(ArrayList<WorkLikedUsersBean.Data.LikedUsers> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(0, datas);
            notifyDataSetChanged();
        }
    }

    public void addMoreList(ArrayList<WorkLikedUsersBean.Data.LikedUsers> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }

        // Each liked-user row is inflated from art_zan_detail and attached by RecyclerView, not
        // here.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.art_zan_detail,parent,false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header has nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER) return;

        // With a header, layout position 1 maps to list index 0.
        final int pos = getRealPosition(viewHolder);

        if(viewHolder instanceof Holder){
            if(mDatas.size()>0) {
                // Both branches load into the image view, so a recycled row never keeps an earlier
                // user's portrait; a null URL shows the placeholder.
                if(mDatas.get(pos).portrait!=null) {
                    Glide.with(mActivity).load(mDatas.get(pos).portrait)
                            .error(R.drawable.load_new_tyj)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(((Holder) viewHolder).iv_userIcon);
                } else {
                    Glide.with(mActivity).load(R.drawable.load_new_tyj).into(((Holder) viewHolder).iv_userIcon);
                }
                // Null fields are set to an empty string so recycled rows drop the previous user's
                // text.
                if(mDatas.get(pos).nickName != null){
                    ((Holder) viewHolder).tv_username.setText(mDatas.get(pos).nickName);
                } else {
                    ((Holder) viewHolder).tv_username.setText("");
                }
                if(mDatas.get(pos).signature != null){
                    ((Holder) viewHolder).tv_signature.setText(mDatas.get(pos).signature);
                } else {
                    ((Holder) viewHolder).tv_signature.setText("");
                }

                if(mDatas.get(pos).relation!=null){
                    String re = mDatas.get(pos).relation;
                    // "friend" and "focus" hide the follow button, while "fans" and "noRelation"
                    // show it. A null or other relation leaves the visibility untouched.
                    if(re.equals("friend")||re.equals("focus")) {
                        ((Holder) viewHolder).iv_attention.setVisibility(View.GONE);
                    }else if(re.equals("fans")||re.equals("noRelation")){
                        // The row's userId must be non-null for this call. If it equals the stored
                        // login id, for example both "42", the button is hidden, since it is the
                        // viewer's own row.
                        if(mDatas.get(pos).userId.equals(userId)){
                            ((Holder) viewHolder).iv_attention.setVisibility(View.GONE);
                        }else {
                            ((Holder) viewHolder).iv_attention.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
            // Each listener is attached only if it was registered before this row bound.
            if(mListener!=null){
                ((Holder) viewHolder).iv_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
            }

            if(mUserListener!=null){
                    ((Holder) viewHolder).iv_userIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUserListener.onUserIconClick(pos);
                        }
                    });
            }

        }
    }

    /**
     * Subtracts one for the header; with no header, the layout position is the list index.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position-1;
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the header when present.
        return mHeaderView == null ? mDatas.size() : mDatas.size()+1;
    }

    class Holder extends RecyclerView.ViewHolder{

        public CircleImageView iv_userIcon;
        public TextView tv_username,tv_art,tv_hobby,tv_signature;
        public ImageView iv_attention;

        public Holder(View itemView) {
            super(itemView);
            // For the header, all fields stay null; binding returns before reading them.
            if(itemView == mHeaderView) return;

            iv_userIcon = itemView.findViewById(R.id.iv_userIcon);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_art = itemView.findViewById(R.id.tv_art);
            tv_hobby = itemView.findViewById(R.id.tv_hobby);
            tv_signature = itemView.findViewById(R.id.tv_signature);
            iv_attention = itemView.findViewById(R.id.iv_attention);
        }

    }

    /**
     * Returns the live backing list; editing it without a notify call leaves the screen out of
     * date.
     */
    public ArrayList<WorkLikedUsersBean.Data.LikedUsers> getList(){
        return mDatas;
    }

    /**
     * Clears first, so null, empty input or the adapter's own list all end empty; always
     * refreshes.
     */
    public void setList(ArrayList<WorkLikedUsersBean.Data.LikedUsers> datas){
        mDatas.clear();
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list; the header, if set, remains as the only row.
     */
    public void clear(){
        mDatas.clear();
        notifyDataSetChanged();
    }

}
