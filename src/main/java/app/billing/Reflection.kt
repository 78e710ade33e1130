package app.billing

import android.content.Context
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Calls into the Play Billing library by reflection, so the app runs whether or not the library is
 * there. A failing call is logged and gives null.
 */
object Reflection {
    const val CLIENT = "com.android.billingclient.api.BillingClient"
    const val CLIENT_BUILDER = "com.android.billingclient.api.BillingClient\$Builder"
    const val HISTORY_LISTENER = "com.android.billingclient.api.PurchaseHistoryResponseListener"
    const val HISTORY_PARAMS = "com.android.billingclient.api.QueryPurchaseHistoryParams"
    const val HISTORY_PARAMS_BUILDER = "com.android.billingclient.api.QueryPurchaseHistoryParams\$Builder"

    @JvmStatic
    fun invokeMethod(clazz: Class<*>, method: Method, receiver: Any?, vararg args: Any?): Any? {
        val target = if (receiver == null) null else clazz.cast(receiver)
        return try {
            method.invoke(target, *args)
        } catch (e: IllegalAccessException) {
            Log.w("Billing", "Cannot call ${method.name}", e)
            null
        } catch (e: InvocationTargetException) {
            Log.w("Billing", "${method.name} failed", e.targetException)
            null
        }
    }

    /** Builds a billing client for the context: BillingClient.newBuilder(context).build(). */
    @JvmStatic
    fun newClient(context: Context): Any? {
        val clientClass = Class.forName(CLIENT)
        val builderClass = Class.forName(CLIENT_BUILDER)
        val builder = invokeMethod(clientClass, clientClass.getMethod("newBuilder", Context::class.java), null, context)
        return invokeMethod(builderClass, builderClass.getMethod("build"), builder)
    }
}
