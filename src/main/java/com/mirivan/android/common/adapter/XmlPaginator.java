/*
 * Loads each page as XML over HTTP. The next-page string is passed to XmlHttpAsynkTask together
 * with the subclass's XML handler, and the subclass turns each parsed result into list items.
 */
package com.mirivan.android.common.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.http.task.XmlHttpAsynkTask;
import com.mirivan.android.common.http.xml.IXmlHandler;

import java.util.List;

public abstract class XmlPaginator<T, I> extends Paginator<I> {
    public XmlPaginator(Activity delegate, ListView listView, AbstractAdapter<I> adapter) {
        super(delegate, listView, adapter);
    }

    public abstract IXmlHandler getXmlHandler();

    public abstract List<I> proceedResult(T result);

    @Override
    public void load(String nextPage) {
        XmlHttpAsynkTask<T> task = new XmlHttpAsynkTask<T>(nextPage, false, true, getDelegate(), getXmlHandler()) {
            @Override
            public void onParseContentException(ParseContentException parseContentException) {
                // A page that fails to parse ends paging and detaches the paginator.
                setFinishLoading(true);
            }

            @Override
            public void success(T result) {
                // If proceedResult returns a null or empty list, updateAdapter ends paging.
                updateAdapter(proceedResult(result));
            }
        };
        task.startLoad();
    }
}
