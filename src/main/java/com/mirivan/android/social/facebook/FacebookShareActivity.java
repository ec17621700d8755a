/*
 * Share screen for Facebook: supplies the shared client and its share configuration, falling back
 * to DEFAULT_SHARE_ACTIVITY_CONFIG.
 */
package com.mirivan.android.social.facebook;

import com.mirivan.android.social.CommonShareActivity;
import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;

public class FacebookShareActivity extends CommonShareActivity {

	private static final String TITLE = "Facebook";

	@Override
	protected String getTitleClient() {
		return TITLE;
	}

	@Override
	protected CommonShareClient createClient() {
		return SocialFactory.getInstance().getFacebookClient();
	}

	@Override
	public IShareActivityConfig getShareActivityConfig() {
		IShareActivityConfig config = SocialFactory.getInstance().getFacebookShareConfig();
		if (config == null) {
			config = DEFAULT_SHARE_ACTIVITY_CONFIG;
		}
		return config;
	}
}
