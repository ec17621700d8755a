/*
 * Holds one extra entry: its styled texts, link URL and link text, sponsor images and flags, plus
 * an optional list of videos. getKey derives an identity string by MD5-hashing the text, the link
 * URL and each video's title and guid, and caches it on first use. isVideos tells whether the link
 * text marks the entry as a video list.
 */
package com.mirivan.android.thedailyshow.content.extras.bo;

import android.text.Spanned;

import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Extra {
    private Spanned mText;
    private Spanned mText2;
    private String mLinkUrl;
    private Spanned mLinkText;
    private boolean isSponsored;
    private boolean isNew = true;
    private String mThumbnailUrl;
    private String mHeaderSponsor;
    private String mSponsorLogo;
    private String key;
    private static final String VIDEOS_TYPE = "videos";
    private List<Item> mListVideos;
    private Integer dbId;
    
    public Spanned getText() {
        return mText;
    }

    public void setText(Spanned mText) {
        this.mText = mText;
    }

    public Spanned getText2() {
        return mText2;
    }

    public void setText2(Spanned mText2) {
        this.mText2 = mText2;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public Spanned getLinkText() {
        return mLinkText;
    }

    public void setLinkText(Spanned mLinkText) {
        this.mLinkText = mLinkText;
    }

    public boolean isSponsored() {
        return isSponsored;
    }

    public void setSponsored(boolean isSponsored) {
        this.isSponsored = isSponsored;
    }

    /**
     * Compares by the derived key, so two entries with equal text, link URL and video titles and
     * guids match.
     */
    public boolean equalsByKey(String key) {
        return getKey().equals(key);
    }
    
    /**
     * Computed once and cached, so setters called after the first call, setListVideos included, no
     * longer change the key; fill the entry before asking for it. A null text or link URL is
     * appended as the word null.
     */
    public String getKey() {
        if(key == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(mText);
            sb.append(mLinkUrl);
            if(mListVideos != null) {
                for(Item item : mListVideos) {
                    sb.append(item.getTitle());
                    sb.append(item.getGuid());
                }
            }
            key = getHash(sb.toString());
        }
        return key;
    }
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public String getHeaderSponsor() {
        return mHeaderSponsor;
    }

    public void setHeaderSponsor(String mHeaderSponsor) {
        this.mHeaderSponsor = mHeaderSponsor;
    }

    public String getSponsorLogo() {
        return mSponsorLogo;
    }

    public void setSponsorLogo(String mSponsorLogo) {
        this.mSponsorLogo = mSponsorLogo;
    }

    public boolean isVideos() {
        // Matches only the exact lowercase word after trimming surrounding whitespace, so Videos
        // or video do not count.
        return !StringUtil.isEmpty(mLinkText) && mLinkText.toString().trim().equals(VIDEOS_TYPE);
    }

    public Integer getDbId() {
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public void setListVideos(List<Item> mListVideos) {
        this.mListVideos = mListVideos;
    }
    
    public static String getHash(String toHash) {
        // getBytes uses the platform default charset, so the same text hashes the same only where
        // that charset agrees.
        final byte[] byteOfTextToHash = toHash.getBytes(); 
        String result = null;
       
        try {
            MessageDigest hasher = MessageDigest.getInstance("MD5");
            hasher.reset();
            hasher.update(byteOfTextToHash);
            final byte[] resByteArray = hasher.digest();
            final StringBuffer sb = new StringBuffer();
            for (int index = 0; index < resByteArray.length; ++index) { 
                // toHexString drops leading zeros, so a byte 0x0A adds a single a rather than 0a,
                // and the result is 16 to 32 characters long.
                sb.append(Integer.toHexString(resByteArray[index] & 0xFF));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (StackOverflowError so) {}
        // Stays null if the MD5 algorithm is unavailable.
        return result;
    }
}
