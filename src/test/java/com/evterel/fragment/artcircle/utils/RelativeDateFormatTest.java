/*
 * Checks the labels RelativeDateFormat.format gives for dates at set offsets from the current
 * time. Each offset sits just inside a bound between the seconds, minutes, hours and full-date
 * forms.
 */
package com.evterel.fragment.artcircle.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class RelativeDateFormatTest {

    /**
     * A negative offset gives a date in the future.
     */
    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void relativeLabelsSwitchAtTheMinuteHourAndDayBounds() {
        // 30.5 seconds ago reads as 30, so the part second is cut off.
        assertEquals("30秒前", RelativeDateFormat.format(ago(30_500L)));
        // A date five seconds ahead is labelled one second ago, not given a negative count.
        assertEquals("1秒前", RelativeDateFormat.format(ago(-5_000L)));
        assertEquals("44分钟前", RelativeDateFormat.format(ago(44 * 60_000L + 30_000L)));
        // 44.5 minutes still reads in minutes, but 50 minutes already reads as one hour.
        assertEquals("1小时前", RelativeDateFormat.format(ago(50 * 60_000L)));
        assertEquals("23小时前", RelativeDateFormat.format(ago(23 * 3_600_000L + 59 * 60_000L)));
        Date twoDays = ago(2 * 86_400_000L);
        // Two days back falls through to a plain yyyy-MM-dd date, formatted here in the default
        // locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(twoDays), RelativeDateFormat.format(twoDays));
    }
}
