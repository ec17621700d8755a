/*
 * Fills in CommonStatusActivity's hooks for Facebook: the client, the title, and the labels and
 * actions of the three buttons. The comment and like actions read the status shown through
 * getStatusMessage and pass createSuccessRunnable for the result. Each call fetches the client
 * anew from the SocialFactory singleton rather than keeping it in a field.
 */
package com.mirivan.android.social.facebook;

import com.mirivan.android.social.CommonStatusActivity;
import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;

/**
 * Status screen for a Facebook post: close, comment with the typed text, or like it, through the
 * shared Facebook client.
 */
public class FacebookStatusActivity extends CommonStatusActivity {

	private static final String TITLE = "Facebook";

	private FacebookClient getClient() {
		return SocialFactory.getInstance().getFacebookClient();
	}

	@Override
	protected CommonShareClient createClient() {
		return getClient();
	}

	@Override
	protected String getTitleClient() {
		return TITLE;
	}

	@Override
	protected void onFirstButtonClick() {
		finish();
	}

	@Override
	protected void onSecondButtonClick() {
		// The post is found by the status id, and the comment text is read from the edit field at
		// the moment of the click.
		getClient().comment(this, getStatusMessage().getId(), getEditText().getText().toString(),
				createSuccessRunnable());
	}

	@Override
	protected void onThridButtonClick() {
		// Only the status id is needed, so any text in the edit field is ignored here.
		getClient().like(this, getStatusMessage().getId(), createSuccessRunnable());
	}

	@Override
	protected String getFirstButtonLabel() {
		return "Close";
	}

	@Override
	protected CharSequence getSecondButtonLabel() {
		return "Comment";
	}

	@Override
	protected CharSequence getThritButtonLabel() {
		return "Like";
	}
}
