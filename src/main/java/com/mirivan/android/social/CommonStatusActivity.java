/*
 * Builds a dialog that shows one status message and lets a subclass act on it through three
 * buttons. onCreate restores the StatusMessage from the launching intent and keeps the application
 * context in a static field for style lookups. It then appends to mContainer, in order, a title
 * row with the user name and picture, the status text and date, an empty text field and the button
 * row. The subclass supplies each button's label and click handling, and the getters expose the
 * message, the field and the buttons for that work. Subclasses can also add views under the date
 * and change the spacer and container widths.
 */
package com.mirivan.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.StatusMessage;

public abstract class CommonStatusActivity extends Activity {

	public static final String KEY_SUCCESS_SENT = "success_sent";

	private static final String DIALOG_TEXT_STYLE = "TwitterDialogContent";

	private static final String DIALOG_SHARE_TITLE = "DialogShareTitle";

	private static final String STYLE = "style/";

	private static final String SHARE_DIALOG_BACKGROUND = "share_dialog_background";

	private static final String CLOSE_DIALOG_BUTTON = "close_dialog_button";

	private static final String SUCCESSFULLY_SENT = "Successfully sent.";

	private static final String SHARE_DIALOG_DIVIDER = "share_dialog_divider";

	/**
	 * Side padding in dp; it is protected so that subclasses building extra views can match it.
	 */
	protected static final float LEFT_RIGHT_PADDING = 7f;

	private static final String DIALOG_TIME_DATE_STYLE = "TwitterDialogTimeDate";

	protected static final String DIALOG_CHAR_LIMIT_STYLE = "TwitterDialogCharLimiter";

	/**
	 * Shared by all instances so that getStyleFromResources can be static; it is null until the
	 * first onCreate and is replaced by each later one.
	 */
	private static Context applicationContext;

	private LinearLayout mContainer;
	private Button mThridButton;
	private Button mSecondButton;
	private Button mFirstButton;
	private EditText mEditText;
	private LinearLayout mContentContainer;
	private StatusMessage mStatusMessage;
	private TextView mTextView;
	private TextView mDateView;
	private LinearLayout mTitleContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored first, because every later build step reads mStatusMessage.
		mStatusMessage = ShareUtils.restoreStatus(getIntent());

		// Set before any init step, since the title, text and date styles are resolved through
		// this static context.
		applicationContext = this.getApplicationContext();

		initContainer();

		initTitleContainer();

		// Runs before initContentContainer, so the status text and date sit above the text field.
		initContentOfTweetContainer();

		initContentContainer();

		initButtonsContainer();

