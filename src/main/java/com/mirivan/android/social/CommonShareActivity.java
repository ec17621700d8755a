/*
 * Builds a share dialog entirely in code: a vertical container holds a title row, a divider, a
 * text field, and a Cancel/Submit row, and Submit sends the field's text through a client that the
 * subclass supplies. onCreate first restores the ShareMessage from the launching intent. It then
 * stores the application context in a static field, which getStyleFromResources reads, so style
 * lookups work only after an onCreate has run. Each init method appends to mContainer, so their
 * call order is the on-screen order. The content row must be built before the buttons because the
 * Submit setup reads mEditText, and getShareActivityConfig decides how the field behaves.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.ShareMessage;

public abstract class CommonShareActivity extends Activity {

	/**
	 * Side padding in dp, converted through getDp: at density 1.5 it becomes 11 px (7 × 1.5 + 0.5
	 * = 11).
	 */
	private static final float LEFT_RIGHT_PADDING = 7f;

	/**
	 * Prefix that turns a bare style name into the "style/Name" form that getIdentifier accepts
	 * when no type argument is passed.
	 */
	private static final String STYLE = "style/";

	private static final String SHARE_DIALOG_DIVIDER = "share_dialog_divider";

	private static final String SHARE_DIALOG_BACKGROUND = "share_dialog_background";

	private static final String DIALOG_SHARE_TITLE = "DialogShareTitle";

	private static final String SUCCESSFULLY_SENT = "Successfully sent.";

	private static final String LABEL_CANCEL = "Cancel";

	private static final String LABEL_SUBMIT = "Submit";

	private Button mSubmitButton;

	private LinearLayout mContainer;

	private EditText mEditText;

	private LinearLayout mContentContainer;

	private ShareMessage mShareMessage;

	private LinearLayout mTitleContainer;

	/**
	 * Static so that getStyleFromResources can be static; it is null until the first onCreate and
	 * is overwritten by each later one.
	 */
	private static Context applicationContext;

	/**
	 * Ready-made config: the field is read-only, has an empty hint and starts with the incoming
	 * status. With it, an empty incoming status leaves the field untypeable, so Submit stays
	 * disabled.
	 */
	public static IShareActivityConfig DEFAULT_SHARE_ACTIVITY_CONFIG = new IShareActivityConfig() {

		@Override
		public boolean isEditTextEditable() {
			return false;
		}

		@Override
		public String getEditTextHint() {
			return "";
		}

		@Override
		public boolean isEditTextAplyShareText() {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored first because the content row and the Submit handler both use mShareMessage.
		mShareMessage = ShareUtils.restore(getIntent());

		// Must be set before initTitleContainer, which resolves the title style through this
		// static context.
		applicationContext = this.getApplicationContext();

		initContainer();

		initTitleContainer();

		// A full-width strip 10 dp tall between the title row and the text field, drawn with the
		// divider bitmap.
		View divider = new View(this);
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getDp(10f)));
		Bitmap bitmap = ImageLoader.loadFromResources(this,
				SHARE_DIALOG_DIVIDER);
		divider.setBackgroundDrawable(new BitmapDrawable(bitmap));

		mContainer.addView(divider);
		// Must run before initButtonsContainer, because the Submit state is read from mEditText,
		// which would still be null otherwise.
		initContentContainer();

		initButtonsContainer();

		setContentView(mContainer);
	}

	private void initButtonsContainer() {
		LinearLayout horizontal = new LinearLayout(this);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		horizontal.setLayoutParams(layoutParams);
		horizontal.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(5f));

		Button cancelButton = new Button(this);
		cancelButton.setText(LABEL_CANCEL);
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Both buttons have weight 1, so they split the row evenly, and their 2 dp margins leave a
		// 4 dp gap between them.
		lpCancel.weight = 1;
		lpCancel.rightMargin = getDp(2f);

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelButton.setLayoutParams(lpCancel);
		horizontal.addView(cancelButton);

		mSubmitButton = new Button(this);
		mSubmitButton.setText(LABEL_SUBMIT);
		LinearLayout.LayoutParams lpSumbit = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lpSumbit.weight = 1;
		lpSumbit.leftMargin = getDp(2f);
		mSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The field's current text replaces the message's status, so what the dialog shows
				// at click time is what gets sent.
				mShareMessage.setStatus(mEditText.getText().toString());

				// The subclass supplies a new client on every click, and the success runnable goes
				// along with the message.
				CommonShareClient client = createClient();
				client.updateStatus(CommonShareActivity.this, mShareMessage,
						createSuccessRunnable());
			}
		});

		// Starts disabled when the field is empty, as when the config does not apply the incoming
		// status; the text watcher enables it again once the field has text.
		if (StringUtil.isEmpty(mEditText.getText())) {
			mSubmitButton.setEnabled(false);
		}

		mSubmitButton.setLayoutParams(lpSumbit);
		horizontal.addView(mSubmitButton);

		mContainer.addView(horizontal);
	}

	private void initContentContainer() {
		mContentContainer = new LinearLayout(this);

		mContentContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getDp(280f), LayoutParams.WRAP_CONTENT);
		mContentContainer.setLayoutParams(layoutParams);
		mContentContainer.setPadding(getDp(LEFT_RIGHT_PADDING), 0,
				getDp(LEFT_RIGHT_PADDING), 0);
		mEditText = new EditText(CommonShareActivity.this);
		LinearLayout.LayoutParams lpEditText = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getDp(150f));
		mEditText.setLayoutParams(lpEditText);

		// setText runs before the watcher is added below. Otherwise the watcher would fire now and
		// touch mSubmitButton, which initButtonsContainer has not created yet.
		if (getShareActivityConfig().isEditTextAplyShareText()) {
			mEditText.setText(mShareMessage.getStatus());
		}

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Submit is enabled only while the field holds at least one character; clearing
				// the field to empty disables it again.
				if (mEditText.getText().length() > 0) {
					mSubmitButton.setEnabled(true);
				} else {
					mSubmitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Focusable and enabled follow the same flag, so a non-editable config still shows the
		// text but blocks changes to it.
		mEditText.setFocusable(getShareActivityConfig().isEditTextEditable());
		mEditText.setEnabled(getShareActivityConfig().isEditTextEditable());
		mEditText.setHint(getShareActivityConfig().getEditTextHint());

		mContentContainer.addView(mEditText);

		mContainer.addView(mContentContainer);

	}

	private void initTitleContainer() {
		mTitleContainer = new LinearLayout(CommonShareActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mTitleContainer.setLayoutParams(layoutParams);

		mTitleContainer.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(2f));

		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);

		mTitleContainer.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(CommonShareActivity.this);
		title.setTextAppearance(CommonShareActivity.this,
				getStyleFromResources(DIALOG_SHARE_TITLE));
		// The title text is the activity's own title, as returned by getTitle().
		title.setText(getTitle());
		title.setPadding(getDp(LEFT_RIGHT_PADDING), 0, 0, 0);

		Drawable iconDrawable = null;
		// If the icon lookup fails, the stack trace is printed and the null drawable leaves the 30
		// dp icon view empty.
		try {
			PackageManager packageManager = getPackageManager();
			iconDrawable = packageManager.getActivityIcon(getComponentName());
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}

		ImageView iconImageView = new ImageView(this);

		iconImageView.setLayoutParams(new LinearLayout.LayoutParams(
				getDp(30f), getDp(30f)));

		iconImageView.setImageDrawable(iconDrawable);

		mTitleContainer.addView(iconImageView);

		mTitleContainer.addView(title);

		mContainer.addView(mTitleContainer);
	}

	/**
	 * Resolves a style name such as DialogShareTitle to its resource id in the app's package;
	 * getIdentifier returns 0 when no such style exists. It reads applicationContext, so it needs
	 * an onCreate to have run.
	 */
	public static int getStyleFromResources(String style) {
		return applicationContext.getResources().getIdentifier(
				STYLE + style, null, applicationContext.getPackageName());
	}

	private void initContainer() {
		mContainer = new LinearLayout(this);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContainer.setLayoutParams(layoutParams);

		Bitmap bitmap = ImageLoader.loadFromResources(this,
				SHARE_DIALOG_BACKGROUND);
		mContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));

		mContainer.setPadding(getDp(LEFT_RIGHT_PADDING), getDp(5f),
				getDp(LEFT_RIGHT_PADDING), getDp(5f));

	}

	/**
	 * Converts dp to pixels rounded to the nearest pixel: dp × density + 0.5, then truncated. For
	 * example, 10 dp at density 2.0 gives 20.5, which becomes 20. Float arguments are autoboxed
	 * into the Float parameter.
	 */
	public int getDp(Float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return Float.valueOf(dp * scale + 0.5f).intValue();
	}

	protected abstract CommonShareClient createClient();

	/**
	 * Passed to the client on each Submit; when run, it shows a short toast and closes the dialog.
	 * Subclasses may override it.
	 */
	protected Runnable createSuccessRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				Toast.makeText(CommonShareActivity.this, SUCCESSFULLY_SENT,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}

	/**
	 * Called four times while the content row is built, and each answer is applied as returned.
	 */
	public abstract IShareActivityConfig getShareActivityConfig();

	/**
	 * Settings for the text field: its hint, whether the user may edit it, and whether it starts
	 * with the incoming status text.
	 */
	public interface IShareActivityConfig {

		public String getEditTextHint();

		public boolean isEditTextEditable();

		public boolean isEditTextAplyShareText();

	}

	protected abstract String getTitleClient();
}
