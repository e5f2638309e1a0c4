/*
 * Recomputes photo sort values after a drag by moving one entry to its new index and handing the
 * old sort values back out in ascending order.
 */
package com.evterel.fragment.me.myhuace.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 说明:拖动排序后重新计算相片的sort
 */
public class PhotoSorting {

	/**
	 * 把from位置的相片移到to位置，再按新顺序从小到大重新分配原有的sort值
	 *
	 * @param list 拖动前的顺序，每项含"photoId"和"sort"
	 * @return "resList":移动后的全部相片(新sort)，"sortList":sort有变化的相片
	 */
	public static HashMap<String, Object> adjustDataOrder(int from, int to, ArrayList<HashMap> list) {
		ArrayList<HashMap> resList = new ArrayList<HashMap>();
		ArrayList<HashMap> sortList = new ArrayList<HashMap>();
		ArrayList<HashMap> moved = new ArrayList<HashMap>(list);
		// Out-of-range indices leave the order as it is, but the sort values are still reassigned.
		if (from >= 0 && from < list.size() && to >= 0 && to < list.size()) {
			moved.add(to, moved.remove(from));
		}
		ArrayList<Integer> sorts = new ArrayList<Integer>();
		for (HashMap map : list) {
			// Each sort must be an Integer; a non-Integer fails the cast and a null fails the sort
			// below.
			sorts.add((Integer) map.get("sort"));
		}
		Collections.sort(sorts);
		// Example: A, B, C with sorts 3, 5, 8 and a move from 0 to 2 gives B=3, C=5, A=8, and all
		// three land in sortList.
		for (int i = 0; i < moved.size(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("photoId", moved.get(i).get("photoId"));
			item.put("sort", sorts.get(i));
			resList.add(item);
			if (!sorts.get(i).equals(moved.get(i).get("sort"))) {
				sortList.add(item);
			}
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("sortList", sortList);
		result.put("resList", resList);
		return result;
	}
}
