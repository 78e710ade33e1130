// Stand-in for Firebase Messaging's AutoInit subscriber (com.google.firebase.messaging), the key of an event-bus subscription.
package common

/** The subscriber registered on the event bus; TaskDispatcher id 19 runs for it when an event arrives. */
class EntryKey(@JvmField val autoInit: AutoInit) {
    /** Whether messaging starts token sync by itself; [messaging] is the FirebaseMessaging to start. */
    class AutoInit(@JvmField val messaging: Any?, @Volatile var enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }
}
