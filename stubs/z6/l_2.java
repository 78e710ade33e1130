// Stand-in for the analytics SDK's session manager under its obfuscated name: starts a new session.
package z6;

import app.callbacks.ReplayContext;

import java.util.UUID;

public final class l_2 {
    private l_2() {
    }

    /** startSession: gives the context a fresh session id. */
    public static void a(ReplayContext context) {
        context.sessionHolder.session = UUID.randomUUID().toString();
    }
}
