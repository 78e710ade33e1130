// Stand-in for Sentry's SentryAndroidOptions (io.sentry.android.core).
package io.sentry.android.core;

import io.sentry.SentryOptions;

public class SentryAndroidOptions extends SentryOptions {
}
