package app.login

import android.os.Bundle
import app.common.LoginException

/** Sign-in through a web dialog. */
class WebLoginMethod : LoginMethod() {
    /** Ends the login with the values the dialog returned, or with the error that stopped it. */
    fun complete(request: LoginRequest, values: Bundle?, error: LoginException?) {
        if (values != null) {
            succeed(request, values)
        } else {
            fail(null, error?.message, null)
        }
    }
}
