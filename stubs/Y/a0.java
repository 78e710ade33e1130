// Stand-in for an obfuscated AndroidX class (Y.a0): the manager whose saved-state store (z) takes a restored Bundle.
package Y;

import android.os.Bundle;

public final class a0 {
    public static final class SavedStateStore {
        public Bundle restored;

        /** Takes the state to restore from. */
        public void q(Bundle state) {
            restored = state;
        }
    }

    public final SavedStateStore z = new SavedStateStore();
}
