/*
 * Collects guest items from parser callbacks: an items element starts the list, each item element
 * starts a new entry, and closing child tags fill that entry. A date text in yyyy-MM-dd form is
 * parsed and moved to 23:00 US time on that day. At the closing item tag the entry is kept only if
 * it has a title and a date no earlier than today. getResult sorts the kept items by date,
 * earliest first.
 */
package com.mirivan.android.thedailyshow.content.guest;

import android.text.Html;
import android.util.Log;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class GuestXmlHandler implements IXmlHandler {
    private final static String TAG = GuestXmlHandler.class.getSimpleName();
    
    private List<GuestItem> mListGuestItems;
    private GuestItem mCurrentGuestItem;
    private final static String NEW_DATE_FORMAT= "EEEEE, MMMMM dd";
    public final SimpleDateFormat newDateFormat = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);
    private final static String DATE_FORMAT = "yyyy-MM-dd";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    
    @Override
    public void startDocument() {
        
    }

    @Override
    public void startTag(String tag, XmlPullParser parser) {
        if (tag.equalsIgnoreCase("items")) {
            mListGuestItems = new ArrayList<GuestItem>();
        } else if (tag.equalsIgnoreCase("item")) {
            mCurrentGuestItem = new GuestItem();
        }
        
    }

    @Override
    public void endTag(String tag, String text) {
        // Tags are ignored until both an items list and an open item exist, so a closing item tag
        // also needs an earlier opening one.
        if (mListGuestItems == null || mCurrentGuestItem == null) { return; }
        
        if (tag.equalsIgnoreCase("id")) {
            mCurrentGuestItem.setId(text);
        } else if (tag.equalsIgnoreCase("title")) {
            mCurrentGuestItem.setTitle(Html.fromHtml(text));
        } else if (tag.equalsIgnoreCase("shortDescription")) {
            mCurrentGuestItem.setShortDescription(Html.fromHtml(text));
        } else if (tag.equalsIgnoreCase("longDescription")) {
            mCurrentGuestItem.setLongDescription(Html.fromHtml(text));
        } else if (tag.equalsIgnoreCase("url")) {
            mCurrentGuestItem.setImage(text);
        } else if (tag.equalsIgnoreCase("date")) {
            Date pubDate = null;
            // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
            // over.
            dateFormat.setLenient(false);
            // Parsed in the same zone that the calendar below is set to, so the day is kept.
            dateFormat.setTimeZone(TimeZoneUtils.getUSTimeZone());
            try {
                pubDate = dateFormat.parse(text);
                Log.d("GUEST", "pubDate:"+pubDate+" "+text);
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(pubDate);
                calendar.setTimeZone(TimeZoneUtils.getUSTimeZone());
                // A text of the form yyyy-MM-dd becomes 23:00:00.000 US time on that day, late
                // enough that a same-day guest still passes the comparison with now for most of
                // the day.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mCurrentGuestItem.setDate(calendar.getTime());
                Log.d("GUEST", "date"+calendar.getTime()+" "+mCurrentGuestItem.getTitle());
            } catch (Exception e) {
                Log.e(TAG, "error convert date : "+pubDate, e);
            }
        } else if (tag.equalsIgnoreCase("item")) {
            Date dateGuest = mCurrentGuestItem.getDate();
            if(mCurrentGuestItem.getTitle() != null && dateGuest != null) {
                Date now = TimeZoneUtils.getNow();
                Log.d("TDSguest", "now:"+now+" gd "+dateGuest+mCurrentGuestItem.getTitle());
                // Keep only guests from today onward
                if(dateGuest.compareTo(now) >= 0 
                        || (dateGuest.getDate() == now.getDate() && dateGuest.getMonth() == now.getMonth() && dateGuest.getYear() == now.getYear())) {
                    Log.d("TDSguest", ""+dateGuest);
                    mListGuestItems.add(mCurrentGuestItem);
                }
            } 
            // Cleared so that further child tags are ignored until the next item opens.
            mCurrentGuestItem = null;
        } 

    }

    @Override
    public Object getResult() {
        List<GuestItem> result = null;
        // An empty list is reported as null.
        if (mListGuestItems != null && mListGuestItems.size() != 0) {
            result = mListGuestItems;
        }
        if (result != null) {
            // Sorts the handler's own list in place; every kept item has a date, so compare never
            // sees null.
            Collections.sort(result, new Comparator<GuestItem>() {

                @Override
                public int compare(GuestItem object1, GuestItem object2) {
                    return object1.getDate().compareTo(object2.getDate());
                }
                
            });
        }
        return result;
    }

}
