package com.mirivan.android.thedailyshow.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.mirivan.android.common.ui.DialogBuilder;
import com.mirivan.android.thedailyshow.R;

import java.util.HashMap;

/**
 * Process-wide singleton that defers parse errors per tab and keeps at most one error dialog open
 * at a time.
 */
public class ErrorDialogController {
  private HashMap<String, String> tabErrorStorage = new HashMap<String, String>();
  private static ErrorDialogController instance = new ErrorDialogController();
  private boolean isDialogShow = false;

  private ErrorDialogController() {
  }

  public static ErrorDialogController getInstance() {
    return instance;
  }

  private IOnErrorHandler onErrorHandler;

  public static interface IOnErrorHandler {
    public boolean isShowError(String error);

    public Activity getActivity();
  }

  /**
   * Error for a single tab, with no paired tab.
   */
  public void putError(String belowTabId) {
    putError(belowTabId, null);
  }

  /**
   * Requires setOnErrorHandler to have been called first. A tab pair is linked in both directions
   * so whichever tab is shown first reports the error; if one is visible now, the error is shown
   * at once and the other side's link is cleared.
   */
  public void putError(String belowTabId, String aboveTabId) {
    // Check whether we need to show or save error
    if (onErrorHandler.isShowError(belowTabId)) {
      showError(onErrorHandler.getActivity());
      // we need to remove relation
      if (aboveTabId != null) {
        tabErrorStorage.remove(aboveTabId);
      }
    } else if (aboveTabId != null && onErrorHandler.isShowError(aboveTabId)) {
      showError(onErrorHandler.getActivity());
      // we need to remove relation
      tabErrorStorage.remove(belowTabId);
    } else {
      // save tab for show error later
      tabErrorStorage.put(belowTabId, aboveTabId);
      if (aboveTabId != null) {
        tabErrorStorage.put(aboveTabId, belowTabId);
      }
    }
  }

  /**
   * Shows a pending error once, then forgets it and its paired tab's link; the key may map to
   * null and still counts as pending.
   */
  public void checkAndShow(String tabId) {
    if (tabErrorStorage.containsKey(tabId)) {
      showError(onErrorHandler.getActivity());
      String pairedTabId = tabErrorStorage.remove(tabId);
      if (pairedTabId != null) {
        tabErrorStorage.remove(pairedTabId);
      }
    }
  }

  public void showError(Activity context) {

    // Further calls are ignored until the user taps the dialog button, which resets the flag.
    if (!isDialogShow) {
      isDialogShow = true;
      DialogBuilder.simple(context, context.getString(R.string.error_parse_content),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              isDialogShow = false;
              dialog.dismiss();
            }
          });
    }

  }

  public void setOnErrorHandler(IOnErrorHandler onErrorHandler) {
    this.onErrorHandler = onErrorHandler;
  }
}
