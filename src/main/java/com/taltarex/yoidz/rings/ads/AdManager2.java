/*
 * Static helper that starts the ad SDK once per process and keeps the personalised-ads switch in
 * shared preferences. init calls initSdk, which builds a TTAdConfig from AdConfig's app id and
 * mode, plus a JSON data string made from the stored switch. Later calls skip the SDK and report
 * success at once. setAdNoticeOpen saves a new value and sends an updated data string to the
 * running SDK.
 */
package com.taltarex.yoidz.rings.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.taltarex.yoidz.rings.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager2 {
    /**
     * Set as soon as init is issued, not when it succeeds, so in this process a failed start is
     * never tried again.
     */
    private static boolean initialized = false;

    /**
     * 构建TTAdConfig配置信息
     *
     * @return 构建TTAdConfig配置信息
     */
    private static TTAdConfig buildConfig() {
        // AdConfig.adMode 2 uses a builder without directDownloadNetworkType(), and any other mode
        // includes it. supportMultiProcess(false) and build() apply to whichever builder the
        // ternary picks.
        return (AdConfig.adMode == 2 ?
                new TTAdConfig.Builder()
                        .appId(AdConfig.getSdkAppId())
                        .data(buildDataJson(isAdNoticeOpen()))
                        .useTextureView(true)
                        .debug(false)
                        .allowShowNotify(true) : //是否允许sdk展示通知栏提示
                        new TTAdConfig.Builder()
                                .appId(AdConfig.getSdkAppId())
                                .directDownloadNetworkType()
                                .data(buildDataJson(isAdNoticeOpen()))
                                .useTextureView(true)
                                .allowShowNotify(true)
                                .debug(false)).supportMultiProcess(false)
                .build();
    }

    private static void initSdk(TTAdSdk.InitCallback callback) {
        // On the first call the callback goes to the SDK. On any later call it is invoked here,
        // synchronously, with success.
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            initialized = true;
        } else {
            if (callback != null) {
                callback.success();
            }
        }
    }

    /**
     * 获取广告管理者
     *
     * @return 广告管理者
     */
    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 设置一个个性化广告数据的json数组
     *
     * @return json数组
     */
    private static String buildDataJson(boolean isOpen) {
        // Produces a one-element array such as [{"name":"personal_ads_type","value":"1"}]. If
        // building the JSON throws, the empty string is returned.
        String buildDataJson = "";

        try {
            JSONArray buildDataJsonArray = new JSONArray();

            JSONObject buildDataJsonObject = new JSONObject();
            buildDataJsonObject.put("name", "personal_ads_type");
            buildDataJsonObject.put("value", isOpen ? "1" : "0"); /*PersonalType*/

            buildDataJsonArray.put(buildDataJsonObject);

            buildDataJson = buildDataJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildDataJson;
    }

    /**
     * 标识广告通知开关
     *
     * @return 广告通知开关标识
     * <p>
     * （true打开通知， false 关闭通知）
     */
    public static boolean isAdNoticeOpen() {
        // A missing key defaults to true, so the data value is "1" until the switch is turned off.
        SharedPreferences prefs = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        //adNoticeOpen表示广告通知开关打开 (true 打开, false 关闭)
        return prefs.getBoolean("isOpen", true);
    }

    /**
     * 初始化穿山甲广告对象
     */
    public static void init(TTAdSdk.InitCallback callback) {
        //初始化穿山甲sdk
        initSdk(callback);
    }

    /**
     * 设置广告通知开关
     *
     * @param isOpen（true打开通知， false 关闭通知）
     */
    public static void setAdNoticeOpen(boolean isOpen) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isAdNoticeOpen already returns the new value.
        prefs.edit().putBoolean("isOpen", isOpen).apply();
        // This config carries only the data string built from the new value, not the app id or the
        // other init options.
        TTAdConfig config = new TTAdConfig.Builder()
                .data(buildDataJson(isOpen))
                .build();
        TTAdSdk.updateAdConfig(config);
    }
}
