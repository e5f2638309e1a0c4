/*
 * Parses a comment-list JSON reply into NewsCommentBean objects: it walks the array at
 * data.comments, copies each entry's string fields into a bean and takes the date from the nested
 * commentDate.time value. The result goes into a static list that is replaced on every call, so
 * the returned list is shared with this class until the next parse.
 */
package com.evterel.fragment.homepage.activity.news.parseData;

import com.evterel.fragment.homepage.activity.news.bean.NewsCommentBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseNews {
	
	private static ArrayList<NewsCommentBean> commentList;
	
	public static  ArrayList<NewsCommentBean> parseComments(String json){
		// A fresh list per call keeps comments from an earlier parse out of this result.
		commentList = new ArrayList<>();
		JSONObject jo;  
        try {  
            jo = new JSONObject(json);  
            JSONArray sta_data = jo.getJSONObject("data").getJSONArray("comments");
            for (int i = 0; i < sta_data.length(); i++) {
				NewsCommentBean comment=new NewsCommentBean();
				JSONObject obj = sta_data.getJSONObject(i);	
				comment.setAnonymous(obj.getString("anonymous"));
				comment.setContent(obj.getString("content"));
				comment.setReceId(obj.getString("receId"));
				// receNick is read only for kind "2", so entries of other kinds may omit that key
				// without failing the parse.
				if (obj.getString("kind").equals("2")) {
					comment.setReceNick(obj.getString("receNick"));
				}
				comment.setCommentDate(obj.getJSONObject("commentDate").getLong("time"));
				comment.setNickName(obj.getString("nickName"));
				comment.setUserId(obj.getString("userId"));
				comment.setPortrait(obj.getString("portrait"));
				comment.setKind(obj.getString("kind"));
				comment.setCommentId(obj.getString("commentId"));
				
				commentList.add(comment);
			}
            
        } catch (Exception e) {  
             e.printStackTrace();  
        }
		
		// If the reply is not JSON or an entry lacks a key, parsing stops there and the list holds
		// only the comments read before it, possibly none; it is never null.
		return commentList;
		
	}

}
