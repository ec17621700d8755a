/*
 * Builds one gallery cell: this horizontal layout holds a vertical column with a ScaleImageView
 * icon above a two-line label, and it carries the Application and position the cell stands for.
 * init(Config) builds the column once. It sizes the square image from the config's portrait or
 * landscape size for the current orientation and applies the matching text appearance; later calls
 * only reapply the side padding. setLabel, setImageBitmap and getScaleImageView work on views that
 * init creates, so init with a non-null config has to run before them. Config is a plain holder of
 * sizes in dp and text style resource ids.
 */
package com.mirivan.android.cst.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.bo.Application;

import java.lang.ref.WeakReference;

public class GalleryItem extends LinearLayout {
	public static final int PADDING = 5;

	/**
	 * Held weakly here; the column it is added to keeps the strong reference.
	 */
	private WeakReference<ScaleImageView> scaleImageView;
	private TextView textView;
	private Integer position;
	private Application application;
	private WeakReference<LinearLayout> content;

	public GalleryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryItem(Context context) {
		super(context);
	}

	public void init(final Config config) {
		// PADDING is 5 dp, converted to pixels and applied to the left and right only.
		int padding = UiUtil.getDp(this.getContext(), PADDING);
		this.setPadding(padding, 0, padding, 0);

		// The content check makes init build the column once; with a null config nothing is built
		// and only the padding is applied.
		if (this.content == null && config != null) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			boolean portrait = UiUtil.isPortrait(getContext());

			if (portrait) {
				// padding is reused as the image's side length in pixels, e.g. a 75 dp portrait
				// size gives a 75 dp square.
				padding = UiUtil.getDp(this.getContext(), Float.valueOf(config.getGalleryImagePortraitSize())).intValue();
				// The same pixel size becomes the view's defaultSize, so the drawable is scaled to
				// fill this square.
				this.scaleImageView = new WeakReference<ScaleImageView>(new ScaleImageView(getContext(), padding));
				this.scaleImageView.get().setLayoutParams(new LayoutParams(padding, padding));
				
			} else {
				padding = UiUtil.getDp(this.getContext(), Float.valueOf(config.getGalleryImageLandscapeSize())).intValue();
				this.scaleImageView = new WeakReference<ScaleImageView>(new ScaleImageView(getContext(), padding));
				this.scaleImageView.get().setLayoutParams(new LayoutParams(padding, padding));
			}

			
			linearLayout.addView(this.scaleImageView.get());

			this.textView = new TextView(this.getContext());
			this.textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			textView.setPadding(0, UiUtil.getDp(this.getContext(), config.getPaddingBetweenImageAndLabel()), 0, 0);
			// A fixed two lines keeps cells the same height whether a label wraps or not.
			textView.setLines(2);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			if (portrait) {
				textView.setTextAppearance(this.getContext(), config.getPortraitStyle());
			} else {
				textView.setTextAppearance(this.getContext(), config.getLandscapeStyle());
			}
			linearLayout.addView(textView);

			this.addView(linearLayout);
			// Remembering the column is what stops a second init call from adding another one.
			this.content = new WeakReference<LinearLayout>(linearLayout);
		}
	}

	public void setLabel(String text) {
		this.textView.setText(text);
	}
	
	public void setImageBitmap(final Bitmap imageResource) {
		this.scaleImageView.get().setImageBitmap(imageResource);
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public ScaleImageView getScaleImageView() {
		return this.scaleImageView.get();
	}

	/**
	 * Sizes are in dp, with defaults of 100 dp portrait, 70 dp landscape and 3 dp between image
	 * and label; the style ids stay 0 until they are set.
	 */
	public static class Config {

		private float galleryImagePortraitSize = 100f;
		private float galleryImageLandscapeSize = 70f;
		private int paddingBetweenImageAndLabel = 3;
		private int portraitStyle;
		private int landscapeStyle;

		public float getGalleryImagePortraitSize() {
			return galleryImagePortraitSize;
		}

		public void setGalleryImagePortraitSize(float galleryImagePortraitSize) {
			this.galleryImagePortraitSize = galleryImagePortraitSize;
		}

		public float getGalleryImageLandscapeSize() {
			return galleryImageLandscapeSize;
		}

		public void setGalleryImageLandscapeSize(float galleryImageLandscapeSize) {
			this.galleryImageLandscapeSize = galleryImageLandscapeSize;
		}

		public int getPaddingBetweenImageAndLabel() {
			return paddingBetweenImageAndLabel;
		}

		public void setPaddingBetweenImageAndLabel(int paddingBetweenImageAndLabel) {
			this.paddingBetweenImageAndLabel = paddingBetweenImageAndLabel;
		}

		public int getPortraitStyle() {
			return portraitStyle;
		}

		public void setPortraitStyle(int portraitStyle) {
			this.portraitStyle = portraitStyle;
		}

		public int getLandscapeStyle() {
			return landscapeStyle;
		}

		public void setLandscapeStyle(int landscapeStyle) {
			this.landscapeStyle = landscapeStyle;
		}

	}
}
