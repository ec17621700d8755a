package com.mirivan.android.common.util;

import android.net.Uri;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Turns a Bundle of string parameters into a query string or a form body.
 */
public class WebUtil {

	/**
	 * "key=value&key2=value2", each part URL-encoded.
	 */
	public static String encodeUrlParams(Bundle params) {
		StringBuilder sb = new StringBuilder();
		// Bundle keys have no defined order, so the order of parameters may vary between calls.
		for (String key : params.keySet()) {
			// The '&' goes only between pairs, so an empty bundle gives "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(key)).append('=').append(Uri.encode(params.getString(key)));
		}
		return sb.toString();
	}

	/**
	 * A UTF-8 form body of the parameters.
	 */
	public static HttpEntity createHttpEntity(Bundle params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			pairs.add(new BasicNameValuePair(key, params.getString(key)));
		}
		// UTF-8 is given here instead of the entity's default charset, so that non-ASCII values
		// survive.
		return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
	}
}
