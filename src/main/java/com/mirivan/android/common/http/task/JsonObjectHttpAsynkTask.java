/*
 * Fetches a JSON object from the task's URL through the HttpClient given to load. A JSONException
 * or InvalidStatusException is recorded as a parse exception and null is returned, so
 * onPostExecute calls onParseContentException rather than success. An InternetConnectionException
 * propagates to the base task's connection handling.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectHttpAsynkTask extends CommonHttpAsynkTask<JSONObject> {

    public JsonObjectHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            Context context) {
        super(url, showLoading, checkInternetConnection, context);
    }
    
    public JsonObjectHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection) {
        super(url, showLoading, checkInternetConnection);
    }

    public JsonObjectHttpAsynkTask(String url) {
        super(url);
    }

    @Override
    public JSONObject load(HttpClient loader) throws InternetConnectionException {
        try {
            return  loader.loadJSONObject(getUrl());
        } catch (JSONException e) {
            setParseContentException(e);
        } catch (InvalidStatusException e) {
            setParseContentException(e);
        }
        // Reached only after a recorded failure, so success never sees this null.
        return null;
    }
}
