/*
 * Constants shared by the Facebook client: the Graph and OAuth endpoints, OAuth and Graph field
 * names, and the fbconnect redirect and cancel URLs that FbLoginWebViewClient matches by prefix.
 */
package com.mirivan.android.social.facebook;

interface FacebookConst {
	String KEY = "facebook-session";

	String DEFAULT_SCOPE = "user_about_me,offline_access,read_stream,publish_stream";

	String CANCEL_URI = "fbconnect://cancel";

	String GRAPH_BASE_URL = "https://graph.facebook.com/";

	String UID = "user_id";

	String PLATFORM_NAME = "PLATFORM_NAME";
	String CONFIG_FACEBOOK_CLIENT_ID = "FACEBOOK_CLIENT_ID";
	String CONFIG_FACEBOOK_SCOPE = "FACEBOOK_SCOPE";

	String TOKEN = "access_token";
	String EXPIRES = "expires_in";

	String FIELD_NAME = "name";
	String FIELD_LINK = "link";
	String FIELD_CAPTION = "caption";
	String FIELD_DESCRIPTION = "description";
	String FIELD_HTML = "html";
	String FIELD_SUBSCRIPT = "subscript";
	String FIELD_SLOGAN = "slogan";
	String FIELD_STATUS = "status";

	String REDIRECT_URI = "fbconnect://success";

	/**
	 * Ends with "&" so that encoded parameters can be appended directly.
	 */
	String OAUTH_ENDPOINT = "https://graph.facebook.com/oauth/authorize?sdk=android&display=touch&type=user_agent&";

	String DISPLAY_STRING = "touch";

	String USER_ID = "user_id";

	String USER_NAME = "user_name";
}
