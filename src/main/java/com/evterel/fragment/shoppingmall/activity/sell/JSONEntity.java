/*
 * A plain mutable holder for one usage-scene tag: the label text, and a flag that starts false
 * until setChangeBg is called.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

/**
 * 使用场景标签：标签文字 hobby，是否选中 changeBg
 */
public class JSONEntity {
	private String hobby;
	private boolean changeBg;

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public boolean isChangeBg() {
		return changeBg;
	}

	public void setChangeBg(boolean changeBg) {
		this.changeBg = changeBg;
	}
}
