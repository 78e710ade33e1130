// Stand-in for Firebase's event-bus Event (com.google.firebase.events): a typed payload.
package eventbus

class BusEvent(val type: Class<*>, val payload: Any?)
