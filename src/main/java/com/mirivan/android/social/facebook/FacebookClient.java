/*
 * Keeps one Facebook OAuth session and uses it for Graph API calls that post statuses, likes,
 * comments and shares. doLogin restores stored credentials, and if isLogged fails it opens a
 * WebDialog on the authorize URL. FbLoginWebViewClient catches the fbconnect redirect, stores the
 * token and expiry, and then runs the success callback. Each action builds its request inside
 * doLogin's success runnable, so the request is sent only after a valid token exists. The
 * doStartLogin flag is shared with the dialog callbacks and blocks a second login while one is in
 * progress; the success, cancel and error paths clear it.
 */
package com.mirivan.android.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.ui.MessageBuilder;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.common.util.WebUtil;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.social.common.WebDialog;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookClient extends CommonShareClient implements FacebookConst {

	private static final String TAG = FacebookClient.class.getSimpleName();

	private static final String ME_FEED = "me/feed";

	private static final String FEED_LINK = "link";
	private static final String FEED_MESSAGE = "message";

	private static final String FIELD_MESSAGE = "message";

	private static final String FB_APPLICATION_ID = "fb_application_id";


	/**
	 * A null token means there is no session. The expiry is in epoch milliseconds, and 0 means the
	 * token never expires.
	 */
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	private WebDialog mDialog;
	private String mAuthorizeUrl;

	/**
	 * True from the moment a login dialog is scheduled until that login succeeds, is cancelled or
	 * fails.
	 */
	private boolean doStartLogin = false;

	/**
	 * Builds the authorize URL once: client_id, scope and redirect_uri are encoded and appended to
	 * OAUTH_ENDPOINT, which already ends with "&".
	 */
	public FacebookClient(String clientId, String scope) {
		Bundle params = new Bundle();

		params.putString("client_id", clientId);
		params.putString("scope", scope);
		params.putString("redirect_uri", REDIRECT_URI);

		mAuthorizeUrl = OAUTH_ENDPOINT + WebUtil.encodeUrlParams(params);
	}

	public FacebookClient(String clientId) {
		this(clientId, DEFAULT_SCOPE);
	}

	@Override
	public void doLogin(final Context ctx, final Runnable success, final Runnable cancelRunable) {
		// In this class initConnection always returns true, so the cancel branch runs only if a
		// subclass overrides it.
		if (!isInit()) {
			if (initConnection(ctx)) {
				setInit(true);
			} else {
				cancelRunable.run();
				Log.d(TAG, "init connection problem");
				return;
			}
		}
		// While a login is pending, further calls return without running either callback.
		if (!doStartLogin) {
			if (!isLogged()) {
				doStartLogin = true;
				// The background step is empty. It only defers creating and showing the dialog to
				// onPostExecute, which AsyncTask runs on the main thread.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						createDialog(ctx, success, cancelRunable);
						showDialog(ctx, cancelRunable);
					}

					@Override
					protected void onCancelled() {
						doStartLogin = false;
						doLogout(ctx, cancelRunable);
					}
				}.execute();
			} else {
				// With a valid session, success runs at once on the caller's thread.
				success.run();
			}

		}
	}

	private void showDialog(Context ctx, Runnable cancelRunable) {
		// A dialog needs a live Activity. Any other context, a finishing Activity, or an exception
		// from show() ends the attempt as if it had been cancelled.
		if (!(ctx instanceof Activity) || ((Activity)ctx).isFinishing()) {
			doStartLogin = false;
			doLogout(ctx, cancelRunable);
		} else {
			try {
				mDialog.show();
			} catch (Exception e) {
				Log.e(TAG, "quick back", e);
				doStartLogin = false;
				doLogout(ctx, cancelRunable);
			}
		}
	}

	private void createDialog(final Context ctx, final Runnable success, final Runnable cancelRunable) {
		// Resets the stored credentials and reloads them into this client, so the login starts
		// without a stale token.
		clearCredentials(ctx);
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				doLogout(ctx, cancelRunable);
				doStartLogin = false;
			}
		};

		mDialog = new WebDialog(ctx, mAuthorizeUrl, listener);

		// The success runnable first notifies sign listeners, then runs the caller's callback, and
		// then clears the pending flag.
		mDialog.setWebClient(new FbLoginWebViewClient(mDialog, new Runnable() {
			@Override
			public void run() {
				sendMessageToListeners(true);
				success.run();
				doStartLogin = false;
			}
		}, cancelRunable));
		mDialog.setOnCancelListener(listener);
	}

	private void clearCredentials(Context ctx) {
		FacebookUtils.clearCredentials(ctx);
		FacebookUtils.restoreCredentials(ctx, this);
	}

	@Override
	public void doLogout(Context ctx, Runnable afterLogout) {
		clearCredentials(ctx);
		if (afterLogout != null) {
			afterLogout.run();
		}
		sendMessageToListeners(false);
	}

	@Override
	public boolean initConnection(Context ctx) {
		FacebookUtils.restoreCredentials(ctx, this);
		return true;
	}

	@Override
	public boolean isLogged() {
		// Example: token "abc" with expiry 0 counts as logged in; the same token with an expiry in
		// the past does not.
		return getAccessToken() != null && (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	@Override
	public void updateStatus(final Context ctx, final ShareMessage shareMessage, final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());
				params.putString(FIELD_MESSAGE, shareMessage.getStatus());
				params.putString(FIELD_NAME, shareMessage.getTitle());
				params.putString(FIELD_DESCRIPTION, shareMessage.getDescription());
				params.putString(FIELD_LINK, shareMessage.getUrl());

				HttpPost request = new HttpPost(GRAPH_BASE_URL + ME_FEED);
				request.setEntity(WebUtil.createHttpEntity(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {

					@Override
					public void success(JSONObject obj) {
						afterSuccessRunable.run();
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		}, null);
	}

	/**
	 * POSTs only the token to {objectId}/likes.
	 */
	public void like(final Context ctx, final String objectId, final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());

				HttpPost request = new HttpPost(GRAPH_BASE_URL + objectId + "/likes");
				request.setEntity(WebUtil.createHttpEntity(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {

					@Override
					public void success(JSONObject obj) {
						afterSuccessRunable.run();
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		}, null);
	}

	/**
	 * POSTs the token and the message text to {id}/comments.
	 */
	public void comment(final Context ctx, final String id, final String message, final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());
				params.putString(FIELD_MESSAGE, message);

				HttpPost request = new HttpPost(GRAPH_BASE_URL + id + "/comments");
				request.setEntity(WebUtil.createHttpEntity(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {

					@Override
					public void success(JSONObject obj) {
						afterSuccessRunable.run();
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		}, null);
	}

	/**
	 * POSTs the message and the url as a link to me/feed.
	 */
	public void share(final Context ctx, final String id, final String message, final String url,
			final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());
				params.putString(FEED_MESSAGE, message);
				params.putString(FEED_LINK, url);

				HttpPost request = new HttpPost(GRAPH_BASE_URL + ME_FEED);
				request.setEntity(WebUtil.createHttpEntity(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {

					@Override
					public void success(JSONObject obj) {
						afterSuccessRunable.run();
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		}, null);
	}

	public void unlike(final Context ctx, final String objectId, final Runnable afterSuccessRunable) {
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());
				// The Graph API reads method=delete in a POST body as a delete, so this call
				// removes the like.
				params.putString("method", "delete");

				HttpPost request = new HttpPost(GRAPH_BASE_URL + objectId + "/likes");
				request.setEntity(WebUtil.createHttpEntity(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {

					@Override
					public void success(JSONObject obj) {
						afterSuccessRunable.run();
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		}, null);
	}

	/**
	 * Passes true only when the object's likes.data array holds an entry whose id equals the
	 * cached user id. If "likes" or "data" is missing, it passes false.
	 */
	public void isLike(final Context ctx, final String objectId, final ISuccess<Boolean> afterSuccessRunable) {
		doMe(ctx, new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString(TOKEN, getAccessToken());

				// The token goes in the query string, where the Graph API reads it on a GET.
				HttpGet request = new HttpGet(GRAPH_BASE_URL + objectId + "?" + WebUtil.encodeUrlParams(params));

				FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {
					@Override
					public void success(JSONObject obj) {
						if (obj != null && !obj.isNull("likes")) {
							try {
								JSONObject likes = obj.getJSONObject("likes");
								if (!likes.isNull("data")) {
									JSONArray likesData = likes.getJSONArray("data");
									// doMe has already stored the user id before this runnable
									// runs.
									String userId = getUserId(ctx);
									for (int i = 0; i < likesData.length(); i++) {
										if (userId.equals(likesData.getJSONObject(i).getString("id"))) {
											afterSuccessRunable.success(true);
											return;
										}
									}
									afterSuccessRunable.success(false);
								} else {
									afterSuccessRunable.success(false);
								}
							} catch (JSONException e) {
								// A malformed like entry is reported the same way as unparseable
								// content.
								onParseContentException(null);
							}
						} else {
							afterSuccessRunable.success(false);
						}
					}

					@Override
					public void onParseContentException(ParseContentException e) {
						showErrorDialog(ctx, "parse content");
					}

					@Override
					public void onFacebookException(FacebookShareException f) {
						showErrorDialog(ctx, f.getMessage());
					}
				};
				task.startLoad();
			}
		});
	}

	/**
	 * Like doLogin, but it also makes sure the user id is cached before running the runnable. If
	 * init fails, it only logs and returns.
	 */
	private void doMe(final Context ctx, final Runnable runnable) {
		if (!isInit()) {
			if (initConnection(ctx)) {
				setInit(true);
			} else {
				Log.d(TAG, "init connection problem");
				return;
			}
		}
		doLogin(ctx, new Runnable() {
			@Override
			public void run() {
				// When the id is already cached, the "me" request is skipped.
				if (getUserId(ctx) != null) {
					runnable.run();
				} else {
					HttpGet request = new HttpGet(GRAPH_BASE_URL + "me?access_token=" + getAccessToken());
					FacebookAsynkTask task = new FacebookAsynkTask(request, ctx) {
						@Override
						public void success(JSONObject obj) {
							if (obj == null || obj.isNull("id")) {
								onParseContentException(null);
								return;
							}
							try {
								// The id is saved before runnable runs, so later calls in the
								// runnable find it.
								FacebookUtils.saveUserId(ctx, obj.getString("id"));
								runnable.run();
							} catch (JSONException e) {
								onParseContentException(null);
							}
						}

						@Override
						public void onParseContentException(ParseContentException e) {
							showErrorDialog(ctx, "parse content");
						}

						@Override
						public void onFacebookException(FacebookShareException f) {
							showErrorDialog(ctx, f.getMessage());
						}
					};
					task.startLoad();
				}
			}
		}, null);
	}

	public String getUserId(Context context) {
		return FacebookUtils.getUserId(context);
	}

	public void setUserId(Context context, String userId) {
		FacebookUtils.saveUserId(context, userId);
	}

	/**
	 * Watches the login WebView for the redirect or cancel URL and turns it into a stored session
	 * or a logout.
	 */
	private class FbLoginWebViewClient extends WebViewClient {

		private static final String MSG_AUTORIZATION_CANCELLED = "Autorization cancelled";

		private WebDialog mDialog;
		private Runnable mRunnable;
		private Runnable mCancelRunnable;

		public FbLoginWebViewClient(WebDialog dialog, Runnable runnable, Runnable cancelRunable) {
			mDialog = dialog;
			mRunnable = runnable;
			mCancelRunnable = cancelRunable;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (url.startsWith(REDIRECT_URI)) {
				mDialog.dismiss();
				Bundle map = FacebookUtils.parseUrl(url.replaceFirst("fbconnect", "http"));
				String error = map.getString("error_reason");
				// When error_reason is absent, the token and expiry are applied. They are saved
				// only if isLogged then holds; otherwise the result is ERR_AUTH_FAILED.
				if (error == null) {
					FacebookClient.this.setAccessToken(map.getString(TOKEN));
					FacebookClient.this.setAccessExpiresIn(map.getString(EXPIRES));
					if (FacebookClient.this.isLogged()) {
						FacebookUtils.saveCredentials(view.getContext(), FacebookClient.this);
					} else {
						error = "ERR_AUTH_FAILED";
					}
				} else {
					// A reported reason is shown with an "err_" prefix, for example
					// "err_user_denied".
					error = "err_" + error;
				}
				if (error == null) {
					Log.d("Facebook", "Logged in: expires=" + FacebookClient.this.getAccessExpires());
					if (mRunnable != null) {
						mRunnable.run();
					}
				} else {
					// Every failure clears the credentials, runs the cancel callback, unblocks
					// later logins and shows the error text.
					FacebookClient.this.doLogout(view.getContext(), mCancelRunnable);
					doStartLogin = false;
					showErrorDialog(view.getContext(), error);
				}
			} else if (url.startsWith(CANCEL_URI)) {
				mDialog.dismiss();
				FacebookClient.this.doLogout(view.getContext(), mCancelRunnable);
				doStartLogin = false;
				showErrorDialog(view.getContext(), MSG_AUTORIZATION_CANCELLED);
			} else {
				// Returning false lets the WebView load every other URL normally; true stops
				// loading of the fbconnect URLs.
				result = false;
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page load error ends the login attempt and closes its dialog; only a connect
			// error shows the no-connection message.
			mDialog.dismiss();
			FacebookClient.this.doLogout(view.getContext(), mCancelRunnable);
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
	 * expires_in is given in seconds. For example, "3600" gives now + 3,600,000 ms, while null or
	 * "0" leaves 0, which isLogged treats as never expiring.
	 */
	public void setAccessExpiresIn(String expiresIn) {
		long expires = 0;
		if (expiresIn != null && !"0".equals(expiresIn)) {
			expires = System.currentTimeMillis() + Integer.parseInt(expiresIn) * 1000L;
		}
		setAccessExpires(expires);
	}

	@Override
	public void removeSignListener(SignListener signListener) {
		super.removeSignListener(signListener);
		doStartLogin = false;
	}

	/**
	 * Retrieve the OAuth 2.0 access token for API access: treat with care.
	 * Returns null if no session exists.
	 *
	 * @return String - access token
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Retrieve the current session's expiration time (in milliseconds since
	 * Epoch): this will be zero if the token does not expire
	 *
	 * @return long - session expiration time
	 */
	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public void setAccessExpires(long accessExpires) {
		this.mAccessExpires = accessExpires;
	}

	/**
	 * The application id is read from the string resource named fb_application_id.
	 */
	public static FacebookClient create() {
		return new FacebookClient(StringUtil.getStringResource(FB_APPLICATION_ID));
	}
}
