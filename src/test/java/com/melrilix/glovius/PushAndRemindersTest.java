/*
 * Exercises push registration with the notification hub, pushed messages, locally scheduled
 * reminders and sign-out, with the app talking to a RecordingServer on loopback. Each test drives
 * the main looper with idle() after every action, so work the app posts there has run before
 * anything is asserted. setUp makes AsyncTask work run inline and forces the phone layout before
 * any screen starts. launchAndRegister starts the list screen and then runs the recorded
 * registration service by hand. Posted notifications and scheduled alarms are read back through
 * Robolectric's shadows, and their saved intents are replayed into the running list screen as a
 * tap or an alarm would deliver them.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.notification.LocalNotificationsBroadCastReceiver;
import com.melrilix.utils.NotificationSettings;
import com.melrilix.utils.PlayStoreUtils;
import com.melrilix.utils.UserCredentials;
import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Push registration with the notification hub, pushed messages, local reminders and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRemindersTest {

    private Application app;
    /**
     * A new server for each test; its constructor points the cloud.root system property at its
     * port, so it has to exist before any screen is built.
     */
    private RecordingServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RecordingServer();
        // Background work of AsyncTasks runs synchronously on the calling thread, so a task a
        // screen starts has finished by the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A static field is not reset when a new activity is built, so it is set here before each
        // test; the tablet case is switched on only through screen qualifiers later.
        FileListActivity.isTablet = false;
    }

    @After
    public void tearDown() {
        // Frees the port after each test, since setUp opens a new one every time.
        server.close();
    }

    /**
     * Runs every task queued on the main looper up to now; without this, messages and callbacks
     * that the app posted would not have run before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * commit() writes synchronously, so the id, email and active status are in MyPrefsFile before
     * the next screen is built and reads them.
     */
    private void logIn() {
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("userId", "0123456789abcdef0123456789abcdef0123")
                .putString("userEmail", "user@example.com")
                .putString("status", "active").commit();
    }

    /** Starts the list screen and runs the registration service it starts; returns the device token. */
    private ActivityController<FileListActivity> launchAndRegister() {
        ActivityController<FileListActivity> list = Robolectric.buildActivity(FileListActivity.class).setup();
        idle();
        // The list screen only asks for the service; Robolectric records the intent, which must
        // name GCMRegistrationIntentService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so registration with the hub and
        // the server call are done when it returns; the idle() that follows runs what it posted
        // back.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, service).create().handleIntent();
        idle();
        return list;
    }

    /**
     * A separate hub client built from the app's own hub name and listen connection string, used
     * only to read back the registrations that exist for a token.
     */
    private NotificationHub hub() {
        return new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, app);
    }

    /**
     * Fails unless exactly one notification is posted, so a duplicate post and a missing post both
     * fail here.
     */
    private Notification onlyNotification() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void deviceRegistersWithHubAndPushedFileReadyMessageOffersTheDownload() {
        logIn();
        ActivityController<FileListActivity> list = launchAndRegister();
        String token = PlayStoreUtils.getTokenId(app);
        assertFalse(token.isEmpty());
        // The token's registration holds two tags in this order: the platform, then the signed-in
        // email.
        assertEquals("[android, user@example.com]", java.util.Arrays.toString(hub().registrationsFor(token)));
        assertFalse(PlayStoreUtils.getRegistrationId(app).isEmpty());
        // form() returns the first request to that path, the one sent while the phone layout was
        // in force.
        assertEquals("mobile", server.form("/api/resetdevicenotifcation").get("devicetype"));

        // The message extra arrives URL-encoded; the assertion below expects the notification to
        // show it decoded, so part.step%20is%20ready becomes "part.step is ready".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "part.step%20is%20ready").putExtra("id", "file-1")
                .putExtra("fname", "part.step").putExtra("type", "Completed").putExtra("email", "user@example.com"));
        idle();
        Notification notification = onlyNotification();
        assertEquals("part.step is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Hands the notification's saved intent to the running list screen as a new intent, the
        // way a tap on the notification delivers it.
        list.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download part.step?", shadowOf(offer).getMessage().toString());

        // Started on a tablet-sized screen, the app tells the service that the device is a tablet.
        RuntimeEnvironment.setQualifiers("sw600dp");
        Robolectric.buildActivity(FileListActivity.class).setup();
        idle();
        // lastIndexOf picks the request made by this second start; the first one, from the phone
        // start, still says mobile.
        assertEquals("tablet", server.forms.get(server.paths.lastIndexOf("/api/resetdevicenotifcation")).get("devicetype"));
    }

    @Test
    public void firstStartSchedulesRemindersAndEachOpensItsSampleWhenTapped() throws Exception {
        ActivityController<FileListActivity> list = Robolectric.buildActivity(FileListActivity.class).setup();
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // First start schedules ten reminder alarms at once; no sign-in is needed for them.
        assertEquals(10, alarms.getScheduledAlarms().size());

        // getNextScheduledAlarm returns the earliest alarm still pending; fire() passes it to the
        // receiver, which posts the reminder.
        fire(alarms.getNextScheduledAlarm());
        Notification reminder = onlyNotification();
        assertEquals("View sample 3D files in Glovius", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The next day's reminder comes while the first is unread; each tap opens its own reminder's sample.
        fire(alarms.getNextScheduledAlarm());
        // A set of the filenames that the viewer was opened with, one per tapped reminder.
        Set<String> opened = new HashSet<>();
        for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            list.newIntent(shadowOf(each.contentIntent).getSavedIntent());
            idle();
            Intent viewer = shadowOf(list.get()).getNextStartedActivity();
            assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
            opened.add(viewer.getStringExtra("filename"));
        }
        // Two different names show that each notification kept its own intent; had both shared one
        // intent, the set would hold a single name.
        assertEquals(new HashSet<>(Arrays.asList("4-Axis Part.sldprt", "Balasso.sldasm")), opened);
    }

    /** The alarm goes off and the system hands its intent to the receiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Android keeps a copy of the intent made for each alarm; Robolectric keeps the one intent
        // the app reuses, so its code is put back.
        Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra("code", shadowOf(alarm.operation).getRequestCode());
        // The receiver is called directly with the application as context rather than through a
        // broadcast, and idle() runs the notification it posts.
        new LocalNotificationsBroadCastReceiver().onReceive(app, fired);
        idle();
    }

    @Test
    public void signingOutUnregistersTheDeviceFromTheHub() {
        logIn();
        launchAndRegister();
        String token = PlayStoreUtils.getTokenId(app);
        // Two entries for the token after registration, matching the two tags seen in the first
        // test.
        assertEquals(2, hub().registrationsFor(token).length);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        tapRow(settings.findViewById(R.id.settings_recycler_view), "Sign out");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // No registrations remain for the token, the signed-in state is gone and the stored
        // registration id is empty.
        assertEquals(0, hub().registrationsFor(token).length);
        assertFalse(new UserCredentials().isLoggedIn());
        assertTrue(PlayStoreUtils.getRegistrationId(app).isEmpty());
    }

    /**
     * Taps the first laid-out row that contains a TextView whose text is exactly title; a row
     * scrolled out of the RecyclerView has no child view, is not found, and the test fails.
     */
    private static void tapRow(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (hasText(row, title)) {
                // The centre is computed in the RecyclerView's coordinates, because getX and getY
                // are relative to the parent, which is the view receiving the events.
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up 10 ms apart at the same point, short enough to count as a tap
                // rather than a long press.
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        fail("no row " + title);
    }

    /**
     * Depth-first search of view and all its descendants; contentEquals compares characters, so
     * styled text with the same characters also matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
