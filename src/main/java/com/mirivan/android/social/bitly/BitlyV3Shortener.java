package com.mirivan.android.social.bitly;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to shorten the urls with the help of bit.ly service. Use
 * {@link #shorten(String)} method.
 */
public class BitlyV3Shortener {

    /**
     * Contains the name of the string resource for bit.ly login provided by
     * user.
     */
    private static final String CONFIG_LOGIN_KEY_NAME = "bitly_login";
    /**
     * Contains the name of the string resource for bit.ly api key provided by
     * user.
     */
    private static final String CONFIG_API_KEY_KEY_NAME = "bitly_apiKey";

    /**
     * Host name for shortening URLs with this algorithm.
     */
    private static final String DOMAIN = "bit.ly";
    /**
     * Concrete shortener is based on the JSON result format.
     */
    private static final String RESULT_FORMAT = "json";

    /**
     * Connect timeout in milliseconds
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Read timeout in milliseconds
     */
    private static final int READ_TIMEOUT = 5000;

    /**
     * Format of the shortening request url.
     */
    private static final String REQUEST_FORMAT = "https://api.bit.ly/v3/shorten?login=%s&apiKey=%s&domain=%s&format=%s&longUrl=%s";
    /**
     * Name of the field which contains status code of the response.
     */
    private static final String STATUS_CODE_RESPONSE_NAME = "status_code";
    /**
     * Name of the field which contains status text of the response.
     */
    private static final String STATUS_TXT_RESPONSE_NAME = "status_txt";
    /**
     * Status of the response which indicates that everything fine with request
     * to shorten the URL. All other values means some errors during processing
     * of the request.
     */
    private static final String GOOD_STATUS_CODE_VALUE = "200";
    /**
     * Name of the field which contains arbitrary data object. In case of
     * shortening it includes the data of the shortened url.
     */
    private static final String DATA_RESPONSE_NAME = "data";

    /**
     * Field within the {@link #DATA_RESPONSE_NAME} object that holds the
     * shortened URL.
     */
    private static final String URL_RESPONSE_NAME = "url";

    /**
     * Tag for logging.
     */
    private static final String LOG_TAG = BitlyV3Shortener.class.getSimpleName();

    /**
     * Contains login of the bit.ly user. Required for shortening the URL.
     */
    private final String mLogin;
    /**
     * Contains API key of the bit.ly user. Required for shortening the URL.
     */
    private final String mApiKey;

    /**
     * Default constructor. Requires instance of the context for reading the
     * login and api key details of the bit.ly user.
     * 
     * @param pContext
     *            instance of the valid {@link Context} for reading config.
     * @exception IllegalStateException
     *                if required parameter is {@code null} or required
     *                properties are absent at application's config.
     */
    public BitlyV3Shortener(Context pContext) {
	if (pContext == null) {
	    throw new IllegalStateException(" Required paramter 'pContext' is null.");
	}

	// Resources are looked up by name at run time, so the host app supplies bitly_login and
	// bitly_apiKey in its own strings. getIdentifier returns 0 for a missing name, and
	// getString(0) then throws Resources.NotFoundException.
	int loginResId = pContext.getResources().getIdentifier(CONFIG_LOGIN_KEY_NAME, "string",
		pContext.getPackageName());
	mLogin = pContext.getString(loginResId);

	int apiKeyResId = pContext.getResources().getIdentifier(CONFIG_API_KEY_KEY_NAME, "string",
		pContext.getPackageName());
	mApiKey = pContext.getString(apiKeyResId);

	if (mLogin == null || mApiKey == null) {
	    throw new IllegalStateException(" Some of required properties were not found in app config for bit.ly based shortening: "
		    + "\"" + CONFIG_LOGIN_KEY_NAME + "\"" + " for loging" + " or/and " + "\"" + CONFIG_API_KEY_KEY_NAME
		    + "\"" + " for apiKey");
	}
    }

    /**
     * Generates shortened url synchronously with a network call.
     * 
     * @param pUrl
     *            string encoded url
     * @return the shortened url or {@code null} if the response can't be
     *         parsed or reports an error.
     */
    public String shorten(String pUrl) {
	// Blocking network call, so it must not run on the UI thread. A body that is not JSON, or a
	// missing field or error status, gives null. A connection failure throws
	// IllegalStateException, and an unparsable request url throws IllegalArgumentException.
	String res = null;
	Log.d(LOG_TAG, "Shortening url: " + pUrl);
	String url = buildTargetUrl(pUrl);
	Log.d(LOG_TAG, "Url to request for shortening : " + pUrl);
	Log.d(LOG_TAG, "Before call for shortening.");
	JSONObject jsonObject = getResponseAsJSONObject(url);
	Log.d(LOG_TAG, "After call for shortening.");
	if (jsonObject == null) {
	    Log.d(LOG_TAG, "jsonobject is 'null' in response to url=" + pUrl);
	} else {
	    try {
		Log.d(LOG_TAG, "Extracting the data from shortening request");
		res = checkResponseAndExtractUrlValueFromJsonObject(jsonObject);
	    } catch (JSONException e) {
		Log.d(LOG_TAG, "Error during processing of the response during shortening[pUlr = " + pUrl
			+ ", jsonObject = " + jsonObject + "]: " + e.getMessage());
	    }
	}
	return res;
    }

    /**
     * Creates the url to is to be called from application to get the response
     * from bit.ly shortener server. It encodes the longUrl.
     * 
     * @param pUrl
     *            longUrl (to be shortenned).
     * @return URL string to be used for shortening of the long url by bit.ly
     *         server.
     */
    private String buildTargetUrl(String pUrl) {
	String longUrl = URLEncoder.encode(pUrl);
	// Login and apiKey are inserted as they are, without encoding.
	return String.format(REQUEST_FORMAT, mLogin, mApiKey, DOMAIN, RESULT_FORMAT, longUrl);
    }

    /**
     * Returns the response for url request as JsonObject. In case of problems
     * while parsing of the response the {@code null} value will be returned.
     * 
     * @param pUrl
     *            url for request.
     * @return the response of the request formed as a JSONObject or {@code null}
     *         in case of problems with parsing the server's response.
     */
    private JSONObject getResponseAsJSONObject(String pUrl) {

	String response = getResponseAsString(pUrl);
	JSONObject res;
	try {
	    // A response body that is not a JSON object is logged and turned into null rather than
	    // thrown.
	    res = new JSONObject(response);
	} catch (JSONException e) {
	    Log.d(LOG_TAG, "Error during shortening: " + e.getMessage());
	    res = null;
	}
	return res;
    }

    /**
     * Returns the plain string response on request by parameter.
     * 
     * @param pUrl
     *            string encoded url address.
     * @return server's response
     * @throws IllegalArgumentException
     *             in case if {@code pUrl} param is not the valid url.
     * @throws IllegalStateException
     *             in case of connections problems with server.
     */
    private String getResponseAsString(String pUrl) {
	URL url;
	try {
	    url = new URL(pUrl);
	} catch (MalformedURLException muEx) {
	    throw new IllegalArgumentException("Url parameter is not valid url [pUrl = " + pUrl + "]", muEx);
	}
	ByteArrayOutputStream resultStream;
	HttpURLConnection urlConnection = null;
	try {
	    urlConnection = (HttpURLConnection) url.openConnection();

	    urlConnection.setRequestMethod("GET");
	    // Each timeout is 5000 ms. The read timeout bounds every single read, not the whole
	    // download.
	    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
	    urlConnection.setReadTimeout(READ_TIMEOUT);

	    // For HTTP error statuses getInputStream throws IOException, which surfaces below as
	    // IllegalStateException.
	    InputStream connectionInputStream = urlConnection.getInputStream();
	    byte[] buff = new byte[2048];
	    resultStream = new ByteArrayOutputStream();
	    // read data from the connection
	    int count = 0;
	    // Copies the body in chunks of up to 2048 bytes until read returns -1 at end of stream.
	    while ((count = connectionInputStream.read(buff, 0, buff.length)) != -1) {
		resultStream.write(buff, 0, count);
	    }
	} catch (IOException ioEx) {
	    throw new IllegalStateException("Connection problems to the url [pUrl = " + pUrl + "]", ioEx);
	} finally {
	    // release the connection
	    if (urlConnection != null) {
		// Runs on success and on failure, so the connection is released either way.
		urlConnection.disconnect();
	    }
	}
	// Bytes are decoded with the platform default charset.
	return resultStream.toString();
    }

    /**
     * Checks the structure of the response and extract the information.
     * 
     * @param pJsonObject
     *            JSONObject for checking and extracting the information.
     * @return
     *         <ul>
     *         <li>shortened url</li>
     *         <li>{@code null} if any problems with expected by documentation
     *         structure of response</li>
     *         </ul>
     * @throws JSONException
     *             in case of any problems while finding appropriate fields in
     *             response.
     */
    private String checkResponseAndExtractUrlValueFromJsonObject(JSONObject pJsonObject) throws JSONException {
	// Every check that fails logs and leaves the result null. Only a fully formed success response
	// yields a url.
	String res = null;
	if (!pJsonObject.has(STATUS_CODE_RESPONSE_NAME)) {
	    Log.d(LOG_TAG, "No " + "\"" + STATUS_CODE_RESPONSE_NAME + "\"" + " field in response. "
		    + "Please check documentation.");
	} else {
	    // getString coerces a numeric 200 to "200", so a number and a string in the reply both
	    // match.
	    String statusCodeValue = pJsonObject.getString(STATUS_CODE_RESPONSE_NAME);
	    if (!GOOD_STATUS_CODE_VALUE.equals(statusCodeValue)) {
		// A missing status_txt makes getString throw JSONException here, which shorten() catches
		// and turns into null.
		Log.d(LOG_TAG, "Error during processing of the request[status_code = "
			+ pJsonObject.getString(STATUS_CODE_RESPONSE_NAME) + ", status_text = "
			+ pJsonObject.getString(STATUS_TXT_RESPONSE_NAME) + "]");
	    } else {
		if (!pJsonObject.has(DATA_RESPONSE_NAME)) {
		    Log.d(LOG_TAG, "No " + "\"" + DATA_RESPONSE_NAME + "\"" + " field in response. "
			    + "Please check documentation.");
		} else {
		    JSONObject dataFieldJsonObject = pJsonObject.getJSONObject(DATA_RESPONSE_NAME);
		    if (!dataFieldJsonObject.has(URL_RESPONSE_NAME)) {
			Log.d(LOG_TAG, "No " + "\"" + URL_RESPONSE_NAME + "\""
				+ " field in response (data->url). " + "Please check documentation.");
		    } else {
			// The shortened url sits in the nested object, as data.url.
			res = dataFieldJsonObject.getString(URL_RESPONSE_NAME);
			Log.d(LOG_TAG, "Shortened url=" + res);
		    }
		}
	    }
	}
	return res;
    }

}
