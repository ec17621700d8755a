/*
 * Builds a Channel of Items from an RSS-style media feed, driven by pull-parser callbacks.
 * startDocument records a start time. startTag creates the channel, item and media group objects
 * and reads URL attributes. endTag copies each element's text into whichever of those objects is
 * current. An item joins the channel only when its closing tag arrives with a guid, a media group
 * and a parsed air date. The constructor's tag name decides which element supplies that air date,
 * and getResult returns the channel.
 */
package com.mirivan.android.thedailyshow.content.mostvideos;

import android.util.Log;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Channel;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.MediaGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Xml handler
 */
public class MostXmlHandler implements IXmlHandler {

  private static final String  TAG = MostXmlHandler.class.getSimpleName();

  /**
   * Passed to the constructor as the air-date element name; it is one of three choices.
   */
  public static final String   MOST_RECENT_TAG_MEDIA_ORIGINAL_AIR_DATE    = "media:original_air_date";

  public static final String   SEARCH_TAG_MEDIA_ORIGINAL_AIR_DATE         = "media:originalAirDate";

  /**
   * Unlike the other two air-date tags, this one counts only when its start tag carries the
   * airdate scheme attribute; see isAirTime.
   */
  public static final String   POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE = "media:category";

  private static final String  TAG_CHANNEL                                = "channel";

  private static final String  TAG_TITLE                                  = "title";

  private static final String  TAG_LINK                                   = "link";

  private static final String  TAG_ITEM                                   = "item";

  private static final String  TAG_DESCRIPTION                            = "description";

  private static final String  TAG_LANGUAGE                               = "language";

  private static final String  TAG_COPYRIGHT                              = "copyright";

  private static final String  TAG_MEDIA_COPYRIGHT                        = "media:copyright";

  private static final String  TAG_PUB_DATE                               = "pubDate";

  private static final String  TAG_MEDIA_RATING                           = "media:rating";

  private static final String  TAG_REFERRER_PAGE_URL                      = "referrerPageUrl";

  private static final String  TAG_MEDIA_THUMBNAIL                        = "media:thumbnail";

  private static final String  TAG_GUID                                   = "guid";

  private static final String  TAG_MEDIA_RESTRICTION                      = "media:restriction";

  private static final String  TAG_MEDIA_KEYWORDS                         = "media:keywords";

  private static final String  TAG_MEDIA_TITLE                            = "media:title";

  private static final String  TAG_MEDIA_GROUP                            = "media:group";

  private static final String  TAG_MEDIA_CONTENT                          = "media:content";

  private static final String  ATTR_URL                                   = "url";

  /**
   * The parse pattern holds no time part, so the trailing characters of the raw value are cut off
   * before parsing.
   */
  private static final String  DATE_FORMAT                                = "EEE, dd MMM yyyy";

  private static final String NEW_DATE_FORMAT                             = "EEEEE, MMM dd, yyyy";

  private static final String  HTTP_PROTOCOL                              = "http://";

