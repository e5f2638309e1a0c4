/*
 * Feeds recharge-record rows to a list: each row shows the first ten characters of the pay time,
 * the total amount as text, and an icon chosen by the recharge way. A new row view is inflated
 * only when no recycled view is passed in. Its three child views are found once and kept in a
 * Holder stored as the view's tag, so reused rows skip the lookups.
 */
package com.evterel.fragment.me.account.selecttrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.List;

public class RechageRecodeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<RechargeRecordBean> allStr;

    public RechageRecodeAdapter(Context context, List<RechargeRecordBean> allStr){
        this.layoutInflater = LayoutInflater.from(context);
        this.context =context;
        this.allStr =allStr;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing and never calls getItem or
        // getView.
        return allStr ==null? 0:allStr.size();
    }

    @Override
    public Object getItem(int position) {
        return allStr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView!=null){
            // A recycled view already carries the Holder set as its tag in the else branch, so no
            // lookups are repeated.
            holder= (Holder) convertView.getTag();
        }else{
            convertView = View.inflate(context, R.layout.item_recharge_recode, null);
            holder = new Holder();
            // The time view is looked up with an id from the com.yongchun.library R class, while
            // the other two ids come from the app's own R class.
            holder.time  = (TextView) convertView.findViewById(com.yongchun.library.R.id.time);
            holder.total_pay = (TextView) convertView.findViewById(R.id.total_pay);
            holder.way_of_pay =(ImageView)convertView.findViewById(R.id.way_of_pay);
            convertView.setTag(holder);
        }
        RechargeRecordBean rechargeRecordBean =allStr.get(position);
        // The pay time must be at least ten characters long, or substring throws; a 19-character
        // value keeps only characters 0 through 9.
        holder.time.setText(rechargeRecordBean.getPayTime().substring(0,10));
        holder.total_pay.setText(rechargeRecordBean.getTotalPay());
        // Only "A" and "B" set an icon; any other value clears the image, so a recycled row shows
        // no icon.
        if (rechargeRecordBean.getWayOfRecharge().equals("A")){
            holder.way_of_pay.setImageResource(R.mipmap.zhifubao_icon);
        }else if (rechargeRecordBean.getWayOfRecharge().equals("B")){
            holder.way_of_pay.setImageResource(R.mipmap.weixin_icon);
        }else {
            holder.way_of_pay.setImageDrawable(null);
        }

        return convertView;
    }


    /**
     * Caches one row's three child views so getView can fill a reused row without calling
     * findViewById again.
     */
    public class Holder{
        TextView time;//交易时间
        TextView total_pay;//交易总金额
        ImageView way_of_pay;//充值方式
    }
}
