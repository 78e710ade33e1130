package app.lifecycle

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context

/** Whether the app is what the user sees now. */
object AppState {
    /**
     * True when the screen is unlocked and this app's process runs with foreground importance. A
     * missing keyguard service counts as unlocked, a missing process list as background.
     */
    @JvmStatic
    fun isForeground(context: Context): Boolean {
        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        if (keyguard != null && keyguard.isKeyguardLocked) return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val processes = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName
        return processes.any {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == packageName
        }
    }
}
