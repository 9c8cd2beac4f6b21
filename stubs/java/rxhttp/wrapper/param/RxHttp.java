// Stand-in for RxHttp's global settings: keeps the OkHttpClient and the two debug flags.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public class RxHttp {

    private static volatile OkHttpClient okHttpClient;
    private static volatile boolean debug;
    private static volatile boolean segmentPrint;

    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    public static void setDebug(boolean debugFlag, boolean segmentPrintFlag) {
        debug = debugFlag;
        segmentPrint = segmentPrintFlag;
    }
}
