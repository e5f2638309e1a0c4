/*
 * Feeds a RecyclerView of earning tasks where row 0 is a header and the other rows come from three
 * parallel arrays: an icon resource, a description and a reward amount. getItemViewType marks
 * position 0 as the header, and onBindViewHolder leaves that row unbound and fills the rest.
 * Positions 1 to 5 each give the row's button its own action, either opening another activity or
 * showing a toast. An optional OnItemClickListener, set before rows are bound, receives the row's
 * layout position when the whole row is tapped.
 */
package com.evterel.fragment.me.wallet.mytianbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tyjcustom.R;
import com.evterel.fragment.artcircle.activity.PicActivity;
import com.evterel.fragment.me.artfriend.activity.YQFriendsActivity;
import com.evterel.fragment.me.data.activity.RealNameActivity;
import com.evterel.fragment.me.wallet.BindAccountActivity;

/**
 * 我的添宝与任务的界面的适配器
 */
public class MyTianBaoRlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Parallel arrays indexed directly by adapter position, so index 0 belongs to the header row
     * and is never read; text and tianbaonum need at least as many entries as img, because img
     * alone sets the item count.
     */
    private int[] img;
    private String[] text;
    private String[] tianbaonum;
    private Activity mActivity; //用于activity的跳转
    private String userId; //用于 获取用户的id 邀请好友界面需要用户的id

    public MyTianBaoRlAdapter(int[] img, String[] text, String[] tianbaonum, Activity activity, String userId){
        this.img = img;
        this.text = text;
        this.tianbaonum = tianbaonum;
        this.mActivity = activity;
        this.userId = userId;
    }

    /**
     * Only rows bound after this is set get a row click handler, because the handler is attached
     * during binding.
     */
    private OnItemClickListener mListener; //点击事件的声明

    //点击事件调用该方法
    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    /* @intro 点击事件的定义
    */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }




    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; every later position is a normal task row.
        return (position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both view types inflate the same item layout; the header differs only in being skipped
        // during binding.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.tianbao_renwu_item, parent, false);
        return new Holder(layout);


    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER){
            return ;
        }
        // Layout position at bind time, captured for the row click callback.
        final int pos = getRealPosition(viewHolder);
        // A null img gives an item count of 1, so only the header exists. Otherwise each field is
        // read at the row's position; for example, tianbaonum[2] = "10" shows "+10添宝" on row 2.
        if(img != null ){

            ((Holder)viewHolder).img.setBackgroundResource(img[position]);
            ((Holder)viewHolder).tv_info.setText(text[position]);
            ((Holder) viewHolder).tv_tianbao.setText("+" + tianbaonum[position] +"添宝");
            ((Holder)viewHolder).tv_btn.setText("赚添宝");
            ((Holder) viewHolder).tv_btn.setTextColor(Color.parseColor("#ff4141"));
            ((Holder) viewHolder).tv_btn.setBackgroundResource(R.drawable.shape_tianbao_red);
            // Each position from 1 to 5 wires a different button action; any other position
            // attaches no button listener here.
            if(position == 1){
                ((Holder)viewHolder).tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, PicActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            }else if(position == 2){
                ((Holder)viewHolder).tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, RealNameActivity.class); //去实名认证的界面
                        mActivity.startActivity(intent);
                    }
                });
            }else if(position == 3){
                ((Holder)viewHolder).tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mActivity, "请到可以分享的界面进行分享！", Toast.LENGTH_SHORT).show();
                    }
                });
            }else if(position == 4){
                ((Holder)viewHolder).tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The friend-invite screen reads the user id from the "id" extra.
                        intent.putExtra("id", userId);
                        intent.setClass(mActivity, YQFriendsActivity.class);  //去邀请好友的界面
                        mActivity.startActivity(intent);
                    }
                });
            } else if(position == 5){
                ((Holder)viewHolder).tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, BindAccountActivity.class); //去绑定账户的界面
                        mActivity.startActivity(intent);
                    }
                });
            }

            // A null listener leaves the row without a click handler.
            if(mListener != null){
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(pos);
                    }
                });
            }

        }

    }

    /**
     * Returns the layout position, meaning where the row currently sits on screen.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        // The count comes from img only, with 1 (the header alone) when img is null.
        return (img != null) ? img.length : 1;
    }

    class Holder extends RecyclerView.ViewHolder{

        public ImageView img;
        public TextView tv_info;
        public TextView tv_tianbao;
        public TextView tv_btn;



        public Holder(View itemView) {
            super(itemView);

            // Lookups by id from tianbao_renwu_item; a missing id would leave the field null and
            // break binding.
            img = (ImageView) itemView.findViewById(R.id.img);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            tv_tianbao = (TextView) itemView.findViewById(R.id.tv_tianbao);
            tv_btn = (TextView) itemView.findViewById(R.id.tv_btn);

        }
    }


}
