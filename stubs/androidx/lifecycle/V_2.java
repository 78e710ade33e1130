// Stand-in for AndroidX's ViewModelStoreOwner (androidx.lifecycle), under its obfuscated name.
package androidx.lifecycle;

import java.util.Map;

public interface V_2 {
    /** The owner's view models by key (the ViewModelStore's role). */
    Map<String, Object> viewModelStore();
}
