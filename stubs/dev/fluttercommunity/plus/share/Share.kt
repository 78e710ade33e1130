// Stand-in for share_plus's Share (dev.fluttercommunity.plus.share): the activity it shares from, or else its context.
package dev.fluttercommunity.plus.share

import android.app.Activity
import android.content.Context

class Share(@JvmField val context: Context, @JvmField var activity: Activity? = null)
