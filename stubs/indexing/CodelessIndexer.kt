// Stand-in for the app-events SDK's codeless view indexer: captures an activity's view tree for event setup.
package indexing

import android.app.Activity
import java.lang.ref.WeakReference
import org.json.JSONObject
import ui.Views
import viewtracking.ViewHierarchy

/** [perform] hands the activity's current view tree, as JSON, to [upload] (TaskDispatcher id 10 runs it). */
class CodelessIndexer(activity: Activity, private val upload: (JSONObject) -> Unit) {
    private val activityRef = WeakReference(activity)

    fun perform() {
        val activity = activityRef.get() ?: return
        val root = Views.rootView(activity) ?: return
        val tree = JSONObject()
        tree.put("screenname", activity.javaClass.simpleName)
        tree.put("view", ViewHierarchy.describe(root))
        upload(tree)
    }
}
