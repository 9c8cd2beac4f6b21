/*
 * Configures the RxHttp library at app start. It builds an OkHttpClient with cookies persisted
 * under the external cache folder, 10-second connect, read and write timeouts, and SSL parameters
 * from HttpsUtils. It then registers that client with RxHttp, turns on debug output, and sets up a
 * response cache.
 */
package com.taltarex.yoidz.rings.media;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cache.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

/**
 * 网络操作初始化
 */
public class NetworkInitializer {

    private static OkHttpClient clientAuthority = new OkHttpClient.Builder().build();

    public static void initialize(Application app) {

        File cookies = new File(app.getExternalCacheDir(), "RxHttpCookie");
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置Cookie持久化
                .cookieJar(new CookieStore(cookies))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build();

        // Later RxHttp requests run on this configured client.
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);

        // The cache lives in "RxHttpCache" with a size limit of 100 * 1000 = 100000. The mode
        // requests the network first and falls back to the cached response when the request fails.
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // The "time" parameter is left out of cache keys. Requests that differ only in that value
        // therefore share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
