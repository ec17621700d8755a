/*
 * An Intent that also carries a label and an icon for display. It targets one explicit component
 * built from a package name and an activity name.
 */
package com.mirivan.android.social.builder;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ShareIntent extends Intent {

	private Drawable image;
	private String textItem;
	
	public ShareIntent(Drawable image, String textItem, String activityItem,
			String packageItem) {
		super();
		this.image = image;
		this.textItem = textItem;
		// The arguments are swapped relative to the constructor's order, because setClassName
		// takes the package first and then the full activity class name.
		setClassName(packageItem, activityItem);
	}
	public Drawable getImage() {
		return image;
	}
	public String getTextItem() {
		return textItem;
	}
}
