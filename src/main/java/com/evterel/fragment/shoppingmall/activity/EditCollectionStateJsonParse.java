/*
 * Turns a server JSON string into a fresh list of JSONEntity items, one per usesScopes entry, kept
 * in the static painting field and returned. When EditCollectionInfoActivity.usesScopeDetail is
 * set, it also writes each matched entry into EditCollectionInfoActivity.map, so it both reads and
 * changes that activity's static state.
 */
package com.evterel.fragment.shoppingmall.activity;

import com.evterel.fragment.shoppingmall.activity.sell.JSONEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the "usesScopes" string array; entries found in
 * EditCollectionInfoActivity.usesScopess are marked as selected.
 */
public class EditCollectionStateJsonParse {
	// 收藏者状态信息
	private static ArrayList<JSONEntity> painting;
	
	public static ArrayList<JSONEntity> parseScopes(String jsonStr) {
		painting = new ArrayList<JSONEntity>();
		try {
			// Example: usesScopes ["a","b"] with usesScopess ["b"] gives a unmarked, b marked, and
			// map {b=b}.
			if(EditCollectionInfoActivity.usesScopeDetail != null){	
				JSONObject jsonobj = new JSONObject(jsonStr);
	    		JSONArray jsonarray = jsonobj.getJSONArray("usesScopes");
	    		for (int i = 0; i < jsonarray.length(); i++) {
	    			JSONEntity bean = new JSONEntity();
	    			String hobby = jsonarray.getString(i);
	    			bean.setHobby(hobby);
	    			for(int j = 0;j<EditCollectionInfoActivity.usesScopess.length;j++){
	    				if(hobby.equals(EditCollectionInfoActivity.usesScopess[j])){
	    					bean.setChangeBg(true);
	    					EditCollectionInfoActivity.map.put(hobby, hobby);
	    				}
	    			}
	    			painting.add(bean);
	    		}
			}else{
				JSONObject jsonobj = new JSONObject(jsonStr);
	    		JSONArray jsonarray = jsonobj.getJSONArray("usesScopes");
	    		for (int i = 0; i < jsonarray.length(); i++) {
	    			JSONEntity bean = new JSONEntity();
	    			String hobby = jsonarray.getString(i);
	    			bean.setHobby(hobby);
	    			painting.add(bean);
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return painting;
	}
}
