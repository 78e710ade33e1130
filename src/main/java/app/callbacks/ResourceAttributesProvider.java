package app.callbacks;

import internal.DefaultPropertyKeys;

import settings.LazyProperties;

import logs.ResourceConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import java.util.Set;

import kotlin.jvm.functions.Function0;

/**
 * A kind of 0 returns the current session, and any other kind builds the resource attribute map.
 */
public final class ResourceAttributesProvider implements Function0 {
    public final int kind;
    public final ReplayContext context;

    public ResourceAttributesProvider(ReplayContext context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ReplayContext replayContext = this.context;
        switch (this.kind) {
            case 0:
                return replayContext.sessionHolder.session;
            default:
                Set<String> set = DefaultPropertyKeys.keys;
                ResourceConfig resourceConfig = replayContext.resourceConfig;
                LazyProperties lazyProperties = replayContext.deviceProperties;
                Map body = null;
                if (lazyProperties != null) {
                    body = (Map) lazyProperties.properties.getValue();
                }
                // Without device properties, an empty map is read in their place.
                if (body == null) {
                    body = MapsKt.emptyMap();
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                // Configured attributes are copied first, so the derived os, service and
                // deployment keys replace entries of the same name. Property values that are not
                // strings are ignored.
                linkedHashMap.putAll(resourceConfig.attributes);
                Object obj2 = body.get("$os_name");
                String str = obj2 instanceof String ? (String) obj2 : null;
                if (str != null) {
                    linkedHashMap.put("os.name", str);
                }
                Object obj3 = body.get("$os_version");
                String str2 = obj3 instanceof String ? (String) obj3 : null;
                if (str2 != null) {
                    linkedHashMap.put("os.version", str2);
                }
                // service.name is always set: from the configured name, then $app_namespace, then
                // "unknown_service".
                String str3 = resourceConfig.serviceName;
                if (str3 == null) {
                    Object obj4 = body.get("$app_namespace");
                    str3 = obj4 instanceof String ? (String) obj4 : null;
                    if (str3 == null) {
                        str3 = "unknown_service";
                    }
                }
                linkedHashMap.put("service.name", str3);
                // service.version is set only when the config or $app_version supplies a string.
                String str4 = resourceConfig.serviceVersion;
                if (str4 == null) {
                    Object obj5 = body.get("$app_version");
                    str4 = obj5 instanceof String ? (String) obj5 : null;
                }
                if (str4 != null) {
                    linkedHashMap.put("service.version", str4);
                }
                String str5 = resourceConfig.environment;
                if (str5 != null) {
                    linkedHashMap.put("deployment.environment", str5);
                }
                return linkedHashMap;
        }
    }
}
