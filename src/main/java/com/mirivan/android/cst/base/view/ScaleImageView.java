/*
 * Draws its drawable through a chain of matrices instead of ImageView's own placement. The chain
 * anchors the drawable at its bottom centre and scales it by the user scale times a correction
 * that maps its intrinsic size onto defaultSize. It then moves it to the bottom centre of the
 * view. setImageDrawable rebuilds the anchor and correction through initMatrix, setScale updates
 * the scale matrix and invalidates, and onDraw combines them on each draw.
 */
package com.mirivan.android.cst.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	private float scale = 1;

	private Matrix mMatrixToCenter;
	private Matrix mMatrixScale;
	private Matrix mMatrixMoveToCenterView;
	private Matrix mRenderMat;
	private boolean firstSet = true;
	private float defaultSize;
	private Matrix mCorrectImageScale;
	
	
	private boolean isFirstScale = true;

	{
		mMatrixToCenter = new Matrix();
		mMatrixScale = new Matrix();
		mMatrixMoveToCenterView = new Matrix();
		mRenderMat = new Matrix();
		mCorrectImageScale =new Matrix();
	}	
	
	public ScaleImageView(final Context context, int defaultSize) {
		super(context);
		this.defaultSize = defaultSize;
	}
	
	public ScaleImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		this.drawToCenter(canvas);
	}

	private void drawToCenter(final Canvas canvas) {
		final Drawable drawable = getDrawable();

		if (drawable != null) {
			// Places the anchor at the view's bottom centre, e.g. a 100 x 120 view gives a
			// translation of (50, 120).
			mMatrixMoveToCenterView.setTranslate(getWidth() * 0.5f, getHeight());
			mRenderMat.set(mMatrixToCenter);
			// The order matters: anchor first, so scaling happens around the bottom centre, then
			// the move into the view.
			mRenderMat.postConcat(mMatrixScale);
			mRenderMat.postConcat(mMatrixMoveToCenterView);

			canvas.save();
			canvas.concat(mRenderMat);
			drawable.draw(canvas);
			canvas.restore();
		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initMatrix();
	}
	
	
	
	public void initMatrix() {
		// Throws if called with no drawable set; setImageDrawable(null) reaches here.
		// The drawable keeps its own size; the matrices below anchor and scale it.
		getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		// Moves the drawable's bottom centre to the origin, e.g. a 40 x 60 drawable is shifted by
		// (-20, -60).
		this.getMatrixToCenter().setTranslate(-getDrawable().getIntrinsicWidth() * 0.5f,
				-getDrawable().getIntrinsicHeight());
		// Each axis is scaled on its own, e.g. defaultSize 150 with a 300 x 200 drawable gives 0.5
		// and 0.75, so it is drawn 150 x 150 and the aspect ratio is not kept.
		final float xScale = defaultSize / getDrawable().getIntrinsicWidth();
		final float yScale = defaultSize / getDrawable().getIntrinsicHeight();
		mCorrectImageScale =new Matrix();
		mCorrectImageScale.postScale(xScale, yScale);
		// While firstSet is still true, setScale rebuilds the matrix even though scale already
		// equals 1.
		this.setScale(1.0f);
		firstSet = false;
	}
	
	private Matrix getMatrixToCenter() {
		if (mMatrixToCenter == null) {
			mMatrixToCenter = new Matrix();
		}
		return mMatrixToCenter;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(final float scale) {
		float newScale = scale;
		// Negative scales are clamped to 0, which draws nothing.
		if (newScale < 0) {
			newScale = 0;
		}

		if (this.scale == newScale && !firstSet) {
			return;
		}

		this.scale = newScale;
		
		// The user scale comes first, then the size correction, e.g. scale 2 with correction 0.5 x
		// 0.75 gives 1.0 x 1.5.
		mMatrixScale.setScale(newScale, newScale);
		mMatrixScale.postConcat(mCorrectImageScale);
		invalidate();
		isFirstScale = false;
	}

	public boolean isFirstScale() {
		return isFirstScale;
	}
	
	
}
