/*
 * Supplies a guest detail layout resource and fills the inflated view from a GuestItem.
 */
package com.mirivan.android.thedailyshow.builder;

import android.content.Context;
import android.view.View;

import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;

public interface IGuestDetailBuilder {
	public void init(Context context, View rootView, GuestItem item);

	public int getLayoutResource();
}
