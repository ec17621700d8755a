package com.mirivan.android.thedailyshow.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
  private static final String LOG_TAG = HttpUtils.class.getSimpleName();

  private static final String USER_AGENT_KEY = "User-Agent";
  private static final String ACCEPT_KEY = "Accept";

  private static final String USER_AGENT_DIVIDER = "; ";
  private static final String USER_AGENT_BUILD = " Build/";
  private static final String USER_AGENT_START = "Mozilla/5.0 (Linux; U; Android ";
  private static final String USER_AGENT_END = ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
  private static final String SHTRICH = "-";

  /**
   * Built once at class load from the OS release, the language-country pair such as en-US, the
   * device name and the build ID, so a later locale change is not reflected.
   */
  private static String CACHED_USER_AGENT_STRING = USER_AGENT_START + Build.VERSION.RELEASE
      + USER_AGENT_DIVIDER + Locale.getDefault().getLanguage() + SHTRICH
      + Locale.getDefault().getCountry() + USER_AGENT_DIVIDER + Build.DEVICE + USER_AGENT_BUILD
      + Build.ID + USER_AGENT_END;

  /**
   * Public entry point that sends every request with the cached User-Agent string.
   */
  public static String getRedirect(Context context, String endpoint) {
    return getRedirect(endpoint, CACHED_USER_AGENT_STRING);
  }

  private static String getRedirect(String url, String userAgent) {
    if (url.startsWith("http://") || url.startsWith("https://")) {

      String urlToReturn = "";

      HttpParams params = new BasicHttpParams();

      // Redirection is turned off so that each hop's status and location header can be seen and
      // handled below.
      HttpClientParams.setRedirecting(params, false);

      HttpClient client = new DefaultHttpClient(params);

      HttpHead request = new HttpHead(url);

      request.setHeader(USER_AGENT_KEY, userAgent);

      try {
        HttpResponse rsp = client.execute(request);

        int statusCode = rsp.getStatusLine().getStatusCode();

        // Only 302 and 301 are followed; other 3xx codes such as 303 or 307 fall through and leave
        // the empty string.
        if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {

          // A relative location is resolved against the url that answered.
          String redirect = java.net.URI.create(url).resolve(rsp.getFirstHeader("location").getValue()).toString();

          Log.d(LOG_TAG, redirect);

          // Recursion follows the whole chain: for a→b→200, the call for a returns b's URL.
          urlToReturn = getRedirect(redirect, userAgent);

        } else if (statusCode == HttpStatus.SC_OK) {

          urlToReturn = url;

        }

      } catch (UnknownHostException e) {
        Log.e(LOG_TAG, "Unknown Host: " + e.getMessage());
      } catch (IOException e) {
        Log.e(LOG_TAG, "IOException:" + e.getMessage());
      } catch (Exception e) {
        Log.e(LOG_TAG, "General exception:", e);
        Log.e(LOG_TAG, "General exception:" + e.getMessage());
      } finally {
        // The client is made for this one request, so its connections are released with it.
        client.getConnectionManager().shutdown();
      }

      // An empty string means no final URL was reached.
      return urlToReturn;

    } else {
      return url;
    }
  }
}
