// Stand-in for the reflective access to Android's DecorView and its window field (an invented package).
package reflection

import android.os.Build
import java.lang.reflect.Field

object WindowReflection {
    /** The class of a window's root view; null when it cannot be found. */
    @JvmStatic
    val phoneDecorViewClass: Class<*>? by lazy {
        val name = if (Build.VERSION.SDK_INT >= 24) "com.android.internal.policy.DecorView"
        else "com.android.internal.policy.PhoneWindow\$DecorView"
        try {
            Class.forName(name)
        } catch (_: Throwable) {
            null
        }
    }

    /** DecorView.mWindow, made accessible; null when it cannot be had, e.g. when hidden APIs are blocked. */
    @JvmStatic
    val windowField: Field? by lazy {
        try {
            phoneDecorViewClass?.getDeclaredField("mWindow")?.apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }
}
