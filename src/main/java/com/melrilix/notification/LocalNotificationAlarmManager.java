/*
 * Schedules the local-notification broadcasts, one per enabled code, a day apart.
 * setupAlarmForLocalNotifications fills a key-to-code map from saved flags and login state, turns
 * the codes into broadcast PendingIntents for LocalNotificationsBroadCastReceiver in a fixed
 * order, and sets one wake-up alarm per intent, each a day after the previous one, timed from when
 * this object was built.
 */
package com.melrilix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melrilix.utils.UserCredentials;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalNotificationAlarmManager {

    Context context;

    HashMap<String, Integer> notificationsCodeValues = new HashMap<>();

    /**
     * 86,400,000 ms; times the at most ten positions (up to 864,000,000) this stays within int
     * range.
     */
    int oneDayValue = 24*60*60*1000;
    /**
     * Captured once at construction, so every alarm is timed from when the manager was created,
     * not from when setup runs.
     */
    long currentSystemTime = System.currentTimeMillis();

    final SharedPreferences localNotificationprefs;

    public LocalNotificationAlarmManager(Context context) {
        this.context = context;
        // The same file and keys that the receiver checks again when an alarm fires.
        localNotificationprefs = context.getSharedPreferences(
                "LocalNotificationsPrefFile", Context.MODE_PRIVATE);
    }

    public void setupAlarmForLocalNotifications() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LocalNotificationsBroadCastReceiver.class);

        populateNotificationCodeValues();

        ArrayList<PendingIntent> arrayPendingIntents = new ArrayList<>();
        createPendingIntents(alarmIntent, arrayPendingIntents, notificationsCodeValues);

        createAlarmForPendingIntents(arrayPendingIntents, alarmManager);

    }

    private void populateNotificationCodeValues() {

        // A missing flag reads as true, so a feature counts as not yet tried until its flag is
        // saved as false.
        if (localNotificationprefs.getBoolean("sample_file_opened", true))
            notificationsCodeValues.put("sample_file_opened", 0);

        if (localNotificationprefs.getBoolean("sample_file_section", true))
            notificationsCodeValues.put("sample_file_section", 1);

        if (localNotificationprefs.getBoolean("sample_file_measurement", true))
            notificationsCodeValues.put("sample_file_measurement", 2);

        if (localNotificationprefs.getBoolean("sample_file_analyze", true))
            notificationsCodeValues.put("sample_file_analyze", 3);

        if (localNotificationprefs.getBoolean("my_first_time_upload", true))
            notificationsCodeValues.put("my_first_time_upload", 5);

        UserCredentials usercredentials = new UserCredentials();
        // Login code 4 is only added while the user is logged out; the four subscription codes 6
        // to 9 are always added.
        if (!usercredentials.isLoggedIn())
            notificationsCodeValues.put("login", 4);

        notificationsCodeValues.put("subscribe1", 6);
        notificationsCodeValues.put("subscribe2", 7);
        notificationsCodeValues.put("subscribe3", 8);
        notificationsCodeValues.put("subscribe4", 9);

    }

    private void createPendingIntents(Intent alarmIntent,
                                      ArrayList<PendingIntent> arrayPendingIntents,
                                      HashMap<String, Integer> mapForPendingIntents) {

        // The order of these checks sets each code's list position and so its day: with all flags
        // true and logged out, codes 0 to 9 fire on days 1 to 10 in code order, login before
        // upload.
        if (mapForPendingIntents.containsKey("sample_file_opened"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("sample_file_opened")));

        if (mapForPendingIntents.containsKey("sample_file_section"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("sample_file_section")));

        if (mapForPendingIntents.containsKey("sample_file_measurement"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("sample_file_measurement")));

        if (mapForPendingIntents.containsKey("sample_file_analyze"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("sample_file_analyze")));

        if (mapForPendingIntents.containsKey("login"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("login")));

        if (mapForPendingIntents.containsKey("my_first_time_upload"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("my_first_time_upload")));

        if (mapForPendingIntents.containsKey("subscribe1"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("subscribe1")));

        if (mapForPendingIntents.containsKey("subscribe2"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("subscribe2")));

        if (mapForPendingIntents.containsKey("subscribe3"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("subscribe3")));

        if (mapForPendingIntents.containsKey("subscribe4"))
            arrayPendingIntents.add(createPendingIntent(alarmIntent, mapForPendingIntents.get("subscribe4")));
    }

    private void createAlarmForPendingIntents(ArrayList<PendingIntent> pendingIntents, AlarmManager alarmManager) {
        // Example: logged in with only sample_file_section saved false gives codes 0, 2, 3, 5, 6,
        // 7, 8, 9, so upload code 5 lands at position 3 and fires four days after creation.
        for (int i = 0; i < pendingIntents.size(); i++) {
            setupLocalNotificationsAlarm(i, pendingIntents.get(i), alarmManager);
        }
    }

    public void setupLocalNotificationsAlarm(int position, PendingIntent alarmIntent, AlarmManager alarmManager) {

        long alarmTime = currentSystemTime + (oneDayValue * (position + 1));

        // RTC_WAKEUP uses wall-clock time and wakes the device; set does not repeat, so each code
        // fires once per scheduling.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
    }

    private PendingIntent createPendingIntent(Intent alarmIntent, int codeValue) {
        // The same Intent is reused; the code is both the extra and the request code, so each code
        // gets its own PendingIntent. An existing match is returned unchanged.
        alarmIntent.putExtra("code", codeValue);
        return PendingIntent.getBroadcast(context, codeValue, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
    }

}
