/*
 * Plays a list of content URIs one after another inside a WebView that loads a remote player page,
 * which talks back to Java through a bridge object registered as "Android". onCreate makes the
 * window fullscreen, reads the URI array and referer from the intent, configures the WebView and
 * loads the host page with the referer appended. The page then asks the bridge for the screen size
 * and the current URI. State callbacks hide the loading dialog on "playing"; on "stopped" after
 * playing they advance to the next URI, reloading the page or finishing when the list runs out.
 * Every bridge callback also broadcasts an intent whose action names the event.
 */
package com.mirivan.android.thedailyshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.logging.Logger;

/**
 * Plays videos through a player page hosted in a WebView.
 */
public class VideoWebPlayerActivity extends XFragmentActivity {

    protected static final String TAG = VideoWebPlayerActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by startVideoPlayer, which writes them, and onCreate, which reads
     * them.
     */
    private static final String INTENT_URIS = "uris";

    private static final String INTENT_REF = "ref";

    /**
     * The page loaded is this prefix followed directly by the referer; the content URI is not part
     * of the address, because the page fetches it through getUri.
     */
    private static final String HOST_PAGE = "https://media.player.example/player/api/mobile/android/?app=";

    /**
     * Broadcast actions: sendNotification sends one of these as the bare intent action for each
     * matching bridge callback.
     */
    public static final String ON_MEDIA_END = "ON_MEDIA_END";

    public static final String ON_PLAYHEADUPDATE = "ON_PLAYHEADUPDATE";

    public static final String ON_METADATA = "ON_METADATA";

    public static final String ON_READY = "ON_READY";

    public static final String ON_STATECHANGE = "ON_STATECHANGE";

    public static final String ON_PLAYLISTCOMPLETE = "ON_PLAYLISTCOMPLETE";

    private ProgressDialog mProgressDialog;

    private WebView mWebView;

    private String contentURIs[];

    /**
     * Overwritten in onCreate by the intent extra, so a missing extra leaves this null and
     * loadVideoWebView refuses to load.
     */
    private String referer = "AndroidApp";

    /**
     * The seven values line up one to one with the state strings compared in onStateChange.
     */
    public enum DeviceBridgePlaybackState {
        PlaybackStateStopped,

        PlaybackStatePlaying,

        PlaybackStatePaused,

        PlaybackStateBuffering,

        PlaybackStateSeeking,

        PlaybackStateSeeked,

        PlaybackStateCanPlay

    };
 
    public DeviceBridgePlaybackState playbackState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Video Web Player");
        ((CoreApplication) getApplication()).getLocalyticsSession().upload();

        // Window features must be requested before setContentView installs the content, otherwise
        // the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.webview_player);

