/*
 * Turns a Date into display text: format gives a relative age in seconds, minutes or hours and a
 * plain calendar date once a day has passed, while the other two public methods print fixed
 * patterns. Relative ages come from the milliseconds between now and the date, truncated through
 * the chained toSeconds, toMinutes and toHours helpers.
 */
package com.evterel.fragment.artcircle.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {
    
    private static final long ONE_MINUTE = 60000L;  
    private static final long ONE_HOUR = 3600000L;  
    private static final long ONE_DAY = 86400000L;  
    
    private static final String ONE_SECOND_AGO = "秒前";  
    private static final String ONE_MINUTE_AGO = "分钟前";  
    private static final String ONE_HOUR_AGO = "小时前";  

    /**
     * Thresholds are under one minute, under 45 minutes and under 24 hours. A 500 ms delta gives 0
     * seconds, which is clamped to "1秒前". A future date gives a negative delta and the same "1秒前".
     * A 50-minute delta passes the 45-minute check, but toHours gives 0, which is clamped to
     * "1小时前". A null date throws NullPointerException.
     */
    public static String format(Date date) {  
        long delta = new Date().getTime() - date.getTime();  
        if (delta < 1L * ONE_MINUTE) {  
            long seconds = toSeconds(delta);  
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;  
        }  
        if (delta < 45L * ONE_MINUTE) {  
            long minutes = toMinutes(delta);  
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;  
        }  
        if (delta < 24L * ONE_HOUR) {  
            long hours = toHours(delta);  
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;  
        }  
        else {
        	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd");
    		return dateformat.format(date);
        }  
    }  
    
    public static String formatDateTime(Date date) {
    	long delta = new Date().getTime() - date.getTime(); 
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateformat.format(date);
    }
    
    public static String formatMonthDayTime(Date date) {
    	long delta = new Date().getTime() - date.getTime(); 
		SimpleDateFormat dateformat=new SimpleDateFormat("MM-dd HH:mm");
		return dateformat.format(date);
    }
    
    private static long toSeconds(long date) {  
        return date / 1000L;  
    }  

    private static long toMinutes(long date) {  
        return toSeconds(date) / 60L;  
    }  

    private static long toHours(long date) {  
        return toMinutes(date) / 60L;  
    }  

}
