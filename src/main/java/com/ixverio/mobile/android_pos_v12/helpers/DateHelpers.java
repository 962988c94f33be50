package com.ixverio.mobile.android_pos_v12.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates for server domains and for reading server values. Day dates are "yyyy-MM-dd" in the
 * device's time zone, the form the callers append " 00:00:01" or " 23:59:59" to. Odoo's own
 * datetimes are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class DateHelpers {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String ODOO_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static String formatDay(Calendar calendar) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    private static Calendar today() {
        return Calendar.getInstance();
    }

    /**
     * The first day of the current week, by the device locale's first day of the week.
     */
    private static Calendar weekStart() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar;
    }

    public static String getTodaysDateAppFormat() {
        return formatDay(today());
    }

    public static String getYesterdayDateOdooFormat() {
        Calendar calendar = today();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return formatDay(calendar);
    }

    /**
     * The first day of this week.
     */
    public static String getWeekStartDateOdooFormat() {
        return formatDay(weekStart());
    }

    /**
     * The last day of this week: six days after its first day.
     */
    public static String getWeekEndDateOdooFormat() {
        Calendar calendar = weekStart();
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return formatDay(calendar);
    }

    public static String getMonthStartDateOdooFormat() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return formatDay(calendar);
    }

    public static String getMonthEndDateOdooFormat() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatDay(calendar);
    }

    public static String getYearStartDateOdooFormat() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return formatDay(calendar);
    }

    public static String getYearEndDateOdooFormat() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return formatDay(calendar);
    }

    /**
     * The day seven days before today.
     */
    public static String getLast7thDayDateOdooFormat() {
        Calendar calendar = today();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return formatDay(calendar);
    }

    /**
     * The same day one month ago (the month's last day when that month is shorter).
     */
    public static String lastMonthDate() {
        Calendar calendar = today();
        calendar.add(Calendar.MONTH, -1);
        return formatDay(calendar);
    }

    /**
     * Now, in UTC, as Odoo writes datetimes (such as write_date).
     */
    public static String TodayDateInOdooFormatUTC() {
        SimpleDateFormat format = new SimpleDateFormat(ODOO_DATETIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * An Odoo datetime (UTC, "yyyy-MM-dd HH:mm:ss") as a Date; null when the text is not one.
     */
    public static Date convertStringToDate(String odooDateTime) {
        SimpleDateFormat format = new SimpleDateFormat(ODOO_DATETIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(odooDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The hour of the day (0 to 23) of the date in the device's time zone.
     */
    public static long getHourFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
