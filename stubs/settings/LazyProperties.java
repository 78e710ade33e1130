// Stand-in for the analytics SDK's device properties (an invented package), computed once when first read.
package settings;

import java.util.Map;

import kotlin.Lazy;

public final class LazyProperties {
    public final Lazy<Map<String, Object>> properties;

    public LazyProperties(Lazy<Map<String, Object>> properties) {
        this.properties = properties;
    }
}
