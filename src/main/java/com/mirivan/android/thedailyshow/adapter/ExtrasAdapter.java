/*
 * Fills an extras list row with a "new" marker, a thumbnail, an optional sponsor logo inside its
 * container, and a title. Each branch sets the visibility or bitmap explicitly, both on and off,
 * instead of relying on layout defaults.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;
import com.google.android.imageloader.ImageLoader.BindResult;
import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;

import java.util.List;

public class ExtrasAdapter extends AbstractAdapter<Extra> {

	public ExtrasAdapter(Context c, List<Extra> pList) {
		super(c, R.layout.extra_list_view_item, pList);
	}

	@Override
	public void init(View view, Extra item) {
		ImageView imageView = (ImageView) view.findViewById(R.id.smallThambnail);
		ImageView sponsorImageView = (ImageView) view.findViewById(R.id.sponsorThumbnail);
		String imageUrl = item.getThumbnailUrl();
		
		if (item.isNew()) {
			view.findViewById(R.id.newIndicator).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between new and old items.
			view.findViewById(R.id.newIndicator).setVisibility(View.INVISIBLE);
		}
		
		if (!StringUtil.isEmpty(imageUrl)) {
			imageUrl = MTVNImages.convertComedyCentralImage(imageUrl, UiUtil.getDp(getContext(), 100));

			BindResult bindResult = ImageLoader.get(getContext()).bind(this, imageView, imageUrl);

			// Any bind result other than OK clears the bitmap rather than keeping earlier content.
			if (bindResult != BindResult.OK) {
				imageView.setImageBitmap(null);
			}
		} else {
			imageView.setImageBitmap(null);
		}

		// Check for sponsored
		if (item.isSponsored()) {
			// The thumbnail variable is reused for the sponsor logo, which is bound without the
			// size rewrite applied to the thumbnail.
			imageUrl = item.getSponsorLogo();
			// The container is shown only when the item is sponsored, the logo address is
			// non-empty and the bind returns OK; every other path hides it.
			boolean showSponsor = true;
			if (!StringUtil.isEmpty(imageUrl)) {
				BindResult bindResult = ImageLoader.get(getContext()).bind(this, sponsorImageView, imageUrl);
				if (bindResult != BindResult.OK) {
					sponsorImageView.setVisibility(View.GONE);
					sponsorImageView.setImageBitmap(null);
					showSponsor = false;				
				} else {
					sponsorImageView.setVisibility(View.VISIBLE);
				}
			} else {
				showSponsor = false;
				sponsorImageView.setImageBitmap(null);
				sponsorImageView.setVisibility(View.GONE);
			}	
			
			if (showSponsor) {
				view.findViewById(R.id.sponsorContainer).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.sponsorContainer).setVisibility(View.GONE);
			}
		} else { 
			view.findViewById(R.id.sponsorContainer).setVisibility(View.GONE);
		}
		
		setText(view, R.id.title, item.getText());
	}
}
