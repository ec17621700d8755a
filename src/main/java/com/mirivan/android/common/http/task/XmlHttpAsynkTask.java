/*
 * Fetches XML from the task's URL and parses it with the handler given at construction, returning
 * whatever loadXml produces as the task's result. XmlPullParserException, InvalidStatusException
 * and IOException are all recorded as parse exceptions, and null is returned so that onPostExecute
 * calls onParseContentException. Only InternetConnectionException reaches the base task's
 * connection handling.
 */
package com.mirivan.android.common.http.task;

import android.content.Context;

import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.InvalidStatusException;
import com.mirivan.android.common.http.xml.IXmlHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlHttpAsynkTask<T> extends CommonHttpAsynkTask<T> {
    
    private IXmlHandler mXmlHandler;

    public XmlHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            Context context, IXmlHandler xmlHandler) {
        super(url, showLoading, checkInternetConnection, context);
        mXmlHandler = xmlHandler;
    }

    public XmlHttpAsynkTask(String url, boolean showLoading, boolean checkInternetConnection,
            IXmlHandler xmlHandler) {
        super(url, showLoading, checkInternetConnection);
        mXmlHandler = xmlHandler;
    }

    public XmlHttpAsynkTask(String url, IXmlHandler xmlHandler) {
        super(url);
        mXmlHandler = xmlHandler;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public T load(HttpClient loader) throws InternetConnectionException {
        try {
            // The task's own connection-check flag is passed to loadXml. The cast is unchecked, so
            // a wrong type only fails where the subclass uses the result as T.
            return (T) loader.loadXml(getUrl(), mXmlHandler, isCheckInternetConnection());
        } catch (XmlPullParserException e) {
            this.setParseContentException(e);
        } catch (InvalidStatusException e) {
            this.setParseContentException(e);
        } catch (IOException e) {
            this.setParseContentException(e);
        }
        return null;
    }
}
