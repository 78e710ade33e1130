// Stand-in for Firebase's event-bus Event (com.google.firebase.events): a typed payload.
package com.google.firebase.events

class Event(val type: Class<*>, val payload: Any?)
