/*
 * Fetches a JSON array from the task's URL through the HttpClient given to load. A JSONException
 * or InvalidStatusException is recorded as a parse exception and null is returned, so
 * onPostExecute calls onParseContentException instead of success. An InternetConnectionException
 * propagates to the base task, which reports it as a connection problem.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonArrayHttpAsynkTask extends CommonHttpAsynkTask<JSONArray> {

    
    public JsonArrayHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            Context context) {
        super(url, showLoading, checkInternetConnection, context);
    }

    public JsonArrayHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection) {
        super(url, showLoading, checkInternetConnection);
    }

    public JsonArrayHttpAsynkTask(String url) {
        super(url);
    }
    
    @Override
    public JSONArray load(HttpClient loader) throws InternetConnectionException {
       
        try {
           return  loader.loadJSONArray(getUrl());
        } catch (JSONException e) {
            setParseContentException(e);
        } catch (InvalidStatusException e) {
            setParseContentException(e);
        }
        // Reached only after a recorded failure, so the null is never delivered to success.
        return null;
    }
}
