// Stand-in for flutter_foreground_task's ForegroundService: an Android service that knows whether it runs.
package com.pravera.flutter_foreground_task.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ForegroundService : Service() {
    companion object I {
        @JvmStatic @Volatile var running = false
            private set
    }

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Stops the service and removes its notification. */
    fun g() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }
}
