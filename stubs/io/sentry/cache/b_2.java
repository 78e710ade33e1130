// Stand-in for Sentry's cache-folder helper under its obfuscated name (io.sentry.cache.b_2).
package io.sentry.cache;

import io.sentry.SentryOptions;
import java.io.File;

public final class b_2 {
    private b_2() {
    }

    /** The named folder inside the options' cache folder, created if needed; null without a cache folder. */
    public static File b(String name, SentryOptions options) {
        String cacheDir = options.getCacheDirPath();
        if (cacheDir == null) return null;
        File dir = new File(cacheDir, name);
        dir.mkdirs();
        return dir;
    }
}
