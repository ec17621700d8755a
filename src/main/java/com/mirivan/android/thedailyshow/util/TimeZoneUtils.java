/*
 * Formats and shifts dates for display. convert moves a date back one hour when the device's
 * default zone is named Central Standard Time, then formats it with a US-locale pattern,
 * optionally in the zone from getUSTimeZone. Since Calendar.getInstance with only a locale keeps
 * the default zone, getUSTimeZone, getNow and getCalendarNow all use the device default zone.
 */
package com.mirivan.android.thedailyshow.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {
  private static final String CST = "Central Standard Time";

  public static String convert(String format, Date date) {
    return convert(format, date, true);
  }

  public static String convert(String format, Date date, boolean isSetTimeZone) {
    date = convertDate(date);

    SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);

    if (isSetTimeZone) {
      formatter.setTimeZone(getUSTimeZone());
    }

    String dateStr = formatter.format(date);

    Log.d("TZ", date + " " + dateStr);

    return dateStr;
  }

  public static Date convertDate(Date date) {
    if (isCST()) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(date.getTime());
      // Example: 20:00 becomes 19:00 when the default zone's US display name matches; any other
      // zone name leaves the date unchanged.
      calendar.add(Calendar.HOUR_OF_DAY, -1);

      date = calendar.getTime();
    }
    return date;
  }

  public static boolean isCST() {
    return TimeZone.getDefault().getDisplayName(Locale.US).equalsIgnoreCase(CST);
  }

  public static TimeZone getUSTimeZone() {
    return Calendar.getInstance(Locale.US).getTimeZone();
  }

  public static Date getNow() {
    return Calendar.getInstance(getUSTimeZone()).getTime();
  }

  public static Calendar getCalendarNow() {
    return Calendar.getInstance(getUSTimeZone());
  }
}