		setContentView(mContainer);
	}

	private void initButtonsContainer() {
		LinearLayout horizontal = new LinearLayout(this);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);
		// No child of this row has a weight, so the buttons keep their own widths and the spacer
		// fixes the gap between the second and third.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		horizontal.setLayoutParams(layoutParams);

		horizontal.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(5f));

		mFirstButton = new Button(this);
		mFirstButton.setText(getFirstButtonLabel());
		// The first button is fixed at 70 dp wide; the second and third wrap their labels.
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
				getDp(70f), LayoutParams.WRAP_CONTENT);
		lpCancel.rightMargin = getDp(2f);

		mFirstButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFirstButton.setLayoutParams(lpCancel);
		// Clicks on the first button reach the subclass through onFirstButtonClick.
		mFirstButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFirstButtonClick();
			}
		});

		horizontal.addView(mFirstButton);

		mSecondButton = new Button(this);
		mSecondButton.setText(getSecondButtonLabel());
		LinearLayout.LayoutParams lpSumbit = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpSumbit.rightMargin = getDp(2f);
		mSecondButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSecondButtonClick();
			}
		});

		mSecondButton.setLayoutParams(lpSumbit);
		horizontal.addView(mSecondButton);

		// empty spacer between the second and the third button
		View fakeView = new View(this);
		// The width comes from getFakeViewWidth, 80 dp by default, which is 160 px at density 2.0
		// (80 × 2 + 0.5 = 160.5, truncated to 160). The height is a literal 1 px because only the
		// width matters.
		LinearLayout.LayoutParams fakeViewLP = new LinearLayout.LayoutParams(
				getDp(getFakeViewWidth()), 1);
		fakeView.setLayoutParams(fakeViewLP);

		horizontal.addView(fakeView);

		mThridButton = new Button(this);
		mThridButton.setText(getThritButtonLabel());
		LinearLayout.LayoutParams lpThrid = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpThrid.leftMargin = getDp(2f);
		mThridButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onThridButtonClick();
			}
		});

		// The third button starts disabled when the incoming status is empty; a subclass can
		// change its state through getThridButton().
		if (StringUtil.isEmpty(mStatusMessage.getStatus())) {
			mThridButton.setEnabled(false);
		}

		mThridButton.setLayoutParams(lpThrid);
		horizontal.addView(mThridButton);

		mContainer.addView(horizontal);
	}

	/**
	 * Override to widen or narrow the spacer; the value is in dp and passes through getDp.
	 */
	public float getFakeViewWidth() {
		return 80f;
	}

	/**
	 * Protected so subclasses can replace the field row. The field starts empty and has no
	 * watcher, and an override that skips this body leaves getEditText() returning null.
	 */
	protected void initContentContainer() {
		mContentContainer = new LinearLayout(this);

		mContentContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getDp(280f), LayoutParams.WRAP_CONTENT);
		mContentContainer.setLayoutParams(layoutParams);
		mContentContainer.setPadding(getDp(LEFT_RIGHT_PADDING), 0,
				getDp(LEFT_RIGHT_PADDING), 0);
		mEditText = new EditText(CommonStatusActivity.this);
		// WRAP_CONTENT width inside the 280 dp row, with a fixed height of 100 dp.
		LinearLayout.LayoutParams lpEditText = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, getDp(100f));
		mEditText.setLayoutParams(lpEditText);
		mContentContainer.addView(mEditText);

		mContainer.addView(mContentContainer);

	}

	private void initTitleContainer() {
		mTitleContainer = new LinearLayout(CommonStatusActivity.this);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getDp(280f), LayoutParams.WRAP_CONTENT);
		mTitleContainer.setLayoutParams(layoutParams);

		mTitleContainer.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(2f));

		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);

		mTitleContainer.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(CommonStatusActivity.this);
		title.setTextAppearance(CommonStatusActivity.this,
				getStyleFromResources(DIALOG_SHARE_TITLE));
		// The title text is the message's user name, not the activity title.
		title.setText(mStatusMessage.getUserName());
		title.setPadding(getDp(LEFT_RIGHT_PADDING), 0, 0, 0);

		ImageView iconImageView = new ImageView(this);

		iconImageView.setLayoutParams(new LinearLayout.LayoutParams(
				getDp(48f), getDp(48f)));

		iconImageView.setScaleType(ScaleType.CENTER_CROP);

		// With no message image, the activity's own icon is shown, and the view stays empty if
		// that lookup fails. Otherwise the image is handed to the Google ImageLoader to bind into
		// the 48 dp center-cropped view.
		if (mStatusMessage.getImage() == null) {
			Drawable iconDrawable = null;
			try {
				PackageManager packageManager = getPackageManager();
				iconDrawable = packageManager
						.getActivityIcon(getComponentName());
			} catch (NameNotFoundException e) {

				e.printStackTrace();
			}
			iconImageView.setImageDrawable(iconDrawable);
		} else {
			ImageLoader.get(this).bind(iconImageView, mStatusMessage.getImage(),
					null);
		}

		mTitleContainer.addView(iconImageView);

		mTitleContainer.addView(title);

		mContainer.addView(mTitleContainer);
	}

	private void initContentOfTweetContainer() {
		LinearLayout contentOfTweetContainer = new LinearLayout(
				CommonStatusActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentOfTweetContainer.setLayoutParams(layoutParams);

		contentOfTweetContainer.setPadding(getDp(LEFT_RIGHT_PADDING),
				getDp(5f), getDp(LEFT_RIGHT_PADDING), getDp(2f));

		contentOfTweetContainer.setOrientation(LinearLayout.VERTICAL);

		contentOfTweetContainer.setGravity(Gravity.BOTTOM);

		mTextView = new TextView(CommonStatusActivity.this);
		mTextView.setTextAppearance(CommonStatusActivity.this,
				getStyleFromResources(DIALOG_TEXT_STYLE));
		mTextView.setText(mStatusMessage.getStatus());
		mTextView.setPadding(getDp(LEFT_RIGHT_PADDING), 0, 0, 0);

		mDateView = new TextView(CommonStatusActivity.this);
		mDateView.setTextAppearance(CommonStatusActivity.this,
				getStyleFromResources(DIALOG_TIME_DATE_STYLE));
		mDateView.setText(mStatusMessage.getDate());
		mDateView.setPadding(getDp(LEFT_RIGHT_PADDING), 0, 0, 0);

		contentOfTweetContainer.addView(mTextView);
		contentOfTweetContainer.addView(mDateView);

		// The hook runs after the text and date are added and before the row is attached, so any
		// views it adds appear below the date.
		addAditionalViewToContentOfTweet(contentOfTweetContainer);

		mContainer.addView(contentOfTweetContainer);
	}

	/**
	 * The default adds nothing.
	 */
	protected void addAditionalViewToContentOfTweet(
			LinearLayout contentOfTweetContainer) {

	}

	/**
	 * Looks up "style/" + name in the app package and returns 0 when the style is missing. It
	 * needs an onCreate to have set the static context first.
	 */
	public static int getStyleFromResources(String style) {
		return applicationContext.getResources().getIdentifier(
				STYLE + style, null, applicationContext.getPackageName());
	}

	private void initContainer() {
		mContainer = new LinearLayout(this);
		// The width comes from createLinContainerLP, 220 dp by default; subclasses may override
		// that method to change it.
		LinearLayout.LayoutParams layoutParams = createLinContainerLP();
		mContainer.setLayoutParams(layoutParams);

		Bitmap bitmap = com.mirivan.android.common.util.ImageLoader
				.loadFromResources(this, SHARE_DIALOG_BACKGROUND);
		mContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));

		mContainer.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(5f));

		mContainer.setOrientation(LinearLayout.VERTICAL);

	}

	/**
	 * Same 220 dp by wrap-content size as createLinContainerLP, but typed for a RelativeLayout
	 * parent.
	 */
	public RelativeLayout.LayoutParams createRelContainerLP() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getDp(220f), LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	public LinearLayout.LayoutParams createLinContainerLP() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getDp(220f), LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	/**
	 * Same rounding as elsewhere: dp × density + 0.5, truncated, so 48 dp at density 1.5 gives
	 * 72.5, which becomes 72 px.
	 */
	public int getDp(Float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return Float.valueOf(dp * scale + 0.5f).intValue();
	}

	protected abstract CommonShareClient createClient();

	/**
	 * Builds a runnable that shows a short toast and finishes this activity when run; subclasses
	 * can hand it to a client call.
	 */
	protected Runnable createSuccessRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				Toast.makeText(CommonStatusActivity.this, SUCCESSFULLY_SENT,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}

	protected abstract String getTitleClient();

	/**
	 * These getters return the objects built in onCreate and are null before it runs; subclasses
	 * use them inside the button callbacks.
	 */
	public StatusMessage getStatusMessage() {
		return mStatusMessage;
	}

	public EditText getEditText() {
		return mEditText;
	}

	public Button getFirstButton() {
		return mFirstButton;
	}

	public Button getSecondButton() {
		return mSecondButton;
	}

	public Button getThridButton() {
		return mThridButton;
	}

	/**
	 * Subclasses supply the button callbacks and labels; each label is read once, when the button
	 * row is built.
	 */
	protected abstract void onThridButtonClick();

	protected abstract void onSecondButtonClick();

	protected abstract void onFirstButtonClick();

	protected abstract String getFirstButtonLabel();

	protected abstract CharSequence getSecondButtonLabel();

	protected abstract CharSequence getThritButtonLabel();

}
