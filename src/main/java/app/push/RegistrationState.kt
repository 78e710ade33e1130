package app.push

/** Whether registration is ready, and the names it takes. */
class RegistrationState(@JvmField val ready: Boolean, private val names: Set<String>) {
    fun accepts(name: String): Boolean = name in names
}
