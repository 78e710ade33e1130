// Stand-in for AndroidX's SavedStateHandleSupport (androidx.lifecycle), under its obfuscated name.
package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class L_2 {
    private static final String KEY = "androidx.lifecycle.internal.SavedStateHandlesVM";

    private L_2() {
    }

    /** The view model that keeps the owner's saved-state handles by key. */
    public static final class HandlesViewModel {
        public final Map<String, Object> handles = new LinkedHashMap<>();
    }

    /** savedStateHandlesVM: the owner's one HandlesViewModel, created on first use. */
    public static Object e(V_2 owner) {
        Map<String, Object> store = owner.viewModelStore();
        Object existing = store.get(KEY);
        if (existing instanceof HandlesViewModel) return existing;
        HandlesViewModel created = new HandlesViewModel();
        store.put(KEY, created);
        return created;
    }
}
