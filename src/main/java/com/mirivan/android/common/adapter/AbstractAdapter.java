package com.mirivan.android.common.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirivan.android.thedailyshow.util.UiInitUtil;

import java.util.List;

/**
 * Adapter over a list: each row is inflated from the layout given at construction (or made by an
 * overriding createView) and filled by init.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    private Context mContext;

    private int mLayoutRes;

    private List<T> mList;

    public AbstractAdapter(Context context, int layoutRes, List<T> list) {
        mContext = context;
        mLayoutRes = layoutRes;
        mList = list;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one, so createView runs only for new rows. A
        // recycled row still shows the previous item until init overwrites it, so init has to set
        // every field it uses.
        View view = convertView == null ? createView() : convertView;
        // The list is read directly: CyclicAdapter's getItem maps positions that are already real.
        init(view, mList.get(position), position);
        return view;
    }

    public View createView() {
        // With a null root, the layout_* attributes of the layout's root are not applied.
        return LayoutInflater.from(mContext).inflate(mLayoutRes, null);
    }

    /**
     * Override this to use the position; by default it is dropped.
     */
    public void init(View view, T item, int position) {
        init(view, item);
    }

    public abstract void init(View view, T item);

    public void setText(View parent, int resId, String value) {
        UiInitUtil.setText(parent, resId, value);
    }

    public void setText(View parent, int resId, Spanned value) {
        UiInitUtil.setText(parent, resId, value);
    }
}
