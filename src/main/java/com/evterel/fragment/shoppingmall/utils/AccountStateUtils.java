/*
 * Maps state codes to Chinese labels. getAccountState covers order stages 0 to 4, from cancelled
 * through received, and getAccountStateType covers payment states 1 to 3: pending, succeeded and
 * failed.
 */
package com.evterel.fragment.shoppingmall.utils;

public class AccountStateUtils {
    public static String getAccountState(String accountState) {
        String state = null;
        
        // A null code throws NullPointerException here, and any code not listed returns null.
        if(accountState.equals("0")) {
            state = "取消";
        } else if (accountState.equals("1")) {
            state = "待付款";
        } else if(accountState.equals("2")) {
            state = "待发货";
        } else if(accountState.equals("3")) {
            state = "待收货";
        } else if(accountState.equals("4")) {
            state = "已收货";
        }
        
        return state;
        
    }

    public static String getAccountStateType(String accountState) {
         String state = null;
         
         // Here 0 is not mapped and returns null.
         if (accountState.equals("1")) {
             state = "待付款";
         } else if(accountState.equals("2")) {
             state = "支付成功";
         } else if(accountState.equals("3")) {
             state = "支付失败";
         }
         
         return state;
    }
}
