/*
 * Parses show schedule XML into ScheduleItem objects, then matches them to a guest list given by
 * the caller. The parser fills one current item per scheduleItem element in endTag and keeps it in
 * the ShowSchedule only if it airs today or later. getResult sorts the kept items, groups them by
 * episode reference, attaches each group to the guest airing on the same day at 23:00, and inserts
 * "Comming Soon" guests where none match. It also saves the latest past premiere to preferences
 * and, if a StartupTarget has a NearPremier, records which guest's premiere window contains the
 * current time. getResult changes the caller's guest list in place.
 */
package com.mirivan.android.thedailyshow.content.schedule;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.thedailyshow.content.schedule.bo.ShowSchedule;
import com.mirivan.android.thedailyshow.content.settings.bo.NearPremier;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;
import com.mirivan.android.thedailyshow.util.PreferenceUtils;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class ShowScheduleXmlHandler implements IXmlHandler {

	private static final String TAG = ShowScheduleXmlHandler.class
			.getSimpleName();

	private static final String TV_RATING = "tvRating";

	private static final String EPISODE_DESCRIPTION = "episodeDescription";

	private static final String EPISODE_NUMBER = "episodeNumber";

	private static final String EPISODE_NAME = "episodeName";

	private static final String PREMIER = "premier";
	private static final String URL = "url";

	private static final String IMAGE_RESIZER = "http://cmt.mtvnimages.com/uri/mgid:file:http:shared:";

	private static final String HTTP_PROTOCOL = "http://";

	private static final String IMAGE = "image";

	private static final String SCHEDULE_ITEM = "scheduleItem";

	private static final String SHOW_NAME = "showName";

	private static final String DURATION_MINS = "durationMins";

	private static final String DATE_TIME = "dateTime";

	private static final String EPISODE_REF = "episodeRef";

	private static final String SHOW_REF = "showRef";

	private static final String SHOW_SCHEDULE = "ShowSchedule";

	private static final String GUEST_NO_GUEST_INFORMATION_AVAILABLE = "No guest information available";

	private static final String GUEST_COMMING_SOON = "Comming Soon";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private static final String NEW_DATE_FORMAT = "h:mm aa";

	private static final String NEW_DATE_FORMAT2 = "EEEEE, MMMMM dd";

	private ShowSchedule showSchedule;

	private ScheduleItem currentScheduleItem;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
	private final SimpleDateFormat newDateFormat = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);

	public final SimpleDateFormat newDateFormat2 = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);

	private List<GuestItem> mListGuest;

	private Context mContext;

	/**
	 * Latest premiere airing already in the past; written to preferences in getResult.
	 */
	private Date lastGuestDate;

	private StartupTarget mStartupTarget;

	/**
	 * Date of the last guest, which assumes the guest list is sorted by date and non-empty.
	 */
	private Date mMaxGuestDate;

	/**
	 * Schedule times are read in US time but shown in the device's own time zone.
	 */
	public ShowScheduleXmlHandler(Context context, List<GuestItem> result, StartupTarget startupTarget) {
		this.mStartupTarget = startupTarget;
		this.mContext = context;
		this.mListGuest = result;
		if (mListGuest != null) {
			mMaxGuestDate = mListGuest.get(mListGuest.size() - 1).getDate();
		}

		dateFormat.setTimeZone(TimeZoneUtils.getUSTimeZone());
		newDateFormat.setTimeZone(TimeZone.getDefault());
	}

	public void startDocument() {
	}

	public void startTag(String name, XmlPullParser xml) {
		if (name.equalsIgnoreCase(SHOW_SCHEDULE)) {
			showSchedule = new ShowSchedule();
		} else if (name.equalsIgnoreCase(SCHEDULE_ITEM)) {
			currentScheduleItem = new ScheduleItem();
		} else if (name.equalsIgnoreCase(IMAGE) && currentScheduleItem != null) {
			String url = xml.getAttributeValue(null, URL);
			url = IMAGE_RESIZER + url.replaceFirst(HTTP_PROTOCOL, "");
			currentScheduleItem.setImageUrl(url);
		}
	}

	/**
	 * Tags outside a scheduleItem element are ignored.
	 */
	public void endTag(String name, String value) {
		if (currentScheduleItem == null) {
			return;
		}
		if (name.equalsIgnoreCase(SHOW_REF)) {
			// A non-numeric showRef throws out of endTag, unlike episodeRef, whose errors are
			// swallowed.
			currentScheduleItem.setShowRef(Long.valueOf(value));
		} else if (name.equalsIgnoreCase(EPISODE_REF)) {
			// An empty or invalid episodeRef stays null, and the item is then dropped at its end
			// tag.
			if (StringUtil.isEmpty(value)) return;
			try {
				currentScheduleItem.setEpisodeRef(Long.valueOf(value));
			} catch (Exception e) { }
		} else if (name.equalsIgnoreCase(DATE_TIME)) {
			try {
				// If parsing fails the time stays null, and the item is dropped at its end tag.
				Date date = (Date)dateFormat.parse(value);
				Log.d("TZR", date.toString() + " " + value);
				currentScheduleItem.setDateTime(date);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (name.equalsIgnoreCase(DURATION_MINS)) {
			// A missing duration counts as 0 minutes.
			if (StringUtil.isEmpty(value)) {
				currentScheduleItem.setDurationMins(0);
			} else {
				currentScheduleItem.setDurationMins(Integer.valueOf(value));
			}
		} else if (name.equalsIgnoreCase(SHOW_NAME)) {
			currentScheduleItem.setShowName(value);
		} else if (name.equalsIgnoreCase(PREMIER)) {
			try {
				// Any value other than "true", in any case, gives false.
				currentScheduleItem.setPremier(Boolean.valueOf(value));
			} catch (Exception e) { }
		} else if (name.equalsIgnoreCase(EPISODE_NAME)) {
			currentScheduleItem.setEpisodeName(value);
		} else if (name.equalsIgnoreCase(EPISODE_NUMBER)) {
			currentScheduleItem.setEpisodeNumber(value);
		} else if (name.equalsIgnoreCase(EPISODE_DESCRIPTION)) {
			currentScheduleItem.setEpisodeDescription(Html.fromHtml(value));
		} else if (name.equalsIgnoreCase(TV_RATING)) {
			currentScheduleItem.setTvRating(value);
		} else if (name.equalsIgnoreCase(SCHEDULE_ITEM) && showSchedule != null ) {
			Date dateTime = currentScheduleItem.getDateTime();
			if (dateTime != null && currentScheduleItem.getEpisodeNumber() != null && currentScheduleItem.getEpisodeRef() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateTime);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				int second = cal.get(Calendar.SECOND);

				// Airings between 00:00 and 05:59 are moved one day forward with seconds cleared;
				// for example Tue 01:30:20 becomes Wed 01:30:00.
				if ((hour >= 0 && hour <= 5 ) &&
						(minute >= 0 && minute <= 59 ) &&
						(second >= 0 && second <= 59) ) {

					//add one day
					cal.add(Calendar.DATE, 1);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);

					dateTime = cal.getTime();
					currentScheduleItem.setDateTime(dateTime);
				}

				// Time of day for display, such as "11:00 PM", in the device's zone.
				currentScheduleItem.setDateAsString(newDateFormat.format(dateTime));
				Date nowNotMillisecond = TimeZoneUtils.getNow();
				Log.d("TDS", "" + currentScheduleItem.getDateTime());
				// Keeps the latest premiere that has already started.
				if (currentScheduleItem.isPremier() && currentScheduleItem.getDateTime().compareTo(nowNotMillisecond) < 0
						&& (lastGuestDate == null || lastGuestDate.compareTo(currentScheduleItem.getDateTime()) < 0 )) {
					lastGuestDate = currentScheduleItem.getDateTime();
				}
				// Keeps airings from now on, plus earlier ones on today's calendar date, so
				// today's earlier slots still show.
				if (dateTime.compareTo(nowNotMillisecond) >= 0 || (dateTime.getDate() == nowNotMillisecond.getDate()
						&& dateTime.getMonth() == nowNotMillisecond.getMonth() && dateTime.getYear() == nowNotMillisecond.getYear())) {
					Log.d("TDS", "added");
					showSchedule.addItem(currentScheduleItem);
				} 
			}
		}
	}

	public Object getResult() {
		// Saved before any check, so the date is stored even when the result is null.
		PreferenceUtils.setLastGuestDate(mContext, lastGuestDate);
		if (showSchedule == null || mListGuest == null) {
			return null;
		}

		List<ScheduleItem> listItems = showSchedule.getListItem();

		if (listItems == null || listItems.isEmpty()) {
			return null;
		} 

		Log.d("loader", "schedules group result");

		// Ascending order, so each episode group lists its airings from earliest to latest.
		Collections.sort(listItems, new Comparator<ScheduleItem> () {
			public int compare(ScheduleItem object1, ScheduleItem object2) {
				return object1.getDateTime().compareTo(object2.getDateTime());
			}
		});


		//group by episode
		Map<Long, List<ScheduleItem>> modelMap = new HashMap<Long, List<ScheduleItem>>();

		for(ScheduleItem item : listItems) {
			Long episodeRef = item.getEpisodeRef();
			if (modelMap.containsKey(episodeRef)) {
				modelMap.get(episodeRef).add(item);
			} else {
				List<ScheduleItem> listItem = new ArrayList<ScheduleItem>();
				listItem.add(item);
				modelMap.put(episodeRef, listItem);
			}
		}

		Iterator<Map.Entry<Long, List<ScheduleItem>>> iterator = modelMap.entrySet().iterator();

		//remove > 8
		while (iterator.hasNext()) {
			List<ScheduleItem> list = iterator.next().getValue();

			// Episodes with more than 8 airings are dropped entirely.
			if (list.size() > 8 ) {
				Log.d("SCHEDULE", "remove" + list.get(0).getEpisodeName());

				iterator.remove();
			} else {
				boolean isHaveGuest = false;
				for (ScheduleItem item : list) {
					Date date = item.getDateTime();
					// Skips airings after the last guest's day; airings on that same day are still
					// checked.
					if (date.compareTo(mMaxGuestDate) > 0 && (date.getDate() != mMaxGuestDate.getDate() ||
							date.getMonth() != mMaxGuestDate.getMonth() ||
							date.getYear() != mMaxGuestDate.getYear()) ) {
						continue;
					}
					Log.d("TDS", "schedule date " + date);

					Calendar cal = Calendar.getInstance();
					cal.setTime(date);

					int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);

					// Only a 23:00 airing is matched to a guest.
					if (hourOfDay == 23 && minute == 0) {
						int index = -1;

						// The scan stops at a guest on the same day or at the first later guest;
						// index then marks where a placeholder is inserted so the list stays in
						// date order.
						for (GuestItem guestItem : mListGuest) {
							index++;

							Date guestDate = guestItem.getDate();
							if (guestDate.getDate() == date.getDate() 
									&& guestDate.getMonth() == date.getMonth() 
									&& guestDate.getYear() == date.getYear()) {
								guestItem.setListScheduleItems(list);
								if (!item.isPremier()) {
									// A matched airing that is not a premiere marks the guest as a
									// repeat.
									guestItem.setTitle(Html.fromHtml(guestItem.getTitle().toString() + " (repeat)"));
								}
								isHaveGuest = true;
								break;
							} else if (guestDate.compareTo(date) > 0) {
								break;
							}
						}

						// A placeholder does not set isHaveGuest, so the scan goes on to later
						// airings and the group is removed after the loop.
						if (!isHaveGuest) {
							// add placeholder guest (coming soon)
							GuestItem guestItem = new GuestItem();
							guestItem.setDate(date);
							guestItem.setTitle(Html.fromHtml(GUEST_COMMING_SOON));
							guestItem.setShortDescription(Html.fromHtml(GUEST_NO_GUEST_INFORMATION_AVAILABLE));
							mListGuest.add(index, guestItem);

						} else {
							// After one guest matches, the group's remaining airings are not
							// checked.
							break;
						}
					}
				}
				// Groups with no matched guest are removed from the returned map.
				if (!isHaveGuest) {
					iterator.remove();
				}
			}
		}

		Log.d("loader", "return group result");

		// For each guest, the first premiere in its attached airings defines a window; for
		// example, with 2 hours before and 1 after, a 23:00 premiere gives 21:00 to 00:00.
		if (mStartupTarget != null && mListGuest != null && mStartupTarget.getNearPremier() != null) {
			NearPremier nearPremier = mStartupTarget.getNearPremier();
			for (int i = 0; i < mListGuest.size(); i++) {
				GuestItem guest = mListGuest.get(i);
				Calendar beforeCal = Calendar.getInstance();

				List<ScheduleItem> listItems2 = guest.getListScheduleItems();

				Date premierDate = null;
				if (listItems2 != null) {
				//get premier date
					for (ScheduleItem s : listItems2) {
						if (s.isPremier()) {
							premierDate = s.getDateTime();
							break;
						}
					}
				}

				if (premierDate != null) {
					premierDate = TimeZoneUtils.convertDate(premierDate);

					beforeCal.setTime(premierDate);
					beforeCal.add(Calendar.HOUR_OF_DAY, -nearPremier.getHoursBefore());

					Calendar afterCal = Calendar.getInstance();
					afterCal.setTime(premierDate);
					afterCal.add(Calendar.HOUR_OF_DAY, nearPremier.getHoursAfter());

					Calendar nowCal = TimeZoneUtils.getCalendarNow();

					Log.d("NP", beforeCal.getTime() + " " + nowCal.getTime() + " " + afterCal.getTime() );
					// The first guest whose window contains now gets its index recorded, and the
					// search stops.
					if (beforeCal.compareTo(nowCal) < 0 && afterCal.compareTo(nowCal) > 0) {
						nearPremier.setGuestIndex(i);
						break;
					} 
				}
			}
		}
		// The map holds only the episode groups that matched a guest; the guest list itself was
		// updated in place.
		return modelMap;
	}


}
