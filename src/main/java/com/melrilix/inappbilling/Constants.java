/*
 * Names the two subscription product ids that the billing code requests and matches.
 */
package com.melrilix.inappbilling;

public class Constants {
    public static final String GLOVIUS_CLOUD_ANNUAL= "glovius.cloud.annual";
    public static final String GLOVIUS_CLOUD_MONTHLY = "glovius.cloud.monthly";
}