  /**
   * Builds the display string stored on each item, for example "Tuesday, Mar 05, 2013".
   */
  private SimpleDateFormat     newDateFormatter                           = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);

  /**
   * Locale.US makes English day and month names parse the same way on any device locale.
   */
  private final SimpleDateFormat     dateFormat                           = new SimpleDateFormat(DATE_FORMAT, Locale.US);

  /**
   * Created at the channel start tag and returned by getResult; it stays null if the feed has no
   * channel element.
   */
  private Channel              mChannel;

  private Item                 mCurrentItem;

  private MediaGroup           mCurrentMediaGroup;

  /**
   * Boxed and null until startDocument runs, so getResult must come after startDocument or the
   * subtraction there throws when it unboxes null.
   */
  private Long                 mStartTime;
  
  private String               mAirDateTag                                = null;
  
  /**
   * Set only by a media:category start tag with the airdate scheme. Every start tag clears it, so
   * it still holds at the matching end tag only if no other element opens between the two.
   */
  private boolean              isAirTime                                  = false;
  /**
   * Constructor
   * @param airDateTag The airdate tag used
   */
  public MostXmlHandler(final String airDateTag) {
    // A null tag disables the air-date branch in endTag, which leaves every item without a date
    // and so drops it.
    this.mAirDateTag = airDateTag;
  }

  /**
   * Start document
   */
  public void startDocument() {
    mStartTime = System.currentTimeMillis();
    Log.d(TAG, "start : " + mStartTime);
  }

  /**
   * Start tag
   */
  public void startTag(final String localName, final XmlPullParser parser) {
    // Cleared first so that a flag from an earlier category element cannot make a later one count
    // as an air date.
    isAirTime = false;
    if (localName.equalsIgnoreCase(TAG_CHANNEL)) {
      mChannel = new Channel();
    }
    else if (localName.equalsIgnoreCase(TAG_ITEM)) {
      mCurrentItem = new Item();
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_GROUP)) {
      mCurrentMediaGroup = new MediaGroup();
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_THUMBNAIL)) {
      // Attribute-only elements are read here at start time, because their end tags carry no
      // useful text.
      if (mCurrentMediaGroup != null) {
        String url = parser.getAttributeValue(null, ATTR_URL);
        // An empty or missing thumbnail URL keeps any earlier thumbnail value.
        if (!StringUtil.isEmpty(url)) {
          mCurrentMediaGroup.setThumbnail(url);
        }
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_CONTENT)) {
      if (mCurrentMediaGroup != null) {
        String url = parser.getAttributeValue(null, ATTR_URL);

        // Unlike the thumbnail, the content URL is stored even when the attribute is absent.
        mCurrentMediaGroup.setContent(url);
      }
    } else if(localName.equalsIgnoreCase(POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE)) {
      // Either the attribute name "scheme" or "schema" is accepted; the value is matched ignoring
      // case.
      if (parser.getAttributeValue(null, "scheme")!=null && parser.getAttributeValue(null, "scheme").equalsIgnoreCase("urn:mtvn:airdate")) {
        isAirTime = true;
      } else if (parser.getAttributeValue(null, "schema")!=null && parser.getAttributeValue(null, "schema").equalsIgnoreCase("urn:mtvn:airdate")) {
        isAirTime = true;
      }
    }
  }

  /**
   * End tag
   */
  public void endTag(final String localName, final String value) {

    if (localName.equalsIgnoreCase(TAG_TITLE)) {
      // A title ends up on the channel while no item has been started yet, and on the current item
      // after one has.
      if (mChannel != null && mCurrentItem == null) {
        mChannel.setTitle(value);
      }
      else if (mCurrentItem != null) {
        // Replaces three specific characters with an apostrophe, "..." and "-" before storing the
        // item title.
        String title = value.replace('\u0092', '\'').replace(String.valueOf('\u0085'), "...").replace(String.valueOf('\u0096'), "-");
        mCurrentItem.setTitle(title);
      }

    }
    else if (localName.equalsIgnoreCase(TAG_LINK)) {
      if (mChannel != null && mCurrentItem == null) {
        mChannel.setLink(value);
      }
      else if (mCurrentItem != null) {
        mCurrentItem.setLink(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_DESCRIPTION)) {
      if (mChannel != null && mCurrentItem == null) {
        mChannel.setDescription(value);
      }
      else if (mCurrentItem != null) {
        // Applies the same character replacement as for titles.
        String description = value.replace('\u0092', '\'').replace(String.valueOf('\u0085'), "...").replace(String.valueOf('\u0096'), "-");
        mCurrentItem.setDescription(description);
      }

    }
    else if (localName.equalsIgnoreCase(TAG_LANGUAGE)) {
      if (mChannel != null && mCurrentItem == null) {
        mChannel.setLanguage(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_COPYRIGHT)) {
      if (mChannel != null && mCurrentItem == null) {
        mChannel.setCopyright(value);
      }
      else if (mCurrentItem != null) {
      }
    }
    else if (localName.equalsIgnoreCase(TAG_REFERRER_PAGE_URL)) {
      if (mCurrentItem != null) {
        mCurrentItem.setReferrerPageUrl(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_GUID)) {
      if (mCurrentItem != null) {
        mCurrentItem.setGuid(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_ITEM)) {
      // End of an item: the item is validated here and, if it passes, added to the channel.
      if (mCurrentItem != null && mChannel != null) {
        
        // no valid
        if (mCurrentItem.getGuid() == null 
            || mCurrentItem.getMediaGroup() == null 
            || mCurrentItem.getMediaGroup().getOriginalAirDate() == null) {
          // Items that fail the check are logged and dropped; they are not added to the channel.
          Log.d(TAG, "item is not valid "+mCurrentItem.getGuid()+" mediagroup"+mCurrentItem.getMediaGroup()+" "+(mCurrentItem.getMediaGroup()!=null ? mCurrentItem.getMediaGroup().getOriginalAirDate() : ""));
        }
        else {
          
          // Missing title and description become empty strings, so items added to the channel
          // never return null for these two fields.
          if (mCurrentItem.getTitle() == null) {
            mCurrentItem.setTitle("");
          }
          if (mCurrentItem.getDescription() == null) {
            mCurrentItem.setDescription("");
          }

          mChannel.addItem(mCurrentItem);
        }
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_TITLE)) {
      // Media fields are stored only while a channel, an item and a media group all exist.
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        mCurrentMediaGroup.setTitle(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_COPYRIGHT)) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        mCurrentMediaGroup.setCopyright(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_KEYWORDS)) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        mCurrentMediaGroup.setKeywords(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_RATING)) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        mCurrentMediaGroup.setRating(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_RESTRICTION)) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        mCurrentMediaGroup.setRestriction(value);
      }
    }
    else if (localName.equalsIgnoreCase(TAG_MEDIA_GROUP)) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        // Attaches the group to the item; the item check at the item end tag reads the air date
        // through this reference.
        mCurrentItem.setMediaGroup(mCurrentMediaGroup);
      }
    }
    else if (mAirDateTag != null && localName.equalsIgnoreCase(mAirDateTag) 
        && (isAirTime || !mAirDateTag.equals(POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE))) {
      if (mChannel != null && mCurrentItem != null && mCurrentMediaGroup != null) {
        dateFormat.setLenient(false); // Throw exception if incorrect format used,
                                      // otherwise parse sometimes succeeds but
                                      // returns incorrect results.
        try {
          // Drops the last 12 characters and parses the rest as "EEE, dd MMM yyyy". A value
          // shorter than 12 characters, or one that does not parse, throws, and the catch below
          // logs it.
          Date pubDate = dateFormat.parse(value.substring(0,value.length()-12));
          // The date goes on the media group, which the item validity check requires, and the
          // formatted string goes on the item for display.
          mCurrentMediaGroup.setOriginalAirDate(pubDate);
          mCurrentItem.setPubDateAsStringValue(newDateFormatter.format(pubDate));
          Log.d(TAG, "eair date : " + pubDate);
        }
        catch (Exception e) {
          // On failure the group keeps no date, so the item is later rejected as not valid.
          Log.e(TAG, "error convert date : " + value, e);
        }
      }
    }
  }

  /**
   * Get final XML result
   */
  public Object getResult() {
    // Logs how long the parse took since startDocument.
    Log.d(TAG, "time : " + (System.currentTimeMillis() - mStartTime));
    return mChannel;
  }

}
