/*
 * Pins the date and time texts from MyWorkTimeUtils and DateUtil for one local moment, 2018-05-06
 * 09:07:30. It also checks that the month key from GetTimeBillxie stays the same through a month
 * and changes at the next one.
 */
package com.evterel.fragment.me.myalbums.utils;

import static org.junit.Assert.assertEquals;

import com.evterel.fragment.homepage.utils.DateUtil;

import java.util.Calendar;

import org.junit.Test;

/** Time texts used for display and grouping (local time zone). */
public class TimeFormatTest {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() drops the milliseconds and every other field left over from the current time, so
        // the result depends only on the arguments.
        c.clear();
        // Calendar months count from zero, so May is passed as 4.
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void workAndBillTimes() {
        long t = at(2018, 5, 6, 9, 7, 30);
        assertEquals("2018-05-06", MyWorkTimeUtils.GetTime(t));
        assertEquals("2018", MyWorkTimeUtils.GetTimeYear(t));
        assertEquals("2018年05月", MyWorkTimeUtils.GetTimeBill(t));
        assertEquals("05/2018", MyWorkTimeUtils.GetTimeBillxie(t));
        assertEquals("05-06", MyWorkTimeUtils.GetTimeBillNum(t));
        assertEquals("09:07", MyWorkTimeUtils.GetTimeForUserDoSF(t));
        assertEquals("05-06 09:07", MyWorkTimeUtils.GetTimeBillListTime(t));
        assertEquals("2018-05-06", MyWorkTimeUtils.GetTimeBillTime(t));
        assertEquals("2018-05-06 09:07", MyWorkTimeUtils.GetTimeNoseconds(t));
        assertEquals("2018-05-06", DateUtil.getDay(t));
        // records of one month share the month key, the next month gets a new one
        assertEquals(MyWorkTimeUtils.GetTimeBillxie(at(2018, 5, 31, 23, 59, 59)), MyWorkTimeUtils.GetTimeBillxie(t));
        // One second after 2018-05-31 23:59:59, the key moves from 05/2018 to 06/2018.
        assertEquals("06/2018", MyWorkTimeUtils.GetTimeBillxie(at(2018, 6, 1, 0, 0, 0)));
    }
}
