/*
 * Reads the "usesScopes" array of a JSON reply into JSONEntity items, each holding one scope's
 * text. When StoreGoodsShowN.usesScopeDetail is set, scopes that also appear in
 * StoreGoodsShowN.usesScopess are marked for a changed background. Those scopes are also added to
 * StoreGoodsShowN.map, so adapters that read the map show them as already chosen.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityStateJsonParse {
	/**
	 * Shared by every call; each call replaces it with a new list and returns it.
	 */
	private static ArrayList<JSONEntity> scopeList;
	public static ArrayList<JSONEntity> parseScopes(String jsonData) {
		scopeList=new ArrayList<JSONEntity>();
		
        try {
        if (StoreGoodsShowN.usesScopeDetail != null) 
        {
        	 // 取到的数据有json字符串
        		JSONObject global = new JSONObject(jsonData);
				 JSONArray data = global.getJSONArray("usesScopes");
			        for (int i = 0; i < data.length(); i++) {
			        	JSONEntity hobby = new JSONEntity();
			        	String scope  = data.getString(i);
			        	hobby.setHobby(scope);
			        	// For example, usesScopes ["a","b"] with usesScopess ["b"] marks only "b"
			        	// and puts it in the map; no cap applies to entries added here.
			        	for(int a=0;a<StoreGoodsShowN.usesScopess.length;a++)
			        	{
			        		//判断修改界面是否要添加背景色			           	      
			        	    if (scope.equals(StoreGoodsShowN.usesScopess[a]))
			        	    {	   	    	
			        	    	hobby.setChangeBg(true);	        	    		
			        	    		StoreGoodsShowN.map.put(scope, scope);	
			        	    }		        	
			        	}
			        	scopeList.add(hobby);
			   }

		}else {
        		JSONObject global = new JSONObject(jsonData);
				 JSONArray data = global.getJSONArray("usesScopes");
			        for (int i = 0; i < data.length(); i++) {
			        	JSONEntity hobby = new JSONEntity();
			        	String scope  = data.getString(i);
			        	hobby.setHobby(scope);
			        	scopeList.add(hobby);
			   }
		}
        } catch (Exception e) {
			e.printStackTrace();
		}
		return scopeList;
		
		
	}

}
