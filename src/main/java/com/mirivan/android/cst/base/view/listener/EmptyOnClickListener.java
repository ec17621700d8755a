/*
 * A click listener that does nothing when clicked.
 */
package com.mirivan.android.cst.base.view.listener;

import android.view.View;

public class EmptyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {}
		
	}
