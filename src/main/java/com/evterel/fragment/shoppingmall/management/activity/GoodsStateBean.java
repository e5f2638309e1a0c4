/*
 * Serializable holder for three public strings: desc, state and message.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import java.io.Serializable;

public class GoodsStateBean implements Serializable {

	public String desc,state,message;
}
