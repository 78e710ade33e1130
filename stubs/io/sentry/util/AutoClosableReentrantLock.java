// Stand-in for Sentry's AutoClosableReentrantLock (io.sentry.util): acquire locks, close unlocks.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

public final class AutoClosableReentrantLock extends ReentrantLock implements AutoCloseable {
    public AutoClosableReentrantLock acquire() {
        lock();
        return this;
    }

    @Override
    public void close() {
        unlock();
    }
}
