package app.push

import app.common.CoreLogger
import java.io.File
import org.json.JSONObject

/**
 * Registers the device's push token for the app's subscription. The subscription is kept in
 * memory and in a JSON file, and is read back from the file when there is none in memory.
 */
class PushRegistrar(
    @JvmField val core: Core,
    storageFile: () -> File?,
    private val tokenSource: () -> String?,
) {
    class Store(@JvmField val json: JsonCodec = JsonCodec())

    class Core(@JvmField val logger: CoreLogger = CoreLogger("PushRegistrar"), private val store: Store = Store()) {
        fun store(): Store = store
    }

    @JvmField
    val storageFile: Lazy<File?> = lazy(storageFile)

    @Volatile
    @JvmField
    var subscription: PushSubscription? = null

    @JvmField
    var retryCount = 0

    @JvmField
    var retryDelayMs = 0L

    @Volatile
    @JvmField
    var registering = false

    @Volatile
    @JvmField
    var registered = false

    fun currentSubscription(): PushSubscription? {
        subscription?.let { return it }
        val file = storageFile.value ?: return null
        if (!file.isFile) return null
        val json = JSONObject(file.readText())
        val loaded = PushSubscription(json.getString("appId"), if (json.isNull("token")) null else json.getString("token"))
        subscription = loaded
        return loaded
    }

    /**
     * Asks the token source for a token and stores the subscription with it. A registration that
     * is done is repeated only when forced; without a token the retry count and delay grow.
     */
    fun register(force: Boolean) {
        val current = currentSubscription() ?: return
        if (registering || registered && !force) return
        registering = true
        try {
            val token = tokenSource()
            if (token == null) {
                retryCount++
                retryDelayMs = minOf(maxOf(1000L, retryDelayMs * 2), 60_000L)
                core.logger.log("No push token yet; retry $retryCount in $retryDelayMs ms.")
                return
            }
            val updated = PushSubscription.withToken(current, token)
            subscription = updated
            storageFile.value?.let { file ->
                file.parentFile?.mkdirs()
                file.writer(Charsets.UTF_8).use { core.store().json.write(updated, SubscriptionType().type, it) }
            }
            registered = true
            retryCount = 0
            retryDelayMs = 0L
            core.logger.log("Push app_id " + current.appId() + " registered.")
        } finally {
            registering = false
        }
    }
}
