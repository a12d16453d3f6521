package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Azure Notification Hubs' client (not served; the hub is an outside service). It keeps
 * the hub's registrations on the device, in the SharedPreferences file "notificationhub_<hub name>":
 * one entry per registration id, holding the device handle and the tags. registrationsFor tells which
 * tags a handle is registered with.
 */
public class NotificationHub {

    private final String hubName;
    private final SharedPreferences registrations;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        if (connectionString == null || !connectionString.contains("Endpoint=")) {
            throw new IllegalArgumentException("connectionString");
        }
        hubName = notificationHubPath;
        registrations = context.getApplicationContext().getSharedPreferences("notificationhub_" + hubName, Context.MODE_PRIVATE);
    }

    /** Registers the handle with the tags, replacing its earlier registrations. */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        for (String tag : tags) {
            if (tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("tag");
            }
        }
        unregisterAll(pnsHandle);
        String registrationId = UUID.randomUUID().toString();
        registrations.edit().putString(registrationId, pnsHandle + "\n" + String.join("\n", tags)).commit();
        return new Registration(registrationId);
    }

    /** Removes every registration of the handle. */
    public void unregisterAll(String pnsHandle) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        SharedPreferences.Editor editor = registrations.edit();
        for (Map.Entry<String, ?> entry : registrations.getAll().entrySet()) {
            if (((String) entry.getValue()).split("\n")[0].equals(pnsHandle)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /** The tags the handle is registered with, or an empty array. */
    public String[] registrationsFor(String pnsHandle) {
        for (Object value : registrations.getAll().values()) {
            String[] parts = ((String) value).split("\n");
            if (parts[0].equals(pnsHandle)) {
                return Arrays.copyOfRange(parts, 1, parts.length);
            }
        }
        return new String[0];
    }
}
