package com.evterel.fragment.me.worksset.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.tyjcustom.R;
import com.evterel.fragment.me.worksset.activity.DayIdentityWorksActivity;
import com.evterel.fragment.me.worksset.bean.Identityworkentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 作品库（鉴证）：按日期（visitTime）分组，每行是日期和当天作品缩略图的网格；点日期进入当天的作品
 */
public class IdentityWorksFragmentAdapter extends RecyclerView.Adapter<SignWorksFragmentAdapter.Holder> {
    private LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> mDatas;
    private ArrayList<Identityworkentity.Data.GroupInfo> timelist;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public IdentityWorksFragmentAdapter(LinkedHashMap<String, ArrayList<Identityworkentity.Data.Info>> list,
                                        ArrayList<Identityworkentity.Data.GroupInfo> tmlist, Activity activity) {
        this.mDatas = list;
        this.timelist = tmlist;
        this.mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        this.mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public SignWorksFragmentAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignWorksFragmentAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosesignworks_, parent, false));
    }

    @Override
    public void onBindViewHolder(SignWorksFragmentAdapter.Holder holder, final int position) {
        final String time = timelist.get(position).visitTime;
        holder.tv_time.setText(time);
        ArrayList<Identityworkentity.Data.Info> infos = mDatas.get(time);
        ArrayList<String> pics = new ArrayList<String>();
        if (infos != null) {
            for (Identityworkentity.Data.Info info : infos) {
                pics.add(info.viewPicture);
            }
        }
        holder.gridView.setAdapter(new SignWorksFragmentAdapter.PicGridAdapter(mActivity, pics));
        holder.tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DayIdentityWorksActivity.class);
                intent.putExtra("time", time);
                mActivity.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return timelist == null ? 0 : timelist.size();
    }
}
