package app.emoji

import android.content.Context

/** Loads the emoji font metadata for this context in the background. */
class EmojiLoaderTask(@JvmField val context: Context)
