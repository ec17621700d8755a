package com.mirivan.android.thedailyshow.content.guest.bo;

import android.text.Spanned;

import com.mirivan.android.thedailyshow.content.mostvideos.IMostFragmentItem;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;
import com.mirivan.android.xcalendar.XCalendar;

import java.util.Date;
import java.util.List;

/**
 * Guest item
 */
public class GuestItem implements IMostFragmentItem {

  private static final String NEW_DATE_LIST_FORMAT  = "EEEEE, MMMMM dd";
  private static final String NEW_DATE_MOST_FORMAT  = "EEEEE, MMM dd";
  
  private String mId;
  private Spanned mTitle;
  private Spanned mShortDescription;
  private Spanned mLongDescription;
  private Date mDate;
  private String mImage;
  private List<ScheduleItem> mListScheduleItems;
  /**
   * get id
   * @return
   */
  public String getId() {
    return mId;
  }

  /**
   * set id
   * @param id
   */
  public void setId(final String id) {
    this.mId = id;
  }

  /**
   * get title
   * @return
   */
  public Spanned getTitle() {
    return mTitle;
  }

  /**
   * set title
   * @param title
   */
  public void setTitle(final Spanned title) {
    this.mTitle = title;
  }

  /**
   * get short description
   * @return
   */
  public Spanned getShortDescription() {
    return mShortDescription;
  }

  /**
   * Set short description
   * @param shortDescription
   */
  public void setShortDescription(final Spanned shortDescription) {
    this.mShortDescription = shortDescription;
  }

  /**
   * Get long description
   * @return
   */
  public Spanned getLongDescription() {
    return mLongDescription;
  }

  /**
   * Set long description
   * @param longDescription
   */
  public void setLongDescription(final Spanned longDescription) {
    this.mLongDescription = longDescription;
  }

  /**
   * Get date
   * @return
   */
  public Date getDate() {
    return mDate;
  }

  /**
   * Set date
   * @param date
   */
  public void setDate(final Date date) {
    this.mDate = date;
  }

  /**
   * Formats the date with the full month name ("EEEEE, MMMMM dd") for list rows, while
   * getDateAsString uses the short month form; both pass false as the third argument to
   * TimeZoneUtils.convert.
   */
  public String getDateAsStringValue () {
    return TimeZoneUtils.convert(NEW_DATE_LIST_FORMAT, this.mDate, false);
  }
  
  /**
   * Get image
   * @return
   */
  public String getImage() {
    return mImage;
  }

  /**
   * Set Image
   * @param image
   */
  public void setImage(String image) {
    this.mImage = image;
  }

  /**
   * Get date as String
   */
  public String getDateAsString() {
    // Satisfies IMostFragmentItem with the abbreviated month pattern "EEEEE, MMM dd", so the same
    // guest date reads shorter here than in getDateAsStringValue.
    return TimeZoneUtils.convert(NEW_DATE_MOST_FORMAT, this.mDate, false);
  }
  
  /**
   * Get fragment type
   */
  public int getFragmentType() {
    // Fixed type code 1 marks a guest row for code that switches on
    // IMostFragmentItem.getFragmentType.
    return 1;
  }

  /**
   * Get list schedule items
   * @return
   */
  public List<ScheduleItem> getListScheduleItems() {
    return mListScheduleItems;
  }

  /**
   * Set list schedule items
   * @param listScheduleItems
   */
  public void setListScheduleItems(final List<ScheduleItem> listScheduleItems) {
    this.mListScheduleItems = listScheduleItems;
  }

  /**
   * Check if scheduled
   * @param calendar
   * @return
   * @throws IllegalAccessException
   */
  public boolean isScheduled(final XCalendar calendar) throws IllegalAccessException {
    // Returns false when the schedule list is null or empty, and true as soon as any one item's
    // calendar event is found, so later items are not checked.
    boolean isScheduled = false;

    // check if there is a list of schedule
    if (mListScheduleItems != null && mListScheduleItems.size() != 0) {
      for (ScheduleItem scheduleItem : mListScheduleItems) {
        // Any IllegalAccessException from the calendar lookup is not caught and reaches the
        // caller, which is why this method declares it.
        if (calendar.isExists(scheduleItem.getCalendarEvent())) {
          isScheduled = true;
          break;
        }
      }
    }

    return isScheduled;
  }
}
