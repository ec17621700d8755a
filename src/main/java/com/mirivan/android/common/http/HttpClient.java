/*
 * Runs HTTP requests through one shared Apache client and turns the replies into strings, JSON
 * objects or arrays, models, XML handler results, or status callbacks. Every request path ends in
 * executeAsString or execute. Both add the request to a shared list before calling the client and
 * remove it in a finally block, so cancel() can abort whatever is still running from another
 * thread. The XML path can first look for a file under the app's files directory and parse that
 * instead of fetching. Connectivity checks happen only when asked for, and a failed check raises
 * InternetConnectionException before any request is sent.
 */
package com.mirivan.android.common.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirivan.android.common.ContextHolder;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.json.BaseModel;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.http.xml.XmlManager;
import com.mirivan.android.common.util.ConnectivityUtils;
import com.mirivan.android.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    private static final String UTF_8 = "UTF-8";
    /**
     * Used in milliseconds for both the connect timeout and the socket read timeout, so a stalled
     * read fails after 15 seconds.
     */
    private static final int SO_TIMEOUT = 15000;

    private static HttpClient instance = null;

    /**
     * Backed by a thread-safe connection manager, so calls from several threads can share this one
     * client at once.
     */
    private org.apache.http.client.HttpClient client;
    /**
     * Holds the requests currently executing. Every access locks on the list itself, which keeps
     * cancel() and the request threads consistent with each other.
     */
    private List<HttpUriRequest> listRequest;

    private HttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, UTF_8);
        // With expect-continue off, a request body is sent immediately instead of waiting for a
        // 100 Continue reply.
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        HttpConnectionParams.setConnectionTimeout(httpParams, SO_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        // registers schemes for both http and https
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", factory, 443));

        // A thread-safe manager is needed because the singleton client may be called from any
        // thread at the same time.
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);
        client = new DefaultHttpClient(manager, httpParams);

        listRequest = new ArrayList<HttpUriRequest>();
    }

    /**
     * Lazy and synchronized, so every caller shares the one client and its request list.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public BaseModel loadAsModel(String url, BaseModel.ICreator creator) throws JSONException, InternetConnectionException, InvalidStatusException {
        JSONObject json = loadJSONObject(url);

        // A null JSON object returns null without calling the creator; otherwise the creator
        // decides how the object maps onto a model.
        return json == null ? null : creator.create(json);
    }

    public JSONObject loadJSONObject(String url) throws JSONException, InternetConnectionException, InvalidStatusException {
        final String response = executeAsString(new HttpGet(url));

        // Parse failures reach the caller as JSONException, not wrapped in either network
        // exception.
        return response == null ? null : new JSONObject(response);
    }

    public JSONArray loadJSONArray(String url) throws JSONException, InternetConnectionException, InvalidStatusException {
        final String response = executeAsString(new HttpGet(url));

        return response == null ? null : new JSONArray(response);
    }

    public String load(String url) throws InternetConnectionException, InvalidStatusException {
        return executeAsString(new HttpGet(url));
    }

    public String executeAsString(HttpUriRequest request) throws InternetConnectionException, InvalidStatusException {
        return executeAsString(request, false);
    }

    public String executeAsString(HttpUriRequest request, boolean checkInternetConnection) throws InternetConnectionException, InvalidStatusException {
        return executeAsString(request, checkInternetConnection, null);
    }

    public String executeAsString(HttpUriRequest request, boolean checkInternetConnection, Context context) throws InternetConnectionException, InvalidStatusException {
        // The check runs only when requested. With no context the global connectivity check is
        // used; otherwise the given context is checked.
        if (checkInternetConnection) {
            if (null == context) {
                context = ContextHolder.getInstance().getContext();
                if (!ConnectivityUtils.isOnline()) {
                    throw new InternetConnectionException();
                }
            } else {
                if (!ConnectivityUtils.isOnline(context)) {
                    throw new InternetConnectionException();
                }
            }
        }

        // Registered before execution so that cancel() can abort it while client.execute blocks.
        synchronized (listRequest) {
            listRequest.add(request);
        }

        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream content = response.getEntity().getContent();
                // readLine drops each line terminator and the loop appends the system separator
                // after every line. So a body of "a", CRLF, "b" comes back as "a\nb\n" where the
                // separator is "\n".
                BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
                String inputLine;
                StringBuilder sb = new StringBuilder();
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine).append(System.getProperty("line.separator"));
                }
                String result = sb.toString();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    content.close();
                }
                return result;
            } else {
                Log.e(TAG, response.getStatusLine().getReasonPhrase());
                // Consuming the entity releases the connection back to the manager before the
                // exception leaves.
                response.getEntity().consumeContent();
                throw new InvalidStatusException(response.getStatusLine().getReasonPhrase());
            }
        } catch (InvalidStatusException e) {
            throw e;
        } catch (IOException e) {
            // Any read or transport failure, including one from an aborted request, becomes
            // InternetConnectionException with the cause attached.
            throw new InternetConnectionException(e);
        } finally {
            synchronized (listRequest) {
                // Runs on success and failure alike. If cancel() has already taken the request
                // out, remove finds nothing and the list is unchanged.
                listRequest.remove(request);
            }
        }
    }

    public Object loadXml(String url, IXmlHandler xmlHandler) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(new HttpGet(url), xmlHandler, false);
    }

    public Object loadXml(String url, IXmlHandler xmlHandler, ICacheContent cacheContent, Context context) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(new HttpGet(url), xmlHandler, false, cacheContent, context);
    }

    public Object loadXml(String url, IXmlHandler xmlHandler, boolean checkInternetConnection) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(new HttpGet(url), xmlHandler, checkInternetConnection, null);
    }

    public Object loadXml(String url, IXmlHandler xmlHandler, boolean checkInternetConnection, Context context) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(new HttpGet(url), xmlHandler, checkInternetConnection, context);
    }

    public Object executeAsXml(HttpUriRequest request, IXmlHandler xmlHandler) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(request, xmlHandler, false);
    }

    public Object executeAsXml(HttpUriRequest request, IXmlHandler xmlHandler, boolean checkInternetConnection) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(request, xmlHandler, checkInternetConnection, null);
    }

    public Object executeAsXml(HttpUriRequest request, IXmlHandler xmlHandler, boolean checkInternetConnection, Context context) throws XmlPullParserException, IOException, InternetConnectionException {
        return executeAsXml(request, xmlHandler, checkInternetConnection, null, context);
    }

    public Object executeAsXml(HttpUriRequest request, IXmlHandler xmlHandler, boolean checkInternetConnection, ICacheContent cacheContent, Context context) throws XmlPullParserException, IOException, InternetConnectionException {
        String response = null;

        // The cache branch needs a non-null context to locate the files directory.
        if (null != cacheContent) {
            String filesDir = context.getFilesDir().getAbsolutePath();
            String cacheFile = filesDir + File.separator + cacheContent.getFileName();
            File file = new File(cacheFile);
            if (file.exists()) {
                // Age is compared in milliseconds. With an expiration of 60000 and a file last
                // written 90000 ms ago, 90000 > 60000, so the URL is fetched again. The refresh
                // flag forces the fetch whatever the age.
                if (cacheContent.isRefreshCache() || System.currentTimeMillis() - file.lastModified() > cacheContent.getExpiration()) {
                    Log.d(TAG, "expirate");
                    Log.d(TAG, "load " + request.getURI().getPath());
                    response = executeAsString(request, checkInternetConnection, context);
                    Log.d(TAG, "cache");
                    // The new body is stored as UTF-8 before it is parsed below, so a later call
                    // within the expiration window reads it from disk.
                    IOUtils.write(file, response.getBytes(UTF_8));
                } else {
                    Log.d(TAG, "gets from cache");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser xml = factory.newPullParser();
                    // A cache file that is still fresh is parsed straight from disk and returned,
                    // with no network call and no entry in the request list.
                    FileReader cacheReader = new FileReader(cacheFile);
                    try {
                        xml.setInput(cacheReader);
                        XmlManager.callListener(xml, xmlHandler);
                    } finally {
                        cacheReader.close();
                    }
                    return xmlHandler.getResult();
                }
            } else {
                Log.d(TAG, "load " + request.getURI().getPath());
                response = executeAsString(request, checkInternetConnection, context);
                Log.d(TAG, "cache");
                // First load for this file name: fetch, write the cache file, then fall through to
                // parse the same string.
                IOUtils.write(file, response.getBytes(UTF_8));
            }
        } else {
            response = executeAsString(request, checkInternetConnection, context);
        }

        if (response == null) {
            return null;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xml = factory.newPullParser();
        xml.setInput(new StringReader(response));

        // The handler builds its result while the parser is walked, so getResult is read only
        // after callListener returns.
        XmlManager.callListener(xml, xmlHandler);
        return xmlHandler.getResult();
    }

    /**
     * Unlike executeAsString, every status goes to the callback together with the body instead of
     * being thrown; only transport failures raise an exception.
     */
    public void execute(HttpUriRequest request, IHttpStatusHandle httpStatusHandle) throws InternetConnectionException {
        synchronized (listRequest) {
            listRequest.add(request);
        }

        try {
            HttpResponse response = client.execute(request);

            // The body is read before the status is checked, so both callbacks receive it.
            String body = IOUtils.readString(response.getEntity().getContent());

            int statusCode = response.getStatusLine().getStatusCode();
            // A 403 is handled like a 200 and reported to success with status 200.
            if (statusCode == 200 || statusCode == 403) {
                httpStatusHandle.success(body, 200);
            } else {
                Log.d(TAG, response.getStatusLine().getReasonPhrase());
                // Every other status reaches error() with its own code.
                httpStatusHandle.error(body, statusCode);
            }
        } catch (IOException e) {
            // The IOException is not attached as a cause here, unlike in executeAsString.
            throw new InternetConnectionException();
        } finally {
            synchronized (listRequest) {
                listRequest.remove(request);
            }
        }
    }

    /**
     * Locks on listRequest, as the request threads do when they register or unregister a request.
     */
    public final synchronized void cancel() {
        if (listRequest != null) {
            synchronized (listRequest) {
                // Counts down from the size found on entry and always removes the head. Since the
                // lock blocks other adds and removes, every registered request is aborted and the
                // list ends empty.
                for (int i = listRequest.size(); i > 0; i--) {
                    HttpUriRequest request = listRequest.remove(0);
                    // Aborting ends the execution running in another thread. That thread's finally
                    // block then tries to remove the same request.
                    request.abort();
                }
            }
            ClientConnectionManager connMgr = client.getConnectionManager();
            connMgr.closeExpiredConnections();
            // An idle time of zero closes every pooled connection not currently in use, so no
            // kept-alive socket survives the cancel.
            connMgr.closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Describes one cached response: the file name under the files directory, its maximum age in
     * milliseconds, and whether to ignore the cached copy and fetch again.
     */
    public interface ICacheContent {
        boolean isRefreshCache();
        long getExpiration();
        String getFileName();
    }
}
