/*
 * Wall-clock date helpers that use the device's default time zone. Dates are packed into yyyyMMdd
 * integers, and getDistanceDay unpacks two such integers into local-midnight calendars to count
 * whole days between them. All callers share one lazily created instance.
 */
package com.alvelix.plugin.utility;

import java.util.Calendar;

public class TimeUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static TimeUtils instance;

    public static TimeUtils getInstance() {
        if (instance == null)
            instance = new TimeUtils();
        return instance;
    }

    //本地时间戳(毫秒)
    public long getLocalTimestamp() {
        return System.currentTimeMillis();
    }

    //当天日期 yyyyMMdd
    public int getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    //日期(yyyyMMdd)距今天的天数
    public int getDistanceDay(int date) {
        Calendar from = Calendar.getInstance();
        from.clear();
        // The packed month is 1-based and Calendar months are 0-based, hence the -1. clear()
        // beforehand drops the time of day, so both calendars sit at midnight. The result is
        // positive when date lies before today.
        from.set(date / 10000, date / 100 % 100 - 1, date % 100);
        int today = getCurrentDate();
        Calendar to = Calendar.getInstance();
        to.clear();
        // Example: a span of seven nights that includes a 23-hour day measures 6.958 days, which
        // rounds to 7.
        to.set(today / 10000, today / 100 % 100 - 1, today % 100);
        //夏令时的天不足24小时，取整
        return (int) Math.round((double) (to.getTimeInMillis() - from.getTimeInMillis()) / DAY_MILLIS);
    }

    //当前时间(秒)
    public String getNetworkTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
