/*
 * Keeps schedule items in insertion order; the list is created on the first addItem, so
 * getListItem returns null until an item is added or a list is set.
 */
package com.mirivan.android.thedailyshow.content.schedule.bo;

import java.util.ArrayList;
import java.util.List;

public class ShowSchedule {
	private List<ScheduleItem> listItem;
	
	
	public void addItem(ScheduleItem item) {
		if (listItem == null) {
			listItem = new ArrayList<ScheduleItem>();
		}
		listItem.add(item);
	}


	public List<ScheduleItem> getListItem() {
		return listItem;
	}


	public void setListItem(List<ScheduleItem> listItem) {
		this.listItem = listItem;
	}
}
