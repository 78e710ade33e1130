package ui.window

import android.view.View
import android.view.Window
import java.lang.reflect.Field
import reflection.WindowReflection

/**
 * NONE mode skips locking, so this must only be read from one thread.
 */
public val windowFieldLazy: Lazy<Field?> = lazy(LazyThreadSafetyMode.NONE, { WindowReflection.windowField })

// The Window that owns this view's root decor view, read via reflection; null when unavailable.
val View.phoneWindow: Window?
    get() {
        val rootView = this.rootView
        var clazz = WindowReflection.phoneDecorViewClass
        // The class check keeps field.get from running on a root view that lacks the field.
        if (clazz != null && clazz.isInstance(rootView)) {
            val field = WindowReflection.windowField
            if (field != null) {
                return field.get(rootView) as Window
            }
        }
        return null
    }
