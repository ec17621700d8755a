/*
 * One line of ticker text together with the order used to sort it, which defaults to 0.
 */
package com.mirivan.android.cst.base.bo;

public class TickerEntity {

	private String mText;
	private Integer mOrder = 0;

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public Integer getOrder() {
		return mOrder;
	}

	public void setOrder(Integer order) {
		this.mOrder = order;
	}
}
