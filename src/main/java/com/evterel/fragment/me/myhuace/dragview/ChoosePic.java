/*
 * Static fields shared across screens: the photo id whose first entry marks the album cover, music
 * lists for editing, and flags telling share and login flows which screen started them.
 */
package com.evterel.fragment.me.myhuace.dragview;

import java.util.ArrayList;

public class ChoosePic {
    //保存选中图片PhotoId
    public static ArrayList<String> choosepicture = new ArrayList<String>();
    //上传背景音乐
    public static ArrayList<String> choosemusic = new ArrayList<String>();//编辑时配乐地址
    public static ArrayList<String> musicselect = new ArrayList<String>();//编辑时配乐选中位置
    public static boolean isShare = false;//区分分享和取消分享
    public static boolean sharequick = false;//我的相册快速分享
    public static boolean storeshare = false;//商城分享
    public static boolean blogShare = false;//区分博客分享和取消分享
    public static boolean Logintype = true;//区分登录再分享时调用我的相册还是商城
    public static boolean AlbumLogintype = true;//区分从相册首页或者编辑相册登录
    public static boolean Discovertype = true;//区分从发现首页登录且点击分享
}
