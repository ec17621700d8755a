/*
 * Adapts a list of ShareIntent items to list rows: createView builds an empty ShareItemView, and
 * init fills a view with one item's label and icon. The cast in init expects views that createView
 * made.
 */
package com.mirivan.android.social.builder;

import android.content.Context;
import android.view.View;

import com.mirivan.android.common.adapter.AbstractAdapter;

import java.util.List;

public class CustomAdapter extends AbstractAdapter<ShareIntent> {
	private Context mContext;
	private static final String LAST_ITEM = "Apps...";

	public CustomAdapter(Context context, List<ShareIntent> objects) {
		super(context, 0, objects);
		mContext = context;
	}

	@Override
	public View createView() {
		return new ShareItemView(mContext);
	}
	
	@Override
	public void init(View view, ShareIntent item) {
		ShareItemView itemView = (ShareItemView) view;
		itemView.setText(item.getTextItem());
		itemView.setIcon(item.getImage());
	}	
}
