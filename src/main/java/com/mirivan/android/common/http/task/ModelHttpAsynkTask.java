/*
 * Fetches a JSON object from the task's URL and builds one model from it with the subclass's
 * creator. The created model is the result passed to success. A JSONException or
 * InvalidStatusException is recorded as a parse exception and null is returned, so
 * onParseContentException runs instead; connection exceptions propagate to the base task.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.json.BaseModel;

import org.json.JSONException;

public abstract class ModelHttpAsynkTask<T extends BaseModel> extends CommonHttpAsynkTask<T> {

    public ModelHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            Context context) {
        super(url, showLoading, checkInternetConnection, context);
    }

    public ModelHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection) {
        super(url, showLoading, checkInternetConnection);
    }

    public ModelHttpAsynkTask(String url) {
        super(url);
    }
    
    @Override
    public T load(HttpClient loader) throws InternetConnectionException {
        try {
            // getModelCreator is called on the background thread for every load.
            BaseModel.ICreator<T> creator = getModelCreator();
            return creator.create(loader.loadJSONObject(getUrl()));
            
        } catch (JSONException e) {
            setParseContentException(e);
        } catch (InvalidStatusException e) {
            setParseContentException(e);
        }
        return null;
    }
    
    public abstract BaseModel.ICreator<T> getModelCreator();
}
