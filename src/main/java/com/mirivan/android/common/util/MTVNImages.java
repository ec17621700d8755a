package com.mirivan.android.common.util;

public class MTVNImages {

	public static final String CMT = "http://channel-a.images.example/";
	public static final String MTV = "http://channel-b.images.example/";
	public static final String COMEDYCENTRAL = "http://channel-c.images.example/";
	private static final String HTTP_PROTOCOL = "http://";

	public static String convertImage(final String mtvnimages, final String url, final int size) {
		String uri = url.replaceFirst(HTTP_PROTOCOL, "").replaceAll(" ", "%20");
		return mtvnimages + "mgid:file:http:shared:" + uri + "?width=" + size;
	}

	public static String convertCmtImage(final String url, final int size) {
		return convertImage(CMT, url, size);
	}

	public static String convertMtvImage(final String url, final int size) {
		return convertImage(MTV, url, size);
	}

	public static String convertComedyCentralImage(final String url, final int size) {
		return convertImage(COMEDYCENTRAL, url, size);
	}

}
