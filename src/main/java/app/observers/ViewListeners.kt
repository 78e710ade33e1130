package app.observers

import android.view.ViewTreeObserver

/** The view tree listeners that screen recording attached to a root view, kept so they can be removed. */
class ViewListeners(
    @JvmField val drawListener: ViewTreeObserver.OnDrawListener,
    @JvmField val layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null,
)
