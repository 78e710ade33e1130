package app.login

/** A sign-in request: the app, the permissions asked for, and the state value the answer must echo. */
class LoginRequest(
    @JvmField val applicationId: String,
    @JvmField val permissions: Set<String>,
    @JvmField val state: String,
)
