/*
 * A horizontal gallery of Application entries that configures itself from the hosting context when
 * that context implements the ICstConfig interfaces, builds its adapter and picks a starting
 * selection. init is overridden to apply colour, padding, gravity and item config around
 * super.init(). A selection listener records the selected position in mCurrentPosition.
 * onItemClick compares that position with the clicked one to record a direction in mClickPosition,
 * then posts a task that logs the touch and opens the application dialog for the Cst container.
 */
package com.mirivan.android.cst.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.dialog.DialogFactory;
import com.mirivan.android.cst.base.hint.HintMessageManager;
import com.mirivan.android.cst.base.util.FlurryController;
import com.mirivan.android.cst.base.util.ICstConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Gallery that opens a details dialog for the tapped Application and exposes the direction of the
 * last tap through getClickPosition.
 */
public class CstGallery extends CustomCstGallery implements AdapterView.OnItemClickListener {

	public static final String VIEW_TAG = "cst2gallery";
	private ICstConfig.Gallery mGalleryConfig;
	/**
	 * The container is held weakly, and the dialog is given whatever get() returns at click time.
	 */
	private WeakReference<Cst> mContainer;
	//***The position views after a click***
	// 0 - equally;
	// -1 - to left;
	// 1 - to right;
	private int mClickPosition = 0;
	/**
	 * Last position reported by the selection listener; it stays 0 until the first onItemSelected
	 * call.
	 */
	private int mCurrentPosition;

	public CstGallery(Context context, List<Application> listApplication,Cst mContainer) {
		super(context, listApplication);
		this.mContainer = new WeakReference<Cst>(mContainer);
		// Tags the view with VIEW_TAG so it can be looked up by tag.
		this.layoutConfig();
	}
		private void layoutConfig(){
		setTag(VIEW_TAG);
	}

	@Override
	protected void init() {
		this.setOnItemClickListener(this);
		this.setScaleKoefLandscape(11);
		this.setScaleKoefPortrait(11);
		// mGalleryConfig must be assigned here, before getGalleryItemConfig runs below, because
		// that method reads it for the text styles; otherwise it stays null.
		if (getContext() instanceof ICstConfig.Gallery) {
			this.mGalleryConfig = (ICstConfig.Gallery) getContext();
			this.setBackgroundColor(mGalleryConfig.getGalleryBackgroundColor());
		}
		super.init();
		
		this.setSpacing(0);

		// A 2 dp vertical inset converted to pixels, applied to top and bottom only.
		final int padding = UiUtil.getDp(this.getContext(), Float.valueOf(2f)).intValue();
		this.setPadding(0, padding, 0, padding);
		this.setGravity(Gravity.BOTTOM);

		// initAdapter only sets an adapter after setCstConfig has been called, so a context that
		// is not an ICstConfig leaves the gallery without an adapter.
		if (getContext() instanceof ICstConfig) {
			this.setCstConfig((ICstConfig) getContext());
		}
		// Must precede initAdapter, which reads this item config when it builds the BannerAdapter.
		this.setGalleryItemConfig(getGalleryItemConfig());
		this.initAdapter();

		// With more than 3 items the third item (index 2) is selected; otherwise the last one,
		// e.g. 3 items gives index 2 and 2 items gives index 1; an empty list passes -1.
		List<Application> list = getListApplication();
		if (list != null && list.size() > 3) {
			this.setSelection(2);
		} else if (list != null) {
			this.setSelection(list.size() - 1);
		}

		// Listener for chose last item selected
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mCurrentPosition=position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		final GalleryItem iv = (GalleryItem) v;
		Log.d("onclick", position + "");
		// Direction of the tap relative to the current selection, e.g. selected 2 and tapped 4
		// gives 1 (to the right), and tapped 0 gives -1.
		if (mCurrentPosition>position){
			mClickPosition=-1;
		} else
			 if (mCurrentPosition < position) {
				mClickPosition=1;
			} else
				if (mCurrentPosition == position) {
					mClickPosition = 0;
				}

		// Posting with delay 0 runs the analytics call and the dialog after the click handling
		// returns; iv and position are captured for that later run.
		parent.postDelayed(new Runnable() {

			@Override
			public void run() {
				FlurryController.getInstance().detailsTouched(iv.getApplication(),position,getListApplication().size());
				DialogFactory.getInstance().buildApplicationDialog(getContext(), mContainer.get(),
						iv.getApplication());
			}
		}, 0);
		// The pending hint is cancelled only when the context is an Activity.
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			HintMessageManager.getInstance(activity).cancelShowHintMessage();
		}
	}



	/**
	 * Builds a new Config on each call: 70 dp landscape and 75 dp portrait images with 1 dp
	 * between image and label, and text styles only when a gallery config was found.
	 */
	protected GalleryItem.Config getGalleryItemConfig() {
		GalleryItem.Config galleryItemConfig = new GalleryItem.Config();
		galleryItemConfig.setGalleryImageLandscapeSize(70f);
		galleryItemConfig.setGalleryImagePortraitSize(75f);
		galleryItemConfig.setPaddingBetweenImageAndLabel(1);
		if (this.mGalleryConfig != null) {
			galleryItemConfig.setPortraitStyle(this.mGalleryConfig.getGalleryItemPortraitTextStyle());
			galleryItemConfig.setLandscapeStyle(this.mGalleryConfig.getGalleryItemLandscapeTextStyle());
		}
		return galleryItemConfig;
	}


	/**
	 * Direction recorded by the last tap: -1, 0 or 1; setClickPosition lets a caller overwrite it.
	 */
	public int getClickPosition() {
		return mClickPosition;
	}

	public void setClickPosition(int i) {
		mClickPosition = i;
	}

	public interface OnAnimationFinishedListener  {
		void onAnimationFinished();
	}

}
