// Stand-in for RxHttp's global settings: keeps the OkHttpClient and the two debug flags.
package l.f.i;

import okhttp3.OkHttpClient;

public class s {

    private static volatile OkHttpClient okHttpClient;
    private static volatile boolean debug;
    private static volatile boolean debugAll;

    public static void n(OkHttpClient client) {
        okHttpClient = client;
    }

    public static void r(boolean debugFlag, boolean debugAllFlag) {
        debug = debugFlag;
        debugAll = debugAllFlag;
    }
}
