// Stand-in for a cache library's cache object, made from its settings and key source.
package caching;

import keys.KeySource;
import settings.CacheSettings;

public final class CacheEntry {
    public final CacheSettings settings;
    public final KeySource keySource;

    public CacheEntry(CacheSettings settings, KeySource keySource) {
        this.settings = settings;
        this.keySource = keySource;
    }
}
