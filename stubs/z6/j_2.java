// Stand-in for the analytics SDK's configuration under its obfuscated name: the settings read through getters.
package z6;

import com.posthog.internal.PostHogLogger;

import internal.SessionClock;

public final class j_2 {
    /** Upload settings, each read by a property-getter lambda. */
    public Object g;
    public Object h;
    public Object i;
    public Object l;
    /** The session-replay settings. */
    public final Replay s = new Replay();
    /** The clock events are stamped with; null means the wall clock. */
    public SessionClock S;
    public PostHogLogger E;

    public static final class Replay {
        public Object e;
        public Object f;
        public Object g;
        public Object h;
    }
}
