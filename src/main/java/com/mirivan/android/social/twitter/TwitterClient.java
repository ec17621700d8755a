/*
 * Wraps Twitter's HTTP API for search, user timelines, posting, retweeting and profile lookup,
 * with an OAuth login flow run through a web dialog. Search, nextPage and statuses read straight
 * through the shared HttpClient without signing. Posting, retweeting and profile lookup first go
 * through doLogin. doLogin lazily builds the OAuth consumer and provider in initConnection, then
 * either runs the caller's success runnable at once when a token is stored, or fetches a request
 * token and opens the authorize page. The consumer, the provider and the doStartLogin flag are
 * shared state; the flag blocks a second login while one is under way and is cleared when the
 * dialog succeeds, fails or is cancelled.
 */
package com.mirivan.android.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.IHttpStatusHandle;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.http.json.BaseModel;
import com.mirivan.android.common.http.json.JSONConverterUtil;
import com.mirivan.android.common.ui.MessageBuilder;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.social.common.WebDialog;
import com.mirivan.android.social.twitter.json.Search;
import com.mirivan.android.social.twitter.json.TwitterStatus;
import com.mirivan.android.social.twitter.json.TwitterUser;
import com.mirivan.android.social.twitter.util.TwitterUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterClient extends CommonShareClient implements TwitterConstants {
	private static final String TAG = TwitterClient.class.getSimpleName();
	public static final String SEARCH_URL = "http://search.twitter.com/search.json";
	/**
	 * search appends the caller's text and RPP to this. For example, "android" with the default
	 * page size gives SEARCH_URL?q=android&rpp=50.
	 */
	public static final String SEARCH_URL_WITH_Q = SEARCH_URL + "?q=";
	/**
	 * statuses builds STATUSES_URL + id + JSON + INCLUDE_RT. For example, id "42" gives
	 * .../user_timeline/42.json?include_rts=true.
	 */
	public static final String STATUSES_URL = "http://api.twitter.com/1/statuses/user_timeline/";
	public static final String INCLUDE_RT = "?include_rts=true";

	private static final String JSON = ".json";

	private static final String ACCOUNT_VERIFY_CREDENTIALS_JSON = "account/verify_credentials.json";

	private static final String STATUSES_UPDATE_JSON = "statuses/update.json";
	private static final String STATUS = "status";
	private static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";

	private static final String RPP = "&rpp=";
	/**
	 * Page size used by the one-argument search.
	 */
	private static final int DEFAULT_RETURN_PER_PAGE_VALUE = 50;

	private String mConsumerKey;
	private String mConsumerSecret;
	/**
	 * Both consumer and provider are created in initConnection. The consumer holds the token pair
	 * that isLogged checks and that signs each request to the account endpoints.
	 */
	private AbstractOAuthConsumer consumer;
	private CommonsHttpOAuthProvider provider;

	/**
	 * Set while a request-token fetch or login dialog is in progress. While it is set, doLogin
	 * returns without running either runnable.
	 */
	private boolean doStartLogin = false;

	private static final String TWITTER_CONSUMER_KEY = "twitter_consumer_key";
	private static final String TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";

	private static final String UNAUTHORIZED = "unauthorized";
	private static final String UNSUPPORTED_ENCODING_ERROR = "unsupported encoding error";
	private static final String AUTHENFICATION_ERROR = "Unable to login to Twitter.";

	private static final String STATUSES_RETWEET = "statuses/retweet/";

	/**
	 * Only stores the keys; nothing is built until doLogin calls initConnection.
	 */
	public TwitterClient(String consumerKey, String consumerSecret) {
		this.mConsumerKey = consumerKey;
		this.mConsumerSecret = consumerSecret;
	}

	public Search search(String request) throws JSONException, InternetConnectionException, InvalidStatusException {
		return search(request, DEFAULT_RETURN_PER_PAGE_VALUE);
	}

	/**
	 * Returns null when the loader yields no JSON object.
	 */
	public Search search(String request, int retPerPage) throws JSONException, InternetConnectionException, InvalidStatusException {

		JSONObject result = HttpClient.getInstance().loadJSONObject(SEARCH_URL_WITH_Q + request + RPP + retPerPage);
		return result == null ? null : new Search(result);
	}

	/**
	 * The value from getNextPage is appended directly to SEARCH_URL. The result is null when there
	 * is no next page or nothing was loaded.
	 */
	public Search nextPage(Search search) throws JSONException, InternetConnectionException, InvalidStatusException {
		Search nextSearch = null;
		if (search.getNextPage() != null) {
			JSONObject result = HttpClient.getInstance().loadJSONObject(SEARCH_URL + search.getNextPage());
			if (result != null) {
				nextSearch = new Search(result);
			}
		}
		return nextSearch;
	}

	/**
	 * Each array element becomes a TwitterStatus. When dateConvert is true, each one is also
	 * converted as it is created.
	 */
	public List<TwitterStatus> statuses(String id, final boolean dateConvert) throws JSONException, InternetConnectionException, InvalidStatusException {
		return JSONConverterUtil.convertArrayToList(
				HttpClient.getInstance().loadJSONArray(STATUSES_URL + id + JSON + INCLUDE_RT),
				new BaseModel.ICreator<TwitterStatus>() {
					@Override
					public TwitterStatus create(JSONObject json) {
						TwitterStatus twitterStatus = new TwitterStatus(json);
						if (dateConvert) {
							twitterStatus.convert();
						}
						return twitterStatus;
					}
				});
	}

	@Override
	public void updateStatus(final Context ctx, final ShareMessage shareMessage, final Runnable afterSuccessRunable) {
		// Posts the message's status text as a new tweet with no reply target.
		replyStatus(ctx, null, shareMessage.getStatus(), afterSuccessRunable);
	}

	/**
	 * Runs only after a successful login. A null inReplyStatusId posts a plain status instead of a
	 * reply.
	 */
	public void replyStatus(final Context ctx, final String inReplyStatusId, final String text, final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {

			@Override
			public void run() {
				new TwitterAsyncTask<Object>(ctx, TwitterClient.this, STATUSES_UPDATE_JSON) {

					@Override
					public List<NameValuePair> initNameValuePair() {
						// Text over 140 characters is only logged and is still sent unchanged.
						if (text.length() > 140) {
							Log.d(TAG, "  > 140");
						}

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair(STATUS, text));
						if (inReplyStatusId != null) {
							nvps.add(new BasicNameValuePair(IN_REPLY_TO_STATUS_ID, inReplyStatusId));
						}
						return nvps;
					}

					@Override
					public void onUnsupportedEncodingException() {
						showErrorDialog(ctx, UNSUPPORTED_ENCODING_ERROR);
					}

					@Override
					public void onAuthException() {
						showErrorDialog(ctx, AUTHENFICATION_ERROR);
					}

					// A response that cannot be parsed ends the task with neither the success
					// runnable nor a dialog.
					@Override
					public void onParseContentException(ParseContentException parseContentException) {

					}

					@Override
					public void success(Object result) {
						if (afterSuccessRunable != null) {
							afterSuccessRunable.run();
						}
					}

					@Override
					public void onTwitterShareException(String message) {
						showErrorDialog(ctx, message);
					}
				}.startLoad();
			}
		}, null);
	}

	/**
	 * After login, fetches verify_credentials with a signed GET off the UI thread. profile.success
	 * runs only when a user was parsed; any exception is printed and the callback is skipped.
	 */
	public void profileInfo(final Context ctx, final IProfile profile) {

		doLogin(ctx, new Runnable() {

			@Override
			public void run() {
				AsyncTask<TwitterClient, Object, TwitterUser> profileTask = new AsyncTask<TwitterClient, Object, TwitterUser>() {

					@Override
					protected TwitterUser doInBackground(TwitterClient... params) {
						TwitterUser user = null;
						if (params != null && params.length > 0) {
							try {
								HttpGet request = new HttpGet(TWITTER_URL + ACCOUNT_VERIFY_CREDENTIALS_JSON);
								// Signing relies on the consumer that initConnection built before
								// doLogin ran this runnable.
								consumer.sign(request);
								String result = HttpClient.getInstance().executeAsString(request);
								if (result != null) {
									user = new TwitterUser(result);
								}
							} catch (OAuthMessageSignerException e) {
								e.printStackTrace();
							} catch (OAuthExpectationFailedException e) {
								e.printStackTrace();
							} catch (OAuthCommunicationException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (InternetConnectionException e) {
								e.printStackTrace();
							} catch (InvalidStatusException e) {
								e.printStackTrace();
							}
						}
						return user;
					}

					@Override
					protected void onPostExecute(TwitterUser result) {
						if (result != null) {
							profile.success(result);
						}
					};
				};

				profileTask.execute(TwitterClient.this);

			}
		}, null);

	}

	public void reTwit(final Context ctx, final String id, final Runnable afterSuccessRunable) {

		doLogin(ctx, new Runnable() {

			@Override
			public void run() {
				// The path becomes statuses/retweet/<id>.json. initNameValuePair returns null, so
				// postToTwitter sends the POST with no form body.
				new TwitterAsyncTask<Object>(ctx, TwitterClient.this, STATUSES_RETWEET + id + JSON) {

					@Override
					public List<NameValuePair> initNameValuePair() {
						return null;
					}

					@Override
					public void onUnsupportedEncodingException() {
						showErrorDialog(ctx, UNSUPPORTED_ENCODING_ERROR);
					}

					@Override
					public void onAuthException() {
						showErrorDialog(ctx, AUTHENFICATION_ERROR);
					}

					@Override
					public void onParseContentException(ParseContentException parseContentException) {

					}

					@Override
					public void success(Object result) {
						afterSuccessRunable.run();
					}

					@Override
					public void onTwitterShareException(String message) {
						showErrorDialog(ctx, message);
					}
				}.startLoad();
			}
		}, null);
	}

	/**
	 * Form values are encoded as UTF-8 and the request is signed after the body is set, since the
	 * OAuth signature covers the form parameters. Failures surface as a thrown
	 * TwitterShareException: a 401 maps to "unauthorized", another error status throws with the
	 * body, and a body whose "error" field is non-empty throws with that text.
	 */
	public void postToTwitter(Context context, String postUrl, List<NameValuePair> listNameValuePair) throws UnsupportedEncodingException,
			OAuthException, InternetConnectionException, TwitterShareException {

		HttpPost post = new HttpPost(TwitterConstants.TWITTER_URL + postUrl);
		if (listNameValuePair != null) {
			post.setEntity(new UrlEncodedFormEntity(listNameValuePair, HTTP.UTF_8));
		}
		consumer.sign(post);

		HttpClient.getInstance().execute(post, new IHttpStatusHandle() {

			@Override
			public void success(String result, Integer statusCode) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when "error" is absent. That exception is
					// caught and logged below, so a normal response passes without throwing.
					if (jsonObject != null && !StringUtil.isEmpty(jsonObject.getString("error"))) {
						throw new TwitterShareException(jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					Log.e(TAG, "json parse", e);
				}
			}

			@Override
			public void error(String message, Integer status) {
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					throw new TwitterShareException(UNAUTHORIZED);
				}
				// Any other error status fails the post with the server's answer.
				throw new TwitterShareException(message);
			}
		});
	}

	@Override
	public void doLogin(final Context ctx, final Runnable successRunable, final Runnable cancelRunable) {
		if (!isInit()) {
			if (initConnection(ctx)) {
				setInit(true);
			} else {
				if (cancelRunable != null) {
					cancelRunable.run();
				}
				Log.d(TAG, "init connection problem");
				return;
			}
		}

		if (!doStartLogin) {
			if (!isLogged()) {
				doStartLogin = true;
				new AsyncTask<CommonsHttpOAuthProvider, Object, Object>() {
					@Override
					protected Object doInBackground(CommonsHttpOAuthProvider... params) {
						try {
							// Returns the authorize URL, which carries REDIRECT_URI as callback.
							// Exceptions are returned instead of thrown so onPostExecute, on the
							// UI thread, can pick the message.
							return provider.retrieveRequestToken(consumer, REDIRECT_URI);
						} catch (Exception e) {
							return e;
						}
					};

					@Override
					protected void onPostExecute(Object result) { // result is url or exception
						if (result != null) {
							if (result instanceof String) {
								createWebDialog(ctx, successRunable, cancelRunable, (String) result);
							} else {
								doStartLogin = false;
								if (cancelRunable != null) {
									cancelRunable.run();
								}

								// A communication failure shows the no-connection message; any
								// other failure shows the generic login error.
								if (result instanceof OAuthCommunicationException) {
									MessageBuilder.buildNoConnection(ctx, null);
								} else {
									showErrorDialog(ctx, AUTHENFICATION_ERROR);
								}
							}
						}
					};
				}.execute(provider);
			} else {
				// Already logged in: the success runnable runs synchronously on the caller's
				// thread.
				successRunable.run();
			}
		}
	}

	/**
	 * Each exit of the dialog ends in one of two ways: success notifies listeners and runs
	 * successRunable, or doLogout runs cancelRunable. Both paths clear doStartLogin.
	 */
	private void createWebDialog(final Context ctx, final Runnable successRunable, final Runnable cancelRunable, String url) {
		final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				doLogout(ctx, cancelRunable);
				doStartLogin = false;
			}
		};
		WebDialog dialog = new WebDialog(ctx, url, onCancelListener);
		dialog.setOnCancelListener(onCancelListener);

		dialog.setWebClient(new TwitterLoginWebViewClient(dialog, new Runnable() {
			@Override
			public void run() {
				// Listeners hear true before the caller's runnable runs.
				sendMessageToListeners(true);
				successRunable.run();
				doStartLogin = false;
			}
		}, cancelRunable));

		// The dialog is shown only for a live Activity. An application context or a finishing
		// activity ends the login as cancelled.
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				Log.d(TAG, "quick back", e);
				doLogout(ctx, cancelRunable);
				doStartLogin = false;
			}
		} else {
			doLogout(ctx, cancelRunable);
			doStartLogin = false;
		}
	}

	@Override
	public void removeSignListener(SignListener signListener) {
		super.removeSignListener(signListener);
		doStartLogin = false;
	}

	@Override
	public void doLogout(Context ctx, Runnable afterLogout) {
		TwitterUtil.clearCredentials(ctx);
		TwitterUtil.restoreCredentials(ctx, consumer);
		if (afterLogout != null) {
			afterLogout.run();
		}
		sendMessageToListeners(false);
	}

	@Override
	public boolean isLogged() {
		// Logged in only when both token and token secret are present.
		return consumer != null && consumer.getToken() != null && consumer.getTokenSecret() != null;
	}

	@Override
	public boolean initConnection(Context ctx) {
		if (mConsumerKey == null) {
			Log.d(TAG, "Consumer key not set");
			return false;
		}
		if (mConsumerSecret == null) {
			Log.d(TAG, "Consumer secret not set");
			return false;
		}

		consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecret);
		if (consumer == null) {
			Log.d(TAG, "Consumer is null for this key and secret");
			return false;
		}

		TwitterUtil.restoreCredentials(ctx, consumer);
		Log.d(TAG, "Consumer credentials restored");

		provider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_ENDPOINT, TWITTER_ACCESS_ENDPOINT, TWITTER_AUTHORIZE_ENDPOINT);
		if (provider == null) {
			Log.d(TAG, "Provier is null");
			return false;
		}

		setInit(true);
		return true;
	}

	/**
	 * Watches navigation inside the login dialog for REDIRECT_URI and CANCEL_URI.
	 */
	private class TwitterLoginWebViewClient extends WebViewClient {
		private WebDialog mDialog;
		private Runnable mRunnable;
		private Runnable mCancelRunnable;

		private static final String MSG_AUTORIZATION_CANCELLED = "Autorization cancelled";
		private static final String ERR_AUTH_SAVE_FAILED = "ERR_AUTH_SAVE_FAILED";
		private static final String ERR_AUTH_FAILED = "ERR_AUTH_FAILED";

		public TwitterLoginWebViewClient(WebDialog dialog, Runnable runnable, Runnable cancelRunnable) {
			this.mDialog = dialog;
			this.mRunnable = runnable;
			this.mCancelRunnable = cancelRunnable;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			if (url.startsWith(REDIRECT_URI)) {
				mDialog.dismiss();

				final Bundle params = TwitterUtil.parseUrl(url.replaceFirst("twconnect", "http"));

				// The access token request goes over the network, so it runs off the UI thread and
				// its outcome is handled back on it.
				new AsyncTask<Object, Object, String>() {
					@Override
					protected String doInBackground(Object... unused) {
						// An error_reason from the redirect wins. A missing or empty verifier
						// counts as the user denying access.
						String error = params.getString("error_reason");

						if (error == null) {
							String oauthVerifier = params.getString(OAUTH_VERIFIER);
							if (StringUtil.isEmpty(oauthVerifier)) {
								error = ERR_USER_DENIED;
							} else {

								try {
									// Exchanging the verifier puts the access token into the
									// consumer; saveCredentials then persists it.
									provider.retrieveAccessToken(consumer, oauthVerifier);
									TwitterUtil.saveCredentials(mDialog.getContext(), consumer);
								} catch (Exception e) {
									e.printStackTrace();
									error = ERR_AUTH_FAILED;
								}
							}
						}
						return error;
					}

					@Override
					protected void onPostExecute(String error) {
						// A null error means the access token was obtained and saved.
						if (error == null) {
							Log.d(TAG, "Login Success");
							if (mRunnable != null) {
								mRunnable.run();
							}
						} else {

							doLogout(view.getContext(), mCancelRunnable);
							doStartLogin = false;
							showErrorDialog(view.getContext(), error);
						}
					}
				}.execute();
				// Returning true stops the WebView from trying to load the custom-scheme URL.
				return true;
			} else if (url.startsWith(CANCEL_URI)) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					Log.d(TAG, "quick back", e);
				}
				// Dismissing does not cancel the dialog, so the login is ended here.
				doLogout(view.getContext(), mCancelRunnable);
				doStartLogin = false;
				showErrorDialog(view.getContext(), MSG_AUTORIZATION_CANCELLED);
				return true;
			}
			// Any other URL loads normally inside the dialog.
			return false;
		}

		/**
		 * Any page load error ends the login; a failed connection also shows the no-connection
		 * message.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mDialog.dismiss();
			doLogout(view.getContext(), mCancelRunnable);
			doStartLogin = false;
			if (errorCode == WebViewClient.ERROR_CONNECT) {
				try {
					MessageBuilder.buildNoConnection(view.getContext(), null);
				} catch (Exception e) {
					Log.e(TAG, "quick back", e);
				}
			}
		}

	}

	/**
	 * Reads the consumer key and secret from the string resources twitter_consumer_key and
	 * twitter_consumer_secret.
	 */
	public static TwitterClient create() {
		return new TwitterClient(StringUtil.getStringResource(TWITTER_CONSUMER_KEY), StringUtil.getStringResource(TWITTER_CONSUMER_SECRET));
	}

	/**
	 * Callback for profileInfo. It is called on the UI thread, and only with a non-null user.
	 */
	public interface IProfile {
		public void success(TwitterUser user);
	}
}
