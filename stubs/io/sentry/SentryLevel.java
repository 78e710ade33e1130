// Stand-in for Sentry's SentryLevel (io.sentry).
package io.sentry;

public enum SentryLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
