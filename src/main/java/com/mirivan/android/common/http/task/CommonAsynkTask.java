/*
 * Runs one loading step off the main thread and routes its outcome to at most one callback on the
 * main thread. A subclass supplies the input through getInstance and the work through load, and
 * startLoad passes the input to load via execute. doInBackground turns failures into flags, and
 * onPostExecute closes the optional progress dialog, then picks no-connection, parse-error,
 * other-error or success in that order of priority. The task registers itself with ContextHolder
 * on construction and clears that registration just before success.
 */
package com.mirivan.android.common.http.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mirivan.android.common.ContextHolder;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.ui.MessageBuilder;

public abstract class CommonAsynkTask<C, T> extends
		AsyncTask<C, Object, T> implements MessageBuilder.IAfterClickOkIfNoConnection {

    private static final String MSG_LOADING = "Loading...";
    private static final String MSG_BACKGROUND = "Will continue in the background";
	
	private ProgressDialog mProgressDialog;
	private boolean mShowLoading = false;
	private boolean mConnectionProblem = false;
	private boolean mCheckInternetConnection = false;
	private ParseContentException mParseContentException;
	private Throwable mOtherError;
	/**
	 * Set by startLoad so that execute runs at most once through it.
	 */
	private boolean isStarted = false;
	/**
	 * Becomes true only after success has returned inside onPostExecute.
	 */
	private boolean isSuccessfulFinish =false;
	/**
	 * Set at the start of onPostExecute so the dismiss listener can tell that dismissal apart from
	 * any earlier one.
	 */
	private boolean isCancelLoadingDialog = false;
	
	private Context mContext;

	public CommonAsynkTask() {
		// Delegates with a null context, so there is no dialog and no connection check, and the
		// task is registered under a null context.
		this(false, false, null);
	}
	
	public CommonAsynkTask(boolean showLoading, boolean checkInternetConnection) {
	    this.mShowLoading = showLoading;
	    mCheckInternetConnection = checkInternetConnection;
	    // The context is looked up only when the dialog or the no-connection message needs it;
	    // otherwise it stays null.
	    if (mShowLoading || mCheckInternetConnection) {
	    	mContext = ContextHolder.getInstance().getContext();
	    }
	    ContextHolder.getInstance().signTask(mContext, this);
	}
	
    public CommonAsynkTask(boolean showLoading, boolean checkInternetConnection, Context context) {
        this.mShowLoading = showLoading;
        this.mContext = context;
        mCheckInternetConnection = checkInternetConnection;
        ContextHolder.getInstance().signTask(mContext, this);
    }


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mShowLoading) {
			// The setCancelable(false) call below overrides the cancelable argument, so the user
			// cannot cancel the dialog.
			mProgressDialog = ProgressDialog.show(mContext, "", MSG_LOADING, true, true);
	        mProgressDialog.setCancelable(false);

	        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal before onPostExecute sets the flag shows a toast saying
					// loading goes on in the background.
					if (!isCancelLoadingDialog) {
						Toast.makeText(mContext, MSG_BACKGROUND , Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	protected T doInBackground(C... params) {
		// With no parameter, load is never called and null reaches onPostExecute, which treats it
		// as a success unless setOtherError was called.
		if (params != null && params.length > 0) {
			try {
				return load(params[0]);
			} catch (InternetConnectionException e) {
				mConnectionProblem = true;
			} catch (IllegalArgumentException e) {
				mParseContentException = new ParseContentException(e);
			} catch (IllegalStateException e) {
				mParseContentException = new ParseContentException(e);
			}
		}
		return null;
	}
	
	public abstract T load(C loader) throws InternetConnectionException;
	
	@Override
	protected void onPostExecute(T result) {
		// Set first so that the dismissal below does not show the background toast.
		isCancelLoadingDialog = true;
	    if(mShowLoading && mProgressDialog != null && mProgressDialog.isShowing()) {
	    	// A finishing activity keeps its dialog, and any exception from dismiss is swallowed.
	    	if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            } else {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
            }
	    }
		// A connection failure takes priority over every other outcome; without the check flag,
		// the task ends with no callback at all.
		if(mConnectionProblem) {
			if (mCheckInternetConnection) {
				onNoConnection();
			}
		} else if(mParseContentException != null) {
			onParseContentException(mParseContentException);
			mParseContentException = null;
		} else if(mOtherError != null) {
			onOtherError(mOtherError);
		} else {
		    // Success runs only while the activity is alive; otherwise there is no callback and
		    // isSuccessfulFinished stays false.
		    if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing()) {
                    ContextHolder.getInstance().signTask(mContext, null);
                    success(result);
                    isSuccessfulFinish = true;
                }
            } else {
                ContextHolder.getInstance().signTask(mContext, null);
                success(result);
                isSuccessfulFinish = true;
            }
		}
	}

	/**
	 * Called after loading when parsing the content received from the HTTP server failed.
	 * 
	 * @param ex Parse Content Exception
	 */
	public abstract void onParseContentException(ParseContentException ex);
	
	/**
	 * By default it does nothing. Should be reimplemented in subclass if client code wants 
	 * to process specific errors.
	 */
	protected void onOtherError(Throwable otherError) {
		// by default does nothing. Should be reimplemented in subclass if client code wants 
		// to process specific errors. 
	}
	
	/**
	 * If this is set before onPostExecute, the outcome goes to onOtherError unless a connection or
	 * parse error was recorded.
	 */
	public void setOtherError(Throwable otherError) {
		this.mOtherError = otherError;
	}
	
    public void onNoConnection() {
        MessageBuilder.buildNoConnection(mContext, this);
    }
    
	public abstract void success(T result);
	
	/**
	 * Together with a null return from load, this sends onPostExecute to onParseContentException
	 * instead of success.
	 */
	protected void setParseContentException(Throwable ex) {
		mParseContentException = new ParseContentException(ex);
	}

	@Override
    public void afterClickOkIfNoConnection() {
       
    }

    public boolean isCheckInternetConnection() {
        return mCheckInternetConnection;
    }
    
    /**
     * Repeat calls are ignored; the value from getInstance becomes the single parameter that
     * doInBackground passes to load.
     */
    public void startLoad() {
        if (!isStarted) {
            isStarted = true;
            this.execute(getInstance());
        }
    }
    
    protected abstract C getInstance();
    
    protected Context getContext() {
		return mContext;
	}

	public boolean isStarted() {
        return isStarted;
    }

	public boolean isSuccessfulFinished() {
		return isSuccessfulFinish;
	}
}
