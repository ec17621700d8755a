/*
 * Fixes the loader to the shared HttpClient and stores the URL that subclass load methods fetch.
 * startLoad hands HttpClient.getInstance() to load.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;

public abstract class CommonHttpAsynkTask<T> extends CommonAsynkTask<HttpClient, T> {
    
    private String mUrl;
    
    public CommonHttpAsynkTask(final String url) {
        // No dialog, no connection check and a null context.
        this(url, false, false, null);
    }

    public CommonHttpAsynkTask(final String url, boolean showLoading, boolean checkInternetConnection) {
        super(showLoading, checkInternetConnection);
        mUrl = url;
    }
    
    public CommonHttpAsynkTask(final String url, boolean showLoading, boolean checkInternetConnection, Context context) {
        super(showLoading, checkInternetConnection, context);
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
    
    @Override
    public HttpClient getInstance() {
        
        return HttpClient.getInstance();
    }
}
