/*
 * Callback that receives the current selection map whenever an adapter's picks change.
 */
package com.evterel.fragment.me.myalbums.utils;

import java.util.Map;

/**
 * 适配器中选中的作品变化时回调，map为选中作品的id
 */
public interface ChooseListener {
	void ChooseIds(Map<String, String> map);
}
