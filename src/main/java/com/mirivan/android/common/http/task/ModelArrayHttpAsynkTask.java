/*
 * Fetches a JSON array from the task's URL and turns it into a list of models. The subclass's
 * creator and the loaded array are passed to JSONConverterUtil.convertArrayToList, and that list
 * becomes the result given to success. A JSONException or InvalidStatusException is recorded as a
 * parse exception and null is returned, which routes the outcome to onParseContentException.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.json.BaseModel;
import com.mirivan.android.common.http.json.JSONConverterUtil;

import java.util.List;

import org.json.JSONException;

public abstract class ModelArrayHttpAsynkTask<T extends BaseModel> extends CommonHttpAsynkTask<List<T>> {

    
    public ModelArrayHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            Context context) {
        super(url, showLoading, checkInternetConnection, context);
    }

    public ModelArrayHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection) {
        super(url, showLoading, checkInternetConnection);
    }

    public ModelArrayHttpAsynkTask(String url) {
        super(url);
    }
    
    @Override
    public List<T> load(HttpClient loader) throws InternetConnectionException {
       
        try {
            // The creator is requested on the background thread, before the request is made.
            BaseModel.ICreator<T> creator = getModelCreator();
           return  JSONConverterUtil.convertArrayToList(loader.loadJSONArray(getUrl()), creator);
        } catch (JSONException e) {
            setParseContentException(e);
        } catch (InvalidStatusException e) {
            setParseContentException(e);
        }
        return null;
    }
    
    public abstract BaseModel.ICreator<T> getModelCreator();
}
