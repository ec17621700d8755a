/*
 * Carries one event's data between setters and getters, with no logic or checks. The two dates are
 * boxed Longs, so they read as null until they are set. calendarId, title, description and
 * timeZone stay null until set, and remindMe starts at 0.
 */
package com.mirivan.android.xcalendar.bo;

/**
 * A calendar event: start and end in milliseconds, reminder lead time in minutes (0 for none).
 */
public class CalendarEvent {

    private String calendarId;

    private String title;

    private String description;

    private String timeZone;

    /**
     * A boxed Long, so getStartDate returns null before the first setStartDate. The setter takes a
     * primitive long, so once set, the field can't be cleared back to null.
     */
    private Long startDate;

    private Long endDate;

    /**
     * Minutes before the start, per the class comment. An unset field keeps Java's default of 0,
     * which the class comment reads as no reminder.
     */
    private int remindMe;

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getRemindMe() {
        return remindMe;
    }

    public void setRemindMe(int remindMe) {
        this.remindMe = remindMe;
    }
}
