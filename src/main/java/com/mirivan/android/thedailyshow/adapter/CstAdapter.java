/*
 * Binds Application items to list rows: the name is rendered from HTML, and the main platform's
 * image is shown as a small thumbnail through the shared image loader.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.util.UiInitUtil;

import java.util.List;

public class CstAdapter extends AbstractAdapter<com.mirivan.android.cst.base.bo.Application> {
	public CstAdapter(Context c, List<com.mirivan.android.cst.base.bo.Application> pList) {
		super(c, R.layout.cst_list_item, pList);
	}

	@Override
	public void init(View view, com.mirivan.android.cst.base.bo.Application item) {
		// Html.fromHtml turns tags and entities in the name into styled text instead of showing
		// them literally.
		UiInitUtil.setText(view, R.id.name,Html.fromHtml(item.getName()));

		String image = item.getMainPlatform().getImage();
		ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
		
		if (StringUtil.isEmpty(image)) {
			// An empty image address clears the view instead of leaving whatever it showed before.
			imageView.setImageDrawable(null);
		} else {
			// The image address is rewritten by MTVNImages for the width that UiUtil.getDp returns
			// for 50.
			String thumbnail = MTVNImages.convertComedyCentralImage(image, UiUtil.getDp(getContext(), 50));
			 
			ImageLoader.get(getContext()).bind(this, imageView, thumbnail);
		}
	}
}
