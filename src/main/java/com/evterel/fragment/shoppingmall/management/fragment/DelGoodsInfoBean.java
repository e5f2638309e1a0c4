package com.evterel.fragment.shoppingmall.management.fragment;

import java.io.Serializable;

public class DelGoodsInfoBean implements Serializable {

  public  String state; //success : 成功
                        //fail : 失败
                        //error : 服务器错误
                        //illegal : 参数不合法
                        //noLogin : 没登录
  public String  message;
  public String desc;


}
