// Stand-in for RxHttp's cache settings: keeps the cache folder, its maximum size, the cache mode
// and the query keys left out of the cache key.
package l;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class e_2 {

    private static volatile File cacheDir;
    private static volatile long cacheMaxSize;
    private static volatile l.f.b.b cacheMode = l.f.b.b.ONLY_NETWORK;
    private static volatile Set<String> excludedCacheKeys = Collections.emptySet();

    public static void h(File dir, long maxSize, l.f.b.b mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    public static void j(String... keys) {
        excludedCacheKeys = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(keys)));
    }
}
