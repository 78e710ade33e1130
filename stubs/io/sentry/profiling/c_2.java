// Stand-in for an obfuscated Sentry profile status (io.sentry.profiling.c_2).
package io.sentry.profiling;

public enum c_2 {
    RECORDED, NOT_RECORDED
}
