/*
 * Fits HTML text into a TextView within a line limit by growing the shown prefix one
 * space-delimited word at a time. The loop stops once the rendered line count exceeds the limit,
 * and the view is then set to the last prefix that fitted plus "...".
 */
package com.mirivan.android.common.util;

import android.text.Html;
import android.widget.TextView;

public class EllipsizeUtils {

	private static final String THREE_POINT = "...";

	@SuppressWarnings("unused")
	private static final String TAG = EllipsizeUtils.class.getSimpleName();

	public static void ellipsize(TextView textView, String text, int maxLine) {
		ellipsize(textView, text, maxLine, null);
	}

	public static void ellipsize(TextView textView, String text, int maxLine, EllipsizeListener ellipsizeListener) {

		textView.setText("Loading...");

		// The text is rendered as HTML, so the line count is measured on the formatted result.
		int indexSpace = text.indexOf(' ');
		String tmp = text;
		if (indexSpace != -1) {
			tmp = text.substring(0, indexSpace);
		}

		textView.setText(Html.fromHtml(tmp), TextView.BufferType.SPANNABLE);
		int lastCorrectIndex = 0;
		// Each pass records the current space as the last fitting cut, then tries the next word
		// with "..." appended. With "a b c" and room for all of it, "a", "a b..." and finally the
		// full text are tried.
		while (textView.getLineCount() <= maxLine && indexSpace != -1) {
			lastCorrectIndex = indexSpace;
			indexSpace = text.indexOf(' ', indexSpace + 1);
			if (indexSpace != -1) {
				tmp = text.substring(0, indexSpace);
				tmp += THREE_POINT;
				textView.setText(Html.fromHtml(tmp), TextView.BufferType.SPANNABLE);
			} else if (tmp.equals(text)) {
				break;
			}else {
				
				tmp = text;
				textView.setText(Html.fromHtml(tmp), TextView.BufferType.SPANNABLE);
			}
		}

		// lastCorrectIndex stays 0 when the first word alone overflows, so the view then shows
		// only "...".
		if (textView.getLineCount() > maxLine) {
			tmp = text.substring(0, lastCorrectIndex);
			tmp = tmp + THREE_POINT;
			textView.setText(Html.fromHtml(tmp), TextView.BufferType.SPANNABLE);
		}
		if (ellipsizeListener != null) {
			ellipsizeListener.finish(textView.getLineCount());
		}
	}

	public interface EllipsizeListener {
		public void finish(int lines);
	}

}
