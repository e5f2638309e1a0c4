/*
 * Turns a two-digit first-class code into a Chinese art category label: 01 is Chinese painting, 02
 * calligraphy and 03 oil painting, while 00 and anything else give other.
 */
package com.evterel.utils;

public class GetGoodsFS {
    public static String getFirstClass(String firstClass) {
        
        String fc;
        if(firstClass.equals("00")) {
            fc = "其他"; 
        } else if(firstClass.equals("01")) {
            fc = "国画"; 
        } else if(firstClass.equals("02")){
            fc = "书法"; 
        } else if(firstClass.equals("03")){
            fc = "油画"; 
        } else {
            fc = "其他"; 
        }
        return fc;
    }
}
