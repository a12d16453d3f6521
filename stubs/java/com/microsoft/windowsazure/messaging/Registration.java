package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for an Azure Notification Hubs registration (see NotificationHub).
 */
public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
