package com.mirivan.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CyclicAdapter<T> extends AbstractAdapter<T> {

    public CyclicAdapter(Context c, int pItemResource, List<T> pList) {
        super(c, pItemResource, pList);

    }

    /**
     * Half of Integer.MAX_VALUE, so the list can scroll far in both directions from the start
     * position.
     */
    private static final int INITIAL_POSITION = Integer.MAX_VALUE / 2;

    public int getInitialPosition() {
        return INITIAL_POSITION;
    }

    /**
     * Практически бесконечное количество элементов; позиции циклически отображаются на реальный список.
     * An empty list has no positions at all.
     */
    @Override
    public int getCount() {
        return super.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int realPosition = getRealPosition(position);
        return super.getView(realPosition, convertView, parent);
    }

    @Override
    public T getItem(int position) {
        int realPosition = getRealPosition(position);
        return super.getItem(realPosition);
     }

    /**
     * The double modulo keeps the result non-negative; with 4 items, position INITIAL_POSITION - 1
     * maps to 3. An empty list divides by zero, so getCount reports no positions for it.
     */
    public int getRealPosition(int position) {
        int realCount = super.getCount();
        return (((position - INITIAL_POSITION) % realCount) + realCount) % realCount;
    }

}
