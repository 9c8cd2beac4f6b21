package com.taltarex.yoidz.rings.media;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import l.e_2;
import l.f.b.b;
import l.f.l.a;

import okhttp3.OkHttpClient;

/**
 * 网络操作初始化
 */
public class NetworkInitializer {

    private static OkHttpClient clientAuthority = new OkHttpClient.Builder().build();

    public static void initialize(Application app) {

        File cookies = new File(app.getExternalCacheDir(), "RxHttpCookie");
        a.c sslParams = a.c();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置Cookie持久化
                .cookieJar(new l.f.e.a(cookies))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.a, sslParams.b)
                .build();

        l.f.i.s.n(okHttpClient);
        l.f.i.s.r(true, true);

        e_2.h(new File(app.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, b.REQUEST_NETWORK_FAILED_READ_CACHE);

        e_2.j("time");
    }
}
