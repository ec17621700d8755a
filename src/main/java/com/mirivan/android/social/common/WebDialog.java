/*
 * A dialog that loads one URL in a JavaScript-enabled WebView under a coloured title bar, sized in
 * dp according to orientation. An internal WebViewClient logs each event and forwards it to the
 * optional webClient set by callers. It also shows a separate progress dialog while a page loads
 * and copies the page title into the bar. A load error closes the dialog. dismiss clears webClient
 * so that later callbacks no longer reach it.
 */
package com.mirivan.android.social.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebDialog extends Dialog {
	final static int FB_BLUE = 0xff6d84b4;
	final static int MARGIN = 4;
	final static int PADDING = 2;
	/**
	 * Width and height are in dp. onCreate scales them by the screen density.
	 */
	final static float[] DIMENSIONS_LANDSCAPE = {460, 260};
	final static float[] DIMENSIONS_PORTRAIT = {280, 420};
	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private String mUrl;
	private DialogInterface.OnCancelListener mOnCancelListener;
	protected LinearLayout mContent;
	protected TextView mTitle;
	protected WebView mWebView;
	protected ProgressDialog mProgressDialog;
	protected WebViewClient webClient;
	private Context mContext;

	public WebDialog(Context context, String url, DialogInterface.OnCancelListener listener) {
		super(context);
		mUrl = url;
		mOnCancelListener = listener;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		// Cancelling the progress dialog, for example with the back key, calls the listener passed
		// to the constructor.
		mProgressDialog.setOnCancelListener(mOnCancelListener);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// mContent must exist before these calls, because both add views to it. setUpTitle also
		// requests no title, and that request must come before addContentView.
		setUpTitle();
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// A screen narrower than it is tall gets the portrait size. At density 2 that gives
		// 560x840 px, and the +0.5f rounds to the nearest pixel.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
	}

	private void setUpTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = null;
		mTitle = new TextView(getContext());
		mTitle.setText("");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(FB_BLUE);
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The wrapper is installed instead of webClient, so webClient can be replaced or cleared
		// at any time without touching the WebView.
		mWebView.setWebViewClient(new WebViewClientWrapper());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mContent.addView(mWebView);
	}

	public WebViewClient getWebClient() {
		return webClient;
	}

	public void setWebClient(WebViewClient webClient) {
		this.webClient = webClient;
	}
	
	@Override
	public void dismiss() {
		// Clearing webClient first stops the wrapper from forwarding callbacks that arrive after
		// the dialog closes.
		setWebClient(null);
		super.dismiss();
	}
	
	private class WebViewClientWrapper extends WebViewClient {
		private final String TAG = WebViewClientWrapper.class.getSimpleName();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("WebDialog", "shouldOverrideUrlLoading: " + url);
			// With no delegate, returning false lets the WebView load the URL itself.
			return webClient == null ? false : webClient.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webClient != null) webClient.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("WebDialog", "onReceivedError: " + description + ":" + failingUrl);
			// dismiss can throw IllegalArgumentException when the window is no longer attached,
			// such as after the activity has gone. The exception is logged instead of being
			// propagated.
			try {
				dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "quick back", e);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebDialog", "onPageStarted: " + url);
			if (webClient != null) webClient.onPageStarted(view, url, favicon);
			mTitle.setText("Wait...");
			// The progress dialog is shown only over an Activity that is not finishing, because
			// showing it on a dead window fails.
			if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
				mProgressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webClient != null) webClient.onPageFinished(view, url);
			String title = mWebView.getTitle();
			// A missing or empty title leaves "Wait..." in the bar.
			if (title != null && title.length() > 0) {
				mTitle.setText(title);
			}
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "quick back", e);
			}
			// Writes cookies from the loaded pages to storage. CookieSyncManager.createInstance
			// must have run beforehand, because getInstance throws otherwise.
			CookieSyncManager.getInstance().sync();
		}
	}
}
