/*
 * Runs one prepared Graph API request through the shared HttpClient and turns the response body
 * into a JSONObject for CommonAsynkTask. Status and JSON errors are passed to
 * setParseContentException, and a FacebookShareException goes to the subclass's
 * onFacebookException; in each of these cases load returns null.
 */
package com.mirivan.android.social.facebook;

import android.app.Activity;
import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.task.CommonAsynkTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookAsynkTask extends CommonAsynkTask<HttpClient, JSONObject> {

	private HttpUriRequest mHttpUriRequest;

	public FacebookAsynkTask(HttpUriRequest httpRequest, Context context) {
		super(true, true, context);
		this.mHttpUriRequest = httpRequest;
	}

	@Override
	public JSONObject load(HttpClient commonClient) throws InternetConnectionException {
		try {
			String strRaw = HttpClient.getInstance().executeAsString(mHttpUriRequest);
			return FacebookUtils.parseJson(strRaw);
		} catch (FacebookShareException f) {
			onFacebookException(f);
		} catch (InvalidStatusException e) {
			setParseContentException(e);
		} catch (JSONException e) {
			setParseContentException(e);
		}
		return null;
	}

	/**
	 * The context given to the constructor must be an Activity, or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void afterClickOkIfNoConnection() {
		((Activity) getContext()).finish();
	}

	@Override
	public HttpClient getInstance() {
		return HttpClient.getInstance();
	}

	public abstract void onFacebookException(FacebookShareException e);
}
