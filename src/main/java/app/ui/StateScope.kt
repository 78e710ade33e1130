package app.ui

/** Holds the current UI state that updates are built from. */
class StateScope(@Volatile @JvmField var state: Any?)
