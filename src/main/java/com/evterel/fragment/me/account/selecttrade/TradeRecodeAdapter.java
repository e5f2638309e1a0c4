/*
 * Feeds trade-record rows to a list: each row shows the first ten characters of the pay time, the
 * total amount and the payment purpose, all as text. It follows the same view-recycling pattern as
 * the recharge adapter: a row is inflated only when no recycled view is given, and its child views
 * are cached in a Holder kept as the view's tag.
 */
package com.evterel.fragment.me.account.selecttrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tyjcustom.R;

import java.util.List;

public class TradeRecodeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<TradeSelectBean> allStr;

    public TradeRecodeAdapter(Context context, List<TradeSelectBean> allStr){
        this.layoutInflater = LayoutInflater.from(context);
        this.context =context;
        this.allStr =allStr;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it without a check.
        return allStr.size();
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
            // A recycled view brings back the Holder attached in the else branch below.
            holder= (Holder) convertView.getTag();
        }else{
            convertView = View.inflate(context, R.layout.item_trade_recode, null);
            holder = new Holder();
            holder.time  = (TextView) convertView.findViewById(com.yongchun.library.R.id.time);
            holder.total_pay = (TextView) convertView.findViewById(R.id.total_pay);
            holder.way_to=(TextView)convertView.findViewById(R.id.way_to);
            convertView.setTag(holder);
        }
        TradeSelectBean tradeSelectBean =allStr.get(position);
        // A pay time shorter than ten characters makes substring throw; longer values are cut to
        // their first ten characters.
        holder.time.setText(tradeSelectBean.getPayTime().substring(0,10));
        holder.total_pay.setText(tradeSelectBean.getTotalPay());
        // The purpose string is shown as it is, with no mapping or formatting.
        holder.way_to.setText(tradeSelectBean.getPayPurpose());

        return convertView;
    }


    /**
     * Holds one row's time, amount and purpose views, so rebinding a reused row needs no view
     * lookups.
     */
    public class Holder{
        TextView time;//交易时间
        TextView total_pay;//交易总金额
        TextView way_to;//交易用途
    }
}
