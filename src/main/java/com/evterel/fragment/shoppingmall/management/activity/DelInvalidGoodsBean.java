/*
 * Serializable holder for three public strings: state, message and desc.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import java.io.Serializable;

public class DelInvalidGoodsBean implements Serializable {

	public String state,message,desc;
}
