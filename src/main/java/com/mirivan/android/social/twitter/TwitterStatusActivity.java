/*
 * Fills in CommonStatusActivity's hooks for Twitter: the client, the title, and the labels and
 * actions of the three buttons. The reply and retweet actions read the shown status through
 * getStatusMessage and pass createSuccessRunnable for the result. The client is looked up in the
 * SocialFactory singleton on every call.
 */
package com.mirivan.android.social.twitter;

import com.mirivan.android.social.CommonStatusActivity;
import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;

/**
 * Status screen for a tweet: close, reply with the typed text, or retweet it, through the shared
 * Twitter client.
 */
public class TwitterStatusActivity extends CommonStatusActivity {

	private static final String TITLE = "Twitter";

	private TwitterClient getClient() {
		return SocialFactory.getInstance().getTwitterClient();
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
		// Replies to the tweet with this status id, using the edit field's text as it is at the
		// moment of the click.
		getClient().replyStatus(this, getStatusMessage().getId(), getEditText().getText().toString(),
				createSuccessRunnable());
	}

	@Override
	protected void onThridButtonClick() {
		// A retweet needs only the status id, so the edit field is not read.
		getClient().reTwit(this, getStatusMessage().getId(), createSuccessRunnable());
	}

	@Override
	protected String getFirstButtonLabel() {
		return "Close";
	}

	@Override
	protected CharSequence getSecondButtonLabel() {
		return "Reply";
	}

	@Override
	protected CharSequence getThritButtonLabel() {
		return "Retweet";
	}
}
