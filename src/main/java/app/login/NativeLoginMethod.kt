package app.login

import android.os.Bundle
import app.common.ServiceException

/** Sign-in through the service's own app, which answers with the values of an intent. */
class NativeLoginMethod : LoginMethod() {
    /** An answer with an error is a refusal by the service. */
    override fun validate(request: LoginRequest, values: Bundle) {
        val type = values.getString("error_type") ?: values.getString("error")
        if (type != null) {
            val code = values.getString("error_code")?.toIntOrNull() ?: -1
            val message = values.getString("error_message") ?: values.getString("error_description")
            throw ServiceException(ServiceException.RequestError(code, type, message))
        }
        super.validate(request, values)
    }

    fun handleSuccess(request: LoginRequest, values: Bundle) {
        succeed(request, values)
    }

    fun handleError(request: LoginRequest, errorType: String?, errorMessage: String?, errorCode: String?) {
        fail(errorType, errorMessage, errorCode)
    }
}
