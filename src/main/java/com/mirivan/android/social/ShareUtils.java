/*
 * Builds and shows a share dialog listing every activity that accepts plain-text sends, then
 * launches the entry the user picks with the message's fields as intent extras. Mail apps get
 * fixed labels, while Facebook and Twitter entries are redirected to share activities inside this
 * app unless SocialFactory says to use the standard apps. restore and restoreStatus read the same
 * extra keys that share and showStatus write, so the receiving activities can rebuild the
 * messages. Changing a key on one side means changing it on the other.
 */
package com.mirivan.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mirivan.android.social.builder.CustomAdapter;
import com.mirivan.android.social.builder.ShareIntent;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.social.common.StatusMessage;
import com.mirivan.android.social.facebook.FacebookStatusActivity;
import com.mirivan.android.social.twitter.TwitterStatusActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    private static final String LABEL_MAIL = "Mail";
    private static final String LABEL_G_MAIL = "Gmail";

    private static final String CANCEL = "Cancel";

    private static final String GMAIL_PACKAGE = "com.google.android.gm";
    private static final String EMAIL_PACKAGE = "com.android.email";

    private static final String FACEBOOK_CLASS = "com.mirivan.android.social.facebook.FacebookShareActivity";
    private static final String TWITER_CLASS = "com.mirivan.android.social.twitter.TwitterShareActivity";

    /**
     * Same as the four-argument form with no success callback.
     */
    public static void share(Activity parent, ShareMessage message, int dialogId) {
	share(parent, message, dialogId, null);
    }

    public static void share(Activity parent, final ShareMessage message, int dialogId,
	    final OnShareSuccess onShareSuccess) {
	final ArrayList<ShareIntent> shareList = new ArrayList<ShareIntent>();

	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");

	PackageManager packManager = parent.getPackageManager();
	// Any app whose activity handles ACTION_SEND with type text/plain appears here, one entry per
	// matching activity, in the order the package manager returns.
	List<ResolveInfo> packinfo = packManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

	for (int i = 0; i < packinfo.size(); i++) {
	    ResolveInfo info = packinfo.get(i);

	    String className = info.activityInfo.name;
	    String packageName = info.activityInfo.packageName;

	    Log.d("mvn_social", className + " " + packageName);

	    // Gmail and the stock email app keep their own activity but are shown under the fixed
	    // labels Gmail and Mail instead of their loaded labels.
	    if (packageName.equals(GMAIL_PACKAGE)) {
		ShareIntent shareIntent = createNewShareIntent(null, parent, className, GMAIL_PACKAGE,
			LABEL_G_MAIL);
		shareList.add(shareIntent);
	    } else if (packageName.equals(EMAIL_PACKAGE)) {
		ShareIntent shareIntent = createNewShareIntent(null, parent, className, EMAIL_PACKAGE,
			LABEL_MAIL);
		shareList.add(shareIntent);
	    } else if (packageName.equals("com.facebook.katana") && !SocialFactory.getInstance().isUseStandartFacebook()) {

		// When no custom class is configured, the default in-app Facebook share activity is used.
		String fbShareActivity = SocialFactory.getInstance().getCustomFacebookShareActivityClass();
		if (fbShareActivity == null) {
		    fbShareActivity = FACEBOOK_CLASS;
		}
		// The resolved Facebook component only supplies the icon and label, while the entry itself
		// targets fbShareActivity in this app's own package.
		ShareIntent shareIntent = createNewShareIntent(new ComponentName(packageName, className), parent,
			fbShareActivity, parent.getPackageName(), null);
		shareList.add(shareIntent);
	    } else if (packageName.equals("com.twitter.android") && !SocialFactory.getInstance().isUseStandartTwitter()) {
		ShareIntent shareIntent = createNewShareIntent(new ComponentName(packageName, className), parent,
			TWITER_CLASS, parent.getPackageName(), null);
		shareList.add(shareIntent);
	    } else {
		// Every other target is shown with its own icon and label and launched directly.
		ShareIntent shareIntent = createNewShareIntent(null, parent, className, packageName, null);
		shareList.add(shareIntent);
	    }
	}

	AlertDialog.Builder builder = new AlertDialog.Builder(parent);
	builder.setTitle(parent.getString(dialogId));

	builder.setAdapter(new CustomAdapter(parent, shareList), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
		// The item index matches the list position because the adapter was built from this same
		// shareList.
		ShareIntent shareIntent = shareList.get(item);
		if (onShareSuccess != null) {
		    onShareSuccess.onShareSuccess(shareIntent.getTextItem());
		}

		// A null entry comes from createNewShareIntent failing to find the component, so a bare
		// text/plain send with only text and subject is started instead.
		if (shareIntent == null) {
		    Intent share = new Intent(Intent.ACTION_SEND);
		    share.setType("text/plain");
		    share.putExtra(Intent.EXTRA_TEXT, message.getExtraText());
		    share.putExtra(Intent.EXTRA_SUBJECT, message.getExtraSubject());
		    parent.startActivity(share);
		} else {
		    shareIntent.putExtra(Intent.EXTRA_TEXT, message.getExtraText());
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, message.getExtraSubject());
		    // These keys match the ones restore reads, so the in-app Facebook or Twitter activity
		    // can rebuild the ShareMessage.
		    shareIntent.putExtra("title", message.getTitle());
		    shareIntent.putExtra("status", message.getStatus());
		    shareIntent.putExtra("description", message.getDescription());
		    shareIntent.putExtra("url", message.getUrl());
		    shareIntent.setAction(Intent.ACTION_SEND);
		    parent.startActivity(shareIntent);
		}
	    }
	});

	builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	    }
	});
	AlertDialog alert = builder.create();
	alert.show();
    }

    /**
     * Returns null when the component's icon or info cannot be found, and that null is still added
     * to the list by share.
     */
    private static ShareIntent createNewShareIntent(ComponentName component, Activity activity, String className,
	    String packageName, String overrideTitle) {
	// With no component given, icon and label come from the target itself. Facebook and Twitter
	// pass the resolved component instead, so the icon is theirs while the intent names className and
	// packageName.
	if (component == null) {
	    component = new ComponentName(packageName, className);
	}

	ShareIntent createdIntent = null;
	try {
	    PackageManager pm = activity.getPackageManager();
	    // Both lookups throw NameNotFoundException for an unknown component, which the catch below
	    // turns into a null result.
	    Drawable icon = pm.getActivityIcon(component);

	    ActivityInfo info = pm.getActivityInfo(component, 0);
	    CharSequence loadLabel = info.loadLabel(pm);

	    // Gmail and Mail get their fixed label here; every other entry, including Facebook and
	    // Twitter, uses the label loaded from the component.
	    String title = overrideTitle == null ? loadLabel.toString() : overrideTitle;
	    createdIntent = new ShareIntent(icon, title, className, packageName);
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	return createdIntent;
    }

    /**
     * Rebuilds a share message from the extras of the intent.
     * 
     * @param intent
     * @return ShareMessage
     */
    public static ShareMessage restore(Intent intent) {
	// Extras that are absent come back as null, so the matching fields stay null.
	ShareMessage message = new ShareMessage();
	message.setExtraText(intent.getStringExtra(Intent.EXTRA_TEXT));
	message.setExtraSubject(intent.getStringExtra(Intent.EXTRA_SUBJECT));

	message.setTitle(intent.getStringExtra("title"));
	message.setStatus(intent.getStringExtra("status"));
	message.setDescription(intent.getStringExtra("description"));
	message.setUrl(intent.getStringExtra("url"));

	return message;
    }

    /**
     * Rebuilds a status message from the extras of the intent.
     * 
     * @param intent
     * @return StatusMessage
     */
    public static StatusMessage restoreStatus(Intent intent) {
	StatusMessage message = new StatusMessage();
	// Keys here must stay the same as those showStatus writes.
	message.setId(intent.getStringExtra("id"));

	message.setDate(intent.getStringExtra("date"));

	message.setStatus(intent.getStringExtra("status"));
	message.setType(intent.getStringExtra("type"));
	message.setUserName(intent.getStringExtra("user_name"));
	message.setImage(intent.getStringExtra("image"));
	message.setLink(intent.getStringExtra("link"));

	return message;
    }

    /**
     * start status activity
     * 
     * @param activity
     * @param message
     */
    public static void showStatus(Activity activity, StatusMessage message) {
	Class<?> cls = null;
	// Any message that is not Facebook goes to the Twitter status activity.
	if (message.isFb()) {
	    cls = FacebookStatusActivity.class;
	} else {
	    cls = TwitterStatusActivity.class;
	}
	Intent intent = new Intent(activity, cls);
	intent.putExtra("id", message.getId());
	intent.putExtra("date", message.getDate());

	intent.putExtra("status", message.getStatus());
	intent.putExtra("type", message.getType());
	intent.putExtra("user_name", message.getUserName());
	intent.putExtra("image", message.getImage());
	intent.putExtra("link", message.getLink());

	activity.startActivity(intent);
    }

    /**
     * Receives the text item of the chosen entry, called just before that entry is launched.
     */
    public interface OnShareSuccess {
	void onShareSuccess(String shareTarget);
    }

}
