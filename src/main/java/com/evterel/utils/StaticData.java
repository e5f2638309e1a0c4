/*
 * Process-wide mutable store of shop, collection, editing and shipping-address values that screens
 * write and read directly through public static fields. Java serialization skips static fields, so
 * implementing Serializable does not save them, and nothing here outlives the process. There is no
 * synchronization, so each value reflects whichever writer ran last.
 */
package com.evterel.utils;

import com.example.tyjcustom.R;

import java.io.Serializable;
import java.util.List;

/**
 * 存储一些静态常参数
 */
public class StaticData implements Serializable{

    // 我的作品的
    public static String storeId ;  //商家ID

    //登录密码
    public static String  sellerPassword;

    //是否有微信
    public static String wxState;

    public static String  storeLogoPath;//店铺图标的地址
    public static String  storeName;//店铺名称

    // 收藏页面的，我的
    public static String collectionId; //收藏商品ID

    // 收藏来的作品详情
    public static String  collectionDetail;  // 详情
    public static String  collectionName;
    public static String  collectionState;  // 是否售出
    public static String collectionPrice;//商品价格
    public static String collectionOrgPrice;//商品原价
     /**
      * These two fields hold layout resource ids for the error and under-construction pages, not
      * strings.
      */
     public static int exceptionPage = R.layout.act_exception_page;
    // 异常情况等页面
     public static int exceptionLayout = R.layout.under_consturction;

    // 修改界面
    public static String productImg;  // 图片
    public static String type;
    public static List<String> list;

    // 列表页面
    public static String collectionImg;  // 图片

    //获取用户ID
    public static String getUserId;

    public static String addressId;
    public static String receivePerson;
    public static String receivePhone;
    public static String receiveAddress;

}
