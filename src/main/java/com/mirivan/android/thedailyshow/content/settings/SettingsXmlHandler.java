/*
 * Builds a StartupTarget from a settings XML stream as the parser reports events, and
 * startDocument creates that target, so it must run before any tag callback. Start tags for
 * DateRange, NearPremier and PremierDrought read attributes and add those rules to the target. The
 * matching end tag reads the element text as a Screen name and attaches it to the rule just
 * created, while a Default element sets the fallback screen. Malformed or missing values drop the
 * element instead of failing the parse, and getResult returns the target.
 */
package com.mirivan.android.thedailyshow.content.settings;

import android.content.Context;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.settings.bo.DateRange;
import com.mirivan.android.thedailyshow.content.settings.bo.NearPremier;
import com.mirivan.android.thedailyshow.content.settings.bo.PremierDrought;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class SettingsXmlHandler implements IXmlHandler{

	/**
	 * Four-digit year, month and day, a dash, then 24-hour hours and minutes.
	 */
	private final static String DATE_FORMAT = "yyyyMMdd-HHmm";		

	private final static String TAG_DATE_RANGE	="DateRange";
	private final static String ATTR_START		="start";
	private final static String ATTR_END		="end";
	private final static String TAG_NEAR_PREMIER 		="NearPremier";
	private final static String ATTRS_HOURS_BEFORE 		="hours_before";
	private final static String ATTRS_HOURS_AFTER 		="hours_after";
	private final static String TAG_PREMIER_DROUGHT 	="PremierDrought";
	private final static String ATTRS_DROUGHT_LENGTH_HOURS ="drought_length_hours";
	private final static String TAG_DEFAULT ="Default";
	
	private Context mContext;

	private StartupTarget mStartupTarget;

	/**
	 * Whether the DateRange element being read added its range, so its screen belongs to the last
	 * range.
	 */
	private boolean mDateRangeAdded;
	
	/**
	 * Reads times in the US time zone set by the constructor; SimpleDateFormat keeps parse state,
	 * so one handler should not parse on two threads at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	public SettingsXmlHandler(Context context) {
		mContext = context;
		dateFormat.setTimeZone(TimeZoneUtils.getUSTimeZone());
	}

	@Override
	public void startDocument() {
		mStartupTarget = new StartupTarget(mContext);
	}

	@Override
	public void startTag(String tag, XmlPullParser xml) {
		if (tag.equalsIgnoreCase(TAG_DATE_RANGE)) {
			String start = xml.getAttributeValue(null, ATTR_START);
			String end = xml.getAttributeValue(null, ATTR_END);
			// Reset for every DateRange so that a range rejected here never inherits true from the
			// previous element.
			mDateRangeAdded = false;
			try {
				if(!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end)) {
					Date dStart = dateFormat.parse(start);
					Date dEnd = dateFormat.parse(end);
					// A range whose start is equal to or after its end is dropped.
					if (dStart.compareTo(dEnd) < 0) {
						mStartupTarget.addDateRange(new DateRange(dStart, dEnd));
						mDateRangeAdded = true;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tag.equalsIgnoreCase(TAG_NEAR_PREMIER)) {
			Integer hBefore = null;
			Integer hAfter = null;
			try {
				// Integer.valueOf throws NumberFormatException on a missing (null) or non-numeric
				// attribute, and the catch returns without setting a NearPremier.
				hBefore = Integer.valueOf(xml.getAttributeValue(null, ATTRS_HOURS_BEFORE));
				hAfter = Integer.valueOf(xml.getAttributeValue(null, ATTRS_HOURS_AFTER));
				
				if (hBefore == null || hAfter == null) return;
			} catch (Exception e) {
				// missing or non-numeric attribute
				return;
			}
			// A later NearPremier element replaces an earlier one.
			mStartupTarget.setNearPremier(new NearPremier(hBefore, hAfter));
		} else if (tag.equalsIgnoreCase(TAG_PREMIER_DROUGHT)) {
			Integer droughtLengthHours = null;
			try {
				droughtLengthHours = Integer.valueOf(xml.getAttributeValue(null, ATTRS_DROUGHT_LENGTH_HOURS));
				if (droughtLengthHours == null) return;
			} catch (Exception e) {
				// missing or non-numeric attribute
				return;
			}
			mStartupTarget.setPremierDrought(new PremierDrought(droughtLengthHours));
		}
	}

	@Override
	public void endTag(String tag, String tagValue) {

		StartupTarget.Screen interval = null;
		try {
			// Runs for every end tag; valueOf needs the exact constant name, such as Popular, so
			// any other text or a null value throws and the element is skipped.
			interval = StartupTarget.Screen.valueOf(tagValue);

			if (interval == null) return;
		} catch (Exception e) {
			// ignore invalid interval
			return;
		}

		if (tag.equalsIgnoreCase(TAG_DEFAULT)) {
			mStartupTarget.setDefaultScreen(interval);
		} else if (tag.equalsIgnoreCase(TAG_DATE_RANGE)) {

			// The screen goes to the most recently added range, only when this element added it;
			// a range dropped at its start tag leaves the earlier ranges as they are.
			if (!mDateRangeAdded || mStartupTarget.getLastDateRange() == null) return;

			mStartupTarget.getLastDateRange().setScreen(interval);
		} else if (tag.equalsIgnoreCase(TAG_NEAR_PREMIER)) {
			// Null when no valid NearPremier start tag came before.
			if (mStartupTarget.getNearPremier() == null) return;

			mStartupTarget.getNearPremier().setScreen(interval);
		} else if (tag.equalsIgnoreCase(TAG_PREMIER_DROUGHT)) {
			if (mStartupTarget.getPremierDrought() == null) return;
			mStartupTarget.getPremierDrought().setScreen(interval);
		}

	}
		
	@Override
	public Object getResult() {
		return mStartupTarget;
	}


}
