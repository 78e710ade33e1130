package app.billing

import android.content.Context
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/** The billing client of library versions 2 to 4, reached by reflection. */
class LegacyBillingWrapper(private val context: Context) {
    @JvmField
    val clientClass: Class<*> = Class.forName(Reflection.CLIENT)

    @JvmField
    val listenerClass: Class<*> = Class.forName(Reflection.HISTORY_LISTENER)

    @JvmField
    val queryMethod: Method = clientClass.getMethod("queryPurchaseHistoryAsync", String::class.java, listenerClass)

    /** Purchase history records by purchase token, as the store sent them. */
    @JvmField
    val history: MutableMap<String, JSONObject> = ConcurrentHashMap()

    val client: Any? by lazy { Reflection.newClient(context) }
}
