/*
 * Keeps one process-wide configuration object for the social features, created on first use, along
 * with lazily built Twitter and Facebook clients. ShareUtils.share reads the two standard-app
 * flags and the custom Facebook class from it while it builds its list. The share configs are only
 * stored and returned here.
 */
package com.mirivan.android.social;

import com.mirivan.android.social.facebook.FacebookClient;
import com.mirivan.android.social.twitter.TwitterClient;

public class SocialFactory {
    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static SocialFactory instance;
    private TwitterClient twitterClient;
    private FacebookClient facebookClient;

    private CommonShareActivity.IShareActivityConfig facebookShareConfig;
    private CommonShareActivity.IShareActivityConfig twitterShareConfig;

    /**
     * Null means ShareUtils falls back to its built-in Facebook share activity class name.
     */
    private String customFacebookShareActivityClass;

    /**
     * False by default, so Twitter share entries are sent to the in-app activity unless this is
     * set to true.
     */
    private boolean isUseStandartTwitter = false;

    /**
     * False by default, so Facebook share entries are sent to the in-app activity unless this is
     * set to true.
     */
    private boolean isUseStandartFacebook = false;

    private SocialFactory() {
    }

    public static SocialFactory getInstance() {
	if (instance == null) {
	    instance = new SocialFactory();
	}

	return instance;
    }

    public TwitterClient getTwitterClient() {
	// The client is built on first request and the same one is returned afterwards.
	if (twitterClient == null) {
	    twitterClient = TwitterClient.create();
	}

	return twitterClient;
    }

    public FacebookClient getFacebookClient() {
	// The client is built on first request and the same one is returned afterwards.
	if (facebookClient == null) {
	    facebookClient = FacebookClient.create();
	}

	return facebookClient;
    }

    /**
     * @return the facebookShareConfig
     */
    public CommonShareActivity.IShareActivityConfig getFacebookShareConfig() {
	return facebookShareConfig;
    }

    /**
     * @param facebookShareConfig
     *            the facebookShareConfig to set
     */
    public void setFacebookShareConfig(CommonShareActivity.IShareActivityConfig facebookShareConfig) {
	this.facebookShareConfig = facebookShareConfig;
    }

    /**
     * @return the twitterShareConfig
     */
    public CommonShareActivity.IShareActivityConfig getTwitterShareConfig() {
	return twitterShareConfig;
    }

    /**
     * @param twitterShareConfig
     *            the twitterShareConfig to set
     */
    public void setTwitterShareConfig(CommonShareActivity.IShareActivityConfig twitterShareConfig) {
	this.twitterShareConfig = twitterShareConfig;
    }

    /**
     * @return the customFacebookShareActivityClass
     */
    public String getCustomFacebookShareActivityClass() {
	return customFacebookShareActivityClass;
    }

    /**
     * @param customFacebookShareActivityClass
     *            the customFacebookShareActivityClass to set
     */
    public void setCustomFacebookShareActivityClass(String customFacebookShareActivityClass) {
	this.customFacebookShareActivityClass = customFacebookShareActivityClass;
    }

    /**
     * @return the isUseStandartTwitter
     */
    public boolean isUseStandartTwitter() {
	return isUseStandartTwitter;
    }

    /**
     * @param isUseStandartTwitter
     *            the isUseStandartTwitter to set
     */
    public void setUseStandartTwitter(boolean isUseStandartTwitter) {
	this.isUseStandartTwitter = isUseStandartTwitter;
    }

    /**
     * @return the isUseStandartFacebook
     */
    public boolean isUseStandartFacebook() {
	return isUseStandartFacebook;
    }

    /**
     * @param isUseStandartFacebook
     *            the isUseStandartFacebook to set
     */
    public void setUseStandartFacebook(boolean isUseStandartFacebook) {
	this.isUseStandartFacebook = isUseStandartFacebook;
    }

}
