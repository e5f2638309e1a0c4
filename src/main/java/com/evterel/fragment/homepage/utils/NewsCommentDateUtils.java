/*
 * Turns a millisecond timestamp into a relative label measured against a given "now". format
 * chooses seconds under one minute, minutes under 45 minutes, hours under one day, and a
 * yyyy-MM-dd date after that. The helpers divide with truncation.
 */
package com.evterel.fragment.homepage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsCommentDateUtils {
	private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_SECOND_AGO = "秒前";
   
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;

    /**
    * 将时间戳转换为时间
    */
   public static String format(Date nowDate,long time ) {
		long delta = nowDate.getTime() - time;
		String string;
		// Example: a delta of 90,000 ms gives 1 minute, "1分钟前". A delta of 50 minutes falls in the
		// hour branch, where toHours gives 0, and the clamp shows "1小时前". A timestamp later than
		// now also lands here and shows "1秒前".
		if (delta < ONE_MINUTE) {
			long seconds = toSeconds(delta);
			string=(seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
		} else if (delta < 45 * ONE_MINUTE) {
			long minutes = toMinutes(delta);
			string=(minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		} else if (delta < ONE_DAY) { 
			long hours = toHours(delta);
			string=(hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The long is formatted as epoch milliseconds in the device's default time zone.
			string=sdf.format(time);
		}
		
		return string;
   }
   
    public static String formatDateTime(Date d) {
        long delta = new Date().getTime() - d.getTime();
       
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        return sdf.format(d); 
    }

    /**
     * Integer division truncates, so 59,999 ms gives 59 seconds.
     */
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