        // May be null when the extra is absent; loadVideoWebView checks for that before anything
        // reads from the array.
        contentURIs = getIntent().getStringArrayExtra(VideoWebPlayerActivity.INTENT_URIS);

        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript is required both for the page's calls into the bridge and for the javascript:
        // URLs used by play, pause and onDomReady.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(0xff000000);
        mWebView.setInitialScale(100);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(VideoWebPlayerActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
            
            @Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		Log.d(TAG, "page started: " + url);
                runOnUiThread(new Runnable() {
                	public void run() {
                		showLoading();
                	}
                });
        	}

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.d("TDS", "shouldOverrideUrlLoading: " + url);
        		return super.shouldOverrideUrlLoading(view, url);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		Log.d("TDS", "page finished: " + url);
        	}

            
        });



        // Page scripts call the bridge methods on a WebView-owned thread, not the UI thread, which
        // is why the bridge posts view work through runOnUiThread.
        mWebView.addJavascriptInterface(new JavascriptInterface(), "Android");

        referer = getIntent().getStringExtra(INTENT_REF);

        // On a missing referer or URI list this only shows a toast, so no page starts and no
        // loading dialog appears.
        loadVideoWebView();
    }

    /**
     * Tells the dismiss listener apart from a programmatic dismissal: hideLoading and onDestroy
     * set it true first, while showLoading resets it, so only a user cancel ends the activity.
     */
    private boolean isHideLoading = false;
    
    Logger logger = Logger.getLogger("WebViewDemo");
    
    public void showLoading() {
        isHideLoading = false;
        if (mProgressDialog == null) {
            // The final argument makes the dialog cancelable, so the back key dismisses it with
            // the flag still false and the listener finishes the activity.
            mProgressDialog = ProgressDialog.show(this, "", "Loading", true, true);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // a dismiss not caused by hideLoading() means the user cancelled
                    if (!isHideLoading) {
                        finish();
                    }
                }
            });
            Log.d("TDS", "show mProgressDialog");
        } else {
            // A dialog kept from an earlier call is shown again; any exception from show is
            // swallowed.
            try {
                mProgressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    public void hideLoading() {
        isHideLoading = true;
        // Dismisses only a dialog that is showing while the activity is not finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            try {
                Log.d("TDS", "dismissing mProgressDialog");
                mProgressDialog.dismiss();
                // Dropping the reference makes the next showLoading build a fresh dialog with its
                // own listener.
                mProgressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is looked up and called reflectively; if it cannot be found or
            // invoked, the exception is swallowed and pausing carries on.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // The flag is set before dismissing so the listener does not call finish on an
            // activity already being destroyed.
            isHideLoading = true;
            mProgressDialog.dismiss();
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Unlike onPause, a failure here finishes the activity.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The intent carries only the action, so values such as playhead times never reach receivers.
     */
    protected void sendNotification(String event) {

        Intent broadcast = new Intent();
        broadcast.setAction(event);

        this.sendBroadcast(broadcast);
    }

    /**
     * loadUrl must run on the UI thread, so play and pause can be called from any thread; each
     * runs a function on the page's player1 object.
     */
    public void play() {
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl("javascript:player1.play()");
            }
        });
    }

    public void pause() {
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl("javascript:player1.pause()");
            }
        });
    }

    public Boolean loadVideoWebView() {
        if (referer == null || referer.length() == 0) {
            Toast.makeText(this, "Please set the referer ", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (contentURIs == null || contentURIs.length == 0) {
            Toast.makeText(this, "Please set the content URI ", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Loading the page triggers onPageStarted and therefore the loading dialog.
        mWebView.loadUrl(HOST_PAGE + referer);

        return true;
    }

    /**
     * Returns true only when the package manager knows the named package; NameNotFoundException
     * yields false.
     */
    private static boolean isFlashSupported(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
            if (applicationInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void startVideoPlayer(final Activity context, String[] uri, String ref) {
        // Without the package, the user gets a dialog offering its store page and the player is
        // not started at all.
        if (!isFlashSupported(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("The Daily Show Headlines requires Flash Player in order to enjoy videos");
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.adobe.flashplayer"));
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Any exception from showing the dialog is swallowed, and the method still returns
            // without starting the player.
            try {
                builder.create().show();
            } catch (Exception e) {
            }
            return;
        }
        Intent intent = new Intent(context, VideoWebPlayerActivity.class);
        intent.putExtra(INTENT_URIS, uri);
        intent.putExtra(INTENT_REF, ref);
        context.startActivity(intent);
    }

    /**
     * Created in onCreate after setContentView, so the field initializer below can reach the
     * window manager; it keeps the playlist position for the whole activity.
     */
    private class JavascriptInterface {

        /**
         * Index into contentURIs; only the "stopped" handler advances it, so getUri keeps
         * returning the same URI until then.
         */
        private int currentPosition = 0;

        /**
         * Set by "playing" and cleared by "stopped"; a "stopped" that arrives without an earlier
         * "playing" therefore does not skip a URI.
         */
        boolean isPlaying = false;

        private Display mDisplay = getWindowManager().getDefaultDisplay();

        public int getWidth() {
            return mDisplay.getWidth();
        }

        public int getHeight() {
            return mDisplay.getHeight();
        }

        /**
         * Relies on loadVideoWebView having confirmed a non-empty array; the "stopped" handler
         * finishes before the index can pass the end.
         */
        public String getUri() {
            Log.d("TDS", "contentURI = " + contentURIs[currentPosition]);
            return contentURIs[currentPosition];
        }

        public void onReady() {
            VideoWebPlayerActivity.this.sendNotification(ON_READY);
        }

        public void onPlayheadUpdate(String time) {
            // The time string is only logged; the broadcast carries no payload.
            Log.d("TDS", "onPlayheadUpdate = " + time);
            VideoWebPlayerActivity.this.sendNotification(ON_PLAYHEADUPDATE);
        }

        public void onMediaEnd() {
            VideoWebPlayerActivity.this.sendNotification(ON_MEDIA_END);
        }

        public void onMetadata(String time) {
            Log.d("TDS", "onMetadata = " + time);
            VideoWebPlayerActivity.this.sendNotification(ON_METADATA);
        }

        public void onStateChange(String state) {
            Log.d("TDS", "onStateChange = " + state);
            // Removes quote characters, so a JSON-quoted value such as "playing" with quotes
            // compares equal to the bare word.
            state = state.replace("\"", "");
            if (state.equals("playing")) {
                VideoWebPlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        isPlaying = true;
                        hideLoading();
                        mWebView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (state.equals("paused")) {

            } else if (state.equals("stopped")) {
                // advance to the next URI once the current one has played; the web view is
                // loaded on the UI thread, not on the bridge's
                VideoWebPlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (isPlaying) {
                            isPlaying = false;
                            // With two URIs: the first stop moves the index to 1, which is less
                            // than 2, so the page reloads and getUri returns the second; the next
                            // stop moves it to 2 and finishes.
                            currentPosition++;
                            if (currentPosition < contentURIs.length) {
                                loadVideoWebView();
                            } else {
                                VideoWebPlayerActivity.this.finish();
                            }
                        }
                    }
                });
            } else if (state.equals("seeking")) {
            } else if (state.equals("seeked")) {
            } else if (state.equals("buffering")) {
            } else if (state.equals("canplay")) {
            }
            // Sent for every state, including unrecognized ones.
            VideoWebPlayerActivity.this.sendNotification(ON_STATECHANGE);
        }

        public void onPlaylistComplete(String url) {
            VideoWebPlayerActivity.this.sendNotification(ON_PLAYLISTCOMPLETE);
        }

        public void onDomReady() {
            Log.d("TDS", "onDomReady");
            VideoWebPlayerActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Starts the page's player once its DOM is ready; any exception from the
                        // call is ignored.
                        mWebView.loadUrl("javascript:initPlayer()");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
