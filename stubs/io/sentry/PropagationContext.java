// Stand-in for Sentry's PropagationContext (io.sentry): the trace that outgoing requests continue.
package io.sentry;

import io.sentry.protocol.SentryId;

public final class PropagationContext {
    private final SentryId traceId;

    public PropagationContext() {
        this(new SentryId());
    }

    public PropagationContext(SentryId traceId) {
        this.traceId = traceId;
    }

    public SentryId getTraceId() {
        return traceId;
    }
}
