/*
 * Builds a DynamicContent from pull-parser callbacks: four URL lists (most recent, most popular,
 * random, roadblock) and a ticker text. Opening a section tag creates that section's list and
 * nulls the other three, so each url end tag goes to whichever single list is open. Closing the
 * section hands its list to the content object when non-empty. Roadblock entries are filtered by a
 * following height tag, and the chosen roadblock image is preloaded through ImageLoader. Nothing
 * is recorded until the dynamic_content tag has created the result, and getResult returns null if
 * no such tag has been seen.
 */
package com.mirivan.android.thedailyshow.content.dynamic;

import android.content.Context;
import android.text.Html;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.dynamic.bo.DynamicContent;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DynamicXmlHandler implements IXmlHandler {
    private static final String TAG_URL = "url";

    private static final String TAG_TEXT = "text";

    private static final String TAG_MOST_POPULAR = "most_popular";

    private static final String TAG_MOST_RECENT = "most_recent";

    private static final String TAG_RANDOM = "random";

    private static final String TAG_ROADBLOCK = "roadblock";

    private static final String TAG_DYNAMIC_CONTENT = "dynamic_content";
    
    private static final String TAG_HEIGHT = "height";
    
    private DynamicContent mDynamicContent;

    private List<String> mMostRecentUrls;

    private List<String> mMostPopularUrls;

    private List<String> mRoadblockUrls;

    private List<String> mRandomUrls;
    
    /**
     * Needed only to reach the ImageLoader for roadblock preloading.
     */
    private Context mContext;

    public DynamicXmlHandler(Context context) {
        mContext = context;
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void startTag(String tagName, XmlPullParser xpp) {
        if (tagName.equalsIgnoreCase(TAG_DYNAMIC_CONTENT)) {
            mDynamicContent = new DynamicContent();
        } else if (tagName.equalsIgnoreCase(TAG_MOST_RECENT)) {
            mMostRecentUrls = new ArrayList<String>();
            mRandomUrls = null;
            mMostPopularUrls = null;
            mRoadblockUrls = null;
        } else if (tagName.equalsIgnoreCase(TAG_MOST_POPULAR)) {
            mMostRecentUrls = null;
            mRandomUrls = null;
            mMostPopularUrls = new ArrayList<String>();
            mRoadblockUrls = null;
        } else if (tagName.equalsIgnoreCase(TAG_RANDOM)) {
            mMostRecentUrls = null;
            mRandomUrls = new ArrayList<String>();
            mMostPopularUrls = null;
            mRoadblockUrls = null;
        } else if (tagName.equalsIgnoreCase(TAG_ROADBLOCK)) {
            mMostRecentUrls = null;
            mRandomUrls = null;
            mMostPopularUrls = null;
            mRoadblockUrls = new ArrayList<String>();
        }
    }

    @Override
    public void endTag(String tag, String value) {

        // Tags closed before dynamic_content has opened are all ignored.
        if (mDynamicContent != null) {
            if (tag.equalsIgnoreCase(TAG_MOST_POPULAR)) {
                // An empty or missing list is not handed over, so the content keeps whatever it
                // held for that section.
                if (mMostPopularUrls != null && !mMostPopularUrls.isEmpty()) {
                    mDynamicContent.setMostPopularUrls(mMostPopularUrls);
                    mMostPopularUrls = null;
                }
            } else if (tag.equalsIgnoreCase(TAG_MOST_RECENT)) {
                if (mMostRecentUrls != null && !mMostRecentUrls.isEmpty()) {
                    mDynamicContent.setMostRecentUrls(mMostRecentUrls);
                    mMostRecentUrls = null;
                }
            } else if (tag.equalsIgnoreCase(TAG_ROADBLOCK)) {
                if (mRoadblockUrls != null && !mRoadblockUrls.isEmpty()) {
                    mDynamicContent.setRoadblockUrls(mRoadblockUrls);
                    // The roadblock URL that DynamicContent derives from the list is preloaded
                    // into the ImageLoader as soon as the list is set; an empty result skips the
                    // preload.
                    String url = mDynamicContent.getRoadblockUrl();
                    if (!StringUtil.isEmpty(url)) {
                        ImageLoader.get(mContext).preload(url);
                    }
                    mRoadblockUrls = null;
                }
            } else if (tag.equalsIgnoreCase(TAG_RANDOM)) {
                if (mRandomUrls != null && !mRandomUrls.isEmpty()) {
                    mDynamicContent.setRandomUrls(mRandomUrls);
                    mRandomUrls = null;
                }
            } else if (tag.equalsIgnoreCase(TAG_TEXT)) {
                if (!StringUtil.isEmpty(value)) {
                    // The text is parsed as HTML, so markup becomes styled text for the ticker.
                    mDynamicContent.setTickerText(Html.fromHtml(value));
                }
            } else if (tag.equalsIgnoreCase(TAG_URL)) {
                
                if (!StringUtil.isEmpty(value)) {
                    // The order of these checks does not matter in practice because at most one
                    // list is non-null after any section tag; empty values are dropped.
                    if (mMostPopularUrls != null) {
                        mMostPopularUrls.add(value);
                    } else if (mMostRecentUrls != null) {
                        mMostRecentUrls.add(value);
                    } else if (mRandomUrls != null) {
                        mRandomUrls.add(value);
                    } else if (mRoadblockUrls != null) {
                        mRoadblockUrls.add(value);
                     }
                }
                
            } else if (mRoadblockUrls != null 
                    && !mRoadblockUrls.isEmpty() 
                    && tag.equalsIgnoreCase(TAG_HEIGHT)) {
                
                // keep the last roadblock url only if its height is 481
                if (!StringUtil.isEmpty(value)) {
                    // The height must close after its URL: url A then height 481 keeps A, url B
                    // then height 320 removes B, and an empty height also removes it. Removal is
                    // by last index, so at least one URL must be present, which the isEmpty check
                    // above ensures.
                    if (!value.equals("481")) {
                        mRoadblockUrls.remove(mRoadblockUrls.size() - 1);
                    }
                } else {
                    mRoadblockUrls.remove(mRoadblockUrls.size() - 1);
                }
            }
        }

    }

    @Override
    public Object getResult() {
        return mDynamicContent;
    }
}
