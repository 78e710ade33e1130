// Stand-in for share_plus's Share object: the activity it shares from, or else its context.
package share

import android.app.Activity
import android.content.Context

class ShareHost(@JvmField val context: Context, @JvmField var activity: Activity? = null)
