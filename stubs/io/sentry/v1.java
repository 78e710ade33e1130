// Stand-in for Sentry's span-finished callback under its obfuscated name (io.sentry.v1).
package io.sentry;

public interface v1 {
    void b(s1_2 span);
}
