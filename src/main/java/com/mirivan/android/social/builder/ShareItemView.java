/*
 * A horizontal row with a square icon on the left and a black text label on the right, both
 * centred vertically. setIcon and setText change the row's content after it is built.
 */
package com.mirivan.android.social.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivan.android.common.ui.UiUtil;

class ShareItemView extends LinearLayout {
	private static final int DEFAULT_PADDING = 10;
	private View iconImage;
	private TextView textView;
	public ShareItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// DEFAULT_PADDING is in dp. It is converted once and reused for the row padding, the icon
		// size and the text inset.
		final int defPadding = UiUtil.getDp(context, DEFAULT_PADDING);
		setPadding(defPadding, defPadding, defPadding, defPadding);

		iconImage = new View(context);
		// The icon is four paddings square, for example 40 dp when the padding is 10 dp.
		iconImage.setLayoutParams(new LayoutParams(defPadding*4, defPadding*4));
		addView(iconImage);

		textView = new TextView(context);
		textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		textView.setPadding(defPadding, 0, 0, 0);
		addView(textView);
	}
	
	public void setIcon(Drawable image){
		// The drawable becomes the background of a plain View, so it fills the icon's square
		// bounds.
		iconImage.setBackgroundDrawable(image);
	}
	public void setText(String text){
		textView.setText(text);
	}
	public View getIconImage() {
		return iconImage;
	}
	public TextView getTextView() {
		return textView;
	}
}
