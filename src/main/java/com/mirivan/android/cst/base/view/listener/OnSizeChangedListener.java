/*
 * Callback reporting a view's new and previous width and height.
 */
package com.mirivan.android.cst.base.view.listener;

public interface OnSizeChangedListener {

	public void onSizeChanged(int w, int h, int oldw, int oldh);

}
