// Stand-in for AndroidX core's TypefaceCompat (androidx.core.graphics): a Typeface from fetched font files.
package androidx.core.graphics

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

object TypefaceCompat {
    class Impl {
        /** Builds the typeface from the provider's files; [style] other than 0 is applied on top. */
        @Suppress("DEPRECATION")
        fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? {
            val typeface = FontsContract.buildTypeface(context, null, fonts) ?: return null
            return if (style == 0) typeface else Typeface.create(typeface, style)
        }
    }

    @JvmField
    val impl = Impl()
}
