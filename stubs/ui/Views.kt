// Stand-in for the app-events SDK's view utilities: the root view of an activity's window.
package ui

import android.app.Activity
import android.view.View

object Views {
    @JvmStatic
    fun rootView(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
