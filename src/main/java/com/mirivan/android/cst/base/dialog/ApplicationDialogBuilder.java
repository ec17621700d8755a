/*
 * Builds and fills the detail row for one application: an image on the left and, on the right, a
 * title, a description and a bottom-right button that opens the application's main platform URL.
 * build() creates the views once and reuses them until a rebuild is forced or the orientation
 * changes, but it always records the current application and relabels the button. init() must run
 * after build(), because it writes into the views that build() created. The title is limited to
 * two lines, and the description gets two or three lines depending on how many lines the title
 * used. onClick() reads the application and web flag stored by the latest build() call.
 */
package com.mirivan.android.cst.base.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.EllipsizeUtils;
import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.util.ControlBuilder;
import com.mirivan.android.cst.base.util.FlurryController;
import com.mirivan.android.cst.base.util.ICstConfig;

/**
 * Builder for application dialog in cst base
 */

public class ApplicationDialogBuilder implements View.OnClickListener {

	private static final String TAG = ApplicationDialogBuilder.class
			.getSimpleName();

	/**
	 * Used for both the width and the height of the image, scaled through UiUtil.getDp.
	 */
	private static final int IMAGE_SIZE = 80;
	private static final int PADDING_FIVE = 5;
	private static final int PADDING_TWO = 2;

	private static final String VIEW_TAG = "application_dialog_content";

	/**
	 * These views are created only in build's creation branch and kept for later calls, which
	 * reuse them instead of making new ones.
	 */
	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mDescriptionTextView;
	private Button button;
	private LinearLayout mContainer;
	/**
	 * Together with isWeb, replaced on every build() call, even when the views are reused, so
	 * onClick acts on the most recently built application.
	 */
	private Application application;

	private boolean isWeb = false;

	/**
	 * Orientation at the last creation of the views; a different orientation on the next build()
	 * forces recreation.
	 */
	private boolean isPortrait;
	private int imageSize;
	private int padding;

	/**
	 * Build application dialog
	 */
	public LinearLayout build(Context context, int appDialogWidth,
			Application application, ICstConfig.Dialog dialogConfig, boolean rebuild) {

		// Assigned before the cache check so a reused view set still opens the new application's
		// URL.
		this.application = application;
		isWeb = application.isWeb();

		imageSize = UiUtil.getDp(context, IMAGE_SIZE);

		// For example, a second call with rebuild false in the same orientation returns the same
		// mContainer, while rotating the device first makes a new one.
		if (mContainer == null || rebuild
				|| isPortrait != UiUtil.isPortrait(context)) {
			isPortrait = UiUtil.isPortrait(context);

			// Container
			mContainer = ControlBuilder.createFillLinearLayout(context);
			// DialogFactory compares this tag with the current content's tag to decide whether the
			// popup content must be swapped.
			mContainer.setTag(VIEW_TAG);
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			padding = UiUtil.getDp(context, PADDING_FIVE);
			mContainer.setPadding(padding, padding, padding, padding);

			// Create ImageView
			mImageView = ControlBuilder.createImageView(context, imageSize, imageSize);
			mContainer.addView(mImageView);

			// Container for text
			LinearLayout rightContainer = ControlBuilder.createFillLinearLayout(context);
			rightContainer.setOrientation(LinearLayout.VERTICAL);
			rightContainer.setPadding(padding, 0, padding, 0);

			// Title
			mTitleTextView = ControlBuilder.createTextViewByDialog(context, dialogConfig);
			rightContainer.addView(mTitleTextView);

			// Description
			mDescriptionTextView = ControlBuilder.createTextViewByDialog(context, dialogConfig);
			rightContainer.addView(mDescriptionTextView);

			// Add button for description ( it is relative layout and contains
			// button only)
			RelativeLayout buttonContainer = ControlBuilder.createFillRelativeLayout(context);
			// Wrap-content size with bottom and right rules, so the button sits in the lower-right
			// corner of the text column.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			button = new Button(context);
			button.setLayoutParams(layoutParams);
			button.setGravity(Gravity.CENTER);
			button.setTextAppearance(context, dialogConfig.getAppDialogButtonTextStyle());
			int paddingButton = UiUtil.getDp(context, PADDING_TWO);
			button.setPadding(paddingButton, paddingButton, paddingButton,
					paddingButton);

			// Create list from WHITE to get Light colors to DARK colors and
			// GRAY to make shadow.
			int buttonColor = dialogConfig.getAppDialogButtonColor();
			// GradientDrawable spaces the six stops evenly at 0, 0.2, 0.4, 0.6, 0.8 and 1.0 of the
			// height. White therefore blends into the button color by 20%, stays solid until 80%,
			// and darkens to gray at the bottom.
			int[] colors = {
					Color.WHITE,
					buttonColor,
					buttonColor,
					buttonColor,
					buttonColor,
					Color.GRAY
			};
			GradientDrawable colorsDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors);

			button.setBackgroundDrawable(colorsDrawable);
			buttonContainer.addView(button);
			rightContainer.addView(buttonContainer);

			mContainer.addView(rightContainer);
		}

		// Set text for button
		if (isWeb) {
			button.setText(Html.fromHtml("<b>Go to Web</b>"),
					TextView.BufferType.SPANNABLE);
		} else {
			button.setText(Html.fromHtml("<b>Go to Market</b>"),
					TextView.BufferType.SPANNABLE);
		}
		// Set listener for button
		button.setOnClickListener(this);

		return mContainer;
	}

	/**
	 * Requires a prior build(), since the view fields are null until then; the text comes from
	 * this parameter, not from the stored field.
	 */
	public void init(final Application application) {
		// Load image
		ImageLoader.getInstance().loadSyncOrFromCache(mImageView, application);

		// Set Title
		String title = application.getName();
		// When StringUtil.isEmpty reports the name empty, three dots stand in as the title.
		if (StringUtil.isEmpty(title)) {
			title = "...";
		}
		// The title is bold and limited to two lines, and the listener receives the line count it
		// used. A two-line title leaves two lines for the description, and any other count gives
		// it three.
		EllipsizeUtils.ellipsize(mTitleTextView, "<b>" + title + "</b>", 2,
				new EllipsizeUtils.EllipsizeListener() {
					@Override
					public void finish(int linesCount) {
						if(linesCount == 2) {
							EllipsizeUtils.ellipsize(mDescriptionTextView, application
									.getDescription().toString(), 2);
						} else {
							EllipsizeUtils.ellipsize(mDescriptionTextView, application
									.getDescription().toString(), 3);
						}
					}
				});
	}

	/**
	 * Does nothing until build() has stored an application that has a main platform.
	 */
	@Override
	public void onClick(View v) {
		// Go to platform
		if (application != null && application.getMainPlatform() != null) {
			// Go to web
			if (isWeb) {

				// Report Flurry event
				FlurryController.getInstance().goToWebTouched();

				// Both branches open the same main platform URL; they differ only in the Flurry
				// event and the toast text.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(application.getMainPlatform().getUrl()));
				// As in the market branch, a missing browser activity becomes a toast.
				try {
					v.getContext().startActivity(browserIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(v.getContext(),
							"No browser installed.", Toast.LENGTH_LONG)
							.show();
				}
			} else {

				try {

					// Report Flurry event
					FlurryController.getInstance().goToMarketTouched();

					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(application.getMainPlatform().getUrl()));
					v.getContext().startActivity(marketIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(v.getContext(),
							"Android Market not installed.", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
}
