package app.emoji

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest

/** The emoji font configuration: the loader that fetches the font from the system font provider. */
class FontConfig(@JvmField val loader: FontMetadataLoader) {
    companion object {
        private const val ACTION_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT"

        /**
         * Finds a font provider installed with the system that serves the emoji font; null when the
         * device has none.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun create(context: Context): FontConfig? {
            val pm = context.packageManager
            val provider = pm.queryIntentContentProviders(Intent(ACTION_LOAD_EMOJI_FONT), 0)
                .mapNotNull { it.providerInfo }
                .firstOrNull { it.applicationInfo != null && it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
                ?: return null
            val signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures
                ?.map { it.toByteArray() } ?: emptyList()
            val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures))
            return FontConfig(FontMetadataLoader(context, request))
        }
    }
}
