/*
 * Converts chosen category labels into lists of numeric codes: getReturnList builds first-level
 * codes from the first list, or from the second list when the first holds "全部". Second-level codes
 * come from looking up each label in the shared map that initThirdClass fills.
 */
package com.evterel.fragment.me.worksset.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChooseUtils {

	private static LinkedHashMap<String, String>  thirdClass = new LinkedHashMap<String,String>();

	/**
	 * 将国画-山水等转换成数字的分类id
	 */
	public static HashMap<String, ArrayList<String>> getReturnList(ArrayList<String> fc,ArrayList<String> tc) {
		ArrayList<String> fcRes = new ArrayList<String>();
		ArrayList<String> tcRes = new ArrayList<String>();
		// With "全部", one first-level code is added per matching label, so duplicates occur:
		// ["山水","花鸟"] gives ["01","01"].
		if(fc.contains("全部")){
			for(String w : tc){
				if(w.equals("山水") || w.equals("花鸟") || w.equals("人物")){
					fcRes.add("01");
				}else if(w.equals("楷书") || w.equals("行书") || w.equals("草书") || w.equals("隶书") || w.equals("篆书")){
					fcRes.add("02");
				}
			}
		}else{
			// Only one code is added here; when both "书法" and "国画" are present, "02" wins.
			if (fc.contains("书法")) {
				fcRes.add("02");
			} else if (fc.contains("国画")) {
				fcRes.add("01");
			}
		}
		
		for(int i = 0;i <tc.size(); i++){
			String wc = tc.get(i);
			String wcNum = initThirdClass().get(wc);
			// Labels missing from the map, or mapped to an empty code like "全部", are dropped.
			if(wcNum == null || wcNum.equals("")){
				
			}else{
				tcRes.add(wcNum);			
			}
		}
		HashMap<String,ArrayList<String>> resMap = new HashMap<String,ArrayList<String>>();
		resMap.put("firstClass", fcRes);
		resMap.put("thirdClass", tcRes);
		return resMap;
	}
	
	/**
	 * Each call puts the same nine entries into the static map again, replacing values in place,
	 * and returns that shared map. Codes repeat across families, so 山水 and 楷书 are both "01".
	 */
	public static Map<String,String> initThirdClass(){
	    thirdClass.put("山水", "01");
	    thirdClass.put("花鸟", "02");
	    thirdClass.put("人物", "03");
	    thirdClass.put("楷书", "01");
	    thirdClass.put("行书", "02");
	    thirdClass.put("草书", "03");
	    thirdClass.put("隶书", "04");
	    thirdClass.put("篆书", "05");
	    thirdClass.put("全部", "");
		return thirdClass;
	}
}
