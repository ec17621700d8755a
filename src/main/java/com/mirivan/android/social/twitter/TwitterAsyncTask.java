/*
 * Subclasses supply the form fields through initNameValuePair and the three error callbacks. load
 * hands those fields to the client's postToTwitter and stores an encoding, OAuth or Twitter
 * failure with setOtherError instead of throwing it. onOtherError then picks a callback by the
 * stored error's type.
 */
package com.mirivan.android.social.twitter;

import android.content.Context;

import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.task.CommonAsynkTask;

import java.io.UnsupportedEncodingException;
import java.util.List;

import oauth.signpost.exception.OAuthException;

import org.apache.http.NameValuePair;

/**
 * Posts a signed form to one Twitter API path; its failures are reported on the main thread
 * through the abstract callbacks.
 */
public abstract class TwitterAsyncTask<T> extends CommonAsynkTask<TwitterClient, T> {

	private TwitterClient mClient;

	private String mUrl;

	public TwitterAsyncTask(Context context, TwitterClient client, String url) {
		super(true, true, context);
		mClient = client;
		mUrl = url;
	}

	@Override
	public T load(TwitterClient client) throws InternetConnectionException {
		// Only these three exception types are caught; an InternetConnectionException passes up to
		// the base task, as the throws clause allows.
		try {
			client.postToTwitter(getContext(), mUrl, initNameValuePair());
		} catch (UnsupportedEncodingException e) {
			setOtherError(e);
		} catch (OAuthException e) {
			setOtherError(e);
		} catch (TwitterShareException e) {
			setOtherError(e);
		}
		// Returns null whether the post succeeded or not, since postToTwitter's result, if any, is
		// not kept.
		return null;
	}

	@Override
	protected void onOtherError(Throwable otherError) {
		// The last branch takes everything else: a TwitterShareException, and any other Throwable
		// passed here, is reported by its message alone.
		if (otherError instanceof UnsupportedEncodingException) {
			onUnsupportedEncodingException();
		} else if (otherError instanceof OAuthException) {
			onAuthException();
		} else {
			onTwitterShareException(otherError.getMessage());
		}
	}

	@Override
	protected TwitterClient getInstance() {
		return mClient;
	}

	public abstract List<NameValuePair> initNameValuePair();

	public abstract void onUnsupportedEncodingException();

	public abstract void onAuthException();

	public abstract void onTwitterShareException(String message);
}
