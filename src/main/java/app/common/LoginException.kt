package app.common

/** A login that could not be completed. */
open class LoginException(message: String?) : RuntimeException(message)
