package app.login

import android.os.Bundle
import app.common.LoginException

/**
 * A way of signing in. Sign-in services cannot be reached here, so the answer comes in as the
 * values the service would return; the method checks them and keeps the outcome.
 */
abstract class LoginMethod {
    /** How a login ended: a token with its permissions, or an error. */
    class Outcome(
        @JvmField val token: String?,
        @JvmField val permissions: Set<String>,
        @JvmField val errorType: String?,
        @JvmField val errorMessage: String?,
        @JvmField val errorCode: String?,
    ) {
        val isSuccess: Boolean
            get() = token != null
    }

    @Volatile
    @JvmField
    var outcome: Outcome? = null

    /** The answer must carry the request's state value, when it carries one, and an access token. */
    open fun validate(request: LoginRequest, values: Bundle) {
        val state = values.getString("state")
        if (state != null && state != request.state) throw LoginException("Invalid state parameter")
        if (values.getString("access_token").isNullOrEmpty()) throw LoginException("Login response has no access token")
    }

    protected fun succeed(request: LoginRequest, values: Bundle) {
        val granted = values.getString("granted_scopes")?.split(',')?.filter { it.isNotEmpty() }?.toSet()
        outcome = Outcome(values.getString("access_token"), granted ?: request.permissions, null, null, null)
    }

    protected fun fail(errorType: String?, errorMessage: String?, errorCode: String?) {
        outcome = Outcome(null, emptySet(), errorType, errorMessage, errorCode)
    }
}
