package com.evterel.fragment.homepage.activity.news.parseData;

import com.evterel.fragment.homepage.activity.news.bean.NewsCommentBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseNews {
	
	private static ArrayList<NewsCommentBean> artAlbum;
	
	public static  ArrayList<NewsCommentBean> parseShopData(String json){
		artAlbum = new ArrayList<>();
		JSONObject jo;  
        try {  
            jo = new JSONObject(json);  
            JSONArray sta_data = jo.getJSONObject("data").getJSONArray("comments");
            for (int i = 0; i < sta_data.length(); i++) {
				NewsCommentBean comments=new NewsCommentBean();
				JSONObject obj = sta_data.getJSONObject(i);	
				comments.setAnonymous(obj.getString("anonymous"));
				comments.setContent(obj.getString("content"));
				comments.setReceId(obj.getString("receId"));
				if (obj.getString("kind").equals("2")) {
					comments.setReceNick(obj.getString("receNick"));
				}
				comments.setCommentDate(obj.getJSONObject("commentDate").getLong("time"));
				comments.setNickName(obj.getString("nickName"));
				comments.setUserId(obj.getString("userId"));
				comments.setPortrait(obj.getString("portrait"));
				comments.setKind(obj.getString("kind"));
				comments.setCommentId(obj.getString("commentId"));
				
				artAlbum.add(comments);
			}
            
        } catch (Exception e) {  
             e.printStackTrace();  
        }
		
		return artAlbum;
		
	}

}
