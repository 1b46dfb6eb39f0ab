// Replacement for the Tapsell SDK's disk cache settings: where cached files go and how many are kept.
package ir.tapsell.sdk.cache;

import java.io.File;

public final class DiskCache {
    public static final class CacheConfig {
        public File cacheDir;
        public int maxFileCount;
    }
}
