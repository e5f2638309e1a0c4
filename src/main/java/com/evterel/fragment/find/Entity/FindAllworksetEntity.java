/*
 * Holds a paged series-list response: state (success, error or noLogin per its comments), message,
 * and a Data block with setInfos, totalCount and pageCount. Every SetInfo field is text, including
 * counts such as worksNum, collectNum and viewedNum, so callers parse numbers themselves.
 */
package com.evterel.fragment.find.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FindAllworksetEntity implements Serializable{

    public String state;//	success：成功，error：失败，noLogin：未登录
    public String message;//	消息(如登录失败，登录成功)
    public Data data;//	数据
    public class Data{
        public ArrayList<SetInfo> setInfos;
        public int totalCount;//	总共多少个系列
        public int pageCount;//	总共多少页
        public class SetInfo{
            public String setName ;//	系列名称
            public String worksNum ;//	系列对应的作品数量
            public String coverId;//	封面作品集合的封面id
            public String collectNum ;//	系列的被收藏量
            public String viewedNum;//	系列的游览量
            public String nickName ;//	用户的昵称
            public String portrait ;//	用户的头像
            public String userId;//	用户的id
            public String setId ;//	系列的id
            public String coverPath;//	封面作品集合的封面路径
        }
    }
}
