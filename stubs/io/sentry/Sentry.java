// Stand-in for Sentry's Sentry (io.sentry): the clean-up of a stale file or directory, under its obfuscated name f.
package io.sentry;

import java.io.File;

public final class Sentry {
    private Sentry() {
    }

    /** Deletes the file, or the directory with all it holds. A missing file is left alone. */
    public static void f(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                f(child);
            }
        }
        file.delete();
    }
}
