package app.callbacks;

import com.posthog.internal.PostHogLogger;

import logs.ResourceConfig;

import settings.LazyProperties;

/**
 * What the analytics callbacks share: the logger, the current session, the log resource settings and
 * the device properties (null until they are known).
 */
public final class ReplayContext {
    public final PostHogLogger E;
    public final SessionHolder sessionHolder = new SessionHolder();
    public final ResourceConfig resourceConfig;
    public volatile LazyProperties deviceProperties;

    public ReplayContext(PostHogLogger logger, ResourceConfig resourceConfig) {
        this.E = logger;
        this.resourceConfig = resourceConfig;
    }

    /** The id of the current session; null before the first session starts. */
    public static final class SessionHolder {
        public volatile Object session;
    }
}
