package app.common

/** A login the sign-in service refused; [error] says how. */
class ServiceException(@JvmField val error: RequestError) : LoginException(error.errorMessage()) {
    /** The service's error: its code, its type and its message. */
    class RequestError(@JvmField val errorCode: Int, @JvmField val errorType: String?, private val message: String?) {
        fun errorMessage(): String? = message
    }
}
