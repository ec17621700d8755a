/*
 * Shows a custom-layout hint toast again and again until stopped. One manager instance builds the
 * toast from a dynamic layout and posts a runnable that reschedules itself, and callers can
 * restart or stop that chain. After a reschedule the hint appears 10 seconds later, then every 15
 * seconds, until cancelShowHintMessage or clear removes the pending post. Layout size changes
 * reapply the stored bottom offset.
 */
package com.mirivan.android.cst.base.hint;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mirivan.android.cst.base.util.DynamicLayoutItemsInitializer;
import com.mirivan.android.cst.base.view.listener.OnSizeChangedListener;

public class HintMessageManager {

    /**
     * Each run shows the toast and queues itself again, so one post turns into an endless repeat
     * that only removeCallbacks ends.
     */
    public class ShowHintMessageRunnable implements Runnable {
        @Override
        public void run() {
            mHintMessage.show();
            scheduleShowHintMessage(HINT_MESSAGE_DELAY_ON_RESCHEDULING);
        }
    }

    /**
     * Runnables posted with postDelayed run as the message callback and never reach handleMessage.
     * This method only serves messages sent with a Runnable in obj.
     */
    public class ShowHintMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Runnable runnable = (Runnable) msg.obj;
            runnable.run();
        }
    }

    private static HintMessageManager instance = null;

    private static final int HINT_MESSAGE_DELAY = 10000;

    private static final int HINT_MESSAGE_DELAY_ON_RESCHEDULING = 15000;

    @SuppressWarnings("unused")
    private static final int HINT_MESSAGE_SHOWTIME_LENGTH = 5000;

    private static final int TOAST_DURATION = Toast.LENGTH_LONG;

    private final Toast mHintMessage;

    /**
     * Created with no Looper argument, so it binds to the thread that first calls getInstance, and
     * that thread must have a Looper.
     */
    private final ShowHintMessageHandler mShowHintMessageHandler = new ShowHintMessageHandler();

    private final ShowHintMessageRunnable mShowHintMessageRunnable = new ShowHintMessageRunnable();

    /**
     * Last positive height passed to setPosition, reused whenever the layout resizes.
     */
    private int mYOffset = 0;

    private HintMessageManager(Activity activity) {
        View layout = DynamicLayoutItemsInitializer.initializeHintMessageLayout(activity,
            new OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    setPosition(-1);
                }

            });
        mHintMessage = new Toast(activity);
        mHintMessage.setDuration(TOAST_DURATION);
        mHintMessage.setView(layout);
    }

    /**
     * The first activity passed builds the only instance. Later calls get that same instance back,
     * whatever activity they pass, until clear.
     */
    public static HintMessageManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new HintMessageManager(activity);
        }
        return instance;
    }

    public void scheduleShowHintMessage(int delay) {
        mShowHintMessageHandler.postDelayed(mShowHintMessageRunnable, delay);
    }

    /**
     * Example: called at t=0, the hint shows at 10 s, 25 s, 40 s and so on.
     */
    public void rescheduleShowHintMessage() {
        cancelShowHintMessage();
        scheduleShowHintMessage(HINT_MESSAGE_DELAY);
    }

    /**
     * Hides a toast already on screen and drops the pending post, which also ends the repeat
     * chain.
     */
    public void cancelShowHintMessage() {
        mHintMessage.cancel();
        mShowHintMessageHandler.removeCallbacks(mShowHintMessageRunnable);
    }

    /**
     * A non-positive height, such as the -1 from the size listener, keeps the stored offset and
     * only reapplies gravity.
     */
    public void setPosition(int height) {
        if (height > 0) {
            mYOffset = height;
        }
        mHintMessage.setGravity(Gravity.BOTTOM, 0, mYOffset);
    }

    /**
     * Stops a scheduled hint before the instance is dropped, so its repeat chain ends with it.
     */
    public static void clear() {
        if (instance != null) {
            instance.cancelShowHintMessage();
        }
        instance = null;
    }
}
