/*
 * Holds four lists of URL strings and a styled ticker text, all set from outside through plain
 * setters. The single-URL getters read only the first entry of their list, so callers can ask for
 * one URL without checking for a null or empty list.
 */
package com.mirivan.android.thedailyshow.content.dynamic.bo;

import android.text.Spanned;

import java.util.List;

public class DynamicContent {
    private List<String> mMostRecentUrls;
    private List<String> mMostPopularUrls;
    private List<String> mRandomUrls;
    private List<String> mRoadblockUrls;
    private Spanned mTickerText;
    private int mCurrentRandomIndex = -1;

    /**
     * Returns null both when the list was never set and when it is empty; the popular, random and
     * roadblock getters below follow the same null-or-first rule.
     */
    public String getMostRecentUrl() {
        return mMostRecentUrls != null && !mMostRecentUrls.isEmpty() ? mMostRecentUrls.get(0) : null;
    }

    public String getMostPopularUrl() {
        return mMostPopularUrls != null && !mMostPopularUrls.isEmpty() ? mMostPopularUrls.get(0) : null;
    }

    public String getRandomUrl() {
        return mRandomUrls != null && !mRandomUrls.isEmpty() ? mRandomUrls.get(0) : null;
    }

    public String getRoadblockUrl() {
        return mRoadblockUrls != null && !mRoadblockUrls.isEmpty() ? mRoadblockUrls.get(0) : null;
    }

    public Spanned getTickerText() {
        return mTickerText;
    }

    public void setTickerText(Spanned mTickerText) {
        this.mTickerText = mTickerText;
    }

    public List<String> getMostRecentUrls() {
        return mMostRecentUrls;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in these
     * getters.
     */
    public void setMostRecentUrls(final List<String> mostRecentUrls) {
        this.mMostRecentUrls = mostRecentUrls;
    }

    public List<String> getMostPopularUrls() {
        return mMostPopularUrls;
    }

    public void setMostPopularUrls(final List<String> mostPopularUrls) {
        this.mMostPopularUrls = mostPopularUrls;
    }

    public List<String> getRandomUrls() {
        return mRandomUrls;
    }

    public void setRandomUrls(final List<String> randomUrls) {
        this.mRandomUrls = randomUrls;
    }

    public List<String> getRoadblockUrls() {
        return mRoadblockUrls;
    }

    public void setRoadblockUrls(final List<String> roadblockUrls) {
        this.mRoadblockUrls = roadblockUrls;
    }
}
