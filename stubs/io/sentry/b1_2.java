// Stand-in for Sentry's SentryIntegrationPackageStorage (io.sentry), under its obfuscated name: the SDK packages in use
// and their versions.
package io.sentry;

import java.util.Map;
import java.util.TreeMap;

public final class b1_2 {
    private static final b1_2 INSTANCE = new b1_2();

    private final Map<String, String> packages = new TreeMap<>();

    /** getInstance under its obfuscated name. */
    public static b1_2 d() {
        return INSTANCE;
    }

    public synchronized void addPackage(String name, String version) {
        packages.put(name, version);
    }

    /**
     * checkForMixedVersions under its obfuscated name. Sentry's own packages must all share one version; each one
     * is logged when they do not.
     */
    public synchronized boolean c(ILogger logger) {
        String version = null;
        boolean mixed = false;
        for (Map.Entry<String, String> entry : packages.entrySet()) {
            if (!entry.getKey().startsWith("maven:io.sentry:")) {
                continue;
            }
            if (version == null) {
                version = entry.getValue();
            } else if (!version.equals(entry.getValue())) {
                mixed = true;
            }
        }
        if (mixed) {
            for (Map.Entry<String, String> entry : packages.entrySet()) {
                if (entry.getKey().startsWith("maven:io.sentry:")) {
                    logger.B(SentryLevel.ERROR, "The Sentry SDK packages have mixed versions: " + entry.getKey() + " is " + entry.getValue());
                }
            }
        }
        return mixed;
    }
}
