package com.evtetec.fun.Utils;

import java.util.Calendar;

public class CalendarUtils {

    //expects the order of the calendar dates to be from oldest to newest. or cal2 to be the newest
    public static long DifferenceInSeconds(Calendar cal1, Calendar cal2) {
        // A null calendar counts as time 0, so both null gives 0. Integer division truncates
        // toward zero: 1999 ms gives 1 and -1999 ms gives -1.
        long diff_seconds = 0;
        if (cal1 == null && cal2 == null) {

        } else if (cal1 == null) {
            diff_seconds = cal2.getTimeInMillis() / 1000;
        } else if (cal2 == null) {
            diff_seconds = -(cal1.getTimeInMillis() / 1000);
        } else {
            diff_seconds = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000;
        }

        return diff_seconds;
    }

}
