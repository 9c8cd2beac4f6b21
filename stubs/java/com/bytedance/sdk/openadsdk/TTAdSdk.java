// Stand-in for the ad SDK's entry point: initialises without network, keeps the config it is
// given, and hands out a manager that has no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager() {
    };

    private static TTAdConfig config;
    private static boolean initialised;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        synchronized (TTAdSdk.class) {
            config = adConfig;
            initialised = true;
        }
        if (callback != null) callback.success();
    }

    public static synchronized TTAdManager getAdManager() {
        return initialised ? MANAGER : null;
    }

    public static synchronized void updateAdConfig(TTAdConfig adConfig) {
        if (adConfig == null) return;
        if (config != null) {
            config.setData(adConfig.getData());
        } else {
            config = adConfig;
        }
    }

    public static synchronized TTAdConfig getConfig() {
        return config;
    }
}
