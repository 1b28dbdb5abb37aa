package com.mirivex.groupchat.utilities;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message and notification times. The server sends them as "yyyy-MM-dd HH:mm:ss" (or without
 * seconds) in the device's time zone, which every request names.
 */
public class DateTimeUtils {

    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};

    /**
     * The time as a Date, or null when it is empty or not in the server's form.
     */
    private static Date parse(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        for (String pattern : SERVER_FORMATS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(dateTime.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * 0 for today, 1 for yesterday, otherwise the number of calendar days back (negative ahead).
     */
    private static int daysAgo(Date date) {
        return (int) Math.round((startOfDay(new Date()) - startOfDay(date)) / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * True when a scheduled message's time has come (or it has no readable time).
     */
    public static boolean isScheduledMessageSent(String scheduleTime) {
        return !isGreaterThanCurrentDate(scheduleTime);
    }

    /**
     * True only when the time is later than now.
     */
    public static boolean isGreaterThanCurrentDate(String dateTime) {
        Date date = parse(dateTime);
        return date != null && date.after(new Date());
    }

    /**
     * "Today at 9:05 AM", "Yesterday at 9:05 AM", otherwise "Mar 4, 2024 at 9:05 AM".
     */
    public static String formatToYesterdayOrToday(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return dateTime == null ? "" : dateTime;
        }
        String time = format(date, "h:mm a");
        int days = daysAgo(date);
        if (days == 0) {
            return "Today at " + time;
        } else if (days == 1) {
            return "Yesterday at " + time;
        }
        return format(date, "MMM d, yyyy") + " at " + time;
    }

    /**
     * A message's time in the list: the time of day for today, "Yesterday", otherwise the date. A
     * comment also shows the time beside the day.
     */
    public static String formatMessageDateTime(String createdOn, boolean isComment) {
        Date date = parse(createdOn);
        if (date == null) {
            return createdOn == null ? "" : createdOn;
        }
        String time = format(date, "h:mm a");
        int days = daysAgo(date);
        if (days == 0) {
            return time;
        } else if (days == 1) {
            return isComment ? "Yesterday " + time : "Yesterday";
        }
        String day = format(date, "MMM d, yyyy");
        return isComment ? day + " " + time : day;
    }

    /**
     * The time of day for today, otherwise the date ("MM/dd/yyyy").
     */
    public static String formatTimeOrDate(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return dateTime == null ? "" : dateTime;
        }
        return daysAgo(date) == 0 ? format(date, "h:mm a") : format(date, "MM/dd/yyyy");
    }
}
