/*
 * Plain public fields hold the response state and the nested image URL.
 */
package com.example.tyjcustom.wxapi;

/**
 * 分享缩略图接口(getPortrait)的返回
 */
public class GetIconBean {
    public String state;
    public Data data;

    public static class Data {
        public String newImgUrl;
    }
}
