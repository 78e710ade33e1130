// Stand-in for a merged Kotlin helper (kotlin.ExceptionsKt): a throwable's stack trace as text.
package compat

object CompatImpl {
    @JvmStatic
    fun stackTraceOf(error: Throwable): String = error.stackTraceToString()
}
