/*
 * String keys naming the elements and fields of the application feed: the list and its items,
 * buttons, platforms, ticker, images and links.
 */
package com.mirivan.android.cst.base.util;

/**
 * Interface fields are implicitly public static final, so these values act as shared compile-time
 * constants.
 */
public interface FeedConstants
{
	String APPLICATION_LIST = "application_list";
	String APPLICATION = "application";
	String LEFT_BUTTON = "left_button";
	String RIGHT_BUTTON = "right_button";
	String PLATFORMS = "platforms";
	String TITLE = "title";
	String DESCRIPTION = "description";
	String HEIGHT = "height";
	String WIDTH = "width";
	String TICKER_BAR = "ticker_bar";
	String IMAGE = "image";
	String NAME = "name";
	String ORDER = "order";
	String PLATFORM = "platform";
	String VERSION = "version";
	String RELEASED = "released";
	String PAID = "paid";
	String FREE = "free";
	String TEXT = "text";
	String COLOR = "color";
	String LINK = "link";
	String PUB_DATE = "pubDate";
	String TICKER = "ticker";
	String URL = "url";
}
