package app.push

import java.lang.reflect.Type

/** The type under which a push subscription is written as JSON. */
class SubscriptionType {
    val type: Type = PushSubscription::class.java
}
