/*
 * Share screen for Twitter: supplies the shared Twitter client and title to CommonShareActivity.
 * It uses the Twitter config from SocialFactory when one is set and falls back to the default
 * otherwise.
 */
package com.mirivan.android.social.twitter;

import com.mirivan.android.social.CommonShareActivity;
import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;

public class TwitterShareActivity extends CommonShareActivity {

	private static final String TITLE = "Twitter";

	@Override
	protected String getTitleClient() {
		return TITLE;
	}

	@Override
	protected CommonShareClient createClient() {
		return SocialFactory.getInstance().getTwitterClient();
	}

	@Override
	public IShareActivityConfig getShareActivityConfig() {
		IShareActivityConfig twitterShareConfig = SocialFactory.getInstance().getTwitterShareConfig();
		return twitterShareConfig == null ? DEFAULT_SHARE_ACTIVITY_CONFIG : twitterShareConfig;
	}
}
