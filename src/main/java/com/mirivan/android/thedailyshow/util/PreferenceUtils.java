/*
 * Persists two values in private shared preferences: the time of the last shown guest as a
 * millisecond long, and a delimited list of recently seen roadblock IDs capped at twenty. When no
 * guest date is stored, getLastGuestDate derives a default and saves it. That default is midnight
 * today minus the drought length in whole days, and later reads return the same date until
 * setLastGuestDate replaces it. Storing a null date writes 0, which makes the next read derive a
 * fresh default.
 */
package com.mirivan.android.thedailyshow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirivan.android.thedailyshow.content.settings.bo.PremierDrought;

import java.util.Calendar;
import java.util.Date;

public class PreferenceUtils {
  private static final String DILIM = "__RB_DILIM__";
  private static final String LAST_GUEST_DATE = "last_guest_date";
  private static final String LAST_ROADBLOCK = "last_roadblock";
  private static final String TEMP_GUEST_DATE = "temp_guest_date";

  /**
   * Get Date of last shown guest.
   */
  public static Date getLastGuestDate(PremierDrought drought, Context context) {
    SharedPreferences prefs = context.getSharedPreferences(LAST_GUEST_DATE, Context.MODE_PRIVATE);

    Date date;
    // 0 is the marker for no stored date; setLastGuestDate with null writes it too.
    long dateValue = prefs.getLong(LAST_GUEST_DATE, 0);

    if (dateValue == 0) {
      SharedPreferences.Editor editor = prefs.edit();

      Calendar cal = TimeZoneUtils.getCalendarNow();

      // These four fields truncate the current time, from getCalendarNow, to midnight.
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);

      if (drought == null) {
        // by default one day
        cal.add(Calendar.DAY_OF_MONTH, -1);
      } else {

        int droughtLengthHours = drought.getDroughtLengthHours();

        if (droughtLengthHours < 0) {
          droughtLengthHours = -droughtLengthHours;
        }

        // Partial days round up: 48 hours goes back 2 days, 30 hours goes back 30/24+1 = 2 days,
        // and -30 is treated as 30.
        if (droughtLengthHours % 24 == 0) {
          // no partial days
          cal.add(Calendar.DAY_OF_MONTH, -droughtLengthHours / 24);
        } else {
          // we have parial days
          cal.add(Calendar.DAY_OF_MONTH, -(droughtLengthHours / 24 + 1));
        }

      }

      date = cal.getTime();

      // Commit the edits!
      editor.putLong(LAST_GUEST_DATE, date.getTime());
      editor.commit();

    } else {
      date = new Date(dateValue);
    }
    return date;
  }

  /**
   * Set last guest date
   */
  public static void setLastGuestDate(Context context, Date date) {
    SharedPreferences prefs = context.getSharedPreferences(LAST_GUEST_DATE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(LAST_GUEST_DATE, date == null ? 0 : date.getTime());
    editor.commit();
  }

  /**
   * Set last seen RB
   */
  public static void setLastRoadblock(Context context, String lastRoadblockId) {
    // IDs are stored as one string joined with DILIM, oldest first, and each call appends at the
    // end.
    String value = getLastRoadblock(context);

    // already there, so no more
    if (value != null && value.contains(lastRoadblockId)) {
      return;
    }

    // add it if having something
    value = value == null ? lastRoadblockId : value + DILIM + lastRoadblockId;
    Log.d("roadblock", value);
    // to keep only {n} elements
    final int lastRBAmount = 20;
    // Each call adds one entry, so once a 21st entry is present only the oldest one is dropped,
    // leaving 20.
    if (value.split(DILIM).length > lastRBAmount) {
      Log.d("roadblock", ">" + lastRBAmount + value);

      // This is the index of the first DILIM plus the delimiter length. For "a"+DILIM+"b" it skips
      // past "a" and the delimiter, leaving "b".
      int lengthOfFirstPart = value.substring(0, value.indexOf(DILIM) + DILIM.length()).length();
      value = value.substring(lengthOfFirstPart);

      Log.d("roadblock", ">" + lastRBAmount + value);
    }

    SharedPreferences prefs = context.getSharedPreferences(LAST_ROADBLOCK, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(LAST_ROADBLOCK, value);
    editor.commit();
  }

  /**
   * Get last seen RBs
   */
  public static String getLastRoadblock(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(LAST_ROADBLOCK, Context.MODE_PRIVATE);

    return prefs.getString(LAST_ROADBLOCK, null);
  }
}
