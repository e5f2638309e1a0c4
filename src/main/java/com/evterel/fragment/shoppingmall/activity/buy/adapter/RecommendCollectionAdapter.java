/*
 * Binds recommended goods to list cards: the main image through Universal Image Loader, name, new
 * and struck-through old price, browse count, a badge for goodsType "1", and a label derived from
 * goodsRate. Views are cached in a ViewHolder stored in each row's tag, and getView rebinds every
 * field so recycled rows show the right item.
 */
package com.evterel.fragment.shoppingmall.activity.buy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evterel.fragment.shoppingmall.activity.buy.bean.RecommendCollectionBean;

import java.util.ArrayList;

public class RecommendCollectionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public so callers can reach it; the constructor replaces it with the caller's list, so both
     * share one list.
     */
    public ArrayList<RecommendCollectionBean.Data>listAll=new ArrayList<>();
    public RecommendCollectionAdapter(Context context,ArrayList<RecommendCollectionBean.Data>listAlls){
        this.context=context;
        listAll=listAlls;

    }
    @Override
    public int getCount() {
        return listAll.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers read listAll directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView!=null){
            viewHolder=(ViewHolder)convertView.getTag();
        }else{
            convertView=View.inflate(context, R.layout.item_recommend_collection,null);
            viewHolder=new ViewHolder();
            viewHolder.img=(ImageView)convertView.findViewById(com.yongchun.library.R.id.image);
            viewHolder.name=(TextView)convertView.findViewById(R.id.name);
            viewHolder.oldPrice=(TextView)convertView.findViewById(R.id.old_price);
            viewHolder.newprice=(TextView)convertView.findViewById(R.id.new_price);
            viewHolder.browserNum=(TextView)convertView.findViewById(R.id.bowser);
            viewHolder.bcg=(RelativeLayout)convertView.findViewById(R.id.bcg) ;
            viewHolder.tv_tianbao=(TextView)convertView.findViewById(R.id.tv_tianbao) ;
            viewHolder.nfo=(ImageView)convertView.findViewById(R.id.nfo) ;
            convertView.setTag(viewHolder);
        }
        // Built on every getView call; RGB_565 uses 2 bytes per pixel instead of 4, and the same
        // drawable is shown while loading and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load_new_tyj)
                .showImageOnFail(R.drawable.load_new_tyj)
                .build();
        // Alpha 60 of 255 leaves the background about 24% opaque.
        viewHolder.bcg.getBackground().setAlpha(60);
        if(listAll.size()>0){
            // With no mainImage, displayImage is not called; any pending load is cancelled and the
            // placeholder is shown instead.
            if(listAll.get(position).mainImage!=null){
                ImageLoader.getInstance().displayImage(listAll.get(position).mainImage, viewHolder.img,options);
            }else{
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.img);
                viewHolder.img.setImageResource(R.drawable.load_new_tyj);
            }
            viewHolder.name.setText(listAll.get(position).goodsName);
            viewHolder.newprice.setText("¥ "+listAll.get(position).newPrice);
            viewHolder.oldPrice.setText("¥ "+listAll.get(position).orgPrice);
            // setFlags replaces all paint flags with strike-through only, which is why
            // anti-aliasing is switched back on right after.
            viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            viewHolder.oldPrice.getPaint().setAntiAlias(true);
            viewHolder.browserNum.setText(listAll.get(position).browseCount);
            if("1".equals(listAll.get(position).goodsType)){
                viewHolder.nfo.setVisibility(View.VISIBLE);
            }else{
                viewHolder.nfo.setVisibility(View.GONE);
            }

            // The label is goodsRate percent of newPrice, truncated to whole yuan: rate 10 and
            // price 59.9 give 5.99, shown as 5. Integer.valueOf and Double.valueOf throw
            // NumberFormatException on text that is not a number.
            String goodsRateText=listAll.get(position).goodsRate;
            if(goodsRateText!=null){
                int goodsRate =  Integer.valueOf(goodsRateText);
                double tianbao=(goodsRate*Double.valueOf(listAll.get(position).newPrice)/100);
                int  tianbaoYuan  = (int)tianbao;
                viewHolder.tv_tianbao.setText("添宝可抵"+tianbaoYuan+"元");
                // For goodsType "1" the fixed promotion text replaces the computed label.
                if("1".equals(listAll.get(position).goodsType)){
                    viewHolder.tv_tianbao.setText("老带新活动享9折");
                }
            }
        }
        return convertView;
    }

    /**
     * View lookups for one card, cached in the row's tag.
     */
    public class ViewHolder{

        private ImageView img;
        private TextView name;
        private TextView oldPrice;
        private TextView newprice;
        private TextView browserNum;
        private RelativeLayout bcg;
        private TextView tv_tianbao;
        private ImageView nfo;
    }
}
