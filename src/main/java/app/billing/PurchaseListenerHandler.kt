package app.billing

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import org.json.JSONObject

/** Implements the history listener for the legacy wrapper: keeps the records, then runs the callback. */
class PurchaseListenerHandler(
    private val wrapper: LegacyBillingWrapper,
    private val params: QueryParams,
    private val callback: Runnable,
) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
        handleHistoryCall(proxy, method, args, wrapper.history, params, callback)
}

/**
 * The body shared by the history listener proxies. The records arrive as the second argument of
 * onPurchaseHistoryResponse; each one's original JSON is kept under its purchase token.
 */
internal fun handleHistoryCall(
    proxy: Any,
    method: Method,
    args: Array<out Any?>?,
    history: MutableMap<String, JSONObject>,
    params: QueryParams,
    callback: Runnable,
): Any? = when (method.name) {
    "onPurchaseHistoryResponse" -> {
        for (record in args?.getOrNull(1) as? List<*> ?: emptyList<Any?>()) {
            if (record == null) continue
            val json = JSONObject(record.javaClass.getMethod("getOriginalJson").invoke(record) as String)
            json.put("productType", params.productType)
            history[json.optString("purchaseToken")] = json
        }
        callback.run()
        null
    }
    "hashCode" -> System.identityHashCode(proxy)
    "equals" -> proxy === args?.getOrNull(0)
    "toString" -> "PurchaseHistoryListener@" + Integer.toHexString(System.identityHashCode(proxy))
    else -> null
}
