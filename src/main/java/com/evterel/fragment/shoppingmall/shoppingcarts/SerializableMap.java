/*
 * Wraps a HashMap so it can go into a Bundle as one Serializable value. Every stored value must be
 * serializable too, or writing the Bundle fails.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用于在Bundle中传递选中商品（按店铺分组）的Map
 */
public class SerializableMap implements Serializable {

	private HashMap<String, Object> map;

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
