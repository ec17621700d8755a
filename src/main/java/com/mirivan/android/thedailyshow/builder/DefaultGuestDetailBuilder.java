/*
 * Fills the guest detail layout from a GuestItem: short and long descriptions, title, and a
 * thumbnail resized for 130dp, with links in the long description made clickable.
 */
package com.mirivan.android.thedailyshow.builder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.util.UiInitUtil;

public class DefaultGuestDetailBuilder implements IGuestDetailBuilder {

	@Override
	public void init(Context context, View rootView, GuestItem item) {
		UiInitUtil.setText(rootView, R.id.description, item.getShortDescription());
		TextView textView = (TextView) rootView.findViewById(R.id.longDescription);
		// The link movement method is what lets links in the long description respond to taps; the
		// null check skips it when the layout has no such view.
		if (textView != null) {
			MovementMethod movementMethod = LinkMovementMethod.getInstance();
			textView.setMovementMethod(movementMethod);
		}
		UiInitUtil.setText(rootView, R.id.longDescription, item.getLongDescription());
		UiInitUtil.setText(rootView, R.id.title, item.getTitle());
		String imageUrl = item.getImage();
		// Empty or null URLs skip conversion and reach setImage unchanged.
		if (!StringUtil.isEmpty(imageUrl)) {
			imageUrl = MTVNImages.convertComedyCentralImage(imageUrl, UiUtil.getDp(context, 130));
		}
        UiInitUtil.setImage(context, (ImageView) rootView.findViewById(R.id.smallThambnail), imageUrl);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.guest_details;
	}

}
