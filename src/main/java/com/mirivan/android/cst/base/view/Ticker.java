package com.mirivan.android.cst.base.view;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The flipper of the bottom panel's ticker lines; BottomPanel drives its flips.
 */
public class Ticker extends ViewFlipper {

	/**
	 * This is the only constructor, and it has no AttributeSet argument.
	 */
	public Ticker(Context context) {
		super(context);
	}
}
