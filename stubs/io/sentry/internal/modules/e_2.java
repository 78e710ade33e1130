// Stand-in for Sentry's resources modules loader (io.sentry.internal.modules): a loads and keeps the "name:version" lines of sentry-external-modules.txt.
package io.sentry.internal.modules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class e_2 {
    private final ClassLoader classLoader;
    private Map<String, String> modules;

    public e_2(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** Reads the list once; later calls return the same map. A missing list gives no modules. */
    public synchronized Map<String, String> a() {
        if (modules != null) {
            return modules;
        }
        Map<String, String> loaded = new TreeMap<>();
        try (InputStream in = classLoader.getResourceAsStream("sentry-external-modules.txt")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    int colon = line.lastIndexOf(':');
                    if (colon > 0) {
                        loaded.put(line.substring(0, colon), line.substring(colon + 1));
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable list counts as no modules, as in Sentry.
        }
        modules = loaded;
        return modules;
    }
}
