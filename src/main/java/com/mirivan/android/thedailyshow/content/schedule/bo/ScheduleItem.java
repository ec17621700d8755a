/*
 * Holds one screening in a schedule: show and episode identity, start time, running length,
 * rating, image and premier flag. Two getters derive display text from dateTime through
 * TimeZoneUtils.convert with fixed patterns. getCalendarEvent builds a calendar entry from the
 * same fields on its first call and then keeps returning that object.
 */
package com.mirivan.android.thedailyshow.content.schedule.bo;

import android.text.Spanned;

import com.mirivan.android.thedailyshow.util.ReminderUtils;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;
import com.mirivan.android.xcalendar.bo.CalendarEvent;

import java.util.Date;

/**
 * This class represents screening schedule information.
 */

public class ScheduleItem {
	
	private static final String NEW_TIME_FORMAT = "h:mm aa";
	private static final String PARAM_WIDTH = "?width=";
	private String episodeNumber;
	
	private Long showRef;
	
	private Date dateTime;
	private int durationMins;
	private String showName;
	private String episodeName;
	private Spanned episodeDescription;
	private String tvRating;
	private String imageUrl;
	private String mDateAsString;
	private CalendarEvent calendarEvent;
	/**
	 * Boxed, so it starts false, but setPremier(null) makes isPremier return null.
	 */
	private Boolean isPremier = false;
	
	private static final String NEW_DATE_FORMAT = "EEEEE, MMMMM dd";

	private Long episodeRef;
	
	
	public Long getShowRef() {
		return showRef;
	}

	public void setShowRef(Long showRef) {
		this.showRef = showRef;
	}

	public Long getEpisodeRef() {
		return episodeRef;
	}

	public void setEpisodeRef(Long episodeRef) {
		this.episodeRef = episodeRef;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public int getDurationMins() {
		return durationMins;
	}

	public void setDurationMins(int durationMins) {
		this.durationMins = durationMins;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public Spanned getEpisodeDescription() {
		return episodeDescription;
	}

	public void setEpisodeDescription(Spanned description) {
		this.episodeDescription = description;
	}

	public String getTvRating() {
		return tvRating;
	}

	public void setTvRating(String tvRating) {
		this.tvRating = tvRating;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Formats dateTime with the time-of-day pattern NEW_TIME_FORMAT through TimeZoneUtils.convert,
	 * so dateTime must be set first.
	 */
	public String getDateAsString() {
		return TimeZoneUtils.convert(NEW_TIME_FORMAT, dateTime);
	}
	
	public void setDateAsString(String time) {
		mDateAsString = time;
	}
	

	/**
	 * Built lazily and cached: the first call copies the current description, episode name and
	 * times, so setters called afterwards do not change the returned event.
	 */
	public CalendarEvent getCalendarEvent() {
		if (calendarEvent == null) {
			calendarEvent = new CalendarEvent();
			Spanned description = getEpisodeDescription();
			// A null description becomes an empty string.
			calendarEvent.setDescription(description == null ? "" : description.toString());
			calendarEvent.setTitle(getEpisodeName());
			calendarEvent.setRemindMe(ReminderUtils.DEFAULT_BEFORE_REMIND);
			calendarEvent.setTimeZone(ReminderUtils.DEFAULT_TIME_ZONE.getID());
			// dateTime must be non-null here, or this call throws a NullPointerException.
			calendarEvent.setStartDate(getDateTime().getTime());
			// End is start plus durationMins steps of MILSEC_IN_MINUTE; with 30 minutes, end =
			// start + 30 × MILSEC_IN_MINUTE, and zero minutes gives an end equal to the start.
			calendarEvent.setEndDate(getDateTime().getTime() + getDurationMins() * ReminderUtils.MILSEC_IN_MINUTE);
		}
		return calendarEvent;
	}

	public Boolean isPremier() {
		return isPremier;
	}

	public void setPremier(Boolean isPremier) {
		this.isPremier = isPremier;
	}

	public String getGuestReAirDate() {
		// Converting date to this format: "Thursday, January 05"
		return TimeZoneUtils.convert(NEW_DATE_FORMAT, dateTime);
	}

	public String getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(String episodeNumber) {
		this.episodeNumber = episodeNumber;
	}
	

}
