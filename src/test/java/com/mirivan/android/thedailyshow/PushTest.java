/*
 * Drives the app's push registration end to end under Robolectric. Before each test a Google push
 * service is made known to the package manager. runServices then runs each service the app
 * started, in order: intents for C2DMReceiver are handled at once, and every other one is recorded
 * in pushRequests as a request to Google. reply and direct broadcasts play Google's side, and the
 * host rule's server shows which registration ids the backend holds. The tests cover registering
 * from the splash, a message becoming a notification, unregistering, an error reply and the
 * settings checkbox.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.mirivan.android.c2dm.C2DMessaging;
import com.mirivan.android.c2dm.impl.C2DMReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Package of Google's push service; the REGISTER request must name it as its target package.
     */
    private static final String GSF = "com.google.android.gsf";

    @Rule
    public final AppHost host = new AppHost();

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the app asked of Google's push service. */
    private final List<Intent> pushRequests = new ArrayList<Intent>();

    /**
     * Runs before every test so that the app's implicit REGISTER and UNREGISTER intents resolve to
     * a service instead of finding none.
     */
    @Before
    public void installGooglesPushService() {
        // Google's push service, as the host has it
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // An installed package is needed before one of its services can be resolved.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = GSF;
        packages.installPackage(gsf);
        ComponentName service = new ComponentName(GSF, GSF + ".PushService");
        packages.addServiceIfNotPresent(service);
        // Both actions go on one filter, so the same service answers registering and
        // unregistering.
        IntentFilter register = new IntentFilter("com.google.android.c2dm.intent.REGISTER");
        register.addAction("com.google.android.c2dm.intent.UNREGISTER");
        packages.addIntentFilterForService(service, register);
    }

    /** Runs the services the app started, as the host would: its push service in turn. */
    private void runServices() {
        // Drains the started-service queue until it is empty. The main looper is idled first so
        // pending broadcasts reach their receivers and start their services, and again after each
        // handled intent because handling one can start another.
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // C2DMReceiver's work runs synchronously by calling onHandleIntent on a freshly
            // created instance; any other started service counts as a request to Google.
            if (intent.getComponent() != null && C2DMReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(C2DMReceiver.class, intent).create().get().onHandleIntent(intent);
            } else {
                pushRequests.add(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Google's answer to a registration request. */
    private void reply(String extra, String value) {
        // The category carries this app's package name, so the reply is addressed to this app's
        // receiver; runServices then lets the receiver's service process it.
        Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        reply.addCategory(app.getPackageName());
        reply.putExtra(extra, value);
        app.sendBroadcast(reply);
        runServices();
    }

    @Test
    public void theSplashRegistersThroughGoogleAndTheBackendThenMessagesShowAndUnregisteringRemovesTheId() {
        // The splash is set up and then destroyed; the registration it asked for must still be
        // queued after that.
        Robolectric.buildActivity(SplashVideoActivity.class).setup().destroy();
        runServices();
        // Index 0 is the first request to Google, the REGISTER.
        Intent request = pushRequests.get(0);
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(GSF, request.getPackage());
        assertEquals("push@localhost", request.getStringExtra("sender"));

        reply("registration_id", "reg 1");
        assertTrue(C2DMessaging.isRegistered(app));
        // The same map is read again at the end, after unregistering, and is expected to be empty
        // by then.
        Map<String, String> backend = host.server.registrations();
        assertEquals("com.mirivan.android.thedailyshow", backend.get("reg 1"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("c2dmEnabledPref", false));

        // A message delivered like a push: its two extras become the notification's ticker and
        // body.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.addCategory(app.getPackageName());
        message.putExtra("tickerText", "A new episode is up");
        message.putExtra("messageText", "Watch tonight's episode now.");
        app.sendBroadcast(message);
        runServices();
        // Index 0, because this message's notification is the first one posted in the test.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications().get(0);
        assertEquals("A new episode is up", notification.tickerText.toString());
        assertEquals("Watch tonight's episode now.", shadowOf(notification).getContentText().toString());
        assertEquals(SplashVideoActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The UNREGISTER is the second request to Google (index 1). Only Google's "unregistered"
        // reply clears the local state and the backend entry.
        C2DMessaging.unregister(app);
        runServices();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", pushRequests.get(1).getAction());
        reply("unregistered", GSF);
        assertTrue(C2DMessaging.isNotRegistered(app));
        assertTrue(backend.isEmpty());
    }

    @Test
    public void anErrorReplyLeavesTheAppNotRegistered() {
        // After the request the state is "registering". The ACCOUNT_MISSING error reply must
        // return it to "not registered" and must add nothing to the backend.
        C2DMessaging.register(app);
        runServices();
        assertTrue(C2DMessaging.isRegistering(app));

        reply("error", "ACCOUNT_MISSING");

        assertTrue(C2DMessaging.isNotRegistered(app));
        assertTrue(host.server.registrations().isEmpty());
    }

    @Test
    public void thePushPreferenceTurnsRegistrationOnAndOff() {
        // The settings screen is opened as a tab of MainTabActivity, where the c2dmPref checkbox
        // lives.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SettingsActivity more = AppHost.startTab(tabs, SettingsActivity.class);
        CheckBoxPreference push = (CheckBoxPreference) more.findPreference("c2dmPref");
        assertFalse(push.isChecked());

        // The change listener is called directly rather than clicking. The checkbox becomes
        // checked only after Google's registration reply is processed.
        push.getOnPreferenceChangeListener().onPreferenceChange(push, true);
        runServices();
        reply("registration_id", "reg 2");
        assertTrue(push.isChecked());
        assertEquals("com.mirivan.android.thedailyshow", host.server.registrations().get("reg 2"));

        // Turning it off works the same way: the box clears only after Google's "unregistered"
        // reply, and the backend entry is removed then.
        push.getOnPreferenceChangeListener().onPreferenceChange(push, false);
        runServices();
        reply("unregistered", GSF);
        assertFalse(push.isChecked());
        assertTrue(host.server.registrations().isEmpty());
    }

    @Test
    public void aRegisteredAppShowsThePushPreferenceCheckedWhateverWasStored() {
        C2DMessaging.register(app);
        runServices();
        reply("registration_id", "reg 3");
        // A stored false is written after registering, yet the box shows checked, so the
        // registered state decides what the box shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("c2dmPref", false).commit();

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SettingsActivity more = AppHost.startTab(tabs, SettingsActivity.class);

        assertTrue(((CheckBoxPreference) more.findPreference("c2dmPref")).isChecked());
    }
}
