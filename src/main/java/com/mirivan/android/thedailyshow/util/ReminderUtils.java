/*
 * Holds reminder constants shared by callers: the milliseconds in one minute, a default
 * remind-ahead value of 30, and a time zone taken once from TimeZoneUtils.getUSTimeZone at class
 * load.
 */
package com.mirivan.android.thedailyshow.util;

import android.app.Activity;
import android.content.Context;

import com.mirivan.android.xcalendar.XCalendar;
import com.mirivan.android.xcalendar.bo.CalendarEvent;

import java.util.TimeZone;

public class ReminderUtils {
  public static final int MILSEC_IN_MINUTE = 60 * 1000;
  public static final Integer DEFAULT_BEFORE_REMIND = 30;

  public static final TimeZone DEFAULT_TIME_ZONE = TimeZoneUtils.getUSTimeZone();

  public static void showRemindDialog(Context parent, Activity activity, XCalendar xCalendar,
      CalendarEvent calendarEvent, String showName, Runnable afterAddReminder) {
  }

}
