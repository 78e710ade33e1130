// Stand-in for Sentry's SentryId (io.sentry.protocol): a UUID written as 32 hex digits.
package io.sentry.protocol;

import java.util.UUID;

/**
 * Wraps a UUID; toString drops its dashes, leaving 32 hex digits.
 */
public final class SentryId {
    public static final SentryId EMPTY_ID = new SentryId(new UUID(0L, 0L));

    private final UUID uuid;

    public SentryId() {
        this(UUID.randomUUID());
    }

    public SentryId(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SentryId && uuid.equals(((SentryId) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return uuid.toString().replace("-", "");
    }
}
