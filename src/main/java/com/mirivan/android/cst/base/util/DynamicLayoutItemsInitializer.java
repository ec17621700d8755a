/*
 * Builds Android views in code, without XML, for an app details card, an ad card, a hint bubble
 * and a cache-update button. Each factory method creates one view with fixed size and padding.
 * initializeApplicationLayout or initializeAdLayout then nests those views: a horizontal row
 * holding the image, the title and the close button sits at the top of a vertical root, followed
 * by the description and the link button. Most sizes pass through UiUtil.getPx before use. The
 * root card size, the close-button padding and the description padding are given as raw pixel
 * values. The hint layout draws its background as a speech-bubble path sized from the measured
 * hint text.
 */
package com.mirivan.android.cst.base.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.view.listener.OnSizeChangedListener;

/**
 * Only static factories; the private constructor below keeps it from being instantiated.
 */
public class DynamicLayoutItemsInitializer
{
	private static final String CLOSE_BUTTON_TEXT = "X";
	private static final String HINT_MESSAGE = "Scroll left & right. Tap for more info";

	private static final int BORDER_COLOR = 0xFFEEE9E9;
	private static final int BORDER_DEFAULT_PADDING = 6;

	/**
	 * Unlike the other sizes, these two go straight into LayoutParams without UiUtil.getPx.
	 */
	private static final int LAYOUT_ROOT_WIDTH = 240;// px
	private static final int LAYOUT_ROOT_HEIGHT = 190;// px
	private static final int IMAGE_HEIGHT = 75;
	private static final int IMAGE_WIDTH = 75;
	private static final int INN_LAYOUT_WIDTH = 145;
	private static final int DESC_HEIGHT = 70;

	private static final int AD_IMAGE_PADDING_TOP = 20;
	private static final int AD_IMAGE_PADDING_LEFT = 45;
	private static final int AD_IMAGE_PADDING_RIGHT = 25;
	private static final int AD_IMAGE_PADDING_BOTTOM = 20;
	private static final int AD_IMAGE_WIDTH = 220;
	private static final int AD_IMAGE_HEIGHT = 190;

	private static final int DEFAULT_PADDING = 10;

	private DynamicLayoutItemsInitializer()
	{
	}

	/**
	 * Vertical root of the details and ad cards; its children are added later by
	 * initializeApplicationLayout or initializeAdLayout.
	 */
	public static LinearLayout initializeLayoutRoot(Context context)
	{
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutRootParams = new ViewGroup.LayoutParams(LAYOUT_ROOT_WIDTH,
				LAYOUT_ROOT_HEIGHT);
		layoutRoot.setLayoutParams(layoutRootParams);
		return layoutRoot;
	}

	/**
	 * Horizontal row that wraps its content; it becomes the first child of the root.
	 */
	public static LinearLayout initializeLayoutInn(Context context)
	{
		LinearLayout layoutInn = new LinearLayout(context);
		layoutInn.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutInnParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutInn.setLayoutParams(layoutInnParams);
		return layoutInn;
	}

	/**
	 * A ShapeDrawable with no shape fills its whole bounds with BORDER_COLOR, giving a flat
	 * background. Its 6 px side padding becomes the button's own horizontal padding.
	 */
	public static Button initializeCloseButton(Context context)
	{
		Button closeButton = new Button(context);
		ViewGroup.LayoutParams closeButtonParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(closeButtonParams);
		ShapeDrawable sd = new ShapeDrawable();
		sd.setPadding(BORDER_DEFAULT_PADDING, 0, BORDER_DEFAULT_PADDING, 0);
		sd.getPaint().setColor(BORDER_COLOR);
		closeButton.setBackgroundDrawable(sd);
		closeButton.setText(CLOSE_BUTTON_TEXT);
		return closeButton;
	}

	public static ImageView initializeImage(Context context)
	{
		ImageView image = new ImageView(context);
		// Square image slot, converted through getPx, with DEFAULT_PADDING on every side.
		ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(UiUtil.getPx(context,
				(float) IMAGE_WIDTH).intValue(), UiUtil.getPx(context, (float) IMAGE_WIDTH).intValue());
		image.setLayoutParams(imageParams);
		image.setPadding(
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue());
		return image;
	}

	public static TextView initializeTextAppName(Context context)
	{
		TextView appName = new TextView(context);
		// Fixed-width title that fills the row's height; the right padding keeps the text off the
		// close button that follows it.
		ViewGroup.LayoutParams appNameParams = new ViewGroup.LayoutParams(UiUtil.getPx(context,
				(float) INN_LAYOUT_WIDTH).intValue(), ViewGroup.LayoutParams.FILL_PARENT);
		appName.setLayoutParams(appNameParams);
		appName.setTypeface(Typeface.DEFAULT_BOLD);
		appName.setPadding(0, 0, UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(), 0);
		return appName;
	}

