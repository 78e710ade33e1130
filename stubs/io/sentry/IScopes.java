// Stand-in for Sentry's IScopes (io.sentry).
package io.sentry;

public interface IScopes {
    void endSession();

    SentryOptions getOptions();

    /** Sends an envelope read back from the cache. */
    void captureEnvelope(Object envelope);
}
