// Stand-in for the analytics SDK's client under its obfuscated name: the replay handler told of session changes.
package z6;

import com.posthog.internal.replay.PostHogSessionReplayHandler;

public final class h_2 {
    public volatile PostHogSessionReplayHandler g0;
}
