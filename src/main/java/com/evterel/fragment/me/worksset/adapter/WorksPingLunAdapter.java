/*
 * Binds a list of comment beans to a RecyclerView, with an optional single header view at adapter
 * position 0. When a header is set, getItemCount, getItemViewType and getRealPosition all shift by
 * one, so list index = layout position − 1. onBindViewHolder fills each comment row with nickname,
 * relative time, like count, heart icon and content; level "2" entries get a colored reply prefix
 * with emoji-parsed text. Click, long-click and like callbacks come from setters and are attached
 * at bind time, so they must be set before rows bind. The add, set and clear methods change the
 * list handed to the constructor and then call notifyDataSetChanged.
 */
package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.utils.EmojiParser;
import com.evterel.fragment.artcircle.utils.ParseEmojiMsgUtil;
import com.evterel.fragment.homepage.utils.NewsCommentDateUtils;
import com.evterel.fragment.me.worksset.bean.WorksPingLunBean;
import com.evterel.utils.CircleImageView;
import com.evterel.utils.GetLoginStateUtils;

import java.util.ArrayList;
import java.util.Date;

public class WorksPingLunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list reference, so both sides
     * share one list.
     */
    private ArrayList<WorksPingLunBean> mDatas = new ArrayList<>();
    public final static int TYPE_HEADER = 0;  //说明是带有Header的
    public final static int TYPE_NORMAL = 1;

    /**
     * When non-null, this view occupies adapter position 0 and every comment moves down one
     * position.
     */
    private View mHeaderView;
    private Activity mActivity;

    /**
     * The list is kept by reference, not copied: if the caller edits it later, the caller must
     * notify the adapter.
     */
    public WorksPingLunAdapter(ArrayList<WorksPingLunBean> list,Activity activity){
        mDatas=list;
        mActivity = activity;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li){
        mListener=li;
    }

    //    评论监听
    public interface OnContentClickListenner{
        void onContentClick(int position);
    }
    private OnContentClickListenner mCListener;

    public void setOnContentClickListener(OnContentClickListenner l){
        this.mCListener=l;
    }

    //    长按监听
    public interface OnContentLongClickListener{
        void onContentLongClick(int position);
    }
    private OnContentLongClickListener mCLListener;

    public void setOnContentLongClickListener(OnContentLongClickListener l){
        this.mCLListener=l;
    }

    //    点赞
    public interface OnZanClickListener{
        void onZanClick(int position);
    }
    private OnZanClickListener mZanListtener;

    public void setOnZanClickListener(OnZanClickListener l){
        this.mZanListtener=l;
    }

    private InputMethodManager imm;

    /**
     * Once set, the row count grows by one; for example, 5 comments become 6 rows with the header
     * at 0.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }
    public View getHeaderView() {
        return mHeaderView;
    }


    /**
     * Appends with no null check, unlike addMoreList, which ignores null or empty input.
     */
    public void addDatas(ArrayList<WorksPingLunBean> datas){
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Prepends the whole batch in its own order; null or empty input is ignored and triggers no
     * refresh.
     */
    public void addNewList(ArrayList<WorksPingLunBean> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(0, datas);
            notifyDataSetChanged();
        }
    }

    public void addMoreList(ArrayList<WorksPingLunBean> datas) {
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
        // The header holder wraps the one shared header view instead of inflating a layout.
        if(mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }

        // attachToRoot is false because RecyclerView adds the row view itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works_comment,parent,false);
        return new Holder(layout);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header has no bean to show, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER) return;

        // Header-adjusted index; with a header, layout position 3 maps to mDatas index 2. The
        // click handlers below capture this value, so they report the index as of this bind.
        final int pos = getRealPosition(viewHolder);
        String path = mDatas.get(pos).getcUserPortrait();

        if(viewHolder instanceof Holder){
            ((Holder) viewHolder).user_nickname.setText(mDatas.get(pos).getcUserNickName());
            ((Holder) viewHolder).time.setText(NewsCommentDateUtils.format(new Date(), mDatas.get(pos).getcDate()));
            ((Holder) viewHolder).zan_num.setText(mDatas.get(pos).getLikesNum());

            mDatas.get(pos).getLikeState();
            ((Holder) viewHolder).zan_icon.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
            if(GetLoginStateUtils.getLoginState(mActivity).equals("true")){
                if (mDatas.get(pos).getLikeState().equals("noLiked")) {
                    ((Holder) viewHolder).zan_icon.setBackgroundResource(R.mipmap.artcircle_detail_heart_grey);
                } else if (mDatas.get(pos).getLikeState().equals("liked")) {
                    ((Holder) viewHolder).zan_icon.setBackgroundResource(R.mipmap.artcircle_detail_heart_red);
                }
            }

            // Level "1" shows the raw content. Level "2" builds a styled reply line. Any other
            // level sets no text.
            if(mDatas.get(pos).getcLevel().equals("1")){
                ((Holder) viewHolder).content.setText(mDatas.get(pos).getContent());
            }else if(mDatas.get(pos).getcLevel().equals("2")){
                String nick = mDatas.get(pos).getFuNickName();
                mDatas.get(pos).getFnUserId();

                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Content goes through EmojiParser first, then ParseEmojiMsgUtil, to become a
                // spannable with emoji images.
                String emoji_con = EmojiParser.getInstance(mActivity).parseEmoji(mDatas.get(pos).getContent());

                SpannableString emoji_send = ParseEmojiMsgUtil.getExpressionString(mActivity,emoji_con);

                // The pieces are appended as grey "回复", blue "nick:", then grey content; for nick
                // "Amy" and content "hi" the result reads "回复Amy:hi".
                SpannableString ss = new SpannableString(nick+":");
                SpannableString hf = new SpannableString("回复");
                SpannableString pl = new SpannableString(emoji_send);

                ForegroundColorSpan nickColorSpan = new ForegroundColorSpan(Color.rgb(0, 0, 255));
                ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(Color.rgb(153, 153, 153));

                hf.setSpan(grayColorSpan, 0, hf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(nickColorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pl.setSpan(grayColorSpan, 0, pl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(hf);
                builder.append(ss);
                builder.append(pl);

                ((Holder) viewHolder).content.setText(builder);
                ((Holder) viewHolder).content.setFocusable(false);
            }


            // Loads the portrait URL, falls back to load_new_tyj on error, and caches on disk with
            // DiskCacheStrategy.ALL.
            Glide.with(mActivity).load(path)
                    .error(R.drawable.load_new_tyj)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((Holder) viewHolder).user_icon);

            // The listeners are nested: long-click is attached only when the content click
            // listener is set, and the like handler only when both are set.
            if(mCListener!=null){
                ((Holder) viewHolder).content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCListener.onContentClick(pos);
                        String comment = mDatas.get(pos).getCommentId();
                    }
                });

                if(mCLListener!=null){
                    ((Holder) viewHolder).content.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            mCLListener.onContentLongClick(pos);
                            String comment = mDatas.get(pos).getCommentId();

                            // Returning true consumes the long press, so no ordinary click fires
                            // after it.
                            return true;
                        }
                    });

                    if(mZanListtener!=null){
                        ((Holder) viewHolder).zan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mZanListtener.onZanClick(pos);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uses the layout position, so the result follows the row's current place on screen.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position-1;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when present; with no header, an empty list yields zero
        // rows.
        return mHeaderView == null ? mDatas.size() : mDatas.size()+1;
    }

    /**
     * One holder type serves both the header and the comment rows.
     */
    class Holder extends RecyclerView.ViewHolder{

        public CircleImageView user_icon;
        public TextView user_nickname,time;
        public TextView content;
        public TextView zan_num;
        public ImageView zan_icon;
        public LinearLayout zan;

        public Holder(View itemView) {
            super(itemView);
            // For the header, the child lookups are skipped and every field stays null;
            // onBindViewHolder returns before touching them for the header position.
            if(itemView == mHeaderView) return;

            user_icon = itemView.findViewById(R.id.user_icon);
            user_nickname = itemView.findViewById(R.id.user_nickname);
            time = itemView.findViewById(com.yongchun.library.R.id.time);
            content = itemView.findViewById(R.id.content);
            zan_num = itemView.findViewById(R.id.zan_num);
            zan_icon = itemView.findViewById(R.id.zan_icon);
            zan = itemView.findViewById(R.id.zan);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager)manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header spans the full row; with a span count of 3, the header takes 3
                    // columns and each comment takes 1.
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Returns the live backing list; changes made to it need a notify call to show on screen.
     */
    public ArrayList<WorksPingLunBean> getList(){
        return mDatas;
    }

    /**
     * The current list is cleared before copying, so passing the list from getList ends with an
     * empty adapter. Null or empty input also empties it, and a refresh always follows.
     */
    public void setList(ArrayList<WorksPingLunBean> datas){
        mDatas.clear();
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        mDatas.clear();
        notifyDataSetChanged();
    }

}
