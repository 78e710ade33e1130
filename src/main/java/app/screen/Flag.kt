package app.screen

/** A boolean shared by several objects; the audio routing parts use it for "router is active". */
class Flag(@Volatile @JvmField var value: Boolean)
