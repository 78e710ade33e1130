/*
 * Looks up the billing library's client, history listener and history-params classes by
 * reflection, together with the methods that build the params (newBuilder, setProductType, build)
 * and run queryPurchaseHistoryAsync with params and a listener. Every lookup runs in the
 * constructor, so a library that lacks any of these members makes construction throw rather than a
 * later query fail.
 */
package app.billing

import android.content.Context
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/** The billing client of library version 5 and later, reached by reflection. */
class BillingWrapper(private val context: Context) {
    @JvmField
    val clientClass: Class<*> = Class.forName(Reflection.CLIENT)

    @JvmField
    val listenerClass: Class<*> = Class.forName(Reflection.HISTORY_LISTENER)

    @JvmField
    val paramsClass: Class<*> = Class.forName(Reflection.HISTORY_PARAMS)

    @JvmField
    val builderClass: Class<*> = Class.forName(Reflection.HISTORY_PARAMS_BUILDER)

    @JvmField
    val queryMethod: Method = clientClass.getMethod("queryPurchaseHistoryAsync", paramsClass, listenerClass)

    @JvmField
    val newBuilderMethod: Method = paramsClass.getMethod("newBuilder")

    @JvmField
    val setTypeMethod: Method = builderClass.getMethod("setProductType", String::class.java)

    @JvmField
    val buildMethod: Method = builderClass.getMethod("build")

    /** Purchase history records by purchase token, as the store sent them. */
    @JvmField
    val history: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /**
     * Built on first read, and null when Reflection.newClient fails.
     */
    val client: Any? by lazy { Reflection.newClient(context) }
}
