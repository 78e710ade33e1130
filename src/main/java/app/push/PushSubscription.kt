package app.push

/** The push subscription of one app id, with the device token once there is one. */
class PushSubscription(private val appId: String, private val token: String?) {
    fun appId(): String = appId

    fun token(): String? = token

    companion object {
        @JvmStatic
        fun withToken(subscription: PushSubscription, token: String?): PushSubscription =
            PushSubscription(subscription.appId, token)
    }
}