	/**
	 * Four lines at most within DESC_HEIGHT. Turning off single-line mode and horizontal scrolling
	 * lets the text wrap, so the END ellipsis cuts the last visible line instead of one long line.
	 * Padding of 5 is in raw pixels.
	 */
	public static TextView initializeTextDesc(Context context)
	{
		TextView desc = new TextView(context);
		ViewGroup.LayoutParams descParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, UiUtil.getPx(context, (float) DESC_HEIGHT).intValue());
		desc.setLayoutParams(descParams);
		desc.setLines(4);
		desc.setSingleLine(false);
		desc.setHorizontallyScrolling(false);
		desc.setMaxHeight(UiUtil.getPx(context, (float) DESC_HEIGHT).intValue());
		desc.setEllipsize(TextUtils.TruncateAt.END);
		desc.setPadding(5, 5, 5, 5);
		return desc;
	}

	/**
	 * Link button spanning the card's width; its label comes from the caller.
	 */
	public static Button initializeUriButton(Context context, String uriButtonText)
	{
		Button uriButton = new Button(context);
		ViewGroup.LayoutParams uriButtonParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		uriButton.setLayoutParams(uriButtonParams);
		uriButton.setText(uriButtonText);
		return uriButton;
	}

	/**
	 * Ad image sized 220 by 190 before getPx, with a wider left padding than right.
	 */
	public static ImageView initializeAdImage(Context context)
	{
		ImageView image = new ImageView(context);
		ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(UiUtil.getPx(context,
				(float) AD_IMAGE_WIDTH).intValue(), UiUtil.getPx(context, (float) AD_IMAGE_HEIGHT).intValue());
		image.setLayoutParams(imageParams);
		image.setPadding(UiUtil.getPx(context, (float) AD_IMAGE_PADDING_LEFT).intValue(),
				UiUtil.getPx(context, (float) AD_IMAGE_PADDING_TOP).intValue(),
				UiUtil.getPx(context, (float) AD_IMAGE_PADDING_RIGHT).intValue(),
				UiUtil.getPx(context, (float) AD_IMAGE_PADDING_BOTTOM).intValue());
		return image;
	}

	/**
	 * Each index equals the current child count, so each view is simply appended in order.
	 * Android's addView throws if a view already has a parent, so each set of views can be
	 * assembled only once.
	 */
	public static void initializeApplicationLayout(LinearLayout layoutRoot, LinearLayout layoutInn,
			ImageView image, TextView appName, Button closeButton, TextView desc, Button uriButton)

	{
		layoutInn.addView(image, 0);
		layoutInn.addView(appName, 1);
		layoutInn.addView(closeButton, 2);

		layoutRoot.addView(layoutInn, 0);
		layoutRoot.addView(desc, 1);
		layoutRoot.addView(uriButton, 2);
	}

	/**
	 * Ad variant: only the image and the close button go into the row; nothing is added below it.
	 */
	public static void initializeAdLayout(LinearLayout layoutRoot, LinearLayout layoutInn,
			ImageView image, Button closeButton)
	{
		layoutInn.addView(image, 0);
		layoutInn.addView(closeButton, 1);
		layoutRoot.addView(layoutInn, 0);
	}

	/**
	 * The context doubles as a style source. If it implements ICstConfig.Toast, its text style and
	 * background color are used; otherwise the default text appearance and BORDER_COLOR apply. The
	 * anonymous subclass reports each size change to the optional listener after the base class
	 * has handled it.
	 */
	public static LinearLayout initializeHintMessageLayout(Context context,
			final OnSizeChangedListener onSizeChangedListener)
	{
		ICstConfig.Toast toastStyleConfig = null;
		if (context instanceof ICstConfig.Toast)
			toastStyleConfig = (ICstConfig.Toast) context;
		LinearLayout layoutRoot = new LinearLayout(context)
		{
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);
				if (onSizeChangedListener != null)
					onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
			}
		};
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutRootParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layoutRoot.setLayoutParams(layoutRootParams);
		layoutRoot.setPadding(
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue(),
				UiUtil.getPx(context, (float) DEFAULT_PADDING).intValue());
		TextView text = new TextView(context);
		ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		text.setLayoutParams(textParams);
		text.setText(HINT_MESSAGE);
		if (toastStyleConfig != null)
			text.setTextAppearance(context, toastStyleConfig.getToastTextStyle());
		// Measuring comes after setTextAppearance, so the bounds reflect the styled text size;
		// their height-to-width ratio sets the bubble's proportions.
		Rect textBounds = new Rect();
		text.getPaint().getTextBounds(HINT_MESSAGE, 0, HINT_MESSAGE.length(), textBounds);
		layoutRoot.addView(text);

		ShapeDrawable sd = new ShapeDrawable(
				buildHintMessageBorderShape((float) textBounds.height() / textBounds.width()));
		// Bottom padding reserves room for the tail: if the styled text size is 26,
		// 26 / 0.65 * 0.35 = 14 px below the text.
		sd.setPadding(10, 0, 10, (int) (text.getTextSize() / 0.65f * 0.35f));
		// Toast background color when configured; otherwise the same light grey used for the close
		// button.
		if (toastStyleConfig != null)
			sd.getPaint().setColor(toastStyleConfig.getToastBGColor());
		else
			sd.getPaint().setColor(BORDER_COLOR);
		// Filling and stroking with anti-aliasing smooths the curved corners and the tail.
		sd.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		sd.getPaint().setAntiAlias(true);
		layoutRoot.setBackgroundDrawable(sd);

		return layoutRoot;
	}

	/**
	 * Builds a speech bubble in a 100-wide box scaled by the drawable: a rounded rectangle 80% of
	 * the total height with a pointer at the bottom centre reaching the full height. For a ratio
	 * of 0.2, height is 20, body is 16 and corner radius is 8.
	 */
	public static PathShape buildHintMessageBorderShape(float hwProportion)
	{
		Path path = new Path();
		// Width is fixed at 100, so height is 100 times the ratio: a 400 by 24 text box gives 6.
		float picHeight = 100 * hwProportion;
		// Corner radius is half the smaller side of the body, so corners never overlap even for
		// tall or wide ratios.
		float minwh = 0.5f * Math.min(100, 0.8f * picHeight);
		float squareHeight = 0.8f * picHeight;
		// Clockwise outline starting on the left edge just below the top-left corner; each quadTo
		// uses the box corner as its control point to round it.
		path.moveTo(0, 0 + minwh);
		path.quadTo(0, 0, 0 + minwh, 0);
		path.lineTo(100 - minwh, 0);
		path.quadTo(100, 0, 100, 0 + minwh);
		path.lineTo(100, squareHeight - minwh);
		path.quadTo(100, squareHeight, 100 - minwh, squareHeight);
		// The tail leaves the body's bottom edge at 50 + minwh, dips to the tip at (50, picHeight)
		// and returns at 50 - minwh. For a ratio of 0.2 it spans x 42 to 58.
		path.lineTo(50 + minwh, squareHeight);
		path.quadTo(50, squareHeight, 50, picHeight);
		path.quadTo(50, squareHeight, 50 - minwh, squareHeight);
		path.lineTo(0 + minwh, squareHeight);
		path.quadTo(0, squareHeight, 0, squareHeight - minwh);
		path.lineTo(0, 0 + minwh);
		// PathShape scales the 100-wide path to the drawable's bounds, so the bubble stretches to
		// whatever size the layout gets.
		PathShape pathShape = new PathShape(path, 100, picHeight);
		return pathShape;
	}
	
	/**
	 * Button centred at the top of a RelativeLayout parent, styled entirely from the config, which
	 * must be non-null. Tapping it asks the CachedApplicationsUtils instance for the app's files
	 * directory to start an update from remoteFeedUrl, and logs the boolean result. This method
	 * does not read showUpdateBannersCacheButton.
	 */
	public static View buildUpdateBannersCacheButton(Context context, ICstConfig.UpdateBannersChacheButton updateBannersChacheButtonConfig, final String remoteFeedUrl)
	{
		Button updateButton = new Button(context);
		RelativeLayout.LayoutParams layoutParams = ControlBuilder.createRelativeParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		updateButton.setLayoutParams(layoutParams);
		
		updateButton.setBackgroundColor(updateBannersChacheButtonConfig.getUpdateBunnersCacheButtonBGColor());
		updateButton.setTextAppearance(context,
				updateBannersChacheButtonConfig.getUpdateBunnersCacheButtonTextStyle());
		updateButton.setText(updateBannersChacheButtonConfig.getUpdateBunnersCacheButtonText());
		updateButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean opResult = CachedApplicationsUtils.getInstance(
						v.getContext().getFilesDir().getAbsolutePath()).
						startUpdate(v.getContext(), remoteFeedUrl);
				Log.d("UpdateButton", "New banners cache update task started: " + opResult);
			}			
		});
		
		return updateButton;
	}
}
