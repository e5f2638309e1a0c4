/*
 * Turns a JSON reply whose "data" array holds address objects into a list of AddressManagement
 * beans, copying each field and building one combined address string.
 */
package com.evterel.fragment.shoppingmall.activity.buy.jsonparse;

import com.evterel.fragment.shoppingmall.activity.buy.bean.AddressManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseAddressManagement {
	/**
	 * Shared by all calls; each call replaces it with a new list and returns that list.
	 */
	private static ArrayList<AddressManagement> addressList;
	public static ArrayList<AddressManagement> parseAddressData(String jsonData) {
		addressList=new ArrayList<AddressManagement>();
			// Any failure, such as bad JSON or a missing key, stops the loop and is only printed.
			// Addresses read before the failure stay in the returned list, and bad JSON gives an
			// empty list.
			try {
				JSONObject global = new JSONObject(jsonData);
				JSONArray data = global.getJSONArray("data");
				
				
				for(int i=0;i<data.length();i++)
				{
					AddressManagement addressManagement = new AddressManagement();
					JSONObject obj = data.getJSONObject(i);
					addressManagement.setMprovince(obj.getString("province"));	
					addressManagement.setMcity(obj.getString("city"));	
					addressManagement.setMarea(obj.getString("area"));	
					addressManagement.setAddress_post(obj.getString("postcode"));
					addressManagement.setAddress_detile(obj.getString("addr"));
					// Joined with no separators: province "A", city "B", area "C" and addr "D"
					// give "ABCD".
					String address = obj.getString("province")+obj.getString("city")+obj.getString("area")+obj.getString("addr");
					addressManagement.setAddress_address(address);
					addressManagement.setAddress_defalt(obj.getString("state"));
					addressManagement.setAddress_personphone(obj.getString("tel"));
					addressManagement.setAddress_personname(obj.getString("name"));
					addressManagement.setAddressId(obj.getString("receiveId"));
					addressList.add(addressManagement);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		return addressList;

	}

}
