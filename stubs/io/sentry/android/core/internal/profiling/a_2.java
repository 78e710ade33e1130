// Stand-in for an obfuscated Sentry profiling listener (io.sentry.android.core.internal.profiling.a_2): told how a profile ended.
package io.sentry.android.core.internal.profiling;

public interface a_2 {
    void a(io.sentry.profiling.c_2 status);
}
