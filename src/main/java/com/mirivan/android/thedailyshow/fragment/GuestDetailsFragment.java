/*
 * Shows one guest's details and re-air times, and wires a reminder button that opens a
 * GuestReminderFragment for that guest. Only the guest's title is kept in the arguments;
 * getGuestItem resolves it through ContentProvider on first use and caches it. onCreateView builds
 * the view with the guest detail builder and registers a storage listener. onActivityCreated
 * passes the guest's schedule list to success, which fills in the re-airs or hides the date and
 * button. When the guest cannot be found, both lifecycle methods send the user to MainTabActivity
 * on the schedule tab instead.
 */
package com.mirivan.android.thedailyshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.CoreApplication;
import com.mirivan.android.thedailyshow.MainTabActivity;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.builder.IGuestDetailBuilder;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.thedailyshow.util.GuestInitUtils;
import com.mirivan.android.thedailyshow.util.UiInitUtil;
import com.mirivan.android.xcalendar.XCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuestDetailsFragment extends Fragment implements ISuccess<List<ScheduleItem>> {
    private GuestItem guestItem;
    private View mView;
    private IGuestDetailBuilder mGuestDetailBuilder = GuestInitUtils.getGuestDetailBuilder();
    private Runnable mStorageListener;

    String GUEST_REMINDER_EVENT = "Guest Reminder Event";

    /**
     * Only the title, the origin screen and the recent flag go into the arguments, so the fragment
     * can be recreated from its Bundle; the GuestItem passed in is not kept.
     */
    public static GuestDetailsFragment newInstance(GuestItem guestItem, String fromScreen, boolean isMostRecent) {
        GuestDetailsFragment guestDetailsFragment = new GuestDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMostRecent", isMostRecent);
        bundle.putString("fromScreen", fromScreen);
        bundle.putString("guestTitle", guestItem.getTitle().toString());
        guestDetailsFragment.setArguments(bundle);

        return guestDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment has no place in the layout, so no view is built.
        if (container == null) {
            return null;
        }
        GuestItem guestItem = getGuestItem();
        mView = inflater.inflate(contentView(), null);

        if (guestItem != null) {
            mGuestDetailBuilder.init(this.getActivity(),mView, guestItem);

            // The listener is kept in a static map until onDestroyView removes it with the view.
            mStorageListener = new Runnable() {
                @Override
                public void run() {
                    initRemindButton();
                }
            };
            GuestReminderFragment.addStorageListener(guestItem, mStorageListener);

        } else {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            intent.putExtra("need_to_clear", true);
            intent.putExtra("set_tab", "tab_schedule");
            startActivity(intent);
        }
        return mView;
    }

    /**
     * Overridable layout hook; a subclass can swap in its own layout while still running the
     * builder's init.
     */
    protected int contentView() {
        return mGuestDetailBuilder.getLayoutResource();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here stops the static map in GuestReminderFragment from calling
        // initRemindButton on a destroyed view.
        GuestReminderFragment.removeStorageListener(mStorageListener);
        mStorageListener = null;
    }

    @Override
    public void success(List<ScheduleItem> result) {
        // The result may arrive after the fragment has been detached, when getString and the views
        // are no longer usable, so it returns early.
        if(!isAdded()){
            return;
        }

        if (result != null && result.size() > 0) {
            initReAirs(result);
        } else {
            mView.findViewById(R.id.date).setVisibility(View.GONE);
            mView.findViewById(R.id.reminderButton).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the re-air text starting at index 1, so the first schedule item is left out, and
     * groups consecutive items that share a re-air date under one heading. For example, items 1 to
     * 3 with dates D1, D1, D2 and times t1, t2, t3 produce "\nD1\nt1, t2\nD2\nt3", which is
     * formatted into the re-airs label.
     */
    public void initReAirs(final List<ScheduleItem> result) {
        String reAirs = getString(R.string.airtimes_re_airs_label);
        StringBuilder sb = new StringBuilder();
        String lastReAirDate = null;
        int size = result.size();
        for (int i = 1; i < size; i++) {
            ScheduleItem scheduleItem = result.get(i);

            String date = scheduleItem.getGuestReAirDate();
            if (lastReAirDate != null && date.equals(lastReAirDate)) {
                sb.append(", ");
            } else {
                sb.append("\n");
                lastReAirDate = date;
                sb.append(lastReAirDate);
                sb.append("\n");
            }

            sb.append(scheduleItem.getDateAsString());
        }

        // A single item means there are no re-airs, so the date field is blanked instead of
        // showing an empty label.
        if (size == 1) {
            UiInitUtil.setText(mView, R.id.date, "");
        } else {
            String reAirTimes = String.format(reAirs, sb.toString());
            UiInitUtil.setText(mView, R.id.date, reAirTimes);
        }

        mView.findViewById(R.id.reminderButton).setVisibility(View.VISIBLE);

        mView.findViewById(R.id.reminderButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Constructing the anonymous subclass is enough to show it, because the
                        // GuestReminderFragment constructor adds it to the fragment manager unless
                        // a panel is already showing.
                        final GuestItem guestItem = getGuestItem();
                        GuestReminderFragment guestReminderFragment = new GuestReminderFragment(getFragmentManager()) {
                            @Override
                            public GuestItem getGuestItem() {
                                return guestItem;
                            }

                            @Override
                            public boolean isMostRecent() {
                                return false;
                            }

                            @Override
                            public String fromScreen() {
                                return GuestDetailsFragment.this.getFromScreen();
                            }
                        };
                    }
                }
        );

        initRemindButton();
    }

    public void tagGuestReminderEvent(String guestName,String date) {
        ((CoreApplication) getActivity().getApplication()).getLocalyticsSession().open();

        Map<String, String> values = new HashMap<String, String>();
        values.put("DATE", String.valueOf(date));
        values.put("GUEST NAME", guestName);

        ((CoreApplication) getActivity().getApplication()).getLocalyticsSession().tagEvent(GUEST_REMINDER_EVENT, values);
    }

    /**
     * Sets the button icon according to whether the guest's event is in the calendar. It runs
     * after re-airs load and on every storage listener call, and each scheduled case also logs an
     * analytics event and shows a toast.
     */
    public void initRemindButton() {
        try {
            if (getGuestItem().isScheduled(new XCalendar(getActivity()))) {
                tagGuestReminderEvent(getGuestItem().getTitle().toString(),getGuestItem().getDateAsString());
                Toast.makeText(getActivity(), "Reminder Scheduled", Toast.LENGTH_LONG).show();
                mView.findViewById(R.id.reminderButton).setBackgroundResource(R.drawable.ic_schedule_enabled);
            } else {
                mView.findViewById(R.id.reminderButton).setBackgroundResource(R.drawable.ic_schedule);
            }
        } catch (IllegalAccessException e) {
            //calendar not supported
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GuestItem guestItem = getGuestItem();
        if (guestItem != null) {
            success(guestItem.getListScheduleItems());
        } else {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            intent.putExtra("need_to_clear", true);
            intent.putExtra("set_tab", "tab_schedule");
            startActivity(intent);
        }
    }

    public boolean isMostRecent() {
        return getArguments().getBoolean("isMostRecent", false);
    }

    /**
     * Caches the lookup by title so later calls don't query ContentProvider again; it can still
     * return null if no guest has that title.
     */
    public GuestItem getGuestItem() {
        if (guestItem == null) {
            guestItem = ContentProvider.get(getActivity()).getGuestItemByTitle(getArguments().getString("guestTitle"));
        }

        return guestItem;
    }

    public String getFromScreen() {
        return getArguments().getString("fromScreen");
    }
}
