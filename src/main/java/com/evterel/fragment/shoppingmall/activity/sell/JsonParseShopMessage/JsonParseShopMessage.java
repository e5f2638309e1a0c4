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
                jArray.getJSONObject(i);
                us.setMessageState("1");   //1 钱到账了   2   退款    3    扣服务费
                us.setMessageContent("售出的藏品已确认收货，货款已到账！感谢您对示例商城的支持！");
                us.setMessageType("到货付款到账了");
                us.setMessageImg("http://pic28.nipic.com/20130424/10679686_093946442141_2.jpg");
                us.setOrderTime("2016-09-02");
                us.setTime("2016-09-12  10:50");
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
