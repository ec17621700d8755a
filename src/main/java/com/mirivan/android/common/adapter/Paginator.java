/*
 * Adds endless scrolling to a ListView. A footer row shows a loading label, and a scroll listener
 * asks the subclass for the next page key and loads it once the user nears the end. The loaded
 * page comes back through updateAdapter, which appends it on the UI thread and clears the loading
 * flag, so only one request runs at a time. A null or empty page sets finishLoading, after which
 * the footer is removed and clear drops every reference.
 */
package com.mirivan.android.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.StringUtil;

import java.util.List;

public abstract class Paginator<T> {
    private static final String TAG_PAGING_VEW = "paging_vew";

    private static final String PAGING_DOESNT_EXISTS = "paging_does_not_exists";

    private static final String PAGING_LOADING_LABEL = "paging_loading";

    protected static final String TAG = Paginator.class.getSimpleName();

    private ListView mListView;

    private Activity mDelegate;

    private AbstractAdapter<T> mBaseAdapter;

    private EndlessScrollListener mScrollListener;

    private boolean loading = false;

    private boolean finishLoading = false;

    private IPaging mPagingView;

    public Paginator(Activity delegate, ListView listView, AbstractAdapter<T> adapter) {
        mListView = listView;
        this.mDelegate = delegate;
        this.mBaseAdapter = adapter;
        mScrollListener = new EndlessScrollListener();
        mListView.setOnScrollListener(mScrollListener);
        // The footer is added before setAdapter, as older ListView versions require. If the
        // adapter is empty at this point, createPagingView marks paging finished, so no page is
        // ever requested.
        mListView.addFooterView((View) createPagingView(), null, false);
        mListView.setAdapter(adapter);
    }

    /**
     * The footer is fetched through createPagingView only so it can be hidden, and then clear
     * detaches it.
     */
    private void hidePagingView() {
        ((View) createPagingView()).setVisibility(View.GONE);
        clear();
    }

    /**
     * After this the paginator is detached: the footer and scroll listener leave the list and
     * every reference is null, so results that arrive later are dropped because mDelegate is null.
     */
    private void clear() {
        if (mListView != null && mPagingView != null) {
            mListView.removeFooterView((View) mPagingView);
            mListView.setOnScrollListener(null);
        }
        mPagingView = null;
        mListView = null;
        mDelegate = null;
        this.mBaseAdapter = null;
        mScrollListener = null;
    }

    /**
     * Subclasses return the next page key here and start fetching it in load. The fetch must end
     * in updateAdapter or setFinishLoading; otherwise loading stays true and no further page is
     * requested.
     */
    public abstract String nextPage();

    public abstract void load(String page);

    /**
     * A null or empty page marks the end and removes the footer, on the UI thread, unless the
     * paginator was already cleared.
     */
    public synchronized void updateAdapter(final List<T> result) {
        if (result == null || result.isEmpty()) {
            loading = false;
            finishLoading = true;
            if (mDelegate != null) {
                mDelegate.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mListView != null) {
                            hidePagingView();
                        }
                    }
                });
            }
            Log.d(TAG, "finish loading");
        } else {
            loading = false;
            Log.d(TAG, "need next loading");
            if (mDelegate != null) {
                mDelegate.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter's list is changed only on the UI thread, and the list is
                        // then told to redraw.
                        dataUpdate(result);
                        mBaseAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * Этот метод может быть переопределен таким образом, что бы сложить результат в другое место а не в адаптер.
     */
    public void dataUpdate(List<T> result) {
        // Appends to the list the adapter returns from getList, so pages accumulate in load order.
        mBaseAdapter.getList().addAll(result);
    }

    public Activity getDelegate() {
        return mDelegate;
    }

    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        private int visibleThreshold = 5;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The rows below the visible window are compared with visibleThreshold. For example,
            // with 40 rows including the footer, 10 visible and the first visible row at 25, the
            // test is 30 <= 30, so loading starts once five or fewer rows remain below the screen.
            // Once paging is finished, the next scroll event removes the footer, or only clears
            // the paginator if the footer is already gone.
            if (!finishLoading && !loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                loading = true;
                String nextPage = nextPage();
                Log.d(TAG, "start loading " + nextPage);
                load(nextPage);
            }
            else if (finishLoading && mPagingView != null)
                hidePagingView();
            else if (finishLoading)
                clear();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    public interface IPaging {
        String nextPage();
    }

    private synchronized IPaging createPagingView() {
        // The tag lets a footer already attached to this list be reused instead of adding a second
        // one.
        mPagingView = (IPaging) mListView.findViewWithTag(TAG_PAGING_VEW);
        if (mPagingView == null) {
            PagingView textView = new PagingView(mListView.getContext());
            textView.setTag(TAG_PAGING_VEW);
            textView.setGravity(Gravity.CENTER);
            textView.setHeight(UiUtil.getDp(mListView.getContext(), 50));
            // An empty adapter at creation means there is nothing to page through, so the footer
            // shows the no-content label and paging ends at once.
            if (mBaseAdapter.getCount() != 0) {
                textView.setText(StringUtil.getStringResource(PAGING_LOADING_LABEL, mDelegate));
            }
            else {
                textView.setText(StringUtil.getStringResource(PAGING_DOESNT_EXISTS, mDelegate));
                finishLoading = true;
            }
            mPagingView = textView;
        }
        else if (((View) mPagingView).getVisibility() != View.VISIBLE)
            ((View) mPagingView).setVisibility(View.VISIBLE);
        return mPagingView;
    }

    public class PagingView extends TextView implements IPaging {
        public PagingView(Context context) {
            super(context);
        }

        @Override
        public String nextPage() {
            return Paginator.this.nextPage();
        }

    }

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        // Because clear runs first, calling this with either value detaches the paginator.
        clear();
        this.finishLoading = finishLoading;
    }
}
