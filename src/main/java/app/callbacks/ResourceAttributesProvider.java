/*
 * Builds values from a shared ReplayContext on demand. Kind 0 returns the current session from its
 * holder, and any other kind assembles a resource attribute map. That map starts from the
 * configured attributes, then adds operating system and service fields taken from the device
 * properties when they are present. For the service name and version, config values are preferred
 * over device values.
 */
package app.callbacks;

import settings.LazyProperties;

import logs.ResourceConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.jvm.functions.Function0;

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
                LinkedHashMap attributes = new LinkedHashMap();
                // Configured attributes are copied first, so os.name, os.version and the service
                // and environment keys added below overwrite any configured entry with the same
                // name.
                attributes.putAll(resourceConfig.attributes);
                Object osNameValue = body.get("$os_name");
                // Only String values count; a missing key or a value of another type leaves the
                // attribute out.
                String osName = osNameValue instanceof String ? (String) osNameValue : null;
                if (osName != null) {
                    attributes.put("os.name", osName);
                }
                Object osVersionValue = body.get("$os_version");
                String osVersion = osVersionValue instanceof String ? (String) osVersionValue : null;
                if (osVersion != null) {
                    attributes.put("os.version", osVersion);
                }
                String serviceName = resourceConfig.serviceName;
                // Service name order: the config's name, then $app_namespace if it is a String,
                // then unknown_service, so service.name is always set.
                if (serviceName == null) {
                    Object namespaceValue = body.get("$app_namespace");
                    serviceName = namespaceValue instanceof String ? (String) namespaceValue : null;
                    if (serviceName == null) {
                        serviceName = "unknown_service";
                    }
                }
                attributes.put("service.name", serviceName);
                String serviceVersion = resourceConfig.serviceVersion;
                // Version follows the same order but has no default: with neither source,
                // service.version is left out.
                if (serviceVersion == null) {
                    Object appVersionValue = body.get("$app_version");
                    serviceVersion = appVersionValue instanceof String ? (String) appVersionValue : null;
                }
                if (serviceVersion != null) {
                    attributes.put("service.version", serviceVersion);
                }
                String environment = resourceConfig.environment;
                // Environment comes only from the config; device properties are never consulted
                // for it.
                if (environment != null) {
                    attributes.put("deployment.environment", environment);
                }
                return attributes;
        }
    }
}
