/*
 * Turns a JSON reply whose "data" array holds account message objects into a list of
 * ShopAccountMessBean, one bean per element in array order, copying six string fields each. A
 * second helper formats epoch milliseconds as a year-month-day string.
 */
package com.evterel.fragment.shoppingmall.activity.sell.JsonParseShopMessage;

import com.evterel.fragment.shoppingmall.activity.sell.bean.ShopAccountMessBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopMessage {
    /**
     * Replaced by a fresh list at the start of every parse, so a list returned earlier is not
     * changed by later calls.
     */
    private static ArrayList<ShopAccountMessBean>  shopAccount;
    public static ArrayList<ShopAccountMessBean> parseShopMessages(String json){
        shopAccount=new ArrayList<ShopAccountMessBean>();
        // Any parse failure is only printed; the list built so far, possibly empty, is still
        // returned, never null.
        try {

            JSONObject jobject=new JSONObject(json);
            JSONArray jArray =jobject.getJSONArray("data");
            for(int i=0;i<jArray.length();i++){
                ShopAccountMessBean   bean=new ShopAccountMessBean();
                JSONObject item = jArray.getJSONObject(i);
                bean.setMessageState(item.optString("messageState"));   //1 钱到账了   2   退款    3    扣服务费
                // optString gives an empty string for a missing key, so an absent field leaves
                // blank text instead of dropping the item.
                bean.setMessageContent(item.optString("messageContent"));
                bean.setMessageType(item.optString("messageType"));
                bean.setMessageImg(item.optString("messageImg"));
                bean.setOrderTime(item.optString("orderTime"));
                bean.setTime(item.optString("time"));
                shopAccount.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopAccount;
    }

    public static   String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

}
