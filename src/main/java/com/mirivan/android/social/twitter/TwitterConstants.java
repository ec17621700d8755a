/*
 * Holds the Twitter endpoints and OAuth keys that TwitterClient uses unqualified by implementing
 * this interface. REDIRECT_URI and CANCEL_URI are the custom-scheme addresses the login web view
 * watches for to end the flow.
 */
package com.mirivan.android.social.twitter;

public interface TwitterConstants {

	String TWITTER_URL = "https://api.twitter.com/1/";
	String TWITTER_VERIFY_CREDIENTIALS_URL = "https://api.twitter.com/1/account/verify_credentials.json";
	String TWITTER_REQUEST_ENDPOINT = "https://twitter.com/oauth/request_token";
	String TWITTER_ACCESS_ENDPOINT = "https://twitter.com/oauth/access_token";
	String TWITTER_AUTHORIZE_ENDPOINT = "https://twitter.com/oauth/authorize";

	String KEY = "twitter_session";
	String CONFIG_OAUTH_KEY = "OAUTH_CONSUMER_KEY";
	String CONFIG_OAUTH_SECRET = "OAUTH_CONSUMER_SECRET";
	String CONFIG_TWITPIC_API_KEY = "TWITPIC_API_KEY";
	String OAUTH_TOKEN = "oauth_token";
	String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	String OAUTH_VERIFIER = "oauth_verifier";
	String REDIRECT_URI = "twconnect://success";
	String CANCEL_URI = "twconnect://cancel";
}
