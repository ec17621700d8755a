/*
 * Shows a guest's full schedule as a list in a sliding panel over the reminder container; tapping
 * an entry adds or removes the matching calendar event. The static instance tracks at most one
 * panel at a time: the constructor adds it to the fragment manager and hideIfExists removes it. A
 * static map of storage listeners, keyed by guest, lets screens such as GuestDetailsFragment
 * refresh their reminder button after the calendar changes here. Subclasses must supply
 * fromScreen.
 */
package com.mirivan.android.thedailyshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.adapter.ScheduleAdapter;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.thedailyshow.util.ReminderUtils;
import com.mirivan.android.thedailyshow.util.UiInitUtil;
import com.mirivan.android.xcalendar.XCalendar;
import com.mirivan.android.xcalendar.bo.CalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GuestReminderFragment extends GuestDetailsFragment {

    private ListView mListView;
    private TextView mLoadingView;
    private XCalendar xCalendar;

    /**
     * The panel currently shown, or null; the constructor and hideIfExists keep it in step with
     * the fragment transactions.
     */
    public static GuestReminderFragment instance;
    /**
     * Listeners per guest, plus a null key for listeners that want changes to any guest; the map
     * is static, so entries outlive their fragments until removeStorageListener takes them out.
     */
    private static HashMap<GuestItem, List<Runnable>> storageListeners = new HashMap<GuestItem, List<Runnable>>();
    private FragmentManager mFragmentManager;

    /**
     * Only a construction made while no panel is shown adds this fragment and records it; any
     * later one, while instance is set, is neither added nor stored, and its mFragmentManager
     * stays null.
     */
    public GuestReminderFragment(FragmentManager fragmentManager) {
        if (instance == null) {
            this.mFragmentManager = fragmentManager;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            fragmentTransaction.add(R.id.reminderFragment, this).commit();
            instance = this;
        }
    }

    /**
     * Removes the shown panel, using the slide-out animation only when withAnim is true, and
     * reports whether there was a panel to remove.
     */
    public static boolean hideIfExists(boolean withAnim) {
        if (instance != null) {
            FragmentTransaction fragmentTransaction =instance.mFragmentManager.beginTransaction();
                if(withAnim)
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
            fragmentTransaction.remove(instance).commit();
            instance = null;
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calendar must exist before the adapter and click handler in initReAirs use it; the
        // super call then builds the view from this class's contentView layout.
        this.xCalendar = new XCalendar(getActivity());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The panel has no reminder button of its own, and it shows the guest's main date in place
        // of the re-air list.
        view.findViewById(R.id.reminderButton).setVisibility(View.GONE);
        UiInitUtil.setText(view, R.id.date, getGuestItem().getDateAsString());

        mListView = (ListView)view.findViewById(R.id.listView);
        mLoadingView = (TextView)view.findViewById(R.id.loading);

        return view;
    }

    @Override
    protected int contentView() {
        return R.layout.guest_reminder;
    }

    @Override
    public void initReAirs(final List<ScheduleItem> result) {
        // Unlike the parent, this lists every schedule item, index 0 included, through
        // ScheduleAdapter.
        if (result != null) {
            final ScheduleAdapter scheduleAdapter = new ScheduleAdapter(getActivity(), result, xCalendar);

            // Runs after a calendar add or remove finishes: it refreshes the list, then notifies
            // the listeners for this guest and those registered under null.
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    scheduleAdapter.notifyDataSetChanged();

                    List<Runnable> listeners = storageListeners.get(getGuestItem());
                    if (listeners != null) {
                        for (Runnable listener : listeners) {
                            listener.run();
                        }
                    }

                    listeners = storageListeners.get(null);
                    if (listeners != null) {
                        for (Runnable listener : listeners) {
                            listener.run();
                        }
                    }
                }
            };

            mListView.setAdapter(scheduleAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

// Flurry-specific code
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put("value", fromScreen());
                    FlurryAgent.onEvent("AddScheduleReminder", flurryParams);


                    final ScheduleItem item = result.get(position);
                    try {
                        CalendarEvent calendarEvent = item.getCalendarEvent();
                        // Each tap toggles the event: an existing one is removed and a missing one
                        // is added.
                        if (xCalendar.isExists(calendarEvent)) {
                            xCalendar.removeEvent(calendarEvent, updateRunnable);
                        } else {
                            xCalendar.addEvent(calendarEvent, updateRunnable);
                        }
                    } catch (IllegalAccessException e) {
                        // When the calendar can't be accessed directly, the system calendar editor
                        // opens instead with a 30-minute event built from the item.
                        long startTime = item.getDateTime().getTime();
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", startTime);
                        intent.putExtra("endTime", startTime + 30 * ReminderUtils.MILSEC_IN_MINUTE);
                        intent.putExtra("title", item.getEpisodeName());
                        intent.putExtra("description", item.getEpisodeDescription());
                        startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public void success(List<ScheduleItem> result) {
        // The parent hides the date for an empty result; showing it again here keeps the guest's
        // date visible either way, and the loading text is hidden once data has arrived.
        super.success(result);
        if (getView() != null) {
            getView().findViewById(R.id.date).setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.GONE);
    }

    public abstract String fromScreen();

    /**
     * A null guest registers for changes to every guest; removeStorageListener takes one out.
     */
    public static void addStorageListener(GuestItem guestItem, Runnable listener) {
        List<Runnable> listeners = storageListeners.get(guestItem);
        if (listeners == null) {
            listeners = new ArrayList<Runnable>();
            storageListeners.put(guestItem, listeners);
        }
        listeners.add(listener);
    }

    public static void removeStorageListener(Runnable listener) {
        for (List<Runnable> listeners : storageListeners.values()) {
            listeners.remove(listener);
        }
    }
}
