// Stand-in for an obfuscated Sentry value (io.sentry.W0_2) that a lazy evaluator hands back as it is.
package io.sentry;

public class W0_2 {
}
