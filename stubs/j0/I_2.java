// Stand-in for media3's Util under its obfuscated name: msToUs.
package j0;

public final class I_2 {
    private I_2() {
    }

    /** The unset and end-of-source markers (Long.MIN_VALUE + 1, Long.MIN_VALUE) pass unchanged. */
    public static long P(long timeMs) {
        return timeMs == Long.MIN_VALUE + 1 || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }
}
