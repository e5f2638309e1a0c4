package com.evterel.fragment.shoppingmall.activity.sell.JsonParseShopMessage;

import com.evterel.fragment.shoppingmall.activity.sell.bean.ShopAccountMessBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopMessage {
    private static ArrayList<ShopAccountMessBean>  shopAccount;
    public static ArrayList<ShopAccountMessBean> parseShopData(String json){
        shopAccount=new ArrayList<ShopAccountMessBean>();
        try {

            JSONObject jobject=new JSONObject(json);
            JSONArray jArray =jobject.getJSONArray("data");
            for(int i=0;i<jArray.length();i++){
                ShopAccountMessBean   us=new ShopAccountMessBean();
                JSONObject item = jArray.getJSONObject(i);
                us.setMessageState(item.optString("messageState"));   //1 钱到账了   2   退款    3    扣服务费
                us.setMessageContent(item.optString("messageContent"));
                us.setMessageType(item.optString("messageType"));
                us.setMessageImg(item.optString("messageImg"));
                us.setOrderTime(item.optString("orderTime"));
                us.setTime(item.optString("time"));
                shopAccount.add(us);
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
