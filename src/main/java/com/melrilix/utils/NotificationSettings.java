package com.melrilix.utils;

/**
 * Settings for registering with the Azure Notification Hub.
 */
public class NotificationSettings
{
    /**
     *
     * SenderId for Google Cloud Messaging.
     */
    public static String SenderId = "<SENDER_ID>";

    /**
     * Azure Notification Hub connection string.
     */
    public static String HubListenConnectionString = "Endpoint=sb://hub-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";

    /**
     * Azure Notification Hub hub name.
     */
    public static String HubName = "glovius";
}
