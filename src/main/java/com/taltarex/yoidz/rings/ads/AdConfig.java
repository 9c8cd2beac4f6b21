package com.taltarex.yoidz.rings.ads;

/**
 * Ad settings: the SDK's set-up mode (2 leaves out the download network types) and the app's id there.
 */
public class AdConfig {

    public static int adMode = 1;

    /**
     * Placeholder: no id on the ad platform is registered for this build.
     */
    private static final String SDK_APP_ID = "0";

    public static String getSdkAppId() {
        return SDK_APP_ID;
    }
}
