package app.tasks

/** Told when a segment load finishes; it updates the state of the loader that started the load. */
class SegmentCallback(@JvmField val parent: Owner) {
    /** The loader that owns the callback; [state] is its LoaderState. */
    class Owner(@JvmField var state: Any?)
}
