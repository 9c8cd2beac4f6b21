// Stand-in for RxHttp's cache settings: keeps the cache folder, its maximum size, the cache mode
// and the query keys left out of the cache key.
package rxhttp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import rxhttp.wrapper.cache.CacheMode;

public class RxHttpPlugins {

    private static volatile File cacheDir;
    private static volatile long cacheMaxSize;
    private static volatile CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static volatile Set<String> excludedCacheKeys = Collections.emptySet();

    public static void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludedCacheKeys = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(keys)));
    }
}
