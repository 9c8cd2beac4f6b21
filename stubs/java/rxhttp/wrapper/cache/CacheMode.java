// Stand-in for RxHttp's cache modes.
package rxhttp.wrapper.cache;

public enum CacheMode {
    ONLY_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
