package app.ui

import app.player.LoadEvent

/** A load event together with the UI state it happened in. */
class StateUpdate(@JvmField val event: LoadEvent, @JvmField val state: Any?)
