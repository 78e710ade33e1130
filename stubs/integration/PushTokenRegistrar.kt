// Stand-in for the analytics SDK's Firebase push integration (an invented package): registers the push token.
package integration

import analytics.AnalyticsConfig
import app.task.TaskDispatcher
import com.google.android.gms.tasks.Task

/**
 * The settings of the push integration under their obfuscated names: [n] is the AnalyticsConfig and [x]
 * the class name of Firebase Messaging, which must be on the class path.
 */
class RegistrarSettings(@JvmField val n: Any?, @JvmField val x: Any? = "com.google.firebase.messaging.FirebaseMessaging")

class PushTokenRegistrar(val settings: RegistrarSettings) {
    @Volatile
    var token: String? = null
        private set

    @Volatile
    var projectId: String? = null
        private set

    /** Requests the token or installation id (TaskDispatcher id 3); the answer arrives through TokenListener. */
    fun register() {
        TaskDispatcher(this, 3).run()
    }

    fun onToken(token: String, projectId: String) {
        this.token = token
        this.projectId = projectId
    }
}

/** Kind 0: hands a received token to the registrar. */
class TokenCallback(private val registrar: PushTokenRegistrar, private val kind: Int) {
    fun invoke(token: String, projectId: String) {
        when (kind) {
            0 -> registrar.onToken(token, projectId)
            else -> throw IllegalArgumentException("unknown kind $kind")
        }
    }
}

/** Completion listener of a token request; [label] names what was asked for in the log lines. */
class TokenListener(
    private val callback: TokenCallback,
    private val projectId: String,
    private val settings: RegistrarSettings,
    private val label: String
) : Task.Listener<String> {
    override fun onComplete(task: Task<String>) {
        val config = settings.n as AnalyticsConfig
        val token = task.result
        if (!task.isSuccessful || token.isNullOrBlank()) {
            config.logger.log("Failed to get $label: ${task.error ?: "empty result"}.")
            return
        }
        config.logger.log("Registering $label for project $projectId.")
        callback.invoke(token, projectId)
    }
}
