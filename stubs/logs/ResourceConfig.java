// Stand-in for the analytics SDK's log resource settings (an invented package); null means not configured.
package logs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourceConfig {
    public final Map<String, Object> attributes = new LinkedHashMap<>();
    public String serviceName;
    public String serviceVersion;
    public String environment;
}
