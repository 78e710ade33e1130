// Stand-in for the app-events SDK's view-hierarchy helpers: walking a view tree, the text of a view, tracked views.
package viewtracking

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import app.task.TaskDispatcher
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

object ViewHierarchy {
    /** Every view below [root], depth first; the root itself is not included. */
    @JvmStatic
    fun childViews(root: View): List<View> {
        val views = ArrayList<View>()
        fun walk(view: View) {
            if (view !is ViewGroup) return
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                views.add(child)
                walk(child)
            }
        }
        walk(root)
        return views
    }

    /** The text a view shows: a TextView's text or a list's selected item; "" for other views. */
    @JvmStatic
    fun textOf(view: View): String = when (view) {
        is TextView -> view.text?.toString() ?: ""
        is AdapterView<*> -> view.selectedItem?.toString() ?: ""
        else -> ""
    }

    /** The view tree as JSON: class name, id, text (not of sensitive views) and children. */
    @JvmStatic
    fun describe(view: View): JSONObject {
        val json = JSONObject()
        json.put("classname", view.javaClass.name)
        json.put("id", view.id)
        if (!privacy.SensitiveViews.isSensitive(view)) json.put("text", textOf(view))
        if (view is ViewGroup) {
            val children = JSONArray()
            for (i in 0 until view.childCount) children.put(describe(view.getChildAt(i)))
            json.put("childviews", children)
        }
        return json
    }
}

/** Views whose text is followed, with the root view and activity they were found in. */
object ViewTracker {
    class Attachment(view: View, rootView: View, val activityName: String) {
        val view = WeakReference(view)
        val rootView = WeakReference(rootView)
    }

    @JvmField
    val attachments: MutableList<Attachment> = java.util.concurrent.CopyOnWriteArrayList()

    /** A view is attached once; a later scan finding it again does nothing. */
    @JvmStatic
    fun attach(view: View, rootView: View, activityName: String) {
        if (attachments.any { it.view.get() === view }) return
        attachments.add(Attachment(view, rootView, activityName))
    }
}

/** Scans an activity's views for text to follow (TaskDispatcher id 23). */
class ActivityViewScanner(activity: Activity) {
    val activityRef = WeakReference(activity)

    fun scan() {
        TaskDispatcher(this, 23).run()
    }
}
