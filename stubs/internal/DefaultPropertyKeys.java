// Stand-in for the analytics SDK's list of device property keys (an invented package).
package internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DefaultPropertyKeys {
    public static final Set<String> keys = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList("$os_name", "$os_version", "$app_namespace", "$app_version")));

    private DefaultPropertyKeys() {
    }
}
