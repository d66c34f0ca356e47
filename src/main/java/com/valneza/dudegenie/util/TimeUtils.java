package com.valneza.dudegenie.util;

import java.util.Calendar;

public class TimeUtils {

    // The Genie answers from 9:00 until 23:00, local time.
    private static final int SERVICE_START_HOUR = 9;
    private static final int SERVICE_END_HOUR = 23;

    /**
     * True outside the Genie's service hours.
     */
    public static boolean isGenieSleeping() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is 0 to 23 in the device's default time zone, so the Genie is sleeping from
        // 23:00 until 8:59 inclusive.
        return hour < SERVICE_START_HOUR || hour >= SERVICE_END_HOUR;
    }
}
