// Stand-in for small Kotlin string helpers that R8 merged (kotlin.text): concatenation and an error log line.
package text

import com.posthog.internal.PostHogLogger

object TextHelpers {
    @JvmStatic
    fun logError(message: String, error: Throwable, suffix: Char, logger: PostHogLogger) {
        logger.log(message + error + suffix)
    }

    @JvmStatic
    fun concat(a: String, b: String, builder: StringBuilder): String = builder.append(a).append(b).toString()
}
