/*
 * Handles completed paginator fetches: the list goes through the paginator's proceedResult, and
 * the outcome (null for an empty list) is passed to updateAdapter.
 */
package com.mirivan.android.thedailyshow;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

class ExtrasVideoPaginatorCallback implements ISuccess<List<Item>> {

	final ExtrasVideoPaginator paginator;

	ExtrasVideoPaginatorCallback(ExtrasVideoPaginator videoPaginator) {
		this.paginator = videoPaginator;
	}

	@Override
	public void success(List<Item> result) {
		result = paginator.proceedResult(result);
		paginator.updateAdapter(result);
	}
}
